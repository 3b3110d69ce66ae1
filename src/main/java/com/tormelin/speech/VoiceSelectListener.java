/*
 * Handles a voice choice in the role list, reading each radio button's tag as an index and a voice
 * name separated by a colon. When a name is present, the voice is applied to a TtsPlayer2 and
 * stored as the local or online role. The list then scrolls to the item, and active playback is
 * stopped. A tag without a name instead opens the speech-cloud speaker settings and marks the
 * panel to resume on start.
 */
package com.tormelin.speech;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tormelin.ApplicationInit;

class VoiceSelectListener implements RadioGroup.OnCheckedChangeListener
{
    final ListenModeController panel;
    
    VoiceSelectListener(final ListenModeController panel) {
        this.panel = panel;
    }
    
    public void onCheckedChanged(final RadioGroup arg0, final int arg1) {
        final RadioButton rb = (RadioButton)this.panel.roleScrollView.findViewById(arg1);
        final String role = rb.getTag().toString();
        final String[] results = role.split(":");
        roleChosen: {
            if (results.length >= 2) {
                final String voiceName = results[1];
                if (!TextUtils.isEmpty(voiceName)) {
                    if (this.panel.player instanceof TtsPlayer2) {
                        ((TtsPlayer2)this.panel.player).setVoiceName(voiceName);
                        // Mode 1 stores the name as the local role; any other value stores it as
                        // the online role.
                        if (PlaySettings.getLowPlayMode() == 1) {
                            PlaySettings.setLocalRoleName(voiceName);
                        }
                        else {
                            PlaySettings.setOnlineRoleName(voiceName);
                        }
                    }
                    // Indexes are 1-based and items are one roleItemWidth apart, so tag index 3
                    // with width 120 scrolls to 240.
                    this.panel.roleScrollView.scrollTo((Integer.parseInt(results[0]) - 1) * this.panel.roleItemWidth, 0);
                    if (this.panel.player.getState() != BasePlayer.STATE_STOPPED && this.panel.rolesLoaded) {
                        this.panel.stopPlayback(false, true);
                        this.panel.syncTimerState();
                    }
                    break roleChosen;
                }
            }
            try {
                final String IFLYTEK_PACK_NAME = "com.iflytek.speechcloud";
                PackageInfo packInfo = null;
                try {
                    packInfo = ApplicationInit.appContext.getPackageManager().getPackageInfo(IFLYTEK_PACK_NAME, 0);
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intent;
                // Installed versions at or above 1.1.1033 get the explicit settings activity; a
                // missing package or an older version falls back to an implicit intent.
                if (packInfo != null && compareVersion(packInfo.versionName, "1.1.1033") >= 0) {
                    intent = new Intent();
                    intent.setClassName("com.iflytek.speechcloud", "com.iflytek.speechcloud.activity.speaker.SpeakerSetting");
                }
                else {
                    intent = new Intent("com.iflytek.speechcloud");
                    intent.addFlags(268435456);
                }
                this.panel.activity.startActivity(intent);
                // Any failure to start the activity is printed and swallowed, and resumeOnStart is
                // then left unset.
                this.panel.resumeOnStart = true;
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
    
    /**
     * Compares dot-separated versions part by part, keeping each part's leading digits and
     * treating a missing or non-numeric part as 0. For example, "1.2.3b" against "1.2.10" compares
     * 3 with 10 and returns -1, and "1.1" equals "1.1.0".
     */
    private static int compareVersion(final String a, final String b) {
        final String[] pa = a.split("\\.");
        final String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            final String sa = i < pa.length ? pa[i].trim().replaceAll("\\D.*", "") : "";
            final String sb = i < pb.length ? pb[i].trim().replaceAll("\\D.*", "") : "";
            final long va = sa.isEmpty() ? 0 : Long.parseLong(sa);
            final long vb = sb.isEmpty() ? 0 : Long.parseLong(sb);
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
