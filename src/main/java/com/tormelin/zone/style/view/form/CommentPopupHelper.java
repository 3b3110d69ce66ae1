package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;

import java.util.HashMap;

/**
 * Links the quick up-vote popup of the comment list with the views that show vote state. Views
 * register under a key: 0 the comment list whose popup is open (StyleCommentFormView), 1 the
 * up-voters list (StyleCommentApproveFormView). updateAction tells the view under a key that an
 * up-vote was done.
 */
public class CommentPopupHelper {

	/** A view that shows up-vote state */
	public interface Listener {
		/**
		 * @param action    0: toggle the vote on comment id in form; 1: toggle the current user in
		 *                  the up-voters list
		 * @param form      the comment form, or null
		 * @param id        the comment id (action 0) or the action id (action 1)
		 */
		void onUpVoteChanged(int action, ProtocolData.PortalForm form, String id);
	}

	private static final HashMap<Integer, Listener> listeners = new HashMap<Integer, Listener>();
	/** Popup shown per key: 1 shown, 0 closed */
	private static final HashMap<Integer, Integer> popupStates = new HashMap<Integer, Integer>();

	public static synchronized void register(int key, Listener listener) {
		listeners.put(key, listener);
	}

	public static synchronized void setListener(int key, Listener listener) {
		register(key, listener);
	}

	/** Removes listener if it is the one registered under key */
	public static synchronized void unregister(int key, Listener listener) {
		if (listeners.get(key) == listener) {
			listeners.remove(key);
		}
	}

	/** Tells the view registered under key that an up-vote was done */
	public static void updateAction(int key, ProtocolData.PortalForm form, String id) {
		Listener listener;
		synchronized (CommentPopupHelper.class) {
			listener = listeners.get(key);
		}
		if (listener != null) {
			listener.onUpVoteChanged(key, form, id);
		}
	}

	/** Records whether the popup under key is shown (1) or closed (0) */
	public static synchronized void updatePopupState(int state, Listener listener) {
		for (java.util.Map.Entry<Integer, Listener> e : listeners.entrySet()) {
			if (e.getValue() == listener) {
				popupStates.put(e.getKey(), state);
			}
		}
	}
}
