/*
 * Shows a WIN_MIX portal form as a caption row followed by a grid of book cells and full-width
 * text rows, in item order. Consecutive Style2 items fill horizontal rows of equal-width cells. A
 * Style4 item adds a linked text row and closes the current grid row. A last grid row that is only
 * partly filled is padded with blank cells. createCell builds one cell from a cover and a title,
 * and the cover loads through the shared drawablePullover.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.fenlevel.swreader.R;

/**
 * 图文混排模块（WIN_MIX）：标题行下按 rowCol 列排的书封面（Style2）加书名，
 * 文字条目（Style4）各占一行。点击打开条目链接。
 */
public class StyleWinMixFormView extends FormView {

	public StyleWinMixFormView(Context context) {
		super(context);
	}

	public StyleWinMixFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.WIN_MIX;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		// A rowCol of zero or less falls back to three columns.
		int columns = form.rowCol > 0 ? form.rowCol : 3;
		LinearLayout list = FormItems.vertical(getContext());
		View caption = FormItems.createCaption(this, form);
		if (caption != null) {
			list.addView(caption, FormItems.matchWrap());
		}
		// row is the grid row being filled and inRow is its cell count. Both carry across items,
		// so covers keep filling one row until it holds the full number of columns.
		LinearLayout row = null;
		int inRow = 0;
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				if (item instanceof ProtocolData.PortalItem_Style2) {
					// A new row starts for the first cover, after a text item has set row to null,
					// or when the current row is full. With 3 columns, the fourth cover opens a
					// second row.
					if (row == null || inRow == columns) {
						row = new LinearLayout(getContext());
						row.setOrientation(LinearLayout.HORIZONTAL);
						int pad = ClickGuard.dipToPx(5f);
						row.setPadding(pad, pad, pad, pad);
						list.addView(row, FormItems.matchWrap());
						inRow = 0;
					}
					// Zero width with weight 1 gives every cell an equal share of the row's width.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
					row.addView(createCell((ProtocolData.PortalItem_Style2) item), lp);
					inRow++;
				} else if (item instanceof ProtocolData.PortalItem_Style4) {
					ProtocolData.PortalItem_Style4 linkItem = (ProtocolData.PortalItem_Style4) item;
					list.addView(FormItems.createTextRow(this, linkItem.title, linkItem.href, true), FormItems.matchWrap());
					// The next cover then starts a fresh grid row below this text row.
					row = null;
				}
			}
		}
		// 最后一行补空位，各列同宽
		while (row != null && inRow > 0 && inRow < columns) {
			// Example: 3 columns and 7 covers give rows of 3, 3 and 1 cells. The last row gets two
			// blank cells 1 px high, so its one cover keeps a third of the width instead of the
			// whole row. When the items end with a text row, row is null and nothing is padded.
			row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1f));
			inRow++;
		}
		addContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds a vertical cell centred horizontally: a 75 by 100 dp cover with the item's image and
	 * mask URLs, then a single-line title cut with an ellipsis at its end. Only a non-empty href
	 * makes the cell clickable and gives it the list selector background.
	 */
	private View createCell(ProtocolData.PortalItem_Style2 item) {
		LinearLayout cell = FormItems.vertical(getContext());
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		StyleBookCoverView cover = new StyleBookCoverView(getContext());
		cover.setDrawablePullover(drawablePullover);
		cover.setImageUrl(item.img);
		cover.setMaskImageUrl(item.maskImg);
		cell.addView(cover, new LinearLayout.LayoutParams(ClickGuard.dipToPx(75f), ClickGuard.dipToPx(100f)));
		TextView name = new TextView(getContext());
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setGravity(Gravity.CENTER);
		name.setTextSize(14);
		name.setTextColor(getResources().getColor(R.color.uniform_dark_gray));
		name.setText(item.title);
		cell.addView(name, FormItems.matchWrap());
		applyStyle(name, ViewFlags.TEXT);
		if (!TextUtils.isEmpty(item.href)) {
			cell.setBackgroundResource(R.drawable.list_selector);
			cell.setOnClickListener(new FormActionClickListener(this, item.href));
		}
		return cell;
	}
}
