package com.obronix.common.core.third;

import com.obronix.common.serviceinfo.api.ServiceInfoService;

import framework.common.component.runtime.ServiceManager;

/**
 * Forwards to ServiceInfoService, which is looked up again on every call.
 */
public class ServiceInfoImpl implements ServiceInfoInterface{
    @Override
    public void init(String uid, String userId, String token, String httpDns, String htmlHttpDns, int testFlag) {
        ServiceManager.getInstance().getService(ServiceInfoService.class).init(uid,userId,token,httpDns,htmlHttpDns,testFlag);
    }

    /**
     * Same rewrite that NvwaURLBuilder applies to every request URL.
     */
    @Override
    public String getUrl(String url) {
        return ServiceManager.getInstance().getService(ServiceInfoService.class).getUrl(url);
    }
}
