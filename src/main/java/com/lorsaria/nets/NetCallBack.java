/*
 * Base callback for xUtils string requests that parses the JSON body into a ReqResult<T>. It also
 * drives a loading indicator and NetConstant's repeat-request history. The request helpers record
 * the URL and hand this callback to NetConstant. The library then calls onStart, onLoading and one
 * of onSuccess, onFailure or onCancelled, whose final wrappers show or dismiss the indicator, run
 * the subclass hooks and call onFinish, which updates the URL's history entry. Subclasses supply
 * the TypeToken, the typed success handler and send() for retries from an Alert.
 */
package com.lorsaria.nets;

import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.LoginRegist;
import com.lorsaria.dia.Alert;
import com.lorsaria.utils.StaticUtils;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public abstract class NetCallBack<T> extends RequestCallBack<String> implements Alert.AlertListener {
    public static final String TAG = NetCallBack.class.getSimpleName();

    /**
     * Set by every request helper before sending; onFinish uses it as the NetConstant history key.
     */
    protected String url;
    /**
     * 加载指示器
     */
    private NetProgressCallBack progressCallBack = new RocketColorProgressCallBack();
    /**
     * 宿主
     */
    protected Object context;
    /**
     * Set by onFailure so that onSuccess can tell when success() already ended the request as a
     * failure.
     */
    private boolean failed;

    /**
     * @param context Activity Fragment or View
     */
    public NetCallBack(Object context) {
        this.context = context;
    }

    public NetCallBack<T> setProgressCallBack(NetProgressCallBack progressCallBack) {
        this.progressCallBack = progressCallBack;
        return this;
    }

    @Override
    public final void onStart() {
        starting();
        if (progressCallBack != null) {
            // context is passed on unchanged; the indicator decides how to turn it into a host.
            progressCallBack.show(context);
        }
    }

    protected void starting() {

    }

    @Override
    public final void onLoading(long total, long current, boolean isUploading) {
        loading(total, current, isUploading);
        if (progressCallBack != null) {
            progressCallBack.onProgressUpdate(total, current);
        }
    }

    /**
     * loading progress
     */
    protected void loading(long total, long current, boolean isUploading) {

    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.e(TAG, getRequestUrl(), responseInfo.result);
        // Reset first, because send() can reuse this callback after an earlier failure.
        failed = false;
        success(responseInfo);
        // When success() ended in onFailure, the indicator was already dismissed and onFinish
        // already ran, so both are skipped here.
        if (failed) {
            return;
        }
        if (progressCallBack != null) {
            progressCallBack.dismiss();
        }
        onFinish(false);
    }

    public HttpHandler<String> post(String url, @Nullable HashMap<String, String> postParams) {
        this.url = url;
        // post() and postOnce() differ only in the flag that makes NetConstant keep blocking an
        // identical body after a success.
        return NetConstant.post(false, url, postParams, this);
    }

    /**
     * Post
     *
     * @param expiry     缓存时间
     */
    public HttpHandler<String> post(String url, @Nullable HashMap<String, String> postParams, int expiry) {
        this.url = url;
        return NetConstant.post(false, url, postParams, this, expiry);
    }

    public HttpHandler<String> postOnce(String url, @Nullable HashMap<String, String> postParams) {
        this.url = url;
        return NetConstant.post(true, url, postParams, this);
    }

    public HttpHandler<String> postOnce(String url, @Nullable HashMap<String, String> postParams, int expiry) {
        this.url = url;
        return NetConstant.post(true, url, postParams, this, expiry);
    }

    public HttpHandler<String> get(String url, @Nullable HashMap<String, String> params) {
        this.url = url;
        return NetConstant.get(false, url, params, this);
    }

    public HttpHandler<String> get(String url, @Nullable HashMap<String, String> params, int expiry) {
        this.url = url;
        return NetConstant.get(false, url, params, this, expiry);
    }

    public void success(ResponseInfo<String> responseInfo) {
        Type type = genTypeToken().getType();
        ReqResult<T> result;
        Gson gson = StaticUtils.gsonInstance();
        try {
            result = gson.fromJson(responseInfo.result, type);
            // A string error field is an error message and is copied to msg. Any other value, null
            // included, is copied into data.
            if (result.error instanceof String) {
                result.msg = (String) result.error;
            } else {
                //方便快捷调用
                result.data = result.error;
            }
            success(responseInfo, result);
        } catch (JsonSyntaxException e) {
            // The body did not match T, so it is parsed again with an untyped payload to recover
            // the code and error text. If that also fails, the request ends through onFailure with
            // the update prompt.
            result = new ReqResult<>();
            type = new TypeToken<ReqResult<Object>>() {
            }.getType();
            try {
                ReqResult<Object> result1 = gson.fromJson(responseInfo.result, type);
                result.msg = result1.error == null ? "请确认您所使用的软件为最新版本后重试！" : result1.error.toString();
                result.code = result1.code;
                success(responseInfo, result);
            } catch (JsonSyntaxException e1) {
                onFailure(null, "请确认您所使用的软件为最新版本后重试！");
            }
            e.printStackTrace();
        }
    }

    /**
     * 返回接口泛型实例
     */
    protected abstract TypeToken<ReqResult<T>> genTypeToken();

    /**
     * return result of response
     */
    protected abstract void success(ResponseInfo<String> responseInfo,ReqResult<T> result);

    @Override
    public final void onCancelled() {
        if (progressCallBack != null) {
            progressCallBack.dismiss();
        }
        onFinish(true);
    }

    @Override
    public final void onFailure(HttpException error, String msg) {
        failed = true;
        if (progressCallBack != null) {
            progressCallBack.dismiss();
        }
        // A 401 opens the login screen and clears all repeat-request history instead of running
        // failure() and onFinish.
        if (loginFailure(error, msg)) {
            NetConstant.clear();
        } else {
            failureLog(error, msg);
            failure(error, msg);
            onFinish(true);
        }
    }

    protected final void onFinish(boolean isError) {
        // On error the URL's history entry is always removed; on success a post-once entry is kept
        // so the same body stays blocked.
        NetConstant.remove(url, isError);
        finishing(isError);
    }

    protected boolean loginFailure(HttpException error, String msg) {
        // 未授权时跳转登录
        if (error != null && error.getExceptionCode() == 401 && App.act != null) {
            LoginRegist.startLoginRegist(App.act, LoginRegist.LOGIN_FRAG);
            return true;
        }
        return false;
    }

    /**
     * 失败请求日志
     */
    private void failureLog(HttpException error, String msg) {
        if (App.isDebug) {
            LogUtils.e(TAG, getRequestUrl());
            LogUtils.e(TAG, msg);
            if (error != null) {
                LogUtils.e(TAG, error.getMessage(), " ： ", error.getExceptionCode());
                error.printStackTrace();
            }
        }
    }

    protected void failure(HttpException error, String msg) {
        String error_msg = "当前网络不给力，请稍后重试～";
        // A library HttpException gives the generic network toast; a null error means the message
        // came from success() and is shown as is.
        if (error == null) {
            error_msg = msg;
        }
        ToastUtil.show(error_msg);
    }

    protected void finishing(boolean isError) {

    }

    /**
     * 请求出错重试
     */
    public abstract HttpHandler<String> send();

    /**
     * @param isRefresh true-->不使用缓存；false-->仍然使用缓存
     */
    public int expiry(boolean isRefresh) {
        // -1 makes NetConstant.get evict the cached response before sending; 0 sets no per-request
        // expiry.
        return isRefresh ? -1 : 0;
    }

    @Override
    public void onSure(CharSequence text, DialogFragment dialogFragment) {
        // Choosing retry in the Alert re-sends the request through the subclass.
        send();
    }

    @Override
    public void onCancel(CharSequence text, DialogFragment dialogFragment) {

    }

    /**
     * Cache lifetimes in milliseconds: 1000 × 60 × 10 = 600000 (ten minutes), and 3600000 (one
     * hour).
     */
    public static final int tenMinExpiry = 1000 * 60 * 10;
    public static final int hourExpiry = 1000 * 60 * 60;
    public static final int success = 1000;
}
