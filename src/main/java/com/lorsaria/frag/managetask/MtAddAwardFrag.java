/*
 * Shows the award-entry screen: onCreateView inflates and injects the layout and sets the title,
 * and the back button is forwarded to the host's backup(). The callback is set only by
 * newInstance, so an instance created another way, or recreated by the system through the
 * no-argument constructor, has none and back does nothing.
 */
package com.lorsaria.frag.managetask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsaria.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MtAddAwardFrag extends Fragment {
    public static final String TAG = MtAddAwardFrag.class.getSimpleName();

    @ViewInject(R.id.title)
    TextView title;

    MtAddAwardCallBack callback;

    public interface MtAddAwardCallBack {
        void backup();

        void submit();
    }

    public static MtAddAwardFrag newInstance(MtAddAwardCallBack callback) {
        MtAddAwardFrag frag = new MtAddAwardFrag();
        frag.callback = callback;

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mt_addaword, container, false);
        // ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods, so title
        // is usable only after this call.
        ViewUtils.inject(this, view);

        title.setText(R.string.award);

        return view;
    }

    @OnClick(R.id.backup)
    public void backup(View v) {
        if (callback != null) {
            callback.backup();
        }
    }

    @OnClick(R.id.btn1)
    public void submit(View v) {
    }
}
