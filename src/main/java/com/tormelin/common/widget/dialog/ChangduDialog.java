/*
 * An AlertDialog whose builder stores every setting and applies them only in create. create sets
 * the title, icon and message, builds its own ListView for items or an adapter, places that list
 * and any custom view as the dialog content, then adds buttons and the cancel, dismiss and key
 * listeners. The dialog keeps the built list so getListView returns it, and each onStart tells the
 * skin listener to refresh. The constructor may swap an activity context for its parent activity.
 */
package com.tormelin.common.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tormelin.sensor.SkinListener;

/**
 * 应用统一的提示对话框：标题、文字、自定义内容、列表（普通/单选/多选）和最多三个按钮，
 * 由{@link AlertDialogBuilder}组装。
 */
public class ChangduDialog extends AlertDialog {

	private ListView listView;
	private SkinListener skinListener;

	public ChangduDialog(Context context) {
		super(windowContext(context));
	}

	/**
	 * 页面组中的子页面没有自己的窗口令牌，对话框挂在页面组上
	 */
	static Context windowContext(Context context) {
		// Only an activity that has a parent is swapped, and only one level up; any other context
		// is used as given.
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			return ((Activity) context).getParent();
		}
		return context;
	}

	/**
	 * 每次显示时让皮肤监听者按当前皮肤刷新对话框内容
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (skinListener != null) {
			// Runs on every start, not just the first show, so a dialog shown again is refreshed
			// too.
			skinListener.onSkinChanged(false);
		}
	}

	void setSkinListener(SkinListener skinListener) {
		this.skinListener = skinListener;
	}

	/**
	 * 对话框中的列表（没有列表时为null）
	 */
	@Override
	public ListView getListView() {
		// Falls back to AlertDialog's own list when create built none.
		return listView != null ? listView : super.getListView();
	}

	void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 对话框构造器，用法同系统的AlertDialog.Builder
	 */
	public static class AlertDialogBuilder {
		private final Context context;

		private CharSequence title;
		private View customTitle;
		private CharSequence message;
		private int iconId;
		private Drawable icon;
		/**
		 * Custom content; when a list also exists, this view is placed below the list.
		 */
		private View view;

		private CharSequence[] items;
		/**
		 * Takes priority over items when both are set.
		 */
		private ListAdapter adapter;
		/**
		 * Shared by setItems, setAdapter and the single-choice setters, so the last of these calls
		 * decides the click listener.
		 */
		private DialogInterface.OnClickListener itemsListener;
		/**
		 * Set by either single-choice setter; it decides both the row layout and that item clicks
		 * leave the dialog open.
		 */
		private boolean singleChoice;
		/**
		 * -1, or any index outside the list, means no item starts checked.
		 */
		private int checkedItem = -1;
		/**
		 * Held, not copied: item clicks write the new checked states back into the caller's array.
		 */
		private boolean[] checkedItems;
		private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private CharSequence neutralText;
		private DialogInterface.OnClickListener neutralListener;

		/**
		 * When true, create also turns on canceling by a touch outside the dialog.
		 */
		private boolean cancelable = true;
		private DialogInterface.OnCancelListener cancelListener;
		private DialogInterface.OnDismissListener dismissListener;
		private DialogInterface.OnKeyListener keyListener;
		private SkinListener skinListener;

		public AlertDialogBuilder(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		public AlertDialogBuilder setTitle(int titleId) {
			// Resolves the text at once with the builder's context.
			return setTitle(context.getText(titleId));
		}

		public AlertDialogBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public AlertDialogBuilder setCustomTitle(View customTitle) {
			this.customTitle = customTitle;
			return this;
		}

		public AlertDialogBuilder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public AlertDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public AlertDialogBuilder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}

		public AlertDialogBuilder setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		public AlertDialogBuilder setView(View view) {
			this.view = view;
			return this;
		}

		public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			return setNeutralButton(context.getText(textId), listener);
		}

		public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}

		public AlertDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			return setItems(context.getResources().getTextArray(itemsId), listener);
		}

		public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			return this;
		}

		public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
			this.adapter = adapter;
			this.itemsListener = listener;
			return this;
		}

		public AlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem,
				DialogInterface.OnClickListener listener) {
			return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
		}

		public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			this.items = items;
			this.checkedItem = checkedItem;
			this.itemsListener = listener;
			this.singleChoice = true;
			return this;
		}

		public AlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
				DialogInterface.OnClickListener listener) {
			this.adapter = adapter;
			this.checkedItem = checkedItem;
			this.itemsListener = listener;
			this.singleChoice = true;
			return this;
		}

		public AlertDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			return setMultiChoiceItems(context.getResources().getTextArray(itemsId), checkedItems, listener);
		}

		public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			this.items = items;
			this.checkedItems = checkedItems;
			this.multiChoiceListener = listener;
			return this;
		}

		public AlertDialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			this.dismissListener = listener;
			return this;
		}

		public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.keyListener = listener;
			return this;
		}

		/**
		 * 对话框显示时按当前皮肤刷新自定义内容
		 */
		public AlertDialogBuilder setSkinListener(SkinListener listener) {
			this.skinListener = listener;
			return this;
		}

		public ChangduDialog create() {
			final ChangduDialog dialog = new ChangduDialog(context);
			dialog.setSkinListener(skinListener);
			// A custom title wins over a plain title, and a Drawable icon wins over a resource id.
			if (customTitle != null) {
				dialog.setCustomTitle(customTitle);
			} else if (title != null) {
				dialog.setTitle(title);
			}
			if (icon != null) {
				dialog.setIcon(icon);
			} else if (iconId != 0) {
				dialog.setIcon(iconId);
			}
			if (message != null) {
				dialog.setMessage(message);
			}

			ListView list = createList(dialog);
			// With both a list and a custom view, the list gets the remaining height (weight 1)
			// and the view keeps its own height beneath it.
			if (list != null && view != null) {
				LinearLayout content = new LinearLayout(context);
				content.setOrientation(LinearLayout.VERTICAL);
				content.addView(list, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
				content.addView(view, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				dialog.setView(content);
			} else if (list != null) {
				dialog.setView(list);
			} else if (view != null) {
				dialog.setView(view);
			}
			// Stored even when null, so getListView then falls back to the platform list.
			dialog.setListView(list);

			if (positiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			if (neutralText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
			}

			dialog.setCancelable(cancelable);
			if (cancelable) {
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.setOnCancelListener(cancelListener);
			dialog.setOnDismissListener(dismissListener);
			if (keyListener != null) {
				dialog.setOnKeyListener(keyListener);
			}
			return dialog;
		}

		public ChangduDialog show() {
			ChangduDialog dialog = create();
			// Each call creates a new dialog, so the builder can be used again.
			dialog.show();
			return dialog;
		}

		private ListView createList(final ChangduDialog dialog) {
			if (items == null && adapter == null) {
				return null;
			}
			// Multi-choice is inferred from a checked array or a multi-choice listener; if single
			// choice was also set, single choice wins for the row layout and choice mode, but
			// clicks still take the multi-choice path.
			final boolean multiChoice = checkedItems != null || multiChoiceListener != null;
			final ListView list = new ListView(context);
			ListAdapter listAdapter = adapter;
			if (listAdapter == null) {
				// Without an adapter the rows use the platform list layouts, picked by mode, with
				// the text placed in text1.
				int layout = android.R.layout.simple_list_item_1;
				if (singleChoice) {
					layout = android.R.layout.simple_list_item_single_choice;
				} else if (multiChoice) {
					layout = android.R.layout.simple_list_item_multiple_choice;
				}
				listAdapter = new ArrayAdapter<CharSequence>(context, layout, android.R.id.text1, items);
			}
			list.setAdapter(listAdapter);
			if (singleChoice) {
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// The starting check is applied only for an index within the adapter's count;
				// setSelection also scrolls that row into view.
				if (checkedItem >= 0 && checkedItem < listAdapter.getCount()) {
					list.setItemChecked(checkedItem, true);
					list.setSelection(checkedItem);
				}
			} else if (multiChoice) {
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				if (checkedItems != null) {
					// Stops at the shorter of the array and the list, so extra entries on either
					// side are left alone.
					for (int i = 0; i < checkedItems.length && i < listAdapter.getCount(); i++) {
						list.setItemChecked(i, checkedItems[i]);
					}
				}
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (multiChoice) {
						// In CHOICE_MODE_MULTIPLE the list has already toggled the item before
						// onItemClick runs, so this reads the new state.
						boolean checked = list.isItemChecked(position);
						if (checkedItems != null && position < checkedItems.length) {
							checkedItems[position] = checked;
						}
						if (multiChoiceListener != null) {
							multiChoiceListener.onClick(dialog, position, checked);
						}
						// Multi-choice clicks never reach itemsListener and never close the
						// dialog.
						return;
					}
					// itemsListener receives the dialog and the clicked position.
					if (itemsListener != null) {
						itemsListener.onClick(dialog, position);
					}
					// 普通列表点选后关闭，单选列表由按钮关闭
					if (!singleChoice) {
						dialog.dismiss();
					}
				}
			});
			return list;
		}
	}
}
