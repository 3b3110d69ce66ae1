package com.tormelin.testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Managed dialogs (showDialog) as the platform runs them. Robolectric's ShadowActivity.showDialog
 * hands a new dialog to onPrepareDialog before the dialog has built its views, and skips
 * onPrepareDialog when the dialog is shown again. The platform creates the dialog (Dialog.create)
 * first, so that onPrepareDialog can find its views, and prepares it before every showing.
 * Use in place of ShadowGroupChildActivity (it keeps that shadow's getParent).
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowGroupChildActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle bundle) {
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		if (!dialogs.containsKey(id)) {
			Dialog dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
					ReflectionHelpers.ClassParameter.from(int.class, id),
					ReflectionHelpers.ClassParameter.from(Bundle.class, bundle));
			if (dialog == null) {
				return false;
			}
			dialog.create();
			dialogs.put(id, dialog);
		}
		Dialog dialog = dialogs.get(id);
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
				ReflectionHelpers.ClassParameter.from(int.class, id),
				ReflectionHelpers.ClassParameter.from(Dialog.class, dialog),
				ReflectionHelpers.ClassParameter.from(Bundle.class, bundle));
		dialog.show();
		ReflectionHelpers.setField(this, "lastShownDialogId", id);
		return true;
	}
}
