package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part: the account API of api.app.example and api.service.example (/api/v1.0/):
 * token (Basic user:password, DALLELIO_AUTH_TOKEN:token or WEIXIN_CODE:code), register, logout,
 * change_password and user_info, on the shared Users. WeChat's side of the sign-in is played by
 * weixinCode: it hands out the one-time code the app then exchanges.
 */
public final class AccountRoutes implements Routes {
    private static final String[] PROFILE = {"nickname", "phone", "gender", "birthday", "avatar"};

    /** code -> {openid, nickname} of codes WeChat issued and nobody exchanged yet. */
    private final Map<String, String[]> weixinCodes = new ConcurrentHashMap<>();
    private Users users;

    @Override
    public void register(StubServer server) {
        users = server.users();
        server.get("/api/v1.0/token", this::token);
        server.post("/api/v1.0/register", this::register);
        server.post("/api/v1.0/logout", r -> {
            r.requireUser();
            users.revoke(r.basicAuth()[1]);
            return success();
        });
        server.post("/api/v1.0/change_password", this::changePassword);
        server.post("/api/v1.0/user_info", this::userInfo);
    }

    /** WeChat's part: a user with this openid agreed to sign in; the answer carries this code. */
    public String weixinCode(String openid, String nickname) {
        String code = UUID.randomUUID().toString().replace("-", "");
        weixinCodes.put(code, new String[]{openid, nickname});
        return code;
    }

    private Object token(StubServer.Request r) {
        String[] basic = r.basicAuth();
        if (basic == null) throw new StubServer.Fail(401, "unauthorized", "缺少身份信息");
        Users.User user;
        String token;
        if (StubServer.APP_TOKEN_USER.equals(basic[0])) {
            user = users.byToken(basic[1]);
            if (user == null) throw new StubServer.Fail(401, "invalid_token", "登录已过期，请重新登录");
            token = basic[1];
        } else {
            user = "WEIXIN_CODE".equals(basic[0]) ? weixinUser(basic[1]) : users.check(basic[0], basic[1]);
            if (user == null) throw new StubServer.Fail(401, "invalid_credentials", "用户名或密码错误");
            token = users.issueToken(user);
        }
        return withToken(user, token);
    }

    private Users.User weixinUser(String code) {
        String[] wx = weixinCodes.remove(code);
        if (wx == null) return null;
        Users.User user = users.find("_weixin_" + wx[0]);
        if (user == null) {
            user = users.add("_weixin_" + wx[0], null);
            user.profile.put("nickname", wx[1]);
            user.profile.put("weixin_bound", true);
        }
        return user;
    }

    private Object register(StubServer.Request r) {
        Map<String, Object> body = r.json();
        String username = (String) body.get("username");
        String password = (String) body.get("password");
        if (username == null || username.trim().isEmpty() || password == null || password.length() < 6) {
            throw new StubServer.Fail(400, "invalid_form", "用户名或密码不合法");
        }
        Users.User user = users.add(username, password);
        if (user == null) throw new StubServer.Fail(409, "username_taken", "该用户名已被注册");
        user.profile.put("email", body.get("email"));
        user.profile.put("phone", body.get("phone"));
        return withToken(user, users.issueToken(user));
    }

    private Object changePassword(StubServer.Request r) {
        Users.User user = r.requireUser();
        Map<String, Object> body = r.json();
        Object next = body.get("new_password1");
        if (users.check(user.username, (String) body.get("old_password")) == null) {
            throw new StubServer.Fail(400, "wrong_password", "旧密码不正确");
        }
        if (!(next instanceof String) || ((String) next).length() < 6 || !next.equals(body.get("new_password2"))) {
            throw new StubServer.Fail(400, "invalid_password", "新密码不合法或两次输入不一致");
        }
        user.password = (String) next;
        return success();
    }

    private Object userInfo(StubServer.Request r) {
        Users.User user = r.requireUser();
        Map<String, Object> body = r.json();
        Object phone = body.get("phone");
        if (phone != null) {
            for (Users.User other : users.all()) {
                if (other != user && phone.equals(other.profile.get("phone"))) {
                    Map<String, Object> refusal = new LinkedHashMap<>();
                    refusal.put("success", false);
                    refusal.put("message", "该手机号已被其他账号使用");
                    return refusal;
                }
            }
        }
        for (String field : PROFILE) {
            if (body.containsKey(field)) user.profile.put(field, body.get(field));
        }
        return success();
    }

    private static Map<String, Object> withToken(Users.User user, String token) {
        Map<String, Object> json = user.toJson();
        json.put("token", token);
        return json;
    }

    private static Map<String, Object> success() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", true);
        return json;
    }
}
