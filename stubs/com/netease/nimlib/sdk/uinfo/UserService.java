/* Stand-in for the NetEase IM SDK: user info (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.uinfo;

import java.util.List;
import java.util.Map;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public interface UserService {
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);

    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
