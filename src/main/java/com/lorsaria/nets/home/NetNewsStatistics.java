/*
 * Requests the home-page counts for four ids. The query is built with NetHome.newsStatistics and
 * the reply is read as a ReqResult holding one NewsStatistics.
 */
package com.lorsaria.nets.home;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.home.NewsStatistics;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

public abstract class NetNewsStatistics extends NetCallBack<NewsStatistics> {
	public static final String TAG = NetNewsStatistics.class.getSimpleName();

	public Long cid;
	public Long tid;
	public Long sid;
	public Long nid;

	public NetNewsStatistics(Object context, Long cid, Long tid, Long sid, Long nid) {
		super(context);
		this.cid = cid;
		this.tid = tid;
		this.sid = sid;
		this.nid = nid;
	}

	@Override
	protected TypeToken<ReqResult<NewsStatistics>> genTypeToken() {
		return new TypeToken<ReqResult<NewsStatistics>>(){};
	}

	@Override
	public HttpHandler<String> send() {
		// 0 is passed as the expiry, where the floor requests pass hourExpiry. The public id
		// fields are read at send time, so changes made to them before send take effect.
		return get(NetHome.newsStatistics, NetHome.newsStatistics(cid, tid, sid, nid), 0);
	}
}
