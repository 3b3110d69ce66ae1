/*
 * Runs once per process to fill static fields that the rest of the app reads: context, package
 * name, version name, device id, screen size and a network flag. In order, it sets the payment
 * parameters, pushes package name, settings and context into the library config, initialises the
 * toast, theme and string helpers, and registers a payment listener. It then reads package info,
 * collects device data and starts StartupThread. For some subscriber ids it also registers a
 * connectivity receiver. Static accessors share favourites and the note colour and icon tables
 * app-wide.
 */
package com.tormelin;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.payment.PaymentListener;
import com.tormelin.favorite.data.FavoriteItem;
import com.tormelin.home.ConnectChangeBroadcastReceiver;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.ThemeCacheManager;
import com.changdupay.config.params.PayConfig;
import com.changdupay.core.PayManager;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

public class ApplicationInit extends Application {
	public static String packageName;

	public static long startupTime;

	public static String versionName = null;
	public static String appVersionCode = null;
	/**
	 * This placeholder holds only until onCreate replaces it with the value from
	 * ClickGuard.getDeviceId.
	 */
	public static String deviceId = "00000000";
	public static String screenSize = null;
	public static String extraInfo = null;
	public static boolean isDebug = false;

	public static Context appContext;
	
	private ConnectChangeBroadcastReceiver connectReceiver;

	// 收藏相关列表
	private static ArrayList<FavoriteItem> favoriteItems;
	private static FavoriteItem currentFavorite;

	// 笔记颜色
	private static int[] noteColors = new int[] { Color.rgb(246, 45, 43),
			Color.rgb(234, 224, 55), Color.rgb(43, 243, 246),
			Color.rgb(68, 234, 55), Color.rgb(119, 55, 234) };
	// 标记颜色名称
	private static String[] noteColorNames = new String[] { "RGB(246,45,43)",// 大红
			"RGB(234,224,55)",// 金黄
			"RGB(43,243,246)",// 冰蓝
			"RGB(68,234,55)",// 草绿
			"RGB(119,55,234)" // 紫色
	};
	
	// 笔记图标
	private static int[] noteIcons = new int[] { R.drawable.note_red,
		R.drawable.note_yellow, R.drawable.note_blue, R.drawable.note_green,
		R.drawable.note_purple, R.drawable.note_gray};

	public static boolean isTrial = false;

	public static boolean isOffline = false;
	
	public static boolean isLogging = false;
	
	// 是否联通网络
	public static boolean isUnicomNetwork = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// appContext must be set before loadResourceBitmap or the library config use it.
		appContext = getApplicationContext();
		
		packageName = getPackageName();
		
		initPaymentConfig();

		com.tormelin.changdulib.config.LibConfig.setPackageName(packageName);
		com.tormelin.changdulib.config.LibConfig.setLibSetting(AppConfig.getInstance().getLibSetting());
		com.tormelin.changdulib.config.LibConfig.setContext(appContext);

		ToastUtil.init();
		ThemeCacheManager.init();
		
		StringUtil.init(appContext, 2);
		PayManager.INSTANCE.setListener(1, new PaymentListener());
		
		Logger.setLevelMask(31);
		
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		com.tormelin.util.DeviceInfo.init();
		
		// The version code is a fixed string, not read from the package info.
		appVersionCode = Integer.toString(40);
		deviceId = ClickGuard.getDeviceId(appContext);
		int[] size = ClickGuard.getScreenSize();
		
		// Width and height are joined with no separator, e.g. 480 and 800 give "480800".
		screenSize = size[0] + "" + size[1];
		
		new StartupThread(this).start();

		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tel.getSubscriberId(); // 获取IMSI号
	
		// The receiver is registered only when the subscriber id starts with the fixed prefix and
		// the package name equals com.tormelin ignoring case. isUnicomNetwork is set only if the
		// current network check also passes.
		if(!TextUtils.isEmpty(imsi) && imsi.startsWith("46001") && getPackageName().compareToIgnoreCase("com.tormelin") == 0){
			//联通sim卡的网络检查
			if(com.tormelin.download.DownloadHelper.isUnicomNetwork()){
				//当前网络为联通网络
				isUnicomNetwork = true;
			}
	
			try {
				//监听网络变化
					if (null == connectReceiver) {
					    connectReceiver = new ConnectChangeBroadcastReceiver();
					}	
					 // The receiver listens for CONNECTIVITY_ACTION. Registration errors are
					 // logged, not thrown.
					 IntentFilter filter = new IntentFilter();
					 filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					 registerReceiver(connectReceiver, filter); 
			}catch (Exception e) {
				Logger.print(e);
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	// 初始化支付参数
	private void initPaymentConfig() {
		// 支付参数配置
		PayConfig.chargeCompanyNumber = 5001L;
		PayConfig.appCode = "5";
		PayConfig.monthlyOrderName = "";
		PayConfig.monthlySmsFormat = "";
		PayConfig.dxPayId = 7777L;
		PayConfig.unicomSmsFormat = "";
	}
	
	public static ArrayList<FavoriteItem> getFavoriteItems() {
		return favoriteItems;
	}

	public static void setFavoriteItems(ArrayList<FavoriteItem> favoriteItems) {
		ApplicationInit.favoriteItems = favoriteItems;
	}

	public static FavoriteItem getCurrentFavorite() {
		return currentFavorite;
	}

	public static void setCurrentFavorite(FavoriteItem currentFavorite) {
		ApplicationInit.currentFavorite = currentFavorite;
	}

	public static int[] getNoteColors() {
		return noteColors;
	}

	public static void setNoteColors(int[] noteColors) {
		ApplicationInit.noteColors = noteColors;
	}
	
	public static int[] getNoteIcons() {
		return noteIcons;
	}

	public static void setNoteIcons(int[] noteIcons) {
		ApplicationInit.noteIcons = noteIcons;
	}

	public static String[] getNoteColorNames() {
		return noteColorNames;
	}
	
	/**
	 * Decodes with default options and returns null when decoding throws.
	 */
	public static Bitmap loadResourceBitmap(int resId){
		Bitmap bitmap;
		try{
			BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeResource(appContext.getResources(), resId, bitmapFatoryOptions);
		}catch(Exception ex){
			Logger.e(ex);
			bitmap = null;
		}
		return bitmap;
	}

	public static boolean showSplash = true;
}
