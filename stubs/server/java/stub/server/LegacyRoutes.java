package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part: the first generation's records service (/records/, plain GETs answered with
 * {"result": ...}), one service behind api.health-records.example, api.health-sync.example and
 * api.health-service.example. Accounts are the shared Users; passwords come Base64-encoded. Login
 * and register open a session kept in the cookie "session", set for the whole ".example" domain so
 * it reaches all three hosts. Records are kept per user and keyed by the client's hash.
 * The older dallelio client (com.dallelio.account.AccountService, on api.records-service.example) also
 * logs out here; its session id is a token of the shared Users, returned as "auth_token", so the current
 * endpoints it calls with the cookie (check_records of HomeRoutes) know the user. Also the daily warm
 * prompt of WarmPromptService's host, GET /api.php, from the "warm_prompts" of legacy.json.
 */
public final class LegacyRoutes implements Routes {
    private final Map<String, Users.User> sessions = new ConcurrentHashMap<>();
    /** username -> hash -> {hash, type, date, content, uuid} */
    private final Map<String, Map<Long, Map<String, Object>>> records = new ConcurrentHashMap<>();
    private Users users;
    private List<Object> prompts;

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        users = server.users();
        Map<String, List<Object>> seed = (Map<String, List<Object>>) ((Map<String, Object>) StubServer.data("legacy.json")).get("records");
        for (Map.Entry<String, List<Object>> e : seed.entrySet()) {
            for (Object o : e.getValue()) {
                Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
                recordsOf(e.getKey()).put(((Number) r.get("hash")).longValue(), r);
            }
        }
        prompts = (List<Object>) ((Map<String, Object>) StubServer.data("legacy.json")).get("warm_prompts");
        server.get("/api.php", r -> {
            int day = java.time.LocalDate.now().getDayOfYear();
            Map<String, Object> prompt = new LinkedHashMap<>((Map<String, Object>) prompts.get(day % prompts.size()));
            prompt.put("id", String.valueOf(day % prompts.size() + 1));
            prompt.put("day", java.time.LocalDate.now().toString());
            return prompt;
        });
        server.get("/records/login", this::login);
        server.get("/records/logout", r -> {
            String id = r.cookie("session");
            if (id == null || sessions.remove(id) == null) throw new StubServer.Fail(401, "unauthorized", "请先登录");
            users.revoke(id);
            return result(true, "ok");
        });
        server.get("/records/register", this::registerUser);
        server.get("/records/change_password", r -> {
            session(r).password = password(r);
            return result(true, "ok");
        });
        server.get("/records/add_record", this::addRecord);
        server.get("/records/get_records", r -> {
            Map<String, Object> json = result(true, "ok");
            json.put("records", new ArrayList<>(recordsOf(session(r).username).values()));
            json.put("count", recordsOf(session(r).username).size());
            return json;
        });
        server.get("/records/delete_record", r -> {
            recordsOf(session(r).username).remove(Long.parseLong(r.query("hash")));
            return result(true, "ok");
        });
    }

    /** The records the service holds for a user, keyed by hash. */
    public Map<Long, Map<String, Object>> recordsOf(String username) {
        return records.computeIfAbsent(username, k -> new LinkedHashMap<>());
    }

    private Object login(StubServer.Request r) {
        Users.User user = users.check(r.query("username"), password(r));
        if (user == null) return result(false, "用户名或密码错误");
        return withSession(user);
    }

    private Object registerUser(StubServer.Request r) {
        String username = r.query("username");
        String email = r.query("email");
        if (username == null || username.trim().isEmpty()) return result(false, "用户名不合法");
        Users.User user = users.add(username, password(r));
        if (user == null) return result(false, "该用户名已被注册");
        user.profile.put("email", email == null ? "" : email);
        return withSession(user);
    }

    private Object addRecord(StubServer.Request r) {
        Users.User user = session(r);
        Map<String, Object> record = new LinkedHashMap<>();
        long hash = Long.parseLong(r.query("hash"));
        record.put("hash", hash);
        record.put("type", Integer.parseInt(r.query("type")));
        record.put("date", Long.parseLong(r.query("date")));
        record.put("content", r.query("content"));
        record.put("uuid", r.query("uuid"));
        recordsOf(user.username).put(hash, record);
        return result(true, "ok");
    }

    private Users.User session(StubServer.Request r) {
        String id = r.cookie("session");
        Users.User user = id == null ? null : sessions.get(id);
        if (user != null) return user;
        throw new StubServer.Fail(401, "unauthorized", "请先登录");
    }

    /** The Base64 password of the query; the app puts it in the URL unencoded, so '+' arrives as ' '. */
    private static String password(StubServer.Request r) {
        String raw = r.query("password");
        if (raw == null) throw new StubServer.Fail(400, "invalid_form", "缺少密码");
        return new String(Base64.getDecoder().decode(raw.replace(' ', '+')), StandardCharsets.UTF_8);
    }

    /** {result: true, email} with a new session's cookie. */
    private StubServer.Reply withSession(Users.User user) {
        String id = users.issueToken(user);
        sessions.put(id, user);
        Map<String, Object> json = result(true, "ok");
        json.put("auth_token", id);
        Object email = user.profile.get("email");
        json.put("email", email == null ? "" : email);
        return StubServer.Reply.json(200, json).header("Set-Cookie", "session=" + id + "; Domain=.example; Path=/");
    }

    /** The app counts an answer only when it has two keys or more. */
    private static Map<String, Object> result(boolean ok, String text) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("result", ok);
        json.put("result_text", text);
        return json;
    }
}
