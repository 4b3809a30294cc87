package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server part: the users and auth tokens that several modules share, seeded from
 * stubs/server/data/users.json (entries {id, username, password, token?, profile fields...}).
 */
public final class Users {

    public static final class User {
        public final long id;
        public final String username;
        public String password;
        /** Profile fields as the app reads them: nickname, phone, email, gender, birthday, avatar... */
        public final Map<String, Object> profile = new LinkedHashMap<>();

        User(long id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }

        /** id, username and the profile fields; never the password. */
        public Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("username", username);
            json.putAll(profile);
            return json;
        }
    }

    private final Map<String, User> byName = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private long lastId;

    @SuppressWarnings("unchecked")
    Users(List<Object> seed) {
        for (Object o : seed) {
            Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
            User u = new User(((Number) m.remove("id")).longValue(), (String) m.remove("username"), (String) m.remove("password"));
            Object token = m.remove("token");
            u.profile.putAll(m);
            byName.put(u.username, u);
            lastId = Math.max(lastId, u.id);
            if (token != null) byToken.put((String) token, u);
        }
    }

    public synchronized User find(String username) {
        return byName.get(username);
    }

    public synchronized List<User> all() {
        return new ArrayList<>(byName.values());
    }

    public synchronized User byId(long id) {
        for (User u : byName.values()) if (u.id == id) return u;
        return null;
    }

    /** The user whose password matches, or null (a user without password, e.g. WeChat, never matches). */
    public synchronized User check(String username, String password) {
        User u = byName.get(username);
        return u != null && password != null && password.equals(u.password) ? u : null;
    }

    /** A new user with the next id, or null when the name is taken. */
    public synchronized User add(String username, String password) {
        if (byName.containsKey(username)) return null;
        User u = new User(++lastId, username, password);
        byName.put(username, u);
        return u;
    }

    public synchronized User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public synchronized String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, u);
        return token;
    }

    public synchronized void revoke(String token) {
        byToken.remove(token);
    }
}
