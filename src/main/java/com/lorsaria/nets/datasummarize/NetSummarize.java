/*
 * Requests a data-summary report whose endpoint path depends on the report kind and on the user's
 * token scope. The constructor fixes the url from App's current token, so the scope at
 * construction time decides the endpoint. send then turns the filter fields into query parameters
 * and sends a GET, with refresh passed on to expiry.
 */
package com.lorsaria.nets.datasummarize;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.datasummarize.DataSummarize;
import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.Locale;

public abstract  class NetSummarize extends NetCallBack<DataSummarize>{
	public final static String TAG = NetSummarize.class.getSimpleName();
	public String url = null;
	protected boolean refresh = false;
	
	protected Long teamId;
	protected Long enterpriseId;
	protected int type;
	protected String startDate;
	protected String endDate;
	protected Integer page;
	protected Integer rows;
	public NetSummarize(Object context, Long teamId, Long enterpriseId, int type,
			String startDate, String endDate, Integer page, Integer rows, 
			int orderValueUrlType, boolean refresh) {
		super(context);
		/**
		 * 根据统计类型和用户权限范围，动态获取API的url
		 */
		String orderValueUrlTypeS = "ORDER_BATTLE";
		// Only 2 selects MONEY_BATTLE; any other value keeps ORDER_BATTLE.
		if(orderValueUrlType == 2){
			orderValueUrlTypeS = "MONEY_BATTLE";
		};
		OauthToken token = App.getToken();
		String teamUrlTypeS = "COUNTRY_BATTLE";
		String scope = token.scope;
		// Reads App.getToken().scope directly, so a token and scope must already be present when
		// this is constructed.
		if(scope.contains("CITY_BATTLE")){
			teamUrlTypeS = "CITY_BATTLE";
		}
		// For example, type 2 with a scope containing CITY_BATTLE gives
		// api/v2/datareport/MONEY_BATTLE/CITY_BATTLE/index before the API base is added.
		String format = "api/v2/datareport/%1$s/%2$s/index";
		this.url = App.appendApiUrl(String.format(Locale.getDefault(), format, 
				orderValueUrlTypeS, teamUrlTypeS));
		this.teamId = teamId;
		this.enterpriseId = enterpriseId;
		this.type = type;
		this.startDate = startDate;
		this.endDate = endDate;
		this.page = page;
		this.rows = rows;
		this.refresh = refresh;
	}

	@Override
	protected TypeToken<ReqResult<DataSummarize>> genTypeToken() {
		return new TypeToken<ReqResult<DataSummarize>>(){};
	}

	@Override
	public HttpHandler<String> send() {
		HashMap<String, String> param = new HashMap<>();
		// teamId and enterpriseId are left out when null, while type and the two dates are always
		// put in.
		if(teamId != null)param.put("teamId", String.valueOf(teamId));
		if(enterpriseId != null)param.put("enterpriseId", String.valueOf(enterpriseId));
		param.put("type", String.valueOf(type));
		param.put("startDate", startDate);
		param.put("endDate", endDate);
		// A null or negative page or rows is stored back as 0 (for example -3 becomes 0), so the
		// field keeps that value for later sends.
		if(this.page == null || this.page.intValue() < 0)page = 0;
		if(this.rows == null || this.rows.intValue() < 0)rows = 0;
		param.put("page", String.valueOf(page));
		param.put("rows", String.valueOf(rows));
		return get(url, param, expiry(refresh));
	}

}
