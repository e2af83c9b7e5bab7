/*
 * Two operation outcomes, success and failure, each carrying a Chinese display label.
 */
package com.hikvision.swdf.core.log;

/**
 * 日志记录的操作结果
 */
public enum LogResultType {
    SUCCESS("成功"), FAIL("失败");

    private final String explain;

    LogResultType(String explain) {
        this.explain = explain;
    }

    public String getExplain() {
        return explain;
    }
}
