/*
 * Shows a three-button dialog and turns the first two presses into calls on AlertNoTeamListener,
 * closing the dialog on every press. attach creates the dialog, stores the listener and adds it to
 * the given FragmentManager in a single transaction.
 */
package com.lorsaria.frag.home;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lorsaria.R;

public class AlertNoTeam extends DialogFragment implements View.OnClickListener {

    public static final String TAG = AlertNoTeam.class.getSimpleName();
    public static final String Frag_tag = AlertNoTeam.class.getSimpleName();
    Button createTeam, add2team, cancel;

    AlertNoTeamListener listener;

    /**
     * Returns null and shows nothing when fm is null. The transaction uses the literal tag below
     * rather than TAG or Frag_tag, so any look-up by tag must use that literal.
     */
    public static AlertNoTeam attach(FragmentManager fm, AlertNoTeamListener listener){

        AlertNoTeam alert = null;

        if(fm != null){
            FragmentTransaction ft = fm.beginTransaction();
            alert = new AlertNoTeam();
            alert.listener = listener;
            ft.add(alert, "alert_noteam_dialog");
            // commitAllowingStateLoss lets the add run even after the host has saved its state,
            // though the add is then missing if that state is restored.
            ft.commitAllowingStateLoss();
        }
        return alert;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dia_alert_no_team, container, false);

        createTeam = (Button)rootView.findViewById(R.id.create_team);
        add2team = (Button)rootView.findViewById(R.id.add2team);
        cancel = (Button)rootView.findViewById(R.id.cancel);

        createTeam.setOnClickListener(this);
        add2team.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return rootView;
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

        int id = v.getId();
        if(id == R.id.create_team){
            if(listener!=null){
                listener.createTeam();
            }
        }else if(id == R.id.add2team){
            if(listener!=null){
                listener.add2team();
            }
        }
        // Also runs for the cancel button, which needs no listener call.
        dismissAllowingStateLoss();

    }

    public interface AlertNoTeamListener{
        void createTeam();
        void add2team();
    }
}
