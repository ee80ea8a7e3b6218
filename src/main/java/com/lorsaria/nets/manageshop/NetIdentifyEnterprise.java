/*
 * Submits an enterprise real-name check for a team. The constructor keeps the qrcode, name, region
 * and team id, and send posts them as built by NetMshop.identifyEnterprise. Reply handling is left
 * to subclasses and the base class.
 */
package com.lorsaria.nets.manageshop;

import com.lorsaria.nets.NetCallBack;
import com.lidroid.xutils.http.HttpHandler;

public abstract class NetIdentifyEnterprise extends NetCallBack<String> {
    public static final String TAG = NetIdentifyEnterprise.class.getSimpleName();
    protected String qrcode;
    protected String realName;
    protected String province;
    protected String city;
    protected String district;
    protected long teamId;

    public NetIdentifyEnterprise(Object context, long teamId, String qrcode, String realName, String province, String city, String district) {
        super(context);
        this.teamId = teamId;
        this.qrcode = qrcode;
        this.realName = realName;
        this.province = province;
        this.city = city;
        this.district = district;
    }


    @Override
    public HttpHandler<String> send() {
        // City and district may be empty, in which case NetMshop.identifyEnterprise drops them
        // from the body. District is sent under the key county.
        return post(NetMshop.identifyEnterprise, NetMshop.identifyEnterprise(qrcode, realName, province, city, district, teamId));
    }
}
