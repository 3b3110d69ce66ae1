/*
 * Receives WeChat SDK callbacks. The activity registers the app id with the WeChat API, hands each
 * incoming intent to it, and the API calls back onResp. A successful response of type 2 is
 * reported to the app's server on a background AsyncTask, and the activity then finishes. Any
 * other successful response is treated as an authorization: its code is exchanged over HTTP GET
 * for an openid and an access token, and a RegisterTask is started with them. Cancel or denial
 * closes the activity, and getRequest and readEntity are the static helpers behind the token
 * exchange.
 */
package com.fenlevel.swreader.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.login.LoginTask;
import com.tormelin.zone.sessionmanage.login.RegisterTask;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.fenlevel.swreader.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {
	private static final String appId = "YOUR_WX_APP_ID";

	/**
	 * The query ends with "code=", so appending the authorization code in onResp completes the
	 * token request URL.
	 */
	private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
			+ "appid="
			+ appId
			+ "&"
			+ "secret="
			+ "YOUR_WX_APP_SECRET"
			+ "&" + "grant_type=authorization_code" + "&" + "code=";

	private IWXAPI wxApi;

	@Override
	public ActivityType getActivityType() {
		return ActivityType.wx_entry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before handleIntent below, because wxApi stays null until registerWxApi creates
		// it.
		registerWxApi();
		wxApi.handleIntent(getIntent(), this);
	}

	private void registerWxApi() {
		wxApi = WXAPIFactory.createWXAPI(WXEntryActivity.this, appId, true);
		wxApi.registerApp(appId);
	}

	public void startSession(SessionCallback callback) {
		new LoginTask(WXEntryActivity.this, true, callback, null, true)
				.execute(new String[0]);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return this newest intent rather than the one the activity
		// was created with.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	// 通过微信发送消息给第三方时，第三方实现onReq来接受微信消息， onResp返回处理过的第三方信息。
	@Override
	public void onReq(BaseReq arg0) {
	}

	// 微信给第三方消息
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Type 2 takes the branch commented as sharing, and every other successful type is
			// handled as an authorization response.
			if (resp.getType() == 2) {
				// 分享
				Log.e("分享成功", "成功······");

				// The report fields are fixed here, so every share sends the same success flag,
				// target and book id.
				NetWriter netWriter = new NetWriter();
				netWriter.append("IsSuccess", 1);
				netWriter.append("ShareTo", 5);
				netWriter.append("BookId", 0);

				String url = netWriter.url(3007);
				new AsyncTask<String, Void, ProtocolData.BaseResponse>() {
					@Override
					protected ProtocolData.BaseResponse doInBackground(String... params) {
						// pullSync blocks, so it runs in doInBackground, and onPostExecute checks
						// its result for null.
						NetRequest netRequest = new NetRequest(Looper.getMainLooper());
						return netRequest.pullSync(
								NetRequest.RequestType.ACT, 7001, params[0],
								ProtocolData.BaseResponse.class);
					}

					@Override
					protected void onPostExecute(ProtocolData.BaseResponse baseResponse) {
						if (baseResponse != null && !TextUtils.isEmpty(baseResponse.errMsg)) {
							ToastUtil.show(baseResponse.errMsg);

							Log.e("分享结果记录成功", "记录成功");
						}
						// The activity finishes whether or not the report came back with a
						// message.
						finish();
					}
				}.execute(url);
			} else {
				// 授权
				String code = "";
				// If the response is not a SendAuth.Resp, code stays empty and the URL ends in a
				// bare "code=".
				if (resp instanceof SendAuth.Resp) {
					SendAuth.Resp sendResp = (SendAuth.Resp) resp;
					code = sendResp.code;
				}
				String authUrl = NetWriter.replaceUrlHost(accessTokenUrl + code);
				new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						String result = "";
						try {
							DefaultHttpClient httpClient = new DefaultHttpClient(
									new BasicHttpParams());
							// getRequest returns null for any status other than 200, and that null
							// is passed straight to onPostExecute. Thrown exceptions instead fall
							// back to the empty result.
							return getRequest(params[0], httpClient);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						// Null and empty both count as failure, covering non-200 replies and
						// exceptions alike, and both show the registration-failure toast.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getString throws JSONException when a key is missing, for
								// example a reply without "openid", which lands in the catch and
								// closes the page.
								String openId = jsonObject.getString("openid");
								String accessToken = jsonObject
										.getString("access_token");
								new RegisterTask(WXEntryActivity.this, true,
										3, openId,
										accessToken, true, false).execute(new String[0]);
							} catch (JSONException e) {
								e.printStackTrace();
								finish();// 结束本页面
							}

						} else {
							Toast.makeText(WXEntryActivity.this,
									R.string.session_message_registerSFail,
									Toast.LENGTH_LONG).show();
						}
					}

				}.execute(authUrl);
			}
			break;
		// Cancel and denial both close the page, while other error codes fall through to default
		// with no action.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Any failure is rethrown wrapped in a new Exception. The finally block aborts the GET on
	 * every path, after any body has already been read.
	 */
	public static String getRequest(String uri, DefaultHttpClient httpClient)
			throws Exception {
		String body = null;
		HttpGet get = new HttpGet(uri);
		try {
			HttpResponse httpResp = httpClient.execute(get);
			int responseCode = httpResp.getStatusLine().getStatusCode();
			if (responseCode == 200) {
				HttpEntity entity = httpResp.getEntity();
				body = readEntity(entity);
			}
			return body;
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			get.abort();
		}
	}

	protected static String readEntity(HttpEntity entity) {
		// Content-Length sizes the buffer, and when the length is unknown getContentLength is
		// negative, so 10000 is used. For example, a 512-byte body gives a 512-char buffer that is
		// read in chunks of at most 511 chars.
		int capacity = (int) entity.getContentLength();
		if (capacity < 0)
			capacity = 10000;

		StringBuffer sb = new StringBuffer(capacity);
		try {
			InputStreamReader reader = new InputStreamReader(
					entity.getContent(), "UTF-8");
			char[] buff = new char[capacity];
			int len;
			while ((len = reader.read(buff, 0, capacity - 1)) > 0) {
				sb.append(buff, 0, len);
			}
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		// Read errors are swallowed, so the caller gets whatever text was read before the failure,
		// possibly an empty string.
		return sb.toString();
	}
}
