/*
 * Data holder for one sign-in record: position and coordinates, user and record ids, names and
 * icon, address, a Long createDate, a time string and a list of related members.
 */
package com.lorsaria.entities.signin;

import com.lorsaria.entities.manageshop.Member;

import java.util.ArrayList;

public class SigninRecord {
	public static final String TAG = SigninRecord.class.getSimpleName();

	public String position;
	public Double lat;
	public Double lng;
	public Long uid; // 1,
	public Long id;
	public Long createDate;

	public String realName;
	public String username;
	public String icon;
	public String address;
	public String nameCn;
	public String shortcut;
	public String time;
	public ArrayList<Member> relations;

	public SigninRecord() {}
}
