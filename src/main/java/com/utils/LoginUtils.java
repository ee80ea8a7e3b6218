/*
 * Saves and restores login details in the given SharedPreferences under fixed keys: user name,
 * user type, an optional password and the flag saying whether to keep it. desPwd and decPwd return
 * the password as given, or an empty string when StrUtils.isEmpty reports it empty.
 */
package com.utils;

import android.app.Activity;
import android.content.SharedPreferences;

public class LoginUtils
{
	public final static String TAG = LoginUtils.class.getSimpleName();

	public final static String userKey = "user";
	public final static String pwdKey = "pwd";
	public final static String utypeKey = "utype";
	public final static String isStorePwdKey = "is_store_pwd";
	
	public static void saveIsStorePwd(SharedPreferences sp,boolean isStore)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(isStorePwdKey, isStore);
		editor.commit();
	}
	
	public static boolean isStorePwd(SharedPreferences sp)
	{
		return sp.getBoolean(isStorePwdKey, false);
	}
	
	public static void storeUser(Activity act,SharedPreferences sp,String user,String pwd,String uType,boolean isStorePwd)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(userKey, user);
		// The password is written only when it is non-empty and isStorePwd is set; otherwise any
		// password saved earlier stays under pwdKey.
		if(!StrUtils.isEmpty(pwd)&&isStorePwd)
		{
			editor.putString(pwdKey, desPwd(act,pwd));
		}
		editor.putString(utypeKey, uType);
		editor.commit();
	}
	
	public static String desPwd(Activity act,String pwd)
	{
		String desPwd = "";
		if(!StrUtils.isEmpty(pwd))
		{
			desPwd = pwd;
		}
		return desPwd;
	}
	
	public static String decPwd(String pwd)
	{
		String desPwd = "";
		if(!StrUtils.isEmpty(pwd))
		{
			desPwd = pwd;
		}
		return desPwd;
	}
	
	public static String[] restoreUser(SharedPreferences sp)
	{
		String user = sp.getString(userKey, "");
		String pwd = sp.getString(pwdKey,null);
		// Missing entries default to an empty user and to user type "1"; a missing password is
		// read as null and then passed through decPwd.
		String uType = sp.getString(utypeKey, "1");

		pwd = decPwd(pwd);
		return new String[]{user,pwd,uType};
	}
}
