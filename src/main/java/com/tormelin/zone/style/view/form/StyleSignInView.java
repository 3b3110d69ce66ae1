/*
 * Builds a sign-in form from a PortalForm whose first item is a PortalItem_Style12. The form has a
 * header text, one button, a row of reward cells, and login and logout panels that can each end in
 * an underlined detail link. bindData loads the sign animation and inflates the layout, and
 * inflateForm stores styleItem, signInView and the UNSIGN reward cell in fields. Later calls such
 * as startSignAnimation, slideOutPanel and findChildView read those fields back, so they have
 * nothing to act on before a successful bind. What each widget shows depends on
 * SessionManager.isLoggedIn() at the moment of inflation.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.StatEvents;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.RewardImgType;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style12;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style12_Child;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

public class StyleSignInView extends FormView {

	private final static int REQUEST_CODE_BASE = 1000;

	/**
	 * Request codes are offsets from REQUEST_CODE_BASE: 1100 here, 1300 for the reward code and
	 * 1400 for the detail code.
	 */
	private final static int REQUEST_CODE_SIGN = REQUEST_CODE_BASE + 100;

	private final static int REQUEST_CODE_REWARD = REQUEST_CODE_BASE + 300;

	private final static int REQUEST_CODE_DETAIL = REQUEST_CODE_BASE + 400;

	public final static int SIGN_DONE_MESSAGE = 777;

	ProtocolData.PortalForm portalForm;

	ProtocolData.PortalItem_Style12 styleItem;

	ProtocolData.BaseResponse baseResponse;

	View signInView;

	/**
	 * Set by createRewardItemView to a cell whose reward type is UNSIGN, built while logged in; if
	 * several such cells exist, the last one inflated wins. It stays null when there are none or
	 * when the user is logged out.
	 */
	View rewardItemView = null;

	private Animation signAnimation;

	/**
	 * Distance in pixels that slideOutPanel moves the panel upward; it starts at 0.
	 */
	private int slideDistance = 0;

	Handler handler;

	public StyleSignInView(Context context) {
		this(context, null);
	}

	public StyleSignInView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new SignInMessageHandler(this);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.SIGN_IN;
	}

	@Override
	public <E> void bindData(E data, Bundle varArgs) {
		super.bindData(data, varArgs);

		// Loaded before the content is built so that startSignAnimation has an animation to attach
		// its listener to; each bind loads a fresh instance.
		signAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.sign_anim);

		// createFormView returns null when the data is not a usable sign-in form, and that result
		// is passed to addContentView as is.
		addContentView(createFormView(data, varArgs),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public <E> void refreshData(E data, Bundle varArgs) {
		if (null != data && !(data instanceof PortalForm)
				&& data instanceof PortalItem_BaseStyle) {

		}

		StyleView shellStyleView = getShellStyleView();
		if (null == shellStyleView) {
			return;
		}
		// The shell stays visible only while NdDataHelper.needSignIn() is true; without a shell
		// view the method changes nothing.
		shellStyleView.setShellViewVisibility(NdDataHelper.needSignIn() ? VISIBLE
				: GONE);
	}

	private <E> View createFormView(E data, Bundle varArgs) {
		View itemView = null;
		// Data that is not a PortalForm yields null and leaves portalForm as it was.
		if (null != data && (data instanceof PortalForm)) {
			PortalForm formData = (PortalForm) data;
			portalForm = formData;
			itemView = inflateForm(formData, varArgs);
		}
		return itemView;
	}

	public View inflateForm(PortalForm data, Bundle varArgs) {

		// Rejects null, a form of any other style, or an empty item list. Only the first item is
		// read, and it must be a PortalItem_Style12, otherwise no view is built.
		if (null == data || data.style != FormStyle.SIGN_IN.value
				|| null == data.dataItemList || data.dataItemList.isEmpty()) {
			return null;
		}
		PortalItem_BaseStyle baseStyle = data.dataItemList.get(0);
		if (null == baseStyle || !(baseStyle instanceof PortalItem_Style12)) {
			return null;
		}
		styleItem = (PortalItem_Style12) baseStyle;

		View signInLayout = View.inflate(getContext(), R.layout.style_sign_in,
				null);
		signInView = signInLayout;
		LinearLayout rewardLayout = (LinearLayout) signInLayout
				.findViewById(R.id.layout_sign);
		TextView headerTextView = (TextView) signInLayout
				.findViewById(R.id.tv_sign);
		// The header text is replaced only for a logged-in user; otherwise the layout's own text
		// stays.
		if (null != headerTextView && SessionManager.isLoggedIn()) {
			headerTextView.setText(styleItem.userRewardMessageInfo);
		}

		final Button signBtn = (Button) signInLayout
				.findViewById(R.id.btn_sign);
		if (null != signBtn) {
			// Both branches add the same reward cells and differ only in the button caption; each
			// cell checks the login state again in createRewardItemView to decide its markers.
			if (SessionManager.isLoggedIn()) {
				signBtn.setText(styleItem.userRewardButtonCaption);

				if (null != rewardLayout) {
					addRewardItems(rewardLayout, styleItem.rewardItemList);
				}
			} else {
				signBtn.setText(R.string.comment_login);
				if (null != rewardLayout) {
					addRewardItems(rewardLayout, styleItem.rewardItemList);
				}
			}
			signBtn.setOnClickListener(new SignInClickListener(this, signBtn));
		}
		registerChildView(signBtn, 8);

		View loginpanel = signInLayout.findViewById(R.id.panel_login);
		// Exactly one of the two panels is visible, chosen by login state. Both receive the detail
		// link, and addReadDetailLink picks the link's handler from the same login state.
		if (null != loginpanel) {
			loginpanel.setVisibility(SessionManager.isLoggedIn() ? VISIBLE
					: GONE);
			addReadDetailLink(loginpanel, styleItem);
		}

		View logoutPanel = signInLayout.findViewById(R.id.panel_logout);
		if (null != logoutPanel) {
			logoutPanel.setVisibility(SessionManager.isLoggedIn() ? GONE
					: VISIBLE);
			addReadDetailLink(logoutPanel, styleItem);
		}

		return signInLayout;
	}

	private void addReadDetailLink(View parentView, PortalItem_Style12 item) {
		// Adds nothing when there is no detail href or when the parent is not a LinearLayout.
		if (null == item || TextUtils.isEmpty(item.giftDetailHref)
				|| parentView == null || !(parentView instanceof LinearLayout)) {
			return;
		}

		android.view.ViewGroup.LayoutParams layoutParams = parentView
				.getLayoutParams();
		// Stretches the panel to fill its parent on both axes before the link is appended to it.
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		parentView.setLayoutParams(layoutParams);

		LinearLayout rootView = (LinearLayout) parentView;

		Spanned spanned = Html.fromHtml(getResources().getString(
				R.string.style_sign_read_detail));
		SpannableStringBuilder spannableString = new SpannableStringBuilder(
				spanned);
		spannableString.clearSpans();// 只保存下划线
		// The underline runs from index 0 to the parsed text's full length, so a six-character
		// label is underlined over 0..6.
		spannableString.setSpan(new UnderlineSpan(), 0, spanned.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView detailTextView = new TextView(getContext());
		detailTextView.setTextSize(12);
		detailTextView.setTextColor(getResources().getColor(
				R.color.uniform_red));
		detailTextView.setText(spannableString);

		LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// A logged-in user gets the item's action through bindItemAction, while a logged-out user
		// gets a listener that acts on this sign-in view.
		if (SessionManager.isLoggedIn()) {
			// 已登陆
			bindItemAction(detailTextView, FormStyle.SIGN_IN, item);
		} else {
			// 未登陆
			detailTextView.setOnClickListener(new SignInPanelClickListener(this));
		}
		rootView.addView(detailTextView, linkParams);
	}

	private void addRewardItems(final LinearLayout rewardLayout,
			ArrayList<PortalItem_Style12_Child> data) {
		if (null == rewardLayout || null == data || data.isEmpty()) {
			return;
		}

		for (PortalItem_Style12_Child item : data) {
			if (null == item) {
				continue;
			}
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// MATCH_PARENT width with equal weight 1 on every cell splits the row evenly; with
			// seven cells each takes one seventh of the width.
			itemParams.weight = 1;
			View rewardItem = createRewardItemView(item);
			if (null != rewardItem) {
				rewardLayout.addView(rewardItem, itemParams);
			}
		}
	}

	private View createRewardItemView(PortalItem_Style12_Child data) {

		if (null == data) {
			return null;
		}

		View itemView = View.inflate(getContext(), R.layout.style_sign_item,
				null);

		TextView dayTextView = (TextView) itemView.findViewById(R.id.day);
		dayTextView.setText(data.caption);
		TextView getTextView = (TextView) itemView.findViewById(R.id.get);
		getTextView.setText(data.getCoinCount);

		// Reward markers are drawn only for a logged-in user, so a logged-out cell shows only its
		// caption and coin text. INIT and any other type leave the image as inflated. UNSIGN sets
		// the sign image and records the cell for the sign animation. SIGNED sets the same image
		// and also shows the right-hand marker.
		if (SessionManager.isLoggedIn()) {
			switch (RewardImgType.toRewardImgType(data.rewardImgType)) {
			case INIT:
				break;
			case UNSIGN:
				ImageView signImageView = (ImageView) itemView
						.findViewById(R.id.imgv);
				if (null != signImageView) {
					signImageView.setImageResource(R.drawable.comment_sign_font);
				}
				rewardItemView = itemView;
				break;
			case SIGNED:
				ImageView imgView = (ImageView) itemView.findViewById(R.id.imgv);
				if (null != imgView) {
					imgView.setImageResource(R.drawable.comment_sign_font);
				}
				ImageView rightImageView = (ImageView) itemView
						.findViewById(R.id.imgv_right);
				if (null != rightImageView) {
					rightImageView.setVisibility(VISIBLE);
				}

				break;
			default:
				break;
			}
		}

		return itemView;
	}

	final void submitLocalSign() {
		// 本地签到
		StatEvents.onEventWithLabel(getContext(), "50002",
				"\u672c\u5730\u7b7e\u52302\uff08\u9605\u8bfb_\u8bc4\u8bba\uff09");
		new SignDataLoadTask(this).execute();
	}

	final void slideOutPanel() {

		if (null == signInView) {
			return;
		}

		// Moves the panel from its own position to slideDistance pixels higher over 700 ms, and
		// SlideOutAnimationListener receives the animation callbacks.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				-slideDistance);
		translateAnimation.setDuration(700);
		translateAnimation
				.setAnimationListener(new SlideOutAnimationListener(this));

		signInView.startAnimation(translateAnimation);

		// The shell is hidden straight away, without waiting for the slide to finish.
		StyleView shellStyleView = getShellStyleView();
		if (null == shellStyleView) {
			return;
		}
		shellStyleView.setShellViewVisibility(View.GONE);
	}

	final void startLogin() {
		Activity parent = getActivity();
		if (null != parent) {
			Intent intent = new Intent(getContext(), UserLoginActivity.class);
			// The result returns to the host activity under request code 59768; when the view has
			// no activity, nothing starts.
			parent.startActivityForResult(intent, 59768);
		}
	}

	final void startSignAnimation(String requestID) {

		// The listener is set on the shared animation each time, so every call replaces the
		// previous listener.
		if (null != signAnimation) {
			signAnimation
					.setAnimationListener(new SignInAnimationListener(this));
		}

		// The animation plays on the image of the UNSIGN cell kept in rewardItemView; if no such
		// cell was built, nothing plays.
		if (null != rewardItemView) {
			ImageView imageView = (ImageView) rewardItemView
					.findViewById(R.id.imgv);
			if (null != imageView) {
				imageView.startAnimation(signAnimation);
			}
		}
	}

	@Override
	public View findChildView(int key, int type) {
		// The search starts at the layout stored by inflateForm.
		View rootView = signInView;
		return findChildViewRecursive(rootView, key, type);
	}

	private View findChildViewRecursive(View rootView, int key, int type) {
		View findView = searchChildView(rootView, key, type);
		if (null != rootView && (rootView instanceof ViewGroup)) {
			findView = findChildViewRecursive(findView, key, type);
		}
		return findView;
	}
}
