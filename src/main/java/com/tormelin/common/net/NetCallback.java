/*
 * At most one of the two methods runs for each NetRequest.pull, on that request's Looper thread.
 */
package com.tormelin.common.net;

/**
 * NetRequest 的回调。onPulled 收到解析好的应答对象，onError 收到错误码。
 */
public interface NetCallback<T> {

	void onPulled(int actionId, T result, NetRequest.PullTag tag);

	void onError(int actionId, int errorCode, NetRequest.PullTag tag);
}
