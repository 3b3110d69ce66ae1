/*
 * Fetches the book store configuration (action 10011) ahead of time and hands it to one optional
 * callback.
 */
package com.tormelin.zone;

import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.ZoneStyleManager;

/**
 * 预先取得书城配置（10011）：书架启动时调用，书城标签打开时就不必再等
 */
public class ZoneLoader {

	/** 书城配置取得后的回调（失败时 config 为 null） */
	public interface Callback {
		void onZoneLoaded(ProtocolData.Response_10011 config);
	}

	private final NetRequest request = new NetRequest();

	/**
	 * @param url 配置地址，null 为默认地址（优先用已缓存的配置文件）
	 */
	public void load(String url, final Callback callback) {
		// A non-null result is stored in ZoneStyleManager before the callback runs, so code
		// reached from the callback sees it. A null result is passed on without being stored.
		NetCallback<ProtocolData.Response_10011> netCallback = new NetCallback<ProtocolData.Response_10011>() {
			@Override
			public void onPulled(int actionId, ProtocolData.Response_10011 result, NetRequest.PullTag tag) {
				if (result != null) {
					ZoneStyleManager.setZoneResponse(result);
				}
				if (callback != null) {
					callback.onZoneLoaded(result);
				}
			}

			@Override
			public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
				if (callback != null) {
					// An error gives the callback null, the same as a null pull result.
					callback.onZoneLoaded(null);
				}
			}
		};
		// A null url uses ZoneStyleManager's default fetch with false; any other url is pulled
		// directly as action 10011.
		if (url == null) {
			ZoneStyleManager.fetchZoneConfig(request, false, netCallback);
		} else {
			request.pull(NetRequest.RequestType.ACT, 10011, url, ProtocolData.Response_10011.class, null,
					null, netCallback, false);
		}
	}
}
