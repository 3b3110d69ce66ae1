/*
 * Maps action names to action classes in a static registry. For each link it creates a new action,
 * gives it the activity and an optional callback, and calls execute. The instance dispatch methods
 * use the activity passed to getInstance and return whether the url was an ndaction link at all.
 * The static methods use the top activity or the one passed in and return the action's int result,
 * which is -1 for an unparsable link or an unregistered name. Bookmark opening, recharge and
 * downloads through a briefly bound service are also handled here.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ServiceBinder;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.purchase.RechargeHelper;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * ndaction链接的分发：解析 ndaction:动作(参数)，找到登记的动作类并执行。
 * <p>
 * 回调参数交给动作使用，按动作不同可以是 {@link ReadAjaxNdAction.ByteReadListener}、
 * {@link ReadBtyeNdAction.ByteReadListener2}、{@link ReadCommentNdAction.ByteReadingListener}
 * 或 {@link ReaduserdoNdAction.NdActionResultListener}。
 * </p>
 */
public class NdActionDispatcher {

	/**
	 * Keys must be lowercase because parse lowercases names. A name that has a parser but no entry
	 * here, such as "rechargepandacoin", still parses, but run returns -1 for it.
	 */
	private static final Map<String, Class<? extends ActionUrlParser>> ACTIONS = new HashMap<String, Class<? extends ActionUrlParser>>();

	static {
		register("listenonline", ListenOnlineNdAction.class);
		register("listenbook", ListenBookNdAction.class);
		register("download", DownloadNdAction.class);
		register("locallib", LocalLibNdAction.class);
		register("login", LoginNdAction.class);
		register("news", NewsNdAction.class);
		register("password", PasswordNdAction.class);
		register("paypandacoin", PayPandaCoinNdAction.class);
		register("paysmssend", PaySmsSendNdAction.class);
		register("pyhreadbyte:", PyhreadbyteNdAction.class);
		register("read", ReadNdAction.class);
		register("readajax", ReadAjaxNdAction.class);
		register("readbook", ReadBookNdAction.class);
		register("readbyte", ReadBtyeNdAction.class);
		register("readcomic", ReadComicNdAction.class);
		register("readcomment", ReadCommentNdAction.class);
		register("readmag", ReadMagNdAction.class);
		register("readmsg", ReadMsgNdAction.class);
		register("readonline", ReadOnlineNdAction.class);
		register("readuserdo", ReaduserdoNdAction.class);
		register("reload", ReloadNdAction.class);
		register("shareweixin", WXEntryNdAction.class);
		register("software", SoftwareNdAction.class);
		register("talk", TalkNdAction.class);
		register("visit", VisitNdAction.class);
	}

	private static void register(String actionName, Class<? extends ActionUrlParser> actionClass) {
		// put replaces an earlier entry, so the last registration of a name wins.
		ACTIONS.put(actionName, actionClass);
	}

	private final Activity activity;

	private NdActionDispatcher(Activity activity) {
		this.activity = activity;
	}

	public static NdActionDispatcher getInstance(Activity activity) {
		// Every call returns a new dispatcher; none is cached.
		return new NdActionDispatcher(activity);
	}

	/**
	 * 新建动作名对应的动作，没有登记时返回null
	 */
	static ActionUrlParser createAction(String actionName, Activity activity) {
		// A new action is created for every link, so the activity and listener set on one action
		// never carry over to the next.
		Class<? extends ActionUrlParser> actionClass = actionName == null ? null : ACTIONS.get(actionName);
		if (actionClass == null) {
			return null;
		}
		try {
			// newInstance needs an accessible no-argument constructor. Any failure is logged and
			// handled like an unknown action.
			ActionUrlParser action = actionClass.newInstance();
			action.setActivity(activity);
			return action;
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	/**
	 * 把回调交给认得它的动作
	 */
	private static void applyCallback(ActionUrlParser action, Object callback) {
		// A callback is applied only when its type fits the action. A mismatched callback is
		// ignored without notice.
		if (callback == null) {
			return;
		}
		if (action instanceof ReadAjaxNdAction && callback instanceof ReadAjaxNdAction.ByteReadListener) {
			((ReadAjaxNdAction) action).setListener((ReadAjaxNdAction.ByteReadListener) callback);
		} else if (action instanceof ReadBtyeNdAction && callback instanceof ReadBtyeNdAction.ByteReadListener2) {
			((ReadBtyeNdAction) action).setListener((ReadBtyeNdAction.ByteReadListener2) callback);
		} else if (action instanceof ReadCommentNdAction && callback instanceof ReadCommentNdAction.ByteReadingListener) {
			((ReadCommentNdAction) action).setListener((ReadCommentNdAction.ByteReadingListener) callback);
		} else if (action instanceof ReaduserdoNdAction && callback instanceof ReaduserdoNdAction.NdActionResultListener) {
			((ReaduserdoNdAction) action).setListener((ReaduserdoNdAction.NdActionResultListener) callback);
		}
	}

	/**
	 * 执行解析好的动作
	 * 
	 * @return 动作的结果，没有对应动作时为-1
	 */
	private static int run(Activity activity, WebView view, ActionParams params, Object callback,
			NdActionHandler handler, boolean fromWebView) {
		// A null params, from a link that failed to parse, gives -1, the same as an unregistered
		// name.
		if (params == null) {
			return -1;
		}
		ActionUrlParser action = createAction(params.getActionName(), activity);
		if (action == null) {
			Logger.error("unknown ndaction: " + params.getActionName());
			return -1;
		}
		applyCallback(action, callback);
		// The action's return value is passed through unchanged; -1 is used by the shown actions
		// for missing input.
		return action.execute(view, params, handler, fromWebView);
	}

	private static Activity topActivity() {
		return ActivityStack.getInstance().getTopActivity();
	}

	/**
	 * 页面链接的分发：ndaction链接交给动作执行并返回true；其它链接返回false，由WebView自己打开
	 */
	public boolean dispatch(WebView view, String url, Object callback, NdActionHandler handler, boolean fromWebView) {
		ActionParams params = ActionParams.parse(url);
		if (params == null) {
			return false;
		}
		// Returns true even when the action is unknown or fails, because the link was an ndaction
		// link and the WebView must not load it.
		run(activity, view, params, callback, handler, fromWebView);
		return true;
	}

	/**
	 * 带点击编号的分发；编号由页面的getClickId核对，过时的点击不再打开页面
	 */
	public boolean dispatch(WebView view, String url, Object callback, NdActionHandler handler, boolean fromWebView,
			long clickId) {
		ActionParams params = ActionParams.parse(url);
		if (params == null) {
			return false;
		}
		// The long is narrowed to int before it is stored as text, so only its low 32 bits
		// survive.
		params.putExtra("clickId", String.valueOf((int) clickId));
		run(activity, view, params, callback, handler, fromWebView);
		return true;
	}

	public boolean dispatch(String url, boolean fromWebView) {
		// With no WebView, callback or handler given, the action always goes through handleAsync.
		return dispatch(null, url, null, null, fromWebView);
	}

	/**
	 * 打开书签或阅读记录对应的ndaction；网络书籍（"db_web_book_"+书名）按站点和书号打开，章节取自阅读记录
	 */
	public void openBookmark(BookmarkRecord record) {
		if (record == null) {
			return;
		}
		// "db_web_book_" is 12 characters long, so substring(12) gives the book name;
		// "db_web_book_Foo" gives "Foo".
		if (record.getNdAction() != null && record.getNdAction().startsWith("db_web_book_")) {
			FileBrowserHelper.openWebBook(activity, record.getSiteId(), record.getBookId(), record.getNdAction().substring(12), -1L);
			return;
		}
		ActionParams params = ActionParams.parse(record.getNdAction());
		if (params == null) {
			return;
		}
		// Marks the source as a file with openType 1 and attaches the record as the file mark.
		// OnlineChapterOpener uses that mark first when it picks a chapter.
		params.setSourceType(ListenOnlineNdAction.SOURCE_FILE);
		params.setOpenType(1);
		params.setFileMark(record);
		run(activity, null, params, null, null, false);
	}

	/**
	 * 打开充值界面；没有登录时先登录
	 */
	public void openRecharge() {
		final Activity host = activity;
		if (host == null) {
			return;
		}
		// The login screen opens only when recharge fails while nobody is logged in; any other
		// failure does nothing.
		RechargeHelper.getInstance().recharge(host, null, null, null, new RechargeHelper.FailCallback() {
			@Override
			public void onFailed() {
				if (!SessionManager.isLoggedIn()) {
					host.startActivity(new Intent(host, UserLoginActivity.class));
				}
			}
		}, false);
	}

	public static int dispatch(String url, Object callback) {
		// Uses the top activity of ActivityStack; an href that does not parse returns -1.
		return run(topActivity(), null, ActionParams.parse(url), callback, null, false);
	}

	public static int dispatch(ActionParams params, Object callback) {
		// a page's pull actions (readajax, readbyte, readcomment) answer their callback when tagged
		if (callback != null && params != null && params.getParameter("pull_tag") == null) {
			params.putExtra("pull_tag", "0");
		}
		return run(topActivity(), null, params, callback, null, false);
	}

	/**
	 * 样式页里的操作：argument 是链接附带的内容（回复对象、标题、资源类型等）
	 */
	public static int dispatch(Activity activity, String href, String argument, NdActionHandler handler,
			Object callback) {
		// Same as dispatchWithTitle with no title.
		return dispatchWithTitle(activity, href, argument, handler, callback, null);
	}

	public static int dispatchWithTitle(Activity activity, String href, String argument, NdActionHandler handler,
			Object callback, String title) {
		ActionParams params = ActionParams.parse(href);
		if (params == null) {
			return -1;
		}
		// Null extras are not stored, so getParameter returns null for them.
		if (argument != null) {
			params.putExtra("action_argument", argument);
		}
		if (title != null) {
			params.putExtra("action_title", title);
		}
		return run(activity, null, params, callback, handler, false);
	}

	/**
	 * 交给下载服务下载
	 */
	public static void download(Activity activity, final DownloadData data) {
		// With a null activity, null data or an empty url, nothing is queued and no service is
		// bound.
		if (activity == null || data == null || TextUtils.isEmpty(data.getUrl())) {
			return;
		}
		// The application context is used so the binding does not depend on the activity's
		// lifetime.
		final android.content.Context context = activity.getApplicationContext();
		ServiceBinder.getInstance().bind(context, DownloadManagerService.class, null, new DownloadServiceConnection() {
			@Override
			public void onConnected() {
				IDownloadService service = getService();
				try {
					if (service != null) {
						// 下载服务以名称为任务的键
						String name = TextUtils.isEmpty(data.getFileName()) ? data.getName() : data.getFileName();
						service.addTask(data.getType(), data.getUrl(), data.getFilePath(), name);
						service.startDownload(data.getType(), name);
					}
				} catch (RemoteException e) {
					Logger.error(e);
				}
				// Unbinds once the attempt is over, whether the task was queued, the service was
				// null or a RemoteException was thrown.
				ServiceBinder.getInstance().unbind(context, DownloadManagerService.class, this, false);
			}
		}, android.content.Context.BIND_AUTO_CREATE, true);
	}

	/**
	 * 自动下载直接开始，否则先请用户确认
	 */
	public static void download(final Activity activity, boolean isAuto, final DownloadData data) {
		// A null activity cannot host a dialog, so it goes straight to the single download call,
		// which then returns without queuing anything.
		if (isAuto || activity == null) {
			download(activity, data);
			return;
		}
		// The dialog shows only the task name. OK queues the download, and Cancel does nothing.
		new AlertDialog.Builder(activity)
				.setMessage(data.getName())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(activity, data);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
