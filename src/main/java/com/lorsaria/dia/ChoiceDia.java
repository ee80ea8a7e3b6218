/*
 * Dialog that lets the user pick one string from a list. A NumberPicker runs over indexes 0 to
 * size-1 and shows each index through getItem. Callers create it with newInstance, fill it with
 * setData and setDefaultValue, then show it with attach. attach hides any other visible ChoiceDia
 * in the same manager and shows or adds this one under TAG. Setters store values in fields and
 * touch the views only once they exist. Sure reports the chosen index, not the string.
 */
package com.lorsaria.dia;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class ChoiceDia extends DialogFragment implements View.OnClickListener {

	public static final String TAG = ChoiceDia.class.getSimpleName();
	public static final String Frag_tag = ChoiceDia.class.getSimpleName();

	TextView title;
	NumberPicker npicker1;
	Button sure;
	Button cancel;

	ChoiceListener listener;

	CharSequence titleText;
	CharSequence sureText;
	CharSequence cancelText;
	/**
	 * @Description：默认值的index,默认是0
	 */
	private int defaultValue = 0;
	/**
	 * The dialog owns this list. setData copies entries into it and does not keep the caller's
	 * list.
	 */
	private ArrayList<String> datas = new ArrayList<String>();

	public static ChoiceDia newInstance() {
        return new ChoiceDia();
    }

	public static ChoiceDia newInstance(CharSequence title, ChoiceListener l) {
		ChoiceDia result = new ChoiceDia();
		result.listener = l;
		result.titleText = title;
		return result;
	}

    public static void attach(FragmentManager fm, ChoiceDia frag) {
        attach(fm, frag, null, null, -1, -1);
    }

    public static void attach(FragmentManager fm, ChoiceDia frag, CharSequence msg, ChoiceListener l) {
        attach(fm, frag, msg, l, -1, -1);
    }

	/**
	 * A null listener, or a null or empty title, leaves the fragment's current value in place. The
	 * manager's fragments are then scanned for the first visible one tagged TAG.
	 */
	public static void attach(FragmentManager fm, ChoiceDia frag, CharSequence msg,
							  ChoiceListener l, int inAnim, int outAnim) {
		if (fm != null && frag != null && !fm.isDestroyed()) {
			if (l != null) {
				frag.listener = l;
			}
			if (msg != null && msg.length() > 0) {
				frag.setTitle(msg);
			}
			FragmentTransaction ft = fm.beginTransaction();
			if (inAnim != -1 && outAnim != -1) {
				ft.setCustomAnimations(inAnim, outAnim);
			}
            Fragment visibleFrag = null;
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null && TAG.equals(f.getTag())) {
                        if (!f.isHidden()) {
                            visibleFrag = f;
                            break;
                        }
                    }
                }
            }
            // If another ChoiceDia is visible, it is hidden and this one is shown or added. If
            // this one is already the visible one, nothing is queued. If none is visible, this one
            // is shown when already added and added otherwise.
            if (visibleFrag != null) {
                if (visibleFrag != frag) {
                    ft.hide(visibleFrag);
                    if (frag.isAdded()) {
                        ft.show(frag);
                    } else {
                        ft.add(frag, TAG);
                    }
                }
            } else if (frag.isAdded()) {
                ft.show(frag);
            } else {
                ft.add(frag, TAG);
            }
			// An IllegalStateException from the commit is printed and dropped instead of
			// propagating, and the dialog then does not appear.
			try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
			    e.printStackTrace();
            }
		}
	}

	public void setTitle(CharSequence title) {
        this.titleText = title;
		displayTitle();
	}
	
	/**
	 * The index is not checked here against the list size.
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
		if (npicker1 != null) {
			npicker1.setValue(defaultValue);
		}
	}
	
	public void setData(ArrayList<String> datas) {
		this.datas.clear();
		if (datas != null) {
			this.datas.addAll(datas);
		}
        if (npicker1 != null) {
            // For an empty list the maximum stays at 0 rather than -1. Three items give a range of
            // 0 to 2.
            npicker1.setMaxValue(Math.max(this.datas.size() - 1, 0));
            npicker1.invalidate();
        }
	}
	
	/**
	 * An out-of-range index falls back to its decimal text. For example, index 5 with three items
	 * shows "5".
	 */
	public String getItem(int index) {
        String result;
        if (index >= 0 && index < datas.size()) {
            result = datas.get(index);
        } else {
            result = String.valueOf(index);
        }
		return result;
	}

	/**  first is cancel,sendcond is sure */
	public void setBtnText(CharSequence cancel, CharSequence sure) {
		this.cancelText = cancel;
		this.sureText = sure;
		displayBtnText();
	}

	void displayBtnText() {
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

	public void setListener(ChoiceListener l) {
		this.listener = l;
	}

	void displayTitle() {
		if (titleText == null) {
			titleText = "";
		}
		if (title != null) {
			title.setText(titleText);
		}
	}

	@Override
	public void onStart() {
		displayTitle();
		displayBtnText();
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set just before the base class builds the dialog, so gendialog takes effect
		// on it.
		this.setStyle(STYLE_NORMAL, R.style.gendialog);
        return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.dia_choice, container, false);
		title = (TextView) view.findViewById(R.id.text1);
		npicker1 = (NumberPicker) view.findViewById(R.id.picker1);
		sure = (Button) view.findViewById(R.id.sure);
		cancel = (Button) view.findViewById(R.id.cancel);
        // The range comes from whatever data was set before the view existed. Later setData calls
        // update only the maximum.
        int maxValue = datas.size() - 1;
        if (maxValue < 0) {
            maxValue = 0;
        }
		npicker1.setMaxValue(maxValue);
		npicker1.setMinValue(0);
		npicker1.setValue(defaultValue);
		npicker1.setFocusable(false);
		// The picker shows the list's strings instead of bare indexes by routing each index
		// through getItem.
		npicker1.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return ChoiceDia.this.getItem(value);
			}
		});
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == sure) {
			if (listener != null) {
				// This passes the picker's current index. The caller can map it back to the string
				// with getItem.
				listener.onSure(npicker1.getValue(), titleText, this);
				dismissAllowingStateLoss();
			} else {
				dismissAllowingStateLoss();
			}
		}
		if (v == cancel) {
			// Cancel dismisses before reporting, the reverse of the sure branch.
			dismissAllowingStateLoss();
			if (listener != null) {
				listener.onCancel(titleText, this);
			}
		}
	}

	public interface ChoiceListener {
		public void onSure(int value, CharSequence msg, DialogFragment frag);
		public void onCancel(CharSequence msg, DialogFragment frag);
	}

}
