package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Wire helpers of the stand-in: request parameters, flat JSON replies, dates and drive paths. */
final class Wire {
    private Wire() {
    }

    /** A failure that a handler turns into a status reply (or a 404 for byte replies). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String status;

        Fail(String status, String descr) {
            super(descr);
            this.status = status;
        }
    }

    static final String NOT_FOUND = "The path is invalid or is not exist.";

    // ---------------------------------------------------------------- dates (UTC)

    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter[] IN = {
            DateTimeFormatter.ofPattern("M/d/yyyy H:mm:ss"),
            DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a", Locale.US),
            DateTimeFormatter.ofPattern("yyyy-M-d H:mm:ss"),
    };

    static String date(long millis) {
        return OUT.format(Instant.ofEpochMilli(millis));
    }

    /** Parses a UTC date (MM/dd/yyyy HH:mm:ss, yyyy-MM-dd HH:mm:ss, ISO-8601, epoch millis); null if unreadable. */
    static Long parseDate(String s) {
        if (s == null || (s = s.trim()).isEmpty()) return null;
        if (s.matches("\\d{9,}")) return Long.parseLong(s);
        for (DateTimeFormatter f : IN) {
            try {
                return LocalDateTime.parse(s, f).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (RuntimeException ignored) {
            }
        }
        try {
            return OffsetDateTime.parse(s).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- paths

    /**
     * Normalises a drive path: '/' becomes '\', repeated '\' collapse, one leading '\' (two for the
     * shares tree), no trailing '\'. "." segments are dropped, ".." is refused with status 3.
     */
    static String normPath(String p) {
        if (p == null) p = "";
        p = p.replace('/', '\\');
        boolean shares = p.startsWith("\\\\");
        StringBuilder sb = new StringBuilder(shares ? "\\\\" : "\\");
        boolean first = true;
        for (String s : p.split("\\\\+")) {
            if (s.isEmpty() || s.equals(".")) continue;
            if (s.equals("..") || s.indexOf('\0') >= 0) throw new Fail("3", NOT_FOUND);
            if (!first) sb.append('\\');
            sb.append(s);
            first = false;
        }
        return sb.toString();
    }

    static boolean isShares(String norm) {
        return norm.startsWith("\\\\");
    }

    static List<String> segments(String norm) {
        List<String> out = new ArrayList<>();
        for (String s : norm.split("\\\\+")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    /** A single file or folder name: no separators, not "." or "..", not empty. */
    static boolean validName(String n) {
        return n != null && !n.isBlank() && !n.equals(".") && !n.equals("..")
                && n.indexOf('\\') < 0 && n.indexOf('/') < 0 && n.indexOf('\0') < 0 && n.indexOf('|') < 0;
    }

    // ---------------------------------------------------------------- parameters

    /** Lenient URL decoding: %XX and '+' are decoded, anything malformed is kept as it is. */
    static String decode(String s) {
        if (s.indexOf('%') < 0 && s.indexOf('+') < 0) return s;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** Query and form parameters; names are case-insensitive, the first occurrence wins for single values. */
    static final class Params {
        private final Map<String, List<String>> map = new LinkedHashMap<>();

        void parse(String raw) {
            if (raw == null) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim().toLowerCase(Locale.ROOT);
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        /** First non-empty value among the names (aliases), else "" if one is present but empty, else null. */
        String get(String... names) {
            String empty = null;
            for (String n : names) {
                List<String> l = map.get(n.toLowerCase(Locale.ROOT));
                if (l == null || l.isEmpty()) continue;
                if (!l.get(0).isEmpty()) return l.get(0);
                empty = "";
            }
            return empty;
        }

        String str(String name, String def) {
            String v = get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        List<String> all(String name) {
            return map.getOrDefault(name.toLowerCase(Locale.ROOT), Collections.emptyList());
        }

        long num(String name, long def) {
            try {
                return Long.parseLong(get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        boolean flag(String name) {
            String v = get(name);
            return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes"));
        }

        /** "...zip=true": some parameter whose name ends in "zip" is true -> the reply is gzipped. */
        boolean zip() {
            for (Map.Entry<String, List<String>> e : map.entrySet())
                if (e.getKey().endsWith("zip") && e.getValue().stream().anyMatch("true"::equalsIgnoreCase)) return true;
            return false;
        }
    }

    // ---------------------------------------------------------------- replies

    /** A flat JSON reply; RETURN_STATUS and RETURN_STATUSDESCR come first. */
    static final class Reply {
        final Map<String, String> m = new LinkedHashMap<>();

        Reply(String status, String descr) {
            m.put("RETURN_STATUS", status);
            m.put("RETURN_STATUSDESCR", descr == null ? "" : descr);
        }

        static Reply ok() {
            return new Reply("0", "");
        }

        Reply put(String k, Object v) {
            m.put(k, v == null ? "" : String.valueOf(v));
            return this;
        }

        Reply putAll(Map<String, String> item, String suffix) {
            item.forEach((k, v) -> m.put(k + suffix, v));
            return this;
        }

        /** Items as KEY_1..KEY_N, then RETURN_OBJNAME_NUM = N and RETURN_TOTAL = total. */
        Reply list(List<Map<String, String>> items, long total) {
            for (int i = 0; i < items.size(); i++) putAll(items.get(i), "_" + (i + 1));
            m.put("RETURN_OBJNAME_NUM", String.valueOf(items.size()));
            m.put("RETURN_TOTAL", String.valueOf(total));
            return this;
        }

        byte[] json() {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, String> e : m.entrySet()) {
                if (sb.length() > 1) sb.append(',');
                quote(sb, e.getKey()).append(':');
                quote(sb, e.getValue());
            }
            return sb.append('}').toString().getBytes(StandardCharsets.UTF_8);
        }

        private static StringBuilder quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            return sb.append('"');
        }
    }
}
