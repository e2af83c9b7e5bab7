package com.hikvision.swdf.www.app;

import java.util.Map;

/**
 *
 * 应用程序定义接口.
 *
 *
 */
public interface IApplicationDefine {

    /**
     * 重新加载应用程序定义.
     */
    public void reload();

    /**
     * <p>
     * 获取服务的唯一编号.
     * </p>
     *
     * @return
     */
    public String getIndexCode();

    /**
     * 获取MBean.
     *
     * @return
     */
    public Object getMBean();

    /**
     * 获取应用程序的定义属性.
     *
     * @return
     */
    public Map<String, Object> getAppAttrs();

    /**
     * 获取应用程序的属性.
     *
     * @param name
     *            属性名称
     * @return
     */
    public Object getAppAttr(String name);
}
