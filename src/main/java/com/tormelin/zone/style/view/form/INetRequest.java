/*
 * Carries the URL a request was made for, so completion commands can read it back.
 */
package com.tormelin.zone.style.view.form;

/**
 * CommandLoader 的一次请求。
 */
public interface INetRequest {
	String getUrl();
}
