/*
 * Two log categories, system and operation, each carrying a Chinese display label from getExplain.
 */
package com.hikvision.swdf.core.log;

/**
 * 日志类型
 */
public enum SystemLogType {
    SYSTEM("系统日志"), OPERATION("操作日志");

    private final String explain;

    SystemLogType(String explain) {
        this.explain = explain;
    }

    public String getExplain() {
        return explain;
    }
}
