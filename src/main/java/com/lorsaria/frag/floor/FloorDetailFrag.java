/*
 * Shows the details of one property, fetched over the network by its id. newInstance stores the id
 * in the arguments and onCreate reads it back. onCreateView injects the annotated views and starts
 * the request. The response stores floor and calls display, and onStart also calls display, so the
 * fields fill in whichever order the view and the data arrive. Tapping the picture hands the unit
 * picture list to the callback, and the back control calls callback.backup.
 */
package com.lorsaria.frag.floor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.floor.NetHouserDetail;
import com.lorsaria.utils.ArraysUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class FloorDetailFrag extends Fragment {
    public static final String TAG = FloorDetailFrag.class.getSimpleName();
    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.text1)
    private TextView text1;
    @ViewInject(R.id.text2)
    private TextView text2;
    @ViewInject(R.id.text3)
    private TextView text3;
    @ViewInject(R.id.text4)
    private TextView text4;

    @ViewInject(R.id.text5)
    private TextView text5;
    @ViewInject(R.id.text6)
    private TextView text6;
    @ViewInject(R.id.text7)
    private TextView text7;
    @ViewInject(R.id.text8)
    private TextView text8;

    @ViewInject(R.id.text9)
    private TextView text9;
    @ViewInject(R.id.text10)
    private TextView text10;
    @ViewInject(R.id.text11)
    private TextView text11;
    @ViewInject(R.id.text12)
    private TextView text12;

    @ViewInject(R.id.title)
    private TextView title;
    private long floorId;
    private Floor floor;

    /**
     * floorId is kept in the arguments Bundle; callback is a plain field, so it is lost if the
     * system recreates this fragment.
     */
    public static FloorDetailFrag newInstance(FloorDetailCallBack callback, long floorId) {
        FloorDetailFrag fragment = new FloorDetailFrag();

        Bundle args = new Bundle();
        args.putLong("floorId", floorId);
        fragment.setArguments(args);
        // Setting the field directly as well makes it the fallback default used by getLong in
        // onCreate.
        fragment.floorId = floorId;
        fragment.callback = callback;

        return fragment;
    }

    FloorDetailCallBack callback;

    FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
        if (getArguments() != null) {
            // If the key is absent, getLong returns the current floorId, so the value set by
            // newInstance survives.
            floorId = getArguments().getLong("floorId", floorId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_floor_detail, container,
                false);
        // Injection fills every @ViewInject field and binds click() to the @OnClick ids, so it
        // must run before title or any text view is used.
        ViewUtils.inject(this, view);
        title.setText("楼盘信息");
        // A new request is sent each time the view is created, for example after the fragment
        // returns from the back stack.
        loadHouseDetail(floorId);
        return view;
    }

    @OnClick({R.id.img1, R.id.backup})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.img1:
                // The picture viewer is asked for only when the callback exists and at least one
                // unit picture has loaded.
                if (callback != null && floor != null && floor.unitPics != null && floor.unitPics.size() > 0) {
                    callback.displayImages(floor.unitPics);
                }
                break;
            case R.id.backup:
                if (callback != null) {
                    callback.backup();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Before the response arrives floor is null and display does nothing. This call fills the
        // fields when a new view is started after the data is already loaded.
        display();
    }

    void display() {
        // img1 is null until onCreateView has injected the views, and floor is null until a
        // successful response. Both must be present before anything is written.
        if (img1 != null && floor != null) {
            int l = 0;
            if (floor.unitPics != null) {
                l = floor.unitPics.size();
            }
            // The count badge shows only for two or more pictures. For example, 3 pictures show
            // "3", while 0 or 1 hides it with INVISIBLE, which keeps its layout space.
            if (l > 1) {
                text1.setVisibility(View.VISIBLE);
                text1.setText(String.valueOf(l));
            } else {
                text1.setVisibility(View.INVISIBLE);
            }

            App.bmpUtils().display(img1, App.appendResUrl(ArraysUtils.getFirstNotNull(floor.covers)));
            // A household count of 0 or less is displayed as Floor.noData.
            String huhold = floor.houseHold <= 0 ? Floor.noData : String.valueOf(floor.houseHold);
            CharSequence price = null;
            // A missing or non-positive price switches to a separate format string filled with
            // Floor.noData. Otherwise intValue() drops any fractional part, so 6668.9 shows as
            // "6668".
            if (floor.price == null || floor.price <= 0) {
                price = App.format(R.string.average_price_fm_1, Floor.noData);
            } else {
                price = App.format(R.string.average_price_fm, String.valueOf(floor.price.intValue()));
            }
            text2.setText(Floor.fm(floor.name));
            text3.setText(App.format(R.string.opening_quotation_fm, App.formatDate(floor.openDate, floor.openDateFormat)));
            text4.setText(App.format(R.string.checkin_time_fm, App.formatDate(floor.checkInDate, floor.openDateFormat)));
            text5.setText(App.format(R.string.households_fm, huhold));
            text6.setText(price);
            text7.setText(App.format(R.string.address_fm, floor.address));


            text9.setText(App.format(R.string.property_type_fm, floor.type));
            text10.setText(App.format(R.string.decorate_a_type_fm, floor.decration));
            text11.setText(App.format(R.string.developers_fm, floor.company));
            text12.setText(App.format(R.string.sales_call_fm, floor.tel));

        }

    }

    protected void loadHouseDetail(long floorid) {

        // The anonymous subclass only handles success. A result code equal to NetCallBack.success
        // replaces floor and redraws, and any other code shows reqResult.msg in a single-button
        // alert.
        new NetHouserDetail(this, floorid) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<Floor> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    floor = reqResult.data;
                    display();
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();

    }


    /**
     * Implemented by the host; it supplies picture display and back navigation, and is not
     * restored if the fragment is recreated.
     */
    public interface FloorDetailCallBack {
        public void displayImages(ArrayList<String> imgs);

        public void backup();
    }
}
