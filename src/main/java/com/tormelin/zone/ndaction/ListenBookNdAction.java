/*
 * Reuses ReadBookNdAction's handling unchanged and only answers to the name "listenbook".
 */
package com.tormelin.zone.ndaction;

/**
 * ndaction:listenbook：与readbook相同地打开书籍，从网页打开时由ReadMetaHandler设置听书参数
 */
public class ListenBookNdAction extends ReadBookNdAction {

	@Override
	public String getActionName() {
		return "listenbook";
	}
}
