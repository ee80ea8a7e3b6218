/*
 * Two-button confirmation dialog built on a support DialogFragment. The attach overloads create an
 * instance, store the message, button labels and listener in fields, and add it in a transaction
 * committed with state loss allowed. Text set before the view exists stays in fields and is pushed
 * into the views in onStart. Text set after the view exists is shown at once. A click dismisses
 * the dialog and reports the stored message and this fragment to the listener.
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

public class Alert extends DialogFragment implements View.OnClickListener {

    public static final String TAG = Alert.class.getSimpleName();
    public static final String Frag_tag = Alert.class.getSimpleName();

    TextView msg;
    Button sure;
    Button cancel;

    AlertListener listener;

    CharSequence msgText;
    CharSequence sureText;
    CharSequence cancelText;

    /**
     * This passes null for both labels and -1 for both animations, so the layout's button text is
     * used with no custom animation.
     */
    public static Alert attach(Object context, CharSequence msg, AlertListener l) {
        return attach(context, msg, null, null, l, -1, -1);
    }

    public static Alert attach(Object context, CharSequence msg, CharSequence sure,
            CharSequence cancel, AlertListener l) {
        return attach(context, msg, sure, cancel, l, -1, -1);
    }

    /**
     * Returns null and adds nothing when FragUtils.getFm gives no manager or the manager is
     * destroyed. Custom labels apply only when both are non-null; passing just one leaves both
     * buttons as laid out. Animations apply only when neither id is -1.
     */
    public static Alert attach(Object context, CharSequence msg, CharSequence sure,
            CharSequence cancel, AlertListener l, int inAnim, int outAnim) {
        Alert frag = null;
        FragmentManager fm = FragUtils.getFm(context);
        if (fm != null && !fm.isDestroyed()) {
            FragmentTransaction ft = fm.beginTransaction();
            if (inAnim != -1 && outAnim != -1) {
                ft.setCustomAnimations(inAnim, outAnim);
            }
            frag = new Alert();
            frag.setMsg(msg);
            if (sure != null && cancel != null) {
                frag.setBtnText(cancel, sure);
            }
            frag.setListener(l);
            // Every call adds a new instance under the same fixed tag, so calling it repeatedly
            // can stack several alerts.
            ft.add(frag, "default_alert_dialog");
            ft.commitAllowingStateLoss();
        }
        return frag;
    }

    public void setMsg(CharSequence msg) {
        this.msgText = msg;
        showMsg();
    }

    /**  first is cancel,sendcond is sure */
    public void setBtnText(CharSequence cancel, CharSequence sure) {
        this.cancelText = cancel;
        this.sureText = sure;
        showBtnText();
    }

    void showBtnText() {
        // A non-null cancel button means onCreateView has run. Before that the labels wait in
        // their fields until onStart.
        if (this.cancel != null) {
            // 显示文字
            if (this.sureText != null) {
                sure.setText(sureText);
            }
            if (this.cancelText != null) {
                cancel.setText(cancelText);
            }
        }
    }

    public void setListener(AlertListener l) {
        this.listener = l;
    }

    void showMsg() {
        // Once this has run, the stored message is never null, so listeners receive an empty
        // string instead of null.
        if (msgText == null) {
            msgText = "";
        }
        if (msg != null) {
            msg.setText(msgText);
        }
    }

    @Override
    public void onStart() {
        showMsg();
        showBtnText();
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dia_alert, container, false);
        msg = (TextView) view.findViewById(R.id.msg);
        sure = (Button) view.findViewById(R.id.sure);
        cancel = (Button) view.findViewById(R.id.cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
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
        // The sure button reports first and then dismisses. Cancel below dismisses first and then
        // reports. Both pass the message text and this fragment.
        if (v == sure) {
            if (listener != null) {
                listener.onSure(msgText, this);
                dismissAllowingStateLoss();
            } else {
                dismissAllowingStateLoss();
            }
        }
        if (v == cancel) {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onCancel(msgText, this);
            }
        }
    }

    public interface AlertListener {
        public void onSure(CharSequence msg, DialogFragment frag);
        public void onCancel(CharSequence msg, DialogFragment frag);
    }
}
