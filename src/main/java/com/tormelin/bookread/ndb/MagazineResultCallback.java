/*
 * When a layer result arrives, it switches the magazine into detail mode and shows the layer with
 * the animation the activity picks for it; a null layer leaves everything unchanged.
 */
package com.tormelin.bookread.ndb;

import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;

class MagazineResultCallback extends ResultCallback<NdbLayer> {
	final MagazineActivity activity;
	MagazineResultCallback(MagazineActivity _activity) {
		activity = _activity;
	}
	@Override
	public void onResult(NdbLayer layer) {
		if (layer != null) {
			activity.isDetailMode = true;
			activity.showLayer(layer, activity.getLayerAnimation(layer));
		}
	}
}
