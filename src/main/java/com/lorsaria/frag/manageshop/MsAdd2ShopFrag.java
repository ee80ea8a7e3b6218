/*
 * Lets the user join a shop by typing its code or by scanning a card QR code. The scan button
 * starts an external capture activity; its result is Base64-decoded, parsed as a ScanVo with Gson,
 * and only a TEAM-type result fills the field and submits. submit checks that the field is
 * non-empty and digit-only, then passes the code to the callback.
 */
package com.lorsaria.frag.manageshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.scan.ScanVo;
import com.lorsaria.utils.StaticUtils;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.ValidateUtils;
import com.utils.des.Base64Decoder;

public class MsAdd2ShopFrag extends Fragment {
    public static final String TAG = MsAdd2ShopFrag.class.getSimpleName();

    public interface MsAdd2ShopCallBack {
        void backup();

        void submit(String qrcode);
    }

    public static MsAdd2ShopFrag newInstance(MsAdd2ShopCallBack callback) {
        MsAdd2ShopFrag f = new MsAdd2ShopFrag();
        f.callback = callback;
        return f;
    }

    MsAdd2ShopCallBack callback;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right)
    Button right;
    @ViewInject(R.id.edit1)
    EditText edit1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_manageshop_add2shop, container, false);
        ViewUtils.inject(MsAdd2ShopFrag.this, v);
        title.setText(App.optString(R.string.add2shop));
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
        // size before it is placed on the right.
        Drawable dw = App.optDrawable(R.drawable.ic_signin_scan);
        dw.setBounds(0, 0, dw.getIntrinsicWidth(), dw.getIntrinsicHeight());
        right.setCompoundDrawables(null, null, dw, null);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 257 matches the one used in scanShopCard; cancelled or other results go to
        // the superclass.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK && null != data) {
            String result = data.getStringExtra("result");
            // A parse error is caught and leaves scan null, which ends in the same toast as a
            // wrong code type.
            result = Base64Decoder.decode(result);
            ScanVo scan = null;
            if (!TextUtils.isEmpty(result)) {
                Gson gson = StaticUtils.gsonInstance();
                try {
                    scan = gson.fromJson(result, ScanVo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (null != scan && "TEAM".equals(scan.type)) {
                edit1.setText(scan.qrcode);
                // A null view is passed because submit ignores it; scanned codes still go through
                // the same digit check as typed ones.
                submit(null);
            } else {
                ToastUtil.show("该内容不是企业名片二维码！");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @OnClick(R.id.backup)
    public void backup(View v) {
        if (null != callback)
            callback.backup();
    }

    @OnClick(R.id.right)
    public void scanShopCard(View v) {
        // Implicit intent with a custom action; the capture activity's result comes back to
        // onActivityResult under request code 257.
        Intent intent = new Intent("com.barcode.CaptureActivity_jxn_start");
        startActivityForResult(intent, 257);
    }

    @OnClick(R.id.submit)
    public void submit(View v) {
        // A null return means the field was empty, and nothing is submitted.
        String qrcode = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_shop_id));
        if (null != qrcode) {
            // Non-digit input sets an error on the field and focuses it instead of calling the
            // callback.
            if (!ValidateUtils.isDigit(qrcode)) {
                edit1.requestFocus();
                edit1.setError("门店唯一码仅为数字");
                return;
            }
            if (null != callback) {
                callback.submit(qrcode);
            }
        }
    }
}
