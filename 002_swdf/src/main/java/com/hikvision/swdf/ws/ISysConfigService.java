package com.hikvision.swdf.ws;

import javax.jws.WebParam;

public interface ISysConfigService {
    /**
     * 远程配置信息（指标统计服务的IP等信息）
     *
     * @param nodeInfoXml
     * @return
     */
    public String remoteCfg(@WebParam(name = "nodeInfoXml") String nodeInfoXml);

    /**
     * 校时
     *
     * @param timestamp
     * @return
     */
    public String timing(@WebParam(name = "timestamp") String timestamp);

    /**
     * NTP校时
     *
     * @param timestamp
     * @param address
     * @param port
     * @return
     */
    public String timingNtp(@WebParam(name = "timestamp") String timestamp,
                            @WebParam(name = "ntpIp") String address, @WebParam(name = "ntpPort") int port);

    /**
     * cms Services heart beat
     *
     * @param xindex
     */
    public String serviceHb(@WebParam(name = "indexCode") String xindex);
}
