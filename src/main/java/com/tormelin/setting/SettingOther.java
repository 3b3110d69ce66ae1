/*
 * Builds the "other settings" screen. Rows start child activities, flip a download preference at
 * once, or show managed dialogs by id through showDialog, onCreateDialog and onPrepareDialog.
 * Dialog choices are written to SettingManager, settingContent or PowerSettings, and
 * refreshSettingTexts then re-reads those stores to redraw the summary texts; onResume does the
 * same so that changes made in child screens appear on return. onCreate must run first, since it
 * loads orientationOptions, the readSettings singleton and the inflated page-setting view that the
 * listeners and dialog code use later. The screen also shows the installed version with a dot when
 * a different latest version is known, and offers a restore-defaults dialog.
 */
package com.tormelin.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.offline.OfflineDataCleaner;
import com.tormelin.offline.UpdateInfo;
import com.tormelin.permission.ICallback;
import com.tormelin.permission.PermissionChecker;
import com.tormelin.permission.PermissionLevel;
import com.tormelin.permission.PowerCheckBuilder;
import com.tormelin.setting.power.PowerSettings;
import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.power.SavePowerActivity;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class SettingOther extends BaseActivity {

    /**
     * Dialog ids passed to showDialog; each value must stay distinct because onCreateDialog and
     * onPrepareDialog both switch on it.
     */
    private static final int DIALOG_DISMISS_A = 1;
    private static final int DIALOG_DISMISS_B = 2;
    private static final int DIALOG_ORIENTATION = 5;
    private static final int DIALOG_EYE_STRAIN = 6;
    private static final int DIALOG_FILE_BROWSER = 8;
    private static final int DIALOG_PAGE_SETTING = 9;
    private static final int DIALOG_KEEP_SCREEN_ON = 10;

    TextView shelfSortText;
    SettingManager readSettings;
    TextView orientationText;
    TextView eyeStrainText;
    TextView keepScreenOnText;
    private TextView spaceText;
    private TextView aboutVersionText, savePowerText;
    private ImageView feedBackPoint, aboutPoint;
    View downloadAnimationCheckbox, downloadSoundCheckbox;

    /**
     * Orientation labels loaded in onCreate and indexed by the stored orientation plus one modulo
     * 3, so the array must be filled before refreshSettingTexts first runs from onResume.
     */
    static String[] orientationOptions;

    /**
     * Built on the first restore-defaults request and then kept, so later taps show the same
     * dialog object.
     */
    private ChangduDialog defaultSettingDialog = null;
    /**
     * Folder site and sort type read when the sort dialog was last prepared; the dialog's confirm
     * handler compares the current values against these to decide whether the shelf sort text must
     * be redrawn.
     */
    private int shelfFolderSiteAtOpen, shelfSortTypeAtOpen;
    private TextDemoPanel demoPanel = null;
    /**
     * Body of the page-setting dialog; its views' selected flags hold the unsaved choices until
     * the dialog's confirm button copies them into readSettings.
     */
    View pageSettingView;

    private View.OnClickListener backDefaultListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showBackDefaultDialog();
        }
    };

    /**
     * Routes taps on the main rows: some start another activity, and the rest open managed dialogs
     * by id, which Android builds through onCreateDialog on first use and refreshes through
     * onPrepareDialog on every showing.
     */
    private View.OnClickListener panelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == null)
                return;

            switch (v.getId()) {
                case R.id.panel_about: {
                    // The about screen is started by class name, and the new-version dot set by
                    // updateVersionInfo is hidden once the user has visited it.
                    Intent intent = new Intent();
                    intent.setClassName(SettingOther.this, "com.tormelin.AboutActivity");
                    startActivity(intent);
                    aboutPoint.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.panel_feed_back:
                    // The unread-reply dot is hidden before the Umeng feedback screen opens.
                    feedBackPoint.setVisibility(View.INVISIBLE);
                    UMFeedbackService.openUmengFeedbackSDK(SettingOther.this);
                    break;
                case R.id.read_setting_layout:
                    startActivity(new Intent(SettingOther.this, SettingReadUIActivity.class));
                    break;
                case R.id.panel_screen_orientation:
                    showDialog(DIALOG_ORIENTATION);
                    break;
                case R.id.panel_eye_strain:
                    showDialog(DIALOG_EYE_STRAIN);
                    break;
                case R.id.panel_keep_screen_on:
                    showDialog(DIALOG_KEEP_SCREEN_ON);
                    break;
                // The shelf sort row opens the sort dialog, whose confirm handler updates
                // shelfSortText only when the sort settings changed.
                case R.id.shelf_sort_setting_layout:
                    showDialog(DIALOG_FILE_BROWSER);
                    break;
                case R.id.panel_page_setting:
                    showDialog(DIALOG_PAGE_SETTING);
                    break;
                case R.id.layout_clear_cache: {
                    // The row stays unclickable until the next resume, so one tap opens one screen.
                    v.setClickable(false);
                    Intent intent = new Intent(SettingOther.this, ClearCacheActivity.class);
                    // Any extras this screen was started with are forwarded unchanged to the
                    // clear-cache screen.
                    if (getIntent().getExtras() != null) {
                        intent.putExtras(getIntent().getExtras());
                    }
                    startActivity(intent);
                    break;
                }
                case R.id.typeset_setting_layout: {
                    Intent intent = new Intent();
                    intent.setClassName(SettingOther.this, "com.tormelin.setting.SettingTypeSet");
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * Each row and its own check view share a case, so a tap anywhere on the row acts the same.
     * Only the views' selected flags change here; nothing is stored until the page-setting dialog
     * is confirmed.
     */
    private View.OnClickListener pageSettingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == null)
                return;

            switch (v.getId()) {
                // rdo_1 and rdo_2 behave as a radio pair. Selecting one clears the other, so once
                // initPageSettingPanel has selected one of them, exactly one stays selected.
                case R.id.panel_up_down:
                case R.id.rdo_1:
                    pageSettingView.findViewById(R.id.rdo_1).setSelected(true);
                    pageSettingView.findViewById(R.id.rdo_2).setSelected(false);
                    break;
                case R.id.panel_left_right:
                case R.id.rdo_2:
                    pageSettingView.findViewById(R.id.rdo_1).setSelected(false);
                    pageSettingView.findViewById(R.id.rdo_2).setSelected(true);
                    break;
                // The remaining cases each flip one flag. For example, a selected effect box
                // becomes unselected after one tap and selected again after a second.
                case R.id.panel_efect:
                case R.id.turn_page_efect:
                    pageSettingView.findViewById(R.id.turn_page_efect).setSelected(!pageSettingView.findViewById(R.id.turn_page_efect).isSelected());
                    break;
                case R.id.panel_save_one_line:
                case R.id.checkBox_save_one_line:
                    pageSettingView.findViewById(R.id.checkBox_save_one_line).setSelected(!pageSettingView.findViewById(R.id.checkBox_save_one_line).isSelected());
                    break;
                case R.id.panel_always_turn_next:
                case R.id.check_always_turn_next:
                    pageSettingView.findViewById(R.id.check_always_turn_next).setSelected(!pageSettingView.findViewById(R.id.check_always_turn_next).isSelected());
                    break;
                case R.id.panel_turn_by_soundkey:
                case R.id.checkBox_turn_by_soundkey:
                    pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).setSelected(!pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).isSelected());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.other_layout);
        // Inflated here, before any dialog can be shown, because createPageSettingDialog and
        // initPageSettingPanel both reach into this view.
        pageSettingView = View.inflate(this, R.layout.layout_page_setting, null);
        orientationOptions = getResources().getStringArray(R.array.orientation_option);

        // Must be set before bindViews, whose layout listener and checkbox listeners read
        // readSettings.
        readSettings = SettingManager.getInstance();

        findViewById(R.id.back_default_setting).setOnClickListener(backDefaultListener);
        // The demo panel may be absent from the layout, so every use of it checks for null.
        demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
        if (null != demoPanel) {
            demoPanel.setPadding(5, 20, 5, 0);
        }
        // bindViews has to run before updateVersionInfo, which writes to the aboutPoint and
        // aboutVersionText views that bindViews looks up.
        bindViews();
        updateVersionInfo();
        enableFeedbackNotification();

    }

    /**
     * Confirm first restores the defaults through settingContent, then runs ResetConfirmListener
     * with the same dialog and button, and finally asks the demo panel to redraw so it shows the
     * default look. Cancel only dismisses the dialog.
     */
    final void showBackDefaultDialog() {

        if (defaultSettingDialog == null) {
            defaultSettingDialog = new ChangduDialog.AlertDialogBuilder(SettingOther.this).setTitle(getString(R.string.back_default_setting_label))
                    .setPositiveButton(getString(R.string.common_btn_confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            settingContent.restoreDefaultSetting();
                            new ResetConfirmListener(SettingOther.this).onClick(dialog, which);
                            if (null != demoPanel) {
                                demoPanel.invalidate();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                    }).create();
        }

        defaultSettingDialog.show();
    }

    @Override
    protected void onResume() {
        // Settings can change in child activities while this one is paused, so the summary texts
        // are re-read on every return.
        super.onResume();
        refreshState();
    }

    @Override
    public void onSkinChanged(boolean isSkinChanged) {
        super.onSkinChanged(isSkinChanged);
    }

    /**
     * Besides redrawing the texts, makes the clear-cache row clickable again, undoing the lock set
     * when it was tapped.
     */
    final void refreshState() {
        refreshSettingTexts();
        findViewById(R.id.layout_clear_cache).setClickable(true);
    }

    final void startSavePowerActivity() {
        startActivity(new Intent(SettingOther.this, SavePowerActivity.class));
    }

    /**
     * Looks up the summary views and attaches the click listeners. The feedback row is visible
     * only when isFeedbackPackage matches the running package, and the shelf sort text is filled
     * once after the first layout pass.
     */
    private void bindViews() {
        savePowerText = ((TextView) findViewById(R.id.save_power_set_show));
        shelfSortText = ((TextView) findViewById(R.id.text_shelf_sort));
        orientationText = ((TextView) findViewById(R.id.text_orientation));
        eyeStrainText = ((TextView) findViewById(R.id.text_eye_strain));
        keepScreenOnText = ((TextView) findViewById(R.id.text_keep_screen_on));

        aboutVersionText = (TextView) findViewById(R.id.text_about_num);
        aboutPoint = (ImageView) findViewById(R.id.about_point);
        findViewById(R.id.panel_about).setOnClickListener(panelClickListener);

        feedBackPoint = (ImageView) findViewById(R.id.feed_back_point);
        findViewById(R.id.panel_screen_orientation).setOnClickListener(panelClickListener);
        findViewById(R.id.panel_eye_strain).setOnClickListener(panelClickListener);
        findViewById(R.id.panel_keep_screen_on).setOnClickListener(panelClickListener);
        findViewById(R.id.typeset_setting_layout).setOnClickListener(panelClickListener);

        findViewById(R.id.layout_clear_cache).setOnClickListener(panelClickListener);

        findViewById(R.id.shelf_sort_setting_layout).setOnClickListener(panelClickListener);

        findViewById(R.id.panel_page_setting).setOnClickListener(panelClickListener);
        findViewById(R.id.read_setting_layout).setOnClickListener(panelClickListener);

        findViewById(R.id.panel_feed_back).setOnClickListener(panelClickListener);
        if (isFeedbackPackage()) {
            findViewById(R.id.panel_feed_back).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.panel_feed_back).setVisibility(View.GONE);
        }

        findViewById(R.id.layout_savepower).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSavePower();
            }
        });

        downloadAnimationCheckbox = findViewById(R.id.checkbox_download_animation);
        downloadAnimationCheckbox.setOnClickListener(checkboxClickListener);
        findViewById(R.id.panel_download_animation).setOnClickListener(checkboxClickListener);

        downloadSoundCheckbox = findViewById(R.id.checkbox_download_sound);
        downloadSoundCheckbox.setOnClickListener(checkboxClickListener);
        findViewById(R.id.panel_download_sound).setOnClickListener(checkboxClickListener);

        // The listener removes itself on its first call, so this sets the sort text from the
        // stored sort type once after layout; later updates come from refreshSettingTexts and the
        // sort dialog.
        shelfSortText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                shelfSortText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateShelfSortText(readSettings.getSortType());
            }
        });
    }

    /**
     * When the checker reports that a power-permission step is required, the save-power screen is
     * started only from the callback handed to the checker; otherwise it is started straight away.
     */
    final void openSavePower() {
        PowerCheckBuilder builder = new PowerCheckBuilder(this);
        builder.setLevel(PermissionLevel.POWER);

        PermissionChecker checker = builder.build();
        if (checker.isRequired()) {
            checker.setCallback(new ICallback() {

                @Override
                public void execute(Object data) {
                    startSavePowerActivity();
                }
            });
        } else {
            startSavePowerActivity();
        }
    }

    /**
     * Runs before each showing of a managed dialog, the first included. The listeners are set
     * again on every call and replace the earlier ones, so the three rows become clickable whether
     * the dialog is dismissed or cancelled.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_EYE_STRAIN:
            case DIALOG_ORIENTATION:
            case DIALOG_DISMISS_A:
            case DIALOG_DISMISS_B:
            case DIALOG_KEEP_SCREEN_ON:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        findViewById(R.id.panel_screen_orientation).setClickable(true);
                        findViewById(R.id.panel_eye_strain).setClickable(true);
                        findViewById(R.id.panel_keep_screen_on).setClickable(true);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        findViewById(R.id.panel_screen_orientation).setClickable(true);
                        findViewById(R.id.panel_eye_strain).setClickable(true);
                        findViewById(R.id.panel_keep_screen_on).setClickable(true);
                    }
                });
                break;

            // Captures the values the sort dialog's confirm handler compares against, then lets
            // FileBrowserHelper reset the dialog's contents.
            case DIALOG_FILE_BROWSER:
                shelfFolderSiteAtOpen = readSettings.getFolderSite();
                shelfSortTypeAtOpen = readSettings.getSortType();
                FileBrowserHelper.initSortDialog((ChangduDialog) dialog);
                break;
            // Reloads the page-setting view from the stored settings, so any choices left
            // unconfirmed at the last opening are discarded.
            case DIALOG_PAGE_SETTING:
                initPageSettingPanel();
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * Runs once per id; the returned dialog is kept and reused, so anything that must change
     * between openings belongs in onPrepareDialog. Ids with no case here get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_FILE_BROWSER:
                final SettingManager readSettings = SettingManager.getInstance();
                // Android reuses this managed dialog for later showDialog calls, so the values
                // to compare against are captured in onPrepareDialog at each opening.
                dialog = FileBrowserHelper.createSortDialog(this, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        int newFolderSite = readSettings.getFolderSite();
                        int newSortType = readSettings.getSortType();
                        // Example: if the sort type was 2 when the dialog opened and is still 2 on
                        // confirm, with the folder site unchanged, the text is left alone; a
                        // change in either value redraws it with the new sort type.
                        if (newFolderSite != shelfFolderSiteAtOpen || newSortType != shelfSortTypeAtOpen) {
                            updateShelfSortText(newSortType);
                        }
                    }
                }, null);
                break;
            case DIALOG_ORIENTATION:
                // Example: a stored orientation of -1 preselects item 0, 0 preselects item 1, and
                // 1 preselects item 2. This index is computed only when the dialog is first built,
                // and onPrepareDialog does not recompute it.
                int checkedItem = (SettingManager.getInstance().getOrientation() + 1) % 3;
                dialog = new ChangduDialog.AlertDialogBuilder(this).setTitle(R.string.screen_orientation).setSingleChoiceItems(R.array.orientation_option, checkedItem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // the list index is the stored orientation shifted by one
                                settingContent.setOrientation(which - 1);
                                settingContent.saveOrientation();
                                refreshSettingTexts();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        refreshSettingTexts();
                    }
                }).create();
                break;
            case DIALOG_EYE_STRAIN:
                // The eye-strain mode is used directly as the list index, so stored modes must lie
                // within options_cumulate_time; refreshSettingTexts indexes the same array with
                // it.
                checkedItem = SettingManager.getInstance().getEyeStrainMode();
                dialog = new ChangduDialog.AlertDialogBuilder(this).setTitle(R.string.setting_eye_strain)
                        .setSingleChoiceItems(R.array.options_cumulate_time, checkedItem, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                settingContent.setEyeStrainMode(which);
                                settingContent.saveEyeStrain();

                                refreshSettingTexts();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        refreshSettingTexts();
                    }
                }).create();
                break;
            case DIALOG_KEEP_SCREEN_ON:
                ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(this);
                builder.setTitle(R.string.label_keep_screen_on);
                // PowerSettings.getMode gives the preselected index, and saveMode receives the
                // picked index unchanged, which matches how refreshSettingTexts indexes
                // options_keep_screen_on.
                builder.setSingleChoiceItems(R.array.options_keep_screen_on, PowerSettings.getMode(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PowerSettings.saveMode(which);
                        refreshSettingTexts();
                    }
                });
                // Cancel leaves the stored mode as it was and only redraws the texts.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshSettingTexts();
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_PAGE_SETTING:
                dialog = createPageSettingDialog();
                break;
        }
        return dialog;
    }

    /**
     * Confirm copies each selected flag into readSettings: a selected rdo_1 means scroll mode, and
     * anything else means page mode. The summary texts are then redrawn. Cancel leaves
     * readSettings untouched.
     */
    private Dialog createPageSettingDialog() {
        ChangduDialog dialog = new ChangduDialog.AlertDialogBuilder(this).setTitle(R.string.page_setting).setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog == null)
                    return;

                readSettings.setTurnPageMode(pageSettingView.findViewById(R.id.rdo_1).isSelected() ? SettingManager.PAGE_MODE_SCROLL : SettingManager.PAGE_MODE_PAGE);
                readSettings.setTurnPageEffect(pageSettingView.findViewById(R.id.turn_page_efect).isSelected());

                readSettings.setSaveOneLine(pageSettingView.findViewById(R.id.checkBox_save_one_line).isSelected());

                readSettings.setAlwaysTurnNext(pageSettingView.findViewById(R.id.check_always_turn_next).isSelected());

                readSettings.setSoundKeyFlipEnable(pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).isSelected());

                dialog.dismiss();

                refreshSettingTexts();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
            }
        }).create();

        // Zero spacing on all four sides, so the inflated panel fills the dialog body.
        dialog.setView(pageSettingView, 0, 0, 0, 0);

        return dialog;
    }

    /**
     * Attaches pageSettingClickListener to every row and check view, then sets each selected flag
     * from readSettings. Both radio views are cleared first and exactly one is reselected from the
     * turn-page mode. Skin styling is applied after the flags are set.
     */
    private void initPageSettingPanel() {
        pageSettingView.findViewById(R.id.panel_up_down).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.panel_left_right).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.panel_efect).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.panel_always_turn_next).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.panel_save_one_line).setOnClickListener(pageSettingClickListener);

        pageSettingView.findViewById(R.id.rdo_1).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.rdo_2).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.turn_page_efect).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.checkBox_save_one_line).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.check_always_turn_next).setOnClickListener(pageSettingClickListener);

        pageSettingView.findViewById(R.id.panel_turn_by_soundkey).setOnClickListener(pageSettingClickListener);
        pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).setOnClickListener(pageSettingClickListener);

        pageSettingView.findViewById(R.id.rdo_1).setSelected(false);
        pageSettingView.findViewById(R.id.rdo_2).setSelected(false);

        if (readSettings.getTurnPageMode() == SettingManager.PAGE_MODE_SCROLL) {

            pageSettingView.findViewById(R.id.rdo_1).setSelected(true);
            pageSettingView.findViewById(R.id.rdo_2).setSelected(false);
        } else {
            pageSettingView.findViewById(R.id.rdo_1).setSelected(false);
            pageSettingView.findViewById(R.id.rdo_2).setSelected(true);
        }

        pageSettingView.findViewById(R.id.turn_page_efect).setSelected(readSettings.isTurnPageEffect());
        pageSettingView.findViewById(R.id.checkBox_save_one_line).setSelected(readSettings.isSaveOneLine());
        pageSettingView.findViewById(R.id.check_always_turn_next).setSelected(readSettings.isAlwaysTurnNext());
        pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).setSelected(readSettings.isTurnBySoundKey());

        SkinManager.getInstance().applyTo(pageSettingView.findViewById(R.id.rdo_1), false);
        SkinManager.getInstance().applyTo(pageSettingView.findViewById(R.id.rdo_2), false);
        SkinManager.getInstance().applyTo(pageSettingView.findViewById(R.id.turn_page_efect), false);
        SkinManager.getInstance().applyTo(pageSettingView.findViewById(R.id.checkBox_save_one_line), false);
        SkinManager.getInstance().applyTo(pageSettingView.findViewById(R.id.check_always_turn_next), false);
        SkinManager.getInstance().applyTo(pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey), false);

        applyBooleanSetting(readSettings.getTurnPageMode() == SettingManager.PAGE_MODE_PAGE);
    }

    /**
     * Unlike the page-setting dialog, these toggles save at once. The stored flag is inverted, and
     * the checkbox is then set from the stored value rather than from its own state, so it shows
     * what was saved.
     */
    private View.OnClickListener checkboxClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.panel_download_animation:
                case R.id.checkbox_download_animation:
                    readSettings.setDownloadAnimation(!readSettings.isDownloadAnimation());
                    downloadAnimationCheckbox.setSelected(readSettings.isDownloadAnimation());
                    break;
                case R.id.panel_download_sound:
                case R.id.checkbox_download_sound:
                    readSettings.setDownloadSound(!readSettings.isDownloadSound());
                    downloadSoundCheckbox.setSelected(readSettings.isDownloadSound());
                    break;
            }
        }
    };

    private void applyBooleanSetting(boolean checked) {
    }

    /**
     * Rebuilds every summary text from the stores. Orientation uses the same plus-one modulo 3
     * mapping as the orientation dialog, so a stored 0 shows orientationOptions[1]. The
     * eye-strain, keep-screen-on and space modes index their string arrays directly.
     */
    private void refreshSettingTexts() {
        if (null != orientationText)
            orientationText.setText(orientationOptions[(settingContent.getOrientation() + 1) % 3]);
        updateShelfSortText(settingContent.getSortType());

        if (null != eyeStrainText)
            eyeStrainText.setText(getResources().getStringArray(R.array.options_cumulate_time)[settingContent.getEyeStrainMode()]);

        if (null != keepScreenOnText)
            keepScreenOnText.setText(getResources().getStringArray(R.array.options_keep_screen_on)[PowerSettings.getMode()]);

        if (null != spaceText)
            spaceText.setText(getResources().getStringArray(R.array.options_space_setting)[settingContent.getSpaceMode()]);

        int mode = readSettings.getSortType();
        if (mode > 0)
            mode = mode - 1;

        // The save-power text shows the open label only for SavePower.SETTING_ON; every other
        // value shows the close label.
        if (readSettings.getSavePowerMode() == SavePower.SETTING_ON) {
            savePowerText.setText(getString(R.string.open));
        } else {
            savePowerText.setText(getString(R.string.close));
        }

        downloadAnimationCheckbox.setSelected(readSettings.isDownloadAnimation());
        downloadSoundCheckbox.setSelected(readSettings.isDownloadSound());

        // The page-setting row summarises only the turn-page mode: scroll shows the up-down label,
        // and anything else shows the left-right label.
        if (readSettings.getTurnPageMode() == SettingManager.PAGE_MODE_SCROLL) {
            ((TextView) findViewById(R.id.page_setting)).setText(R.string.turn_page_ud);
        } else {
            ((TextView) findViewById(R.id.page_setting)).setText(R.string.turn_page_lr);
        }
    }

    /**
     * Shows the list_sort label for mode. Nothing changes when the text view is missing, when mode
     * is negative, or when mode is past the end of the array; with four options, for example, mode
     * 4 is ignored.
     */
    private void updateShelfSortText(int mode) {
        if (null == shelfSortText || mode < 0)
            return;

        String[] sortOptions = getResources().getStringArray(R.array.list_sort);
        if (null == sortOptions || mode >= sortOptions.length)
            return;

        String sortText = sortOptions[mode];
        // cut the text at the full-width opening parenthesis
        int sigPos = sortText.indexOf(65288);
        // Example: with the parenthesis at index 4, only the first four characters are shown; with
        // no parenthesis, the whole label is shown.
        if (sigPos != -1) {
            shelfSortText.setText(sortText.substring(0, sigPos));
        } else {
            shelfSortText.setText(sortText);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back press can leave, and only when canClickBack allows it. A
        // held back key is consumed here; every other key gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (canClickBack()) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else {
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
        }
    }

    /*******************************************************************************************************************
     * 显示当前版本号，有新版本时显示提示点
     */
    public void updateVersionInfo() {
        // When no latest version is known, or the known latest equals the installed versionName
        // ignoring case, the dot is hidden and "V" plus the version is shown; installed 3.2 with
        // latest 3.2 gives V3.2. When they differ, the dot is shown and the version text is not
        // set here.
        UpdateInfo info = OfflineDataCleaner.getUpdateInfo();
        String curVersion = "";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            curVersion = packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String newVersion = info.getLatestVersion();
        if (TextUtils.isEmpty(newVersion) || curVersion.equalsIgnoreCase(newVersion)) {
            aboutPoint.setVisibility(View.INVISIBLE);
            String versionName = "V" + curVersion;
            aboutVersionText.setText(versionName);
        } else {
            aboutPoint.setVisibility(View.VISIBLE);
        }
    }

    public void enableFeedbackNotification() {
        // Asks the Umeng feedback library to announce new replies as an alert dialog.
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
    }

    private boolean isFeedbackPackage() {
        // True only when the running package name equals one of the three listed names, ignoring
        // case; the result decides whether the feedback row is visible.
        String pkgName = getPackageName();
        if (pkgName.compareToIgnoreCase("com.tormelin") == 0 || pkgName.compareToIgnoreCase("com.fenlevel.swreader") == 0 || pkgName.compareToIgnoreCase("com.tormelin.play") == 0) {
            return true;
        } else {
            return false;
        }
    }
}
