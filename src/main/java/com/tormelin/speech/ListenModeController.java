/*
 * Runs the reader's read-aloud mode. It keeps one speech player, chosen from PlaySettings, and
 * wires the listen settings panel that is inflated from a ViewStub. It feeds page text to the
 * player through a TextSegmenter filled by TextDraw, and tracks a sleep timer whose state is
 * stored on TextViewerActivity. UI events arrive through small listener objects that each hold
 * this controller, so most state lives in package-visible fields that those listeners read and
 * write. The expected order is: construct, call showListenSettings so the panel views exist, then
 * call updateProgressDisplay to reveal the panel; hiding the panel runs syncTimerState, which also
 * starts, resumes or stops the player depending on its state.
 */
package com.tormelin.speech;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.StatEvents;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.view.SeekBarHelper;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.util.ClickGuard;
import com.tormelin.setting.SettingManager;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;
import com.fenlevel.swreader.R;

import java.text.DecimalFormat;

/**
 * Implements PlayerCallback so that a TtsPlayer2 can call onReady on this controller to rebuild
 * the voice role list. An instance holds at most one BasePlayer at a time and replaces it when the
 * selected read mode no longer matches the player's class.
 */
public class ListenModeController implements PlayerCallback {
    /**
     * The limit given to netRetryCounter; NET_RETRY_LIMIT exposes the same value publicly. With a
     * limit of 2, reachedLimit turns true after the second increment.
     */
    private static final int MAX_NET_RETRIES = 2;
    public static final int NET_RETRY_LIMIT = MAX_NET_RETRIES;
    private LinearLayout ttsLayout;
    HorizontalScrollView roleScrollView;
    /**
     * Starts as 110 in dip and is converted to pixels once in the constructor; converting it again
     * would scale an already converted value.
     */
    int roleItemWidth = 110;
    /**
     * While true, both hide methods leave the listen panel on screen. showListenSettings resets it
     * to false.
     */
    boolean locked = false;
    /**
     * Reading progress as a fraction. updateProgressDisplay scales it by 1000 for the seek bar and
     * by 100 for the percentage text.
     */
    private float progressFraction = 0;
    /**
     * False while onReady rebuilds the role list and true only after a full rebuild, so an early
     * return on missing role data leaves it false.
     */
    boolean rolesLoaded;
    /**
     * Mirrors whether the layout_black overlay is visible. It is read from the view in the
     * constructor and in showListenSettings, then kept in step by showBlackScreen and
     * hideBlackScreen.
     */
    boolean blackScreenShown = false;
    BasePlayer player;
    BaseActivity activity;
    private RadioGroup roleGroup;
    /**
     * True means the panel is not shown. showListenSettings sets it, updateProgressDisplay clears
     * it, and both hide methods set it again unless locked is true.
     */
    private boolean listenSettingHidden = false;
    /**
     * Set by resumeIfNotReady when it asks a player to prepare. onResume consumes it and replays
     * the read mode click once the player reports available.
     */
    private boolean pendingResume = false;
    private RelativeLayout readModeLayout;
    TextDraw textDraw;
    PlayerControl controller;
    /**
     * Built on first use by showExitDialog and reused afterwards; startPlayerWithChecks reads
     * whether it is showing.
     */
    ChangduDialog exitDialog = null;
    private boolean paused = false;
    /**
     * When true, the next onResume clears it and resets the player through startPlayer.
     */
    boolean resumeOnStart = false;
    /**
     * Cached select type from PlaySettings. refreshPlayer re-reads it and compares it with the
     * player's class to decide whether to swap players.
     */
    int readMode = 1;
    /**
     * Created only in the constructor, after the first refreshPlayer, and set to null by
     * releasePlayer, so every use checks for null.
     */
    TimerCounter netRetryCounter;
    
    /**
     * The settings are migrated before the select type is read. netRetryCounter is created after
     * refreshPlayer, so the first refreshPlayer skips the counter reset.
     */
    public ListenModeController(BaseActivity activity, TextDraw textDraw, PlayerControl controller) {
    	this.activity = activity;
        this.textDraw = textDraw;
        this.controller = controller;
        PlaySettings.migratePlaySettings(activity);
        // The dip-to-pixel conversion happens here once, before any role buttons are built in
        // onReady.
        roleItemWidth = com.changdupay.util.DisplayUtil.dipToPx(activity, roleItemWidth);
        readMode = PlaySettings.getSelectType();
        // The player is still null here, so refreshPlayer takes its creation branch, which touches
        // no panel views; those views do not exist until showListenSettings runs.
        refreshPlayer();
        // The activity may already be showing the black overlay when this controller is built, so
        // the flag is taken from the view instead of defaulting to false.
        blackScreenShown = activity.findViewById(R.id.layout_black).getVisibility() == View.VISIBLE;
        netRetryCounter = new TimerCounter(MAX_NET_RETRIES);
    }
    
    /**
     * Replaces the TextDraw used for play mode, highlighting, progress and filling the reader;
     * setTextDraw2 does the same.
     */
    public void setTextDraw(TextDraw textDraw) {
    	this.textDraw = textDraw;
    }

    /**
     * Prepares the panel without showing it. It inflates the stub on first use, caches views,
     * binds every listener, chooses which read mode rows appear and restores timer state. It then
     * leaves the panel GONE with listenSettingHidden true, so updateProgressDisplay must be called
     * afterwards to reveal it.
     */
    public void showListenSettings() {
    	blackScreenShown = activity.findViewById(R.id.layout_black).getVisibility() == View.VISIBLE;
        // Each call starts from zero progress and an unlocked panel, and clears any pending resume
        // left from earlier.
        progressFraction = 0;
        locked = false;

        listenSettingHidden = true;
        pendingResume = false;

        // A ViewStub replaces itself with its layout when made visible, so the stub is inflated
        // only while LinearLayoutListener is missing; later calls reuse the views already
        // inflated.
        if (activity.findViewById(R.id.LinearLayoutListener) == null) {
        	ViewStub viewStub = (ViewStub)activity.findViewById(R.id.stub_listen_setting);
        	viewStub.setVisibility(View.VISIBLE);
        }

        if (activity == null || activity.findViewById(R.id.LinearLayoutListener) == null) {
            return;
        }

        // 设置WIFI时提示修改
        if (AppConfig.getInstance().isWlanOnly()) {
			TextView guidView = (TextView) activity
					.findViewById(R.id.tv_read_local_guid4);
			if (guidView != null) {
				guidView.setText(R.string.read_local_guid4_wlan);
			}
		}
        
        // onReady only rebuilds roles once roleGroup is assigned here; before that it just clears
        // rolesLoaded.
        roleGroup = (RadioGroup) activity.findViewById(R.id.tts_role_group);
        roleGroup.setOnCheckedChangeListener(roleCheckListener);
        
        // These three views are cached because refreshPlayer changes them when it swaps player
        // classes, so a swap depends on this method having run first.
        readModeLayout = (RelativeLayout) activity.findViewById(R.id.LinearLayoutReadMode);
        ttsLayout = (LinearLayout) activity.findViewById(R.id.LinearLayout_sdtt);
        ttsLayout.setOnClickListener(ttsClickListener);
        roleScrollView = (HorizontalScrollView) activity.findViewById(R.id.tts_role_hscroll_view);
        
        // The system engine shows the TTS shortcut layout and hides the read mode and volume rows.
        // The other engine shows those rows and gets the read mode click handler.
        if (readMode == PlaySettings.SELECT_SYSTEM) {
            readModeLayout.setVisibility(View.GONE);
            ttsLayout.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.ll_volume).setVisibility(View.GONE);
        } else  {
            readModeLayout.setOnClickListener(readModeClickListener);
            ttsLayout.setVisibility(View.GONE);
            activity.findViewById(R.id.ll_volume).setVisibility(View.VISIBLE);
        }

		activity.findViewById(R.id.newLinearLayoutReadBlackMode)
				.setOnTouchListener(blackModeTouchListener);
		activity.findViewById(R.id.newLinearLayoutReadBlackMode)
				.setOnClickListener(blackModeClickListener);

		// The panel itself stays GONE here, while the top and bottom bars are made visible.
		activity.findViewById(R.id.LinearLayoutListener).setVisibility(
				View.GONE);
		activity.findViewById(R.id.LinearLayouttop).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.LinearLayout0099).setVisibility(
				View.VISIBLE);

		((SeekBar) activity.findViewById(R.id.listen_progress_seekBar))
				.setOnSeekBarChangeListener(progressListener);
		((SeekBar) activity.findViewById(R.id.listen_volume_seekBar))
				.setOnSeekBarChangeListener(speedListener);
		
		// Each seek bar is also registered through SeekBarHelper. The speed bar is then set to
		// playSpeed minus 1, so speed 1 sits at progress 0 and speed 5 at progress 4.
		SeekBarHelper.bindListener((SeekBar)activity.findViewById(R.id.listen_progress_seekBar), progressListener);
		SeekBarHelper.bindListener((SeekBar)activity.findViewById(R.id.listen_volume_seekBar), speedListener);
		
		((SeekBar) activity.findViewById(R.id.listen_volume_seekBar))
				.setProgress(PlaySettings.getPlaySpeed() - 1);
		
		activity.findViewById(R.id.bt_exit_read)
				.setOnTouchListener(exitTouchListener);
		activity.findViewById(R.id.bt_exit_read).setOnClickListener(
				exitClickListener);

		activity.findViewById(R.id.img_stop_watch).setOnClickListener(
				stopWatchClickListener);

		// Both read type buttons share one listener, which must tell them apart by the clicked
		// view.
		activity.findViewById(R.id.bt_read_online).setOnClickListener(
				readTypeClickListener);
		activity.findViewById(R.id.bt_read_local).setOnClickListener(
				readTypeClickListener);
        activity.findViewById(R.id.ll_newTimer).setOnClickListener(newTimerClickListener);
        // Styles the read type buttons and the timer buttons from the current settings before the
        // timer buttons receive their listeners.
        refreshControls();

		// All six timer buttons share timerClickListener, which must tell them apart by the
		// clicked view.
		activity.findViewById(R.id.time_30).setOnClickListener(
				timerClickListener);
		activity.findViewById(R.id.time_60).setOnClickListener(
				timerClickListener);
		activity.findViewById(R.id.time_90).setOnClickListener(
				timerClickListener);
		activity.findViewById(R.id.time_120).setOnClickListener(
				timerClickListener);
		activity.findViewById(R.id.time_notime).setOnClickListener(
				timerClickListener);
		activity.findViewById(R.id.time_custom).setOnClickListener(
				timerClickListener);
		
        // The timer display is restored only when the activity has a countdown running or a timer
        // pending.
        if (activity != null && activity instanceof TextViewerActivity) {
        	TextViewerActivity va = (TextViewerActivity) activity;
        	if (va.isCountdownEnabled() || va.hasPendingTimer()) {
        		this.restoreTimerState();
        	}
        }
    }

    public boolean isBlackScreenShown() {
    	return blackScreenShown;
    }
    
    /**
     * Stored only; the value appears on screen at the next updateProgressDisplay.
     */
    public void setProgressFraction(float value) {
    	progressFraction = value;
    }
    
    /**
     * Brings the player in line with PlaySettings. There are three cases: with no player, one is
     * created; when the player's class disagrees with readMode, it is released and replaced and
     * the panel rows are switched; with a TtsPlayer2 in readMode 1, the volume follows the local
     * play mode and the roles are rebuilt. The method always ends by resetting the retry counter
     * when one exists.
     */
    public void refreshPlayer() {
        readMode = PlaySettings.getSelectType();

		if (player == null) {
			if (PlaySettings.getSelectType() == PlaySettings.SELECT_SYSTEM)
				player = new TtsPlayer(activity);
			else {
				player = new TtsPlayer2(activity);
				((TtsPlayer2) player).setCallback(this);
				// A local play mode of 1 gives volume 0, and any other value gives volume 1; the
				// swap branch repeats the same rule.
				if (PlaySettings.getLocalPlayMode() == 1) {
					player.setVolume(0);
				} else {
					player.setVolume(1);
				}
			}
			// playerCallback is a field initializer, and Java runs field initializers before the
			// constructor body, so it is already set when the constructor reaches this call.
			player.setCallback(playerCallback);
			player.setSpeed(PlaySettings.getPlaySpeed());
		} else if ((player instanceof TtsPlayer && readMode == 1)
				|| (player instanceof TtsPlayer2 && readMode == PlaySettings.SELECT_SYSTEM)) {
			
			// The old player is released and its listener and reader are cleared before the field
			// is reassigned to the new instance.
			player.release();
			player.setListener(null);
			player.setReader(null);
			
			// These visibility changes use the views cached by showListenSettings. The role scroll
			// view is hidden for the system engine and shown for the other one.
			if (readMode == PlaySettings.SELECT_SYSTEM) {
				player = new TtsPlayer(activity);
				readModeLayout.setVisibility(View.GONE);
				ttsLayout.setVisibility(View.VISIBLE);
				roleScrollView.setVisibility(View.GONE);
				activity.findViewById(R.id.ll_volume).setVisibility(View.GONE);

			} else {
				player = new TtsPlayer2(activity);
				((TtsPlayer2) player).setCallback(this);
				if (PlaySettings.getLocalPlayMode() == 1) {
					player.setVolume(0);
				} else {
					player.setVolume(1);
				}
				readModeLayout.setOnClickListener(readModeClickListener);
				readModeLayout.setVisibility(View.VISIBLE);
				ttsLayout.setVisibility(View.GONE);
				roleScrollView.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.ll_volume).setVisibility(View.VISIBLE);
			}
			player.setCallback(playerCallback);
			player.setSpeed(PlaySettings.getPlaySpeed());
		} else if (readMode == 1) {
			int playerType = player.getProgress();
			if (PlaySettings.getLocalPlayMode() == 1 && playerType == 1) {
				player.setVolume(0);
				this.onReady();
			} else if (PlaySettings.getLocalPlayMode() == 0 && playerType == 0) {
				player.setVolume(1);
				this.onReady();
			}
		}
        
        if (netRetryCounter != null) {
        	netRetryCounter.reset();
        }
    }

	/**
	 * The inverse of listenSettingHidden, so it is true only between updateProgressDisplay and the
	 * next successful hide.
	 */
	public boolean isListenSettingVisible() {
		return !listenSettingHidden;
	}    
    
    /**
     * Writes progressFraction into the panel and reveals it. For example, 0.4567 gives seek bar
     * progress 457 and the text "45.7%". Any exception, such as a missing view before inflation,
     * is printed, and listenSettingHidden keeps its old value.
     */
    public void updateProgressDisplay() {
        try {
            if (listenSettingHidden) {
                activity.findViewById(R.id.LinearLayoutListener).setVisibility(View.VISIBLE);

            }

            // The pattern "###0.0" keeps at least one integer digit and exactly one decimal, so 0
            // shows as "0.0%" and 0.05 shows as "5.0%".
            DecimalFormat df = new DecimalFormat("###0.0");
            ((SeekBar)activity.findViewById(R.id.listen_progress_seekBar)).setProgress(Math.round(progressFraction * 1000));
            ((TextView)activity.findViewById(R.id.TextViewPercent)).setText(df.format(progressFraction * 100) + "%");
            activity.findViewById(R.id.LinearLayoutListener).setVisibility(View.VISIBLE);
            listenSettingHidden = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }    
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Handles two deferred actions: a pending player reset, then a pending read mode click.
     */
    public void onResume() {
        if (resumeOnStart) {
            resumeOnStart = false;
            startPlayer();
        }

        // pendingResume comes from resumeIfNotReady. The click on readModeLayout replays the read
        // mode action only if the player has become available; otherwise the flag is simply
        // dropped.
        if (pendingResume) {
            pendingResume = false;
            if ((null != player) && isPlayerReady(player) && (null != activity) && (null != readModeLayout)) {
                readModeLayout.performClick();
            }
        }
    }

    /**
     * Every handler is a separate object holding this controller and reading its fields. All of
     * them are field initializers, so they exist before the constructor body calls refreshPlayer.
     */
    private BasePlayer.PlayerListener playerCallback = new PlayStateAdapter(this);
    
    private View.OnClickListener ttsClickListener = new ListenButtonClickListener(this);

    private SeekBar.OnSeekBarChangeListener progressListener = new ProgressSeekListener(this);

    private SeekBar.OnSeekBarChangeListener speedListener = new PageSeekListener(this);

    private View.OnClickListener blackModeClickListener = new PanelToggleListener(this);

    private RadioGroup.OnCheckedChangeListener roleCheckListener = new VoiceSelectListener(this);

    private View.OnClickListener readTypeClickListener = new ReadModeClickListener(this);

    private View.OnClickListener timerClickListener = new SleepTimerClickListener(this);

    private View.OnClickListener newTimerClickListener =new ExitPanelClickListener(this);

    private View.OnClickListener stopWatchClickListener = new PlayButtonClickListener(this);

    private View.OnClickListener exitClickListener = new ExitClickListener(this);

    private View.OnTouchListener blackModeTouchListener = new ReadScreenTouchListener(this);

    private View.OnTouchListener exitTouchListener = new ExitButtonTouchListener(this);
    
    /**
     * Only ACTION_UP is consumed, and only while the black screen is shown. Other actions and
     * states return false so the view keeps handling them.
     */
    public boolean handleBlackScreenTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (blackScreenShown) {
				hideBlackScreen();
				return true;
			}
		}
    	return false;
    }

    public boolean isPaused() {
    	return paused;
    }
    
    public void setPaused(boolean value) {
    	paused = value;
    }
    
    /**
     * Keys are handled in this order. Any key while the panel is visible hides it and is consumed.
     * With an idle player, keys pass through. Back hides the panel if its view is still on screen,
     * or otherwise asks to confirm leaving listen mode. Other keys are not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!listenSettingHidden) {
        	hideListenSettings();
            return true;
        }
        
        // getPlayerState reports STOPPED when there is no player, so only a player that is
        // actually in IDLE lets keys pass through.
        int playerState = getPlayerState();
        if (playerState == BasePlayer.STATE_IDLE) {
        	return false;
        }
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.findViewById(R.id.LinearLayoutListener) != null && activity.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                hideListenSettings();
            }
            else {
                showExitDialog();
            }
            return true;
        }
        return false;
    }

    /**
     * Initialized before the constructor body like the other listener fields, even though it is
     * declared further down.
     */
    private View.OnClickListener readModeClickListener = new PlayModeClickListener(this);

    /**
     * A local play mode of 1 shows the local button in white on its selected background and the
     * online button unselected; any other mode reverses them. The divider lines get the same
     * drawable either way, varying only by day or night.
     */
    private void updateButtonStyles() {
        // 直接在这里更新听朗读和在线朗读的按钮样式
        if (PlaySettings.getLocalPlayMode() == 1) {
            ((Button) activity.findViewById(R.id.bt_read_local)).setTextColor(activity.getResources()
                    .getColor(R.color.white));
            ((Button) activity.findViewById(R.id.bt_read_online)).setTextColor(activity.getResources()
                    .getColor(R.color.common_black));
            if (SettingManager.getInstance().isDayMode()) {
                activity.findViewById(R.id.bt_read_online).setBackgroundResource(R.drawable.dn_day_read_left_nor);
                activity.findViewById(R.id.bt_read_local).setBackgroundResource(R.drawable.dn_day_read_right_select);
                activity.findViewById(R.id.line1).setBackgroundResource(R.drawable.dn_day_reader_setting_line);
                activity.findViewById(R.id.line2).setBackgroundResource(R.drawable.dn_day_reader_setting_line);
            } else {
                activity.findViewById(R.id.bt_read_online).setBackgroundResource(R.drawable.dn_night_read_left_nor);
                activity.findViewById(R.id.bt_read_local).setBackgroundResource(R.drawable.dn_night_read_right_select);
                activity.findViewById(R.id.line1).setBackgroundResource(R.drawable.dn_night_reader_setting_line);
                activity.findViewById(R.id.line2).setBackgroundResource(R.drawable.dn_night_reader_setting_line);
            }
        } else {
            ((Button) activity.findViewById(R.id.bt_read_local)).setTextColor(activity.getResources()
                    .getColor(R.color.common_black));
            ((Button) activity.findViewById(R.id.bt_read_online)).setTextColor(activity.getResources()
                    .getColor(R.color.white));
            if (SettingManager.getInstance().isDayMode()) {
                activity.findViewById(R.id.bt_read_online).setBackgroundResource(R.drawable.dn_day_read_left_select);
                activity.findViewById(R.id.bt_read_local).setBackgroundResource(R.drawable.dn_day_read_right_nor);
                activity.findViewById(R.id.line1).setBackgroundResource(R.drawable.dn_day_reader_setting_line);
                activity.findViewById(R.id.line2).setBackgroundResource(R.drawable.dn_day_reader_setting_line);
            } else {
                activity.findViewById(R.id.bt_read_online).setBackgroundResource(R.drawable.dn_night_read_left_select);
                activity.findViewById(R.id.bt_read_local).setBackgroundResource(R.drawable.dn_night_read_right_nor);
                activity.findViewById(R.id.line1).setBackgroundResource(R.drawable.dn_night_reader_setting_line);
                activity.findViewById(R.id.line2).setBackgroundResource(R.drawable.dn_night_reader_setting_line);
            }
        }
    }

    /**
     * Passes byUser false, so in night mode without a countdown the timer selection is reset to
     * "no time".
     */
    final void refreshControls() {
		this.updateButtonStyles();
        applyTimerSelection(false);
	}

	@Override
	public void onReady() {
		rolesLoaded = false;
		if (roleGroup != null) {
			roleGroup.removeAllViews();

			// Only TtsPlayer2 supplies roles; with a TtsPlayer the group is just emptied and
			// rolesLoaded becomes true.
			if (player instanceof TtsPlayer2) {
				TtsPlayer2 player2 = (TtsPlayer2) player;
				player2.loadRoleNames();
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				CharSequence[] names = player2.getRoleNames();
				CharSequence[] roles = player2.getRoleValues();
				if (names == null || roles == null) {
					return;
				}
				RadioButton radio = null;
				// checkIndex starts past the last index, so every role before the current one is
				// tagged i + 1. This leaves tag 0 free for the current role. If the current role
				// is never found, the tags run from 1 upward.
				int checkIndex = names.length;
				String currRole = player2.getOnlineRoleName();
				for (int i = 0; i < player2.getRoleNames().length; i++) {
					radio = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tts_role_item, null);
					CharSequence name = names[i];
					CharSequence role = roles[i];

					// Entries with a null name or role are skipped, so their tag numbers are
					// simply not used.
					if (name == null || role == null) {
						continue;
					}

					radio.setText(name);
					radio.setWidth(roleItemWidth);
					// The role comparison ignores case. Checking the button makes it the group's
					// selection without any separate index bookkeeping.
					if (currRole.equalsIgnoreCase(role.toString())) {
						radio.setTag("0:" + role);
						checkIndex = i;
						roleGroup.addView(radio, 0, layout);
						roleGroup.check(radio.getId());
					}
					else {
						if (i > checkIndex) {
							radio.setTag(i + ":" + role);
						}
						else {
							radio.setTag((i + 1) + ":" + role);
						}
						roleGroup.addView(radio, layout);
					}
				}
				// Scrolls back to the start so the current role, inserted first, is visible.
				roleScrollView.scrollTo(0, 0);
			}
			rolesLoaded = true;
		}
	}

    /**
     * Shows the "timer set" stopwatch drawable while the activity has a non-zero saved timer
     * setting. Otherwise, or when the activity is not a TextViewerActivity, it shows the plain
     * stopwatch, with the drawable set chosen by day or night mode.
     */
    final void updateStopWatchBackground() {
        if (SettingManager.getInstance().isDayMode()) {
            if (activity != null && activity instanceof TextViewerActivity) {
                if (((TextViewerActivity) activity).getSavedTimerSetting() != 0) {
                    activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_bt_watch_nor);
                } else {
                    activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_btn_stop_watch);
                }
            } else {
                activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_btn_stop_watch);
            }
        } else {
            if (activity != null && activity instanceof TextViewerActivity) {
                if (((TextViewerActivity) activity).getSavedTimerSetting() != 0) {
                    activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_night_bt_watch_nor);
                } else {
                    activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_night_btn_stop_watch);
                }
            } else {
                activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_night_btn_stop_watch);
            }
        }
    }

    /**
     * Maps the activity's timer state to a highlighted timer button. Values 30, 60, 90 and 120
     * select their presets, any other saved value selects custom (-1), and "no countdown with
     * setting 0" selects "no time". In day mode byUser is ignored.
     */
    void applyTimerSelection(final boolean byUser) {
        if (activity != null && activity instanceof TextViewerActivity) {
            TextViewerActivity ta = (TextViewerActivity) activity;
            if (SettingManager.getInstance().isDayMode()) {
                // In day mode a running countdown with a saved setting of 0 falls through to the
                // else branch and highlights custom, because 0 is not one of the presets.
                if (!ta.isCountdownEnabled() && ta.getSavedTimerSetting() == 0) {
                    updateTimerButtons(0, true);
                } else {
                    if (ta.getSavedTimerSetting() == 30) {
                        updateTimerButtons(30, true);
                    } else if (ta.getSavedTimerSetting() == 60) {
                        updateTimerButtons(60, true);
                    } else if (ta.getSavedTimerSetting() == 90) {
                        updateTimerButtons(90, true);
                    } else if (ta.getSavedTimerSetting() == 120) {
                        updateTimerButtons(120, true);
                    } else {
                        updateTimerButtons(-1, true);
                    }
                }
            } else {
                // Night mode outside countdown clears the selection only when byUser is false. A
                // user-triggered refresh leaves the buttons as they are.
                if (ta.isCountdownEnabled()) {
                    if (ta.getSavedTimerSetting() == 30) {
                        updateTimerButtons(30, false);
                    } else if (ta.getSavedTimerSetting() == 60) {
                        updateTimerButtons(60, false);
                    } else if (ta.getSavedTimerSetting() == 90) {
                        updateTimerButtons(90, false);
                    } else if (ta.getSavedTimerSetting() == 120) {
                        updateTimerButtons(120, false);
                    } else {
                        updateTimerButtons(-1, false);
                    }
                } else {
                    if (!byUser) {
                        updateTimerButtons(0, false);
                    }
                }
            }
        }
        // Runs in every case, including for activities that are not TextViewerActivity.
        updateStopWatchBackground();
    }

	/**
	 * Leaves listen mode entirely: play mode off, controller released and reset, player set to
	 * IDLE, panel hidden, timer cleared and the activity's listen mode switched off. The cast
	 * requires the activity to be a TextViewerActivity. The branch depends on whether the player
	 * is already stopped.
	 */
	public void stopListening() {
		textDraw.setPlayBookMode(false);
		if (player.getState() == BasePlayer.STATE_STOPPED) {
			controller.release();
			controller.reset();
			player.setState(BasePlayer.STATE_IDLE);
			if (activity != null && activity.findViewById(R.id.LinearLayoutListener) != null && activity.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
				hideListenSettings();
			}
			clearTimer();
			((TextViewerActivity) activity).setListenMode(false);
            // byUser true keeps the night-mode timer buttons as they are when no countdown is
            // running.
            applyTimerSelection(true);
		} else {
			if (player.getState() != BasePlayer.STATE_STOPPED) {
				stopPlayback(true, true);
				if (activity != null && activity.findViewById(R.id.LinearLayoutListener) != null && activity.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
					// Passing true skips syncTimerState, which would otherwise act on the player
					// again and, for an IDLE player, call stopListening.
					hideListenSettingsWithFlag(true);
				}
			}
			clearTimer();
			((TextViewerActivity) activity).setListenMode(false);
			controller.release();
			controller.reset();
			player.setState(BasePlayer.STATE_IDLE);
            applyTimerSelection(true);
		}
	}
    

	/**
	 * Same teardown as stopListening, but it leaves the sleep timer and the activity's listen mode
	 * flag untouched, and it never runs syncTimerState when hiding the panel.
	 */
	public void stopListeningQuietly() {
		textDraw.setPlayBookMode(false);
		if (player.getState() == BasePlayer.STATE_STOPPED) {
			controller.release();
			controller.reset();
			player.setState(BasePlayer.STATE_IDLE);
			if (activity != null && activity.findViewById(R.id.LinearLayoutListener) != null && activity.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
				hideListenSettingsWithFlag(true);
			}
            applyTimerSelection(true);
		} else {
			if (player.getState() != BasePlayer.STATE_STOPPED) {
				stopPlayback(true, true);
				if (activity != null && activity.findViewById(R.id.LinearLayoutListener) != null && activity.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
					hideListenSettingsWithFlag(true);
				}
			}
			controller.release();
			controller.reset();
			player.setState(BasePlayer.STATE_IDLE);
            applyTimerSelection(true);
		}
	}

	/**
	 * Runs syncTimerState before hiding, and that call starts a stopped player, resumes a paused
	 * one or stops an idle one. Hiding the panel is therefore also how playback continues after
	 * the settings are closed.
	 */
	public void hideListenSettings() {

		syncTimerState();

		controller.stop();

		// While locked, the panel stays up, but the timer sync and controller.stop() above have
		// already run.
		if (!locked) {
			listenSettingHidden = true;
			// Clearing FLAG_FORCE_NOT_FULLSCREEN lets the window return to fullscreen;
			// hideBlackScreen adds the flag back.
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			View view = activity.findViewById(R.id.LinearLayoutListener);
			if (view != null)
				view.setVisibility(View.GONE);

			if (textDraw != null) {
				textDraw.setListenSettingShow(false);
			}
		}
	}

    /**
     * Same as hideListenSettings, except that skipTimerSync true skips syncTimerState and so
     * leaves the player state alone; the stop paths pass true.
     */
    public void hideListenSettingsWithFlag(boolean skipTimerSync) {
        if (false == skipTimerSync) {
    	    syncTimerState();
        }
        controller.stop();

        if (!locked) {
            listenSettingHidden = true;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            View view = activity.findViewById(R.id.LinearLayoutListener);
            if (view != null)
                view.setVisibility(View.GONE);

            if (textDraw != null) {
                textDraw.setListenSettingShow(false);
            }
        }
    }

	/**
	 * A null player counts as not ready, so callers can pass the field directly.
	 */
	boolean isPlayerReady(BasePlayer player) {
		return (player != null && player.isAvailable());
	}

	/**
	 * Shown by startListening and syncTimerState when the player is not available. The confirm
	 * button receives that player through ConfirmClickListener.
	 */
	void showInstallDialog(final BasePlayer player) {
		ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(activity);
		builder.setTitle(R.string.hite_humoral);
		builder.setMessage(R.string.read_install_guid);
		builder.setPositiveButton(R.string.common_btn_confirm, new ConfirmClickListener(this, player));
        builder.setNegativeButton(R.string.cancel, new DismissOnlyListener(this));
		builder.show();
	}

    // =======================================================播放操作方法===================================================
    public void togglePlayback() {
        if (activity.isWaiting()) {
            stopPlayback(false, true);
            return;
        }

        if (player != null && player.getState() != BasePlayer.STATE_STOPPED) {
            player.pause();
        }
    }

    /**
     * Returns true only when the overlay was shown and is now hidden, which handleBlackScreenTouch
     * uses to decide whether to consume the touch.
     */
    public boolean hideBlackScreen() {
		if (blackScreenShown) {
			blackScreenShown = false;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.findViewById(R.id.layout_black).setVisibility(View.GONE);
			
    		// Restores the brightness managed by BrightnessRegulator in place of the dimmed value
    		// set by showBlackScreen.
    		BrightnessRegulator.applyBrightness(activity);
			return true;
		}
		return false;
    }
    
	/**
	 * Dims the window to a screenBrightness of 0.04 on the 0 to 1 scale, keeps the screen on and
	 * shows the black overlay, so reading aloud can continue with a nearly dark display.
	 */
	public void showBlackScreen() {
		blackScreenShown = true;
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
		attr.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		attr.screenBrightness = 0.04f;
		activity.getWindow().setAttributes(attr);
		activity.findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
	}

    /**
     * Reports STOPPED when there is no player.
     */
    public int getPlayerState() {
    	if (player != null) {
    		return player.getState();
    	}
    	return BasePlayer.STATE_STOPPED;
    }
    
    public void setPlayerSpeed(int speed) {
    	if (player != null) {
    		player.setSpeed(speed);
    	}
    }
    
    public void pausePlayer() {
    	if (player != null) {
    		player.pause();
    	}
    }

    public void resumePlayer() {
    	if (player != null) {
    		player.resume();
    	}
    }

    /**
     * Releases and detaches the player, then nulls both the player and the retry counter. A later
     * refreshPlayer builds a new player, but only the constructor creates a counter, so its null
     * checks then skip resets.
     */
    public void releasePlayer() {
    	if (player != null) {
    		player.release();
    		player.setListener(null);
    		player.setReader(null);
    		player = null;
    	}
    	if (netRetryCounter != null) {
    		netRetryCounter = null;
    	}
    }
    
	/**
	 * Hides the waiting indicators, stops the player, clears the highlight and resets the
	 * controller. resetDrawStatus also turns off TextDraw's play mode, and setPause marks
	 * ReadAloudState as stopped and inactive even when there is no player.
	 */
	public void stopPlayback(boolean resetDrawStatus, boolean setPause) {
		activity.hideWaiting();
		if (this.textDraw != null) {
			this.textDraw.setWaiting(false);
		}

		if (player != null) {
			this.setTextReaderListenMode(false);
			player.stop();
			this.textDraw.clearPlayHighlight();
			if (resetDrawStatus) {
				textDraw.setPlayBookMode(false);
			}
			textDraw.invalidate();
			controller.reset();
		}

		if (setPause) {
			com.tormelin.bookread.ReadAloudState.stop();
			com.tormelin.bookread.ReadAloudState.setActive(false);
		}
	}

    /**
     * Resets the player, if any; onResume calls it when resumeOnStart is set.
     */
    public void startPlayer() {
    	if (player != null) {
    		player.reset();
    	}
    }

	/**
	 * Returns false after showing the install dialog when the player is unavailable. Otherwise it
	 * reports a statistics event and returns the result of startPlayerWithChecks.
	 */
	public boolean startListening(boolean checkAudio, boolean reload) {
		if (!isPlayerReady(player)) {
			showInstallDialog(player);
			return false;
		}

        this.showPlayerSourceToast();

		return startPlayerWithChecks(checkAudio, reload);
	}

    /**
     * Reports a StatEvents event with a distinct ID per engine: for TtsPlayer2, getProgress()
     * equal to 1 picks one event and any other value the second; TtsPlayer uses a third.
     */
    private void showPlayerSourceToast() {
        if (player instanceof TtsPlayer2) {
            if (((TtsPlayer2) player).getProgress() == 1) {
                StatEvents.onEventWithLabel(activity, "20026", "讯飞在线朗读");
            } else {
                StatEvents.onEventWithLabel(activity, "20027", "讯飞离线朗读");
            }
        } else {
            StatEvents.onEventWithLabel(activity, "20028", "听听朗读");
        }
    }

	public void setTextDraw2(TextDraw textDraw) {
		this.textDraw = textDraw;
	}

	/**
	 * Starts or continues reading and returns true when playback is running or was started. It
	 * returns false when other audio keeps playing, when the text is at its end, or when the
	 * reader could not be filled.
	 */
	public boolean startPlayerWithChecks(boolean checkAudio, boolean reload) {
		  if (checkAudio) {
			  AudioManager am = (AudioManager) activity.getSystemService(Service.AUDIO_SERVICE);
		
		      // Only checks other audio when this player is neither playing nor paused. It blocks
		      // the calling thread for 200 ms before checking again.
		      if (am.isMusicActive() && (player.getState() != BasePlayer.STATE_PLAYING) && (player.getState() != BasePlayer.STATE_PAUSED)) {
		          // give some time to stop
		          try {
		              Thread.sleep(200);
		          }
		          catch (InterruptedException ex) {
		              ex.printStackTrace();
		          }
		          // If other audio is still active, the controller is set to resume and the method
		          // returns false without starting the player.
		          if (am.isMusicActive()) {
		    	      controller.resume();
		              return false;
		          }
		      }
	      }
	
	      // Already reading: only the controller's playing flag is updated, kept false while the
	      // exit dialog is showing, and nothing restarts.
	      if (textDraw != null && textDraw.isPlaying()) {
	          if (exitDialog != null) {
	    	    controller.setPlaying(!exitDialog.isShowing());
	          }
	          else {
	    	    controller.setPlaying(true);
	          }
	          return true;
	      }
	
	      // The reader is created lazily on the first start and attached together with
	      // synthListener; later starts reuse the reader attached to the player.
	      TextSegmenter reader = this.player.getReader();
	      if (reader == null) {
	          reader = new TextSegmenter();
	          reader.clear();
	          textDraw.setPlayBookMode(true);
	          this.player.setReader(reader);
	          this.player.setListener(synthListener);
	      controller.play();
	      }
	      if (textDraw != null) {
	          // reload forces a play even when fillReader reports no new text. A successful fill
	          // shows the waiting indicator, enters listen mode and starts both player and
	          // controller.
	          if (reload || textDraw.fillReader(reader)) {
	              if (!activity.isWaiting()) {
	            	  activity.showWaiting(false, 0);
	            	  if (textDraw != null) {
	            		  textDraw.setWaiting(true);
	            	  }
	              }
	              
	              this.setTextReaderListenMode(true);
	              
	              textDraw.setPlayBookMode(true);
	              player.play();
	              controller.play();
	          } else {
			  	// At the end of the text, play mode is switched off. Otherwise ReadAloudState is
			  	// still marked started and active, but the method returns false.
			  	if (textDraw.isAtEnd()) {
			  		textDraw.setPlayBookMode(false);
			  		return false;
			  	}
				com.tormelin.bookread.ReadAloudState.start();
				com.tormelin.bookread.ReadAloudState.setActive(true);
				return false;
        	  }
		}

		// Also reached when textDraw is null, in which case no text is loaded.
		com.tormelin.bookread.ReadAloudState.start();
		com.tormelin.bookread.ReadAloudState.setActive(true);
		return true;
	}

    /**
     * Listener attached to the player together with the reader in startPlayerWithChecks.
     */
    SynthesizerPlayerListener synthListener = new SpeechPlayerListener(this);
   
    public Handler handler = new PlayHandler(this);

    /**
     * Same display as updateProgressDisplay, but the fraction comes from TextDraw's read progress,
     * and missing views are skipped instead of raising.
     */
    final void updateProgressFromText() {
        try {
            if (activity != null) {
                SeekBar progressBar = (SeekBar) activity.findViewById(R.id.listen_progress_seekBar);
                if (progressBar != null) {
                    progressBar.setProgress(Math.round(textDraw.getReadProgress() * 1000));
                }
                TextView tv = ((TextView) activity.findViewById(R.id.TextViewPercent));
                if (null != tv) {
                    DecimalFormat df = new DecimalFormat("###0.0");
                    tv.setText(df.format(textDraw.getReadProgress() * 100) + "%");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only acts on an unavailable player: it records pendingResume so onResume can retry the read
     * mode click, and asks the player to prepare.
     */
    void resumeIfNotReady(final BasePlayer player) {
        if ((null != player) && !isPlayerReady(player)) {
            pendingResume = true;

            player.prepare();
        }
    }

    /**
     * The dialog is built once and reused, so its buttons stay bound to the listeners created with
     * this controller. Confirming goes to StopAndResetListener and cancelling to DismissListener.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(
                    activity);
            builder.setTitle(R.color.transparent);
            builder.setTitle(R.string.title_listen_dialog);
            ScrollView scrollView = new ScrollView(activity);
            TextView message = new TextView(activity);
            message.setTextColor(activity.getResources().getColor(R.color.common_black));
            message.setTextSize(20);
            message.setPadding(10, 10, 10, 10);
            message.setText(activity.getString(R.string.confirm_exit_listenmode));
            message.setScrollContainer(true);
            scrollView.addView(message);
            builder.setView(scrollView);
            builder.setPositiveButton(R.string.common_btn_confirm,
                    new StopAndResetListener(this));
            builder.setNegativeButton(R.string.cancel, new DismissListener(this));
            exitDialog = builder.create();
        }
        exitDialog.show();
    }

    /**
     * Only a TextReaderActivity has a listen mode to toggle here; other activities are left alone.
     */
    private void setTextReaderListenMode(boolean listenMode) {
        if (activity != null && activity instanceof TextReaderActivity) {
            ((TextReaderActivity) activity).setListenMode(listenMode);
        }
    }

    // =========================================================计时器相关逻辑========================

    class TimerCounter {
        /**
         * count grows through increment and returns to zero through reset, which refreshPlayer
         * calls on every player refresh.
         */
        private int count;
        private int limit;

        public TimerCounter(int limit) {
            this.limit = limit;
            count = 0;
        }

        public void increment() {
            count++;
        }

        /**
         * True once count is at least limit; with limit 2, counts 0 and 1 give false and count 2
         * gives true.
         */
        public boolean reachedLimit() {
            return !(count < limit);
        }


        public void reset() {
            count = 0;
        }
    }

    /**
     * Shows minutes as zero-padded hours and minutes. For example, 95 shows "01" ":" "35" and 600
     * shows "10" ":" "00". Zero or a negative value shows the "no time" text with blank digits.
     */
    public void updateCountdownText(int minutes) {
        TextView currentTime = (TextView) activity.findViewById(R.id.currentTime);
        TextView currentTimemh = (TextView) activity.findViewById(R.id.currentTimemh);
        TextView currentTime2 = (TextView) activity.findViewById(R.id.currentTime2);

        if (minutes > 0) {
            currentTimemh.setText(":");
            if (minutes / 60 < 10) {
                currentTime.setText("0" + String.valueOf(minutes / 60));
            } else {
                currentTime.setText(String.valueOf(minutes / 60));
            }
            if (minutes % 60 < 10) {
                currentTime2.setText("0" + String.valueOf(minutes % 60));
            } else {
                currentTime2.setText(String.valueOf(minutes % 60));
            }
        } else {
            currentTimemh.setText(R.string.read_time_notime_show);
            currentTime.setText("");
            currentTime2.setText("");
        }
    }

    /**
     * Applies a timer choice: -1 means custom and opens the input dialog, 0 means no timer, and
     * positive values are minutes. Positive values are only saved here, and syncTimerState later
     * starts the countdown from the saved minutes. The method then highlights the chosen button,
     * collapses the time list and refreshes the selection.
     */
    void applyTimerMinutes(int minutes) {
        if (activity == null || !(activity instanceof TextViewerActivity)) {
            return;
        }

        TextViewerActivity ta = (TextViewerActivity) activity;
        TextView currentTime = (TextView) activity.findViewById(R.id.currentTime);
        TextView currentTimemh = (TextView) activity.findViewById(R.id.currentTimemh);
        TextView currentTime2 = (TextView) activity.findViewById(R.id.currentTime2);
        if (!ta.isCountdownEnabled()) {
            //系统时间模式
            //没时间
            if (minutes <= 0) {
                // Custom (-1) stores nothing here; the dialog opened below supplies the minutes.
                if (minutes == -1) {
                    //do nothing
                } else {
                    ta.saveTimerSetting(0);
                    ta.setCountdownMinutes(0);
                    currentTimemh.setText(R.string.read_time_notime_show);
                    currentTime.setText("");
                    currentTime2.setText("");
                }

            } else {

                ta.saveTimerSetting(minutes);
                ta.setCountdownMinutes(minutes);

                currentTimemh.setText(":");
                if (minutes / 60 < 10) {
                    currentTime.setText("0" + String.valueOf(minutes / 60));
                } else {
                    currentTime.setText(String.valueOf(minutes / 60));
                }
                if (minutes % 60 < 10) {
                    currentTime2.setText("0" + String.valueOf(minutes % 60));
                } else {
                    currentTime2.setText(String.valueOf(minutes % 60));
                }
            }
        } else {
            //倒计时模式
            //没时间
            if (minutes == 0) {
                // With a countdown running, choosing "no time" highlights that button, clears the
                // whole timer and collapses the list right away.
                if (SettingManager.getInstance().isDayMode()) {
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_day_reset_time_select);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                } else {
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_night_reset_time_select);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                }
                clearTimer();
                activity.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
                activity.findViewById(R.id.ll_exit_read).setVisibility(View.VISIBLE);

            } else {
                // Any other choice stops the running countdown and turns it off, then saves the
                // new minutes so syncTimerState can start them. Negative values other than -1,
                // such as -5, are treated as "no time".
                if (minutes != -1) {
                    ta.stopCountdown();
                    ta.setCountdownEnabled(false);
                    ta.setTimerPaused(false);
                    if (minutes <= 0) {
                        ta.saveTimerSetting(0);
                        ta.setCountdownMinutes(0);
                        currentTimemh.setText(R.string.read_time_notime_show);
                        currentTime.setText("");
                        currentTime2.setText("");
                    } else {
                        ta.saveTimerSetting(minutes);
                        ta.setCountdownMinutes(minutes);

                        currentTimemh.setText(":");
                        if (minutes / 60 < 10) {
                            currentTime.setText("0" + String.valueOf(minutes / 60));
                        } else {
                            currentTime.setText(String.valueOf(minutes / 60));
                        }
                        if (minutes % 60 < 10) {
                            currentTime2.setText("0" + String.valueOf(minutes % 60));
                        } else {
                            currentTime2.setText(String.valueOf(minutes % 60));
                        }

                    }
                }

            }
        }

        // Highlights the button for the choice. A custom value such as 45 matches no case here,
        // but applyTimerSelection below then highlights custom in day mode.
        if (SettingManager.getInstance().isDayMode()) {
            switch (minutes) {
                case -1:
                    updateTimerButtons(minutes, true);
                    showCustomTimerDialog();
                    break;
                case 0:
                    updateTimerButtons(minutes, true);
                    clearTimer();
                    break;
                case 30:
                case 60:
                case 90:
                case 120:
                    updateTimerButtons(minutes, true);
                    break;
            }
        } else {
            switch (minutes) {
                case -1:
                    updateTimerButtons(minutes, false);
                    showCustomTimerDialog();
                    break;
                case 0:
                    updateTimerButtons(minutes, false);
                    clearTimer();
                    break;
                case 30:
                case 60:
                case 90:
                case 120:
                    updateTimerButtons(minutes, false);
                    break;
            }
        }

        // The time list is collapsed again even when the countdown-zero branch already did it, so
        // every path ends with the exit row showing.
        activity.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
        activity.findViewById(R.id.ll_exit_read).setVisibility(View.VISIBLE);
        applyTimerSelection(true);
    }

    /**
     * Highlights exactly one of the six timer buttons: -1 selects custom, 0 selects "no time", and
     * 30, 60, 90 and 120 select their presets. Any other value leaves all buttons untouched. isDay
     * picks the drawable set.
     */
    private void updateTimerButtons(int selectButton, boolean isDay) {
        if (isDay) {
            switch (selectButton) {
                case -1:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_day_reset_time_select);
                    break;
                case 0:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_day_reset_time_select);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                    break;
                case 30:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_day_stop_time_select);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);

                    break;
                case 60:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_day_stop_time_select);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);

                    break;
                case 90:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_day_stop_time_select);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);

                    break;
                case 120:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_day_stop_time_select);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_day_reset_time_nor);

                    break;
            }
        } else {
            switch (selectButton) {
                case -1:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_night_reset_time_select);
                    break;
                case 0:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_night_reset_time_select);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                    break;
                case 30:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_night_stop_time_select);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);

                    break;
                case 60:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_night_stop_time_select);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);

                    break;
                case 90:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_night_stop_time_select);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                    break;
                case 120:
                    ((Button) activity.findViewById(R.id.time_30)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_60)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_90)).setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    ((Button) activity.findViewById(R.id.time_120)).setBackgroundResource(R.drawable.dn_night_stop_time_select);
                    ((Button) activity.findViewById(R.id.time_notime)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                    ((Button) activity.findViewById(R.id.time_custom)).setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                    break;
            }
        }

    }


    /**
     * Starts or refreshes the countdown from the activity's stored timer, then acts on the player
     * by its state: a stopped player is started, a paused one is resumed, and an idle one ends
     * listen mode. The player part runs even when the activity is not a TextViewerActivity.
     */
    public void syncTimerState() {
        if (activity != null && activity instanceof TextViewerActivity) {
            TextViewerActivity ta = (TextViewerActivity) activity;
            TextView currentTime = (TextView) activity.findViewById(R.id.currentTime);
            TextView currentTimemh = (TextView) activity.findViewById(R.id.currentTimemh);
            TextView currentTime2 = (TextView) activity.findViewById(R.id.currentTime2);

            if (currentTime != null && currentTimemh != null && currentTime2 != null) {
                if (!ta.isCountdownEnabled()) {
                    //系统时间模式
                    int leftTime = ta.getCountdownMinutes();
                    // With no countdown running, saved minutes greater than zero start a new
                    // countdown of that length; otherwise the countdown is turned off and "no
                    // time" is shown.
                    if (leftTime > 0) {
                        ta.setCountdownEnabled(true);
                        ta.setTimerPaused(false);
                        ta.startCountdown(leftTime);

                        currentTimemh.setText(":");
                        if (leftTime / 60 < 10) {
                            currentTime.setText("0" + String.valueOf(leftTime / 60));
                        } else {
                            currentTime.setText(String.valueOf(leftTime / 60));
                        }
                        if (leftTime % 60 < 10) {
                            currentTime2.setText("0" + String.valueOf(leftTime % 60));
                        } else {
                            currentTime2.setText(String.valueOf(leftTime % 60));
                        }
                    } else {
                        ta.setCountdownEnabled(false);
                        ta.setTimerPaused(false);
                        ta.stopCountdown();
                        currentTime.setText("");
                        currentTime2.setText("");
                        currentTimemh.setText(R.string.read_time_notime_show);
                    }
                } else {
                    if (ta.isCountdownEnabled()) {
                        //倒计时模式
                        //倒计时剩余分钟
                        int minute = ta.getCountdownSeconds() / 60 + 1;
                        // Remaining seconds are rounded up to whole minutes by adding one after
                        // division; for example, 125 seconds gives 2 + 1 = 3 minutes, and the
                        // countdown is restarted with that length.
                        if (minute > 0) {
                            ta.stopCountdown();
                            ta.startCountdown(minute);
                            if (minute / 60 < 10) {
                                currentTime.setText("0" + String.valueOf(minute / 60));
                            } else {
                                currentTime.setText(String.valueOf(minute / 60));
                            }
                            if (minute % 60 < 10) {
                                currentTime2.setText("0" + String.valueOf(minute % 60));
                            } else {
                                currentTime2.setText(String.valueOf(minute % 60));
                            }
                            ta.setCountdownEnabled(true);
                            ta.setTimerPaused(false);
                        } else {
                            ta.setCountdownEnabled(false);
                            ta.setTimerPaused(false);
                            ta.stopCountdown();
                            currentTime.setText("00");
                            currentTime2.setText("00");
                        }
                    }
                }
            }
        }

        AudioManager am = (AudioManager) activity.getSystemService(Service.AUDIO_SERVICE);
        switch (player.getState()) {
            case BasePlayer.STATE_STOPPED:
                if (isPlayerReady(player)) {
                    // In scroll page mode an unaligned offset is set again before reading starts.
                    if (SettingManager.getInstance().getPageMode() == SettingManager.PAGE_MODE_SCROLL && !textDraw.isOffsetAligned()) {
                        textDraw.setScrollOffset(textDraw.getScrollOffset());
                    }
                    // A stopped player counts as a fresh start: the statistics event is reported,
                    // audio checks are applied and controller progress returns to 0.
                    showPlayerSourceToast();
                    startPlayerWithChecks(true, false);
                    controller.setProgress(0);
                } else {
                    this.showInstallDialog(player);
                }
                break;
            case BasePlayer.STATE_PAUSED:
                if (am.isMusicActive() && (player.getState() != BasePlayer.STATE_PLAYING) && (player.getState() != BasePlayer.STATE_PAUSED)) {
                    controller.pause();
                } else {
                    if (player != null) {
                        player.resume();
                    }
                }
                break;
            case BasePlayer.STATE_IDLE:
                // The player's IDLE state means listen mode has ended, so the full teardown runs.
                stopListening();
                break;
        }
    }

    /**
     * Turns off and resets every timer field on the activity, stops the countdown and shows "no
     * time" when the three time views exist.
     */
    public void clearTimer() {
        if (activity != null && activity instanceof TextViewerActivity) {
            TextViewerActivity ta = (TextViewerActivity) activity;
            ta.setCountdownEnabled(false);
            ta.setTimerPaused(false);
            ta.saveTimerSetting(0);
            ta.setCountdownMinutes(0);
            ta.stopCountdown();
            TextView currentTime = (TextView) activity.findViewById(R.id.currentTime);
            TextView currentTimemh = (TextView) activity.findViewById(R.id.currentTimemh);
            TextView currentTime2 = (TextView) activity.findViewById(R.id.currentTime2);
            if (currentTime != null && currentTimemh != null && currentTime2 != null) {
                currentTime.setText("");
                currentTime2.setText("");
                currentTimemh.setText(R.string.read_time_notime_show);
            }
        }
    }

    /**
     * Asks for custom minutes only while the player is paused or stopped; otherwise it shows a
     * toast. The field accepts digits only, and the confirm and cancel buttons receive the field
     * so they can read or discard its value.
     */
    private void showCustomTimerDialog() {
        if (activity == null || !(activity instanceof TextViewerActivity)) {
            return;
        }
        final TextViewerActivity ta = (TextViewerActivity) activity;
        if (player.getState() == BasePlayer.STATE_PAUSED || player.getState() == BasePlayer.STATE_STOPPED) {
            ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(activity);
            builder.setTitle(R.string.read_timing_title);
            LinearLayout linear = new LinearLayout(activity);
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setGravity(Gravity.CENTER);
            linear.setPadding(ClickGuard.dpToPx(5.0F), ClickGuard.dpToPx(10.0F), ClickGuard.dpToPx(5.0F), ClickGuard.dpToPx(10.0F));
            final EditText timer_edit = new EditText(activity);
            timer_edit.setBackgroundResource(R.drawable.search_word);
            timer_edit.setText("");
            timer_edit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            timer_edit.setMaxLines(1);
            timer_edit.setTextColor(activity.getResources().getColor(R.color.common_black));
            timer_edit.setTextSize(18);
            timer_edit.setGravity(Gravity.CENTER);
            linear.addView(timer_edit);
            builder.setView(linear);
            builder.setPositiveButton(R.string.common_btn_confirm, new TimerSetListener(this, timer_edit, ta));
            builder.setNegativeButton(R.string.cancel, new NoTimeDialogListener(this, timer_edit));
            builder.show();
            // Opens the keyboard for the field with no delay, so the user can type at once.
            ClickGuard.showSoftInput(timer_edit, 0L);
        } else {
            ToastUtil.show(R.string.read_timing_pouse);
        }
    }

    /**
     * Applies the day or night exit drawable and restyles the read type buttons to match the
     * current mode.
     */
    public void refreshExitButton() {
        if (activity != null) {
            Button btn = (Button) activity.findViewById(R.id.bt_exit_read);
            if (btn != null) {
                if (SettingManager.getInstance().isDayMode()) {
                    btn.setBackgroundResource(R.drawable.dn_day_read_exit_nor);
                } else {
                    btn.setBackgroundResource(R.drawable.dn_night_read_exit_nor);
                }
                updateButtonStyles();
            }
        }
    }

	/**
	 * Restarts a countdown from the saved minutes when none is running, updating the time display;
	 * unlike syncTimerState, it never touches the player.
	 */
	public void restoreTimerState() {
		if (activity == null || !(activity instanceof TextViewerActivity)) {
			return;
		}

		TextViewerActivity ta = (TextViewerActivity) activity;
		TextView currentTime = (TextView) activity.findViewById(R.id.currentTime);
		TextView currentTimemh = (TextView) activity.findViewById(R.id.currentTimemh);
		TextView currentTime2 = (TextView) activity.findViewById(R.id.currentTime2);

		if (ta.isCountdownEnabled()) { // 倒计时模式
			
		} else { // 系统时间模式
			// 剩余的分钟
			int leftTime = ta.getCountdownMinutes();
			// Zero or negative saved minutes leave both the countdown and the display unchanged.
			if (leftTime > 0) {
				ta.setCountdownEnabled(true);
				ta.setTimerPaused(false);
				ta.startCountdown(leftTime);

				currentTimemh.setText(":");
				if (leftTime / 60 < 10) {
					currentTime.setText("0" + String.valueOf(leftTime / 60));
				} else {
					currentTime.setText(String.valueOf(leftTime / 60));
				}
				if (leftTime % 60 < 10) {
					currentTime2.setText("0" + String.valueOf(leftTime % 60));
				} else {
					currentTime2.setText(String.valueOf(leftTime % 60));
				}
			}
		}
	}
}
