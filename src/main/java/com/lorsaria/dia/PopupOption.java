/*
 * Popup window with up to two action buttons and a third button that only closes it. genWindow
 * inflates the layout and builds one PopupWindow per instance, which is then reused. showOption
 * sets the button texts, visibility and type, then toggles the window: it opens if hidden and
 * closes if showing. Clicking the first or second button calls the listener with the stored type
 * and ACTION_ID1 or ACTION_ID2. Any click on the three buttons closes the window.
 */
package com.lorsaria.dia;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorsaria.App;
import com.lorsaria.R;

public class PopupOption {
    public static final String TAG = PopupOption.class.getSimpleName();

    /**
     * These are the action ids passed to OptionListener for the first and second buttons.
     */
    public static final int ACTION_ID1 = 526;
    public static final int ACTION_ID2 = 527;

    int srcWidth = 0;
    int srcHeight = 0;
    int height = 0;

    Button btn1, btn2, btn3;
    View label;

    CharSequence action1;
    CharSequence action2;

    public interface OptionListener {
        void action(int type, int actionId);
    }
    OptionListener listener;

    public PopupOption() {
    }

    public PopupOption(OptionListener l) {
        listener = l;
    }

    /**
     * The window is built only on the first call and later calls return it unchanged. Its width is
     * the full screen width taken from the app's display metrics.
     */
    protected PopupWindow genWindow(View parent) {
        if (popWindow == null) {
            DisplayMetrics dm = App.app().getResources().getDisplayMetrics();
            srcWidth = dm.widthPixels;
            srcHeight = dm.heightPixels;
            int width = srcWidth;
            Context ctx = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View view = inflater.inflate(R.layout.frag_usercenter_userinfo_edit_geticon, null);
            // The freshly inflated view has not been measured yet, so this is normally 0. The
            // height then falls back to 200 dp, which is 600 px at density 3.
            height = view.getMeasuredHeight();
            if (height < 180) {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                        dm);
            }
            popWindow = new PopupWindow(view, width, height);
            // 動畫效果
            popWindow.setAnimationStyle(R.style.popwin_anim_style);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popWindow.setBackgroundDrawable(dw);
            popWindow.setOutsideTouchable(true);
            btn1 = (Button) view.findViewById(R.id.btn1);
            label = view.findViewById(R.id.label);
            btn2 = (Button) view.findViewById(R.id.btn2);
            btn3 = (Button) view.findViewById(R.id.btn3);
        }
        return popWindow;
    }

    PopupWindow popWindow = null;

    private View.OnClickListener popWindowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is called without a null check. One must be set through the constructor
            // or showOption before the first or second button is clicked.
            if (v == btn1) {
                listener.action(type, ACTION_ID1);
            }
            if (v == btn2) {
                listener.action(type, ACTION_ID2);
            }
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            }
        }
    };

    /**
     * This overload keeps the listener from the constructor or from an earlier call.
     */
    public void showOption(View parent, int type, CharSequence action1, CharSequence action2) {
        showOption(parent, type, action1, action2, null);
    }

    private int type = -1;

    public void showOption(View parent, int type, CharSequence action1, CharSequence action2,
            OptionListener l) {
        PopupWindow popWindow = genWindow(parent);
        this.action1 = action1;
        this.action2 = action2;
        if (l != null) {
            this.listener = l;
        }
        this.type = type;
        // A null action hides its button with INVISIBLE, so its space stays in the layout. The
        // label hides along with the first button.
        if (action1 != null) {
            btn1.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            btn1.setText(action1);
        } else {
            btn1.setVisibility(View.INVISIBLE);
            label.setVisibility(View.INVISIBLE);
        }
        if (action2 != null) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(action2);
        } else {
            btn2.setVisibility(View.INVISIBLE);
        }
        btn1.setOnClickListener(popWindowListener);
        btn2.setOnClickListener(popWindowListener);
        btn3.setOnClickListener(popWindowListener);

        // Calling this while the window is showing closes it instead of refreshing it.
        if (popWindow.isShowing()) {
            popWindow.dismiss();
        } else {
            // The vertical offset is the screen height minus the popup height, applied from the
            // centred position.
            popWindow.showAtLocation(parent, Gravity.CENTER, 0, srcHeight - height);
        }
    }

    public void dismiss() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }
}
