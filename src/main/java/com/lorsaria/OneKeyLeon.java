/*
 * Collects five form fields and checks them in order; when all pass it shows a toast and opens
 * MainV2 two seconds later. The backup view closes the screen, and the btn1 button runs submit
 * through the shared click listener.
 */
package com.lorsaria;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.utils.ToastUtil;
import com.utils.DigitalUtils;
import com.utils.ValidateUtils;

public class OneKeyLeon extends FragmentActivity {

	public static final  String TAG = OneKeyLeon.class.getSimpleName();
	
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private EditText edit4;
	private EditText edit5;
	private Button btn1;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_one_key_leon);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("一键贷款");
		TextView backup = (TextView) findViewById(R.id.backup);
		backup.setOnClickListener(onClickListener);
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
		edit4 = (EditText) findViewById(R.id.edit4);
		edit5 = (EditText) findViewById(R.id.edit5);
		btn1 = (Button) findViewById(R.id.btn1);
		btn1 = (Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(onClickListener);
	}
	
	/**
	 * One listener serves both clickable views and tells them apart by view id.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.backup) {
				finish();
			} else if (id == R.id.btn1) {
				submit();
			}
		}
	};
	
	/**
	 * Stops at the first failing field, focusing it and showing the message on that field as an
	 * inline error, so each tap shows only one error.
	 */
	protected void submit() {
		String text1 = edit1.getText().toString();
		if (TextUtils.isEmpty(text1)) {
			edit1.requestFocus();
			edit1.setError("请输入姓名！");
			return;
		} 
		
		String text2 = edit2.getText().toString();
		if (TextUtils.isEmpty(text2)) {
			edit2.requestFocus();
			edit2.setError("请输入号码！");
			return;
		} 
		// The second field must be non-empty and must also pass ValidateUtils.isMobileNo.
		if (!ValidateUtils.isMobileNo(text2)) {
			edit2.requestFocus();
			edit2.setError("请输入正确的手机号！");
			return;
		}
		
		String text3 = edit3.getText().toString();
		if (TextUtils.isEmpty(text3)) {
			edit3.requestFocus();
			edit3.setError("请输入地区！");
			return;
		} 
		
		String text4 = edit4.getText().toString();
		if (TextUtils.isEmpty(text4)) {
			edit4.requestFocus();
			edit4.setError("请输入借款金额！");
			return;
		} 
		// Amount and term are parsed with a fallback of 0, and any result of 0 or below is
		// rejected, so "0" or "-5" fail while "12" passes.
		double amount = DigitalUtils.praseFloat(text4, 0);
		if (amount <= 0) {
			edit4.requestFocus();
			edit4.setError("借款金额应当大于0！");
			return;
		}
		
		String text5 = edit5.getText().toString();
		if (TextUtils.isEmpty(text5)) {
			edit5.requestFocus();
			edit5.setError("请输入期限！");
			return;
		} 
		float limit = DigitalUtils.praseFloat(text5, 0);
		if (limit <= 0) {
			edit5.requestFocus();
			edit5.setError("借款期限应当大于0！");
			return;
		}
		
		ToastUtil.show("提交成功～");
		// Posting on the button's view runs the start on the UI thread after 2000 ms; this
		// activity is not finished here.
		btn1.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MainV2.start(OneKeyLeon.this);
			}
		}, 2000);
	}
	
}
