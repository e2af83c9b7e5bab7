package com.hikvision.swdf.www.bean;

/**
 * 在线用户信息
 */
public class UserOnlineInfo {
}
