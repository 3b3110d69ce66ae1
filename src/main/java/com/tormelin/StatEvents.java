/*
 * Gathers the ids and labels used for usage statistics, plus a thin static front to StatAgent.
 * Event ids are numeric strings in five runs, from 10001 up to 50003. Labels are names made of
 * segments joined by underscores. Every method except onStart and onStop passes its arguments
 * unchanged to StatAgent.getInstance(), so this class keeps no state, and the order of recording
 * is whatever order callers use. Nothing in this file ties a given id to a given label; a caller
 * picks both when it calls onEventWithLabel.
 */
package com.tormelin;

import android.content.Context;

import java.util.Map;

public class StatEvents {
    /**
     * Thirty consecutive ids, 10001 through 10030, each constant named after its own value. A new
     * id should take an unused number, since two constants with one value would be recorded as the
     * same event.
     */
    public static final String eventCode10001 = "10001";
    public static final String eventCode10002 = "10002";
    public static final String eventCode10003 = "10003";
    public static final String eventCode10004 = "10004";
    public static final String eventCode10005 = "10005";
    public static final String eventCode10006 = "10006";
    public static final String eventCode10007 = "10007";
    public static final String eventCode10008 = "10008";
    public static final String eventCode10009 = "10009";
    public static final String eventCode10010 = "10010";
    public static final String eventCode10011 = "10011";
    public static final String eventCode10012 = "10012";
    public static final String eventCode10013 = "10013";
    public static final String eventCode10014 = "10014";
    public static final String eventCode10015 = "10015";
    public static final String eventCode10016 = "10016";
    public static final String eventCode10017 = "10017";
    public static final String eventCode10018 = "10018";
    public static final String eventCode10019 = "10019";
    public static final String eventCode10020 = "10020";
    public static final String eventCode10021 = "10021";
    public static final String eventCode10022 = "10022";
    public static final String eventCode10023 = "10023";
    public static final String eventCode10024 = "10024";
    public static final String eventCode10025 = "10025";
    public static final String eventCode10026 = "10026";
    public static final String eventCode10027 = "10027";
    public static final String eventCode10028 = "10028";
    public static final String eventCode10029 = "10029";
    public static final String eventCode10030 = "10030";
    /**
     * Labels are written as Unicode escapes, which the compiler turns into the characters
     * themselves, so the runtime strings hold no backslashes. The shelf menu labels share their
     * first two segments and differ only in the last.
     */
    public static final String labelShelfMenuRecentRead = "\u4e66\u67b6_\u83dc\u5355_\u6700\u8fd1\u9605\u8bfb";
    public static final String labelShelfMenuLocalFiles = "\u4e66\u67b6_\u83dc\u5355_\u672c\u5730\u6587\u4ef6";
    public static final String labelShelfMenuShakeShare = "\u4e66\u67b6_\u83dc\u5355_\u6447\u6447\u5206\u4eab";
    public static final String labelShelfMenuWifiTransfer = "\u4e66\u67b6_\u83dc\u5355_wifi\u4f20\u8f93";
    public static final String labelShelfMenuBookmarks = "\u4e66\u67b6_\u83dc\u5355_\u4e66\u7b7e";
    public static final String labelShelfMenuFavorites = "\u4e66\u67b6_\u83dc\u5355_\u6536\u85cf";
    public static final String labelShelfMenuAppRecommend = "\u4e66\u67b6_\u83dc\u5355_\u5e94\u7528\u63a8\u8350";
    public static final String labelShelfMenuSettings = "\u4e66\u67b6_\u83dc\u5355_\u8bbe\u7f6e";
    public static final String labelShelfMenuAbout = "\u4e66\u67b6_\u83dc\u5355_\u5173\u4e8e";
    /**
     * Shelf button labels have the same first segment as the menu labels, a different second
     * segment, then the button's name.
     */
    public static final String labelShelfButtonLogin = "\u4e66\u67b6_\u6309\u94ae_\u767b\u5f55";
    public static final String labelShelfButtonBookStore = "\u4e66\u67b6_\u6309\u94ae_\u4e66\u57ce";
    public static final String labelShelfButtonMenu = "\u4e66\u67b6_\u6309\u94ae_\u83dc\u5355";
    public static final String labelShelfButtonLastRead = "\u4e66\u67b6_\u6309\u94ae_\u4e0a\u6b21";
    public static final String labelShelfButtonReviews = "\u4e66\u67b6_\u6309\u94ae_\u8bc4\u9605\u6c47";
    public static final String labelShelfButtonSearch = "\u4e66\u67b6_\u6309\u94ae_\u641c\u7d22";
    public static final String labelShelfButtonListMode = "\u4e66\u67b6_\u6309\u94ae_\u5217\u8868\u6a21\u5f0f";
    public static final String labelShelfButtonListSearch = "\u4e66\u67b6_\u6309\u94ae_\u5217\u8868\u641c\u7d22";
    public static final String labelShelfButtonShelfMode = "\u4e66\u67b6_\u6309\u94ae_\u4e66\u67b6\u6a21\u5f0f";
    /**
     * Sort option labels under the same shelf prefix, with the sort choice as the last segment.
     */
    public static final String labelShelfSortFoldersFirst = "\u4e66\u67b6_\u6392\u5e8f_\u6587\u4ef6\u5939\u5728\u524d";
    public static final String labelShelfSortFoldersLast = "\u4e66\u67b6_\u6392\u5e8f_\u6587\u4ef6\u5939\u5728\u540e";
    public static final String labelShelfSortByName = "\u4e66\u67b6_\u6392\u5e8f_\u6309\u4e66\u7c4d\u540d\u79f0\uff08A-Z\uff09";
    public static final String labelShelfSortByAddedTime = "\u4e66\u67b6_\u6392\u5e8f_\u6309\u5165\u67b6\u65f6\u95f4\uff08\u65b0-\u65e7\uff09";
    public static final String labelShelfSortByReadTime = "\u4e66\u67b6_\u6392\u5e8f_\u6309\u9605\u8bfb\u65f6\u95f4\uff08\u65b0-\u65e7\uff09";
    /**
     * From here to 20007, ids and labels alternate: each 2xxxx id from 20001 to 20006 is followed
     * by one label.
     */
    public static final String labelShelfCloudShelfEntry = "\u4e66\u67b6_\u3010\u7545\u8bfb\u4e66\u57ce\u770b\u4e66\u3011\uff08\u4e91\u4e66\u67b6\u5165\u53e3\uff09";
    public static final String eventCode20001 = "20001";
    public static final String labelShelfSyncNow = "\u4e66\u67b6_\u7acb\u5373\u540c\u6b65";
    public static final String eventCode20002 = "20002";
    public static final String labelShelfAutoSyncSettings = "\u4e66\u67b6_\u81ea\u52a8\u540c\u6b65\u8bbe\u7f6e";
    public static final String eventCode20003 = "20003";
    public static final String labelShelfSyncLocalBooksOption = "\u4e66\u67b6_\u540c\u6b65\u672c\u5730\u4e66\u7c4d\u9009\u9879";
    public static final String eventCode20004 = "20004";
    public static final String labelShelfNoticeEntry = "\u4e66\u67b6_\u516c\u544a\u5165\u53e3";
    public static final String eventCode20005 = "20005";
    public static final String labelSidebarMessageBadge = "\u4fa7\u8fb9\u680f_\u79c1\u4fe1\u7ea2\u70b9";
    public static final String eventCode20006 = "20006";
    public static final String labelShelfUserCenterBadge = "\u4e66\u67b6_\u4e2a\u4eba\u4e2d\u5fc3\u7ea2\u70b9";
    /**
     * 20007 through 20028 have no labels beside them and stand alone as ids.
     */
    public static final String eventCode20007 = "20007";
    public static final String eventCode20008 = "20008";
    public static final String eventCode20009 = "20009";
    public static final String eventCode20010 = "20010";
    public static final String eventCode20011 = "20011";
    public static final String eventCode20012 = "20012";
    public static final String eventCode20013 = "20013";
    public static final String eventCode20014 = "20014";
    public static final String eventCode20015 = "20015";
    public static final String eventCode20016 = "20016";
    public static final String eventCode20017 = "20017";
    public static final String eventCode20018 = "20018";
    public static final String eventCode20019 = "20019";
    public static final String eventCode20020 = "20020";
    public static final String eventCode20021 = "20021";
    public static final String eventCode20022 = "20022";
    public static final String eventCode20023 = "20023";
    public static final String eventCode20024 = "20024";
    public static final String eventCode20025 = "20025";
    public static final String eventCode20026 = "20026";
    public static final String eventCode20027 = "20027";
    public static final String eventCode20028 = "20028";
    /**
     * Text reader labels share one first segment. Some add a further segment for a sub-action,
     * such as the comment entry's comment and reward buttons.
     */
    public static final String labelReaderBookmark = "\u6587\u672c\u9605\u8bfb_\u4e66\u7b7e";
    public static final String labelReaderCatalog = "\u6587\u672c\u9605\u8bfb_\u76ee\u5f55";
    public static final String labelReaderBrightness = "\u6587\u672c\u9605\u8bfb_\u4eae\u5ea6";
    public static final String labelReaderAutoScroll = "\u6587\u672c\u9605\u8bfb_\u6eda\u5c4f";
    public static final String labelReaderJump = "\u6587\u672c\u9605\u8bfb_\u8df3\u8f6c";
    public static final String labelReaderDayNightMode = "\u6587\u672c\u9605\u8bfb_\u767d\u5929\u591c\u95f4\u6a21\u5f0f";
    public static final String labelReaderPageTurnMode = "\u6587\u672c\u9605\u8bfb_\u7ffb\u9875\u6a21\u5f0f";
    public static final String labelReaderPrevious = "\u6587\u672c\u9605\u8bfb_\u4e0a\u4e00\u7bc7";
    public static final String labelReaderNext = "\u6587\u672c\u9605\u8bfb_\u4e0b\u4e00\u7bc7";
    public static final String labelReaderSearch = "\u6587\u672c\u9605\u8bfb_\u641c\u7d22";
    public static final String labelReaderReadAloud = "\u6587\u672c\u9605\u8bfb_\u6717\u8bfb";
    public static final String labelReaderSettings = "\u6587\u672c\u9605\u8bfb_\u8bbe\u7f6e";
    public static final String labelReaderCommentEntry = "\u6587\u672c\u9605\u8bfb_\u8bc4\u8bba\u5165\u53e3";
    public static final String labelReaderCommentDone = "\u6587\u672c\u9605\u8bfb_\u8bc4\u8bba\u5165\u53e3_\u8bc4\u8bba\u529f\u80fd(\u8bc4\u8bba\u5b8c\u6210\u6309\u94ae)";
    public static final String labelReaderRewardDone = "\u6587\u672c\u9605\u8bfb_\u8bc4\u8bba\u5165\u53e3_\u6253\u8d4f\u529f\u80fd(\u6253\u8d4f\u5b8c\u6210\u6309\u94ae)";
    public static final String labelReaderNoteShareDone = "\u6587\u672c\u9605\u8bfb_\u7b14\u8bb0\u5206\u4eab\u4e66\u57ce\uff08\u7b14\u8bb0\u5b8c\u6210\u6309\u94ae\uff09";
    public static final String labelReaderLocalReadAloud = "\u6587\u672c\u9605\u8bfb_\u672c\u5730\u6717\u8bfb";
    public static final String labelReaderOnlineReadAloud = "\u6587\u672c\u9605\u8bfb_\u5728\u7ebf\u6717\u8bfb";
    public static final String labelReaderShare = "\u6587\u672c\u9605\u8bfb_\u5206\u4eab";
    /**
     * Reader menu labels go one level deeper: reader prefix, menu segment, then the item.
     */
    public static final String labelReaderMenuPageTurnVertical = "\u6587\u672c\u9605\u8bfb_\u83dc\u5355_\u7ffb\u9875_\u4e0a\u4e0b\u7ffb\u9875";
    public static final String labelReaderMenuPageTurnHorizontal = "\u6587\u672c\u9605\u8bfb_\u83dc\u5355_\u7ffb\u9875_\u5de6\u53f3\u7ffb\u9875";
    public static final String labelReaderMenuRecommendEntry = "\u6587\u672c\u9605\u8bfb_\u83dc\u5355_\u63a8\u8350\uff08\u4ec5\u5165\u53e3\uff09";
    /**
     * 30001 through 30006 each sit right before a label, in the same alternating pattern as the
     * start of the 2xxxx run.
     */
    public static final String eventCode30001 = "30001";
    public static final String labelReaderMenuEndRecommendGuess = "\u6587\u672c\u9605\u8bfb_\u83dc\u5355_\u5c3e\u9875\u63a8\u83501\uff08\u731c\u4f60\u559c\u6b22\uff09";
    public static final String eventCode30002 = "30002";
    public static final String labelReaderMenuEndRecommendUnread = "\u6587\u672c\u9605\u8bfb_\u83dc\u5355_\u5c3e\u9875\u63a8\u83502\uff08\u60a8\u7684\u672a\u8bfb\uff09";
    public static final String eventCode30003 = "30003";
    public static final String labelReaderMenuAuthFailRecommend = "\u6587\u672c\u9605\u8bfb_\u83dc\u5355_\u9274\u5b9a\u5931\u8d25\u63a8\u8350\u603b\u91cf\uff08\u4e66\u7c4d\u70b9\u51fb\uff09";
    public static final String eventCode30004 = "30004";
    /**
     * The three read-aloud labels here contain no underscore, so unlike the reader labels above
     * they are single-segment names.
     */
    public static final String labelIflytekOnlineReadAloud = "\u8baf\u98de\u5728\u7ebf\u6717\u8bfb";
    public static final String eventCode30005 = "30005";
    public static final String labelIflytekOfflineReadAloud = "\u8baf\u98de\u79bb\u7ebf\u6717\u8bfb";
    public static final String eventCode30006 = "30006";
    public static final String labelTingtingReadAloud = "\u542c\u542c\u6717\u8bfb";
    /**
     * Eight store ids, 40001 through 40008. The store labels that follow 40007 use their own first
     * segment.
     */
    public static final String eventCode40001 = "40001";
    public static final String eventCode40002 = "40002";
    public static final String eventCode40003 = "40003";
    public static final String eventCode40004 = "40004";
    public static final String eventCode40005 = "40005";
    public static final String eventCode40006 = "40006";
    public static final String eventCode40007 = "40007";
    public static final String labelStoreHome = "\u4e66\u57ce_\u9996\u9875";
    public static final String eventCode40008 = "40008";
    public static final String labelStoreNovels = "\u4e66\u57ce_\u5c0f\u8bf4";
    public static final String labelStoreBooks = "\u4e66\u57ce_\u56fe\u4e66";
    public static final String labelStoreComics = "\u4e66\u57ce_\u6f2b\u753b";
    public static final String labelStoreMagazines = "\u4e66\u57ce_\u6742\u5fd7";
    public static final String labelStoreSearch = "\u4e66\u57ce_\u641c\u7d22";
    /**
     * Catalog labels with their own first segment. 50001 falls between the refresh label and the
     * menu label.
     */
    public static final String labelCatalogJump = "\u76ee\u5f55_\u8df3\u8f6c";
    public static final String labelCatalogFirstPage = "\u76ee\u5f55_\u9996\u9875";
    public static final String labelCatalogLastPage = "\u76ee\u5f55_\u5c3e\u9875";
    public static final String labelCatalogRefresh = "\u76ee\u5f55_\u5237\u65b0";
    public static final String eventCode50001 = "50001";
    public static final String labelCatalogMenu = "\u76ee\u5f55_\u83dc\u5355";
    /**
     * Catalog menu download labels have three segments; the middle one of the three carries the
     * digits 20 in its text.
     */
    public static final String labelCatalogMenuDownloadFree = "\u76ee\u5f55_\u83dc\u5355_\u4e0b\u8f7d\u6240\u6709\u514d\u8d39\u7ae0\u8282";
    public static final String labelCatalogMenuDownload20 = "\u76ee\u5f55_\u83dc\u5355_\u4e0b\u8f7d20\u7ae0";
    public static final String labelCatalogMenuDownloadRest = "\u76ee\u5f55_\u83dc\u5355_\u4e0b\u8f7d\u5269\u4f59\u5168\u90e8";
    public static final String eventCode50002 = "50002";
    public static final String eventCode50003 = "50003";
    /**
     * Local sign-in labels, numbered 1 to 3 by a plain digit after the escapes.
     */
    public static final String labelLocalSignInUserCenter = "\u672c\u5730\u7b7e\u52301\uff08\u4e2a\u4eba\u4e2d\u5fc3\uff09";
    public static final String labelLocalSignInReaderComment = "\u672c\u5730\u7b7e\u52302\uff08\u9605\u8bfb_\u8bc4\u8bba\uff09";
    public static final String labelLocalSignInExit = "\u672c\u5730\u7b7e\u52303\uff08\u9000\u51fa\uff09";


    /**
     * Fetches the shared StatAgent and passes it the context. Nothing here checks that init ran
     * before the other calls.
     */
    public static void init(Context ctx) {
        StatAgent.getInstance().init(ctx);
    }

    /**
     * What flush sends, and when, is decided by StatAgent alone.
     */
    public static void flush() {
        StatAgent.getInstance().flush();
    }

    /**
     * onResume and onPause pass the given context on unchanged. Calling them in matching pairs is
     * left to each screen.
     */
    public static void onResume(Context c) {
        StatAgent.getInstance().onResume(c);
    }

    public static void onPause(Context c) {
        StatAgent.getInstance().onPause(c);
    }

    /**
     * Records an id with no label and no parameters.
     */
    public static void onEvent(Context c, String eventId) {
        StatAgent.getInstance().onEvent(c, eventId);
    }

    /**
     * For example, passing eventCode50001 and labelCatalogRefresh forwards "50001" and that label
     * string exactly as given.
     */
    public static void onEventWithLabel(Context c, String eventId, String label) {
        StatAgent.getInstance().onEventWithLabel(c, eventId, label);
    }

    /**
     * Passes the same map reference on to StatAgent.
     */
    public static void onEventWithParams(Context c, String eventId, Map<String, String> params) {
        StatAgent.getInstance().onEventWithParams(c, eventId, params);
    }

    /**
     * onStart and onStop accept a context but have empty bodies, so calling them records nothing.
     */
    public static void onStart(Context c) {
    }

    public static void onStop(Context c) {
    }
}
