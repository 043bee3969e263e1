/*
 * Names, by cloud, app, service and method, the micro-service that receives the signing result.
 * EsignExample passes the picker a map with these same four keys as JSON, and it uses the picker's
 * return data, again as JSON, as the notify service.
 */
package kd.mpscmm.mscon.business.esign.common.pojo.dto;

import java.io.Serializable;

/**
 * 签署结果回调的微服务信息
 */
public class NotifyMService implements Serializable {

    /**
     * 云
     */
    private String cloud;
    /**
     * 应用
     */
    private String app;
    /**
     * 服务
     */
    private String service;
    /**
     * 方法
     */
    private String method;

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
