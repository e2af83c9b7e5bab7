/*
 * Lookup contract that returns one user's online information, found either by numeric id or by
 * index code.
 */
package com.hikvision.swdf.www.session;

import com.hikvision.swdf.www.bean.UserOnlineInfo;

public interface IUserOnlineInfoService {
    public UserOnlineInfo queryUserInfoById(long userId);

    public UserOnlineInfo queryUserInfoByIndexCode(String userIndexCode);

}
