/*
 * Shows a full-screen popup with a dimmed backdrop and up to four buttons. Each of the two static
 * show methods builds a window through the private constructor, stores the caller's type and
 * listener, hides buttons whose text is null and shows it centred on the given view. A button tap
 * reports the stored type and an ACTION_ code to the OptionListener, then always dismisses; a
 * release above the layout1 section dismisses without a callback.
 */
package com.lorsaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorsaria.R;

@SuppressLint("InflateParams")
public class OptionWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    public static final String TAG = OptionWindow.class.getSimpleName();

    private View container;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private OptionListener mOptionListener;

    /**
     * Caller-defined tag returned in every callback; -1 only until show assigns it.
     */
    private int type = -1;

    /**
     * Passed as the third callback argument: ACTION_1 for btn1, ACTION_2 for btn2, ACTION_3 for
     * btn4.
     */
    public static final int ACTION_1 = 0X20E;
    public static final int ACTION_2 = 0X20F;
    public static final int ACTION_3 = 0X20D;

    /**
     * Private, so windows come only from show, which sets type, listener and button visibility
     * before showAtLocation.
     */
    private OptionWindow(final Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = inflater.inflate(R.layout.view_option_window, null);
        btn1 = (Button) container.findViewById(R.id.btn1);
        btn2 = (Button) container.findViewById(R.id.btn2);
        btn3 = (Button) container.findViewById(R.id.btn3);
        btn4 = (Button) container.findViewById(R.id.btn4);

        setContentView(container);
        // MATCH_PARENT on both axes makes the popup cover the screen, so the translucent black
        // backdrop dims everything behind it and onTouch sees taps on the dimmed area.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.popwin_anim_style);
        final ColorDrawable dw = new ColorDrawable(0x40000000);
        setBackgroundDrawable(dw);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        // btn3 gets this listener too, but onClick maps no action to it, so a tap there only
        // dismisses; neither show method changes its visibility.
        btn4.setOnClickListener(this);

        container.setOnTouchListener(this);

    }

    /**
     * Two-button variant: btn3 and btn4 keep the visibility set in the layout.
     */
    public static OptionWindow show(final View parent, final int type, final CharSequence btn1text, final CharSequence btn2text,
            final OptionListener listener) {
        final OptionWindow ow = new OptionWindow(parent.getContext());
        ow.type = type;
        ow.mOptionListener = listener;
        if (btn1text != null) {
            ow.btn1.setVisibility(View.VISIBLE);
            ow.btn1.setText(btn1text);
        } else {
            ow.btn1.setVisibility(View.GONE);
        }

        if (btn2text != null) {
            ow.btn2.setVisibility(View.VISIBLE);
            ow.btn2.setText(btn2text);
        } else {
            ow.btn2.setVisibility(View.GONE);
        }

        ow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return ow;
    }

    /**
     * Three-button variant: the third text goes to btn4, not btn3, so it reports ACTION_3.
     */
    public static OptionWindow show(final View parent, final int type, final CharSequence btn1text, final CharSequence btn2text,
            final CharSequence btn3text, final OptionListener listener) {
        final OptionWindow ow = new OptionWindow(parent.getContext());
        ow.type = type;
        ow.mOptionListener = listener;
        if (btn1text != null) {
            ow.btn1.setVisibility(View.VISIBLE);
            ow.btn1.setText(btn1text);
        } else {
            ow.btn1.setVisibility(View.GONE);
        }

        if (btn2text != null) {
            ow.btn2.setVisibility(View.VISIBLE);
            ow.btn2.setText(btn2text);
        } else {
            ow.btn2.setVisibility(View.GONE);
        }

        if (btn3text != null) {
            ow.btn4.setVisibility(View.VISIBLE);
            ow.btn4.setText(btn3text);
        } else {
            ow.btn4.setVisibility(View.GONE);
        }

        ow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return ow;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        v.performClick();

        // A release whose y, in the container's coordinates, lies above layout1's top counts as
        // outside the buttons: with layout1 at 900, a release at 400 dismisses and one at 950 does
        // not.
        final int height = container.findViewById(R.id.layout1).getTop();
        final int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }
        // Always consumes the event, so touches on the backdrop never reach views below.
        return true;
    }

    @Override
    public void onClick(final View v) {
        if (mOptionListener != null) {
            final int id = v.getId();
            if (id == R.id.btn1) {
                mOptionListener.action(this, type, ACTION_1);
            } else if (id == R.id.btn2) {
                mOptionListener.action(this, type, ACTION_2);
            } else if (id == R.id.btn4) {
                mOptionListener.action(this, type, ACTION_3);
            }
        }
        // Runs even without a listener, and only after the callback, so the listener still gets a
        // showing window.
        dismiss();

    }

    public interface OptionListener {
        void action(OptionWindow option, int type, int action);
    }

}
