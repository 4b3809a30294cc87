package stub.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part for the kidney-care plan (com.dallelio.healthplan): the plan page
 * (bbs.remindapp.example/static/plan, stubs/server/data/plan.html) and GET
 * api.remindapp.example/api/v1.0/reminds answering {reminds: [{title, content, key, time "HH:mm", key_id}]}
 * for the signed-in user (seeded per username from stubs/server/data/reminds.json), else for the
 * app_user_id the app sends (empty until set).
 */
public final class RemindsRoutes implements Routes {

    private final Map<String, List<Map<String, Object>>> plans = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        Map<String, Object> seed = StubServer.data("reminds.json");
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            plans.put("user:" + e.getKey(), Collections.synchronizedList(new ArrayList<>((List<Map<String, Object>>) e.getValue())));
        }
        server.get("/api/v1.0/reminds", r -> Collections.singletonMap("reminds", reminds(owner(r))));
        server.get("/static/plan", r -> StubServer.Reply.text(200, "text/html", new String(Files.readAllBytes(
                Paths.get(System.getProperty("stub.data", "stubs/server/data"), "plan.html")), StandardCharsets.UTF_8)));
    }

    /** "user:<username>" with a valid token, else "app:<app_user_id>". */
    private static String owner(StubServer.Request r) {
        Users.User user = r.user();
        if (user != null) return "user:" + user.username;
        if (r.query("app_user_id") == null) throw new StubServer.Fail(400, "bad_request", "缺少用户标识");
        return "app:" + r.query("app_user_id");
    }

    /** The owner's plan reminders, as the plan page keeps them (tests change them as the page would). */
    public synchronized List<Map<String, Object>> reminds(String owner) {
        List<Map<String, Object>> list = plans.get(owner);
        if (list == null) plans.put(owner, list = Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
        return list;
    }
}
