/*
 * Hosts the sign-in flow as a stack of child fragments inside R.id.container. Without a qrcode it
 * starts on a location screen. From there the user either confirms a location or launches a
 * barcode scanner whose result is Base64-decoded and parsed as JSON. Either path opens a
 * multi-choice member picker whose callback object holds the location or code set just before.
 * Picking members posts a "position" or "qrcode" sign-in. A position success shows a one-button
 * alert that pops back and turns on the location screen's history. A qrcode success opens a
 * success screen showing the address the server returned.
 */
package com.lorsaria.frag.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.scan.ScanVo;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.frag.app.TeamMemberChoiceFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.signin.NetSignIn;
import com.lorsaria.utils.StaticUtils;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;
import com.utils.des.Base64Decoder;

import java.util.ArrayList;

public class SiContainerFrag extends Fragment {
    public static final String TAG = SiContainerFrag.class.getSimpleName();

    /**
     * Set only by the two factory methods.
     */
    SiContainerCallBack callback;

    /**
     * Child fragment manager cached in onCreate, which runs before onCreateView calls
     * attachLocation.
     */
    FragmentManager fm;

    /**
     * Passed to the location screen as its history-visibility flag.
     */
    private boolean isSignList = false;

    /**
     * Chooses the first screen in onCreateView: empty or null shows the location screen, anything
     * else opens the member picker directly.
     */
    private String qrcode = null;

    /**
     * Created once and reused, so a later attachLocation and the post-sign-in history update act
     * on the same instance.
     */
    private SiLocationFrag locationFrag;

    protected SiLocationFrag.SiLocationCallBack signinListCallBack = new SiLocationFrag.SiLocationCallBack() {
        @Override
        public void sure(LocationInfo loc) {
            attachCheckAlertMember(loc);
        }

        @Override
        public void signinScan() {
            Intent intent = new Intent("com.barcode.CaptureActivity_jxn_start");
            // The scanner is started by its intent action; request code 0x102 is what
            // onActivityResult matches.
            startActivityForResult(intent, 0x102);
        }

        @Override
        public void backup() {
            if (callback != null) {
                callback.backup();
            }
        }
    };

    private TeamMemberChoiceFrag checkAlertMember;

    /**
     * Single shared instances whose loc or qrcode field is assigned by the matching attach method
     * before the picker can call checkMember.
     */
    private LocationChoiceMember locationChoiceMember = new LocationChoiceMember();
    private QRCodeChoiceMember qrcodeChoiceMember = new QRCodeChoiceMember();

    private SiSuccessFrag successFrag;

    protected SiSuccessFrag.SiSuccessCallBack successCallBack = new SiSuccessFrag.SiSuccessCallBack() {
        @Override
        public void backup() {
            App.popBackStack(getActivity(), getChildFragmentManager(), "clear_back_stack");
        }
    };

    public SiContainerFrag() {
        super();
    }

    /**
     * Leaves qrcode null, so the flow starts on the location screen.
     */
    public static SiContainerFrag newInstance(SiContainerCallBack callback, boolean isSignList) {
        SiContainerFrag frag = new SiContainerFrag();

        frag.callback = callback;
        frag.isSignList = isSignList;

        return frag;
    }

    /**
     * Leaves isSignList false and opens the member picker first with the given code.
     */
    public static SiContainerFrag newInstanceSignTeam(SiContainerCallBack callback, String qrcode) {
        SiContainerFrag frag = new SiContainerFrag();

        frag.callback = callback;
        frag.qrcode = qrcode;

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fm = getChildFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan that returns data is handled here; any other result goes to the
        // superclass.
        if (requestCode == 0x102
                && resultCode == Activity.RESULT_OK
                && data != null){
            // This local shadows the qrcode field, which is not changed by a scan.
            String qrcode = data.getStringExtra("result");

            //解码
            qrcode = Base64Decoder.decode(qrcode);

            ScanVo vo = null;
            // A null or empty decode and a JSON syntax error both leave vo null, which leads to
            // the toast below.
            if (!TextUtils.isEmpty(qrcode)) {
                Gson gson = StaticUtils.gsonInstance();
                try {
                    vo = gson.fromJson(qrcode, ScanVo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            // Only a payload whose type is "SIGN" is accepted, and its own qrcode field, not the
            // scanned text, is what gets uploaded.
            if (vo != null && "SIGN".equals(vo.type)) {
                attachCheckAlertMember(vo.qrcode);
            } else {
                ToastUtil.show("该内容不是签到二维码！");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_container, container, false);

        if (TextUtils.isEmpty(qrcode)) {
            attachLocation();
        } else {
            // Attached with FragUtils.attach, as attachLocation does, rather than pushed with
            // App.attach2Backstack like the later screens.
            attachCheckAlertMemberFirst(qrcode);
        }

        return view;
    }

    protected void attachLocation() {
        if (locationFrag == null) {
            locationFrag = SiLocationFrag.newInstance(signinListCallBack);
        }
        FragUtils.attach(fm, locationFrag, R.id.container, TAG);

        // Applied after every attach, so the flag follows isSignList each time this method runs.
        locationFrag.setIsShowSigninHistory(isSignList);
    }

    /**
     * The two pickers' callbacks share back navigation and the add-to-shop hand-off, and differ
     * only in how checkMember uploads.
     */
    private abstract class SignInChoiceMember implements TeamMemberChoiceFrag.TeamMemberChoiceCallBack {

        @Override
        public void backup() {
            App.popBackStack(getActivity(), getChildFragmentManager());
        }

        @Override
        public void add2shop(TeamMemberChoiceFrag frag) {
            if (callback != null) {
                callback.add2shop();
            }
        }
    }

    private class LocationChoiceMember extends SignInChoiceMember {

        LocationInfo loc = null;

        @Override
        public void checkMember(TeamMemberChoiceFrag frag, boolean isMultiChoice, ArrayList<Member> members) {
            // Relies on loc having been set by attachCheckAlertMember(LocationInfo) before this
            // picker calls back.
            uploadSignIn("position", members, null, loc.snippet, loc.lat, loc.lng);
        }
    }

    private class QRCodeChoiceMember extends SignInChoiceMember {

        String qrcode = "";

        @Override
        public void checkMember(TeamMemberChoiceFrag frag, boolean isMultiChoice, ArrayList<Member> members) {
            uploadSignIn("qrcode", members, qrcode, null, null, null);
        }
    }

    /**
     * Builds a one-off network callback and sends it at once; type selects what success does.
     */
    private void uploadSignIn(final String type, ArrayList<Member> members, String qrcode, String address, Double lat, Double lng) {
        new NetCallBack<String>(this) {

            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>(){};
            }

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
                // Any other response code, like a transport failure, leaves the screen unchanged.
                if (reqResult.code == NetCallBack.success) {
                    if ("position".equals(type)) {
                        SigleBtnAlert.attach(SiContainerFrag.this, "签到成功！", new SigleBtnAlert.SigleBtnAlertListener() {
                            @Override
                            public void onSure(CharSequence msg, DialogFragment dialog) {
                                // Pops back once the user confirms the alert, then the location
                                // screen is told to show its history.
                                App.popBackStack(SiContainerFrag.this.getActivity(), SiContainerFrag.this.getChildFragmentManager());

                                if (locationFrag != null) {
                                    locationFrag.setIsShowSigninHistory(true);
                                }
                            }
                        });
                    } else if ("qrcode".equals(type)) {
                        // For a qrcode sign-in, msg carries the sign-in address.
                        String signAddress = reqResult.msg;

                        attachSuccess();
                        // attachSuccess assigns successFrag first, so the address goes to the
                        // screen just pushed.
                        successFrag.setAddress(signAddress);
                    }
                }
            }

            @Override
            public void failure(HttpException error, String msg) {
            }

            @Override
            public HttpHandler<String> send() {
                // The request builder gets longitude before latitude, the reverse of this method's
                // parameter order.
                return post(NetSignIn.signin, NetSignIn.signin(type, members, qrcode, address, lng, lat));
            }
        }.send();
    }

    /**
     * 附加提醒人Frag
     * @param address
     */
    public void attachCheckAlertMember(LocationInfo address) {
        // Makes a new picker each time; only this location variant allows choosing across groups.
        checkAlertMember = TeamMemberChoiceFrag.newInstance(locationChoiceMember);
        checkAlertMember.setIsMultiChoice(true);
        checkAlertMember.setIsCanCheckAcrossGroup(true);

        // Stored before the picker is pushed, so checkMember later reads this location.
        locationChoiceMember.loc = address;
        checkAlertMember.setIsLocation(true, address);

        App.attach2Backstack(getChildFragmentManager(), checkAlertMember, R.id.container, TAG);
    }

    public void attachCheckAlertMember(final String qrcode) {
        // Same as the location variant, but without cross-group choice and with no location passed
        // to the picker.
        checkAlertMember = TeamMemberChoiceFrag.newInstance(qrcodeChoiceMember);
        checkAlertMember.setIsMultiChoice(true);

        qrcodeChoiceMember.qrcode = qrcode;

        checkAlertMember.setIsLocation(false, null);

        App.attach2Backstack(getChildFragmentManager(), checkAlertMember, R.id.container, TAG);
    }

    public void attachCheckAlertMemberFirst(final String qrcode) {
        checkAlertMember = TeamMemberChoiceFrag.newInstance(qrcodeChoiceMember);
        checkAlertMember.setIsMultiChoice(true);

        qrcodeChoiceMember.qrcode = qrcode;

        checkAlertMember.setIsLocation(false, null);

        // Uses FragUtils.attach, so the picker is shown as the container's first screen rather
        // than pushed onto the back stack.
        FragUtils.attach(getChildFragmentManager(), checkAlertMember, R.id.container, TAG);
    }

    /**
     * callback
     */
    public interface SiContainerCallBack {
        void backup();
        void add2shop();
    }

    /**
     * 添加SuccessFrag
     */
    void attachSuccess() {
        // A new success screen is made on every qrcode success and pushed onto the back stack.
        successFrag = SiSuccessFrag.newInstance(successCallBack);
        App.attach2Backstack(getChildFragmentManager(), successFrag, R.id.container, TAG);
    }
}
