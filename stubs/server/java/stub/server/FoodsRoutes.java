package stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in server part: the food encyclopedia, seeded from stubs/server/data/foods.json. Category
 * list, the foods of a category and a name search (paged by "page", 10 a page, with absolute
 * next_page_url), the queries asked most, one food, its web page, and a plain one-colour picture
 * per category and food. While unavailable is set, every foods endpoint answers 503.
 */
public final class FoodsRoutes implements Routes {
    static final int PAGE_SIZE = 10;
    static final String[] SIMPLE_FIELDS = {"id", "code", "name", "tags", "category_id", "health_light", "weight", "protein"};

    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final List<Map<String, Object>> foods = new ArrayList<>();
    /** query text -> times asked */
    public final Map<String, Long> queries = new LinkedHashMap<>();
    public volatile boolean unavailable;

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        Map<String, Object> seed = StubServer.data("foods.json");
        for (Object o : (List<Object>) seed.get("categories")) categories.add((Map<String, Object>) o);
        for (Object o : (List<Object>) seed.get("foods")) foods.add((Map<String, Object>) o);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("queries")).entrySet()) {
            queries.put(e.getKey(), ((Number) e.getValue()).longValue());
        }
        String api = "/api/v1.0/";
        get(server, api + "food_categories", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> c : categories) {
                Map<String, Object> item = new LinkedHashMap<>(c);
                item.put("image_url", image(r, "categories", c.get("id")));
                items.add(item);
            }
            return one("items", items);
        });
        get(server, api + "food_categories/{id}", r -> {
            Map<String, Object> category = find(categories, r.param("id"), "没有这个分类");
            return page(r, f -> f.get("category_id").equals(category.get("id")), null);
        });
        get(server, api + "foods", r -> {
            String q = r.query("q") == null ? "" : r.query("q").trim();
            if (q.isEmpty()) throw new StubServer.Fail(400, "bad_request", "请输入要查找的食物");
            if (r.query("page") == null) {
                synchronized (queries) {
                    queries.merge(q, 1L, Long::sum);
                }
            }
            return page(r, f -> ((String) f.get("name")).contains(q), q);
        });
        get(server, api + "foods/hot-queries", r -> {
            List<String> items = new ArrayList<>();
            synchronized (queries) {
                queries.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                        .limit(10).forEach(e -> items.add(e.getKey()));
            }
            return one("items", items);
        });
        get(server, api + "foods/{id}", r -> withImage(r, find(foods, r.param("id"), "没有这个食物"), null));
        get(server, "/food-detail/{id}", r -> {
            Map<String, Object> f = find(foods, r.param("id"), "没有这个食物");
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(f.get("name"))
                    .append("</title></head><body><h1>").append(f.get("name")).append("</h1><p>")
                    .append(String.join(",", tags(f))).append("</p><ul>");
            for (String[] v : new String[][]{{"protein", "蛋白质", "克"}, {"natrium", "钠", "毫克"}, {"kalium", "钾", "毫克"},
                    {"purine", "嘌呤", "毫克"}, {"cholesterol", "胆固醇", "毫克"}, {"carbohydrate", "碳水化合物", "克"}}) {
                if (f.get(v[0]) != null) html.append("<li>").append(v[1]).append(' ').append(f.get(v[0])).append(v[2]).append("</li>");
            }
            return StubServer.Reply.text(200, "text/html", html.append("</ul></body></html>").toString());
        });
        get(server, "/images/{kind}/{name}", r -> {
            String name = r.param("name").replaceAll("\\.png$", "");
            find(r.param("kind").equals("foods") ? foods : categories, name, "没有这张图");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = name.hashCode() * 0x9E3779B1 & 0xFFFFFF;
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new StubServer.Reply(200, "image/png", out.toByteArray());
        });
    }

    /** Registers handler behind the unavailable switch. */
    private void get(StubServer server, String pattern, StubServer.Handler handler) {
        server.get(pattern, r -> {
            if (unavailable) throw new StubServer.Fail(503, "unavailable", "服务暂时不可用");
            return handler.handle(r);
        });
    }

    private Map<String, Object> find(List<Map<String, Object>> list, String id, String missing) {
        for (Map<String, Object> m : list) if (String.valueOf(m.get("id")).equals(id)) return m;
        throw new StubServer.Fail(404, "not_found", missing);
    }

    /** One page of the matching foods as SimpleFood: {count, next_page_url, prev_page_url, items}. */
    private Map<String, Object> page(StubServer.Request r, Predicate<Map<String, Object>> match, String q) throws Exception {
        int page;
        try {
            page = r.query("page") == null ? 1 : Integer.parseInt(r.query("page"));
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(400, "bad_request", "page 不是数字");
        }
        List<Object> items = new ArrayList<>();
        int count = 0;
        for (Map<String, Object> f : foods) {
            if (!match.test(f)) continue;
            if (count >= (page - 1) * PAGE_SIZE && count < page * PAGE_SIZE) items.add(withImage(r, f, SIMPLE_FIELDS));
            count++;
        }
        String base = "http://" + r.host + r.path + "?" + (q == null ? "" : "q=" + URLEncoder.encode(q, "UTF-8") + "&") + "page=";
        Map<String, Object> answer = one("count", count);
        answer.put("next_page_url", page * PAGE_SIZE < count ? base + (page + 1) : null);
        answer.put("prev_page_url", page > 1 ? base + (page - 1) : null);
        answer.put("items", items);
        return answer;
    }

    /** The food (only fields, if given) with its picture's URL. */
    private Map<String, Object> withImage(StubServer.Request r, Map<String, Object> food, String[] fields) {
        Map<String, Object> item = new LinkedHashMap<>();
        if (fields == null) item.putAll(food);
        else for (String k : fields) item.put(k, food.get(k));
        item.put("large_image_url", image(r, "foods", food.get("id")));
        return item;
    }

    @SuppressWarnings("unchecked")
    private static List<String> tags(Map<String, Object> food) {
        return food.get("tags") == null ? new ArrayList<String>() : (List<String>) food.get("tags");
    }

    private static String image(StubServer.Request r, String kind, Object id) {
        return "http://" + r.host + "/images/" + kind + "/" + id + ".png";
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
