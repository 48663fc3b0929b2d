/*
 * Routes each request by its first two path segments, then checks the pubkey and md5 signature
 * before any route runs, so an unsigned or wrongly signed call is refused whatever its path.
 * Routes work on shared in-memory state: the user list, SMS codes keyed by mobile, one-use SMS
 * proofs keyed by sms_key, and orders keyed by order number. The SMS flow needs its calls in
 * order: vercode_get stores a code, vercode_check consumes it and issues an sms_key proof, and
 * reg, reset_passwd, bind, change_bind and the login3 routes consume that proof through proof().
 * Sessions rest on the qk tokens that login() issues, which session() later recomputes, and
 * payer() further requires a non-visitor with real-name data. Every failure is thrown as a
 * StandInServer.Refusal carrying a code.
 */
package standin;

import static standin.StandInServer.amount;
import static standin.StandInServer.hex;
import static standin.StandInServer.map;
import static standin.StandInServer.md5;
import static standin.StandInServer.need;
import static standin.StandInServer.now;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Stand-in for the account and payment server of the account SDK com.telriro.sdk (a sign-in and
 * billing service that can't be had here), at {@link StandInServer#apiUrl()}. It answers each
 * form POST of HttpUtil from the request: users registered by mobile and SMS code, visitors and
 * WeChat/QQ logins are kept in memory; qktime/qktoken and vtime/vtoken are issued at login and
 * checked back; htsign is checked as HttpUtil computes it. Orders are created unpaid and no
 * payment ever succeeds through it. Answers: {"errno":0,"errmsg":"ok","data":{...}} or a refusal.
 */
final class AccountApi {

    /** Fields HttpUtil sends unsigned; every other field but htsign is in the signed set. */
    private static final Set<String> UNSIGNED = Set.of("htsign", "pubkey", "app_vcode", "androidid", "mac",
            "device", "resolution", "os_version", "is_pirated", "net_type", "net_market", "app_name",
            "province", "city", "nickname", "order_desc", "psname", "role_name", "role_level", "vip_level",
            "product_id", "product_name");
    private static final String[][] PAY_TYPES = {{"2", "支付宝"}, {"7", "微信支付"}, {"19", "微信H5支付"},
            {"23", "微信支付(商户二)"}, {"22", "QQ钱包"}, {"3", "银联支付"}};
    private static final Set<String> ROUTES = Set.of("app/init", "user/login", "user/quick_login",
            "user/exp_login", "mobile/vercode_get", "mobile/vercode_check", "mobile/reg", "mobile/reset_passwd",
            "mobile/bind", "mobile/change_bind", "weixin/login", "weixin/login3", "qq/login", "qq/login3",
            "user/realname_verify", "user/realname_status", "pay/init", "pay/order");
    private static final int VISITOR = 1, NAMED = 2, MOBILE = 3, WECHAT = 4, QQ = 5;
    private static final long SMS_TTL = 600;

    private static final class User {
        String uid, username, password, mobile = "", wxOpenid, qqOpenid, idcard, idcardName;
        int type;
    }

    private final StandInServer server;
    private final List<User> users = new ArrayList<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // mobile -> {type, code, time}
    private final Map<String, String[]> smsProofs = new HashMap<>(); // sms_key -> {mobile, type}
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private int nextUid = 100000 + StandInServer.RANDOM.nextInt(800000);
    String appKey;
    boolean wxShow = true, qqShow = true;
    Map<String, Object> updateInfo;

    AccountApi(StandInServer server) {
        this.server = server;
    }

    String lastSmsCode(String mobile) {
        String[] sms = smsCodes.get(mobile);
        return sms == null ? null : sms[1];
    }

    Map<String, String> order(String orderNo) {
        return orderNo == null ? null : orders.get(orderNo);
    }

    /** The data of the answer to path (without /v2/), or null for an unknown path. */
    Map<String, Object> answer(String path, Map<String, String> f) {
        String[] p = path.split("/");
        String route = p.length < 2 ? "" : p[0] + "/" + p[1];
        if (!ROUTES.contains(route)) {
            return null;
        }
        checkSign(f);
        switch (route) {
            case "app/init": {
                Map<String, Object> d = map("kf_url", server.url() + "page/kf", "private_url",
                        server.url() + "page/private", "login_types", List.of(
                                map("id", "3", "show", wxShow ? "1" : "0"), map("id", "4", "show", qqShow ? "1" : "0")));
                if (updateInfo != null) {
                    d.put("update_info", updateInfo);
                }
                return d;
            }
            case "user/login": {
                String name = need(f, "username");
                User u = find(x -> x.password != null && (name.equals(x.username) || name.equals(x.mobile)));
                if (u == null) {
                    throw new StandInServer.Refusal(10001, "账号不存在");
                }
                if (!u.password.equals(f.get("password"))) {
                    throw new StandInServer.Refusal(10002, "密码错误");
                }
                return login(u);
            }
            case "user/quick_login":
                return login(session(f));
            case "user/exp_login": {
                String name = f.get("username");
                if (name == null || name.isEmpty()) {
                    return login(newUser(VISITOR, "yk"));
                }
                User u = find(x -> x.type == VISITOR && name.equals(x.username));
                if (u == null) {
                    throw new StandInServer.Refusal(10001, "账号不存在");
                }
                return login(u);
            }
            case "mobile/vercode_get":
                return sendCode(need(f, "mobile"), p.length > 2 ? p[2] : "");
            case "mobile/vercode_check": {
                String mobile = need(f, "mobile"), type = p.length > 2 ? p[2] : "";
                String[] sms = smsCodes.get(mobile);
                if (sms == null || !sms[0].equals(type) || !sms[1].equals(f.get("vercode"))) {
                    throw new StandInServer.Refusal(20002, "验证码错误");
                }
                if (Long.parseLong(now()) - Long.parseLong(sms[2]) > SMS_TTL) {
                    throw new StandInServer.Refusal(20003, "验证码已过期");
                }
                smsCodes.remove(mobile);
                String key = hex(StandInServer.RANDOM.nextLong()), time = now();
                smsProofs.put(key, new String[]{mobile, type});
                return map("sms_key", key, "sms_time", time, "sms_token", server.token("sms", mobile, type, key, time));
            }
            case "mobile/reg": {
                String mobile = proof(f, "", "reg");
                free(mobile, null);
                User u = newUser(MOBILE, null);
                u.username = u.mobile = mobile;
                u.password = password(f);
                return login(u);
            }
            case "mobile/reset_passwd": {
                User u = owner(proof(f, "", "resetpwd"));
                u.password = password(f);
                return map();
            }
            case "mobile/bind": {
                User u = session(f);
                String mobile = proof(f, "", "bind");
                free(mobile, u);
                u.mobile = mobile;
                u.password = password(f);
                if (u.type == VISITOR || u.type == NAMED) {
                    u.type = MOBILE;
                }
                return login(u);
            }
            case "mobile/change_bind": {
                User u = owner(proof(f, "", "verify"));
                String mobile = proof(f, "new_", "change");
                free(mobile, u);
                u.mobile = mobile;
                if (u.type == MOBILE) {
                    u.username = mobile;
                }
                return map();
            }
            case "weixin/login": {
                String openid = "wx" + md5("wx_code:" + need(f, "wx_code")).substring(0, 20);
                User u = find(x -> openid.equals(x.wxOpenid));
                if (u != null) {
                    return login(u);
                }
                return map("is_new_user", 1, "openid", openid, "access_token", server.token("wxat", openid),
                        "refresh_token", server.token("wxrt", openid));
            }
            case "weixin/login3": {
                String openid = need(f, "openid");
                if (!server.token("wxat", openid).equals(f.get("access_token"))) {
                    throw new StandInServer.Refusal(10005, "微信授权已失效，请重新授权");
                }
                return thirdLogin(f, WECHAT, "wxbind", openid);
            }
            case "qq/login": {
                String openid = need(f, "openid");
                need(f, "access_token");
                User u = find(x -> openid.equals(x.qqOpenid));
                return u != null ? login(u) : map("is_new_user", 1);
            }
            case "qq/login3":
                need(f, "access_token");
                return thirdLogin(f, QQ, "qqbind", need(f, "openid"));
            case "user/realname_verify": {
                User u = session(f);
                String id = need(f, "idcard").toUpperCase(), name = need(f, "idcard_name");
                if (!idcardValid(id)) {
                    throw new StandInServer.Refusal(30012, "身份证号码不正确");
                }
                if (name.trim().length() < 2) {
                    throw new StandInServer.Refusal(30013, "姓名不正确");
                }
                u.idcard = id;
                u.idcardName = name;
                return map("realname_status", "1");
            }
            case "user/realname_status": {
                User u = session(f);
                return map("realname_status", u.idcard != null ? "1" : "0", "mobile", u.mobile, "mobile_msg",
                        u.mobile.isEmpty() ? "绑定手机后才能实名验证哟" : "");
            }
            case "pay/init": {
                User u = payer(f);
                String amount = amount(f, "order_amount");
                List<Object> types = new ArrayList<>();
                for (String[] t : PAY_TYPES) {
                    types.add(map("tid", t[0], "name", t[1], "recommend", types.isEmpty() ? "1" : "0"));
                }
                String desc = f.getOrDefault("order_desc", "");
                return map("pay_info", map("order_desc", desc, "order_amount", amount, "pay_amount", amount,
                        "kefu_desc", "支付遇到问题请联系客服 " + server.url() + "page/kf"), "pay_types", types);
            }
            case "pay/order":
                return payOrder(payer(f), f);
            default:
                return null;
        }
    }

    private void checkSign(Map<String, String> f) {
        String pubkey = need(f, "pubkey");
        if (appKey != null && !appKey.equals(pubkey)) {
            throw new StandInServer.Refusal(40003, "应用不存在");
        }
        StringBuilder data = new StringBuilder();
        new TreeMap<>(f).forEach((k, v) -> {
            if (!UNSIGNED.contains(k)) {
                data.append(data.length() > 0 ? "&" : "").append(k).append('=').append(v);
            }
        });
        if (!md5(data + pubkey).equalsIgnoreCase(f.getOrDefault("htsign", ""))) {
            throw new StandInServer.Refusal(40002, "签名错误");
        }
    }

    private User find(Predicate<User> p) {
        return users.stream().filter(p).findFirst().orElse(null);
    }

    private User newUser(int type, String namePrefix) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.type = type;
        u.username = namePrefix == null ? null : namePrefix + u.uid;
        users.add(u);
        return u;
    }

    private Map<String, Object> login(User u) {
        String t = now();
        return map("is_new_user", 0, "uid", u.uid, "username", u.username, "mobile", u.mobile,
                "login_type", u.type, "qktime", t, "qktoken", server.token("qk", u.uid, t),
                "vtime", t, "vtoken", server.token("v", u.uid, t));
    }

    /** The user whose uid, qktime and qktoken came with the request. */
    private User session(Map<String, String> f) {
        String uid = f.get("uid"), time = f.get("qktime");
        User u = uid == null ? null : find(x -> uid.equals(x.uid));
        if (u == null || time == null || !server.token("qk", uid, time).equals(f.get("qktoken"))) {
            throw new StandInServer.Refusal(10003, "登录已失效，请重新登录");
        }
        return u;
    }

    /** True when uid, vtime and vtoken are the ones a login of this server issued. */
    boolean verified(String uid, String time, String token) {
        return uid != null && time != null && find(x -> uid.equals(x.uid)) != null
                && server.token("v", uid, time).equals(token);
    }

    private User payer(Map<String, String> f) {
        User u = session(f);
        if (u.type == VISITOR) {
            throw new StandInServer.Refusal(30002, "游客账号请先绑定手机号再充值");
        }
        if (u.idcard == null) {
            throw new StandInServer.Refusal(30011, "根据防沉迷规定，请先完成实名认证");
        }
        return u;
    }

    private Map<String, Object> sendCode(String mobile, String type) {
        if (!mobile.matches("1\\d{10}")) {
            throw new StandInServer.Refusal(20001, "手机号格式不正确");
        }
        switch (type) {
            case "reg": case "bind": case "change":
                free(mobile, null);
                break;
            case "resetpwd": case "verify":
                owner(mobile);
                break;
            case "qqbind": case "wxbind":
                break;
            default:
                throw new StandInServer.Refusal(20007, "验证码类型不正确");
        }
        String code = String.format("%06d", StandInServer.RANDOM.nextInt(1000000));
        smsCodes.put(mobile, new String[]{type, code, now()});
        System.out.println("[standin] SMS to " + mobile + ": " + code);
        return map();
    }

    /** The mobile proven by sms_key/sms_time/sms_token (with the prefix) from a check of that type. */
    private String proof(Map<String, String> f, String prefix, String type) {
        String mobile = need(f, prefix + "mobile"), key = need(f, prefix + "sms_key");
        String[] p = smsProofs.get(key);
        if (p == null || !p[0].equals(mobile) || !p[1].equals(type)
                || !server.token("sms", mobile, type, key, need(f, prefix + "sms_time")).equals(f.get(prefix + "sms_token"))) {
            throw new StandInServer.Refusal(20004, "短信验证已失效，请重新获取验证码");
        }
        smsProofs.remove(key);
        return mobile;
    }

    private void free(String mobile, User self) {
        if (find(x -> mobile.equals(x.mobile) && x != self) != null) {
            throw new StandInServer.Refusal(20005, "该手机号已被注册或绑定");
        }
    }

    private User owner(String mobile) {
        User u = find(x -> mobile.equals(x.mobile));
        if (u == null) {
            throw new StandInServer.Refusal(20006, "该手机号未注册");
        }
        return u;
    }

    private static String password(Map<String, String> f) {
        String pwd = need(f, "password");
        if (pwd.length() < 6 || pwd.length() > 20) {
            throw new StandInServer.Refusal(10004, "密码需为6-20位");
        }
        return pwd;
    }

    /** weixin/login3 and qq/login3: the known account, else a new one, bound to the mobile if given. */
    private Map<String, Object> thirdLogin(Map<String, String> f, int type, String smsType, String openid) {
        User u = find(x -> openid.equals(type == WECHAT ? x.wxOpenid : x.qqOpenid));
        if (u == null) {
            String mobile = f.containsKey("mobile") ? proof(f, "", smsType) : null;
            u = mobile == null ? null : find(x -> mobile.equals(x.mobile));
            if (u == null) {
                u = newUser(type, type == WECHAT ? "wx" : "qq");
                u.mobile = mobile == null ? "" : mobile;
            }
            if (type == WECHAT) {
                u.wxOpenid = openid;
            } else {
                u.qqOpenid = openid;
            }
        }
        return login(u);
    }

    private Map<String, Object> payOrder(User u, Map<String, String> f) {
        String type = need(f, "pay_type"), amount = amount(f, "pay_amount");
        amount(f, "order_amount");
        need(f, "orderno_app");
        String no = "P" + now() + String.format("%04d", orders.size() % 10000);
        Map<String, String> order = new LinkedHashMap<>(f);
        order.put("order_no", no);
        order.put("uid", u.uid);
        order.put("status", "unpaid");
        String nonce = hex(StandInServer.RANDOM.nextLong()), ts = now();
        Object params;
        switch (type) {
            case "2":
                params = "out_trade_no=" + no + "&total_amount=" + amount + "&subject=" + f.getOrDefault("order_desc", "")
                        + "&timestamp=" + ts + "&sign=" + server.token("alipay", no, amount, ts);
                break;
            case "3":
                params = no.substring(1);
                break;
            case "7":
                params = map("partnerid", "standin", "prepayid", "wx" + no, "noncestr", nonce, "timestamp", ts,
                        "package", "Sign=WXPay", "sign", server.token("wxpay", no, nonce, ts));
                break;
            case "19":
                params = map("render_html", server.url() + "page/h5pay?order_no=" + no, "wx_referer_url", server.url());
                break;
            case "22":
                params = map("appId", StandInServer.QQ_APP_ID, "nonce", nonce, "timeStamp", Long.parseLong(ts), "orderno", no,
                        "tokenId", "qq" + no, "pubAcc", "", "pubAccHint", "", "bargainorId", "standin",
                        "sigType", "HMAC-SHA1", "sig", server.token("qqpay", no, nonce, ts));
                break;
            case "23":
                params = map("partner_id", "standin", "prepay_id", "wx" + no, "nonce_str", nonce, "timestamp", ts,
                        "pay_sign", server.token("wxpay2", no, nonce, ts));
                break;
            default:
                throw new StandInServer.Refusal(30003, "不支持的支付方式");
        }
        orders.put(no, order);
        return map("order_no", no, "params", params);
    }

    /** GB 11643 check digit over 18 characters. */
    private static boolean idcardValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
