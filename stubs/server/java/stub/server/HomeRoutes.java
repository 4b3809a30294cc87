/*
 * Serves the home screen's endpoints from state that register seeds out of home.json. The update
 * check answers the public version and message fields. The check-record routes read the records of
 * the token's user, insert or replace them by unique_id, and delete them. recordsOf creates each
 * user's map on first use.
 */
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part of the home screen: the check-record sync of each account (get_records,
 * add_record as insert or update by unique_id, delete_records) and the latest Android version.
 * Seeded from stubs/server/data/home.json.
 */
public final class HomeRoutes implements Routes {

    /** The version the update check answers; a test may raise it. */
    public int version;
    public String message;
    /** Records by user id, then by unique_id. */
    public final Map<Long, Map<String, Map<String, Object>>> records = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        Map<String, Object> seed = StubServer.data("home.json");
        Map<String, Object> latest = (Map<String, Object>) seed.get("android_version");
        version = ((Number) latest.get("version")).intValue();
        message = (String) latest.get("message");
        for (Object o : (List<Object>) seed.get("records")) {
            Map<String, Object> record = new LinkedHashMap<>((Map<String, Object>) o);
            long user = ((Number) record.remove("user")).longValue();
            recordsOf(user).put((String) record.get("unique_id"), record);
        }

        server.get("/util/get_android_version", r -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("version", version);
            answer.put("message", message);
            return answer;
        });
        server.get("/check_records/get_records", r -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", true);
            answer.put("records", new ArrayList<>(recordsOf(r.requireUser().id).values()));
            return answer;
        });
        server.get("/check_records/add_record", r -> {
            String uniqueId = r.query("unique_id");
            if (uniqueId == null || r.query("type") == null) {
                throw new StubServer.Fail(400, 400, "bad_request", "unique_id and type are required");
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("unique_id", uniqueId);
            record.put("type", Integer.parseInt(r.query("type")));
            record.put("date", Long.parseLong(r.query("date")));
            record.put("hash", Integer.parseInt(r.query("hash")));
            record.put("content", r.query("content"));
            record.put("deleted", Integer.parseInt(r.query("deleted")));
            recordsOf(r.requireUser().id).put(uniqueId, record);
            return result();
        });
        server.get("/check_records/delete_records", r -> {
            recordsOf(r.requireUser().id).remove(r.query("unique_id"));
            return result();
        });
    }

    public synchronized Map<String, Map<String, Object>> recordsOf(long user) {
        Map<String, Map<String, Object>> mine = records.get(user);
        if (mine == null) {
            mine = new ConcurrentHashMap<>();
            records.put(user, mine);
        }
        return mine;
    }

    private static Map<String, Object> result() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", true);
        return answer;
    }
}
