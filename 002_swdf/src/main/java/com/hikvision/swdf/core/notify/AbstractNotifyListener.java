package com.hikvision.swdf.core.notify;

/**
 * 抽象消息监听者
 * @ClassName AbstractNotifyListener
 */
public abstract class AbstractNotifyListener implements Notifiable {
    
    /**
     * 唯一标识
     */
    private String identify;

    /**
     * @return identify
     */
    public String getIdentify() {
        // The identify is what unRegisterListener(String, String) matches on, and what
        // NotifyManager.addNotify writes into each persisted copy as its listener.
        return identify;
    }

    /**
     * 消息具体处理接口
     * @param key
     * @see com.hikvision.swdf.core.notify.Notifiable#notifys(java.lang.String)
     */
    abstract public void notifys(String key);

    /**
     * @param identify 要设置的 identify
     */
    public void setIdentify(String identify) {
        this.identify = identify;
    }

}
