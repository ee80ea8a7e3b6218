/*
 * Shows a title-less dialog with a message and two buttons. Each button forwards to one method of
 * a required callback and then closes the dialog. The static attach method creates the fragment,
 * stores the message and callback directly in its fields and commits it to the given manager.
 * onCreateView later reads those fields to fill in the text and wire the clicks.
 */
package com.lorsaria.dia.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

/**
 * 显示空团队提示框
 */
public class EmptyTeamDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = EmptyTeamDialog.class.getSimpleName();

    private TextView text999;
    private Button btn999;
    private Button btn998;

    private String msg;
    private EmptyTeamCallBack callback;

    /**
     * 显示空团队提示框
     *
     * @param fm       FragmentManager
     * @param teamMsg  提示信息
     * @param callback 点击监听
     * @return 返回当前dialog
     */
    public static EmptyTeamDialog attach(FragmentManager fm, String teamMsg, EmptyTeamCallBack callback) {
        // Stays null and is returned as null when fm is null; the callback check comes first, so a
        // null callback throws even when no manager is given.
        EmptyTeamDialog frag = null;
        if (callback == null)
            throw new NullPointerException(" callback can't be null~ ");
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            frag = new EmptyTeamDialog();
            frag.msg = teamMsg;
            frag.callback = callback;
            // Every call adds a new instance under the same fixed tag. Committing while allowing
            // state loss lets this run even after the host has saved its state.
            ft.add(frag, "Default_EmptyTeam_Dialog");
            ft.commitAllowingStateLoss();
        }
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set here, just before the superclass builds the Dialog, so the theme takes
        // effect on the dialog it returns.
        setStyle(STYLE_NORMAL, R.style.gendialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window gets its content, which
        // happens only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dia_empty_team, container, false);
        text999 = (TextView) view.findViewById(R.id.label999);
        btn999 = (Button) view.findViewById(R.id.btn999);
        btn998 = (Button) view.findViewById(R.id.btn998);
        btn999.setOnClickListener(this);
        btn998.setOnClickListener(this);
        text999.setText(msg);
        return view;
    }

    @Override
    public void onClick(View v) {
        // btn999 calls add2team and btn998 calls createTeam; any other id calls neither, but the
        // dialog is still dismissed below.
        switch (v.getId()) {
            case R.id.btn999:
                callback.add2team();
                break;
            case R.id.btn998:
                callback.createTeam();
                break;
        }
        dismissAllowingStateLoss();
    }

    /**
     * Receives the user's choice; attach rejects a null implementation, so onClick can call it
     * without checking.
     */
    public interface EmptyTeamCallBack {
        /**
         * 加入团队
         */
        void add2team();

        /**
         * 创建团队
         */
        void createTeam();
    }
}
