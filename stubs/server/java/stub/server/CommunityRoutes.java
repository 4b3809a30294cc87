package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server part: the community forum service (bbs.* hosts; routed by path, so every host the
 * app names reaches the same state). Forums, categories, topics, replies, pushed topics and each
 * user's favorites are seeded from stubs/server/data/community.json and kept in memory. Lists are
 * paged by "?page=n" with an absolute "next" URL on the host asked.
 */
public final class CommunityRoutes implements Routes {
    static final String API = "/api/v1.0/";
    static final int PAGE_SIZE = 5;
    private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

    /** A stored topic; its first post is content. */
    public static final class Topic {
        public long id;
        public long forumId;
        public long userId;
        public String title;
        public String content;
        public long date;
        public long views;
        public final List<Map<String, Object>> posts = new ArrayList<>();
    }

    private StubServer server;
    private List<Map<String, Object>> categories;
    private final Map<Long, Map<String, Object>> forums = new LinkedHashMap<>();
    private final List<Topic> topics = new ArrayList<>();
    private final List<Long> pushed = new ArrayList<>();
    /** user id -> topic ids, latest first */
    private final Map<Long, List<Long>> favorites = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        this.server = server;
        Map<String, Object> data = StubServer.data("community.json");
        categories = (List<Map<String, Object>>) data.get("categories");
        for (Object o : (List<Object>) data.get("forums")) {
            Map<String, Object> f = (Map<String, Object>) o;
            forums.put(num(f.get("id")), f);
        }
        for (Object o : (List<Object>) data.get("topics")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Topic t = new Topic();
            t.id = num(m.get("id"));
            t.forumId = num(m.get("forum_id"));
            t.userId = num(m.get("user_id"));
            t.title = (String) m.get("title");
            t.content = (String) m.get("content");
            t.date = num(m.get("date"));
            t.views = num(m.get("views"));
            topics.add(t);
        }
        for (Object o : (List<Object>) data.get("posts")) topic(num(((Map<String, Object>) o).get("topic_id"))).posts.add((Map<String, Object>) o);
        for (Object o : (List<Object>) data.get("pushed")) pushed.add(num(o));
        for (Object o : (List<Object>) data.get("favorites")) {
            Map<String, Object> f = (Map<String, Object>) o;
            favoritesOf(num(f.get("user_id"))).add(num(f.get("topic_id")));
        }

        server.get(API + "categories/community", r -> categories());
        server.get(API + "categories/community/hot_topics", r -> hotTopics(r));
        server.get(API + "forums/{id}", r -> forumTopics(r));
        server.get(API + "topics/pushed", r -> focusList(r, pushed));
        server.get(API + "topics/favorites", r -> focusList(r, favoritesOf(r.requireUser().id)));
        server.get(API + "topics/favorites/{id}", r -> isFavorite(r));
        server.post(API + "topics/favorites", r -> setFavorite(r));
        server.post(API + "posts", r -> reply(r));
        server.post(API + "topics", r -> addTopic(r));
        server.get(API + "view_topic/{id}", r -> page(r));
        server.get(API + "shared_topic/{id}", r -> page(r));
    }

    /** The stored topic, or null. */
    public synchronized Topic topic(long id) {
        for (Topic t : topics) if (t.id == id) return t;
        return null;
    }

    public synchronized List<Long> favoritesOf(long userId) {
        if (!favorites.containsKey(userId)) favorites.put(userId, new ArrayList<Long>());
        return favorites.get(userId);
    }

    private synchronized Map<String, Object> categories() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : categories) {
            Map<String, Object> category = new LinkedHashMap<>(c);
            List<Object> forumList = new ArrayList<>();
            for (Object id : (List<?>) c.get("forums")) {
                Map<String, Object> forum = new LinkedHashMap<>(forums.get(num(id)));
                forum.put("category_id", c.get("id"));
                int topicCount = 0, postCount = 0;
                for (Topic t : topics) {
                    if (t.forumId == num(id)) {
                        topicCount++;
                        postCount += 1 + t.posts.size();
                    }
                }
                forum.put("topic_count", topicCount);
                forum.put("post_count", postCount);
                forumList.add(forum);
            }
            category.put("forums", forumList);
            list.add(category);
        }
        return map("categories", list);
    }

    private synchronized Object forumTopics(StubServer.Request r) {
        long forumId = id(r.param("id"));
        if (!forums.containsKey(forumId)) throw new StubServer.Fail(404, "not_found", "版块不存在");
        List<Object> list = new ArrayList<>();
        for (int i = topics.size() - 1; i >= 0; i--) if (topics.get(i).forumId == forumId) list.add(toJson(topics.get(i)));
        return paged(r, "topics", list);
    }

    /** Topics of the community's forums, most replied first. */
    private synchronized Object hotTopics(StubServer.Request r) {
        List<Long> community = new ArrayList<>();
        for (Map<String, Object> c : categories) for (Object id : (List<?>) c.get("forums")) community.add(num(id));
        List<Topic> hot = new ArrayList<>();
        for (Topic t : topics) if (community.contains(t.forumId)) hot.add(t);
        hot.sort(Comparator.comparingInt((Topic t) -> -t.posts.size()).thenComparingLong(t -> -t.views));
        List<Object> list = new ArrayList<>();
        for (Topic t : hot) list.add(toJson(t));
        return paged(r, "topics", list);
    }

    private synchronized Object focusList(StubServer.Request r, List<Long> ids) {
        List<Object> items = new ArrayList<>();
        for (Long id : ids) {
            Topic t = topic(id);
            if (t == null) continue;
            Map<String, Object> item = map("topic_id", t.id);
            item.put("topic_title", t.title);
            item.put("topic_summary", summary(t.content));
            item.put("images", images(t.content));
            item.put("date_created", t.date);
            items.add(item);
        }
        return paged(r, "items", items);
    }

    private synchronized Object isFavorite(StubServer.Request r) {
        return map("is_favorite", favoritesOf(r.requireUser().id).contains(id(r.param("id"))));
    }

    private synchronized Object setFavorite(StubServer.Request r) {
        Users.User user = r.requireUser();
        Map<String, Object> body = r.json();
        long topicId = existing(body.get("topic_id")).id;
        List<Long> list = favoritesOf(user.id);
        list.remove(topicId);
        if (Boolean.TRUE.equals(body.get("favorite"))) list.add(0, topicId);
        return map("success", true);
    }

    private synchronized Object reply(StubServer.Request r) {
        Users.User user = r.requireUser();
        Map<String, Object> body = r.json();
        Topic t = existing(body.get("topic_id"));
        String content = text(body.get("content"));
        if (content.isEmpty()) throw new StubServer.Fail(400, "invalid", "回复内容不能为空");
        Map<String, Object> post = map("topic_id", t.id);
        post.put("user_id", user.id);
        post.put("content", content);
        post.put("date", System.currentTimeMillis());
        t.posts.add(post);
        return map("id", t.posts.size());
    }

    private synchronized Object addTopic(StubServer.Request r) {
        Users.User user = r.requireUser();
        Map<String, Object> body = r.json();
        long forumId = id(body.get("forum_id"));
        if (!forums.containsKey(forumId)) throw new StubServer.Fail(404, "not_found", "版块不存在");
        Topic t = new Topic();
        t.title = text(body.get("title"));
        t.content = text(body.get("content"));
        if (t.title.isEmpty() || t.content.isEmpty()) throw new StubServer.Fail(400, "invalid", "标题和内容不能为空");
        t.id = topics.isEmpty() ? 1 : topics.get(topics.size() - 1).id + 1;
        t.forumId = forumId;
        t.userId = user.id;
        t.date = System.currentTimeMillis();
        topics.add(t);
        return toJson(t);
    }

    /** The topic and its replies as a page (text escaped, only the images' addresses kept). */
    private synchronized StubServer.Reply page(StubServer.Request r) {
        Topic t = existing(r.param("id"));
        if (r.path.contains("view_topic")) t.views++;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(t.title)).append("</title></head><body><h1>").append(escape(t.title)).append("</h1>");
        html.append("<p class=\"author\">").append(escape(author(t.userId))).append(" ").append(date(t.date)).append("</p>");
        html.append("<div class=\"content\"><p>").append(escape(plain(t.content))).append("</p>");
        for (String src : images(t.content)) html.append("<p><img src=\"").append(escape(src)).append("\"></p>");
        html.append("</div><h2>回复（").append(t.posts.size()).append("）</h2><ol>");
        for (Map<String, Object> p : t.posts) {
            html.append("<li><b>").append(escape(author(num(p.get("user_id"))))).append("</b>：")
                    .append(escape(text(p.get("content")))).append("</li>");
        }
        return StubServer.Reply.text(200, "text/html", html.append("</ol></body></html>").toString());
    }

    private Map<String, Object> toJson(Topic t) {
        Users.User user = server.users().byId(t.userId);
        Map<String, Object> m = map("id", t.id);
        m.put("title", t.title);
        m.put("forum_id", t.forumId);
        m.put("user_id", t.userId);
        m.put("username", user == null ? "" : user.username);
        m.put("user_nickname", user == null ? "" : user.profile.get("nickname"));
        m.put("summary", summary(t.content));
        m.put("images", images(t.content));
        m.put("post_count", t.posts.size());
        m.put("views", t.views);
        m.put("date_created_timestamp", t.date);
        m.put("date_created", date(t.date));
        if (!t.posts.isEmpty()) {
            Map<String, Object> last = t.posts.get(t.posts.size() - 1);
            m.put("last_author_id", last.get("user_id"));
            m.put("last_author_name", author(num(last.get("user_id"))));
        }
        return m;
    }

    private Map<String, Object> paged(StubServer.Request r, String key, List<Object> all) {
        int page = r.query("page") == null ? 1 : Math.max(1, Integer.parseInt(r.query("page")));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
        String base = "http://" + r.host + r.path + "?page=";
        Map<String, Object> m = map(key, new ArrayList<>(all.subList(from, to)));
        m.put("count", all.size());
        m.put("prev", page > 1 ? base + (page - 1) : null);
        m.put("next", to < all.size() ? base + (page + 1) : null);
        return m;
    }

    private Topic existing(Object id) {
        Topic t = topic(id(id));
        if (t == null) throw new StubServer.Fail(404, "not_found", "帖子不存在");
        return t;
    }

    private String author(long userId) {
        Users.User u = server.users().byId(userId);
        return u == null ? "" : String.valueOf(u.profile.get("nickname"));
    }

    private static List<String> images(String html) {
        List<String> list = new ArrayList<>();
        Matcher m = IMG.matcher(html);
        while (m.find()) list.add(m.group(1));
        return list;
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").trim();
    }

    private static String summary(String html) {
        String text = plain(html);
        return text.length() > 60 ? text.substring(0, 60) : text;
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
    }

    /** A request's id, -1 when it is no number. */
    private static long id(Object o) {
        try {
            return num(o);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
