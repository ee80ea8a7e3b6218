/*
 * Edits the user's avatar, name and gender. Tapping the avatar opens a two-option window. The
 * camera or gallery activity it starts returns in onActivityResult, which keeps the picked file in
 * iconPath and previews it. Submitting first uploads that file, if there is one, and then posts
 * the update with the returned URL, or with the current icon when no new one was picked. On
 * success iconPath is cleared, the user info is reloaded and updateCompeleted is called. Changing
 * the mobile number is handed to the callback.
 */
package com.lorsaria.frag.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.nets.app.NetChangeUserinfo;
import com.lorsaria.nets.load.FileUpload;
import com.lorsaria.nets.loginregist.NetLoginRegist;
import com.lorsaria.view.OptionWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.BmpUtils;
import com.utils.ValidateUtils;

import java.io.File;

/**
 * 编辑个人资料：头像（拍照或相册，先上传）、姓名、性别；更换手机号
 */
public class UserInfoEditFrag extends Fragment implements OptionWindow.OptionListener {
	public static final String	TAG	= UserInfoEditFrag.class.getSimpleName();
	InfoEditCallBack			callback;

	@ViewInject(R.id.title)
	TextView					title;
	@ViewInject(R.id.img1)
	ImageView					img1;
	@ViewInject(R.id.edit1)
	EditText					edit1;
	@ViewInject(R.id.radio1)
	RadioButton					radio1;
	@ViewInject(R.id.radio2)
	RadioButton					radio2;
	@ViewInject(R.id.text1)
	TextView					text1;

	/** 新选的本地头像，未选时为 null */
	String						iconPath;

	public static UserInfoEditFrag newInstance(InfoEditCallBack callback) {
		UserInfoEditFrag frag = new UserInfoEditFrag();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_usercenter_userinfo_edit, container, false);
		ViewUtils.inject(this, view);
		title.setText(R.string.user_info);
		UserInfo userinfo = App.getUserInfo();
		if (userinfo != null) {
			// iconPath is a field, so a picked but not yet submitted image survives the view being
			// recreated. It is preferred here over the server icon.
			App.iconUtils().display(img1, iconPath != null ? iconPath : App.appendResUrl(userinfo.icon));
			edit1.setText(userinfo.realName);
			// Each radio is checked only for its own gender value, so an unknown gender leaves
			// both unchecked.
			radio1.setChecked(UserInfo.male.equals(userinfo.gender));
			radio2.setChecked(UserInfo.female.equals(userinfo.gender));
			text1.setText(userinfo.mobile);
		}
		return view;
	}

	public interface InfoEditCallBack {
		void updateCompeleted();

		void changeMobileNo();

		void backup();
	}

	@OnClick(R.id.backup)
	public void backup(View view) {
		if (callback != null) {
			callback.backup();
		}
	}

	@OnClick(R.id.btn1)
	public void changeMobileNo(View view) {
		if (callback != null) {
			callback.changeMobileNo();
		}
	}

	@OnClick(R.id.img1)
	public void icon(View view) {
		// action below treats ACTION_1 as the camera and ACTION_2 as the album.
		OptionWindow.show(img1, 2049, App.optString(R.string.take_photos), App.optString(R.string.choice_from_photo_album), this);
	}

	@Override
	public void action(OptionWindow ow, int type, int ActionID) {
		if (ActionID == OptionWindow.ACTION_1) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its photo into a new temp file. onActivityResult later reads
				// the path back from App.getCaptureTmpFile, so the two must refer to the same
				// file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(App.getNewCaptureTmpFile())));
				startActivityForResult(intent, 61442);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ActionID == OptionWindow.ACTION_2) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/jpeg");
			// The request code depends on the platform version, but onActivityResult handles both
			// codes the same way.
			startActivityForResult(intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 61445 : 61448);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		// The photo path comes from the temp file set in action, and only when the result is
		// RESULT_OK. A cancelled capture leaves iconPath as it was.
		if (requestCode == 61442 && resultCode == Activity.RESULT_OK) {
			path = App.getCaptureTmpFile();
		} else if ((requestCode == 61445 || requestCode == 61448) && data != null) {
			// Gallery results are taken whenever data is present, without checking the result
			// code. A URI that cannot be turned into a path gives null and is ignored.
			path = BmpUtils.imguri2imgpath(getActivity(), data.getData());
		}
		if (path != null) {
			iconPath = path;
			App.iconUtils().display(img1, path);
		}
	}

	@OnClick(R.id.right)
	public void submit(View view) {
		final String realName = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_name));
		if (realName == null) {
			return;
		}
		// The second radio wins, then the first. With neither checked, the stored gender is kept.
		final String gender = radio2.isChecked() ? UserInfo.female : (radio1.isChecked() ? UserInfo.male : App.getUserInfo().gender);
		// Without a new image, the current icon value is sent unchanged and no upload happens.
		if (iconPath == null) {
			update(App.getUserInfo().icon, realName, gender);
		} else {
			new FileUpload(this, iconPath) {

				@Override
				public void result(String fileUrl) {
					// The update is posted only after the upload reports its URL, so the server
					// gets the uploaded URL rather than the local path.
					update(fileUrl, realName, gender);
				}
			}.post();
		}
	}

	protected void update(final String icon, final String realName, final String gender) {
		new NetChangeUserinfo(this) {

			@Override
			protected void changed() {
				// Clearing iconPath after success keeps a later submit from uploading the same
				// image again.
				iconPath = null;
			}

			@Override
			protected void refreshed() {
				if (callback != null) {
					callback.updateCompeleted();
				}
			}

			@Override
			public HttpHandler<String> send() {
				// username is read from the cached user info at send time; the other values come
				// from submit.
				return post(NetLoginRegist.updateUserInfo, NetLoginRegist.updateUserInfo(icon, App.getUserInfo().username, realName, gender));
			}
		}.send();
	}
}
