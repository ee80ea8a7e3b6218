/*
 * One task notice as parsed; HomeIndex.packTasks reads id, relationStatus, taskName, createDate
 * and deadline, and leaves the other fields unread.
 */
package com.lorsaria.entities.home;

public class TaskNotice {


    public Long id;

    public Long uid;

    public String relationStatus;

    public String updateDate;

    public String createDate;

    public String deadline;

    public String taskStatus;

    public String taskName;

    public String relationId;

    public static final String TAG = TaskNotice.class.getSimpleName();

    public Long taskId;
}
