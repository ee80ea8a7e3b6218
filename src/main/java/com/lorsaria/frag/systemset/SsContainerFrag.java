/*
 * Hosts the system settings screens as child fragments in one container. The settings hub comes
 * first; about, feedback and help are swapped in from the hub and swapped out again by their back
 * buttons. Each child is created on first use and kept in a field, so later visits reattach the
 * same instance. Forward moves slide in from the right, and returns to the hub slide in from the
 * left. The hub's back tap goes to the SsMainCallBack, and submitted feedback is posted to the
 * server.
 */
package com.lorsaria.frag.systemset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.R;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;

import java.util.HashMap;

public class SsContainerFrag extends Fragment {
    public static final String TAG = SsContainerFrag.class.getSimpleName();


    FragmentManager fm;

    SsMainCallBack callback;
    SsHelpFrag helpFrag;

    public static SsContainerFrag newInstance(SsMainCallBack callback) {
        SsContainerFrag frag = new SsContainerFrag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager keeps the swapped screens inside this fragment; it must be
        // set before onCreateView calls attachCenter.
        fm = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_container, container, false);
        // Runs on every view creation, so the hub is the screen shown whenever this container's
        // view is rebuilt.
        attachCenter();
        return view;
    }


    public void attachIn(Fragment frag) {
        FragUtils.attach(fm, frag, R.id.container, TAG, R.anim.in_from_right, R.anim.out_to_left);
    }

    public void attachOut(Fragment frag) {
        FragUtils.attach(fm, frag, R.id.container, TAG, R.anim.in_from_left, R.anim.out_to_right);
    }

    public interface SsMainCallBack {
        void backup();
    }

    private SsCenterFrag centerFrag;

    void attachCenter() {
        if (centerFrag == null) {
            centerFrag = SsCenterFrag.newInstance(new SsCenterFrag.SsCenterCallBack() {
                @Override
                public void feedback() {
                    attachFeedBack();
                }

                @Override
                public void help() {
                    attachHelp();
                }

                @Override
                public void backup() {
                    if (callback != null) {
                        callback.backup();
                    }
                }

                @Override
                public void aboutUs() {
                    attachAboutUs();
                }
            });
        }
        // Attached with no animation, unlike the other screens, which go through attachIn or
        // attachOut.
        FragUtils.attach(fm, centerFrag, R.id.container, TAG);
    }

    private SsAboutUsFrag aboutFrag;

    void attachAboutUs() {
        if (aboutFrag == null) {
            aboutFrag = SsAboutUsFrag.newInstance(new SsAboutUsFrag.SsAboutUsCallBack() {
                @Override
                public void backup() {
                    attachOut(centerFrag);
                }
            });
        }
        attachIn(aboutFrag);
    }

    private SsFeedbackFrag feedbackFrag;
    /**
     * Kept in a field, unlike the other callbacks, and given to the single feedback fragment; a
     * submit posts the text through FeedBack with this container as its context.
     */
    private SsFeedbackFrag.FeedbackCallBack feedbackCallback =
            new SsFeedbackFrag.FeedbackCallBack() {
                @Override
                public void submit(String content) {
                    new FeedBack(SsContainerFrag.this, content).send();
                }

                @Override
                public void backup() {
                    attachOut(centerFrag);
                }
            };

    void attachFeedBack() {
        if (feedbackFrag == null) {
            feedbackFrag = SsFeedbackFrag.newInstance(feedbackCallback);
        }
        attachIn(feedbackFrag);
    }


    void attachHelp() {
        if (helpFrag == null) {
            helpFrag = SsHelpFrag.newInstance(new SsHelpFrag.SsHelpCallBack() {
                @Override
                public void backup() {
                    attachOut(centerFrag);
                }
            });
        }
        attachIn(helpFrag);
    }

    /**
     * Posts feedback text as form parameters to the feedback endpoint; on success it shows a toast
     * and returns to the hub.
     */
    private class FeedBack extends NetCallBack<String> {

        protected String content;

        public FeedBack(Object context, String content) {
            super(context);
            this.content = content;
        }

        @Override
        public HttpHandler<String> send() {
            HashMap<String, String> param = SsConstant.feedback(content);
            return post(SsConstant.feeback, param);
        }

        @Override
        public void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
            // Shows reqResult.msg as sent back, so the wording of the confirmation comes from the
            // server reply.
            Toast.makeText(SsContainerFrag.this.getActivity(), reqResult.msg, Toast.LENGTH_SHORT).show();
            attachOut(centerFrag);
        }

        @Override
        protected TypeToken<ReqResult<String>> genTypeToken() {
            // The anonymous subclass keeps the full generic type, so Gson parses the reply as a
            // ReqResult of String.
            return new TypeToken<ReqResult<String>>() {
            };
        }
    }

}
