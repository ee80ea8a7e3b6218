/*
 * Fetches a page of task packs as a list. The filter and paging values are stored at construction
 * and turned into parameters only in send(), where NetTask.taskList drops any null paging values.
 */
package com.lorsaria.nets.managetask;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.managetask.TaskPack;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

/**
 * 任务列表
 */
public abstract class NetTaskList extends NetCallBack<ArrayList<TaskPack>> {
	public static final String TAG = NetTaskList.class.getSimpleName();

	protected String status;
	protected Long startId;
	protected Long lastId;
	protected Integer rows;
    protected boolean refresh=false;

	public NetTaskList(Object context, String status, Long startId, Long lastId, Integer rows,boolean refresh) {
		super(context);
		this.status = status;
		this.startId = startId;
		this.lastId = lastId;
		this.rows = rows;
        this.refresh=refresh;
	}


	@Override
	protected TypeToken<ReqResult<ArrayList<TaskPack>>> genTypeToken() {
		return new TypeToken<ReqResult<ArrayList<TaskPack>>>() {
		};
	}

	@Override
	public HttpHandler<String> send() {
		// The refresh flag goes through the inherited expiry() to choose the third argument to
		// get().
		return get(NetTask.taskList, NetTask.taskList(status, startId, lastId, rows),expiry(refresh));
	}

}
