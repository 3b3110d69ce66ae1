/*
 * Shows a server-driven feedback page: onCreate reads the page URL and title from intent extras,
 * builds the style manager, network and image loaders, and hands them to a StyleLayout that loads
 * the URL and renders forms. The send button finds the edit form in the first rendered view,
 * checks the text length against limits from the form's button data, and dispatches the form's
 * href with the text, with FeedbackCallback closing the page on success. Back asks before
 * discarding non-empty text. TitleListener updates the header, and StyleClickListener opens linked
 * pages in new instances of this activity.
 */
package com.tormelin.bookread.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.ZoneStyleManager;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.StyleListView;
import com.tormelin.zone.style.view.StyleView;
import com.tormelin.zone.style.view.SuperStyleView;
import com.tormelin.zone.style.view.form.WinEditFormView;
import com.fenlevel.swreader.R;

public class ReadFeedbackActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Root of the layout; in group mode it is inflated without a parent and not set as content, so
	 * findViewById searches it instead and getRootView exposes it.
	 */
	private ViewGroup rootView;
	private StyleLayout styleLayout;
	ZoneStyleManager styleViewBuilder;
	private StyleDrawableObserver styleDrawableObserver;
	private NetRequest dataPullover;
	private ImageLoader drawablePullover;
	private ImageButton backButton;
	private Button sendButton;
	private TextView titleView;
	private String visitUrl;
	/**
	 * Default length limits in characters; submitFeedback overwrites them with the form's positive
	 * minLength and maxLength, and the new values stay for later sends.
	 */
	private int minWords = 5;
	private int maxWords = 100;
	
	/**
	 * Header title: it starts from the intent extra and is replaced by TitleListener once the page
	 * loads or fails.
	 */
	String pageTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Inside an activity group the layout is inflated detached; otherwise it becomes this
		// activity's own content view.
		if (isInChangduActivityGroup())
		{
			rootView = (ViewGroup) View.inflate(this, R.layout.layout_book_feedback, null);
		}
		else
		{
			setContentView(R.layout.layout_book_feedback);
			rootView = (ViewGroup) findViewById(R.id.root_view_id);
		}
		// initData must run first, because initViews passes the objects it creates to the
		// StyleLayout and loads visitUrl.
		initData();
		initViews();
	}
	
	@Override
	public View findViewById(int id)
	{
		// In group mode lookups go to rootView, since the layout is not this window's content
		// there; onSkinChanged relies on this.
		return isInChangduActivityGroup() ? rootView.findViewById(id) : super.findViewById(id);
	}

	@Override
	public void onSkinChanged(boolean isNightMode)
	{
		SkinManager.getInstance().setBackButtonSkin(findViewById(R.id.back),false);
		SkinManager.getInstance().setTitleSkin(findViewById(R.id.title),false);
		SkinManager.getInstance().setButtonSkin(findViewById(R.id.feedback_send),false);
	}

	public void refresh()
	{
		refresh(true);
	}

	public void refresh(boolean forceLoad)
	{
		// Does nothing until initViews has found the layout; forceLoad is passed through as the
		// first reload flag.
		if (styleLayout != null)
			styleLayout.reload(forceLoad, false, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	public void finish()
	{
		super.finish();
	}
	
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The layout is destroyed first, then the builder, image loader and drawable observer it
		// was given are released and their fields nulled.
		if (styleLayout != null)
			styleLayout.destroy();
		if (styleViewBuilder != null)
		{
			styleViewBuilder.recycleAll();
			styleViewBuilder = null;
		}
		if (drawablePullover != null)
		{
			drawablePullover.stopLoading();
			drawablePullover.clearCache();
			drawablePullover.release();
			drawablePullover = null;
		}
		if (styleDrawableObserver != null)
		{
			styleDrawableObserver.destroy();
			styleDrawableObserver = null;
		}

		super.onDestroy();
	}

	private void initData()
	{
		styleViewBuilder = new ZoneStyleManager();
		dataPullover = new NetRequest();
		drawablePullover = new ImageLoader();
		styleDrawableObserver = StyleDrawableObserver.getInstance();
		// Starts fetching the zone configuration with the same request object the layout will use.
		ZoneStyleManager.fetchZoneConfigWithUrl(dataPullover, false, null);
		visitUrl = getIntent().getStringExtra("code_visit_url");
		pageTitle = getIntent().getStringExtra("param_key_title");
	}

	private void initViews()
	{
		if (rootView != null)
		{
			backButton = (ImageButton) rootView.findViewById(R.id.back);
			backButton.setOnClickListener(this);
			sendButton = (Button) rootView.findViewById(R.id.feedback_send);
			sendButton.setOnClickListener(this);
			sendButton.setEnabled(false);
			titleView = (TextView)rootView.findViewById(R.id.title);
			updateTitle();
			styleLayout = (StyleLayout) rootView.findViewById(R.id.style_content);
			styleLayout.setMode(0);
			styleLayout.setOnPageLoadListener(titleCallback);
			styleLayout.setDrawablePullover(drawablePullover);
			styleLayout.setStyleViewBuilder(styleViewBuilder);
			styleLayout.setDataPullover(dataPullover);
			styleLayout.setStyleDrawableObserver(styleDrawableObserver);
			// 14dp converted to pixels, used as the top padding of the first rendered style view.
			int drawPadding = ClickGuard.dipToPx(14.0F);
			styleLayout.setFristStyleViewTopPandding(drawPadding);
			styleLayout.setOnStyleClickListener(styleClickListener);
			// Page load results go to titleCallback, which sets the header from the response title
			// or an error title.
			styleLayout.loadUrl(visitUrl, false);
			SkinManager.getInstance().setContentSkin(styleLayout,false);
		}
	}

	/**
	 * Both listeners are created when the object is constructed, before onCreate, so initViews can
	 * register them.
	 */
	private StyleLayout.OnPageLoadListener titleCallback = new TitleListener(this);

	private SuperStyleView.OnStyleClickListener styleClickListener = new StyleClickListener(this);

	/** Returns the last edit form in the first style view, or null. */
	private WinEditFormView findEditForm()
	{
		WinEditFormView rtn = null;
		if (styleLayout != null)
		{
			StyleListView lv = styleLayout.getStyleListView();
			// Only list child 0 is examined; forms in later rows are never found.
			if (lv != null && lv.getChildCount() >= 1)
			{
				View v = lv.getChildAt(0);
				if (v != null && v instanceof StyleView)
				{
					StyleView sv = (StyleView) v;
					int formCount = sv.getFormCount();
					// Each edit form found overwrites rtn, e.g. forms [edit, other, edit] yield
					// the one at index 2.
					for (int i = 0; i < formCount; i++)
					{
						FormView fv = sv.getFormView(i);
						if (fv != null && fv instanceof WinEditFormView)
							rtn = (WinEditFormView) fv;
					}
				}

			}
		}
		return rtn;
	}
	
	public View getRootView()
	{
		return rootView;
	}
	
	public StyleLayout getStyleLayout()
	{
		return styleLayout;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			// With no edit form or no EditText, back finishes the activity at once.
			WinEditFormView form = findEditForm();
			if (form != null && form.getEditText() != null)
			{
				// Non-empty text asks before discarding; an empty field closes at once after
				// hiding the keyboard.
				if (!TextUtils.isEmpty(form.getEditText().getText().toString()))
				{
					ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(this);
					builder.setTitle(R.string.hite_humoral);
					builder.setMessage(R.string.give_up_edit);
					// Confirm hides the keyboard and finishes via ConfirmExitListener; cancel only
					// dismisses the dialog.
					builder.setPositiveButton(R.string.common_btn_confirm, new ConfirmExitListener(this, form));
					builder.setNegativeButton(R.string.cancel, new CancelListener(this));
					builder.show();
				}
				else
				{
					if (form.getEditText() != null)
					{
						ClickGuard.hideSoftInput(form.getEditText());
					}
					finish();
				}
			}
			else
			{
				finish();
			}
			break;
		case R.id.feedback_send:
			// Connectivity is checked before sending; offline taps only show a toast.
			if (DownloadHelper.isNetworkAvailable())
			{
				submitFeedback();
			}
			else
			{
				ToastUtil.show(R.string.common_message_netConnectFail,Gravity.CENTER,0);
			}
			break;
		default:
			break;
		}
	}

	private void submitFeedback()
	{
		WinEditFormView form = findEditForm();
		if (form != null)
		{
			EditText editText = form.getEditText();
			ProtocolData.PortalItem_Style14 buttonData = form.getButtonData();
			if (editText != null && buttonData != null)
			{
				final String msg;
				// A null Editable gives an empty message that skips both length checks and is
				// still sent if href is set.
				if (editText.getText() == null || editText.getText().toString() == null)
				{
					msg = "";
				}
				else
				{
					msg = editText.getText().toString();
					// Only positive limits from the form replace the current ones, e.g. minLength
					// 0 keeps 5 while maxLength 200 replaces 100.
					if(buttonData.minLength>0)
					{
						minWords = buttonData.minLength;
					}
					if(buttonData.maxLength>0)
					{
						maxWords = buttonData.maxLength;
					}
					// The minimum counts trimmed text and the maximum counts raw text: with limits
					// 5 and 100, "  abc  " fails as 3 characters, and 101 characters including
					// spaces also fails.
					if(msg.trim().length()<minWords)
					{
						ToastUtil.show(getString(R.string.few_words,minWords),Gravity.CENTER,0);
						return;
					}
					else if(msg.length()>maxWords)
					{
						ToastUtil.show(getString(R.string.too_much_words,maxWords),Gravity.CENTER,0);
						return;
					}
				}
				// Focus is cleared before dispatch; the dispatcher receives the text and a
				// FeedbackCallback that clears the field and finishes on success.
				editText.clearFocus();
				// With an empty href nothing is sent and no message is shown.
				if (!TextUtils.isEmpty(buttonData.href))
				{
					NdActionDispatcher.dispatch(this, buttonData.href, msg, null, new FeedbackCallback(this,editText));
				}
			}
		}
	}
	
	/**
	 * Package-visible so TitleListener can refresh the header after changing pageTitle; does
	 * nothing before initViews has found the title view.
	 */
	final void updateTitle()
	{
		if (titleView != null)
		{
			titleView.setText(pageTitle);
		}
	}
}
