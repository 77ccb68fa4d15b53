package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import stubserver.Wire.Fail;
import stubserver.Wire.Params;
import stubserver.Wire.Reply;

/**
 * Stand-in for the app's cloud drive server, which cannot be had: a small HTTP server on
 * 127.0.0.1 that keeps real state (a folder per user as the drive, ids/locks/links/favorites under
 * {@code <root>/db/}, sessions in memory) and speaks the protocol below. It follows the transport
 * fixed by the app's code (APIBase_huconnection.java, APIUpload_Dropbox.java) and
 * the design in SERVER.md section 4. A client library is to be written against exactly this.
 *
 * <pre>
 * RUN   java -cp CLASSES stubserver.StandInServer [--port 8765] [--root target/standin-data]
 *            [--user name:password]... (default demo:demo) [--idle-seconds 86400]
 * TESTS StandInServer s = StandInServer.start(port, root); s.port(); s.addUser(n, pw);
 *       s.userRoot(n); s.setMaxSpace(n, bytes); s.askForRating(n); s.expireSessions(); s.stop();
 *
 * ENVELOPE
 *  Params   query string merged with an x-www-form-urlencoded POST body (query first). Names are
 *           case-insensitive; the first occurrence wins for single values; %XX and '+' are
 *           decoded leniently (malformed escapes kept as they are).
 *  Session  sesID=<32 hex> parameter, else cookie ASP.NET_SessionId. "sid" below = required;
 *           unknown, anonymous or idle-expired -> RETURN_STATUS 1
 *           "Session timeout, please log on again." (HTTP 200).
 *  Reply    HTTP 200, Content-Type application/json, exact Content-Length, one flat JSON object
 *           of string values, RETURN_STATUS and RETURN_STATUSDESCR always first. When a parameter
 *           whose name ends in "zip" is "true" the body is gzip bytes (no Content-Encoding).
 *  Lists    unsuffixed keys = the container (the listed folder) where there is one; items are
 *           KEY_1..KEY_N; RETURN_OBJNAME_NUM = N (items in this reply); RETURN_TOTAL = all items
 *           before paging. page is 0-based; pagesize missing or <= 0 = everything.
 *  ITEM     RETURN_OBJID (non-zero, stable across rename/move), RETURN_OBJNAME, RETURN_OBJPATH,
 *           RETURN_OBJTYPE (0 folder, 1 file), RETURN_OBJSIZE (0 for folders),
 *           RETURN_SUBFILESCOUNT, RETURN_SUBFOLDERSCOUNT, RETURN_CREATETIME, RETURN_MODIFYTIME,
 *           RETURN_SHAREID (0), RETURN_PERMISSIONID (7; 5 inside \recycle bin), RETURN_CREATEID
 *           (customer id), RETURN_DESCR ("")
 *  Dates    UTC "MM/dd/yyyy HH:mm:ss"; input also yyyy-MM-dd HH:mm:ss, ISO-8601, epoch millis.
 *  Paths    backslashes ('/' accepted), "\" = own drive root, "\\" = shares tree (always empty,
 *           read-only), trailing "\" ignored, ".." refused (3). Names match case-insensitively.
 *  Status   0 ok | 1 session / wrong logon | 3 not found | 6 error, text in RETURN_STATUSDESCR |
 *           11 quota | 13 upload folder missing | 21 upload offset rejected | 28 locked |
 *           201 same name exists. 8 is never sent.
 *
 * ENDPOINTS  (path: params in -> keys out; statuses)
 *  GET /                   -> 200 text (host probe)
 *  /api/Logon              username (or e-mail), password [, DeviceID, DeviceName, ClientType]
 *                          -> 0 + CUSTOMER = RETURN_SESSIONID, RETURN_CUSTOMERID, RETURN_PARENTID (0),
 *                          RETURN_USERNAME, RETURN_EMAILADDRESS, RETURN_FIRSTNAME, RETURN_LASTNAME,
 *                          RETURN_USERTYPE ("Free"); bad -> 1 "Incorrect username or password."
 *  /api/CustomerInfo       sid -> 0 + CUSTOMER
 *  /api/AccountBalance     sid -> 0 + RETURN_CASHBALANCE (0), RETURN_MAXSPACE, RETURN_USEDSPACE
 *                          (bytes on disk), RETURN_MAXDOWNLOADBYTES, RETURN_USEDDOWNLOADBYTES (0)
 *  /api/FileSettings       (open) -> 0 + RETURN_SUPPORTDROPBOXID (1), RETURN_OFFICEPREVIEWEXTS (""),
 *                          RETURN_MAXSIZEOFOFFICEDOCWITHWEBURL (0), RETURN_SESSIONID (the caller's
 *                          session if valid, else a new anonymous one for Captcha/Signup)
 *  /api/GetFileFolderList  sid; parentpath | path | folderpath, recursive 0/1, page, pagesize
 *                          [lastModifyTimeInUTC, fetchMethod ignored] -> 0 + ITEM of the folder
 *                          (unsuffixed) + ITEM_i list (recursive: whole subtree, folders first,
 *                          depth-first; ".part" files included); missing -> 3; "\\" -> empty list
 *  /api/FileDetail         sid; fileID | filepath | path -> 0 + ITEM; missing -> 3
 *  /api/FolderDetail       sid; folderpath | path -> 0 + ITEM; missing or a file -> 3
 *  /api/NewEditFolder      sid; path, newname, modifytime. newname empty = create with mkdirs,
 *                          idempotent -> 0 + RETURN_OBJID, RETURN_OBJPATH (a file in the way -> 6).
 *                          newname set = rename folder -> 0 + RETURN_OBJID, RETURN_OBJPATH;
 *                          name taken -> 201; missing -> 3
 *  /api/EditFile           sid; filepath, newname [, caption, description ignored] -> 0 + RETURN_OBJID,
 *                          RETURN_OBJPATH; name taken -> 201; missing -> 3
 *  /api/Delete             sid; folder=... and file=... (repeatable, full paths) [toCCCID ignored]
 *                          -> 0 (recursive, drops ids/locks/links); any missing -> 3 (others deleted)
 *  /api/Copy               sid; source=... (repeatable), dest (folder), move true|false, overwrite
 *                          -> 0; source/dest missing -> 3; name taken (no overwrite) -> 201;
 *                          into itself -> 6. Move keeps ids.
 *  /api/Upload             sid; query folderpath | path | parentpath, uploadresetname (name, else
 *                          the multipart filename), overwrite, modifytime, offset, bytes, fileSize;
 *                          body multipart/form-data part "Filedata" (or raw bytes + uploadresetname).
 *                          Data goes to "name.part": offset 0 truncates, offset == part length
 *                          appends, otherwise -> 21 + RETURN_UPLOADEDBYTES (part length).
 *                          Not finished -> 0 + RETURN_UPLOADEDBYTES. Finished (no offset, no fileSize,
 *                          or part length >= fileSize) -> part renamed to name, mtime = modifytime
 *                          -> 0 + RETURN_FILEID, RETURN_OBJID, RETURN_OBJSIZE, RETURN_OBJPATH.
 *                          Folder missing -> 13; exists without overwrite=true -> 6; over quota -> 11;
 *                          the file locked by another holder (see LockUnlockFile) -> 28.
 *  /api/UpToDropBox        sid; dropboxID, Name, Subfolder, uniqueID, overwrite, modifytime, offset,
 *                          bytes, fileSize + Filedata -> as Upload, stored in
 *                          ROOT/dropbox/dropboxID/Name/Subfolder/ (created as needed)
 *  /api/Download           sid or cookie; fileID (or objID) | first filepath (FilePath) | path;
 *                          startByte, numBytes (<= 0 = to the end), size th|pv (images only: JPEG
 *                          within 320x240 | 640x480), forcedDownload; header Range: bytes=a-b.
 *                          -> raw bytes, exact Content-Length, 200 whole / 206 + Content-Range part,
 *                          Accept-Ranges; empty file -> 200 with Content-Length 0; missing, folder,
 *                          share or non-image th|pv -> HTTP 404 (headers RETURN_STATUS/DESCR);
 *                          bad range -> 416; bad session -> 200 chunked JSON status 1.
 *  /api/Thumbnail          as Download + width, height (default by size th|pv) -> JPEG; non-image 404
 *  /api/Preview            as Download -> .pdf files as they are; anything else 404
 *  /api/Search             sid; path, keyword, page (0-based), pagesize (500) -> 0 + ITEM of the
 *                          folder + ITEM_i of case-insensitive name matches below it (recursive);
 *                          RETURN_TOTAL = all hits; missing folder -> 3
 *  /api/LockUnlockFile     sid; filepath, action lock|unlock [type, scope, share, permission ignored]
 *                          lock -> 0 + RETURN_LOCKEDBY, RETURN_OWNER, RETURN_LOCKTIME; held by another
 *                          holder -> 28 "NAME is locked by USER". Holder = user + the DeviceID given at
 *                          Logon: the same user counts as another holder only when both logons
 *                          carried different DeviceIDs. unlock -> 0 (always; the owner may force).
 *                          missing -> 3 "The path is invalid or is not exist."
 *  /api/GetLockList        sid; path, recursive [curtime ignored] -> 0 + RETURN_OBJPATH (container) +
 *                          RETURN_OBJID_i, RETURN_OBJPATH_i, RETURN_OBJNAME_i, RETURN_LOCKEDBY_i,
 *                          RETURN_OWNER_i, RETURN_LOCKTIME_i (direct children unless recursive=1)
 *  /api/GetPsdList         sid -> 0 + RETURN_OBJID_i, RETURN_OBJPATH_i, RETURN_OBJNAME_i, RETURN_TYPE_i
 *                          ("p"), RETURN_SHAREID_i (0), RETURN_URL_i, RETURN_CREATETIME_i,
 *                          RETURN_MODIFYTIME_i: one per published file (no shares)
 *  /api/GetDropboxList     sid -> 0 + empty list
 *  /api/PublishLinks       sid; fileIDs (comma list; or filepath=... repeatable) -> 0 + RETURN_URL
 *                          (URLs joined by "\n", a file's link is reused); missing -> 3; folder -> 6
 *  GET /pub/TOKEN/NAME     (open) the published file, Range supported; unknown -> 404
 *  /api/Favorites          sid; action get|put; put: path=, name=, customname=, createtime=,
 *                          deleted= (repeatable, matched by position; upsert by path, deleted=true
 *                          removes) -> 0 + RETURN_PATH_i, RETURN_NAME_i, RETURN_CUSTOMNAME_i,
 *                          RETURN_CREATETIME_i (the whole list, sorted by path)
 *  /api/SendEmail          sid; to, subject, body -> 0 (appended to ROOT/mail.log)
 *  /api/CheckStoreComments, /api/DoneStoreComments, /api/PostComments (open) -> 0 + RETURN_VALUE (0; "1"
 *                          from CheckStoreComments when askForRating was called for the session's user)
 *  /api/Signup             username, email, password [, DeviceID, SecurityKey], captchaTxt (checked
 *                          when Captcha was issued for this session) -> 0 + RETURN_NEEDCONFIRM (0);
 *                          taken, invalid name/password, wrong code -> 6
 *  /api/Captcha            height (80), width (240) [session from FileSettings; a new one is made
 *                          and set as cookie if none] -> image/png of 5 digits
 *  /api/VerifyDevice, /api/GetCode, /api/VerifyCode -> 0
 *  /api/SSO                -> 6 "Third-party sign-in is not available on this server."
 *  /api/PurchaseNotify     sid; packageName, sku, token -> 0
 *  /api/Logoff             drops the session -> 0
 *  /web/AutoLogon          sesID, gotoURL (same-site path) -> 302 + Set-Cookie ASP.NET_SessionId
 *  /web/Publish            sesID, path -> HTML with a button calling
 *                          Android.SendShareURL(url,1,'p'); Android.Update(1)
 *  /web/NAME               any other page -> small HTML placeholder
 * </pre>
 */
public final class StandInServer {
    static final String SESSION_TIMEOUT = "Session timeout, please log on again.";
    static final String NO_SPACE = "Not enough storage space on the server.";
    static final String DROPBOX = "@dropbox";
    static final boolean AUTO_MKDIR = Boolean.getBoolean("autoMkdir");

    private static final class Session {
        final String id;
        final String user;
        final String device;
        volatile long seen = System.currentTimeMillis();
        volatile String captcha;

        Session(String id, String user, String device) {
            this.id = id;
            this.user = user;
            this.device = device == null ? "" : device;
        }
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private volatile long idleMillis = 24L * 3600 * 1000;

    private StandInServer(int port, Path root) throws IOException {
        System.setProperty("java.awt.headless", "true");
        store = new Store(root);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ================================================================ in-process API

    /** Starts a server on 127.0.0.1:port (0 = any free port) keeping its state under root. No users are made. */
    public static StandInServer start(int port, Path root) throws IOException {
        StandInServer s = new StandInServer(port, root);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Creates a user (or resets its password) with the default folders. */
    public void addUser(String name, String password) throws IOException {
        if (!validUser(name)) throw new IllegalArgumentException("invalid user name: " + name);
        store.putUser(name, password, null);
    }

    /** The folder holding the user's drive ("\"). */
    public Path userRoot(String name) {
        String n = store.canonical(name);
        return store.userRoot(n == null ? name : n);
    }

    /** Sets the user's quota in bytes (uploads beyond it get status 11). */
    public void setMaxSpace(String name, long bytes) {
        String n = store.canonical(name);
        if (n == null) throw new IllegalArgumentException("no such user: " + name);
        store.setUser(n, "maxSpace", String.valueOf(bytes));
        store.flush();
    }

    /** Makes CheckStoreComments answer the user's sessions "ask to rate the app" (RETURN_VALUE 1). */
    public void askForRating(String name) {
        store.setUser(store.canonical(name), "askRating", "1");
        store.flush();
    }

    public void setSessionIdleMillis(long millis) {
        idleMillis = millis;
    }

    /** Ends every session: the next call with an old sesID gets status 1. */
    public void expireSessions() {
        sessions.clear();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        store.flush();
    }

    public static void main(String[] args) throws Exception {
        int port = 8765;
        Path root = Paths.get("target", "standin-data");
        List<String> users = new ArrayList<>();
        long idle = 0;
        for (int i = 0; i < args.length; i++) {
            String a = args[i], v = i + 1 < args.length ? args[i + 1] : null;
            if (v == null && a.startsWith("--")) throw new IllegalArgumentException("missing value for " + a);
            switch (a) {
                case "--port": port = Integer.parseInt(v); i++; break;
                case "--root": root = Paths.get(v); i++; break;
                case "--user": users.add(v); i++; break;
                case "--idle-seconds": idle = Long.parseLong(v); i++; break;
                default:
                    System.err.println("usage: StandInServer [--port N] [--root DIR] [--user name:password]... [--idle-seconds N]");
                    System.exit(2);
            }
        }
        if (users.isEmpty()) users.add("demo:demo");
        StandInServer s = start(port, root);
        if (idle > 0) s.setSessionIdleMillis(idle * 1000);
        for (String u : users) {
            int c = u.indexOf(':');
            s.addUser(c < 0 ? u : u.substring(0, c), c < 0 ? "" : u.substring(c + 1));
        }
        Runtime.getRuntime().addShutdownHook(new Thread(s.store::flush));
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/ with data in " + root.toAbsolutePath());
    }

    // ================================================================ dispatch

    private void handle(HttpExchange ex) {
        Params p = new Params();
        try {
            String path = ex.getRequestURI().getPath();
            p.parse(ex.getRequestURI().getRawQuery());
            String lower = path.toLowerCase(Locale.ROOT);
            boolean upload = lower.equals("/api/upload") || lower.equals("/api/uptodropbox");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (!upload && "POST".equalsIgnoreCase(ex.getRequestMethod())
                    && (ct == null || ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")))
                p.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/")) {
                sendBytes(ex, 200, "text/plain; charset=utf-8", "Stand-in server OK\n".getBytes(StandardCharsets.UTF_8));
            } else if (lower.startsWith("/pub/")) {
                servePublished(ex, p, path.substring(5));
            } else if (lower.startsWith("/web/")) {
                web(ex, p, path.substring(5));
            } else if (lower.startsWith("/api/")) {
                String name = lower.substring(5).replaceAll("/+$", "");
                if (name.equals("download") || name.equals("thumbnail") || name.equals("preview")) {
                    download(ex, p, name);
                } else if (name.equals("captcha")) {
                    captcha(ex, p);
                } else {
                    Reply r;
                    try {
                        r = api(ex, p, name);
                    } catch (Fail f) {
                        r = new Reply(f.status, f.getMessage());
                    }
                    if (r == null) sendBytes(ex, 404, "text/plain", "Unknown API\n".getBytes(StandardCharsets.UTF_8));
                    else send(ex, p, r);
                }
            } else {
                sendBytes(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            if (ex.getResponseCode() < 0) {
                try {
                    send(ex, p, new Reply("6", "Server error: " + e));
                } catch (IOException ignored) {
                }
            }
        } finally {
            store.flush();
            ex.close();
        }
    }

    /** The JSON endpoints; null for an unknown name. */
    private Reply api(HttpExchange ex, Params p, String name) throws IOException {
        switch (name) {
            case "logon": return logon(p);
            case "filesettings": return fileSettings(p, ex);
            case "signup": return signup(p, ex);
            case "checkstorecomments": {
                Session s = session(ex, p, true);
                return Reply.ok().put("RETURN_VALUE", s != null && "1".equals(store.user(s.user, "askRating")) ? "1" : "0");
            }
            case "donestorecomments": case "postcomments":
                return Reply.ok().put("RETURN_VALUE", "0");
            case "verifydevice": case "getcode": case "verifycode": return Reply.ok();
            case "sso": return new Reply("6", "Third-party sign-in is not available on this server.");
            case "logoff": {
                Session s = session(ex, p, false);
                if (s != null) sessions.remove(s.id);
                return Reply.ok();
            }
            default:
        }
        if (!List.of("customerinfo", "accountbalance", "getfilefolderlist", "filedetail", "folderdetail",
                "neweditfolder", "editfile", "delete", "copy", "upload", "uptodropbox", "search", "lockunlockfile",
                "getlocklist", "getpsdlist", "getdropboxlist", "publishlinks", "favorites", "sendemail",
                "purchasenotify").contains(name)) return null;
        Session s = session(ex, p, true);
        if (s == null) return new Reply("1", SESSION_TIMEOUT);
        String u = s.user;
        switch (name) {
            case "customerinfo": return customer(u, s.id);
            case "accountbalance": {
                long max = Long.parseLong(store.user(u, "maxSpace"));
                return Reply.ok().put("RETURN_CASHBALANCE", "0").put("RETURN_MAXSPACE", max)
                        .put("RETURN_USEDSPACE", used(store.userRoot(u))).put("RETURN_MAXDOWNLOADBYTES", max * 10)
                        .put("RETURN_USEDDOWNLOADBYTES", "0");
            }
            case "getfilefolderlist": return list(u, p);
            case "filedetail": {
                Path f = object(u, p, "filepath", "path");
                if (f == null || !Files.exists(f)) throw new Fail("3", "The file does not exist.");
                return Reply.ok().putAll(item(u, f), "");
            }
            case "folderdetail": {
                String path = Wire.normPath(p.get("folderpath", "path"));
                Path d = Wire.isShares(path) ? null : drive(u, path);
                if (d == null || !Files.isDirectory(d)) throw new Fail("3", "The folder does not exist.");
                return Reply.ok().putAll(item(u, d), "");
            }
            case "neweditfolder": return newEditFolder(u, p);
            case "editfile": return editFile(u, p);
            case "delete": return delete(u, p);
            case "copy": return copy(u, p);
            case "upload": case "uptodropbox": return upload(ex, p, s, name.equals("uptodropbox"));
            case "search": return search(u, p);
            case "lockunlockfile": return lockUnlock(s, p);
            case "getlocklist": return lockList(u, p);
            case "getpsdlist": return psdList(u, ex);
            case "getdropboxlist": return Reply.ok().list(List.of(), 0);
            case "publishlinks": return publishLinks(u, p, ex);
            case "favorites": return favorites(u, p);
            case "sendemail": return sendEmail(u, p);
            case "purchasenotify": return Reply.ok();
            default: return null;
        }
    }

    // ================================================================ sessions and accounts

    private Session session(HttpExchange ex, Params p, boolean needUser) {
        String id = p.get("sesid");
        if (id == null || id.isEmpty()) id = cookie(ex, "ASP.NET_SessionId");
        Session s = id == null ? null : sessions.get(id);
        long now = System.currentTimeMillis();
        if (s == null) return null;
        if (now - s.seen > idleMillis) {
            sessions.remove(s.id);
            return null;
        }
        s.seen = now;
        return needUser && (s.user == null || store.canonical(s.user) == null) ? null : s;
    }

    private Session newSession(String user, String device) {
        long now = System.currentTimeMillis();
        sessions.values().removeIf(x -> now - x.seen > idleMillis);
        Session s = new Session(store.token(16), user, device);
        sessions.put(s.id, s);
        return s;
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equalsIgnoreCase(name)) return c.substring(eq + 1).trim();
            }
        return null;
    }

    private static boolean validUser(String n) {
        return n != null && n.matches("[A-Za-z0-9._@+-]{1,64}") && !n.startsWith(".");
    }

    private Reply logon(Params p) {
        String u = store.checkLogin(p.get("username", "user", "email"), p.get("password", "pwd"));
        if (u == null) return new Reply("1", "Incorrect username or password.");
        return customer(u, newSession(u, p.get("deviceid")).id);
    }

    private Reply customer(String u, String sid) {
        return Reply.ok().put("RETURN_SESSIONID", sid).put("RETURN_CUSTOMERID", store.user(u, "customerId"))
                .put("RETURN_PARENTID", "0").put("RETURN_USERNAME", u).put("RETURN_EMAILADDRESS", store.user(u, "email"))
                .put("RETURN_FIRSTNAME", store.user(u, "firstName")).put("RETURN_LASTNAME", store.user(u, "lastName"))
                .put("RETURN_USERTYPE", store.user(u, "userType"));
    }

    private Reply fileSettings(Params p, HttpExchange ex) {
        Session s = session(ex, p, false);
        if (s == null) s = newSession(null, null);
        return Reply.ok().put("RETURN_SUPPORTDROPBOXID", "1").put("RETURN_OFFICEPREVIEWEXTS", "")
                .put("RETURN_MAXSIZEOFOFFICEDOCWITHWEBURL", "0").put("RETURN_SESSIONID", s.id);
    }

    private Reply signup(Params p, HttpExchange ex) throws IOException {
        Session s = session(ex, p, false);
        if (s != null && s.captcha != null) {
            if (!s.captcha.equalsIgnoreCase(p.str("captchatxt", "").trim()))
                return new Reply("6", "The verification code is incorrect.");
            s.captcha = null;
        }
        String name = p.str("username", ""), email = p.str("email", ""), pwd = p.str("password", "");
        if (!validUser(name)) return new Reply("6", "Please use letters, digits and . _ @ + - for the user name.");
        if (pwd.isEmpty()) return new Reply("6", "Please enter a password.");
        synchronized (store) {
            if (store.canonical(name) != null || (!email.isEmpty() && store.canonical(email) != null))
                return new Reply("6", "This user name or e-mail address is already in use.");
            store.putUser(name, pwd, email);
        }
        return Reply.ok().put("RETURN_NEEDCONFIRM", "0");
    }

    private void captcha(HttpExchange ex, Params p) throws IOException {
        Session s = session(ex, p, false);
        if (s == null) {
            s = newSession(null, null);
            ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + s.id + "; Path=/");
        }
        StringBuilder code = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < 5; i++) code.append((char) ('0' + r.nextInt(10)));
        s.captcha = code.toString();
        int h = (int) Math.max(20, Math.min(1000, p.num("height", 80))), w = (int) Math.max(40, Math.min(2000, p.num("width", 240)));
        sendBytes(ex, 200, "image/png", Images.captcha(s.captcha, w, h));
    }

    // ================================================================ drive helpers

    /** The file system path of a normalised own-drive path; names match case-insensitively. */
    private Path drive(String space, String norm) {
        Path p = space.equals(DROPBOX) ? store.root.resolve("dropbox") : store.userRoot(space);
        for (String seg : Wire.segments(norm)) p = child(p, seg);
        return p;
    }

    /** The existing entry of dir named name (ignoring case), else dir/name. */
    private static Path child(Path dir, String name) {
        Path exact = dir.resolve(name);
        if (Files.exists(exact, LinkOption.NOFOLLOW_LINKS) || !Files.isDirectory(dir)) return exact;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path c : ds) if (c.getFileName().toString().equalsIgnoreCase(name)) return c;
        } catch (IOException ignored) {
        }
        return exact;
    }

    /** The "\..." path of a file below the space's root. */
    private String rel(String space, Path p) {
        Path base = space.equals(DROPBOX) ? store.root.resolve("dropbox") : store.userRoot(space);
        StringBuilder sb = new StringBuilder();
        for (Path seg : base.relativize(p)) if (!seg.toString().isEmpty()) sb.append('\\').append(seg);
        return sb.length() == 0 ? "\\" : sb.toString();
    }

    /** The object named by fileID/objID, else by the first of the path parameters; null if none given. */
    private Path object(String u, Params p, String... pathNames) {
        long id = p.num("fileid", 0);
        if (id == 0) id = p.num("objid", 0);
        if (id != 0) {
            String rel = store.pathOf(u, id);
            return rel == null ? null : drive(u, rel);
        }
        String path = p.get(pathNames);
        if (path == null || path.isEmpty()) return null;
        String norm = Wire.normPath(path);
        return Wire.isShares(norm) ? null : drive(u, norm);
    }

    private static List<Path> children(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted(Comparator.comparing((Path x) -> !Files.isDirectory(x))
                    .thenComparing(x -> x.getFileName().toString().toLowerCase(Locale.ROOT))).collect(Collectors.toList());
        }
    }

    private static void collect(Path dir, boolean recursive, List<Path> out) throws IOException {
        for (Path c : children(dir)) {
            out.add(c);
            if (recursive && Files.isDirectory(c, LinkOption.NOFOLLOW_LINKS)) collect(c, true, out);
        }
    }

    private static long used(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
        }
    }

    private Map<String, String> item(String u, Path f) throws IOException {
        BasicFileAttributes a = Files.readAttributes(f, BasicFileAttributes.class);
        String rel = rel(u, f);
        int files = 0, folders = 0;
        if (a.isDirectory()) for (Path c : children(f)) if (Files.isDirectory(c)) folders++; else files++;
        String low = rel.toLowerCase(Locale.ROOT);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("RETURN_OBJID", String.valueOf(store.id(u, rel)));
        m.put("RETURN_OBJNAME", rel.equals("\\") ? "" : f.getFileName().toString());
        m.put("RETURN_OBJPATH", rel);
        m.put("RETURN_OBJTYPE", a.isDirectory() ? "0" : "1");
        m.put("RETURN_OBJSIZE", String.valueOf(a.isDirectory() ? 0 : a.size()));
        m.put("RETURN_SUBFILESCOUNT", String.valueOf(files));
        m.put("RETURN_SUBFOLDERSCOUNT", String.valueOf(folders));
        m.put("RETURN_CREATETIME", Wire.date(a.creationTime().toMillis()));
        m.put("RETURN_MODIFYTIME", Wire.date(a.lastModifiedTime().toMillis()));
        m.put("RETURN_SHAREID", "0");
        m.put("RETURN_PERMISSIONID", low.equals("\\recycle bin") || low.startsWith("\\recycle bin\\") ? "5" : "7");
        m.put("RETURN_CREATEID", u.equals(DROPBOX) ? "0" : store.user(u, "customerId"));
        m.put("RETURN_DESCR", "");
        return m;
    }

    private Reply page(String u, Path container, List<Path> all, Params p, long defSize) throws IOException {
        long size = p.num("pagesize", defSize), page = Math.max(0, p.num("page", 0));
        int from = size > 0 ? (int) Math.min(all.size(), page * size) : 0;
        int to = size > 0 ? (int) Math.min(all.size(), from + size) : all.size();
        List<Map<String, String>> items = new ArrayList<>();
        for (Path f : all.subList(from, to)) items.add(item(u, f));
        return Reply.ok().putAll(item(u, container), "").list(items, all.size());
    }

    private static void deleteTree(Path p) throws IOException {
        if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS))
            try (Stream<Path> s = Files.walk(p)) {
                for (Path x : s.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) Files.delete(x);
            }
        else Files.deleteIfExists(p);
    }

    private static void copyTree(Path src, Path dst) throws IOException {
        try (Stream<Path> s = Files.walk(src)) {
            for (Path x : s.toArray(Path[]::new)) {
                Path t = dst.resolve(src.relativize(x).toString());
                if (Files.isDirectory(x)) Files.createDirectories(t);
                else Files.copy(x, t, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void readOnly(String norm) {
        if (Wire.isShares(norm)) throw new Fail("6", "The shared folders are read-only on this server.");
    }

    // ================================================================ folders and files

    private Reply list(String u, Params p) throws IOException {
        String path = Wire.normPath(p.get("parentpath", "path", "folderpath"));
        if (Wire.isShares(path)) {
            if (!path.equals("\\\\")) throw new Fail("3", "The folder does not exist.");
            return Reply.ok().put("RETURN_OBJID", "0").put("RETURN_OBJNAME", "").put("RETURN_OBJPATH", "\\\\")
                    .put("RETURN_OBJTYPE", "0").put("RETURN_PERMISSIONID", "1").list(List.of(), 0);
        }
        Path dir = drive(u, path);
        if (!Files.isDirectory(dir)) throw new Fail("3", "The folder does not exist.");
        List<Path> all = new ArrayList<>();
        collect(dir, p.flag("recursive"), all);
        return page(u, dir, all, p, 0);
    }

    private Reply newEditFolder(String u, Params p) throws IOException {
        String path = Wire.normPath(p.get("path", "folderpath", "parentpath"));
        readOnly(path);
        String newName = p.str("newname", "");
        Path d = drive(u, path);
        if (newName.isEmpty()) {
            if (Files.exists(d) && !Files.isDirectory(d)) throw new Fail("6", "A file with this name already exists.");
            if (!Files.exists(d)) {
                try {
                    Files.createDirectories(d);
                } catch (FileAlreadyExistsException e) {
                    throw new Fail("6", "A file is in the way of this folder path.");
                }
                Long t = Wire.parseDate(p.get("modifytime"));
                if (t != null) Files.setLastModifiedTime(d, FileTime.fromMillis(t));
            }
            return Reply.ok().put("RETURN_OBJID", store.id(u, rel(u, d))).put("RETURN_OBJPATH", rel(u, d));
        }
        if (path.equals("\\")) throw new Fail("6", "The root folder cannot be renamed.");
        if (!Files.isDirectory(d)) throw new Fail("3", "The folder does not exist.");
        return rename(u, d, newName);
    }

    private Reply editFile(String u, Params p) throws IOException {
        Path f = object(u, p, "filepath", "path");
        if (f == null || !Files.isRegularFile(f)) throw new Fail("3", "The file does not exist.");
        String newName = p.str("newname", "");
        if (newName.isEmpty() || newName.equals(f.getFileName().toString()))
            return Reply.ok().put("RETURN_OBJID", store.id(u, rel(u, f))).put("RETURN_OBJPATH", rel(u, f));
        return rename(u, f, newName);
    }

    private Reply rename(String u, Path src, String newName) throws IOException {
        if (!Wire.validName(newName)) throw new Fail("6", "The new name is not valid.");
        Path clash = child(src.getParent(), newName);
        if (Files.exists(clash) && !Files.isSameFile(clash, src))
            throw new Fail("201", "A " + (Files.isDirectory(clash) ? "folder" : "file") + " with the same name already exists.");
        Path dst = src.resolveSibling(newName);
        String oldRel = rel(u, src);
        Files.move(src, dst);
        store.moved(u, oldRel, rel(u, dst));
        return Reply.ok().put("RETURN_OBJID", store.id(u, rel(u, dst))).put("RETURN_OBJPATH", rel(u, dst));
    }

    private Reply delete(String u, Params p) throws IOException {
        List<String> targets = new ArrayList<>(p.all("folder"));
        targets.addAll(p.all("file"));
        if (targets.isEmpty()) throw new Fail("6", "Nothing to delete.");
        List<String> missing = new ArrayList<>();
        for (String t : targets) {
            if (t.isEmpty()) continue;
            String norm = Wire.normPath(t);
            readOnly(norm);
            if (norm.equals("\\")) throw new Fail("6", "The root folder cannot be deleted.");
            Path f = drive(u, norm);
            if (!Files.exists(f, LinkOption.NOFOLLOW_LINKS)) {
                missing.add(norm);
                continue;
            }
            String rel = rel(u, f);
            deleteTree(f);
            store.removed(u, rel);
        }
        return missing.isEmpty() ? Reply.ok() : new Reply("3", "Not found: " + String.join(", ", missing));
    }

    private Reply copy(String u, Params p) throws IOException {
        String destPath = Wire.normPath(p.get("dest", "destpath", "destination"));
        readOnly(destPath);
        Path dest = drive(u, destPath);
        if (!Files.isDirectory(dest)) throw new Fail("3", "The destination folder does not exist.");
        boolean move = p.flag("move"), overwrite = p.flag("overwrite");
        if (p.all("source").isEmpty()) throw new Fail("6", "Nothing to copy.");
        for (String s : p.all("source")) {
            String norm = Wire.normPath(s);
            if (Wire.isShares(norm) || norm.equals("\\")) throw new Fail("6", "This item cannot be copied.");
            Path src = drive(u, norm);
            if (!Files.exists(src)) throw new Fail("3", "Not found: " + norm);
            String name = src.getFileName().toString();
            Path target = child(dest, name);
            if (Files.exists(target) && Files.isSameFile(target, src)) {
                if (move) continue;
                throw new Fail("201", name + " already exists in the destination folder.");
            }
            if (Files.isDirectory(src) && dest.toAbsolutePath().normalize().startsWith(src.toAbsolutePath().normalize()))
                throw new Fail("6", "A folder cannot be copied into itself.");
            if (Files.exists(target)) {
                if (!overwrite) throw new Fail("201", name + " already exists in the destination folder.");
                String trel = rel(u, target);
                deleteTree(target);
                store.removed(u, trel);
            }
            target = dest.resolve(name);
            if (move) {
                String oldRel = rel(u, src);
                Files.move(src, target);
                store.moved(u, oldRel, rel(u, target));
            } else {
                copyTree(src, target);
            }
        }
        return Reply.ok();
    }

    private Reply search(String u, Params p) throws IOException {
        String path = Wire.normPath(p.get("path", "folderpath", "parentpath"));
        Path dir = Wire.isShares(path) ? null : drive(u, path);
        if (dir == null || !Files.isDirectory(dir)) throw new Fail("3", "The folder does not exist.");
        String kw = p.str("keyword", "").toLowerCase(Locale.ROOT);
        List<Path> all = new ArrayList<>(), hits = new ArrayList<>();
        collect(dir, true, all);
        for (Path f : all) if (f.getFileName().toString().toLowerCase(Locale.ROOT).contains(kw)) hits.add(f);
        return page(u, dir, hits, p, 500);
    }

    // ================================================================ upload

    private Reply upload(HttpExchange ex, Params p, Session s, boolean dropbox) throws IOException {
        String u = s.user;
        InputStream in = new BufferedInputStream(ex.getRequestBody(), 65536);
        String space = dropbox ? DROPBOX : u;
        Path folder;
        if (dropbox) {
            String sub = p.str("dropboxid", "0") + "\\" + p.str("name", "anonymous") + "\\" + p.str("subfolder", "");
            folder = drive(DROPBOX, Wire.normPath(sub));
            Files.createDirectories(folder);
        } else {
            String fp = Wire.normPath(p.get("folderpath", "path", "parentpath"));
            readOnly(fp);
            folder = drive(u, fp);
            if (!Files.isDirectory(folder)) {
                if (!AUTO_MKDIR || Files.exists(folder)) throw new Fail("13", "The upload folder does not exist.");
                Files.createDirectories(folder);
            }
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        long cl = -1;
        try {
            cl = Long.parseLong(ex.getRequestHeaders().getFirst("Content-Length").trim());
        } catch (RuntimeException ignored) {
        }
        String fileName = null;
        String trailer = null;
        long bodyLen = cl;
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            String boundary = ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            trailer = "\r\n--" + boundary + "--\r\n";
            byte[] head = readPartHeader(in);
            if (head == null) throw new Fail("6", "The multipart body is malformed.");
            String h = new String(head, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("(?i)filename=\"([^\"]*)\"|filename=([^;\\r\\n]+)").matcher(h);
            if (m.find()) fileName = m.group(1) != null ? m.group(1) : m.group(2).trim();
            bodyLen = cl < 0 ? -1 : Math.max(0, cl - head.length - trailer.length());
        }
        String name = p.get("uploadresetname");
        if (name == null || name.isEmpty()) name = fileName;
        if (name == null || name.isEmpty()) name = p.get("filename");
        if (name != null) name = name.substring(Math.max(name.lastIndexOf('\\'), name.lastIndexOf('/')) + 1);
        if (!Wire.validName(name)) throw new Fail("6", "The file name is missing or not valid.");
        Path target = child(folder, name);
        if (Files.isDirectory(target)) throw new Fail("6", "A folder with this name already exists.");
        String[] lock = dropbox || !Files.exists(target) ? null : store.lock(u, rel(u, target));
        if (lock != null && !(lock[1].isEmpty() || s.device.isEmpty() || lock[1].equals(s.device)))
            throw new Fail("28", target.getFileName() + " is locked by " + lock[0]);
        Path part = folder.resolve(target.getFileName() + ".part");
        long have = Files.isRegularFile(part) ? Files.size(part) : 0;
        String offS = p.get("offset");
        long offset = offS == null || offS.isEmpty() ? -1 : p.num("offset", -2);
        if (offset != -1 && offset != 0 && offset != have)
            return new Reply("21", "The upload offset does not match the uploaded bytes.").put("RETURN_UPLOADEDBYTES", have);
        boolean overwrite = p.flag("overwrite");
        if (offset <= 0 && Files.exists(target) && !overwrite) throw new Fail("6", "The file already exists.");
        if (!dropbox && bodyLen > 0) {
            long max = Long.parseLong(store.user(u, "maxSpace"));
            if (used(store.userRoot(u)) - (offset <= 0 ? have : 0) + bodyLen > max) throw new Fail("11", NO_SPACE);
        }
        boolean cut = false;
        try (OutputStream out = Files.newOutputStream(part, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                offset > 0 ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING)) {
            if (bodyLen >= 0) {
                cut = copy(in, out, bodyLen) < bodyLen;
            } else {
                byte[] all = in.readAllBytes();
                int n = all.length;
                if (trailer != null) {
                    int at = lastIndexOf(all, trailer.substring(0, trailer.length() - 4).getBytes(StandardCharsets.ISO_8859_1));
                    if (at >= 0) n = at;
                }
                out.write(all, 0, n);
            }
        }
        if (cut) { // a short body: drop what it added, so the client can resend the chunk at the same offset
            try (FileChannel ch = FileChannel.open(part, StandardOpenOption.WRITE)) {
                ch.truncate(offset > 0 ? have : 0);
            }
            throw new Fail("6", "The upload was interrupted.");
        }
        long now = Files.size(part), total = p.num("filesize", -1);
        if (offset != -1 && total >= 0 && now < total) return Reply.ok().put("RETURN_UPLOADEDBYTES", now);
        String partRel = rel(space, part);
        target = folder.resolve(target.getFileName());
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
        store.removed(space, partRel);
        Long t = Wire.parseDate(p.get("modifytime"));
        if (t != null) Files.setLastModifiedTime(target, FileTime.fromMillis(t));
        long id = store.id(space, rel(space, target));
        return Reply.ok().put("RETURN_FILEID", id).put("RETURN_OBJID", id).put("RETURN_OBJSIZE", Files.size(target))
                .put("RETURN_OBJPATH", rel(space, target));
    }

    /** The multipart part header up to and including the first CRLFCRLF, or null. */
    private static byte[] readPartHeader(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int state = 0;
        while (b.size() < 65536) {
            int c = in.read();
            if (c < 0) return null;
            b.write(c);
            state = c == '\r' ? (state == 2 ? 3 : 1) : c == '\n' && (state == 1 || state == 3) ? state + 1 : 0;
            if (state == 4) return b.toByteArray();
        }
        return null;
    }

    private static long copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[65536];
        long done = 0;
        while (done < n) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n - done));
            if (r < 0) break;
            out.write(buf, 0, r);
            done += r;
        }
        return done;
    }

    private static int lastIndexOf(byte[] a, byte[] pat) {
        outer:
        for (int i = a.length - pat.length; i >= 0; i--) {
            for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ================================================================ locks, links, favorites, mail

    private Reply lockUnlock(Session s, Params p) {
        String u = s.user;
        Path f = object(u, p, "filepath", "path");
        if (f == null || !Files.exists(f)) throw new Fail("3", Wire.NOT_FOUND);
        String rel = rel(u, f), action = p.str("action", "").toLowerCase(Locale.ROOT);
        if (action.equals("unlock")) {
            store.setLock(u, rel, null, null, 0);
            return Reply.ok();
        }
        if (!action.equals("lock")) throw new Fail("6", "The action must be lock or unlock.");
        String[] cur = store.lock(u, rel);
        boolean own = cur == null || (cur[0].equalsIgnoreCase(u) && (cur[1].isEmpty() || s.device.isEmpty() || cur[1].equals(s.device)));
        if (!own) throw new Fail("28", f.getFileName() + " is locked by " + cur[0]);
        long now = System.currentTimeMillis();
        store.setLock(u, rel, u, s.device, now);
        return Reply.ok().put("RETURN_LOCKEDBY", u).put("RETURN_OWNER", u).put("RETURN_LOCKTIME", Wire.date(now));
    }

    private Reply lockList(String u, Params p) {
        String path = Wire.normPath(p.get("path", "folderpath", "parentpath"));
        List<Map<String, String>> items = new ArrayList<>();
        if (!Wire.isShares(path)) {
            for (String[] l : store.locks(u, path, p.flag("recursive"))) {
                Path f = drive(u, l[0]);
                if (!Files.exists(f)) continue;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("RETURN_OBJID", String.valueOf(store.id(u, l[0])));
                m.put("RETURN_OBJPATH", l[0]);
                m.put("RETURN_OBJNAME", f.getFileName().toString());
                m.put("RETURN_LOCKEDBY", l[1]);
                m.put("RETURN_OWNER", u);
                m.put("RETURN_LOCKTIME", Wire.date(Long.parseLong(l[3])));
                items.add(m);
            }
        }
        return Reply.ok().put("RETURN_OBJPATH", path).list(items, items.size());
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
    }

    private String pubUrl(HttpExchange ex, String u, long id, Path f) {
        return base(ex) + "/pub/" + store.publish(u, id) + "/"
                + URLEncoder.encode(f.getFileName().toString(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private Reply publishLinks(String u, Params p, HttpExchange ex) throws IOException {
        List<Path> targets = new ArrayList<>();
        for (String v : p.all("fileids"))
            for (String idS : v.split(",")) {
                if (idS.isBlank()) continue;
                long id;
                try {
                    id = Long.parseLong(idS.trim());
                } catch (NumberFormatException e) {
                    throw new Fail("3", "Unknown file id " + idS.trim());
                }
                String rel = store.pathOf(u, id);
                if (rel == null) throw new Fail("3", "Unknown file id " + id);
                targets.add(drive(u, rel));
            }
        for (String fp : p.all("filepath")) if (!fp.isEmpty() && !Wire.isShares(Wire.normPath(fp))) targets.add(drive(u, Wire.normPath(fp)));
        if (targets.isEmpty()) throw new Fail("6", "No file to publish.");
        List<String> urls = new ArrayList<>();
        for (Path f : targets) {
            if (!Files.exists(f)) throw new Fail("3", Wire.NOT_FOUND);
            if (!Files.isRegularFile(f)) throw new Fail("6", "Only files can be published.");
            urls.add(pubUrl(ex, u, store.id(u, rel(u, f)), f));
        }
        return Reply.ok().put("RETURN_URL", String.join("\n", urls));
    }

    private Reply psdList(String u, HttpExchange ex) throws IOException {
        List<Map<String, String>> items = new ArrayList<>();
        for (String[] l : store.links(u)) {
            String rel = store.pathOf(u, Long.parseLong(l[1]));
            Path f = rel == null ? null : drive(u, rel);
            if (f == null || !Files.isRegularFile(f)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("RETURN_OBJID", l[1]);
            m.put("RETURN_OBJPATH", rel);
            m.put("RETURN_OBJNAME", f.getFileName().toString());
            m.put("RETURN_TYPE", "p");
            m.put("RETURN_SHAREID", "0");
            m.put("RETURN_URL", pubUrl(ex, u, Long.parseLong(l[1]), f));
            m.put("RETURN_CREATETIME", Wire.date(Long.parseLong(l[2])));
            m.put("RETURN_MODIFYTIME", Wire.date(Files.getLastModifiedTime(f).toMillis()));
            items.add(m);
        }
        return Reply.ok().list(items, items.size());
    }

    private Reply favorites(String u, Params p) {
        if (p.str("action", "get").equalsIgnoreCase("put")) {
            List<String> paths = p.all("path"), names = p.all("name"), custom = p.all("customname"),
                    times = p.all("createtime"), deleted = p.all("deleted");
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                if (path.isEmpty()) continue;
                boolean del = i < deleted.size() && (deleted.get(i).equalsIgnoreCase("true") || deleted.get(i).equals("1"));
                String time = i < times.size() && !times.get(i).isEmpty() ? times.get(i) : Wire.date(System.currentTimeMillis());
                store.putFavorite(u, path, i < names.size() ? names.get(i) : "", i < custom.size() ? custom.get(i) : "", del ? null : time);
            }
        } else if (!p.str("action", "get").equalsIgnoreCase("get")) {
            throw new Fail("6", "The action must be get or put.");
        }
        List<Map<String, String>> items = new ArrayList<>();
        for (String[] f : store.favorites(u)) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("RETURN_PATH", f[0]);
            m.put("RETURN_NAME", f[1]);
            m.put("RETURN_CUSTOMNAME", f[2]);
            m.put("RETURN_CREATETIME", f[3]);
            items.add(m);
        }
        return Reply.ok().list(items, items.size());
    }

    private Reply sendEmail(String u, Params p) throws IOException {
        String text = "----- " + Wire.date(System.currentTimeMillis()) + " UTC from " + u + "\nTo: " + p.str("to", "")
                + "\nSubject: " + p.str("subject", "") + "\n\n" + p.str("body", "") + "\n\n";
        synchronized (this) {
            Files.writeString(store.root.resolve("mail.log"), text, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return Reply.ok();
    }

    // ================================================================ byte replies

    private void download(HttpExchange ex, Params p, String kind) throws IOException {
        Session s = session(ex, p, true);
        if (s == null) {
            drain(ex);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new Reply("1", SESSION_TIMEOUT).json());
            }
            return;
        }
        Path f;
        try {
            f = object(s.user, p, "filepath", "path");
        } catch (Fail e) {
            f = null;
        }
        if (f == null || !Files.isRegularFile(f)) {
            notFound(ex, "The file does not exist.");
            return;
        }
        String name = f.getFileName().toString(), size = p.str("size", "");
        boolean thumb = kind.equals("thumbnail") || size.equalsIgnoreCase("th") || size.equalsIgnoreCase("pv");
        if (kind.equals("preview") && !name.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            notFound(ex, "No preview is available for this file.");
        } else if (thumb) {
            if (!Images.isImage(name)) {
                notFound(ex, "No thumbnail is available for this file.");
                return;
            }
            boolean pv = size.equalsIgnoreCase("pv");
            int w = (int) p.num("width", pv ? 640 : 320), h = (int) p.num("height", pv ? 480 : 240);
            if (!kind.equals("thumbnail")) {
                w = pv ? 640 : 320;
                h = pv ? 480 : 240;
            }
            byte[] jpg = Images.jpeg(f, Math.max(16, Math.min(4096, w)), Math.max(16, Math.min(4096, h)));
            if (jpg != null) sendBytes(ex, 200, "image/jpeg", jpg);
            else sendFile(ex, new Params(), f, false);
        } else {
            sendFile(ex, p, f, p.flag("forceddownload"));
        }
    }

    private void servePublished(HttpExchange ex, Params p, String rest) throws IOException {
        String token = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        String[] l = store.link(token);
        String rel = l == null ? null : store.pathOf(l[0], Long.parseLong(l[1]));
        Path f = rel == null ? null : drive(l[0], rel);
        if (f == null || !Files.isRegularFile(f)) notFound(ex, "This link does not exist.");
        else sendFile(ex, p, f, false);
    }

    /** Streams the file or a slice of it (Range header, else startByte/numBytes) with an exact length. */
    private static void sendFile(HttpExchange ex, Params p, Path f, boolean attachment) throws IOException {
        drain(ex);
        long size = Files.size(f), start, len;
        Headers h = ex.getResponseHeaders();
        String range = ex.getRequestHeaders().getFirst("Range");
        int code;
        if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=")) {
            String r = range.trim().substring(6).split(",")[0].trim();
            int dash = r.indexOf('-');
            try {
                String a = r.substring(0, dash).trim(), b = r.substring(dash + 1).trim();
                if (a.isEmpty()) {
                    start = Math.max(0, size - Long.parseLong(b));
                    len = size - start;
                } else {
                    start = Long.parseLong(a);
                    long end = b.isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(b));
                    len = end - start + 1;
                }
            } catch (RuntimeException e) {
                start = -1;
                len = 0;
            }
            if (start < 0 || start >= size || len <= 0) {
                h.set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
        } else {
            start = Math.max(0, p.num("startbyte", 0));
            long n = p.num("numbytes", 0);
            if (start > 0 && start >= size) {
                h.set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            len = n <= 0 || start + n > size ? size - start : n;
            code = start == 0 && len == size ? 200 : 206;
        }
        h.set("Content-Type", contentType(f.getFileName().toString()));
        h.set("Accept-Ranges", "bytes");
        if (code == 206) h.set("Content-Range", "bytes " + start + "-" + (start + len - 1) + "/" + size);
        if (attachment) h.set("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(f.getFileName().toString(), StandardCharsets.UTF_8).replace("+", "%20"));
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            h.set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        if (len == 0) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, len);
        try (RandomAccessFile raf = new RandomAccessFile(f.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(start);
            byte[] buf = new byte[256 * 1024];
            long left = len;
            while (left > 0) {
                int r = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (r < 0) { // the file shrank meanwhile: pad, never send fewer bytes than announced
                    Arrays.fill(buf, (byte) 0);
                    r = (int) Math.min(buf.length, left);
                }
                out.write(buf, 0, r);
                left -= r;
            }
        }
    }

    private static final String TYPES = " jpg=image/jpeg jpeg=image/jpeg png=image/png gif=image/gif bmp=image/bmp"
            + " heic=image/heic webp=image/webp mp4=video/mp4 m4v=video/mp4 mov=video/quicktime mkv=video/x-matroska"
            + " webm=video/webm 3gp=video/3gpp mp3=audio/mpeg m4a=audio/mp4 wav=audio/wav pdf=application/pdf"
            + " txt=text/plain log=text/plain htm=text/html html=text/html json=application/json zip=application/zip ";

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        int i = ext.matches("[a-z0-9]+") ? TYPES.indexOf(" " + ext + "=") : -1;
        if (i < 0) return "application/octet-stream";
        String t = TYPES.substring(i + ext.length() + 2, TYPES.indexOf(' ', i + 1));
        return t.startsWith("text/") ? t + "; charset=utf-8" : t;
    }

    private static void notFound(HttpExchange ex, String descr) throws IOException {
        drain(ex);
        ex.getResponseHeaders().set("RETURN_STATUS", "404");
        ex.getResponseHeaders().set("RETURN_STATUSDESCR", descr);
        ex.sendResponseHeaders(404, -1);
    }

    private static void drain(HttpExchange ex) throws IOException {
        ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        drain(ex);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, Params p, Reply r) throws IOException {
        byte[] b = r.json();
        if (p.zip()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
                gz.write(b);
            }
            b = bo.toByteArray();
        }
        sendBytes(ex, 200, "application/json; charset=utf-8", b);
    }

    // ================================================================ web pages

    private void web(HttpExchange ex, Params p, String name) throws IOException {
        if (name.equalsIgnoreCase("AutoLogon")) {
            drain(ex);
            String sid = p.str("sesid", ""), go = p.str("gotourl", "/web/Home");
            if (!go.startsWith("/") || go.startsWith("//")) go = "/web/Home";
            if (sid.matches("[0-9a-fA-F]{1,64}")) ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sid + "; Path=/");
            ex.getResponseHeaders().set("Location", go);
            ex.sendResponseHeaders(302, -1);
            return;
        }
        String body = "<p>This page is a placeholder on the stand-in server.</p>";
        if (name.equalsIgnoreCase("Publish")) {
            Session s = session(ex, p, true);
            Path f = null;
            try {
                f = s == null ? null : object(s.user, p, "path", "filepath");
            } catch (Fail ignored) {
            }
            if (f != null && Files.isRegularFile(f)) {
                String url = pubUrl(ex, s.user, store.id(s.user, rel(s.user, f)), f);
                String js = url.replace("\\", "\\\\").replace("'", "\\'");
                body = "<p>" + html(f.getFileName().toString()) + "</p><p><a href=\"" + html(url) + "\">" + html(url) + "</a></p>"
                        + "<button onclick=\"Android.SendShareURL('" + html(js) + "',1,'p');Android.Update(1);\">Send link</button>";
            } else {
                body = "<p>Nothing to publish (log on and pass path=).</p>";
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(name) + "</title></head><body><h3>" + html(name) + "</h3>" + body + "</body></html>";
        sendBytes(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
