package com.hikvision.swdf.www.action;

/**
 * 页面数据
 */
public class View {
}
