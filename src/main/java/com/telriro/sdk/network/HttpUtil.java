/*
 * Builds signed form POST requests for the SDK's account, phone-verification, real-name and
 * payment endpoints, plus an unsigned stats call and a file download, all on one shared
 * OkHttpClient. Each endpoint method fills a Params list. sendRequestWithPath then puts the base
 * device and app fields in front. sendRequest splits signed from unsigned fields and adds htsign,
 * doRequest shows the waiting dialog, and postOkhttp enqueues the call. Results reach the caller
 * through MainThreadHandler on the main thread, while download and the raw-Callback methods report
 * on OkHttp's worker thread. The static helpers are built when the class loads, so Sakura must
 * already hold a context by then.
 */
package com.telriro.sdk.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.helper.DevicesHelper;
import com.telriro.sdk.helper.Logger;
import com.telriro.sdk.helper.PackageInfoHelper;
import com.telriro.sdk.utils.ComUtils;
import com.telriro.sdk.utils.Consts;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    /**
     * Applied separately to connect, write and read, so each phase may take up to 10 seconds on
     * its own rather than the whole call being capped at 10.
     */
    private static final int TIMEOUT_INTERVAL = 10; // 超时间隔，10秒

    /**
     * Static fields initialize in the order written when the class loads; pkgHelper below reads
     * this field, so placing it above this line would hand PackageInfoHelper a null context.
     */
    private static Context context = Sakura.getInstance().getContext();
    private static DevicesHelper devicesHelper = new DevicesHelper(Sakura.getInstance().getContext());
    private static PackageInfoHelper pkgHelper = new PackageInfoHelper(context);

    /**
     * One client serves every request in this class, so all calls share its connection pool,
     * dispatcher and timeouts.
     */
    static OkHttpClient client;

    // 初始化OkHttpClient
    static {
        // Runs after the three fields above on first class load; the timeouts are the only
        // settings changed from the builder defaults.
        client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_INTERVAL, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_INTERVAL, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_INTERVAL, TimeUnit.SECONDS)
                .build();
    }

    /**
     * @Description: 游戏初始化
     * @param: RequestCallback
     * @return:
     */
    public static void init(RequestCallback callback) {
        // Only os_type is signed here; the device facts go out unsigned, and is_pirated carries
        // the root check as the text true or false.
        Params params = new Params();
        params.put("os_type", "22", true);
        params.put("device", android.os.Build.MODEL);
        params.put("resolution", devicesHelper.getScreenResolution("*"));
        params.put("os_version", "" + android.os.Build.VERSION.SDK_INT);
        params.put("is_pirated", "" + devicesHelper.isDeviceRooted());
        params.put("net_type", devicesHelper.getNetworkType());
        params.put("net_market", devicesHelper.getSubscriberId());
        params.put("app_name", pkgHelper.getAppName());
        sendRequestWithPath("app/init", params, callback);
    }

    /**
     * @Description: 用户账号登入
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void userLogin(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        // Both fields are signed; a key missing from the map yields null, which still enters the
        // signed map but is dropped from the form by postOkhttp.
        params.put("username", mParameterMaps.get("username"), true);
        params.put("password", mParameterMaps.get("password"), true);
        sendRequestWithPath("user/login", params, callback);
    }

    /**
     * @Description: 微信授权登入
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void wxLogin(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("wx_code", mParameterMaps.get("wx_code"), true);
        sendRequestWithPath("weixin/login", params, callback);
    }

    /**
     * @Description: QQ登入
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void QQLogin(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("openid", mParameterMaps.get("openid"), true);
        params.put("gender", mParameterMaps.get("gender"), true);
        params.put("year", mParameterMaps.get("year"), true);
        params.put("figureurl_qq_2", mParameterMaps.get("figureurl_qq_2"), true);
        params.put("access_token", mParameterMaps.get("access_token"), true);
        params.put("pay_token", mParameterMaps.get("pay_token"), true);
        // Location and nickname are sent but left out of htsign, unlike the six fields above.
        params.put("province", mParameterMaps.get("province"));
        params.put("city", mParameterMaps.get("city"));
        params.put("nickname", mParameterMaps.get("nickname"));
        sendRequestWithPath("qq/login", params, callback);
    }

    /**
     * @Description: QQ临时登入
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void QQSkipLogin3(Map<String, String> mParameterMaps, RequestCallback callback) {
        // Same fields as QQLogin but posted to qq/login3, the endpoint QQBindLogin3 also uses with
        // extra phone fields.
        Params params = new Params();
        params.put("openid", mParameterMaps.get("openid"), true);
        params.put("gender", mParameterMaps.get("gender"), true);
        params.put("year", mParameterMaps.get("year"), true);
        params.put("figureurl_qq_2", mParameterMaps.get("figureurl_qq_2"), true);
        params.put("access_token", mParameterMaps.get("access_token"), true);
        params.put("pay_token", mParameterMaps.get("pay_token"), true);
        params.put("province", mParameterMaps.get("province"));
        params.put("city", mParameterMaps.get("city"));
        params.put("nickname", mParameterMaps.get("nickname"));
        sendRequestWithPath("qq/login3", params, callback);
    }

    /**
     * @Description: 微信临时登入
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void WXSkipLogin3(Map<String, String> mParameterMaps, RequestCallback callback) {
        // Shares weixin/login3 with WXBindLogin3, which adds the phone and SMS fields to these
        // three.
        Params params = new Params();
        params.put("access_token", mParameterMaps.get("access_token"), true);
        params.put("refresh_token", mParameterMaps.get("refresh_token"), true);
        params.put("openid", mParameterMaps.get("openid"), true);
        sendRequestWithPath("weixin/login3", params, callback);
    }

    /**
     * @Description: QQ绑定登入
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void QQBindLogin3(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("openid", mParameterMaps.get("openid"), true);
        params.put("gender", mParameterMaps.get("gender"), true);
        params.put("year", mParameterMaps.get("year"), true);
        params.put("figureurl_qq_2", mParameterMaps.get("figureurl_qq_2"), true);
        params.put("access_token", mParameterMaps.get("access_token"), true);
        params.put("pay_token", mParameterMaps.get("pay_token"), true);
        params.put("province", mParameterMaps.get("province"));
        params.put("city", mParameterMaps.get("city"));
        params.put("nickname", mParameterMaps.get("nickname"));
        // The mobile number plus SMS time, token and key set this apart from QQSkipLogin3 on the
        // same endpoint; all four are signed.
        params.put("mobile", mParameterMaps.get("mobile"), true);
        params.put("sms_time", mParameterMaps.get("sms_time"), true);
        params.put("sms_token", mParameterMaps.get("sms_token"), true);
        params.put("sms_key", mParameterMaps.get("sms_key"), true);
        sendRequestWithPath("qq/login3", params, callback);
    }

    /**
     * @Description: 微信绑定登入
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void WXBindLogin3(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("access_token", mParameterMaps.get("access_token"), true);
        params.put("refresh_token", mParameterMaps.get("refresh_token"), true);
        params.put("openid", mParameterMaps.get("openid"), true);
        params.put("mobile", mParameterMaps.get("mobile"), true);
        params.put("sms_time", mParameterMaps.get("sms_time"), true);
        params.put("sms_token", mParameterMaps.get("sms_token"), true);
        params.put("sms_key", mParameterMaps.get("sms_key"), true);
        sendRequestWithPath("weixin/login3", params, callback);
    }

    /**
     * @Description: 发送手机验证码
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void vercodeGet(Map<String, String> mParameterMaps, RequestCallback callback) {
        // type is not sent as a field but appended to the path, outside the signature; a missing
        // type produces the path mobile/vercode_get/null.
        Params params = new Params();
        params.put("mobile", mParameterMaps.get("mobile"), true);
        String type = mParameterMaps.get("type");
        sendRequestWithPath("mobile/vercode_get/" + type, params, callback);
    }

    /**
     * @Description: 验证手机验证码
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void vercodeCheck(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("mobile", mParameterMaps.get("mobile"), true);
        params.put("vercode", mParameterMaps.get("vercode"), true);
        // As in vercodeGet, type picks the last path segment: a type of T posts to
        // mobile/vercode_check/T.
        String type = mParameterMaps.get("type");
        sendRequestWithPath("mobile/vercode_check/" + type, params, callback);
    }

    /**
     * @Description: 更换绑定手机号
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void changeBind(Map<String, String> mParameterMaps, RequestCallback callback) {
        // Carries SMS proof for both the current and the new number; all eight fields are signed.
        Params params = new Params();
        params.put("mobile", mParameterMaps.get("mobile"), true);
        params.put("sms_time", mParameterMaps.get("sms_time"), true);
        params.put("sms_token", mParameterMaps.get("sms_token"), true);
        params.put("sms_key", mParameterMaps.get("sms_key"), true);
        params.put("new_mobile", mParameterMaps.get("new_mobile"), true);
        params.put("new_sms_time", mParameterMaps.get("new_sms_time"), true);
        params.put("new_sms_token", mParameterMaps.get("new_sms_token"), true);
        params.put("new_sms_key", mParameterMaps.get("new_sms_key"), true);
        sendRequestWithPath("mobile/change_bind", params, callback);
    }

    /**
     * @Description: 手机注册
     * @param: mParameterMaps
     * @param: RequestCallback
     * @return:
     */
    public static void mobileReg(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("mobile", mParameterMaps.get("mobile"), true);
        params.put("password", mParameterMaps.get("password"), true);
        params.put("sms_time", mParameterMaps.get("sms_time"), true);
        params.put("sms_token", mParameterMaps.get("sms_token"), true);
        params.put("sms_key", mParameterMaps.get("sms_key"), true);
        sendRequestWithPath("mobile/reg", params, callback);
    }

    // 核对验证码并重置密码
    public static void mobileResetPwd(Map<String, String> mParameterMaps, RequestCallback callback) {
        // Same signed fields as mobileReg; only the path differs.
        Params params = new Params();
        params.put("mobile", mParameterMaps.get("mobile"), true);
        params.put("password", mParameterMaps.get("password"), true);
        params.put("sms_time", mParameterMaps.get("sms_time"), true);
        params.put("sms_token", mParameterMaps.get("sms_token"), true);
        params.put("sms_key", mParameterMaps.get("sms_key"), true);
        sendRequestWithPath("mobile/reset_passwd", params, callback);
    }

    // 一键登录
    public static void doQuickLogin(Map<String, String> mParameterMaps, RequestCallback callback) {
        // uid, qktime and qktoken form the session triple that the bind, real-name, anti-addiction
        // and pay calls below also send signed.
        Params params = new Params();
        params.put("uid", mParameterMaps.get("uid"), true);
        params.put("qktime", mParameterMaps.get("qktime"), true);
        params.put("qktoken", mParameterMaps.get("qktoken"), true);
        params.put("login_type", mParameterMaps.get("login_type"), true);
        sendRequestWithPath("user/quick_login", params, callback);
    }

    // 游客登录
    public static void doVisiterLogin(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("username", mParameterMaps.get("username"), true);
        sendRequestWithPath("user/exp_login", params, callback);
    }

    // 一键登录获取验证码后绑定手机号
    public static void mobileMobileBind(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("uid", mParameterMaps.get("uid"), true);
        params.put("qktime", mParameterMaps.get("qktime"), true);
        params.put("qktoken", mParameterMaps.get("qktoken"), true);
        params.put("mobile", mParameterMaps.get("mobile"), true);
        params.put("password", mParameterMaps.get("password"), true);
        params.put("sms_time", mParameterMaps.get("sms_time"), true);
        params.put("sms_token", mParameterMaps.get("sms_token"), true);
        params.put("sms_key", mParameterMaps.get("sms_key"), true);
        sendRequestWithPath("mobile/bind", params, callback);
    }

    // 实名认证提交
    public static void doRelNameVerify(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("uid", mParameterMaps.get("uid"), true);
        params.put("qktime", mParameterMaps.get("qktime"), true);
        params.put("qktoken", mParameterMaps.get("qktoken"), true);
        params.put("idcard", mParameterMaps.get("idcard"), true);
        params.put("idcard_name", mParameterMaps.get("idcard_name"), true);
        sendRequestWithPath("user/realname_verify", params, callback);
    }

    // 防沉迷查询
    public static void antiAddictionQuery(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("uid", mParameterMaps.get("uid"), true);
        params.put("qktime", mParameterMaps.get("qktime"), true);
        params.put("qktoken", mParameterMaps.get("qktoken"), true);
        sendRequestWithPath("user/realname_status", params, callback);
    }

    // 支付prepay接口
    public static void doPayInit(Map<String, String> mParameterMaps, RequestCallback callback) {
        // order_desc is the only unsigned field in this request.
        Params params = new Params();
        params.put("uid", mParameterMaps.get("uid"), true);
        params.put("qktime", mParameterMaps.get("qktime"), true);
        params.put("qktoken", mParameterMaps.get("qktoken"), true);
        params.put("order_amount", mParameterMaps.get("order_amount"), true);
        params.put("order_desc", mParameterMaps.get("order_desc"));
        sendRequestWithPath("pay/init", params, callback);
    }

    // 支付submit接口
    public static void doPayOrder(Map<String, String> mParameterMaps, RequestCallback callback) {
        Params params = new Params();
        params.put("uid", mParameterMaps.get("uid"), true);
        params.put("qktime", mParameterMaps.get("qktime"), true);
        params.put("qktoken", mParameterMaps.get("qktoken"), true);
        params.put("order_amount", mParameterMaps.get("order_amount"), true);
        params.put("pay_amount", mParameterMaps.get("pay_amount"), true);
        params.put("order_extra", mParameterMaps.get("order_extra"), true);
        params.put("orderno_app", mParameterMaps.get("orderno_app"), true);

        // Everything down to role_id is still signed; the block after it holds display and product
        // details sent unsigned.
        params.put("pay_type", mParameterMaps.get("pay_type"), true);
        params.put("psid", mParameterMaps.get("psid"), true);
        params.put("role_id", mParameterMaps.get("role_id"), true);

        params.put("psname", mParameterMaps.get("psname"));
        params.put("order_desc", mParameterMaps.get("order_desc"));
        params.put("role_name", mParameterMaps.get("role_name"));
        params.put("role_level", mParameterMaps.get("role_level"));
        params.put("vip_level", mParameterMaps.get("vip_level"));
        params.put("product_id", mParameterMaps.get("product_id"));
        params.put("product_name", mParameterMaps.get("product_name"));
        // URL_PAY_ORDER is used as a path suffix, because sendRequestWithPath prepends API_URL to
        // it.
        sendRequestWithPath(Consts.URL.URL_PAY_ORDER, params, callback);
    }

    /**
     * Bypasses Params, the base fields and signing: the map goes straight to the fixed stats host,
     * no waiting dialog is shown, and action carries the type argument.
     */
    public static void stats(String type, Map<String, String> mParameterMaps, RequestCallback callback) {
        // A plain HashMap, so the form's field order follows the map's iteration, not the order of
        // these puts.
        Map<String, String> params = new HashMap<>();
        params.put("puid", mParameterMaps.get("puid"));
        params.put("pname", mParameterMaps.get("pname"));
        params.put("ename", mParameterMaps.get("ename"));
        params.put("sname", mParameterMaps.get("sname"));
        params.put("osplatform", mParameterMaps.get("osplatform"));
        params.put("action", type);
        sendRequestWithPathSecond("stats/client", params, callback);
    }

    /**
     * @Description: 执行请求
     * @param: url
     * @param: parameterMaps
     * @param: callback
     * @return:
     */
    private static void doRequest(String url, Map<String, String> parameterMaps, RequestCallback callback) {
        // The dialog shown here is dismissed in postOkhttp's callbacks and again in
        // MainThreadHandler before the caller's callback runs.
        DialogUtil.showWaitingDialog();
        postOkhttp(url, parameterMaps, callback);
    }

    /**
     * @Description: 获取基本的参数
     * @param:
     * @return:
     */
    private static Params getBaseParams() {
        // pubkey, app_vcode, androidid and mac go unsigned; the rest are signed. httime is whole
        // seconds, so 12,345,678 ms becomes 12345. The public key is also appended to the signing
        // string in sendRequest.
        Params params = new Params();
        params.put("pubkey", DataCenter.getInstance().publicKey);
        params.put("httime", (System.currentTimeMillis() / 1000) + "", true);
        params.put("chid", DataCenter.getInstance().mChannelId, true);
        params.put("app_version", pkgHelper.getVersionName(), true);
        params.put("app_vcode", pkgHelper.getVersionCode() + "");
        params.put("sdk_version", Consts.getSDKVersion(), true);
        params.put("app_identifier", pkgHelper.getPackageName(), true);
        params.put("imei", devicesHelper.getDevicesId(), true);
        params.put("sign_type", "2", true);
        params.put("androidid", devicesHelper.getAndroidId());
        params.put("mac", devicesHelper.getMacAddress());
        return params;
    }

    /**
     * @Description: 发送请求
     * @param: url
     * @param: pars
     * @param: callback
     * @return:
     */
    private static void sendRequest(String url, Params pars, RequestCallback callback) {
        // Holds the signed fields, the unsigned ones, and the merged set that is sent. Being
        // HashMaps, a repeated key keeps the last value put, so an endpoint field named like a
        // base field replaces it.
        Map<String, String> parameterMaps = new HashMap<>();
        Map<String, String> needSignatureParameterMaps = new HashMap<>();
        Map<String, String> outSignatureParameterMaps = new HashMap<>();
        if (pars != null) {
            List<Params.ParamItem> list = pars.getParamsItem();
            for (Params.ParamItem item : list) {
                if (item != null) {
                    if (item.sign) {
                        needSignatureParameterMaps.put(item.key, item.value);
                    } else {
                        outSignatureParameterMaps.put(item.key, item.value);
                    }
                }
            }

            // htsign is ComUtils.getMD5 over getSignData of the signed fields only, with the
            // public key appended; unsigned fields can vary without changing it.
            String htsign = ComUtils.getMD5(ComUtils.getSignData(needSignatureParameterMaps) + DataCenter.getInstance().publicKey);
            parameterMaps.put("htsign", htsign);
            // Unsigned fields merge last, so if a key sits in both maps the unsigned value is the
            // one sent while the signed value is what went into htsign.
            parameterMaps.putAll(needSignatureParameterMaps);
            parameterMaps.putAll(outSignatureParameterMaps);
            doRequest(url, parameterMaps, callback);
        } else {
            // Without Params the form goes out empty and carries no htsign.
            doRequest(url, parameterMaps, callback);
        }
    }

    /**
     * @Description: 根据url后缀发送请求
     * @param: urlPath
     * @param: pars
     * @param: callback
     * @return:
     */
    private static void sendRequestWithPath(String urlPath, Params pars, RequestCallback callback) {
        // Base fields come first, then the endpoint fields, so an endpoint key equal to a base key
        // wins in sendRequest's maps; pars must be non-null, as putAll reads its list directly.
        Params params = getBaseParams();
        params.putAll(pars);
        sendRequest(Consts.URL.API_URL + urlPath, params, callback);
    }

    /**
     * @Description: 根据url后缀发送请求
     * @param: urlPath
     * @param: parameterMaps
     * @param: callback
     * @return:
     */
    private static void sendRequestWithPathSecond(String urlPath, Map<String, String> parameterMaps, RequestCallback callback) {
        // The stats host is fixed here and independent of Consts.URL.API_URL.
        postOkhttp("http://api.stats-service.example/" + urlPath, parameterMaps, callback);
    }

    /**
     * Routes the reply through a MainThreadHandler so callBack runs on the main thread. HTTP
     * errors pass the status code and message. Network errors pass the call's hash code and the
     * exception message.
     */
    public static void postOkhttp(String url, Map<String, String> parameterMaps, final RequestCallback callBack) {
        final MainThreadHandler handler = new MainThreadHandler(callBack);
        FormBody.Builder builder = new FormBody.Builder();
        Logger.d(url);
        if (parameterMaps != null && !parameterMaps.isEmpty()) {
            Set<String> keys = parameterMaps.keySet();
            if (keys != null) {
                for (String key : keys) {
                    // Null keys and null values are left out rather than sent as empty fields.
                    if (key != null && parameterMaps.get(key) != null) {
                        builder.add(key, parameterMaps.get(key));
                    }
                }
            }
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread; the dialog is dismissed even when callBack is
                // null.
                DialogUtil.dismissDialog();
                if (callBack != null) {
                    String msg = e.getMessage();
                    if (msg == null) {
                        msg = "请求失败";
                    }
                    // The code passed here is call.hashCode(), not an HTTP status, so it cannot be
                    // read like the codes from the non-success branch.
                    handler.onFailure(call.hashCode(), msg);
                    Log.e("SDKV3", msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DialogUtil.dismissDialog();
                if (callBack != null) {
                    if (response.isSuccessful()) {
                        String resp;
                        try {
                            // A body read error is treated like a network failure and reported
                            // through onFailure above.
                            resp = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        Logger.d(resp);
                        handler.onSuccess(new HttpResult(resp));
                    } else {
                        // Closing releases the connection, since the body is never read on this
                        // path.
                        response.close();
                        handler.onFailure(response.code(), response.message());
                    }
                }
            }
        });
    }

    /**
     * Raw variant with no dialog, no main-thread hop and no null checks: a null map throws here,
     * and the caller's Callback runs on OkHttp's thread.
     */
    public static void postOkhttp(String url, Map<String, String> parameterMaps, Callback callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        Logger.d(url);
        for (String key : parameterMaps.keySet()) {
            builder.add(key, parameterMaps.get(key));
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(callBack);
    }

    /**
     * Plain GET on the shared client; the Callback is handed to OkHttp unchanged.
     */
    public static void getOkhttp(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    // 下载文件
    public static void download(String url, final String savePath, final DownloadCallback callback) {
        // An empty or null url or path fails at once through the callback, without any request.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            if (callback != null) {
                callback.onDownloadFailure("下载地址或保存路径为空");
            }
            return;
        }
        final File pathFile = new File(savePath);
        final String parent = pathFile.getParent();
        // Parent directories are made before the request; a bare file name has no parent and skips
        // this, and a failed mkdirs only surfaces later when the file is opened.
        if (!TextUtils.isEmpty(parent)) {
            File parentFile = new File(parent);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }

        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Also reached from the read loop below, so a partly written file can remain
                    // at savePath after a failure.
                    callback.onDownloadFailure(e != null ? e.getMessage() : "下载失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    if (callback != null) {
                        callback.onDownloadFailure(response.code() + " " + response.message());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onDownloadStart();
                }

                long downloaded = 0;
                // contentLength is -1 when the response gives no length, so onDownloading can
                // report a total of -1.
                long total = response.body().contentLength();
                // Progress fires after each read of up to 2048 bytes; reads of 2048, 2048 and 904
                // bytes report 2048, 4096 and 5000.
                byte[] buf = new byte[2048];
                int len = 0;
                // try-with-resources closes both the stream and the file even when a read or write
                // throws.
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(pathFile)) {
                    while (true) {
                        len = is.read(buf);
                        if (len == -1) {
                            break;
                        } else {
                            fos.write(buf, 0, len);
                            downloaded += len;
                            if (callback != null) {
                                callback.onDownloading(downloaded, total);
                            }
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    // Routes the error to this Callback's own onFailure, which reports it through
                    // onDownloadFailure.
                    onFailure(call, e);
                    return;
                }
                if (callback != null) {
                    // Every download callback runs on the OkHttp worker thread, not the main
                    // thread.
                    callback.onDownloadSuccess(savePath);
                }
            }
        });
    }
}
