/*
 * Uploads one local image file by multipart POST and hands the resulting file URL to the abstract
 * result method. post() first asks NetConstant whether an upload keyed by the MD5 of the path is
 * already registered, then shrinks files above 256 KB in place and sends the file under the
 * files[] field, with this object as the xUtils callback. The callbacks then drive a progress
 * indicator on the given fragment: onStart shows it, and onCancelled, onSuccess and onFailure each
 * dismiss it. onSuccess and onFailure also call NetConstant.remove for the upload URL, and a reply
 * without a usable URL shows an upload-failed alert instead of calling result.
 */
package com.lorsaria.nets.load;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lorsaria.App;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.nets.NetConstant;
import com.lorsaria.nets.NetProgressCallBack;
import com.lorsaria.nets.RocketColorProgressCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.BmpUtils;
import com.utils.LogUtils;
import com.utils.MD5Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileUpload extends RequestCallBack<String> {
    public static final String TAG = FileUpload.class.getSimpleName();
    public static final String url = App.appendApiUrl("ajaxUpload");
    private NetProgressCallBack callback = new RocketColorProgressCallBack();
    private Fragment frag;
    private String filepath;

    public FileUpload(Fragment frag, String filepath) {
        this.frag = frag;
        this.filepath = filepath;
    }

    @Override
    public void onStart() {
        super.onStart();
        callback.show(frag);
    }

    @Override
    public void onCancelled() {
        callback.dismiss();
        super.onCancelled();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        callback.dismiss();
        LogUtils.e(TAG, url, responseInfo.result);
        JSONObject json = null;
        try {
            json = new JSONObject(responseInfo.result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A body that is not JSON leaves json null, which skips the files lookup and ends in the
        // failure alert.
        JSONArray arrays = null;
        if (json != null) {
            arrays = json.optJSONArray("files");
        }

        String fileUrl = null;
        if (arrays != null && arrays.length() > 0) {
            int len = arrays.length();
            // Takes the first entry that is a JSON object; if no entry is, the loop leaves json
            // null from the last optJSONObject call and no URL is read.
            for (int i = 0; i < len; i++) {
                json = arrays.optJSONObject(i);
                if (json != null) {
                    break;
                }
            }
            if (json != null) {
                fileUrl = json.optString("url");
            }
        }

        NetConstant.remove(url, false);
        if (TextUtils.isEmpty(fileUrl)) {
            // 处理上传失败
            SigleBtnAlert.attach(frag.getChildFragmentManager(), "上传失败", null);
        } else {
            result(fileUrl);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        callback.dismiss();
        NetConstant.remove(url, true);
        SigleBtnAlert.attach(frag, "上传失败", null);
    }

    public HttpHandler<String> post() {
        HttpHandler<String> handler = null;
        LogUtils.e(TAG, "upload file：", filepath);
        // 先检测是否已经在上传此文件;如果是，返回 null
        if (!NetConstant.verifyIsExist(url, MD5Utils.md5(filepath), false)) {
            File file = new File(filepath);
            if (!file.isDirectory() && file.exists() && file.canRead()) {
                // 256 * 1024 is 262144 bytes; a larger file is decoded through BmpUtils.getimage
                // and written back over the same path at quality 100, so the caller's file changes
                // on disk, and a failed save is only logged before the upload goes on.
                if (file.length() > 256 * 1024) {
                    // 图片压缩
                    Bitmap bmp = BmpUtils.getimage(filepath);
                    // 重新保存到原文件
                    try {
                        BmpUtils.saveImageToSD(filepath, bmp, 100);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                HttpUtils http = new HttpUtils();
                http.configSoTimeout(30 * 1000);
                RequestParams params = new RequestParams();
                params.addBodyParameter("files[]", file);
                handler = http.send(HttpRequest.HttpMethod.POST, url, params, this);
            }
        }
        // Null is returned when the same path is already registered as uploading, or when the path
        // is not a readable regular file; in both cases no request is sent.
        return handler;
    }

    public abstract void result(String fileUrl);

}
