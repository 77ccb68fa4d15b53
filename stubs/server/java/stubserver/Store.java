package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Persistent state of the stand-in under {@code <root>/db/}: users, object ids, locks, publish links,
 * favorites, shares and drop boxes, each a small properties file loaded at start and written back after a change.
 * Ids are keyed by "space|\path" where space is a user name (or "@dropbox"); they survive rename and
 * move because the keys are rewritten, never renumbered.
 */
final class Store {
    static final String[] DEFAULT_FOLDERS = {"My Documents", "My Documents\\My Encrypted Data", "My Mobile Devices", "recycle bin"};
    static final long DEFAULT_MAX_SPACE = 10L << 30;

    final Path root;
    private final Path db;
    private final Map<String, Properties> files = new HashMap<>();
    private final Set<String> dirty = new HashSet<>();
    private final Map<Long, String> byId = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(Path root) throws IOException {
        this.root = root;
        this.db = root.resolve("db");
        Files.createDirectories(db);
        Files.createDirectories(root.resolve("users"));
        for (String n : new String[]{"users", "ids", "locks", "links", "favorites", "shares", "dropboxes"}) {
            Properties p = new Properties();
            Path f = db.resolve(n + ".properties");
            if (Files.exists(f)) try (InputStream in = Files.newInputStream(f)) {
                p.load(in);
            }
            files.put(n, p);
        }
        for (String k : p("ids").stringPropertyNames())
            if (k.indexOf('|') > 0) byId.put(Long.parseLong(p("ids").getProperty(k)), k);
    }

    private Properties p(String name) {
        return files.get(name);
    }

    private void set(String file, String key, String value) {
        if (value == null) p(file).remove(key);
        else p(file).setProperty(key, value);
        dirty.add(file);
    }

    /** Writes every changed file (temp file + move). */
    synchronized void flush() {
        for (String n : dirty) {
            Path f = db.resolve(n + ".properties"), tmp = db.resolve(n + ".properties.tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                p(n).store(out, "stand-in server state");
            } catch (IOException e) {
                continue;
            }
            try {
                Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                try {
                    Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                }
            }
        }
        dirty.clear();
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---------------------------------------------------------------- users

    Path userRoot(String user) {
        return root.resolve("users").resolve(user);
    }

    /** The stored spelling of a user name, looked up case-insensitively by name or e-mail; null if unknown. */
    synchronized String canonical(String nameOrEmail) {
        if (nameOrEmail == null || nameOrEmail.isEmpty()) return null;
        String byMail = null;
        for (String k : p("users").stringPropertyNames()) {
            if (!k.startsWith("u.") || !k.endsWith(".password")) continue;
            String n = k.substring(2, k.length() - ".password".length());
            if (n.equalsIgnoreCase(nameOrEmail)) return n;
            if (nameOrEmail.equalsIgnoreCase(user(n, "email"))) byMail = n;
        }
        return byMail;
    }

    synchronized String user(String name, String field) {
        return p("users").getProperty("u." + name + "." + field, "");
    }

    synchronized void setUser(String name, String field, String value) {
        set("users", "u." + name + "." + field, value);
    }

    /** Creates the user (or resets the password of an existing one) and its default folders. */
    synchronized String putUser(String name, String password, String email) throws IOException {
        String existing = canonical(name);
        if (existing != null && existing.equalsIgnoreCase(name)) {
            setUser(existing, "password", hash(existing, password));
            name = existing;
        } else {
            long cid = Long.parseLong(p("users").getProperty("nextCustomerId", "1001"));
            set("users", "nextCustomerId", String.valueOf(cid + 1));
            setUser(name, "password", hash(name, password));
            setUser(name, "email", email == null || email.isEmpty() ? name + "@localhost" : email);
            setUser(name, "customerId", String.valueOf(cid));
            setUser(name, "firstName", name);
            setUser(name, "lastName", "");
            setUser(name, "userType", "Free");
            setUser(name, "maxSpace", String.valueOf(DEFAULT_MAX_SPACE));
        }
        for (String f : DEFAULT_FOLDERS) Files.createDirectories(userRoot(name).resolve(f.replace('\\', '/')));
        flush();
        return name;
    }

    /** The user's stored name when the password matches, else null. */
    synchronized String checkLogin(String nameOrEmail, String password) {
        String n = canonical(nameOrEmail);
        return n != null && password != null && hash(n, password).equals(user(n, "password")) ? n : null;
    }

    private static String hash(String name, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((name.toLowerCase(Locale.ROOT) + ":" + password).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- ids

    /** The stable non-zero id of space|rel, assigned on first sight. */
    synchronized long id(String space, String rel) {
        String key = space + "|" + rel;
        String v = p("ids").getProperty(key);
        if (v != null) return Long.parseLong(v);
        long id = Long.parseLong(p("ids").getProperty("nextId", "100"));
        set("ids", "nextId", String.valueOf(id + 1));
        set("ids", key, String.valueOf(id));
        byId.put(id, key);
        return id;
    }

    /** The path of an id inside the given space, or null. */
    synchronized String pathOf(String space, long id) {
        String key = byId.get(id);
        return key != null && key.startsWith(space + "|") ? key.substring(space.length() + 1) : null;
    }

    private static boolean under(String key, String base, String rel) {
        return rel.equals("\\") ? key.startsWith(base) : key.equals(base) || key.startsWith(base + "\\");
    }

    /** A rename or move: ids and locks of rel and everything below follow to newRel. */
    synchronized void moved(String space, String rel, String newRel) {
        String base = space + "|" + rel, nbase = space + "|" + newRel;
        for (String file : new String[]{"ids", "locks"}) {
            for (String k : new ArrayList<>(p(file).stringPropertyNames())) {
                if (!under(k, base, rel)) continue;
                String v = p(file).getProperty(k), nk = nbase + k.substring(base.length());
                set(file, k, null);
                set(file, nk, v);
                if (file.equals("ids")) byId.put(Long.parseLong(v), nk);
            }
        }
    }

    /** A delete: ids, locks and publish links of rel and everything below are dropped. */
    synchronized void removed(String space, String rel) {
        String base = space + "|" + rel;
        Set<String> gone = new HashSet<>();
        for (String file : new String[]{"ids", "locks"}) {
            for (String k : new ArrayList<>(p(file).stringPropertyNames())) {
                if (!under(k, base, rel)) continue;
                if (file.equals("ids")) {
                    byId.remove(Long.parseLong(p(file).getProperty(k)));
                    gone.add(p(file).getProperty(k));
                }
                set(file, k, null);
            }
        }
        for (String t : new ArrayList<>(p("links").stringPropertyNames())) {
            String[] l = p("links").getProperty(t).split("\\|");
            if (l[0].equals(space) && gone.contains(l[1])) set("links", t, null);
        }
    }

    // ---------------------------------------------------------------- locks

    /** {lockedBy, device, millis} of the lock on space|rel, or null. */
    synchronized String[] lock(String space, String rel) {
        String v = p("locks").getProperty(space + "|" + rel);
        return v == null ? null : v.split("\\|", -1);
    }

    synchronized void setLock(String space, String rel, String by, String device, long millis) {
        set("locks", space + "|" + rel, by == null ? null : by + "|" + (device == null ? "" : device.replace('|', '_')) + "|" + millis);
    }

    /** Locks below rel: {rel, lockedBy, device, millis}; direct children only unless recursive. */
    synchronized List<String[]> locks(String space, String rel, boolean recursive) {
        List<String[]> out = new ArrayList<>();
        String base = space + "|" + rel;
        for (String k : new TreeSet<>(p("locks").stringPropertyNames())) {
            if (!under(k, base, rel) || k.equals(base)) continue;
            String r = k.substring(space.length() + 1);
            String parent = r.lastIndexOf('\\') <= 0 ? "\\" : r.substring(0, r.lastIndexOf('\\'));
            if (!recursive && !parent.equals(rel)) continue;
            String[] v = p("locks").getProperty(k).split("\\|", -1);
            out.add(new String[]{r, v[0], v[1], v[2]});
        }
        return out;
    }

    // ---------------------------------------------------------------- publish links

    /** The token publishing id of user (an existing one is reused). */
    synchronized String publish(String user, long id) {
        for (String t : p("links").stringPropertyNames()) {
            String[] l = p("links").getProperty(t).split("\\|");
            if (l[0].equals(user) && l[1].equals(String.valueOf(id))) return t;
        }
        String t = token(12);
        set("links", t, user + "|" + id + "|" + System.currentTimeMillis());
        return t;
    }

    /** {user, id, millis} of a token, or null. */
    synchronized String[] link(String token) {
        String v = p("links").getProperty(token);
        return v == null ? null : v.split("\\|");
    }

    /** {token, id, millis} of every link of user. */
    synchronized List<String[]> links(String user) {
        List<String[]> out = new ArrayList<>();
        for (String t : new TreeSet<>(p("links").stringPropertyNames())) {
            String[] l = p("links").getProperty(t).split("\\|");
            if (l[0].equals(user)) out.add(new String[]{t, l[1], l[2]});
        }
        return out;
    }

    // ---------------------------------------------------------------- favorites

    /** {path, name, customName, createTime} of user's favorites, sorted by path. */
    synchronized List<String[]> favorites(String user) {
        List<String[]> out = new ArrayList<>();
        String pre = user + "|";
        for (String k : new TreeSet<>(p("favorites").stringPropertyNames())) {
            if (!k.startsWith(pre)) continue;
            String[] v = p("favorites").getProperty(k).split("\t", -1);
            out.add(new String[]{k.substring(pre.length()), v[0], v[1], v[2]});
        }
        return out;
    }

    synchronized void putFavorite(String user, String path, String name, String customName, String createTime) {
        set("favorites", user + "|" + path, createTime == null ? null
                : clean(name) + "\t" + clean(customName) + "\t" + clean(createTime));
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ');
    }

    // ---------------------------------------------------------------- shares and drop boxes

    /**
     * Sets (value null: drops) an entry of "shares" (key folderId|grantee, value permission) or of
     * "dropboxes" (key owner|folderId, value the millis it was made). A folder's entries lapse with its id.
     */
    synchronized void mark(String file, String key, String value) {
        set(file, key, value);
    }

    /** {key part 1, key part 2, value} of every entry of "shares" or "dropboxes", sorted by key. */
    synchronized List<String[]> marks(String file) {
        List<String[]> out = new ArrayList<>();
        for (String k : new TreeSet<>(p(file).stringPropertyNames())) {
            int bar = k.indexOf('|');
            out.add(new String[]{k.substring(0, bar), k.substring(bar + 1), p(file).getProperty(k)});
        }
        return out;
    }

    /** {space, rel} of an id, or null. */
    synchronized String[] keyOf(long id) {
        String key = byId.get(id);
        return key == null ? null : key.split("\\|", 2);
    }
}
