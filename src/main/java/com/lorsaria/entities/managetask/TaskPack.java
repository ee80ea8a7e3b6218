/*
 * Links a task to a member and stores a relation status and a task status as raw strings. The
 * nested enums turn those strings into constants through find and back through value().
 */
package com.lorsaria.entities.managetask;

import com.lorsaria.entities.manageshop.Member;

/**
 * 任务·卡片关系
 */
public class TaskPack
{
	public static final String TAG = TaskPack.class.getSimpleName();

	public long id; // 1,
	public Task task;
	public Member user;
	public boolean isNew; // 是否是新任务

	/**
	 * Holds one of the RelationStatus keys below; RelationStatus.find turns it into a constant and
	 * reads anything unknown as expired.
	 */
	public String relationStatus; // 见下面的说明
	/**
	 * Holds one of the TaskStatus keys below; TaskStatus.find turns it into a constant and reads
	 * anything unknown as finish.
	 */
	public String taskStatus; // 见下面的说明
	public String updateDate;


	public enum RelationStatus
	{
		new_task("new_task", "新任务"), // 未领取
		underway("underway", "进行中"), // 已领取还未提交结果
		auditing("auditing", "待审核"), // 已经上传结果
		accept_award("accept_award", "待领奖"),
		accepted_award("accepted_award", "已领奖"),
		expired("expired", "已过期")
		;

		/**
		 * Compares the string with each constant's key in declaration order. A null or unmatched
		 * string, such as "done", falls through to expired, so an unknown status always reads as
		 * expired.
		 */
		public static RelationStatus find(String find) {
			return (new_task.name.equals(find))? RelationStatus.new_task :
				(underway.name.equals(find))? RelationStatus.underway :
					(auditing.name.equals(find))? RelationStatus.auditing :
						(accept_award.name.equals(find))? RelationStatus.accept_award :
							(accepted_award.name.equals(find))? RelationStatus.accepted_award :
								(expired.name.equals(find))? RelationStatus.expired : RelationStatus.expired;
		}

		/**
		 * The lowercase key that find matches against and value() returns; nameCn is the display
		 * label that valueCn() returns.
		 */
		private String name;
		public String value() {
			return name;
		}
		private String nameCn;
		public String valueCn() {
			return nameCn;
		}
		private RelationStatus(String name, String nameCn) {
			this.name = name;
			this.nameCn = nameCn;
		}
	}

	public enum TaskStatus
	{
		handing("handing"), // 进行中
		finish("finish"), // 完成了
		;

		/**
		 * Only "handing" maps to handing; null or any other string gives finish.
		 */
		public static TaskStatus find(String find) {
			return (handing.name.equals(find))? TaskStatus.handing :
					(finish.name.equals(find))? TaskStatus.finish : TaskStatus.finish;
		}

		private String name;
		public String value() {
			return name;
		}
		private TaskStatus(String name) {
			this.name = name;
		}
	}
}
