package com.telnoto.cljj.official.wxapi;

import com.s.thirdparty.wechat.SBaseWXEntryActivity;

/**
 * WeChat hands its sign-in answers to <package>.wxapi.WXEntryActivity; the base class does the work.
 */
public class WXEntryActivity extends SBaseWXEntryActivity {
}
