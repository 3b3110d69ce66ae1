/*
 * Loads the 10011 zone configuration and builds reusable form views for it. The fetch methods
 * either read a cached config file or start a background thread that writes it, and they report
 * results through the caller's NetCallback. The last response is held in a static field, and the
 * URL getters read from it. Each instance keeps a pool of detached FormView objects that
 * findFormView draws from before it creates a new view by reflection from an enum-to-class map.
 */
package com.tormelin.zone.style;

import android.content.Context;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataConst.ClientFrameType;
import com.tormelin.netprotocol.NdDataConst.HeroAreaType;
import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_10011;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.form.HeadAdFormView;
import com.tormelin.zone.style.view.form.HeroAreaFormView;
import com.tormelin.zone.style.view.form.HeroAreaMoreFormView;
import com.tormelin.zone.style.view.form.HeroAreaMoreInfoFormView;
import com.tormelin.zone.style.view.form.MockRectangleFormView;
import com.tormelin.zone.style.view.form.MockSquareFormView;
import com.tormelin.zone.style.view.form.MockTabButtonFormView;
import com.tormelin.zone.style.view.form.MockTabCooperateFormView;
import com.tormelin.zone.style.view.form.MockTabFlowerEggFormView;
import com.tormelin.zone.style.view.form.MockTabHomeFormView;
import com.tormelin.zone.style.view.form.MockTabRprcoFormView;
import com.tormelin.zone.style.view.form.StyleCommentApproveFormView;
import com.tormelin.zone.style.view.form.StyleCommentFormView;
import com.tormelin.zone.style.view.form.StyleDetailHastenFormView;
import com.tormelin.zone.style.view.form.StyleDetailHeroFormView;
import com.tormelin.zone.style.view.form.StyleDetailWebFormView;
import com.tormelin.zone.style.view.form.StyleLinearScrollingFormView;
import com.tormelin.zone.style.view.form.StylePyhFormView;
import com.tormelin.zone.style.view.form.StyleSignInView;
import com.tormelin.zone.style.view.form.StyleTopImgFormView;
import com.tormelin.zone.style.view.form.StyleTopTxtFormView;
import com.tormelin.zone.style.view.form.StyleWidgetMockFormView;
import com.tormelin.zone.style.view.form.StyleWidgetPageFormView;
import com.tormelin.zone.style.view.form.StyleWinAdFormView;
import com.tormelin.zone.style.view.form.StyleWinMessageFormView;
import com.tormelin.zone.style.view.form.StyleWinMixFormView;
import com.tormelin.zone.style.view.form.WinEditFormView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * State is split two ways: the config response and the class map are static and shared by every
 * instance, while the view pool and its two matchers belong to each instance.
 */
public class ZoneStyleManager {

	public static final String API_PATH = "/Service/Api.ashx?act=1001";

	public static final String ZONE_CONFIG_FILE = "zone.cfg";
	/**
	 * Resolves to "download/__zone.cfg", which getZoneConfigPath turns into an absolute path under
	 * the storage root.
	 */
	public static final String ZONE_CONFIG_DOWNLOAD_PATH ="download/__" + ZONE_CONFIG_FILE;

	/**
	 * Null until the first getFormClassMap call fills it; after that it is reused for the life of
	 * the process.
	 */
	private static HashMap<Enum<?>, Class<? extends FormView>> formClasses = null;
	/**
	 * Null until setZoneResponse is called; every getter below checks for null and falls back to
	 * null or a default.
	 */
	private static ProtocolData.Response_10011 zoneResponse;

	/**
	 * Holds views with no parent, waiting for reuse. cacheViews fills it, the obtain methods take
	 * from it, and recycleAll empties it.
	 */
	private ArrayList<FormView> cachedViews = new ArrayList<FormView>();
	/**
	 * Both matchers are built in field initializers, so each instance gets its own pair, bound to
	 * that instance.
	 */
	private MockFilter mockFilter = createMockFilter();
	private HeroAreaFilter heroFilter = createHeroFilter();

	/**
	 * If the cached file exists and no refresh is asked for, the file is read on the calling
	 * thread. Otherwise a ZoneCfgWriteTask runs on a new thread. A null request returns at once
	 * and never calls the callback.
	 */
	public static void fetchZoneConfig(
			final NetRequest request,
			boolean needRefresh, NetCallback<ProtocolData.Response_10011> callback
	) {
		if (request == null) return;
		String path = getZoneConfigPath();
		if (new File(path).exists() && !needRefresh) {
			readCachedZoneConfig(request, path, callback);
		} else {
			new Thread(new ZoneCfgWriteTask(path, needRefresh, request, callback)).start();
		}
	}

	/**
	 * Same branching as fetchZoneConfig, but the cached branch requests from the network URL and
	 * the other branch uses ZoneCfgWriteAltTask.
	 */
	public static void fetchZoneConfigWithUrl(
			final NetRequest request,
			boolean needRefresh, NetCallback<ProtocolData.Response_10011> callback
	) {
		if (request == null) return;
		String path = getZoneConfigPath();
		if (new File(path).exists() && !needRefresh) {
			requestZoneConfigFromNet(request, path, callback);
		} else {
			new Thread(new ZoneCfgWriteAltTask(path, needRefresh, request, callback)).start();
		}
	}

	static void readCachedZoneConfig(NetRequest request, String cfgPath, NetCallback<Response_10011> callback) {
		if (request == null) return;
		// The URL argument is null, so the pull relies on cfgPath. The last flag is true here and
		// false in requestZoneConfigFromNet.
		request.pull(
				NetRequest.RequestType.ACT,
				10011,
				null,
				Response_10011.class,
				null,
				cfgPath,
				new ShelfUrlPullListener(callback),
				true
		);
	}

	static void requestZoneConfigFromNet(NetRequest request, String cfgPath, NetCallback<Response_10011> callback) {
		if (request == null) return;
		String act = getZoneConfigUrl();
		// Unlike readCachedZoneConfig, this passes the URL built by getZoneConfigUrl and uses a
		// FetchUrlPullListener.
		request.pull(NetRequest.RequestType.ACT, 10011, act, Response_10011.class, null, cfgPath, new FetchUrlPullListener(callback), false);
	}

    /**
     * Returns CLIENT when no response has been stored; otherwise it maps the response's
     * clientFrameType value.
     */
    public static ClientFrameType getClientFrameType() {
        ClientFrameType type = ClientFrameType.CLIENT;
        if (zoneResponse != null) {
            type = ClientFrameType.toClientFrameType(zoneResponse.clientFrameType);
        }
        return type;
    }

    public static ProtocolData.Response_10011 getZoneResponse() {
		return zoneResponse;
	}

	public static void setZoneResponse(ProtocolData.Response_10011 response) {
		ZoneStyleManager.zoneResponse = response;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String passThrough(String params) {
	    return params;
	}

	/**
	 * Signs the searchUrl from the response through NetWriter.urlSign; returns null when no
	 * response is stored.
	 */
	public static String getSearchUrl() {
		String result = null;
		if (zoneResponse != null) {
			result = NetWriter.urlSign(zoneResponse.searchUrl);
		}
		return result;
	}


	public static String getMulityWMLAutoUrl() {
		String result = null;
		if (zoneResponse != null) {
			result = NetWriter.urlSign(zoneResponse.pandaMulityWMLAutoUrl);
		}
		return result;
	}

    public static String getInitAdvUrl() {
		String result = null;
		if (zoneResponse != null) {
			result = NetWriter.urlSign(zoneResponse.pandaInitAdvUrl);
		}
		return result;
	}

    public static String getAndroidPushUrl() {
        String result = null;
        if (zoneResponse != null) {
            result = NetWriter.urlSign(zoneResponse.pandaAndroidPushUrl);
        }
        // Adds the MacToken query parameter after the signed push URL, taking its value from
        // ClickGuard.
        result += "&MacToken=";
        result += ClickGuard.getMacToken();
        return result;
    }

	/**
	 * Unlike the getters above, this returns the stored URL without signing it.
	 */
	public static String getMulityWMLAutoActionUrl() {
		String result = null;
		if (zoneResponse != null) {
			result = zoneResponse.pandaMulityWMLAutoActionUrl;
		}
		return result;
	}

	public static String getReadByteAction(String params) {
		return buildNdAction("readbyte", params);
	}

	public static String getReadUserDoAction(String params) {
		return buildNdAction("readuserdo", params);
	}

	/**
	 * Builds the action string; for example, buildNdAction("readbyte", "id=5") gives
	 * "ndaction:readbyte(id=5)".
	 */
	public static String buildNdAction(String actionName, String params) {
		return "ndaction:" + actionName + String.format("(%s)", params);
	}
	
	/**
	 * Gives the same result as buildNdAction("readbyte", params).
	 */
	public static String buildReadByteAction(String params) {
		return "ndaction:readbyte" + String.format("(%s)", params);
	}


	public static String getZoneConfigUrl() {
	    // Asks a new NetWriter for the URL of act 10011, the same act code that both pull calls
	    // use.
	    return new NetWriter().url(10011);
	}

	public static String getZoneConfigPath() {
		return StoragePath.ChapterPathResolver.resolvePath(ZONE_CONFIG_DOWNLOAD_PATH);
	}

	/**
	 * Looks up a view in three steps. First it takes a pooled view matching the mock type derived
	 * from data. For DETAIL_HERO only, it then tries a pooled view matching the hero area type. As
	 * a last step it creates a fresh view, but only when data is non-null and ClickGuard is ready.
	 * The result can still be null.
	 */
	public <E> FormView findFormView(Context context, E data, Enum<?> formStyle) {
		FormView formView = obtainMockFormView(formStyle, StyleHelper.getMockType(data));
		if (formView == null && formStyle == NdDataConst.FormStyle.DETAIL_HERO) {//详情页
			formView = obtainHeroFormView(formStyle, StyleHelper.getHeroAreaType(data));
		}
		if (data != null && ClickGuard.isReady() && formView == null) {
			formView = createFormView(context, formStyle);
		}
		return formView;
	}

    private FormView createFormView(Context context, Enum<?> formStyle) {
        // formStyle may be a FormStyle, MockType or HeroAreaType key; any other value finds no
        // class and leads to a null return.
        Class<? extends FormView> formClass = getFormClassMap().get(formStyle);
        if (context != null && ClickGuard.isReady() && formClass != null) {
			try {
				// Each mapped class needs a public constructor taking only a Context. Any
				// reflection or constructor failure is logged and treated as "no view".
				Constructor<? extends FormView> constructor = formClass.getConstructor(Context.class);
				if (constructor != null) return constructor.newInstance(context);
			} catch (Throwable e) {
				Logger.e(e);
			}
		}
        return null;
    }

	public void cacheViews(FormView... formViews) {
		// Ignores a null or empty argument.
		if (cachedViews == null || formViews == null || formViews.length <= 0) {
			return;
		}
		for (FormView view : formViews) {
			// Skips views that are still attached to a parent, so the pool only gets views that
			// can be added to a new parent.
			if (view != null && view.getParent() == null) {
				cachedViews.add(view);
			}
		}
	}

	public FormView obtainMockFormView(Enum<?> formStyle, MockType mockType) {
		if (cachedViews == null || cachedViews.isEmpty()) {
			return null;
		}
		FormView formView = null;
		// Takes the first live view that the mock matcher accepts; recycled entries are passed
		// over and stay in the pool.
		for (FormView currentView : cachedViews) {
			if (currentView != null && !currentView.isRecycled() && mockFilter != null &&
					mockFilter.accept(currentView, formStyle, mockType)) {
				formView = currentView;
				break;
			}
		}
		// The match leaves the pool even when it is then rejected below for having a parent, so a
		// stale view is not offered again.
		cachedViews.remove(formView);
		if (formView != null && formView.getParent() != null) {
			formView = null;
		}

		return formView;
	}

	/**
	 * Same selection as obtainMockFormView, with the hero-area matcher and HeroAreaType in place
	 * of the mock matcher and MockType.
	 */
	public FormView obtainHeroFormView(Enum<?> formStyle, HeroAreaType type) {
		if (cachedViews == null || cachedViews.isEmpty()) {
			return null;
		}
		FormView formView = null;
		for (FormView currentView : cachedViews) {
			if (currentView != null && !currentView.isRecycled() && heroFilter != null &&
					heroFilter.accept(currentView, formStyle, type)) {
				formView = currentView;
				break;
			}
		}
		cachedViews.remove(formView);
		if (formView != null && formView.getParent() != null) {
			formView = null;
		}

		return formView;
	}

	/**
	 * Flags every pooled view as recycled, then empties the pool, so none of those views can be
	 * handed out again from here.
	 */
	public void recycleAll() {
		if (cachedViews == null) {
			return;
		}

		for (FormView view : cachedViews) {
			if (view != null) {
                view.setRecycledFlag();
            }
		}

		cachedViews.clear();
	}

        /**
         * The matcher gets this manager so it can work with the manager's state when deciding a
         * match.
         */
        private MockFilter createMockFilter() {
	    return new ButtonStyleMatcher(this);
	}

        private HeroAreaFilter createHeroFilter() {
	    return new HeroAreaStyleMatcher(this);
	}

	/**
	 * Keys come from three enum types (FormStyle, MockType, HeroAreaType), so formStyle may be any
	 * of them. MockTabButtonFormView serves several mock types.
	 */
	private HashMap<Enum<?>, Class<? extends FormView>> getFormClassMap() {
		// Filled on the first call only; the map is built once and never changes after that.
		if (formClasses == null) {
			formClasses = new HashMap<Enum<?>, Class<? extends FormView>>();
			formClasses.put(NdDataConst.FormStyle.WIN_AD, StyleWinAdFormView.class);
			formClasses.put(NdDataConst.FormStyle.TOP_IMG, StyleTopImgFormView.class);
			formClasses.put(NdDataConst.FormStyle.TOP_TXT, StyleTopTxtFormView.class);
			formClasses.put(NdDataConst.FormStyle.WIN_MESSAGE, StyleWinMessageFormView.class);
			formClasses.put(NdDataConst.FormStyle.WIDGET_PAGE, StyleWidgetPageFormView.class);
			formClasses.put(NdDataConst.FormStyle.WIN_MIX, StyleWinMixFormView.class);
			formClasses.put(NdDataConst.FormStyle.DETAIL_WEB, StyleDetailWebFormView.class);
			formClasses.put(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, StyleWidgetMockFormView.class);
			formClasses.put(NdDataConst.FormStyle.COMMENT, StyleCommentFormView.class);
            formClasses.put(NdDataConst.FormStyle.DETAIL_HERO, StyleDetailHeroFormView.class);//详情页角色
            formClasses.put(NdDataConst.FormStyle.DETAIL_HASTEN,StyleDetailHastenFormView.class);//详情页催更
			formClasses.put(NdDataConst.FormStyle.SIGN_IN,StyleSignInView.class);//签到
			formClasses.put(NdDataConst.FormStyle.LINEAR_SCROLLING, StyleLinearScrollingFormView.class);
			formClasses.put(NdDataConst.FormStyle.PYH_CONTENT,StylePyhFormView.class); //内容表格

			formClasses.put(NdDataConst.FormStyle.HEAD_AD, HeadAdFormView.class);

			// These MockType keys let createFormView build mock views when a MockType is passed as
			// formStyle. Three of them share MockTabButtonFormView.
			formClasses.put(NdDataConst.MockType.TAB_HOME, MockTabHomeFormView.class);
			formClasses.put(NdDataConst.MockType.TAB_COOPERATE, MockTabCooperateFormView.class);
			formClasses.put(NdDataConst.MockType.TAB_ASSORT, MockTabButtonFormView.class);
			formClasses.put(NdDataConst.MockType.DETAIL_RPRCO, MockTabRprcoFormView.class);
			formClasses.put(NdDataConst.MockType.DETAIL_FLOWER_EGG, MockTabFlowerEggFormView.class);
			formClasses.put(NdDataConst.MockType.DETAIL_COMMENT_REWARD, MockTabButtonFormView.class);
			formClasses.put(NdDataConst.MockType.ZERO_SCREEN_RECTANGLE, MockRectangleFormView.class);
			formClasses.put(NdDataConst.MockType.ZERO_SCREEN_SQUARE, MockSquareFormView.class);
			formClasses.put(NdDataConst.MockType.PYH_BAR, MockTabButtonFormView.class);

			// HeroAreaType keys, so hero-area views can also be created directly when no pooled
			// view matches.
			formClasses.put(NdDataConst.HeroAreaType.HERO, HeroAreaFormView.class);
			formClasses.put(NdDataConst.HeroAreaType.HERO_MORE, HeroAreaMoreFormView.class);
			formClasses.put(NdDataConst.HeroAreaType.HERO_MORE_INFO, HeroAreaMoreInfoFormView.class);

			formClasses.put(NdDataConst.FormStyle.WIN_EDIT, WinEditFormView.class);//带编辑图标的区域
			formClasses.put(NdDataConst.FormStyle.COMMENT_APPROVE, StyleCommentApproveFormView.class);//读者神评形式，添加赞相关功能
		}
		return formClasses;
	}

    /**
     * Decides whether a pooled view fits the requested style and mock type; obtainMockFormView
     * returns the first view it accepts.
     */
    public interface MockFilter {
        public boolean accept(FormView formView, Enum<?> formStyle, MockType mockType);
    }

    /**
     * Plays the same role for hero-area lookups in obtainHeroFormView, matching on HeroAreaType
     * instead of MockType.
     */
    public interface HeroAreaFilter {
        public boolean accept(FormView formView, Enum<?> formStyle, HeroAreaType type);
    }
}
