package com.hikvision.cms.cache.core.cacheclient.cas.process;

import net.rubyeye.xmemcached.CASOperation;

/**
 * 通过ICASProcessor处理的通用cas操作
 */
public class CommonCasOperation implements CASOperation<Object> {
	/**
	 * 默认最大尝试次数
	 */
	private static int simpleMaxTries = 30;
	/**
	 * 最大尝试次数
	 */
	private int maxTries = simpleMaxTries;
	/**
	 * cas处理器
	 */
	private ICASProcessor processor;
	/**
	 * 保存处理器返回的结果
	 */
	private Object result;
	
	/**
	 * set simple maxTries
	 * @param simpleMaxTries 最大次数
	 */
	public static void setSimpleMaxTries(int simpleMaxTries) {
		CommonCasOperation.simpleMaxTries = simpleMaxTries;
	}
		
	/**
	 * get maxtries
	 * @return 最大尝试次数
	 */
	@Override
	public int getMaxTries() {
		return maxTries;
	}

	/**
	 * @param currentCAS 当前cas值
	 * @param currentValue 当前值
	 * @return 处理后的新值
	 */
	@Override
	public Object getNewValue(long currentCAS, Object currentValue) {
		CasEntry casEntry = new CasEntry();
		casEntry.setValue(currentValue);
		//返回处理返回的结果
		this.result = processor.process(casEntry);
		return casEntry.getValue();
	}

	/**
	 * process
	 * @return cas处理器
	 */
	public ICASProcessor getProcessor() {
		return processor;
	}

	/**
	 * @param processor cas处理器
	 */
	public void setProcessor(ICASProcessor processor) {
		this.processor = processor;
	}

	/**
     * @return 返回cas的结果
     */
    public Object getResult() {
        return result;
    }
	/**
	 * set maxTries
	 * @param maxTries 最大尝试次数
	 */
	public void setMaxTries(int maxTries) {
		this.maxTries = maxTries;
	}	
}
