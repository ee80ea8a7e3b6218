/*
 * Demo screen that fills an XListView with eight random 11-digit strings. A pull to update
 * replaces them with eight new ones after two seconds, and a load-more appends three after two
 * seconds. After each change it notifies the adapter and then tells the list the operation is
 * done. Every string is built in one shared StringBuilder, held through a soft reference.
 */
package com.lorroria.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.lorroria.R;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;

public class TestXListView extends Activity {

	Random random = new Random();
	private SoftReference<StringBuilder> sbRef;

	/**
	 * Returns the cached builder emptied, or a new cached one if the old one was collected, so
	 * each result must be used before the next call.
	 */
	public StringBuilder getClearStrBuilder() {
		StringBuilder sb = null;
		if (sbRef != null && sbRef.get() != null) {
			sb = sbRef.get();
			sb.delete(0, sb.length());
		} else {
			sb = new StringBuilder();
			sbRef = new SoftReference<StringBuilder>(sb);
		}

		return sb;
	}

	/**
	 * 获取N位的随机字符串
	 */
	public String randomString(int len) {
		StringBuilder sb = getClearStrBuilder();

		for (int i = 0; i < len; i++) {
			// nextInt() % 10 gives -9 to 9, so a negative digit is flipped, for example -7 becomes
			// 7.
			int tmp = random.nextInt() % 10;
			if (tmp < 0) {
				tmp = 0 - tmp;
			}

			sb.append(tmp);
		}
		return sb.toString();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xlist);

		final XListView listView=(XListView)findViewById(R.id.list);

		final ArrayList<String>  strs=new ArrayList<String>();

		for (int i = 0; i < 8; i++) {
			strs.add(randomString(11));
		}

		final  ArrayAdapter<String>  adapter=new ArrayAdapter<String>(this,R.layout.list_main_item,R.id.text1 ,strs);

		listView.setAdapter(adapter);

		listView.setXListener(new XListener() {

			@Override
			public void onUpdate() {
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Clearing first makes an update replace the rows rather than add to them.
						strs.clear();
						for (int i = 0; i < 8; i++) {
							strs.add(randomString(11));
						}
						adapter.notifyDataSetChanged();

						// Called after notifyDataSetChanged so the list already holds the new rows
						// when it is told the update finished.
						listView.updateComplete();

					}
				}, 2000);

			}

			@Override
			public void onLoadmore() {
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {

						for (int i = 0; i < 3; i++) {
							strs.add(randomString(11));
						}

						adapter.notifyDataSetChanged();

						listView.loadMoreComplete(true);

					}
				}, 2000);

			}
		});


	}
}
