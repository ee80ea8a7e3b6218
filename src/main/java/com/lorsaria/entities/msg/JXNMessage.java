/*
 * Plain data holder for a message: title, link, summary, body text, creation date, an unread flag
 * and an isFactoryMsg flag that starts false.
 */
package com.lorsaria.entities.msg;

/**
 * 消息实体类
 */
public class JXNMessage
{
	public static final String TAG = JXNMessage.class.getSimpleName();

	public Long id; // 1,
	public String title; // WebServiceTest,
	public String url;
	public String summary; // 是否真的不错哟,
	public String createDate;
	public boolean isNew; // 是否是未读的消息

	// 用十了标识是不是采购企业未来的订单消息
	public boolean isFactoryMsg = false;

	/**
	 * 消息正文
	 */
	public String content;
}
