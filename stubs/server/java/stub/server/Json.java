package stub.server;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: a tiny JSON reader and writer. Objects read as LinkedHashMap, arrays as
 * ArrayList, numbers as Long or Double. The writer takes maps, iterables, arrays, strings,
 * numbers, booleans, dates (as epoch millis) and any other object by its public fields.
 */
public final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    public static Object parse(String text) {
        Json p = new Json(text);
        Object value = p.value();
        p.space();
        if (p.pos != text.length()) throw p.error();
        return value;
    }

    private Object value() {
        space();
        if (pos >= text.length()) throw error();
        char c = text.charAt(pos);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            if (next('}')) return map;
            do {
                space();
                String key = string();
                space();
                expect(':');
                map.put(key, value());
            } while (next(','));
            expect('}');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            if (next(']')) return list;
            do {
                list.add(value());
            } while (next(','));
            expect(']');
            return list;
        }
        if (c == '"') return string();
        for (String word : new String[]{"true", "false", "null"}) {
            if (text.startsWith(word, pos)) {
                pos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        // Any run of these characters is passed to Long or Double parsing, so forms the JSON
        // grammar forbids still parse. For example, "+1" gives 1.0 and "01" gives 1.
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
        String num = text.substring(start, pos);
        if (num.isEmpty()) throw error();
        return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= text.length()) throw error();
            char c = text.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = text.charAt(pos++);
            // Escapes JSON does not define, such as \x, yield the bare character here, where a
            // strict JSON parser rejects them.
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                default: sb.append(e);
            }
        }
    }

    private boolean next(char c) {
        space();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) throw error();
    }

    private void space() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + pos + ": " + text);
    }

    public static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    private static void write(Object o, StringBuilder sb) {
        if (o == null || o instanceof Boolean || o instanceof Number) {
            sb.append(o);
        } else if (o instanceof CharSequence || o instanceof Character || o instanceof Enum) {
            quote(o.toString(), sb);
        } else if (o instanceof Date) {
            sb.append(((Date) o).getTime());
        } else if (o instanceof Object[]) {
            write(Arrays.asList((Object[]) o), sb);
        } else if (o instanceof Iterable) {
            sb.append('[');
            String sep = "";
            for (Object item : (Iterable<?>) o) {
                sb.append(sep);
                write(item, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                quote(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else {
            Map<String, Object> fields = new LinkedHashMap<>();
            try {
                for (Field f : o.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) fields.put(f.getName(), f.get(o));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            write(fields, sb);
        }
    }

    private static void quote(String v, StringBuilder sb) {
        sb.append('"');
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
