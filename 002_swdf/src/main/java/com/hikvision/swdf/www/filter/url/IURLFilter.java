package com.hikvision.swdf.www.filter.url;

public interface IURLFilter {

    /**
     * 判断某个URL是否为忽略路径.
     *
     * @param url
     * @return
     */
    public boolean isIgnoreURL(String url);

    /**
     * 判断某个URL是否合法.
     *
     * @param url
     * @param authCodes
     * @return
     */
    public boolean canAccess(String url, String authCodes);

    /**
     * 判断某个URL之后重新定向的地址.
     *
     * @param url
     * @return
     */
    public String getResultURL(String url);
}
