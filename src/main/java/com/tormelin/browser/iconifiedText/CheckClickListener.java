/*
 * Toggles one file's selection when its row is clicked. The file's path is added to or removed
 * from the adapter's shared selectedPaths, the check icon is swapped between the selected and
 * unselected drawables and reskinned, and the adapter's buttons are then refreshed.
 */
package com.tormelin.browser.iconifiedText;

import android.view.View;

import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

class CheckClickListener implements View.OnClickListener {

	private final FileItem item;
	private final ImportFileAdapter.ViewHolder holder;
	final ImportFileAdapter adapter;

	CheckClickListener(ImportFileAdapter adapter, FileItem item,
			ImportFileAdapter.ViewHolder viewHolder) {
		this.adapter = adapter;
		this.item = item;
		holder = viewHolder;
	}

	@Override
	public void onClick(View v) {

		if (adapter.selectedPaths.contains(item.getPath())) {
			holder.checkIcon
					.setBackgroundResource(R.drawable.checkbox_2_unsel);
			SkinManager.getInstance().applySkin(holder.checkIcon,
					ViewFlags.BUTTON, false);
			holder.importedLabel.setText("");
			adapter.selectedPaths.remove(item.getPath());
		} else {
			holder.importedLabel.setText("");
			adapter.selectedPaths.add(item.getPath());
			holder.checkIcon.setBackgroundResource(R.drawable.checkbox_2_sel);
			SkinManager.getInstance().applySkin(holder.checkIcon,
					ViewFlags.BUTTON, false);
		}

		// Runs after either branch, so the import count and the enabled buttons follow the changed
		// list.
		adapter.updateButtons();
	}
}
