/*
 * On a click in the scheme list, builds a titled single-choice dialog from the scheme_operation
 * array with no item preselected. It stores the dialog in the panel's schemeDialog and shows it,
 * passing the clicked position to SchemeOperationListener, which receives the choice.
 */
package com.tormelin.setting;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.common.widget.dialog.ChangduDialog;
import com.fenlevel.swreader.R;

class SchemeItemClickListener implements AdapterView.OnItemClickListener {
    final FontSettingPanel fontSetting;

    SchemeItemClickListener(FontSettingPanel fontSetting) {
        this.fontSetting = fontSetting;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fontSetting.schemeDialog = new ChangduDialog.AlertDialogBuilder(fontSetting.activity).setTitle(R.string.save_setting_scheme).setSingleChoiceItems(R.array.scheme_operation, -1, new SchemeOperationListener(this, position)).create();
        fontSetting.schemeDialog.show();
    }
}
