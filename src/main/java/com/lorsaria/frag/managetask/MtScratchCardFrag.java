/*
 * A dialog that shows a scratch card over its result text, built from the frag_mt_scratch layout.
 * A null message shows the regret title with a default award text and hides the congratulation
 * tip; any other message shows the congratulation title with the message. The message is kept in a
 * field, saved in instance state and applied to the views once they exist. The static attach
 * helpers add the dialog to a FragmentManager with optional animations.
 */
package com.lorsaria.frag.managetask;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsaria.R;
import com.lorsaria.view.ScratchView;

public class MtScratchCardFrag extends DialogFragment implements View.OnClickListener, ScratchView.ScratchListener {
    public static final String TAG = MtScratchCardFrag.class.getSimpleName();

    public static final String Frag_tag = MtScratchCardFrag.class.getSimpleName();

    ScratchListener listener;
    CharSequence msg;
    ScratchView mScratchView;
    TextView resultTitle, msgTextView, congratulationTip;

    public static MtScratchCardFrag newInstance() {
        return new MtScratchCardFrag();
    }

    public static MtScratchCardFrag newInstance(CharSequence msg, ScratchListener l) {
        MtScratchCardFrag result = new MtScratchCardFrag();
        result.listener = l;
        result.msg = msg;
        return result;
    }

    public static void attach(FragmentManager fm, MtScratchCardFrag frag) {
        // An in or out value of -1 means no custom animations.
        attach(fm, frag, null, null, -1, -1);
    }

    public static void attach(FragmentManager fm, MtScratchCardFrag frag, CharSequence msg, ScratchListener l) {
        attach(fm, frag, msg, l, -1, -1);
    }

    /**
     * A null listener or an empty message keeps the one already set, so an empty message cannot
     * reset a dialog to the regret text. The dialog is added with the tag
     * "default_scratch_dialog", not TAG. Committing with state loss lets it show even after state
     * is saved; any IllegalStateException is only printed.
     */
    public static void attach(FragmentManager fm, MtScratchCardFrag frag, CharSequence msg, ScratchListener l, int in, int out) {
        if (fm != null && frag != null) {
            if (l != null)
                frag.listener = l;
            if (msg != null && msg.length() > 0)
                frag.setMsg(msg);

            FragmentTransaction ft = fm.beginTransaction();
            if (in != -1 && out != -1)
                ft.setCustomAnimations(in, out);
            ft.add(frag, "default_scratch_dialog");
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Passes this dialog to the listener supplied through newInstance, attach or setListener.
     */
    public void scratch() {
        if (listener != null) {
            listener.scratch(this);
        }
    }

    public interface ScratchListener {
        public void scratch(MtScratchCardFrag frag);
    }

    /**
     * Also updates the views if they are already inflated; before that, onStart applies the stored
     * value.
     */
    public void setMsg(CharSequence msg) {
        this.msg = msg;
        showMsg();
    }

    public void setListener(ScratchListener l) {
        this.listener = l;
    }

    void showMsg() {
        // All three text views are assigned together in onCreateView, so checking one tells
        // whether the view exists.
        if(msg == null) {
            if (congratulationTip != null) {
                resultTitle.setText(R.string.regrettable);
                msgTextView.setText(R.string.default_award);
                congratulationTip.setVisibility(View.INVISIBLE);
            }
        } else {
            if (congratulationTip != null) {
                resultTitle.setText(R.string.congratulation);
                // Formatting with "%1$s" turns the CharSequence into a plain string.
                msgTextView.setText(String.format("%1$s", msg));
                congratulationTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        // Applies a message set before the view existed.
        showMsg();
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A message already set through newInstance or setMsg wins over the saved one.
        if (savedInstanceState != null && msg == null)
            msg = savedInstanceState.getCharSequence("msg");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.gendialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "msg" key that onCreate reads on recreation.
        outState.putCharSequence("msg", msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_mt_scratch, container, false);

        mScratchView = (ScratchView) root.findViewById(R.id.scratchview);
        // This dialog receives the scratch view's events.
        mScratchView.setScratchListener(this);
        resultTitle = (TextView) root.findViewById(R.id.text1);
        msgTextView = (TextView) root.findViewById(R.id.text2);
        congratulationTip = (TextView) root.findViewById(R.id.text3);
        return root;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
