/*
 * Shows a dialog with two wheel pickers and, when the user confirms, reports the two selected
 * positions to the callback before closing. setData and setText can run before or after the view
 * exists. They store lists and labels in fields and apply them only to views that are present, and
 * onCreateView and onStart apply them again from those fields. Each picker's maximum is its list
 * size minus one, or zero for an empty list. Its formatter turns each position into that list's
 * entry.
 */
package com.lorsaria.frag.floor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.R;
import com.lorsaria.dia.ExpiredTime;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class TwoChoiceFrag extends DialogFragment {
    public static final String TAG = TwoChoiceFrag.class.getSimpleName();
    TextView title;
    NumberPicker npicker1, npicker2;
    Button cancel, sure;
    ExpiredTime.ExpiredTimeListener listener;
    TwoChoiceCallBack callback;
    FragmentManager fm;

    CharSequence titleText, cancelText, sureText;
    /**
     * Lists owned by the dialog. setData clears and refills them, so the formatters always read
     * the same list objects.
     */
    ArrayList<String> picker1data = new ArrayList<String>();
    ArrayList<String> picker2data = new ArrayList<String>();

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.sure) {
                int first = npicker1.getValue();
                int second = npicker2.getValue();
                if (callback != null) {
                    // Sends the two picker values, which the formatters treat as indices into
                    // picker1data and picker2data.
                    callback.areaClick(first, second);
                }
                dismissAllowingStateLoss();

            } else if (id == R.id.cancel) {
                dismissAllowingStateLoss();
            }

        }
    };

    public static TwoChoiceFrag newInstance(TwoChoiceCallBack callback) {

        TwoChoiceFrag frag = new TwoChoiceFrag();
        frag.callback = callback;
        return frag;
    }

    /**
     * A null argument keeps the earlier label. display() applies the labels at once only if the
     * view is already inflated.
     */
    public void setText(CharSequence title, CharSequence sure, CharSequence cancel) {
        if (title != null) {
            this.titleText = title;
        }
        if (sure != null) {
            this.sureText = sure;
        }
        if (cancel != null) {
            this.cancelText = cancel;
        }
        display();
    }

    public void setData(ArrayList<String> picker1Data, ArrayList<String> picker2Data) {
        picker1data.clear();
        picker2data.clear();

        if(picker1Data != null){
            picker1data.addAll(picker1Data);
        }
        if(picker2Data != null){
            picker2data.addAll(picker2Data);
        }

        // Before onCreateView the pickers are null, so the range is applied later from the stored
        // lists. Example: three entries give a max value of 2, and an empty list gives 0.
        if(npicker1 != null){
            int len = picker1data.size();
            if(len>0){
                len--;
            }else{
                len = 0;
            }
            npicker1.setMaxValue(len);
        }

        if(npicker2 != null){
            int len = picker2data.size();
            if(len>0){
                len--;
            }else{
                len = 0;
            }
            npicker2.setMaxValue(len);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
    }

    /**
     * The no-title feature is requested inside onCreateView because Android accepts window
     * features only before the window's content is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.frag_floor_choicearea, container, false);
        title = (TextView) rootView.findViewById(R.id.title);
        npicker1 = (NumberPicker) rootView.findViewById(R.id.picker1);
        npicker2 = (NumberPicker) rootView.findViewById(R.id.picker2);
        sure = (Button) rootView.findViewById(R.id.sure);
        cancel = (Button) rootView.findViewById(R.id.cancel);

        int len = picker1data.size();
        if(len >0){
            len--;
        }else{
            len = 0;
        }
        npicker1.setMaxValue(len);

        len = picker2data.size();
        if(len >0){
            len--;
        }else{
            len = 0;
        }
        npicker2.setMaxValue(len);

        // Maps each wheel position to its entry, so the wheel shows text instead of bare numbers.
        npicker1.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return getItem(picker1data,value);
            }
        });
        npicker2.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return getItem(picker2data, value);
            }
        });

        sure.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        return rootView;

    }

    /**
     * Returns the entry at value, or the number itself as text when value is outside the list.
     * With an empty list, position 0 shows as "0".
     */
    public String getItem(ArrayList<String> data, int value) {
        if (value >= 0 && value < data.size()) {
            return data.get(value);
        } else {
            return String.valueOf(value);
        }
    }

    void display() {
        // title being non-null means the view is inflated. sure and cancel are found in the same
        // pass, so they are non-null as well.
        if (title != null) {
            if (this.titleText != null) {
                title.setText(this.titleText);
            }
            if (this.sureText != null) {
                sure.setText(this.sureText);
            }
            if (this.cancelText != null) {
                cancel.setText(this.cancelText);
            }
        }
    }

    /**
     * Applies the ranges and labels again each time the dialog starts, so changes made while it
     * was stopped appear.
     */
    @Override
    public void onStart() {

        int len = picker1data.size();
        if(len > 0){
            len--;
        }else{
            len = 0;
        }
        npicker1.setMaxValue(len);

        len = picker2data.size();
        if(len > 0){
            len--;
        }else{
            len = 0;
        }
        npicker2.setMaxValue(len);
        display();
        super.onStart();
    }

    /**
     * Implemented by the caller to receive both chosen positions when the user confirms.
     */
    public interface TwoChoiceCallBack {

        /**
         * 数据回调
         * @param position1 选中1的位置
         * @param position2 选中2的位置
         */
        void areaClick(int position1, int position2);
    }
}
