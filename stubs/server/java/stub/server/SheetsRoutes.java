/*
 * Keeps every user's lab sheets in one map by uuid, seeded in register from sheets.json and shared
 * by the three routes. GET sorts the token user's sheets by check_date descending, cuts page n as
 * indexes (n-1)*10 up to n*10, strips user_id and links the neighbouring pages. POST validates the
 * body, refuses another user's uuid with 403, and stores the seven FIELDS plus user_id. DELETE
 * answers 404 unless the uuid is the caller's.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the lab-sheet API (api.labsheet.example/api/v1.0/check_sheet), seeded from
 * stubs/server/data/sheets.json (Sheet JSON plus "user_id"). Sheets belong to the token's user:
 * GET lists them newest check_date first, PAGE_SIZE a page, with next_page_url/prev_page_url;
 * POST inserts or updates by uuid; DELETE removes one.
 */
public final class SheetsRoutes implements Routes {
    public static final int PAGE_SIZE = 10;
    private static final String PATH = "/api/v1.0/check_sheet";
    private static final String[] FIELDS = {"uuid", "check_date", "url", "category_id", "hospital", "tags", "comment"};

    /** uuid -> stored sheet (with user_id). */
    private final Map<String, Map<String, Object>> sheets = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        for (Object o : (List<Object>) StubServer.data("sheets.json")) {
            Map<String, Object> sheet = new LinkedHashMap<>((Map<String, Object>) o);
            sheets.put((String) sheet.get("uuid"), sheet);
        }
        server.get(PATH, this::list);
        server.post(PATH, this::save);
        server.delete(PATH + "/{uuid}", this::delete);
    }

    /** The user's sheets, newest check_date first. */
    public synchronized List<Map<String, Object>> sheetsOf(long userId) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> s : sheets.values()) {
            if (((Number) s.get("user_id")).longValue() == userId) mine.add(s);
        }
        mine.sort(Comparator.comparing((Map<String, Object> s) -> ((Number) s.get("check_date")).longValue()).reversed());
        return mine;
    }

    private Map<String, Object> list(StubServer.Request r) {
        List<Map<String, Object>> mine = sheetsOf(r.requireUser().id);
        int page;
        try {
            page = r.query("page") == null ? 1 : Integer.parseInt(r.query("page"));
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(400, "bad_request", "页码不正确");
        }
        if (page < 1) throw new StubServer.Fail(400, "bad_request", "页码不正确");
        int from = Math.min((page - 1) * PAGE_SIZE, mine.size());
        int to = Math.min(from + PAGE_SIZE, mine.size());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : mine.subList(from, to)) {
            Map<String, Object> json = new LinkedHashMap<>(s);
            json.remove("user_id");
            out.add(json);
        }
        String base = "https://" + r.host + PATH + "?page=";
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", mine.size());
        answer.put("sheets", out);
        answer.put("next_page_url", to < mine.size() ? base + (page + 1) : null);
        answer.put("prev_page_url", page > 1 ? base + (page - 1) : null);
        return answer;
    }

    private synchronized Map<String, Object> save(StubServer.Request r) {
        Users.User user = r.requireUser();
        Map<String, Object> body = r.json();
        Object uuid = body.get("uuid");
        Object url = body.get("url");
        if (!(uuid instanceof String) || ((String) uuid).isEmpty()) {
            throw new StubServer.Fail(400, "bad_request", "缺少化验单编号");
        }
        if (!(url instanceof String) || !((String) url).startsWith("http")) {
            throw new StubServer.Fail(400, "bad_request", "化验单图片未上传");
        }
        if (!(body.get("category_id") instanceof Number) || !(body.get("check_date") instanceof Number)) {
            throw new StubServer.Fail(400, "bad_request", "化验单类别或日期不正确");
        }
        Map<String, Object> old = sheets.get(uuid);
        if (old != null && ((Number) old.get("user_id")).longValue() != user.id) {
            throw new StubServer.Fail(403, "forbidden", "不能修改别人的化验单");
        }
        Map<String, Object> sheet = new LinkedHashMap<>();
        for (String f : FIELDS) sheet.put(f, body.get(f));
        if (sheet.get("tags") == null) sheet.put("tags", new ArrayList<>());
        sheet.put("user_id", user.id);
        sheets.put((String) uuid, sheet);
        return success();
    }

    private synchronized Map<String, Object> delete(StubServer.Request r) {
        Users.User user = r.requireUser();
        Map<String, Object> sheet = sheets.get(r.param("uuid"));
        if (sheet == null || ((Number) sheet.get("user_id")).longValue() != user.id) {
            throw new StubServer.Fail(404, "not_found", "化验单不存在");
        }
        sheets.remove(r.param("uuid"));
        return success();
    }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        return answer;
    }
}
