/*
 * Logs a user in on an AsyncTask worker thread and then updates the UI. login uses LoginHelper's
 * default login when the session has no account, and otherwise logs in with the session's type,
 * account and password. On code 0 it saves and installs the merged session, uploads the shelf's
 * favorites through two chained synchronous requests, refreshes shelf data and reports the device.
 * showResult then hides the waiting view, toasts, notifies the optional LoginCallback and, when
 * finishOnSuccess is set, closes the calling activity and any UserLoginActivity still on the
 * stack.
 */
package com.tormelin.zone.sessionmanage.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.net.NetRequest;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.util.ClickGuard;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.SessionStore;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fenlevel.swreader.R;
import com.fenlevel.swreader.wxapi.WXEntryActivity;

import java.util.ArrayList;

public class LoginTask extends AsyncTask<String, Integer, LoginResult> {
	
	/**
	 * Listener is set only by create; its methods are called from showResult on the UI thread.
	 */
	public static interface LoginCallback {
		public void onLoginFail();
		
		public void onLoginSuccess(SessionCallback session);
	}

	private BaseActivity activity;
	private boolean showWaitingDialog;
	private SessionCallback session;
	private boolean autoLogin = false;
	private LoginCallback listener;
	
	private Intent resultIntent = null;
	private boolean finishOnSuccess = true;

	/**
	 * Leaves listener null and autoLogin false, so no callback fires.
	 */
	public LoginTask(BaseActivity activity,
			boolean showWaitingDialog, SessionCallback session,
			Intent resultIntent,
			boolean finishOnSuccess) {
		this.activity = activity;
		this.showWaitingDialog = showWaitingDialog;
		this.session = session;
		this.resultIntent = resultIntent;
		this.finishOnSuccess = finishOnSuccess;
	}
	
	/**
	 * finishOnSuccess keeps its default true here; create builds on this constructor.
	 */
	public LoginTask(BaseActivity activity, boolean showWaitingDialog, SessionCallback session, boolean autoLogin, Intent resultIntent) {
		this.activity = activity;
		this.showWaitingDialog = showWaitingDialog;
		this.session = session;
		this.autoLogin = autoLogin;
		this.resultIntent = resultIntent;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.showWaitingDialog) {
			this.activity.showWaiting(0);
		}
	}

	@Override
	protected LoginResult doInBackground(String... arg0) {
		return login(arg0);
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		showResult(result);
	}

	protected LoginResult login(String... arg0) {
		LoginHelper loginHelper = new LoginHelper(activity);
		LoginResult result = new LoginResult();
		LoginResponse response;

		// Gives the worker thread a Looper when it has none; the check matters because
		// Looper.prepare throws on a thread that already has one, as a reused pool thread would
		// after an earlier login.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		try {
			if(TextUtils.isEmpty(session.getAccount())){
				response = loginHelper.defaultLogin();
			} else {
				response = loginHelper.login(session.getLoginType(), session.getAccount(), session.getPassword());
				
				if (response != null) {
					Logger.debug("$$ Login: operateCode: " + response.code);
				}
			}

			// Only a non-null response with code 0 counts as success; a null response falls to the
			// failure branch.
			if(response != null && response.code == 0){
				if (response.data != null) {
					// Without data, the existing session is saved unchanged.
					session = new SessionCallback().merge(session, response);
				}
				SessionStore.save(session, activity);
				SessionManager.setSession(session);

				result.setAction(1);

				// 用户登录成功，开始上传书架数据。
				ArrayList<ProtocolData.Favorite> favorites = BookDataManager.getInstance().getFavorites();
				if(favorites!=null && favorites.size()>0){
					// Each non-empty bookID gets a trailing comma and a matching chapter id of 1:
					// favorites with ids a, empty and b give bookIds "a,b," and chapterIds "1,1,".
					String bookIds = ""; // 书ids
					String chapterIds = "";// 对应的章节ids
					String androidIds = "";
					for(ProtocolData.Favorite favorite : favorites){
						if(TextUtils.isEmpty(favorite.bookID)){
							continue;
						}else{
							
							if(favorites.size() == 0){
								bookIds += favorite.bookID;
								chapterIds += "1";
							}else{
								bookIds += favorite.bookID + ",";
								chapterIds += "1" + ",";
							}
						}
					}
					
					// 以下为6009,10006协议
					
					if(!TextUtils.isEmpty(bookIds)){
						NetRequest netRequest = new NetRequest(Looper.getMainLooper());
						NetWriter netWriter = new NetWriter();
						netWriter.append("BookIds", bookIds);
						netWriter.append("ChapterIds", chapterIds);
						String idMapUrl = netWriter.url(6009);
						ProtocolData.Response_6009 idMapResponse = netRequest.pullSync(NetRequest.RequestType.ACT, 7001, idMapUrl,
								ProtocolData.Response_6009.class);
						// The reply rebuilds bookIds and androidIds in the same order and without
						// a trailing comma: two books give "c1,c2" and "a1,a2". An empty or
						// missing reply clears bookIds, so the second request is skipped.
						if(idMapResponse!=null && idMapResponse.books!=null && idMapResponse.books.size()>0 ){
							bookIds = "";
							androidIds = "";
							int itemNumber = 0;
							for(int i = 0;i < idMapResponse.books.size(); i++){
								itemNumber++;
								if(itemNumber == idMapResponse.books.size()){
									bookIds += idMapResponse.books.get(i).changduBookId;
									androidIds += idMapResponse.books.get(i).androidBookId;
								}else{
									bookIds += idMapResponse.books.get(i).changduBookId + ",";
									androidIds += idMapResponse.books.get(i).androidBookId + ",";
								}
							}
						}else{
							bookIds = "";
						}
						if(!TextUtils.isEmpty(bookIds)){
							netWriter.append("BookIds", bookIds);
							String syncUrl = netWriter.url(10006);
							ProtocolData.BaseResponse baseResponse = netRequest.pullSync(NetRequest.RequestType.ACT, 7001, syncUrl,
									ProtocolData.BaseResponse.class);
							// Only a RESULT_OK reply marks the favorites with the mapped android
							// ids as synced; any other reply leaves them unmarked.
							if(baseResponse != null && baseResponse.resultState == NdDataConst.RESULT_OK){
								BookDataManager.getInstance().markSynced(androidIds);
							}
						}
					}
				}
				// Runs after every successful login, whether or not favorites were uploaded.
				BookDataManager.refresh();
				
				// The device report has its own try, so a failure there is logged without turning
				// a successful login into action 2.
				try {
					reportDevice();
				} catch (Exception e) {
					Logger.error(e);
				}
				afterLogin();
			} else {
				result.setAction(2);
				if(response != null && !TextUtils.isEmpty(response.message)){
					result.setMessage(response.message);
				} else {
					// Falls back to LoginHelper's last result when the response is null or carries
					// no message; showResult toasts a generic string if this is empty too.
					result.setMessage(loginHelper.getLastResult());
				}
				// 返回码为2时，清除Session参数
				if(response != null && response.code == 2) {
					SessionManager.setSession(null);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
			result.setAction(2);
		}
		return result;
	}

	private void afterLogin() {
	}

	protected void showResult(LoginResult result) {
		super.onPostExecute(result);
		Logger.debug("$$ Login: onPostExecute: " + result.getAction());

		if (result.getAction() == 1) {
			Toast.makeText(activity, R.string.session_message_loginSuccess,
					Toast.LENGTH_LONG).show();

			if (showWaitingDialog) {
				showWaitingDialog = false;
				activity.hideWaiting();
				Logger.debug("$$ Login: hideWaiting!");
			}

			Changdu.onLoginStateChanged();
			if (listener != null) {
				listener.onLoginSuccess(session);
			}
			if (finishOnSuccess) {
				// Returns RESULT_CANCELED with the caller's resultIntent before finishing. It then
				// also finishes a UserLoginActivity found in ActivityStack, so both the current
				// screen and the login screen close.
				activity.setResult(Activity.RESULT_CANCELED, resultIntent);
				activity.finish();
				BaseActivity loginActivity = ActivityStack.getInstance().findActivity(new ActivityStack.ActivityFilter() {
					@Override
					public boolean accept(BaseActivity activity) {
						return activity instanceof UserLoginActivity;
					}
				});
				if (loginActivity != null && loginActivity instanceof UserLoginActivity) {
					loginActivity.finish();
				}
			}
			
			Logger.debug("$$ Login: return: ACTION_SUCCESS");
		} else {
			if (showWaitingDialog) {
				showWaitingDialog = false;
				activity.hideWaiting();
				Logger.debug("$$ Login: hideWaiting!");
			}

			if (!TextUtils.isEmpty(result.getMessage())) {
				Toast.makeText(activity, result.getMessage(),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.session_message_loginFail,
						Toast.LENGTH_LONG).show();
			}

			if (listener != null) {
				listener.onLoginFail();
			}
			
			// A WXEntryActivity host is closed on failure too; other hosts stay open.
			if (activity != null && activity instanceof WXEntryActivity) {
				((WXEntryActivity) activity).finish();
			}
			
			Logger.debug("$$ Login: return: ACTION_UNKNOW");
		}
	}

	/**
	 * The only path that sets listener; autoLogin is always false here.
	 */
	public static LoginTask create(BaseActivity activity,
			boolean showWaitingDialog, SessionCallback session,
			Intent resultIntent,
			LoginCallback listener, boolean finishOnSuccess) {
		LoginTask task = new LoginTask(activity, showWaitingDialog, session,
				false, resultIntent);
		task.finishOnSuccess = finishOnSuccess;
		task.listener = listener;

		return task;
	}
	
	/**
	 * Returns at once for an empty domain. Otherwise it enables DownloadSwitch just around a GET
	 * of the domain whose returned bytes are not kept, disables it again, and then sleeps one
	 * second on the calling thread.
	 */
	public static void requestUrl(String domain) {
		if (TextUtils.isEmpty(domain)) {
			return;
		}
		Logger.debug(domain);
		Logger.debug("$$ Login: 访问1001接口.");
		DownloadSwitch.setEnabled(true);
		DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadBytes(domain, -1, null);
		DownloadSwitch.setEnabled(false);
		Logger.debug("$$ Login: 1001 ok");

		try {
			Thread.sleep(1000);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Sends the client id from ClickGuard as both ClientId and MacToken, plus
	 * ApplicationInit.deviceId as chl, through NetRequest.pull rather than pullSync, with
	 * PullCallback taking the reply; nothing is sent when the id is empty.
	 */
	public static void reportDevice() {
		// 上报设备信息
		String clientId = ClickGuard.getClientId();
		if(!TextUtils.isEmpty(clientId)){
			NetWriter netWriter = new NetWriter();
			netWriter.append("ClientId", clientId);
			netWriter.append("MacToken", clientId);
			netWriter.append("chl",ApplicationInit.deviceId);
			String protocol = netWriter.url(41003);
			NetRequest netRequest = new NetRequest();
			netRequest.pull(NetRequest.RequestType.ACT, 7001, protocol,
					ProtocolData.BaseResponse.class, null, null,new PullCallback(),true);
		}
	}
}
