/*
 * Collects feedback text and hands it to the FeedbackCallBack; nothing is sent from here. One
 * click listener serves both the back button and the submit button and tells them apart by view
 * id.
 */
package com.lorsaria.frag.systemset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.utils.ValidateUtils;

public class SsFeedbackFrag  extends Fragment{

    public static final String TAG = SsFeedbackFrag.class.getSimpleName();
    public interface FeedbackCallBack{
        void submit(String content);
        void backup();
    }
    FeedbackCallBack callback;
    Button backup;
    TextView title;
    EditText edit1;
    Button btn1;
    public static SsFeedbackFrag newInstance(FeedbackCallBack callback){
        SsFeedbackFrag frag = new SsFeedbackFrag();
        frag.callback =callback;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sysset_feedback, container, false);
        backup = (Button) view.findViewById(R.id.backup);
        title = (TextView) view.findViewById(R.id.title);
        edit1 = (EditText) view.findViewById(R.id.edit1);
        btn1 = (Button) view.findViewById(R.id.btn1);
        backup.setOnClickListener(onClickListener);
        title.setText(App.optString(R.string.feedback));
        // The hint resource is parsed as HTML, so markup in the string shows as styling in the
        // empty field.
        CharSequence hint = Html.fromHtml(App.optString(R.string.feedback_hit));
        edit1.setHint(hint);
        btn1.setOnClickListener(onClickListener);
        return view;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Branches on the view id, so any view with one of these ids that uses this listener
            // is handled the same way.
            int id = v.getId();
            if(id == R.id.backup){
                if(callback != null){
                    callback.backup();
                }
            }else if(id == R.id.btn1){
                // ValidateUtils.isEmpty is given the field and the same HTML hint, and returns
                // either the text or null. Only a non-null result reaches submit.
                String content =
                        ValidateUtils.isEmpty(edit1, Html.fromHtml(App.optString(R.string.feedback_hit)));
                if(content != null){
                    if(callback != null){
                        callback.submit(content);
                    }
                }
            }
        }
    };
}
