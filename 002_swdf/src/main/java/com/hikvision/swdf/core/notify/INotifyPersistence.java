package com.hikvision.swdf.core.notify;

import java.util.List;

/**
 * notify持久化服务
 * @ClassName INotifyPersistence
 */
public interface INotifyPersistence {
	
	/**
	 * 持久化消息
	 * @param notify
	 */
	public void persist(NotifyBo notify);
	
	/**
	 * 查询值
	 * @param key
	 * @return List<NotifyBo>
	 */
	public List<NotifyBo> queryNotify(String key, String listener);
	
	/**
	 * 带分页查询值
	 * @param key
	 * @return List<NotifyBo>
	 */
	public List<NotifyBo> queryNotify(String key, String listener, int start, int limit);
	
	/**
	 * 根据监听者ID查询消息
	 * @param listener
	 * @return List<NotifyBo>
	 */
	public List<NotifyBo> queryNotify(String listener);
	
    /**
     * 根据监听者ID分页查询消息
     * @param listener
     * @return List<NotifyBo>
     */
    public List<NotifyBo> queryNotify(String listener, int start, int limit);
	
	/**
	 * 根据dataid删除
	 * @param id
	 * @return void
	 */
	public void deleteNotifyById(Long id);
	
	
	/**
	 * 根据多个dataid删除
	 * @param ids
	 * @return void
	 */
	public void deleteNotifyByIds(List<Long> ids);
	
	
	/**
	 * 清理n分钟前的消息
	 * @param mins
	 */
	public void cleanExpireNotifyData(int mins);
	
	/**
	 * 查询需要重发的消息
	 * @return
	 */
	public List<String> queryReSendNotify();
}
