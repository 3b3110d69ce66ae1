/*
 * A "more" button that fetches the next page of a module when clicked and merges it into that
 * module. onClick builds the next page URL from the shared PageInfo and sends action 8001. On
 * success, appendPage copies the matching items into the module's PortalForm and asks the FormView
 * to redraw in append mode. The loading flag blocks repeat clicks until a callback arrives, and
 * the label shows a loading hint in the meantime.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tormelin.common.ToastUtil;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.StyleHelper;
import com.fenlevel.swreader.R;

/**
 * 模块下方的“更多”：点一下取下一页（8001，地址为 buttonAction 加 pi、ps），
 * 把新条目追加到模块的数据后以 APPEND 方式更新模块。
 */
public class FormPager extends TextView implements View.OnClickListener {

	private PageInfo pagination;
	private boolean loading;
	private NetRequest request;

	public FormPager(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = ClickGuard.dipToPx(12f);
		setPadding(pad, pad, pad, pad);
		setText(R.string.lv_more);
		setBackgroundResource(R.drawable.list_selector);
		setOnClickListener(this);
		setVisibility(View.GONE);
	}

	public void setPagination(PageInfo pagination) {
		this.pagination = pagination;
	}

	public PageInfo getPagination() {
		return pagination;
	}

	public void setHasMore(boolean hasMore) {
		setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	public void release() {
		if (request != null) {
			request.release();
			request = null;
		}
	}

	@Override
	public void onClick(View v) {
		// A click while a request is in flight, or with no page info or action URL, does nothing.
		if (loading || pagination == null || TextUtils.isEmpty(pagination.buttonAction)) {
			return;
		}
		loading = true;
		setText(R.string.hint_loading);
		// The page is captured so the reply updates the PageInfo that was current at click time,
		// even if setPagination replaces it before the reply arrives.
		final PageInfo page = pagination;
		// This asks for pageIndex + 1; the index itself advances only once a reply is accepted in
		// appendPage.
		String url = StyleHelper.appendParams(page.buttonAction,
				StyleHelper.buildPageParams(page.pageIndex + 1, page.pageSize));
		// The request is created lazily and then reused; release drops it, so a later click
		// creates a new one.
		if (request == null) {
			request = new NetRequest();
		}
		request.pull(NetRequest.RequestType.ACT, 8001, url, ProtocolData.Response_8001.class, null, null,
				new NetCallback<ProtocolData.Response_8001>() {
					public void onPulled(int actionId, ProtocolData.Response_8001 result, NetRequest.PullTag tag) {
						loading = false;
						setText(R.string.lv_more);
						// On failure the page index is left unchanged, so the next click asks for
						// the same page again.
						if (result == null || result.resultState != NdDataConst.RESULT_OK) {
							if (result != null && !TextUtils.isEmpty(result.errMsg)) {
								ToastUtil.show(result.errMsg);
							}
							return;
						}
						appendPage(page, result);
					}

					public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
						loading = false;
						setText(R.string.lv_more);
						ToastUtil.show(R.string.network_error);
					}
				}, false);
	}

	private void appendPage(PageInfo page, ProtocolData.Response_8001 result) {
		FormView formView = page.formView;
		if (formView == null || !(formView.getFormData() instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) formView.getFormData();
		ProtocolData.PortalForm next = null;
		if (result.formList != null) {
			for (ProtocolData.PortalForm f : result.formList) {
				// Only the first form in the reply whose style equals this module's style is used;
				// the rest are ignored.
				if (f != null && f.style == form.style) {
					next = f;
					break;
				}
			}
		}
		// The index advances even when the page came back empty.
		page.pageIndex++;
		if (next != null && next.dataItemList != null && !next.dataItemList.isEmpty()) {
			if (form.dataItemList == null) {
				form.dataItemList = next.dataItemList;
			} else {
				// Items are appended to the existing list in place, so the module's PortalForm
				// grows with each page.
				form.dataItemList.addAll(next.dataItemList);
			}
			formView.update(FormView.UpdateMode.APPEND, FormView.InsertOrder.LAST);
		} else {
			// With no new items, recordNum is set to what has been paged so far (pageIndex 3 and
			// pageSize 10 give 30), so hasMore is judged against the pages actually fetched.
			page.recordNum = page.pageIndex * page.pageSize;
		}
		setHasMore(page.hasMore());
	}
}
