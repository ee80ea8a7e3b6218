/*
 * Lets the user pick one of two registration roles, reporting 1 for btn1 and 2 for btn2 to the
 * owner through choiceRole.
 */
package com.lorsaria.frag.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaria.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Regist2Frag extends Fragment {
    public static final String TAG = Regist2Frag.class.getSimpleName();
    /**
     * Set only by newInstance; a null callback makes both buttons do nothing.
     */
    Regist2FragCallBack callback;

    public static Regist2Frag newInstance(Regist2FragCallBack callback) {
        Regist2Frag frag = new Regist2Frag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_logregist_regist2, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    public static interface Regist2FragCallBack {
        public void choiceRole(int state);
    }

    /**
     * One handler serves both buttons and dispatches on the view id. Any other id falls to the
     * default case and is ignored.
     */
    @OnClick({R.id.btn1, R.id.btn2})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn1:
                if (callback != null) {
                    callback.choiceRole(1);
                }
                break;
            case R.id.btn2:
                if (callback != null) {
                    callback.choiceRole(2);
                }
                break;
            default:
                break;
        }
    }

}
