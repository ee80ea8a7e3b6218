/*
 * Loads customers filtered by team and status. The response is parsed as a map from string keys to
 * customer lists. send() turns the chosen Team and CusStatus into optional filter parameters for
 * NetCustomer.customerList. The refresh flag picks the cache expiry.
 */
package com.lorsaria.nets.managecustomer;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetCustomerList extends NetCallBack<HashMap<String, ArrayList<Customer>>> {

    public static final String TAG = NetCustomerList.class.getSimpleName();
    /**
     * Either field may be null; send() then sends no filter for it.
     */
    protected CusStatus status;
    protected Team team;
    protected boolean refresh = false;

    public NetCustomerList(Object context, Team team, CusStatus status, boolean refresh) {
        super(context);
        this.team = team;
        this.status = status;
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<HashMap<String, ArrayList<Customer>>>> genTypeToken() {
        return new TypeToken<ReqResult<HashMap<String, ArrayList<Customer>>>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {

        String statusvalue = null;
        // The filter is the status name, not its id. It is left out when status is null or is the
        // very object CusStatus.quanbu() returns.
        if (status != null && status != CusStatus.quanbu()) {
            statusvalue = status.value;
        }

        Long teamId = null;
        // The same rule applies to the team. Only a team other than Team.quanbu contributes its
        // id.
        if (team != null && team != Team.quanbu) {
            teamId = team.getId();
        }

        return get(NetCustomer.customerList, NetCustomer.customerList(statusvalue, teamId), expiry(refresh));
    }

}
