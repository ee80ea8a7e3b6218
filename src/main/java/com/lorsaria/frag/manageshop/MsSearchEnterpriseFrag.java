/*
 * Collects an enterprise code, either typed into edit1 or read by a scanner, and hands it to
 * SearchEnterpriseCallBack with the team set through setData(). The right button starts the scan
 * activity. onActivityResult puts the scanned text into edit1 and runs the same submit path as
 * btn1, so both entry paths go through the same check before search() is called.
 */
package com.lorsaria.frag.manageshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.R;
import com.lorsaria.entities.manageshop.Team;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.ValidateUtils;

public class MsSearchEnterpriseFrag extends Fragment {

    public static final String TAG = MsSearchEnterpriseFrag.class.getSimpleName();

    SearchEnterpriseCallBack callback;

    /**
     * Set only by setData() and passed to search() as it is. It is null if setData() was never
     * called.
     */
    private Team team;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.right)
    Button right;

    @ViewInject(R.id.edit1)
    EditText edit1;

    @ViewInject(R.id.edit2)
    EditText edit2;

    public static MsSearchEnterpriseFrag newInstance(SearchEnterpriseCallBack callback) {
        MsSearchEnterpriseFrag frag = new MsSearchEnterpriseFrag();
        frag.callback = callback;
        return frag;
    }

    public void setData(Team team) {
        this.team = team;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 257: QR code scan request
        if (requestCode == 257 && resultCode == Activity.RESULT_OK && data != null) {
            String qrcode = data.getStringExtra("result");
            edit1.setText(qrcode);
            // Passing null is allowed because btn1click never reads its view argument.
            btn1click(null);
        } else {
            // Other request codes, cancelled scans and empty results go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_manageshop_searchenterprise, container, false);
        ViewUtils.inject(this, view);
        title.setText(R.string.identify_enterprise);
        return view;
    }

    @OnClick({R.id.backup, R.id.right})
    public void backup(View view) {
        // R.id.right is also bound here and starts the scanner, whose result comes back as 257.
        if (view.getId() == R.id.backup && callback != null) callback.backup();
        else if (view.getId() == R.id.right) startActivityForResult(new Intent("com.barcode.CaptureActivity_jxn_start"), 257);
    }

    @OnClick(R.id.btn1)
    public void btn1click(View view) {
        // A null return means the check on edit1 failed, and no search is sent. Otherwise the
        // entered text is used.
        String qrcode = ValidateUtils.isEmpty(edit1, "请输入企业唯一码");
        if (qrcode == null) return;
        if (callback != null) callback.search(this.team, qrcode);
    }

    public interface SearchEnterpriseCallBack {
        void backup();

        void search(Team team, String qrCode);
    }
}
