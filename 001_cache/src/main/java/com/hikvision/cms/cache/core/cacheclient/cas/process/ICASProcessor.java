package com.hikvision.cms.cache.core.cacheclient.cas.process;

import java.io.Serializable;

/**
 * cas乐观操作的处理器
 */
public interface ICASProcessor extends Serializable {
	
	/**
	 * 处理当前值
	 * @param entry 当前值的包装，处理后可修改其值
	 * @return 处理结果
	 */
	Object process(CasEntry entry);
}
