package com.hikvision.swdf.www.action;

import java.util.List;
import java.util.Map;

/**
 * 系统页面代码帮助器.
 */
public interface IViewHelper {
    public static final ThreadLocal<Map<String, String>> VALUE_CACHE = new ThreadLocal<Map<String, String>>();

    /**
     * 获取页面数据.
     *
     * @param viewCode
     * @return
     */
    View get(String viewCode);

    /**
     * 获取所有页面.
     *
     * @param type
     * @return
     */
    List<View> list(String type);

    List<View> listAll(String type);

    /**
     * 构造页面.
     *
     * @param codeType
     *            控件类型
     * @param viewMode
     *            视图拼接模式
     * @return
     */
    String getView(String codeType, String viewMode);

    /**
     *
     * @param codeType
     * @param viewMode
     * @return
     */
    List<View> listAll(String codeType, String viewMode);

    /**
     *
     * @param codeType
     * @param viewMode
     * @return
     */
    List<View> list(String codeType, String viewMode);
}
