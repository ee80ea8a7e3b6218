/*
 * Plain data holder for a task card: name, requirement text, dates, the assigned member, a reward
 * text that starts empty and a new flag.
 */
package com.lorsaria.entities.managetask;

import com.lorsaria.entities.manageshop.Member;

/**
 * 任务卡
 */
public class Task
{
	public static final String TAG = Task.class.getSimpleName();
	public long id; // 1,
	public String name; // TASK_NAME,
	public String description; // 任务要求描述,
	public String createDate;
	public String deadline;
	public Member user;
	public String reward = "";
	public boolean isNew; // 是否是新任务
}
