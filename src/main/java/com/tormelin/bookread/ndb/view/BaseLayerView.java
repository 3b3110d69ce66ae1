/*
 * Base FrameLayout for NDB layer views. Every constructor runs init, which creates a message
 * handler when needsHandler allows it, may inflate the layout from getLayoutId, and passes it to
 * setupContent. Subclasses post work through the send and replace helpers. The handler deals with
 * MSG_FADE itself to animate a dark shade and forwards other messages to onMessage. Results go to
 * the owner through two optional callbacks, and resolveStyle turns a text layer, or the global
 * settings, into colour, size and style values.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.tormelin.setting.ColorSettingLoader;
import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.TextLayer;
import com.tormelin.setting.SettingManager;

/**
 * Potential base layers for NDB markup.
 *
 */
public abstract class BaseLayerView extends FrameLayout {

	protected boolean onlineMode;
	private ResultCallback<Integer> intCallback;
	private ResultCallback<NdbLayer> layerCallback;
	private int alpha;
	private static final int MSG_FADE = 10000;
    private static final int FADE_STEP = 40;
	protected Handler handler;
	protected int level = 0;
	protected float scale = 1;

	protected static final int DEFAULT_DIM = 10;

	protected static final float DIM_RATIO = 0.4f;
	protected static final int MAX_LEVEL = 4;

	/**
	 * init runs from the constructor, so subclass overrides run before the subclass's own field
	 * initializers. The handler is created first because setupContent may post messages.
	 */
	private final void init() {
		if (needsHandler()) {
			ensureHandler();
		}

		ViewGroup layoutMain = null;
		// A layout id of 0 or less means no layout, and setupContent then receives null.
		if (getLayoutId() > 0) {
			layoutMain = (ViewGroup) LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
			addView(layoutMain);
		}
		setupContent(layoutMain);
		// Resetting alpha after setupContent makes the shade start out transparent.
		alpha = 0;
	}

	public BaseLayerView(Context context) {
		super(context);
		init();
	}

	public BaseLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected abstract void setupContent(ViewGroup layoutMain);

    /*
     * 当前层是否可以切换系数 
     */
	public boolean canChangeLevel() {
		return true;
	}
	
	/**
	 * Only reports whether a step is allowed and never changes level. At level 4, adding gives
	 * false; at level 0, removing gives false.
	 */
	public boolean changeLevel(boolean add){
		boolean result = false;
		
		if(canChangeLevel()){
			result = (add && (level < MAX_LEVEL)) || (!add && (level > 0));
		}
		
		return result;
	}
	
	protected abstract int getLayoutId();

	public abstract void setBaseLayer(NdbLayer layer, Object... params) throws Exception;

	public void zoomIn() {

	}
	
	public void zoomOut() {
		
	}

	public void onReset() {

	}

	public void setCallback(ResultCallback<Integer> callback) {
		this.intCallback = callback;
	}

	public void setLayerCallback(ResultCallback<NdbLayer> callback) {
		this.layerCallback = callback;
	}

	public void setOnlineMode(boolean value) {
		this.onlineMode = value;
	}

	/**
	 * Both callbacks are optional. When a callback is unset, the notification is silently dropped.
	 */
	protected void notifyIntCallback(int resultCode) {
		if (intCallback != null) {
			intCallback.onResult(resultCode);
		}
	}
	
	protected void notifyLayerCallback(NdbLayer layer) {
		if(layerCallback != null) {
			layerCallback.onResult(layer);
		}
	}

	public void clearContent() {

	}

	/**
	 * Scales both axes around the view's centre (integer halves of width and height). The
	 * animation keeps its final state and lasts 300 ms.
	 */
	public Animation createScaleAnimation(double fromScale, double toScale) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				(float) fromScale,
				(float) toScale,
                (float) fromScale,
                (float) toScale, getWidth() / 2, getHeight() / 2);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(300);
		return scaleAnimation;
	}

	public View asView() {
		return this;
	}

	/**
	 * Returns an array in the order foreground, font size, background, style. In NDB mode with a
	 * layer, the layer's values are used. Otherwise the text is black on white, with the settings'
	 * text size plus 12.
	 */
	public static int[] resolveStyle(Context context, TextLayer layer, boolean ndbMode) {

		int foreColor = Color.BLACK;

		int fontSize = 12;

		int backColor = Color.WHITE;

		int fontStyle = 0;

		int defaultFontSize = 12;
		if (layer != null && (ndbMode)) {

			foreColor = ColorSettingLoader.parseColor(layer.foreColor);
			fontSize = layer.fontSize;
			backColor = ColorSettingLoader.parseColor(layer.backColor);

			// Typeface.BOLD and Typeface.ITALIC are OR-ed together, so a layer that is both bold
			// and italic yields BOLD_ITALIC.
			fontStyle = (layer.isBold() ? Typeface.BOLD : 0) | (layer.isItalic() ? Typeface.ITALIC : 0);
		} else {
			SettingManager mgr = SettingManager.getInstance();

			foreColor = context.getResources().getColor(android.R.color.black);

			fontSize = mgr.getTextSize() + defaultFontSize;

			backColor = context.getResources().getColor(android.R.color.white);

			fontStyle = (mgr.getBoldStyle() != null ? Typeface.BOLD : 0) | (mgr.getItalicStyle() != null ? Typeface.ITALIC : 0);
		}

		// Keeps text readable when both colours match. For example, a white-on-white layer becomes
		// black on white.
		if (foreColor == backColor) {
			foreColor = Color.BLACK;
			backColor = Color.WHITE;
		}

		return new int[]{
				foreColor,
				fontSize,
				backColor,
				fontStyle
		};
	}

	/**
	 * FADE_STEP serves both as the alpha increment and as the delay in ms. Starting from 0, alpha
	 * goes 40, 80, 120, 160, 200 at 40 ms intervals. The next call finds 200, repaints at 200 and
	 * stops rescheduling.
	 */
	private void fadeStep() {
		if (alpha < 200) {
			alpha += FADE_STEP;
			sendDelayed(MSG_FADE, FADE_STEP);
		}
		setBackgroundColor(Color.argb(alpha, 40, 40, 40));
	}

	/**
	 * Without animation, the final alpha of 200 is applied in one step.
	 */
	public void setShaded(boolean animation) {
		if (animation) {
			alpha = 0;
			setBackgroundColor(Color.argb(alpha, 40, 40, 40));
			sendDelayed(MSG_FADE, FADE_STEP);
		} else {
			setBackgroundColor(Color.argb(200, 40, 40, 40));
		}
	}

	/**
	 * The handler is an inner class tied to this view. The Handler no-argument constructor binds
	 * it to the looper of the thread that builds the view.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FADE:
				fadeStep();
				break;
			default:
				onMessage(msg);
				break;
			}
		}
	}

	protected void onMessage(Message msg) {

	}

	/**
	 * This helper tolerates a missing handler. The send, replace and obtain helpers use handler
	 * directly, so they need needsHandler to return true.
	 */
	protected void removeMessage(int what) {
		if (handler != null) {
			handler.removeMessages(what);
		}
	}

	protected void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	protected void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	protected void sendObjectMessage(int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	/**
	 * Drops every pending message with this what code, so only the newly posted one is left
	 * waiting.
	 */
	protected void replaceMessage(int what) {
		removeMessage(what);
		handler.sendEmptyMessage(what);
	}

	protected void sendDelayed(int what, long delayMs) {
		handler.sendEmptyMessageDelayed(what, delayMs);
	}

	protected void sendObjectDelayed(int what, Object obj, long delayMs) {
		handler.sendMessageDelayed(obtainMessage(what, obj), delayMs);
	}

	protected void sendMessageDelayed(Message msg, long delayMs) {
		handler.sendMessageDelayed(msg, delayMs);
	}

	protected void replaceDelayed(int what, long delayMs) {
		removeMessage(what);
		handler.sendEmptyMessageDelayed(what, delayMs);
	}

	protected void replaceObjectDelayed(int what, Object obj, long delayMs) {
		removeMessage(what);
		handler.sendMessageDelayed(obtainMessage(what, obj), delayMs);
	}

	protected Message obtainMessage(int what, Object obj) {
		return handler.obtainMessage(what, obj);
	}

	/**
	 * Subclasses that return false get no handler at all.
	 */
	protected boolean needsHandler() {
		return true;
	}

	private void ensureHandler() {

		if (handler == null) {
			handler = new MessageHandler();
		}
	}
}
