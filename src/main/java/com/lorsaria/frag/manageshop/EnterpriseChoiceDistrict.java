/*
 * Dialog with three linked NumberPickers for choosing a province, a city and a district. attach
 * fills the province lists before the view exists; onCreateView sets up picker1 and fills cities
 * (and so districts) from the first non-null province. Scroll and value listeners then cascade a
 * change down: a new province refills cities, and a new city refills districts. Each picker shows
 * names through a Formatter that maps its index into a name list. Pressing the confirm button
 * hands the three shown names to the listener.
 */
package com.lorsaria.frag.manageshop;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorsaria.R;
import com.lorsaria.entities.enterprise.EnterpriseCity;
import com.lorsaria.entities.enterprise.EnterpriseDistrict;
import com.lorsaria.entities.enterprise.EnterpriseProvince;
import com.lorsaria.utils.ArraysUtils;
import com.utils.FragUtils;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class EnterpriseChoiceDistrict extends DialogFragment implements View.OnClickListener{

    public static final String TAG = EnterpriseChoiceDistrict.class.getSimpleName();

    private NumberPicker picker1;
    private NumberPicker picker2;
    private NumberPicker picker3;
    private Button sure;
    private Button cancel;

    /**
     * Set only in attach.
     */
    private EnterpriseDistrictListener listener;
    // 数据 ------------------------------------------------------------------------------------------------
    private ArrayList<EnterpriseProvince> provinceList = new ArrayList<EnterpriseProvince>();
    /**
     * Each object list is kept index-aligned with its name list, so a picker value indexes both.
     */
    private ArrayList<EnterpriseCity> cityList = new ArrayList<EnterpriseCity>();
    private ArrayList<EnterpriseDistrict> districtList = new ArrayList<EnterpriseDistrict>();

    /**
     * A null entry in the source list gets an empty name, so the indexes stay aligned.
     */
    private ArrayList<String> provinceNames = new ArrayList<String>();
    private ArrayList<String> cityNames = new ArrayList<String>();
    private ArrayList<String> districtNames = new ArrayList<String>();

    /**
     * Written by the listeners when a province or city is settled; onClick reads names through the
     * formatters instead.
     */
    private EnterpriseProvince checkedProvince = null;
    private EnterpriseCity     checkedCity     = null;

    /**
     * Maps a picker index to a province name and returns an empty string out of range. For
     * example, with 3 provinces, index 3 shows a blank.
     */
    private NumberPicker.Formatter provinceFormatter = new NumberPicker.Formatter() {

        @Override
        public String format(int value) {
            String result = "";
            if (value >= 0 && value < provinceNames.size()) {
                result = provinceNames.get(value);
            }
            return result;
        }
    };

    private NumberPicker.Formatter cityFormatter = new NumberPicker.Formatter() {

        @Override
        public String format(int value) {
            String result = "";
            if (value >= 0 && value < cityNames.size()) {
                result = cityNames.get(value);
            }
            return result;
        }
    };
    private NumberPicker.Formatter districtFormatter = new NumberPicker.Formatter() {

        @Override
        public String format(int value) {
            String result = "";
            if (value >= 0 && value < districtNames.size()) {
                result = districtNames.get(value);
            }
            return result;
        }
    };

    /**
     * 分发数据到province
     */
    protected void dispathProvince(ArrayList<EnterpriseProvince> provinceList) {
        this.provinceList.clear();
        if (null != provinceList) {
            String pName ;
            // Each entry goes into both lists, including null entries, so index i in provinceList
            // matches index i in provinceNames.
            for(EnterpriseProvince p : provinceList) {
                this.provinceList.add(p);
                if (null == p) {
                    pName = "";
                } else {
                    pName = p.name;
                }
                provinceNames.add(pName);
            }
        }
        // When called from attach, picker1 is still null and only the lists are filled;
        // onCreateView later applies the range from provinceNames.
        if (null != picker1) {
            picker1.setMinValue(0);
            picker1.setMaxValue(this.provinceList.size() - 1);
            picker1.setValue(0);
        }
    }
    /**
     * 分发数据到city
     */
    protected void dispathCity(ArrayList<EnterpriseCity> cityList) {
        cityNames.clear();
        this.cityList.clear();
        if (null != cityList) {
            String pName;
            for(EnterpriseCity p : cityList) {
                this.cityList.add(p);
                if (null == p) {
                    pName = "";
                } else {
                    pName = p.name;
                }
                cityNames.add(pName);
            }
        }
        if (null != picker2) {
            if (this.cityList.size() > 0) {
                picker2.setMinValue(0);
                picker2.setMaxValue(this.cityList.size() - 1);
                picker2.setValue(0);
                // Needed because picker2 is set back to 0, so the district picker must match the
                // newly shown city list.
                EnterpriseCity fcity = ArraysUtils.getFirstNotNull(cityList);
                if (null != fcity)
                    dispathDistrict(fcity.countys);
            } else {
                picker2.setMinValue(0);
                picker2.setMaxValue(0);
                picker2.setValue(0);
                dispathDistrict(null);
            }
        }
    }
    /**
     * 分发数据到district
     */
    protected void dispathDistrict(ArrayList<EnterpriseDistrict> districtList) {
        districtNames.clear();
        this.districtList.clear();
        if (null != districtList) {
            String pName;
            for(EnterpriseDistrict p : districtList) {
                this.districtList.add(p);
                if (null == p) {
                    pName = "";
                } else {
                    pName = p.name;
                }
                districtNames.add(pName);
            }
        }
        if (null != picker3) {
            // An empty district list resets picker3 to a single slot, which the formatter shows
            // as a blank.
            if (districtNames.size() > 0) {
                picker3.setMinValue(0);
                picker3.setMaxValue(this.districtList.size() - 1);
                picker3.setValue(0);
            } else {
                picker3.setMinValue(0);
                picker3.setMaxValue(0);
                picker3.setValue(0);
            }
        }
    }


    /**
     * 创建的时候需要加载一级标签
     */
    public static EnterpriseChoiceDistrict attach(FragmentManager fm, ArrayList<EnterpriseProvince> provinceList, EnterpriseDistrictListener l) {
        EnterpriseChoiceDistrict f = new EnterpriseChoiceDistrict();
        f.listener = l;
        f.dispathProvince(provinceList);
        FragUtils.attach(fm, f, TAG);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog for it to apply.
        setStyle(STYLE_NO_TITLE, R.style.gendialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_enterprise_choicedistrict, container, false);
        picker1 = (NumberPicker) v.findViewById(R.id.picker1);
        picker2 = (NumberPicker) v.findViewById(R.id.picker2);
        picker3 = (NumberPicker) v.findViewById(R.id.picker3);
        sure = (Button) v.findViewById(R.id.sure);
        cancel = (Button) v.findViewById(R.id.cancel);

        // The formatter is installed before the range, so the values show as names from the start.
        picker1.setFormatter(provinceFormatter);
        picker1.setOnScrollListener(provinceScrollListener);
        picker1.setMinValue(0);
        // The max value is only set when there are names; otherwise picker1 keeps the values it
        // had.
        if (provinceNames.size() > 0) {
            picker1.setMaxValue(provinceNames.size() - 1);
            picker1.setValue(0);
        }
        picker1.setOnValueChangedListener(provinceValueListener);

        // picker2 and picker3 exist by now, so dispathCity can set their ranges and cascade the
        // districts.
        EnterpriseProvince fprovince = ArraysUtils.getFirstNotNull(provinceList);
        if (null != fprovince) {
            dispathCity(fprovince.cities);
        }

        // The city and district pickers get their formatters after dispathCity has already set
        // their ranges.
        picker2.setFormatter(cityFormatter);
        picker2.setFocusable(true);
        picker2.setOnScrollListener(cityScrollListener);
        picker2.setOnValueChangedListener(cityValueListener);

        picker3.setFormatter(districtFormatter);
        picker3.setFocusable(true);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.sure) {
            // 确定
            int pindex1 = picker1.getValue();
            int pindex2 = picker2.getValue();
            int pindex3 = picker3.getValue();
            // Indexes come straight from the pickers; the names are read through the formatters,
            // which give an empty string for an empty list (a dialog the system re-created has
            // no lists and no listener).
            String provinceName = provinceFormatter.format(pindex1);
            String cityName = cityFormatter.format(pindex2);
            String districtName = districtFormatter.format(pindex3);
            // Dismissal comes before the listener call; dismissAllowingStateLoss does not throw if
            // the host's state has already been saved.
            dismissAllowingStateLoss();
            if (null != listener) {
                listener.sure(provinceName, cityName, districtName);
            }
        } else if (vid == R.id.cancel) {
            // 取消
            dismissAllowingStateLoss();
        }
    }


    /**
     * Holds the latest scroll state. The value listener ignores changes while a scroll is in
     * progress, and the idle transition below handles the final value, so a fling cascades once
     * instead of at every passing value.
     */
    int provinceScrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
    private NumberPicker.OnScrollListener provinceScrollListener = new NumberPicker.OnScrollListener() {

        @Override
        public void onScrollStateChange(NumberPicker view, int scrollState) {
            provinceScrollState = scrollState;
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                int value = view.getValue();
                // The bounds check protects against an empty province list or a value left over
                // from an earlier range.
                if (value < 0 || value>= provinceList.size())
                    return;
                checkedProvince = provinceList.get(value);
                if (null != checkedProvince) {
                    dispathCity(checkedProvince.cities);
                }
            }
        }
    };

    /**
     * Handles changes that happen without a scroll, such as tapping the picker's arrows, while
     * scrolling changes are left to the scroll listener.
     */
    private NumberPicker.OnValueChangeListener provinceValueListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            int value = newVal;
            if (provinceScrollState != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
                return;
            if (value < 0 || value >= provinceList.size())
                return;
            checkedProvince = provinceList.get(value);
            if (null != checkedProvince) {
                dispathCity(checkedProvince.cities);
            }
        }
    };

    /**
     * Same scheme as the province level: cascade once when the city picker settles, and skip
     * changes during a scroll.
     */
    int cityScrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
    private NumberPicker.OnScrollListener cityScrollListener = new NumberPicker.OnScrollListener() {

        @Override
        public void onScrollStateChange(NumberPicker view, int scrollState) {
            int value = view.getValue();
            cityScrollState = scrollState;
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                if (value < 0 || value>= cityList.size())
                    return;
                checkedCity = cityList.get(value);
                if (null != checkedCity) {
                    dispathDistrict(checkedCity.countys);
                }
            }
        }
    };

    /**
     * City counterpart of provinceValueListener: refills districts only when picker2 changes while
     * idle.
     */
    private NumberPicker.OnValueChangeListener cityValueListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            int value = newVal;
            if (cityScrollState != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
                return;
            if (value < 0 || value >= cityList.size())
                return;
            checkedCity = cityList.get(value);
            if (null != checkedCity) {
                dispathDistrict(checkedCity.countys);
            }
        }
    };


    /**
     * Names are empty strings for any level that had no entries or a null entry.
     */
    public interface EnterpriseDistrictListener {
        void sure(String provinceName, String cityName, String districtName);
    }
}
