package com.tormelin.changdulib.parser.ndb.layer;

import android.graphics.Rect;

import java.io.IOException;
import java.util.List;

/** A group of layers shown together (pictures with captions). */
public class ComposeLayer extends NdbLayer {
	private final List<NdbLayer> children;
	private final boolean visible;

	public ComposeLayer(List<NdbLayer> children, boolean visible) {
		this.children = children;
		this.visible = visible;
		// A group has no bytes of its own; a non-null data marks it as showable.
		this.data = new byte[0];
	}

	public List<NdbLayer> getChildren() {
		return children;
	}

	public List<NdbLayer> getLayers() {
		return children;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public void load(Rect bounds) throws IOException {
		for (NdbLayer child : children) {
			child.load(bounds);
		}
	}

	@Override
	public void recycle() {
		for (NdbLayer child : children) {
			child.recycle();
		}
	}

	/** Whether a child opens something when tapped: visible text or a nested group. */
	public static boolean isClickable(NdbLayer layer) {
		if (layer instanceof TextLayer) {
			return !((TextLayer) layer).isHidden();
		}
		if (layer instanceof ComposeLayer) {
			return ((ComposeLayer) layer).isVisible();
		}
		return false;
	}
}
