/*
 * Plain data holder for one enterprise message: title, link, summary, category label, creation
 * date and an unread flag.
 */
package com.lorsaria.entities.msg;

/**
 * 消息实体类
 */
public class EnterpriseMsg
{
	public static final String TAG = EnterpriseMsg.class.getSimpleName();

	public Long id; // 1,
	public String title; // WebServiceTest,
	public String url;
	public String summary; // 是否真的不错哟,
	public String category; // 官方,
	public String createDate;
	public boolean isNew; // 是否是未读的消息
}
