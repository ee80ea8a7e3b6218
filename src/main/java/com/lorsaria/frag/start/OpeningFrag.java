/*
 * Shows a splash image, checks the user's login in the background and fetches the current
 * advertising image, then hands control back through OpeningCallBack. A single delayed runnable on
 * the image view acts as the timer. Each openGuide call restarts a 2000 ms countdown, and when it
 * fires it either finishes or waits another 2000 ms until a network step has set isLogined. The
 * advert is cached on disk under a name stored in shared preferences. It is shown at once on later
 * starts and downloaded again only when the server names a different file.
 */
package com.lorsaria.frag.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.Start;
import com.lorsaria.dia.Alert;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.NetConstant;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.app.NetRefreshScope;
import com.lorsaria.nets.app.NetRefreshTeamList;
import com.lorsaria.nets.loginregist.NetGetUserInfo;
import com.lorsaria.nets.loginregist.NetLoginRegist;
import com.lorsaria.utils.ArraysUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class OpeningFrag extends Fragment
{
    public static final String TAG = com.lorsaria.frag.start.OpeningFrag.class.getSimpleName();

    /**
     * Preference key holding only the last path segment of the cached advert file; the directory
     * comes from App.getSaveFilePath.
     */
    public static final String saveAdertiesKey = "adverties_url_key";

    public static OpeningFrag newInstance(OpeningCallBack callback)
    {
        OpeningFrag openingFrag = new OpeningFrag();
        openingFrag.callback = callback;

        return openingFrag;
    }

    public void setImage(String picFile)
    {
        if (this.img1 != null && getActivity() != null)
        {
            BitmapUtils bitmaputils = new BitmapUtils(getActivity());
            bitmaputils.closeCache();
            bitmaputils.display(img1, picFile);
        }
    }

    ImageView img1;
    OpeningCallBack callback;
    private boolean isLogined = false;
    private boolean loginSuccess=false;
    /**
     * Polls the login state: isLogined is set by the advert request's finishing step, by a 401
     * from the user-info call, or by a cancel. The flag is reset before openingFinish, so each
     * setting yields one call. Until then the runnable reposts itself every 2000 ms.
     */
    private Runnable delayOpenRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (isLogined)
            {
                isLogined = false;
                if (callback != null)
                    callback.openingFinish(loginSuccess);
            }
            else
            {
                openGuide(2000);
            }
        }
    };

    public interface OpeningCallBack
    {
        public void openingFinish(boolean loginSuccess);
    }

    /**
     * Removing before posting keeps at most one pending run, so each call pushes the finish to at
     * least delayTime from now. img1 must already be set by onCreateView.
     */
    public void openGuide(int delayTime)
    {
        img1.removeCallbacks(delayOpenRunnable);
        img1.postDelayed(delayOpenRunnable, delayTime);
    }

    private String filename = null;
    private boolean fileIsExist = false;
    private boolean isLoadOpenAdvertise = false;
    private long startLoadTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cached path and its existence are read before any request so the advert success
        // handler can compare against them.
        filename = spPopFileName();
        File file = new File(filename);
        fileIsExist = file.exists();
        // Start of the 5000 ms window in which a fresh download may still replace the splash
        // image.
        startLoadTime = System.currentTimeMillis();
        String token=App.getToken().access_token;
        // With this token value only the advert is loaded, with a null eid. Otherwise the user
        // info is loaded first, and on success it loads the advert with the user's eid.
        if("010".equals(token))
        {
            loadOpenAdvertise(null);
        }
        else
        {
            loadUserinfo();
            NetRefreshTeamList.refreshTeamlist(this);
            NetRefreshScope.refreshScope(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_start_opening, container, false);
        img1 = (ImageView) view.findViewById(R.id.img1);
        // A cached advert from an earlier run is shown immediately; the countdown starts either
        // way.
        if (fileIsExist)
        {
            setImage(filename);
        }
        openGuide(2000);
        return view;
    }

    protected void loadOpenAdvertise(final String eid)
    {
        // The flag makes the request run at most once per fragment instance.
        if (!isLoadOpenAdvertise)
        {
            isLoadOpenAdvertise = true;
            NetCallBack<ArrayList<Start.OpeningInfo>> request = new NetCallBack<ArrayList<Start.OpeningInfo>>(this)
            {
                @Override
                public HttpHandler<String> send()
                {
                    return get(NetLoginRegist.opening, NetLoginRegist.opening(eid));
                }

                @Override
                protected TypeToken<ReqResult<ArrayList<Start.OpeningInfo>>> genTypeToken()
                {
                    return new TypeToken<ReqResult<ArrayList<Start.OpeningInfo>>>()
                    {
                    };
                }

                @Override
                protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<Start.OpeningInfo>> reqResult)
                {

                    // Only the first non-null entry is used. A cover of "ad/pic.jpg" gives the
                    // name "pic.jpg" and a target of the save path plus "pic.jpg". The download is
                    // skipped when that target equals the cached path and the file exists.
                    Start.OpeningInfo openingInfo = ArraysUtils.getFirstNotNull(reqResult.data);

                    if (openingInfo != null && !TextUtils.isEmpty(openingInfo.cover))
                    {
                        String conver = openingInfo.cover;
                        String url = App.appendResUrl(conver);
                        String value = popSimpleFileName(conver);
                        String newFileName = new StringBuilder(App.getSaveFilePath()).append(value).toString();
                        if (!newFileName.equals(filename) || !fileIsExist)
                        {
                            loadFile(url, newFileName);
                        }
                    }
                }

                @Override
                public void failure(HttpException error, String msg)
                {

                }

                // Runs on success or error. It restarts the countdown and marks login done, so the
                // next timer run finishes with the current loginSuccess.
                @Override
                protected void finishing(boolean isError)
                {
                    openGuide(2000);
                    if (!isLogined)
                        isLogined = true;
                }
            };
            request.send();
        }
    }

    void loadUserinfo()
    {
        NetGetUserInfo request = new NetGetUserInfo(this)
        {
            @Override
            public HttpHandler<String> send()
            {
                setProgressCallBack(null);
                return super.send();
            }

            @Override
            public void result()
            {
                // A successful profile load marks login as good and chains the advert request with
                // the user's eid. isLogined is left for the advert's finishing step to set.
                loginSuccess=true;
                loadOpenAdvertise(String.valueOf(App.getUserInfo().eid));
            }

            @Override
            protected boolean loginFailure(HttpException error, String msg)
            {
                // Only a 401 is treated as handled here, and it ends the opening with loginSuccess
                // false. Other codes return false.
                boolean result=false;
                if (error.getExceptionCode() == 401)
                {
                    isLogined = true;
                    loginSuccess=false;
                    result=true;
                }
                return result;
            }

            @Override
            public void onCancel(CharSequence msg, DialogFragment dialog)
            {
                isLogined = true;
                loginSuccess=false;
            }

            // On other failures a non-cancelable alert is attached with this request passed to it.
            // isLogined stays false meanwhile, so the timer keeps reposting.
            @Override
            public void failure(HttpException error, String msg)
            {
                CharSequence errorMsg="无法获得网络数据";
                Alert alert=Alert.attach(OpeningFrag.this, errorMsg, App.reconnect, "登录", this);

                if(alert!=null)
                {
                    alert.setCancelable(false);
                }
            }
        };
        request.send();
    }

    protected void loadFile(String url, final String newFileName)
    {
        HttpUtils httpUtils = new HttpUtils(NetConstant.DEFAULT_TIME_OUT);
        httpUtils.download(url, newFileName, new RequestCallBack<File>()
        {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo)
            {
                // Only a download that lands within 5000 ms of onCreate, on a run with no cached
                // image, replaces the splash. It also restarts the 2000 ms countdown so the new
                // image stays visible; a download finishing at 3200 ms delays the exit to at least
                // 5200 ms. The name is saved either way, so a later start shows it from disk.
                if (System.currentTimeMillis() - startLoadTime <= 5000 && !fileIsExist)
                {
                    openGuide(2000);
                    setImage(newFileName);
                }
                spSaveFileName(newFileName);
                LogUtils.e(TAG, "load_url：", url, "    newFileName：" + newFileName);

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {

            }
        });
    }

    /**
     * Stores just the file name, so spPopFileName can rebuild the full path under the save
     * directory.
     */
    public static void spSaveFileName(String path)
    {

        String value = popSimpleFileName(path);
        App.sp().edit().putString(saveAdertiesKey, value).commit();
    }

    public static void spRemoveFileName()
    {
        App.sp().edit().putString(saveAdertiesKey, null).commit();
    }

    public static String spPopFileName()
    {
        String result = App.sp().getString(saveAdertiesKey, null);
        return new StringBuilder(App.getSaveFilePath()).append(result).toString();
    }

    /**
     * Returns the text after the last '/', or null for null or empty input. "a/b/c.png" gives
     * "c.png". A trailing slash is dropped by split, so "a/b/" gives "b", and "/" splits to an
     * empty array and gives null.
     */
    public static String popSimpleFileName(String path)
    {
        String value = null;
        if (!TextUtils.isEmpty(path))
        {
            String[] array = path.split("/");
            if (array != null && array.length > 0)
                value = array[array.length - 1];
        }
        return value;
    }

}
