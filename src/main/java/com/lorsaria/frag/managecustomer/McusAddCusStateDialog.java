/*
 * Shows a dialog where the user scrolls a NumberPicker over a list of status names and may type an
 * amount or a note, then reports the choice through AddStateListener. The host calls setData and
 * setDefaultValue either before or after the view exists. The values are kept in fields and
 * applied in onCreateView, and are also pushed straight to the views once they exist. The picker
 * works on indices 0..size-1, and getItem turns each index back into a name, both for display and
 * for the callbacks. Every button click ends in dismissal, and onDismiss passes that on to the
 * listener when one is set.
 */
package com.lorsaria.frag.managecustomer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.R;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 添加客户状态：<br/>
 * 选择类似已交定金，已付余款，补货的状态<br/>
 * 再输入备注信息或金额
 */
public class McusAddCusStateDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = McusAddCusStateDialog.class.getSimpleName();
    /**
     * Set only by newInstance; while it is null, onClick skips every callback and just dismisses.
     */
    AddStateListener listener;

    TextView text2;
    NumberPicker npicker1;
    EditText edit1;
    Button sure, cancel;
    private int editVisibility = View.GONE;
    /**
     * Picker index, not a name; applied to the picker in onCreateView.
     */
    private int defaultValue = 0;
    private String noteValue = null;
    private boolean isEditable = false;
    /**
     * Owned copy: setData clears it and refills it, so later changes to the caller's list do not
     * reach the picker.
     */
    private ArrayList<String> datas = new ArrayList<>();

    public static McusAddCusStateDialog newInstance(AddStateListener listener) {
        McusAddCusStateDialog result = new McusAddCusStateDialog();
        result.listener = listener;
        return result;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Called before super.onCreateDialog so the no-title style and theme are in place when the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.gendialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mcus_addstatedialog, container, false);
        text2 = (TextView) view.findViewById(R.id.text2);
        npicker1 = (NumberPicker) view.findViewById(R.id.picker1);
        edit1 = (EditText) view.findViewById(R.id.edit1);
        sure = (Button) view.findViewById(R.id.sure);
        cancel = (Button) view.findViewById(R.id.cancel);
        // An empty list clamps the maximum to 0, which leaves one position; getItem renders it as
        // "0" because index 0 is out of range.
        int maxValue = datas.size() - 1;
        if (maxValue < 0)
            maxValue = 0;
        if (isEditable) {
            text2.setVisibility(View.VISIBLE);
        } else {
            text2.setVisibility(View.INVISIBLE);
        }
        // Shows names instead of numbers: with datas ["A","B"], value 1 is drawn as "B".
        npicker1.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return getItem(value);
            }
        });
        npicker1.setMinValue(0);
        npicker1.setMaxValue(maxValue);
        npicker1.setValue(defaultValue);
        npicker1.setFocusable(false);
        npicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A status counts as a money status when its name occurs anywhere in this
                // comma-joined string. It gets decimal number entry and the amount hint, and every
                // other status gets multi-line text and the note hint. The text is cleared on each
                // change, so an amount is not carried into a note field.
                if ("已交定金,已付余款,补货,预付款,支付尾款".contains(getItem(newVal))) {
                    edit1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edit1.setSingleLine(false);
                    edit1.setHint(R.string.enter_amount);
                } else {
                    edit1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    edit1.setHint(R.string.enter_note);
                }
                edit1.setText("");
            }
        });

        text2.setOnClickListener(this);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);

        edit1 = (EditText) view.findViewById(R.id.edit1);
        if (editVisibility != View.GONE) {
            edit1.setVisibility(View.VISIBLE);
        }

        // Restores a note preset through setDefaultValue before the view existed.
        if (!TextUtils.isEmpty(noteValue)) {
            edit1.setText(noteValue);
        }

        return view;
    }

    /**
     * The editable flag controls whether text2, which triggers editState, is shown.
     */
    public void setData(boolean isEditable, ArrayList<String> datas) {
        this.datas.clear();
        this.isEditable = isEditable;
        if (datas != null) {
            this.datas.addAll(datas);
        }
        if (npicker1 != null && this.datas.size() > 0) {
            // Here the maximum becomes size-1, the last index, as in onCreateView.
            npicker1.setMaxValue(this.datas.size() - 1);
            npicker1.invalidate();
        }

        if (text2 != null) {
            if (isEditable) {
                text2.setVisibility(View.VISIBLE);
            } else {
                text2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * value is an index into datas and is stored so onCreateView can apply it later; a non-empty
     * note also reveals the input field.
     */
    public void setDefaultValue(int value, String note) {
        this.defaultValue = value;
        if (npicker1 != null) {
            npicker1.setValue(value);
        }

        noteValue = note;
        if (!TextUtils.isEmpty(noteValue)) {
            edit1.setText(noteValue);
            edit1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Never returns null: an index outside datas falls back to its decimal text, so index 5 with
     * three names gives "5".
     */
    public String getItem(int index) {
        String result = null;
        if (index >= 0 && index < datas.size()) {
            result = datas.get(index);
        } else {
            result = String.valueOf(index);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Read before branching, so cancel and the text2 link report the current position as well.
        int position = npicker1.getValue();
        String item = getItem(position);
        if (listener != null) {
            if (v == sure) {
                String remark = edit1.getText().toString();
                // Sure is refused for these statuses when no text was entered; returning here
                // skips dismissal, so the dialog stays open with the error on the field.
                if ("已交定金,已付余款,补货".contains(item) && TextUtils.isEmpty(remark)) {
                    edit1.requestFocus();
                    edit1.setError("请输入金额");
                    return;
                }
                listener.onSure(position, remark, item, this);
            } else if (v == cancel) {
                listener.onCancel(position, item, this);
            } else if (v == text2) {
                listener.editState();
            }
        }
        // Reached for sure, cancel and text2, and also when no listener is set.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.dismiss();
        }
    }

    /**
     * state is the picker index and stateCn is the name that getItem gives for it.
     */
    public interface AddStateListener {
        void onSure(int state, String remark, CharSequence stateCn, DialogFragment dialog);

        void onCancel(int state, CharSequence stateCn, DialogFragment dialog);

        void editState();

        void dismiss();
    }

}
