/*
 * Sends GET and POST requests through xUtils with a shared response cache and a per-URL guard
 * against repeats of the same parameters. The current access token is first packed into the
 * parameters. Their MD5 is then checked against netHistory, and a repeat returns null without
 * sending. Each new request leaves an entry that NetCallBack.onFinish clears through remove(). A
 * successful post-once entry is the exception: it stays until clear().
 */
package com.lorsaria.nets;

import android.text.TextUtils;
import android.widget.Toast;

import com.lorsaria.App;
import com.lorsaria.entities.login.OauthToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.RetryHandler;
import com.utils.LogUtils;
import com.utils.MD5Utils;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.impl.client.DefaultHttpClient;

public class NetConstant {
    public static final String TAG = NetConstant.class.getSimpleName();
    /**
     * 默认的User-AGENT信息名称
     */
    public static String DEFAULT_USER_AGENT = "jingxiaoniu_app_android";
    /**
     * 默认的连接超时时间
     */
    public static final int DEFAULT_TIME_OUT = 30000;


    static {
        // Runs once when the class loads and sets the library's default cache expiry to ten
        // minutes.
        HttpCache.setDefaultExpiryTime(NetCallBack.tenMinExpiry);
    }

    /**
     * Keyed by URL only, so a request with different parameters replaces the stored entry for that
     * URL.
     */
    private static HashMap<String, Md5Vo> netHistory = new HashMap<>();

    public static boolean verifyIsExist(String url, String md5, boolean isPostOnce) {
        boolean result = false;
        //也有可能加载中
        Md5Vo oldVo = netHistory.get(url);
        // Only the same digest for the same URL counts as a repeat.
        if (oldVo!=null&&oldVo.md5!=null&&oldVo.md5.equals(md5)){
            //如果内容一致
            if (oldVo.isPostOnce) {
                //如果是post 只提交一次
                Toast.makeText(App.app(), "数据已经上传，无须再次上传", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(App.app(), "加载中请稍后", Toast.LENGTH_SHORT).show();
                // A repeat that is not post-once is rejected once, and then its entry is dropped
                // so the next identical call goes through.
                netHistory.remove(url);
            }
            result = true;
        }else {
            //此url 最新请求
            oldVo = new Md5Vo();
            // The entry is stored before the request is sent, so an identical call made while this
            // one is loading is rejected.
            netHistory.put(url,oldVo);
            oldVo.url=(url);
            oldVo.md5=(md5);
            oldVo.isPostOnce=(isPostOnce);
        }
        return result;
    }

    public static void clear(){
        netHistory.clear();
    }


    /**
     * 清除历史历史
     */
    public static void remove(String url,boolean isError){
        Md5Vo oldVo = netHistory.get(url);
        // A success keeps post-once entries so the same body cannot be posted again; an error
        // drops any entry so the user can retry.
        if (!isError){
            //无错误消息
            if (oldVo!=null&&!oldVo.isPostOnce){
                //非一次发送方式 可以再次点击 清除历史数据
                netHistory.remove(url);
            }
        }else {
            if (oldVo!=null){
                netHistory.remove(url);
            }
        }
    }

    public static HttpHandler<String> post(boolean isPostOnce, String url, HashMap<String, String> postParams, RequestCallBack<String> callBack) {
        // -1 makes genHttpUtils set no per-request expiry.
        return post(isPostOnce, url, postParams, callBack, -1);
    }


    /**
     * @param currRequestExpiry 获取缓存时间
     */
    public static HttpHandler<String> post(boolean isPostOnce, String url, HashMap<String, String> postParams, RequestCallBack<String> callBack, long currRequestExpiry) {
        HttpUtils http = genHttpUtils(currRequestExpiry);
        http.configSoTimeout(1000 * 90);
        HttpHandler<String> result = null;
        // pack may add access_token to the caller's own map, so both the digest and the sent body
        // include the token.
        postParams = pack(postParams);
        // Only parameters are hashed, so a request with no parameters and no token skips the
        // repeat check.
        if (postParams.size() > 0) {
            String md5 = MD5Utils.md5(postParams.toString());
            if (verifyIsExist(url,md5,isPostOnce)){
                //内容重复提交
                LogUtils.trace("数据未上传",url,postParams.keySet());
                // null tells the caller that nothing was sent; the callback gets no events for
                // this call.
                return result;
            }
            RequestParams params = new RequestParams();
            Set<String> keys = postParams.keySet();
            for (String key : keys) {
                String value = postParams.get(key);
                params.addBodyParameter(key, value);
            }
            result = http.send(HttpRequest.HttpMethod.POST, url, params, callBack);
        } else {
            result = http.send(HttpRequest.HttpMethod.POST, url, callBack);
        }
        if (App.isDebug) {
            LogUtils.e(TAG, url, String.valueOf(postParams.keySet()));
        }
        return result;
    }

    public static HttpHandler<String> get(boolean isPostOnce, String url, HashMap<String, String> postParams, RequestCallBack<String> callBack) {
        // 0 neither sets a per-request expiry nor evicts the cache.
        return get(isPostOnce, url, postParams, callBack, 0);
    }

    /**
     * get请求
     *
     * @param url        请求连接
     * @param params     参数
     * @param callBack   回调
     * @param currExpiry 缓存时间 <0 不使用缓存
     */
    public static HttpHandler<String> get(boolean isPostOnce, String url, HashMap<String, String> params, RequestCallBack<String> callBack, long currExpiry) {
        HttpUtils http = genHttpUtils(currExpiry);
        http.configSoTimeout(1000 * 30);
        HttpHandler<String> result = null;
        params = pack(params);
        if (params.size() > 0) {
            String md5 = MD5Utils.md5(params.toString());
            if (verifyIsExist(url,md5,isPostOnce)){
                LogUtils.trace("数据未上传",url,params.keySet());
                return result;
            }
            RequestParams rparams = new RequestParams();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                rparams.addQueryStringParameter(key, value);
            }
            // A request is built here only to get the full URI, query string included, so the
            // cached response for that URI can be removed before sending.
            if (currExpiry < 0) {
                HttpRequest request = new HttpRequest(HttpRequest.HttpMethod.GET, url);
                // init request & RequestParams
                request.setRequestParams(rparams);

                String reqUrl = request.getURI().toString();
                HttpUtils.sHttpCache.remove(reqUrl);
            }
            result = http.send(HttpRequest.HttpMethod.GET, url, rparams, callBack);
        } else {
            if (currExpiry < 0) {
                HttpUtils.sHttpCache.remove(url);
            }
            result = http.send(HttpRequest.HttpMethod.GET, url, callBack);
        }
        if (App.isDebug) {
            LogUtils.e(TAG, url, String.valueOf(params.keySet()));
        }
        return result;
    }

    private static HttpUtils genHttpUtils(long currRequestExpiry) {
        HttpUtils http = new HttpUtils();
        // Only a positive value overrides the library default; 0 or a negative value leaves the
        // default in place.
        if (currRequestExpiry > 0) {
            //默认请求缓存
            http.configCurrentHttpCacheExpiry(currRequestExpiry);
        }
        DefaultHttpClient httpClient = (DefaultHttpClient) http.getHttpClient();
        // Each new client retries a failed request up to 5 times.
        httpClient.setHttpRequestRetryHandler(new RetryHandler(5));
        return http;
    }

    /**
     * 打包params
     */
    private static HashMap<String, String> pack(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        OauthToken token = App.getToken();
        if (token != null) {
            String accessToken = token.access_token;
            // The token is sent only when it is non-empty and differs from the excluded literal.
            if (!TextUtils.isEmpty(accessToken) && !"010".equals(accessToken)) {
                params.put("access_token", accessToken);
            }
        }
        return params;
    }



}
