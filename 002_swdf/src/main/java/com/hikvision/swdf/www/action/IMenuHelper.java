package com.hikvision.swdf.www.action;

import java.util.Map;

public interface IMenuHelper {
    /**<p>获取内存中的菜单缓存.</p>
     * @return
     */
    Map<String, String> getMenuCacheInMemory();

    /**<p>生成菜单代码.</p>
     * @param code
     * @param value
     * @param depth
     * @return
     */
    String getMenuCode(String code, String value, int depth);
}
