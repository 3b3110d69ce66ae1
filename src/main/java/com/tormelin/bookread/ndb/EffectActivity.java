/*
 * Settings screen for the page-turn effect and its speed. On resume it loads the effect names, the
 * speed options and the saved indices from MagazineLayerHelper into two labels. Tapping either row
 * or button opens a single-choice dialog built in onCreateDialog from those arrays and indices;
 * onPrepareDialog attaches dismiss and cancel listeners keyed by dialog id. When opened with the
 * online extra, the controls are greyed out and get no click listeners. Back passes resultCode to
 * setResult before finishing.
 */
package com.tormelin.bookread.ndb;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.effect.EffectFactory;
import com.tormelin.bookread.ndb.helper.MagazineLayerHelper;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.fenlevel.swreader.R;

public class EffectActivity extends BaseActivity
{
	public static final String EXTRA_IS_ONLINE = "isonline"; // 是否为在线
	
	/**
	 * Dialog ids that onCreateDialog and onPrepareDialog switch on; any other id gets no dialog.
	 */
	static final int TURN_DIALOG_ID = 1000;
	static final int SPEED_DIALOG_ID = 1001;
	/**
	 * Same value as Window.FEATURE_NO_TITLE, passed to requestWindowFeature.
	 */
	private static final int NO_TITLE_FEATURE = 1;
	
	/**
	 * Package-visible, so it can be changed outside this class; back passes it to setResult.
	 */
	int resultCode = -1;
	private LinearLayout turnRow;
	private LinearLayout speedRow;
	private Button turnButton;
	private Button speedButton;
	private TextView backButton;
	TextView turnLabel;
	TextView speedLabel;
	String[] turnOptions;
	String[] speedOptions;
	/**
	 * Current selections, refreshed on resume and used as the checked item when a dialog is built.
	 */
	int turnIndex;
	int speedIndex;
	MagazineLayerHelper effectSettings;
	// 是否为在线刊
	private static boolean isOnline = false;
	
	private static final int NO_VALUE = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests made
		// after content is set.
		requestWindowFeature(NO_TITLE_FEATURE);
		setContentView(R.layout.effect_panel);
		effectSettings = new MagazineLayerHelper(this);
		// Stored in a static field, so the value is shared across instances of this activity.
		isOnline = getIntent().getBooleanExtra(EXTRA_IS_ONLINE, false);
		initViews();
	}

	protected void onResume()
	{
		super.onResume();
		// Labels are refreshed on every resume, so settings saved while the screen was hidden show
		// up.
		updateLabels();
	}

	@Override
	public void onSkinChanged(boolean isNightMode)
	{
		super.onSkinChanged(isNightMode);
	}

	private void updateLabels()
	{
		turnOptions = EffectFactory.getEffectNames(this);
		speedOptions = getResources().getStringArray(R.array.effect_speed_option);
		turnIndex = effectSettings.getEffectIndex();
		speedIndex = effectSettings.getSpeedIndex();
		// Assumes the saved indices lie within the arrays, e.g. speed index 2 shows the third
		// speed option.
		turnLabel.setText(turnOptions[turnIndex]);
		speedLabel.setText(speedOptions[speedIndex]);
	}
	
	private void initViews()
	{
		turnLabel = (TextView) findViewById(R.id.turn_choose_label);
		speedLabel = (TextView) findViewById(R.id.speek_choose_label);
		turnRow = (LinearLayout) findViewById(R.id.trun_label);
		speedRow = (LinearLayout) findViewById(R.id.speek_label);
		turnButton = (Button) findViewById(R.id.turn_button);
		speedButton = (Button) findViewById(R.id.speek_button);
		((TextView) findViewById(R.id.name_label)).setText(R.string.menu_trun_page);
		backButton = (TextView) findViewById(R.id.common_back);
		backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backButton.setOnClickListener(backClickListener);
		// Online mode greys and disables both rows and buttons and registers no click listeners on
		// them.
		if (isOnline)
		{
			findViewById(R.id.layout_center).setEnabled(false);
			turnLabel.setTextColor(Color.GRAY);
			speedLabel.setTextColor(Color.GRAY);
			speedButton.setTextColor(Color.GRAY);
			turnButton.setTextColor(Color.GRAY);
			((TextView) findViewById(R.id.trun_title)).setTextColor(Color.GRAY);
			((TextView) findViewById(R.id.speek_title)).setTextColor(Color.GRAY);
			turnButton.setClickable(false);
			turnRow.setClickable(false);
			speedRow.setClickable(false);
			speedButton.setClickable(false);
			turnButton.setEnabled(false);
			speedLabel.setEnabled(false);
			speedRow.setEnabled(false);
			speedButton.setEnabled(false);
			turnButton.setEnabled(false);
			turnRow.setEnabled(false);
		}
		else
		{
			turnButton.setOnClickListener(turnClickListener);
			turnRow.setOnClickListener(turnClickListener);
			speedRow.setOnClickListener(speedClickListener);
			speedButton.setOnClickListener(speedClickListener);
		}
	}

	private View.OnClickListener turnClickListener = new OpenFirstDialogClickListener(this);
	private View.OnClickListener speedClickListener = new OpenSecondDialogClickListener(this);
	private View.OnClickListener backClickListener = new ConfirmResultClickListener(this);

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The base result is discarded; only the two ids below produce a dialog, and others return
		// null.
		super.onCreateDialog(id);

		ChangduDialog dialog = null;

		switch (id)
		{
		case TURN_DIALOG_ID:
			// The turn dialog uses the names loaded on resume, while the speed dialog reads the
			// same resource array directly.
			dialog = new ChangduDialog.AlertDialogBuilder(this).setTitle(R.string.menu_trun_page)
					.setSingleChoiceItems(turnOptions, turnIndex, new FirstOptionClickListener(this))
					.setNegativeButton(R.string.cancel, new CancelOnClickListener(this)).create();
			break;
		case SPEED_DIALOG_ID:
			dialog = new ChangduDialog.AlertDialogBuilder(this).setTitle(R.string.menu_trun_speek)
					.setSingleChoiceItems(R.array.effect_speed_option, speedIndex, new SecondOptionClickListener(this))
					.setNegativeButton(R.string.cancel, new CancelOnClickListener(this)).create();
			break;
		}

		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed: the stored result is set before finishing; other keys go to the
		// default handling.
		boolean ret = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			setResult(resultCode);
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case TURN_DIALOG_ID:
		case SPEED_DIALOG_ID:
			// Listeners are set on each preparation, since a managed dialog created once for an id
			// is prepared again every time it is shown.
			dialog.setOnDismissListener(new RemoveDialogOnDismissListener(this, id));
			dialog.setOnCancelListener(new RemoveDialogOnCancelListener(this, id));
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
}
