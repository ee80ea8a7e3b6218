/*
 * Shows a static about screen. It inflates its layout, fills in the title, the app's name and its
 * version name, and passes taps on the back button to the callback given to newInstance. The
 * callback is kept only in a field, so a fragment built any other way, or built with a null
 * callback, ignores the tap.
 */
package com.lorsaria.frag.systemset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.utils.FragUtils;

public class SsAboutUsFrag extends Fragment{
    public static final String TAG = SsAboutUsFrag.class.getSimpleName();
    SsAboutUsCallBack callback;
    public interface SsAboutUsCallBack{
        void backup();
    }
    Button backup;
    TextView title;
    TextView text1;
    TextView text2;
    public static SsAboutUsFrag newInstance(SsAboutUsCallBack callback){
        SsAboutUsFrag frag = new SsAboutUsFrag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sysset_aboutus, container, false);
        backup = (Button) view.findViewById(R.id.backup);
        title = (TextView) view.findViewById(R.id.title);
        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        backup.setOnClickListener(onClickListener);
        title.setText(R.string.about_me);
        // Each label is a format resource filled with a value that FragUtils reads through the
        // current activity, so the text follows the installed app rather than a fixed string.
        String appName = App.format(R.string.title_col, FragUtils.getAppName(getActivity()));
        String appVersion =
                App.format(R.string.version_col, FragUtils.getAppVersionName(getActivity()));
        text1.setText(appName);
        text2.setText(appVersion);
        return view;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares the view instance, not its id, so only the button found in this inflation
            // triggers the callback.
            if(v == backup){
                if(callback != null){
                    callback.backup();
                }
            }
        }
    };


}
