/*
 * Background task that sends a new nickname, gender and avatar as profile update request 30011. In
 * the background it collects parameters, compresses the avatar to JPEG, and copies name and image
 * into the result intent. When waitForResult is set, it waits for the reply and posts it to
 * UpdateResultHandler on the thread that created the task; otherwise it only fires the request.
 * That handler calls handleResponse, which finishes the activity, returning RESULT_OK and the
 * intent on success. onPreExecute shows the waiting indicator that the handler later hides.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.changdulib.util.UrlEncodeUtil;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.http.ParamEncoder;
import com.tormelin.util.file.FileListing;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class UpdateUserInfoTask extends AsyncTask {
    /**
     * Intent handed back to the caller; the background work adds "name" and "img" extras to it.
     */
    private Intent resultIntent;
    private Bitmap avatar;
    /**
     * Built in buildAndSubmit; an "img" entry makes requestUpdate POST the image instead of using
     * GET.
     */
    private HashMap<Object, Object> params;

    /**
     * A null nickname, like gender -1, keeps that field out of the request URL.
     */
    private String nickname = null;
    private int gender = -1;

    /**
     * Timeout passed to the file downloader: 120000 ms, two minutes.
     */
    public final static int TIMEOUT_MS = 120000;

    /**
     * The response XML is saved here; the file is deleted before each request, so a reply from an
     * earlier request is not parsed.
     */
    private static final String TEMP_FILE_PATH = StoragePath.ChapterPathResolver.getFullPath("/temp/editname.xml");

    private final String codeKey = "resultState/code";
    private final String errorKey = "resultState/errorList/error";
    /**
     * When true, the reply is posted to handler, which finishes the activity; when false, the
     * reply is dropped.
     */
    private boolean waitForResult = false;

    /**
     * Set only by the six-argument constructor; handleResponse needs it.
     */
    Activity activity;

    /**
     * Created while the task is constructed, so it delivers replies on that thread's looper.
     */
    public Handler handler = new UpdateResultHandler(this);

    /**
     * Leaves nickname null, gender -1, activity null and waitForResult false.
     */
    public UpdateUserInfoTask(Intent resultIntent, Bitmap avatar) {
        this.resultIntent = resultIntent;
        this.avatar = avatar;
    }

    public UpdateUserInfoTask(Activity activity, Intent resultIntent, Bitmap avatar, String nickname, int gender, boolean waitForResult) {
        this.resultIntent = resultIntent;
        this.avatar = avatar;
        this.nickname = nickname;
        this.gender = gender;

        this.activity = activity;
        this.waitForResult = waitForResult;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Always returns null; the reply travels through handler instead.
        return buildAndSubmit(nickname, avatar, gender);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null && activity instanceof BaseActivity)
            ((BaseActivity) activity).showWaiting(false, 0);
    }

    private String urlEncode(String target) {
        try {
            // Falls back to the raw text if encoding throws.
            return UrlEncodeUtil.encode(target, "utf-8");
        } catch (Exception e) {
            Logger.e(e);
        }
        return target;
    }

    /**
     * 构造请求参数、发送请求
     */
    private Object buildAndSubmit(String nickname, Bitmap avatar, int gender) {
        params = new HashMap<Object, Object>();
        Bundle bundle = new Bundle();
        if (nickname != null) {
            bundle.putString("name", nickname);
            // The params get the URL-encoded name, while the bundle keeps the plain text for the
            // caller.
            params.put("name", urlEncode(nickname));
        }
        if (avatar != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Compresses at JPEG quality 100 and also writes a copy to "aa.dat" in external
            // storage; a write failure is only printed, and the bytes still go into the intent and
            // the params.
            avatar.compress(Bitmap.CompressFormat.JPEG, 100, output);
            byte[] data = output.toByteArray();
            File sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "aa.dat");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(sdcardTempFile);
                out.write(data);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            resultIntent.putExtra("img", data);
            params.put("img", data);
        }
        // 性别为0x09时不放入参数
        if (gender != 0x09) {
            params.put("gender", gender);
        }

        // The bundle holds "name" only when a nickname was given, so otherwise the intent gets no
        // "name" extra.
        resultIntent.putExtras(bundle);
        submitRequest();
        return null;
    }

    private void submitRequest() {
        int flag = 1;
        String url = buildRequestUrl(flag, nickname, gender);
        if (waitForResult) {
            ProtocolData.BaseResponse res = requestUpdate(url, params);
            // Message what 0 carries the reply, possibly null, as obj; UpdateResultHandler treats
            // null as a failure.
            handler.sendMessage(handler.obtainMessage(0, res));
        } else {
            requestUpdate(url, params);
        }
    }

    /**
     * 构造请求地址
     */
    private String buildRequestUrl(int flag, String nickname, int gender) {
        NetWriter writer = new NetWriter();
        if (nickname != null) {
            writer.append("nkname", nickname);
        }
        // Gender -1 keeps "sexy" out of the URL; any other value is sent.
        if (gender != -1) {
            writer.append("sexy", gender);
        }

        return writer.url(30011);
    }

    /**
     * Must run on the activity's thread; both branches finish the activity, and only success sets
     * RESULT_OK with resultIntent.
     */
    void handleResponse(ProtocolData.BaseResponse res) {
        if (res.resultState == NdDataConst.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else {
            ToastUtil.showText(res.errMsg);
            activity.finish();
        }

    }

    public ProtocolData.BaseResponse requestUpdate(String url, HashMap<Object, Object> params) {
        ProtocolData.BaseResponse ret = null;
        // Returns null at once for null params or an empty URL.
        if (params == null || TextUtils.isEmpty(url)) {
            return ret;
        }

        byte[] imageData = (byte[]) params.get("img");

        DownloadSwitch.FileDownloader downloader = null;
        // With image bytes the request is a POST carrying the encoded image; without them it is a
        // GET with every field in the URL.
        if (imageData != null) {
            byte[] postData = null;
            ParamEncoder.Param param = new ParamEncoder.Param("img", imageData);
            try {
                postData = ParamEncoder.encode(param);
                downloader = DownloadHelper.create(DownloadSwitch.DownloadMethod.post);
                downloader.setPostData(postData);
            } catch (Exception e) {
                // 编码失败时返回 null
                Logger.e(e);
                return ret;
            }
        } else {
            downloader = DownloadHelper.create(DownloadSwitch.DownloadMethod.get);
        }
        // The encoding type from ParamEncoder is set for both POST and GET.
        downloader.setEncType(ParamEncoder.getEncType());
        // clear cached file
        File responseFile = new File(TEMP_FILE_PATH);
        responseFile.delete();
        // download
        ResultMessage msg = downloader.downloadFileSync(url, TEMP_FILE_PATH, true, TIMEOUT_MS);


        // load exist data
        File xmlFile = new File(TEMP_FILE_PATH);
        // parse
        if (msg.getCode() == 0 && xmlFile.exists()) {
            // 读取文件并解析成对象bean
            byte[] data = FileListing.readBytes(xmlFile);
            ret = ProtocolData.getInstance().new BaseResponse(data);
            // The reply is parsed only when the download code is 0 and the file exists, and a
            // non-OK result is turned into null, so callers get null for every failure.
            if (ret.resultState != NdDataConst.RESULT_OK) {
                ret = null;
            }
        }

        return ret;
    }

}
