/*
 * Shows a dialog with one NumberPicker whose integer values 0 to n−1 are labelled with the strings
 * given to setData, and reports the chosen index to SigleChoiceCallBack on confirm. Title, data
 * and callback may be set before or after the view exists. They are kept in fields and applied by
 * display, setData and onStart once the widgets are inflated. Confirm and cancel both dismiss with
 * state loss allowed, and only confirm with a callback set reports a value.
 */
package com.lorsaria.frag.floor;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.R;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class SigleChoiceFrag extends DialogFragment implements View.OnClickListener {
    public static final String TAG = SigleChoiceFrag.class.getSimpleName();
    /**
     * Holds the same value as TAG.
     */
    public static final String Frag_tag = SigleChoiceFrag.class.getSimpleName();

    NumberPicker npicker1;
    TextView title;
    Button sure;
    Button cancel;
    CharSequence titleText;
    CharSequence sureText;
    CharSequence cancelText;

    /**
     * The dialog's own list of labels. Its indices are the picker values, so a confirmed position
     * indexes this list as it stood at confirmation.
     */
    ArrayList<String> picker1data = new ArrayList<String>();


    public static SigleChoiceFrag newInstance() {
        return new SigleChoiceFrag();
    }

    public static SigleChoiceFrag newInstance(SigleChoiceCallBack callback) {
        SigleChoiceFrag result = new SigleChoiceFrag();
        result.callback = callback;
        return result;
    }

    public void setCallBack(SigleChoiceCallBack callback) {
        this.callback = callback;
    }

    /**
     * Null arguments keep the earlier text, so a caller can change only the title.
     */
    public void setText(CharSequence title, CharSequence sure, CharSequence cancel) {
        if (title != null) {
            titleText = title;
        }
        if (sure != null) {
            sureText = sure;
        }
        if (cancel != null) {
            cancelText = cancel;
        }
        display();
    }

    /**
     * The title check means nothing is applied before onCreateView has run. onStart calls this
     * again so that texts stored earlier reach the widgets.
     */
    void display() {
        if (title != null) {
            if (titleText != null) {
                title.setText(titleText);
            }
            if (sureText != null) {
                sure.setText(sureText);
            }
            if (cancelText != null) {
                cancel.setText(cancelText);
            }
        }
    }

    /**
     * The strings are copied into picker1data, so later changes to the caller's list do not alter
     * the labels. The maximum value is size minus one, and 0 for an empty list; three items give
     * values 0 to 2.
     */
    public void setData(ArrayList<String> datas) {
        picker1data.clear();
        if (datas != null) {
            picker1data.addAll(datas);
        }
        if (npicker1 != null) {
            npicker1.setMaxValue(picker1data.size() > 0 ? picker1data.size() - 1 : 0);
            npicker1.invalidate();
        }
    }

    /**
     * Indices outside the list fall back to the number itself, so an empty list still shows "0" at
     * value 0.
     */
    public String getItem(int index) {
        String result;
        if (index >= 0 && index < picker1data.size()) {
            result = picker1data.get(index);
        } else {
            result = String.valueOf(index);
        }
        return result;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Repeats the maximum-value calculation from setData, because data set before the view
        // existed could not reach npicker1 at that time.
        int len = picker1data.size();
        if (len > 0) {
            len--;
        } else {
            len = 0;
        }
        npicker1.setMaxValue(len);
        display();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.frag_app_siglechoice, container, false);
        title = (TextView) view.findViewById(R.id.text1);
        npicker1 = (NumberPicker) view.findViewById(R.id.picker1);
        sure = (Button) view.findViewById(R.id.sure);
        cancel = (Button) view.findViewById(R.id.cancel);

        // A minimum of 0 makes each picker value a direct index into picker1data, which the
        // Formatter turns into a label through getItem.
        npicker1.setMinValue(0);
        npicker1.setFocusable(false);
        npicker1.setFormatter(
                new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return getItem(value);
                    }
                }
        );

        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sure) {
            if (callback != null) {
                // The picker value is passed as the position, and the callback runs before the
                // dialog is dismissed.
                int position = npicker1.getValue();
                callback.sure(position);
                dismissAllowingStateLoss();
            } else {
                dismissAllowingStateLoss();
            }

        } else if (id == R.id.cancel) {
            dismissAllowingStateLoss();

        }
    }

    public static interface SigleChoiceCallBack {
        public void sure(int position);
    }

    SigleChoiceCallBack callback;
}
