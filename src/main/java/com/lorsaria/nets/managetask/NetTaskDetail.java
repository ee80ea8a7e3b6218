/*
 * Fetches one task pack as a TaskPack. send() issues a GET to the task detail URL with the id,
 * adding the status only when it is non-empty. The TypeToken gives the parser the reply's full
 * generic type.
 */
package com.lorsaria.nets.managetask;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.managetask.TaskPack;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

public abstract class NetTaskDetail extends NetCallBack<TaskPack> {
	public static final String TAG = NetTaskDetail.class.getSimpleName();
	protected long taskpackId;
	protected String taskpackStatus;

	public NetTaskDetail(Object context, long taskpackId,String taskpackStatus) {
		super(context);
		this.taskpackId = taskpackId;
		this.taskpackStatus=taskpackStatus;
	}


	@Override
	protected TypeToken<ReqResult<TaskPack>> genTypeToken() {
		return new TypeToken<ReqResult<TaskPack>>() {
		};
	}

	@Override
	public HttpHandler<String> send() {
		return get(NetTask.taskDetail, NetTask.taskDetail(taskpackId,taskpackStatus));
	}
}
