/*
 * Single-method contract for recording a log entry with its type, level, creator, one key-value
 * parameter and result.
 */
package com.hikvision.swdf.core.log;

/**
 * 运行日志记录器
 */
public interface ISystemLogger {

    void log(String message, SystemLogType logType, LogLevelType logLevel, String creator, String paramKey,
            String paramValue, LogResultType result);
}
