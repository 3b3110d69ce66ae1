package com.tormelin.zone.style;

import com.tormelin.zone.style.view.FormView;

/**
 * 模块分页：已取到第 pageIndex 页（从 1 起），每页 pageSize 条，共 recordNum 条；
 * 下一页的地址为 buttonAction 加上 pi、ps。
 */
public class PageInfo {
	public int tabIndex;
	public int pageIndex;
	public int pageSize;
	public int recordNum;
	public String buttonAction;
	public FormView formView;

	public boolean hasMore() {
		return pageSize > 0 && pageIndex * pageSize < recordNum;
	}
}
