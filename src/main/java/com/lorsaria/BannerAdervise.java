package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.entities.home.v2.BannerDetailVo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.home.v2.NetBannerDetail;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 首页广告 banner 详情：标题、日期、图片、正文
 */
public class BannerAdervise extends BaseActivity implements View.OnClickListener {
	public static final String	TAG				= BannerAdervise.class.getSimpleName();
	private static final String	EXTRA_BANNER_ID	= "banner_id";

	private TextView			title;
	private TextView			text1;
	private ImageView			img;
	private TextView			text2;

	public static void start(Activity act, long bannerId) {
		Intent intent = new Intent(act, BannerAdervise.class);
		intent.putExtra(EXTRA_BANNER_ID, bannerId);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_banneradervise);
		title = (TextView) findViewById(R.id.title);
		text1 = (TextView) findViewById(R.id.text1);
		img = (ImageView) findViewById(R.id.img);
		text2 = (TextView) findViewById(R.id.text2);
		findViewById(R.id.backup).setOnClickListener(this);
		new NetBannerDetail(this, getIntent().getLongExtra(EXTRA_BANNER_ID, 0)) {

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<BannerDetailVo> reqResult) {
				if (reqResult.code == NetCallBack.success && reqResult.data != null) {
					display(reqResult.data);
				} else {
					ToastUtil.show(reqResult.msg);
				}
			}
		}.send();
	}

	void display(BannerDetailVo vo) {
		title.setText(vo.title);
		text1.setText(App.formatDate(vo.updateDate, "yyyy-MM-dd"));
		App.loadingBmpUtils().display(img, App.appendResUrl(vo.logo));
		if (vo.content != null) {
			text2.setText(Html.fromHtml(vo.content));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backup) {
			finish();
		}
	}
}
