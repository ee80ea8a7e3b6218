/*
 * Plain data holder for a user record: id, username, credit, real name, enterprise flag, creation
 * date and a new flag.
 */
package com.lorsaria.entities.msg;

/**
 * 用户浓实体类
 */
public class User
{
	public static final String TAG = User.class.getSimpleName();

	public Long id; // 1,
	public String username; // admin,
	public String normal; // slefttrue,
	public Long credit; // 0,
	public String realName;
	public boolean enterprise;
	public String createDate;
	public boolean isNew; // 是否是新消息
}
