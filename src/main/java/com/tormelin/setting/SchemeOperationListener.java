package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * The choice made for a scheme in the scheme dialog (array scheme_operation): 0 saves the current
 * reading settings into that scheme's file, 1 makes the scheme the current one, as a tap on its
 * thumbnail does.
 */
class SchemeOperationListener implements DialogInterface.OnClickListener {
    final SchemeItemClickListener listener;
    private final int position;

    SchemeOperationListener(SchemeItemClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        FontSettingPanel panel = listener.fontSetting;
        if (which == 0) {
            String path = panel.getSchemePath(position);
            if (path != null) {
                panel.saveSchemeAsync(path);
            }
        } else {
            panel.applyScheme(position);
            SettingManager.getInstance().setSettingChanged(true);
            panel.updateDemoPanel();
            panel.updateFontColor();
            if (panel.schemeAdapter != null) {
                panel.schemeAdapter.notifyDataSetChanged();
            }
        }
    }
}
