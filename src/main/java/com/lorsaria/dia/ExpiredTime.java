/*
 * Dialog for choosing a future moment with three pickers: a day offset from today (0 to 180), an
 * hour (0 to 23) and a minute (0 to 59). onCreateView sets the formatters and ranges. Every
 * onStart resets the pickers to tomorrow at the current hour and minute. onClick turns the picked
 * values into a Calendar, and both buttons dismiss and then hand that Calendar to the listener.
 */
package com.lorsaria.dia;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.R;
import com.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class ExpiredTime extends DialogFragment implements View.OnClickListener{

    public static final String TAG = ExpiredTime.class.getSimpleName();
    public static final String Frag_tag = ExpiredTime.class.getSimpleName();

    TextView title;
    NumberPicker npicker1;//days
    NumberPicker npicker2;//hours
    NumberPicker npicker3;//minutes
    Button sure;
    Button cancel;

    ExpiredTimeListener listener;

    CharSequence titleText;
    CharSequence sureText;
    CharSequence cancelText;

    public static ExpiredTime newInstance() {
        return new ExpiredTime();
    }

    public static ExpiredTime newInstance(CharSequence msg, ExpiredTimeListener l) {
        ExpiredTime result = new ExpiredTime();
        result.listener = l;
        result.titleText = msg;
        return result;
    }

    public void setMsg(CharSequence msg) {
        this.titleText = msg;
        showMsg();
    }

    /**  first is cancel,sendcond is sure */
    public void setBtnText(CharSequence cancel, CharSequence sure) {
        this.cancelText = cancel;
        this.sureText = sure;
        showBtnText();
    }

    public void setListener(ExpiredTimeListener l) {
        this.listener = l;
    }

    void showBtnText() {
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

    void showMsg() {
        if (titleText == null) {
            titleText = "";
        }
        if (title != null) {
            title.setText(titleText);
        }
    }

    @Override
    public void onStart() {
        showMsg();
        showBtnText();
        // These picker values are applied again on every onStart, so an earlier choice is reset
        // whenever the dialog restarts. A day offset of 1 means tomorrow. The pickers must already
        // have been bound by onCreateView.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        npicker1.setValue(1);
        npicker1.invalidate();

        npicker2.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        npicker2.invalidate();

        npicker3.setValue(calendar.get(Calendar.MINUTE));
        npicker3.invalidate();
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.frag_mt_expiredtime, container, false);
        title = (TextView) view.findViewById(R.id.text1);
        npicker1 = (NumberPicker) view.findViewById(R.id.picker1);
        npicker2 = (NumberPicker) view.findViewById(R.id.picker2);
        npicker3 = (NumberPicker) view.findViewById(R.id.picker3);
        sure = (Button) view.findViewById(R.id.sure);
        cancel = (Button) view.findViewById(R.id.cancel);
        npicker1.setFormatter(dateFormatter);
        npicker2.setFormatter(hourFormatter);
        npicker3.setFormatter(minuteFormatter);

        npicker1.setMaxValue(180);
        npicker1.setMinValue(0);
        npicker1.setFocusable(true);
        npicker1.setFocusableInTouchMode(true);

        npicker2.setMaxValue(23);
        npicker2.setMinValue(0);
        npicker2.setFocusable(true);
        npicker2.setFocusableInTouchMode(true);

        npicker3.setMaxValue(59);
        npicker3.setMinValue(0);
        npicker3.setFocusable(true);
        npicker3.setFocusableInTouchMode(true);

        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Example: at 14:30, picking offset 2, hour 9 and minute 5 gives the date two days ahead
        // at 09:05. Seconds and milliseconds keep the current time's values.
        int date = npicker1.getValue();
        int hour = npicker2.getValue();
        int minute = npicker3.getValue();

        Calendar time = Calendar.getInstance(Locale.getDefault());
        time.add(Calendar.DAY_OF_MONTH, date);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);

        // Both buttons pass the same computed time, so cancel also receives a Calendar.
        if (v == sure) {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onSure(time, this);
            }
        }
        if (v == cancel) {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onCancel(time, this);
            }
        }
    }

    public interface ExpiredTimeListener {
        public void onSure(Calendar time, DialogFragment frag);
        public void onCancel(Calendar time, DialogFragment frag);
    }

    /**
     * Shows the month and day of today plus value days, so 0 gives today's date. Any negative
     * value would also show today.
     */
    private NumberPicker.Formatter dateFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            Calendar calendar = Calendar.getInstance();
            if (value >= 0) {
                calendar.add(Calendar.DAY_OF_MONTH, value);
            }
            return DateUtils.formatDate(calendar.getTime(),"MM月dd日");
        }
    };

    /**
     * Only the selected hour gets the "时" suffix, while the other rows show plain numbers. For
     * example, with 9 selected the rows read "8", "9时", "10". The minute formatter below follows
     * the same rule with "分".
     */
    private NumberPicker.Formatter hourFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return value == npicker2.getValue() ?
                    String.format(Locale.getDefault(), "%d时", value) : String.valueOf(value);
        }
    };

    private NumberPicker.Formatter minuteFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return value == npicker3.getValue() ?
                    String.format(Locale.getDefault(), "%d分", value) : String.valueOf(value);
        }
    };
}
