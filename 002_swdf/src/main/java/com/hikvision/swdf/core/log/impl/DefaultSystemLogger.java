/*
 * Builds one text line from a log entry's message, type, level, creator and parameter, then writes
 * it through SLF4J at warn level, so the given level only shows up as text.
 */
package com.hikvision.swdf.core.log.impl;

import com.hikvision.swdf.core.log.ISystemLogger;
import com.hikvision.swdf.core.log.LogLevelType;
import com.hikvision.swdf.core.log.LogResultType;
import com.hikvision.swdf.core.log.SystemLogType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认运行日志记录器
 * @ClassName DefaultSystemLogger
 */
public class DefaultSystemLogger implements ISystemLogger {
	private Logger log = LoggerFactory.getLogger(DefaultSystemLogger.class);
	

	@Override
	public void log(String message, SystemLogType logType, LogLevelType logLevel, String creator, String paramKey,
			String paramValue, LogResultType result) {

		StringBuffer sb=new StringBuffer();
		sb.append(message).append(".");
		// logType and logLevel must not be null because getExplain is called on them; null creator
		// or parameter values are appended as the text null.
		sb.append(" LogType:").append(logType.getExplain()).append(" LogLevel:").append(logLevel.getExplain()).append(" creator:").append(creator).append(" paramKey:").append(paramKey).append(" paramValue:").append(paramValue);
		
		log.warn(sb.toString());

	}

}
