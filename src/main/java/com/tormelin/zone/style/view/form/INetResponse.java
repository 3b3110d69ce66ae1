/*
 * Holds what a completion command receives: a success flag plus either a loaded picture or parsed
 * data.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;

/**
 * CommandLoader 的应答：图片请求给出 getBackDrawable，动作请求给出解析好的 getBackData。
 */
public interface INetResponse {
	boolean isSuccess();

	Object getBackData();

	Drawable getBackDrawable();
}
