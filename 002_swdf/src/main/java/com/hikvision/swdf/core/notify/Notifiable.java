package com.hikvision.swdf.core.notify;

/**
 * 消息监听者接口
 * @ClassName Notifiable
 * @Description 功能说明
 * 监听标识及监听执行接口
 */
public interface  Notifiable{
    
    /**
     * 返回监听标识
     * @return
     */
    public String getIdentify();
    
    /**
     * 设置监听标识
     * @param identify
     */
    public void setIdentify(String identify);
    
	/**
	 * 执行具体消息通知
	 * @param key
	 */
	public void notifys(String key) ;


}
