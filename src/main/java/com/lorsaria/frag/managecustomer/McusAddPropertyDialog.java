/*
 * A confirm/cancel dialog that collects one line of text and hands it to an AddPropertyListener.
 * The listener is set only in attach, so callers create the dialog through attach rather than the
 * constructor. After a confirmed entry the dialog does not dismiss itself; the listener closes it
 * through the DialogFragment it receives.
 */
package com.lorsaria.frag.managecustomer;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lorsaria.R;
import com.lorsaria.utils.ToastUtil;

public class McusAddPropertyDialog extends DialogFragment implements View.OnClickListener{
    public final static String				TAG	= McusAddPropertyDialog.class.getSimpleName();
    private AddPropertyListener	listener;
    private EditText content;
    public interface AddPropertyListener {
        void onSure(CharSequence msg, DialogFragment dialog);
        void onDismiss();
    }

    /**
     * Returns null without showing anything when fm is null or already destroyed.
     * commitAllowingStateLoss lets the add go through even after the host has saved its state. The
     * listener lives only in the field, so a copy rebuilt by the system has none, and pressing
     * sure just closes it.
     */
    public static McusAddPropertyDialog attach(FragmentManager fm, AddPropertyListener listener) {
        McusAddPropertyDialog alert = null;
        if (fm != null && !fm.isDestroyed()) {
            FragmentTransaction ft = fm.beginTransaction();
            alert = new McusAddPropertyDialog();
            alert.listener = listener;
            ft.add(alert, "default_addproperty_dialog");
            ft.commitAllowingStateLoss();
        }
        return alert;
    }

    private Button sure;
    private Button cancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog window receives its content,
        // which is why it comes before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dia_mcus_addproperty, container, false);
        content = (EditText) view.findViewById(R.id.msg);
        sure = (Button) view.findViewById(R.id.sure);
        cancel = (Button) view.findViewById(R.id.cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sure) {
            String contents = content.getText().toString();
            if(listener != null) {
                // An empty entry keeps the dialog open with a prompt; a non-empty one is passed on
                // together with this dialog.
                if(TextUtils.isEmpty(contents)) {
                    ToastUtil.show("请输入属性信息");
                } else {
                    listener.onSure(contents,this);
                }
            } else {
               dismissAllowingStateLoss();
            }
        }

        if (v == cancel) {
            dismissAllowingStateLoss();
        }
    }
}
