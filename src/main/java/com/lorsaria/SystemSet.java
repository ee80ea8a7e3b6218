/*
 * Hosts the settings screens in one container. The start intent's int extra picks the root: help,
 * or the settings centre for any other value. From the centre, feedback, help and about pages are
 * pushed on the back stack, and each one's back action pops one level. Submitting feedback posts
 * it; on success a toast shows the server message and the page pops, and otherwise an alert shows
 * that message.
 */
package com.lorsaria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.frag.systemset.SsAboutUsFrag;
import com.lorsaria.frag.systemset.SsCenterFrag;
import com.lorsaria.frag.systemset.SsConstant;
import com.lorsaria.frag.systemset.SsFeedbackFrag;
import com.lorsaria.frag.systemset.SsHelpFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;

import java.util.HashMap;

public class SystemSet extends BaseActivity {
	private static final String ACTION_KEY = "com.lorsaria.SystemSet.start_action";

	private static final String FRAGTYPE_KEY = "ft_key";

	public static enum SystemSetFragType {
		MainFrag(2305), HelpFrag(2321);

		private int value;

		SystemSetFragType(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}
	}

	protected static final String TAG = SystemSet.class.getSimpleName();

	private static final String INTENT_DATA = "id_key";

	/**
	 * fragType is dereferenced, so it must not be null. Launching uses the implicit action
	 * ACTION_KEY.
	 */
	public static void start(Context context, SystemSetFragType fragType,
			String msg) {
		Intent intent = new Intent(ACTION_KEY);
		intent.putExtra(FRAGTYPE_KEY, fragType.value());
		if (!TextUtils.isEmpty(msg)) {
			intent.putExtra(INTENT_DATA, msg);
		}
		context.startActivity(intent);
	}

	private SsCenterFrag centerFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);
		praseIntent();
	}

	/**
	 * A missing extra means MainFrag, so only the exact HelpFrag value (2321) opens help. With a
	 * null intent, nothing is attached.
	 */
	protected void praseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			int fragType = intent.getIntExtra(FRAGTYPE_KEY,
					SystemSetFragType.MainFrag.value());
			if (fragType == SystemSetFragType.HelpFrag.value()) {
				attachHelpBase();
			} else {
				attachCenter();
			}
		}
	}

	private SsAboutUsFrag aboutFrag;
	protected SsAboutUsFrag.SsAboutUsCallBack aboutUsCallback = new SsAboutUsFrag.SsAboutUsCallBack() {

		@Override
		public void backup() {
			App.popBackStack(SystemSet.this, fm);
		}
	};

	/**
	 * The centre fragment is created once and reused. It is attached as the root, without a back
	 * stack entry.
	 */
	void attachCenter() {
		if (centerFrag == null) {
			centerFrag = SsCenterFrag.newInstance(new SsCenterFrag.SsCenterCallBack() {

				@Override
				public void feedback() {
					attachFeedBack();
				}

				@Override
				public void help() {
					attachHelp();
				}

				@Override
				public void backup() {
					App.popBackStack(SystemSet.this, fm);
				}

				@Override
				public void aboutUs() {
					attachAboutUs();
				}
			});
		}
		FragUtils.attach(fm, centerFrag, R.id.container, TAG);
	}

	protected void attachAboutUs() {
		aboutFrag = SsAboutUsFrag.newInstance(aboutUsCallback);
		App.attach2Backstack(fm, aboutFrag, R.id.container, TAG);
	}

	private SsFeedbackFrag feedbackFrag;
	protected SsFeedbackFrag.FeedbackCallBack feedbackCallback = new SsFeedbackFrag.FeedbackCallBack() {

		@Override
		public void backup() {
			App.popBackStack(SystemSet.this, fm);
		}

		@Override
		public void submit(String content) {
			uploadFeedback(content);
		}
	};

	protected void attachFeedBack() {
		feedbackFrag = SsFeedbackFrag.newInstance(feedbackCallback);
		App.attach2Backstack(fm, feedbackFrag, R.id.container, TAG);
	}

	/**
	 * The request parameters come from SsConstant.feedback. Only a success code pops the feedback
	 * page, so after any other code the user stays on the page with their text.
	 */
	private void uploadFeedback(final String content) {
		new NetCallBack<String>(this) {

			@Override
			public HttpHandler<String> send() {
				HashMap<String, String> param = SsConstant.feedback(content);
				return post(SsConstant.feeback, param);
			}

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {
				};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo,
					ReqResult<String> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					Toast.makeText(SystemSet.this, reqResult.msg,
							Toast.LENGTH_SHORT).show();
					App.popBackStack(SystemSet.this, fm);
				} else {
					SigleBtnAlert.attach(SystemSet.this, reqResult.msg, null);
				}
			}

		}.send();
	}

	SsHelpFrag helpFrag;
	protected SsHelpFrag.SsHelpCallBack helpCallback = new SsHelpFrag.SsHelpCallBack() {

		@Override
		public void backup() {
			App.popBackStack(SystemSet.this, fm);
		}
	};

	/**
	 * attachHelp pushes help above the centre, while attachHelpBase makes it the root when the
	 * activity is started straight into help.
	 */
	void attachHelp() {
		helpFrag = SsHelpFrag.newInstance(helpCallback);
		App.attach2Backstack(fm, helpFrag, R.id.container, TAG);
	}

	void attachHelpBase() {
		helpFrag = SsHelpFrag.newInstance(helpCallback);
		FragUtils.attach(fm, helpFrag, R.id.container, TAG);
	}

}
