/*
 * One-button notice dialog. attach creates a new instance, stores the message, an optional button
 * label and the listener, and adds it under a fixed tag with a commit that allows state loss.
 * onCreateView binds the views, and onStart writes the stored texts into them. The button reports
 * the message to the listener, if there is one, and then dismisses.
 */
package com.lorsaria.dia;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.R;
import com.utils.FragUtils;

public class SigleBtnAlert extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SigleBtnAlert.class.getSimpleName();
    public static final String Frag_tag = SigleBtnAlert.class.getSimpleName();

    TextView msg;
    Button sure;

    SigleBtnAlertListener listener;

    CharSequence sureText;
    CharSequence msgText;

    public static SigleBtnAlert attach(Object context, CharSequence msg, SigleBtnAlertListener l) {
        return attach(context, msg, null, l, -1, -1);
    }

    public static SigleBtnAlert attach(Object context, CharSequence msg, CharSequence sure, SigleBtnAlertListener l) {
        return attach(context, msg, sure, l, -1, -1);
    }

    /**
     * Returns null and adds nothing when no manager is found or the manager is destroyed.
     * Animations apply only when neither id is -1.
     */
    public static SigleBtnAlert attach(Object context, CharSequence msg, CharSequence sure, SigleBtnAlertListener l, int inAnim, int outAnim) {
        SigleBtnAlert frag = null;
        FragmentManager fm = FragUtils.getFm(context);
        if (fm != null && !fm.isDestroyed()) {
            FragmentTransaction ft = fm.beginTransaction();
            if (inAnim != -1 && outAnim != -1) {
                ft.setCustomAnimations(inAnim, outAnim);
            }
            frag = new SigleBtnAlert();
            frag.setListener(l);
            frag.setData(msg, sure, l);
            // Every call adds a new instance under the same tag, so repeated calls can stack
            // dialogs.
            ft.add(frag, "default_sigle_btn_alert_dialog");
            ft.commitAllowingStateLoss();
        }
        return frag;
    }

    public void setData(CharSequence msg, CharSequence sure, SigleBtnAlertListener l) {
        this.msgText = msg;
        // A null or empty label leaves sureText unset, so the layout's own button text is kept.
        if (sure != null && sure.length() > 0) {
            this.sureText = sure;
        }
        this.listener = l;
    }

    public void setListener(SigleBtnAlertListener l) {
        this.listener = l;
    }

    void display() {
        // A null message is shown, and later reported to the listener, as an empty string.
        if (msgText == null) {
            msgText = "";
        }
        // msg and sure are bound together in onCreateView, so checking msg alone guards both.
        if (msg != null) {
            msg.setText(msgText);
            if (sureText != null) {
                sure.setText(sureText);
            }
        }
    }

    @Override
    public void onStart() {
        display();
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dia_sigle_btn_alert, container, false);
        msg = (TextView) view.findViewById(R.id.msg);
        sure = (Button) view.findViewById(R.id.sure);
        sure.setOnClickListener(this);
        return view;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The listener is called before the dialog is dismissed.
        if (v == sure) {
            if (listener != null) {
                listener.onSure(msgText, this);
                dismissAllowingStateLoss();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    public interface SigleBtnAlertListener {
        public void onSure(CharSequence msg, DialogFragment frag);
    }
}
