/*
 * Runs the system settings hub. It shows the size of the app's save folder and lets the user clear
 * that folder and the shared HTTP cache, check for updates, and log out. The about, feedback, help
 * and back taps go to the SsCenterCallBack given to newInstance. ViewUtils.inject binds views and
 * click handlers from the annotations, so each @OnClick method fires for the matching id in
 * frag_sysset_main. Cache clearing runs on a background thread through DeleteCache, which
 * refreshes the size label when done, and logout wipes the session held in App before restarting
 * at the guide screen.
 */
package com.lorsaria.frag.systemset;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.Start;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.frag.start.OpeningFrag;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.utils.FileSizeUtils;
import com.utils.LogUtils;

import java.io.File;
import java.util.Set;

public class SsCenterFrag extends Fragment {
    public static final String TAG = SsCenterFrag.class.getSimpleName();

    /**
     * Implemented by the hosting container; each method is called only from a click handler here,
     * and only when a callback was supplied.
     */
    public interface SsCenterCallBack {
        void backup();

        void aboutUs();

        void feedback();

        void help();
    }

    SsCenterCallBack callback;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.text2)
    TextView text2;

    public static SsCenterFrag newInstance(SsCenterCallBack callback) {
        SsCenterFrag frag = new SsCenterFrag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sysset_main, container, false);
        // Must run before text2 is used below, because text2 is filled only by injection; it also
        // binds this class's @OnClick methods.
        ViewUtils.inject(this, view);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.system_set);
        String path = App.getSaveFilePath();
        // The folder size is measured on the main thread each time the view is created.
        Long size = FileSizeUtils.getFolderSize(new File(path));
        String fmSize = FileSizeUtils.getFormatSize(size);
        text2.setText(fmSize);
        return view;
    }

    @OnClick(R.id.backup)
    public void backup(View view) {
        if (callback != null) {
            callback.backup();
        }
    }

    @OnClick(R.id.btn1)
    public void btn1click(View view) {
        if (callback != null) {
            callback.aboutUs();
        }
    }

    @OnClick(R.id.text1)
    public void text1click(View view) {
        // A new DeleteCache is made per tap because an AsyncTask instance can be executed only
        // once.
        new DeleteCache().execute();
    }

    @OnClick(R.id.btn2)
    public void btn2click(View view) {
        // Auto popup is turned off so the listener below decides what to show for each result. The
        // listener is registered on the static UmengUpdateAgent and holds a reference to this
        // fragment, and forceUpdate then starts the check.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Yes shows the update dialog, No shows a one-button alert, NoneWifi asks for
                // confirmation first, and Timeout shows a toast; any other status gets no
                // feedback.
                switch (updateStatus) {
                    case UpdateStatus.Yes: {
                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                        break;
                    }
                    case UpdateStatus.No: {
                        SigleBtnAlert.attach(SsCenterFrag.this, "当前已经是最新版本！", null);
                        break;
                    }
                    case UpdateStatus.NoneWifi: {
                        Alert.attach(SsCenterFrag.this,
                                "当前网络不是WIFI，您还要更新吗？",
                                new Alert.AlertListener() {
                                    @Override
                                    public void onSure(CharSequence msg, DialogFragment dialog) {
                                        // Lifts the wifi-only limit before showing the dialog,
                                        // since the user has just agreed to update off wifi.
                                        UmengUpdateAgent.setUpdateOnlyWifi(false);
                                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                                    }

                                    @Override
                                    public void onCancel(CharSequence msg, DialogFragment dialog) {

                                    }
                                });
                        break;
                    }
                    case UpdateStatus.Timeout: {
                        Toast.makeText(getActivity(), "联接超时请重试~", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });
        UmengUpdateAgent.forceUpdate(getActivity());
    }

    @OnClick(R.id.btn3)
    public void btn3click(View view) {
        if (callback != null) {
            callback.feedback();
        }
    }

    @OnClick(R.id.btn4)
    public void btn4click(View view) {
        if (callback != null) {
            callback.help();
        }
    }

    @OnClick(R.id.exit)
    public void exit(View view) {
        // The dialog is made non-cancelable so it stays up until the push alias callback dismisses
        // it.
        final ProgressDialog progress =
                new ProgressDialog(getActivity());
        progress.setMessage("正在退出，请耐心等待~");
        progress.show();
        progress.setCancelable(false);
        // The HTTP cache and the token, user info and teams held in App are all cleared before the
        // alias call, so they stay cleared even if that callback never comes.
        HttpUtils.sHttpCache.clear();
        App.setToken(null);
        App.setUserInfo(null);
        App.refreshTeams(null);
        OpeningFrag.spRemoveFileName();
        // The restart waits for the push service to report the alias change; the result is logged
        // whether or not the restart ran.
        JPushInterface.setAlias(App.app(), "", new TagAliasCallback() {
            @Override
            public void gotResult(int code, String s, Set<String> set) {
                // If the fragment is detached before the callback comes back, there is no
                // activity to restart from, and the dialog's window went with the old one, so both
                // steps are skipped.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    progress.dismiss();
                    Start.start(activity, Start.FRAG_GUIDE);
                    activity.finish();
                }
                LogUtils.e(TAG, code, s, set);
            }
        });
    }

    /**
     * Clears both caches off the main thread, with a progress dialog shown for the whole run;
     * doInBackground returns null, so onPostExecute gets no data from it.
     */
    public class DeleteCache extends AsyncTask<Byte, Byte, Byte> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            // onPreExecute and onPostExecute run on the main thread, so the dialog and the size
            // label are touched only there.
            progress = new ProgressDialog(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Byte result) {
            progress.dismiss();
            String path = App.getSaveFilePath();
            Long size = FileSizeUtils.getFolderSize(new File(path));
            String fmSize = FileSizeUtils.getFormatSize(size);
            text2.setText(fmSize);
            super.onPostExecute(result);
        }

        @Override
        protected Byte doInBackground(Byte... params) {
            HttpUtils.sHttpCache.clear();
            // Deletes from the same save folder whose size the label shows, so the size recomputed
            // in onPostExecute reflects the deletion.
            FileSizeUtils.deleteFolderFile(App.getSaveFilePath(), false);
            return null;
        }
    }

}
