/*
 * Five log levels, each carrying a Chinese display label that getExplain returns.
 */
package com.hikvision.swdf.core.log;

/**
 * 日志级别，errorcode.xml 的 logLevel 取其名称
 */
public enum LogLevelType {
    DEBUG("调试"), INFO("信息"), WARN("警告"), ERROR("错误"), IGNORE("忽略");

    private final String explain;

    LogLevelType(String explain) {
        this.explain = explain;
    }

    public String getExplain() {
        return explain;
    }
}
