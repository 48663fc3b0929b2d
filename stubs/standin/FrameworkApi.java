package standin;

import static standin.StandInServer.amount;
import static standin.StandInServer.hex;
import static standin.StandInServer.map;
import static standin.StandInServer.need;
import static standin.StandInServer.now;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK framework's API server (com.s.core.net.RequestSender posts to
 * SdkConfig's API URL + action; a game SDK's sign-in and order service that can't be had here),
 * at {@link StandInServer#frameworkApiUrl()}. Actions: loginverify (checks uid/time/token against the
 * logins of the account stand-in), createorder (an unpaid order for a verified user),
 * clientevent / clientevent2 and any other analytics action. Answers in the envelope that
 * com.s.core.entity.ApiResponse parses: {"errno":0,"errmsg":"ok","data":{...}} or errno != 0.
 */
final class FrameworkApi {

    private final StandInServer server;
    private final Map<String, String> tokens = new HashMap<>(); // userId -> framework token
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();

    FrameworkApi(StandInServer server) {
        this.server = server;
    }

    Map<String, Object> answer(String action, Map<String, String> f) {
        switch (action) {
            case "loginverify": {
                String uid = need(f, "uid");
                String key = server.accounts.appKey;
                if (key != null && !key.equals(f.get("pubkey"))) {
                    throw new StandInServer.Refusal(40003, "应用不存在");
                }
                if (!server.accounts.verified(uid, f.get("time"), f.get("token"))) {
                    throw new StandInServer.Refusal(10003, "登录验证失败");
                }
                String token = server.token("sdk", uid, now(), hex(StandInServer.RANDOM.nextLong()));
                tokens.put(uid, token);
                DayOfWeek day = LocalDate.now().getDayOfWeek();
                return map("userId", uid, "platformId", f.getOrDefault("platform_key", ""), "token", token,
                        "isHoliday", day.getValue() >= DayOfWeek.FRIDAY.getValue() ? "1" : "0");
            }
            case "createorder": {
                String userId = need(f, "user_id");
                if (!need(f, "token").equals(tokens.get(userId))) {
                    throw new StandInServer.Refusal(10003, "登录已失效，请重新登录");
                }
                amount(f, "amount");
                String no = "SO" + now() + String.format("%04d", orders.size() % 10000);
                Map<String, String> order = new LinkedHashMap<>(f);
                order.put("status", "unpaid");
                orders.put(no, order);
                return map("order_no", no);
            }
            case "clientevent":
            case "clientevent2":
                need(f, "event_name");
                return map();
            default:
                return action.isEmpty() || action.contains("/") ? null : map();
        }
    }
}
