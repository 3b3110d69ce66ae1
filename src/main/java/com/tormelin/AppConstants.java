/*
 * Holds the app's shared settings as public static fields: service and asset URLs, file paths
 * under a temp folder, string codes for pay channels and download actions, status numbers, device
 * model names and a host lookup table. No method here combines them; callers build requests and
 * paths from these values. Most fields are final constants. versionCode, debugEnabled and
 * wostoreUvaUrlTemplate are not final, so any class can reassign them at runtime, and later
 * readers see the new value.
 */
package com.tormelin;

import java.util.Map;

public class AppConstants {
    public static final String emptyStringFirst = "";
    public static final String emptyStringSecond = "";
    public static final String emptyStringThird = "";
    public static final String emptyStringFourth = "";
    public static final int maxSearchResults = 40;
    /**
     * The path ends in '?' and the key ends in '='. Appending path, key and a value in that order
     * needs no extra separator.
     */
    public static final String hostRedirectPath = "HostUrlRedirect.aspx?";
    public static final String hostRedirectKey = "key=";
    public static final String valueOne = "1";
    public static final String valueFive = "5";
    public static final String systemSettingName = "SYSTEM_SETTING";
    public static final int defaultTimeoutMillis = 10000;
    /**
     * Seven status numbers, 0 through 6, each named for its own value. Nothing in this class gives
     * them a meaning.
     */
    public static final int statusZero = 0;
    public static final int statusOne = 1;
    public static final int statusTwo = 2;
    public static final int statusThree = 3;
    public static final int statusFour = 4;
    public static final int statusFive = 5;
    public static final int statusSix = 6;
    public static final String sinaAdvertisementPath = "/temp/sina_advertisement.jpg";

    public static final String valueFour = "4";
    public static final String firstSmsPayKey = "FIRST_SMS_PAY_KEY";
    public static final int valueSix = 6;
    public static final int invalidId = -1;
    public static final String stringOne = "1";

    /**
     * These names line up with payChannelSms, payChannelCash and payChannelBindCash ("3", "4",
     * "5") further down, together with downloadBindCashAction, but nothing in this class links
     * them.
     */
    public static final String downloadSmsAction = "downloadsms";
    public static final String downloadCashAction = "downloadcash";
    public static final int maxRetryCount = 10;
    public static final String webPayPath = "usercenter/WebPay";
    public static final int viewTypeFour = 4;

    public static final String sdkAppId = "YOUR_SDK_APP_ID";
    public static final String loadingLogoName = "loading_logo";
    public static final String gameOrderCallbackUrl = "http://m.books.example/readerapi/WoRead/WoRead/GameOrderCallback.aspx?";
    public static final String catalogCacheName = "CatalogCache1";
    public static final String catalogUrl = "http://m.books.example/readerapi/Service/Api.ashx?act=1015";
    public static final String bookUpdateUrl = "http://m.books.example/UpdaterService/ResUpdater/request.ashx?domain=checkbookupdate";
    public static final String siteUrl = "http://www.books.example/";
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static final String qqAppId = "YOUR_QQ_APP_ID";
    public static final String baiduSearchUrl = "http://baidu.mobi/s?from=YOUR_BAIDU_PARTNER_ID&word=";
    public static final String regionCode = "TW";
    public static final String appCode = "200112";
    public static final String paySignSeed = "YOUR_PAY_SIGN_SEED";
    public static final String downloadBindCashAction = "downloadbindcash";
    /**
     * Pages bundled in the APK's asset folder. The /temp/ paths below instead start with a slash
     * and carry no root, so a caller must put a directory in front of them.
     */
    public static final String homeAssetUrl = "file:///android_asset/home.htm";
    public static final String netErrorAssetUrl = "file:///android_asset/NetConnectError.htm";
    public static final String tempHomePath = "/temp/home.htm";
    public static final String tempImagesPath = "/temp/images/";
    /**
     * Each home file name has a /temp/ counterpart below. For example, "/temp/" joined with
     * novelHomeFile gives exactly tempNovelHomePath.
     */
    public static final String defaultHomeFile = "default_home.htm";
    public static final String novelHomeFile = "novel_home.htm";
    public static final String booksHomeFile = "books_home.htm";
    public static final String magazineHomeFile = "magazine_home.htm";
    public static final String cartoonHomeFile = "cartoon_home.htm";
    public static final String tempDefaultHomePath = "/temp/default_home.htm";
    public static final String tempNovelHomePath = "/temp/novel_home.htm";
    public static final String tempBooksHomePath = "/temp/books_home.htm";
    public static final String tempMagazineHomePath = "/temp/magazine_home.htm";
    public static final String tempCartoonHomePath = "/temp/cartoon_home.htm";
    /**
     * Opaque value that nothing in this class reads or splits. It must be kept exactly as written.
     */
    public static final String encodedParams = "AGUAPQA4bqJbMQAyADAANwAxADgAMQA3ADAAJgBzAGkAZwBuAD0ANgBkADgAZAA4AGMAMQBjADEAZQAzADAANABkADUAMgA5AGIAMwA0ADQAMgBkADYAOQA4AGMAMQBmAGIAZgBiACYAcABsAGEAdABmAG8AcgBtAD0AMQAmAGwAbwBnAGkAbgA9ADIAaQBtAGUAaQA9ACYAaQBtAHMAaQA9ACYAdABpAG0AZQA9ADIAMAAxADAAMAAyADAAOQAwADgANQAxADEAMgAmAG4AYQBtAGUAPQAxADIAMAA3ADEAOAAxADcAMAAmAGEAYwBjAG8AdQBuAHQAPQByAGUAZgBsAG8AdwBlAHIAJgBuAGkAYwBrAG4AYQBt";
    public static final String versionTag = "11";
    public static final int enabledValue = 1;
    public static final int disabledValue = 0;
    public static final String payUrl = "http://m.books.example/readerapi/StoreMobile/mpay/pay.aspx?";
    /**
     * smsScheme ends in ':' and smsBodyPrefix ends in '=', so each can be followed directly by a
     * number or by message text.
     */
    public static final String smsScheme = "sms:";
    public static final String smsBodyPrefix = "body=";
    public static final String wostoreBaseUrl = "http://hpay.wostore.cn";
    public static final String mobilePayUrl = "http://mpay.paycenter.example/sjpay/pay/";
    public static final String backStepAction = "backstep";
    public static final String payChannelSms = "3";
    public static final String payChannelCash = "4";
    public static final String payChannelBindCash = "5";
    public static final String channelSix = "6";
    public static final String channelSeven = "7";
    public static final String channelEight = "8";
    public static final String channelNine = "9";
    /**
     * Exact model strings. An equals test against a reported model name matches only with the same
     * case and spacing.
     */
    public static final String deviceKindleFire = "Kindle Fire";
    public static final String deviceMeizuM9 = "meizu_m9";
    public static final String deviceM040 = "M040";
    public static final String deviceM351 = "M351";
    public static final String deviceHtcOneX = "HTC One X";
    public static final String deviceM032 = "M032";
    public static final String deviceHtcIncredibleS = "HTC Incredible S";
    public static final String deviceHtc802 = "HTC 802";
    public static final String deviceMi1Sc = "MI 1SC";
    public static final String deviceGtI9200 = "GT-I9200";
    public static final String channelFour = "4";
    public static final String apkDownloadUrl = "http://img.novels.example/resource/ViaFly.apk";
    public static final String libDownloadUrl = "http://img.novels.example/resource/libmsc.zip";
    public static final String imgHost = "http://img.books.example";
    public static final String apiBaseUrl = "http://m.books.example/readerapi/";
    public static final String apiUrl = "http://api.books.example/api.aspx";
    /**
     * Not final, so it is not inlined into other classes the way a constant would be; reads always
     * see the value last assigned.
     */
    public static int versionCode = 100112;
    /**
     * The reference is final, but the shared map is a plain HashMap. Entries can still be put or
     * removed, and access is not synchronized.
     */
    public static final Map<String, String> hostRedirectMap = new HostRedirectMap();
    /**
     * Nine 32-character hex strings, kept in the order and case written. Nothing in this class
     * looks them up.
     */
    public static final String[] deviceSignatureKeys = new String[]{"0F224B212E3A404098EBDB61CAA79804", "1B49D2C733BA49D195F21BF69B0F354F",
            "1C2D85268E8A4EAD8D45C7014EF62F75", "2FACACD15F224A36B140C263E62C1A31", "3C19D53124714CD3BEA580580909CC0B",
            "8B2EF1ACA7244D8E8FD93606808E1898", "9AEB4E5D3B36400EB0CD1A52EA5D1812", "23F9ED791394425BA316D6B35072ECA7",
            "34ED6DF271934286BB689DE8F94DEDB6"};
    public static final String[] adProviders = new String[]{"admob"};
    public static boolean debugEnabled = false;
    /**
     * Takes four %s slots, filled in order after cpid=, appid=, imsi= and usercode=. String.format
     * with only three arguments throws MissingFormatArgumentException.
     */
    public static String wostoreUvaUrlTemplate = "http://wostore.cn/UvaUri?cpid=%s&appid=%s&imsi=%s&usercode=%s";
}
