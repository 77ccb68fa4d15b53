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
 * 127.0.0.1 that keeps real state (a folder per user as the drive, ids, locks, links, favorites, shares
 * and drop boxes under {@code <root>/db/}, sessions in memory) and speaks the protocol below. It follows the transport
 * fixed by the app's code (APIBase_huconnection.java, APIUpload_Dropbox.java) and
 * the design in SERVER.md section 4. A client library is to be written against exactly this.
 *
 * <pre>
 * RUN   java -cp CLASSES stubserver.StandInServer [--port 8765] [--root target/standin-data]
 *            [--user name:password[:two-step]]... (default demo:demo) [--idle-seconds 86400]
 * TESTS StandInServer s = StandInServer.start(port, root); s.port(); s.addUser(n, pw);
 *       s.userRoot(n); s.setMaxSpace(n, bytes); s.askForRating(n); s.expireSessions(); s.stop();
 *       s.share(owner, "\\folder", grantee, permission); s.needTwoStep(n);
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
 *           (customer id), RETURN_DESCR (""). Inside a share: the path the grantee sees, the share's
 *           id as RETURN_SHAREID, its permission as RETURN_PERMISSIONID, the owner's ids.
 *  Dates    UTC "MM/dd/yyyy HH:mm:ss"; input also yyyy-MM-dd HH:mm:ss, ISO-8601, epoch millis.
 *  Paths    backslashes ('/' accepted), "\" = own drive root, trailing "\" ignored, ".." refused
 *           (3). Names match case-insensitively. "\\" = shares tree: "\\owner\name" for each folder
 *           shared with the user (share id = the folder's id), and the owner's files below it.
 *           Permission 3 reads, 6 also uploads and makes folders, 7 also renames, moves, deletes;
 *           less than needed -> 6. Writes elsewhere in "\\" -> 6.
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
 *                          Two-step user (--user n:pw:two-step) on a device not verified: the same
 *                          reply with RETURN_STATUSDESCR TWO_STEP; the session then only serves
 *                          FileSettings, the two-step calls and /web/smsverify until VerifyDevice.
 *  /api/CustomerInfo       sid -> 0 + CUSTOMER
 *  /api/AccountBalance     sid -> 0 + RETURN_CASHBALANCE (0), RETURN_MAXSPACE, RETURN_USEDSPACE
 *                          (bytes on disk), RETURN_MAXDOWNLOADBYTES, RETURN_USEDDOWNLOADBYTES (0)
 *  /api/FileSettings       (open) -> 0 + RETURN_SUPPORTDROPBOXID (1), RETURN_OFFICEPREVIEWEXTS (""),
 *                          RETURN_MAXSIZEOFOFFICEDOCWITHWEBURL (0), RETURN_SESSIONID (the caller's
 *                          session if valid, else a new anonymous one for Captcha/Signup)
 *  /api/GetFileFolderList  sid; parentpath | path | folderpath, recursive 0/1, page, pagesize
 *                          [lastModifyTimeInUTC, fetchMethod ignored] -> 0 + ITEM of the folder
 *                          (unsuffixed) + ITEM_i list (recursive: whole subtree, folders first,
 *                          depth-first; ".part" files included); missing -> 3; "\\" -> the shared folders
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
 *                          RETURN_MODIFYTIME_i: one per published file; then one per folder the
 *                          user shares: RETURN_TYPE_i "s", RETURN_SHAREID_i, no URL
 *  /api/GetDropboxList     sid -> 0 + RETURN_OBJID_i, RETURN_OBJPATH_i, RETURN_OBJNAME_i,
 *                          RETURN_CREATETIME_i, RETURN_MODIFYTIME_i of the user's drop box folders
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
 *  /api/GetCode            sid (also a pending two-step one) -> 0; a new 6-digit code is appended to
 *                          ROOT/sms.log (no SMS is sent)
 *  /api/VerifyCode         sid; code -> 0 when it is the last code sent, else 6
 *  /api/VerifyDevice       sid; [code] -> 0 when no check is pending or its code was entered: the
 *                          device counts as verified for the user's next logons; else 6
 *  /api/SSO                -> 6 "Third-party sign-in is not available on this server."
 *  /api/PurchaseNotify     sid; packageName, sku, token -> 0
 *  /api/Logoff             drops the session -> 0
 *  /web/AutoLogon          sesID, gotoURL (path, or URL on this host) -> 302 + Set-Cookie ASP.NET_SessionId
 *  /web/Publish            sesID, path -> HTML with a button calling
 *                          Android.SendShareURL(url,1,'p'); Android.Update(1)
 *  /web/Share_webView      sesID, path, shareID -> form (touser, permission 3|6|7; "stop" if shared);
 *                          submitted: the share is recorded, then Android.Update(0);
 *                          Android.SendShareURL(link,0,'s'); Android.CloseSharing() (stop: Update(5)).
 *                          The link (shareID only) tells a grantee where the folder is.
 *  /web/Dropbox_webView    sesID, folderpath -> a button; action=on|off records or ends the drop box,
 *                          then Android.Update(2|3); Android.CloseSharing()
 *                          (both pages, session unknown: Android.Relogon())
 *  /web/smsverify          sesID -> sends a code as GetCode and asks for it; code=... checked as
 *                          VerifyCode: wrong -> asked again, right -> Android.PassedTFactAuthentication(sesID)
 *  /web/NAME, /secure/NAME any other page -> small HTML placeholder
 * </pre>
 */
public final class StandInServer {
    static final String SESSION_TIMEOUT = "Session timeout, please log on again.";
    static final String NO_SPACE = "Not enough storage space on the server.";
    /** The app's login_need_two_factor text: a logon whose device still needs the two-step check. */
    static final String TWO_STEP = "Two-factor authentication is required.";
    static final String DROPBOX = "@dropbox";
    static final boolean AUTO_MKDIR = Boolean.getBoolean("autoMkdir");

    private static final class Session {
        final String id;
        final String user;
        final String device;
        volatile long seen = System.currentTimeMillis();
        volatile String captcha;
        /** Two-step check: pending until the device is verified; code = the last one sent, codeOk once it was entered. */
        volatile boolean pending, codeOk;
        volatile String code;

        Session(String id, String user, String device) {
            this.id = id;
            this.user = user;
            this.device = device == null ? "" : device;
        }
    }

    /** A folder shared with a user, who sees it as {@code \\owner\name} (prefix) with the permission given. */
    private static final class Share {
        final String owner, base, prefix;
        final int permission;
        final long id;

        Share(String owner, String base, String prefix, int permission, long id) {
            this.owner = owner;
            this.base = base;
            this.prefix = prefix;
            this.permission = permission;
            this.id = id;
        }
    }

    /** Where a path of a user lies: the space (user) whose drive holds the file, and the share it is reached through (null: own drive). */
    private static final class At {
        final String space;
        final Path file;
        final Share share;

        At(String space, Path file, Share share) {
            this.space = space;
            this.file = file;
            this.share = share;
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

    /** Shares the owner's folder ("\\..." path) with grantee at a permission (3 read, 6 read and upload, 7 all), as the share page does. */
    public void share(String owner, String path, String grantee, int permission) {
        String o = store.canonical(owner), g = store.canonical(grantee);
        Path d = o == null ? null : drive(o, Wire.normPath(path));
        if (g == null || d == null || !Files.isDirectory(d)) throw new IllegalArgumentException("no such user or folder");
        store.mark("shares", store.id(o, rel(o, d)) + "|" + g, String.valueOf(permission));
        store.flush();
    }

    /** Makes the user's logons need the two-step check until the device is verified (codes go to ROOT/sms.log). */
    public void needTwoStep(String name) {
        store.setUser(store.canonical(name), "twoStep", "1");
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
                    System.err.println("usage: StandInServer [--port N] [--root DIR] [--user name:password[:two-step]]... [--idle-seconds N]");
                    System.exit(2);
            }
        }
        if (users.isEmpty()) users.add("demo:demo");
        StandInServer s = start(port, root);
        if (idle > 0) s.setSessionIdleMillis(idle * 1000);
        for (String u : users) {
            boolean twoStep = u.endsWith(":two-step");
            if (twoStep) u = u.substring(0, u.length() - ":two-step".length());
            int c = u.indexOf(':');
            String name = c < 0 ? u : u.substring(0, c);
            s.addUser(name, c < 0 ? "" : u.substring(c + 1));
            if (twoStep) s.needTwoStep(name);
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
            } else if (lower.startsWith("/secure/")) {
                web(ex, p, path.substring(1));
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
            case "verifydevice": case "getcode": case "verifycode": {
                Session s = session(ex, p, false);
                if (s == null || s.user == null) return new Reply("1", SESSION_TIMEOUT);
                return name.equals("getcode") ? sendCode(s) : name.equals("verifycode") ? checkCode(s, p.str("code", "")) : verifyDevice(s, p);
            }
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
                At f = object(u, p, 3, "filepath", "path");
                if (f == null || !Files.exists(f.file)) throw new Fail("3", "The file does not exist.");
                return Reply.ok().putAll(item(f, f.file), "");
            }
            case "folderdetail": {
                At d = at(u, Wire.normPath(p.get("folderpath", "path")), 3);
                if (!Files.isDirectory(d.file)) throw new Fail("3", "The folder does not exist.");
                return Reply.ok().putAll(item(d, d.file), "");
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
            case "getdropboxlist": return dropboxList(u);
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
        return needUser && (s.user == null || s.pending || store.canonical(s.user) == null) ? null : s;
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
        Session s = newSession(u, p.get("deviceid"));
        s.pending = "1".equals(store.user(u, "twoStep")) && !"1".equals(store.user(u, "device." + s.device));
        Reply r = customer(u, s.id);
        return s.pending ? r.put("RETURN_STATUSDESCR", TWO_STEP) : r;
    }

    /** Writes a new two-step code for the session to ROOT/sms.log (no SMS can be sent here). */
    private Reply sendCode(Session s) throws IOException {
        s.code = String.format("%06d", new Random().nextInt(1000000));
        s.codeOk = false;
        log("sms.log", "to " + s.user, "Device: " + s.device + "\nCode: " + s.code);
        return Reply.ok();
    }

    private Reply checkCode(Session s, String code) {
        if (s.code == null || !s.code.equals(code.trim())) return new Reply("6", "The code is incorrect.");
        s.code = null;
        s.codeOk = true;
        return Reply.ok();
    }

    /** Verifies the session's device once its code was entered: its next logons skip the two-step check. */
    private Reply verifyDevice(Session s, Params p) {
        if (s.pending && !s.codeOk && !p.str("code", "").isEmpty()) checkCode(s, p.str("code", ""));
        if (s.pending && !s.codeOk) return new Reply("6", "Please enter the code that was sent to you.");
        store.setUser(s.user, "device." + s.device, "1");
        s.pending = false;
        return Reply.ok();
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

    /**
     * The object named by fileID/objID, else by the first of the path parameters, on u's drive or in a
     * folder shared with u (needing that permission); null if none given or the id is not u's to see.
     */
    private At object(String u, Params p, int need, String... pathNames) {
        long id = p.num("fileid", 0);
        if (id == 0) id = p.num("objid", 0);
        if (id != 0) {
            String[] key = store.keyOf(id);
            if (key == null) return null;
            if (key[0].equals(u)) return new At(u, drive(u, key[1]), null);
            for (Share sh : sharesWith(u))
                if (key[0].equals(sh.owner) && (key[1] + "\\").startsWith(sh.base + "\\"))
                    return at(u, sh.prefix + key[1].substring(sh.base.length()), need);
            return null;
        }
        String path = p.get(pathNames);
        if (path == null || path.isEmpty()) return null;
        return at(u, Wire.normPath(path), need);
    }

    /** The folders shared with u that still exist. */
    private List<Share> sharesWith(String u) {
        List<Share> out = new ArrayList<>();
        for (String[] m : store.marks("shares")) {
            String[] key = m[1].equals(u) ? store.keyOf(Long.parseLong(m[0])) : null;
            Path d = key == null || key[1].equals("\\") ? null : drive(key[0], key[1]);
            if (d == null || !Files.isDirectory(d)) continue;
            out.add(new Share(key[0], key[1], "\\\\" + key[0] + "\\" + d.getFileName(), Integer.parseInt(m[2]), Long.parseLong(m[0])));
        }
        return out;
    }

    /** Where u's normalised path lies; a path below "\\" must be in a folder shared with u at the permission need or more. */
    private At at(String u, String norm, int need) {
        if (!Wire.isShares(norm)) return new At(u, drive(u, norm), null);
        String low = norm.toLowerCase(Locale.ROOT) + "\\";
        for (Share sh : sharesWith(u)) {
            if (!low.startsWith(sh.prefix.toLowerCase(Locale.ROOT) + "\\")) continue;
            if (sh.permission < need) throw new Fail("6", "Your permission on this shared folder does not allow this.");
            return new At(sh.owner, drive(sh.owner, sh.base + norm.substring(sh.prefix.length())), sh);
        }
        if (need > 3) throw new Fail("6", "The shares tree is read-only.");
        throw new Fail("3", "The folder does not exist.");
    }

    /** The path the user sees for a file of at's space. */
    private String shown(At at, Path f) {
        String rel = rel(at.space, f);
        return at.share == null ? rel : at.share.prefix + rel.substring(at.share.base.length());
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

    /** item() as the user sees it: in a share, its path below the share, the share's id and permission. */
    private Map<String, String> item(At at, Path f) throws IOException {
        Map<String, String> m = item(at.space, f);
        if (at.share == null) return m;
        m.put("RETURN_OBJPATH", shown(at, f));
        m.put("RETURN_SHAREID", String.valueOf(at.share.id));
        m.put("RETURN_PERMISSIONID", String.valueOf(at.share.permission));
        return m;
    }

    private Reply page(At at, List<Path> all, Params p, long defSize) throws IOException {
        long size = p.num("pagesize", defSize), page = Math.max(0, p.num("page", 0));
        int from = size > 0 ? (int) Math.min(all.size(), page * size) : 0;
        int to = size > 0 ? (int) Math.min(all.size(), from + size) : all.size();
        List<Map<String, String>> items = new ArrayList<>();
        for (Path f : all.subList(from, to)) items.add(item(at, f));
        return Reply.ok().putAll(item(at, at.file), "").list(items, all.size());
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

    // ================================================================ folders and files

    private Reply list(String u, Params p) throws IOException {
        String path = Wire.normPath(p.get("parentpath", "path", "folderpath"));
        if (path.equals("\\\\")) {
            List<Map<String, String>> items = new ArrayList<>();
            for (Share sh : sharesWith(u)) {
                At at = new At(sh.owner, drive(sh.owner, sh.base), sh);
                items.add(item(at, at.file));
            }
            return Reply.ok().put("RETURN_OBJID", "0").put("RETURN_OBJNAME", "").put("RETURN_OBJPATH", "\\\\")
                    .put("RETURN_OBJTYPE", "0").put("RETURN_PERMISSIONID", "1").list(items, items.size());
        }
        At dir = at(u, path, 3);
        if (!Files.isDirectory(dir.file)) throw new Fail("3", "The folder does not exist.");
        List<Path> all = new ArrayList<>();
        collect(dir.file, p.flag("recursive"), all);
        return page(dir, all, p, 0);
    }

    private Reply newEditFolder(String u, Params p) throws IOException {
        String path = Wire.normPath(p.get("path", "folderpath", "parentpath"));
        String newName = p.str("newname", "");
        At at = at(u, path, newName.isEmpty() ? 6 : 7);
        Path d = at.file;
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
            return Reply.ok().put("RETURN_OBJID", store.id(at.space, rel(at.space, d))).put("RETURN_OBJPATH", shown(at, d));
        }
        if (path.equals("\\")) throw new Fail("6", "The root folder cannot be renamed.");
        if (!Files.isDirectory(d)) throw new Fail("3", "The folder does not exist.");
        return rename(at, newName);
    }

    private Reply editFile(String u, Params p) throws IOException {
        At at = object(u, p, 7, "filepath", "path");
        if (at == null || !Files.isRegularFile(at.file)) throw new Fail("3", "The file does not exist.");
        String newName = p.str("newname", "");
        if (newName.isEmpty() || newName.equals(at.file.getFileName().toString()))
            return Reply.ok().put("RETURN_OBJID", store.id(at.space, rel(at.space, at.file))).put("RETURN_OBJPATH", shown(at, at.file));
        return rename(at, newName);
    }

    private Reply rename(At at, String newName) throws IOException {
        String u = at.space;
        Path src = at.file;
        if (!Wire.validName(newName)) throw new Fail("6", "The new name is not valid.");
        Path clash = child(src.getParent(), newName);
        if (Files.exists(clash) && !Files.isSameFile(clash, src))
            throw new Fail("201", "A " + (Files.isDirectory(clash) ? "folder" : "file") + " with the same name already exists.");
        Path dst = src.resolveSibling(newName);
        String oldRel = rel(u, src);
        Files.move(src, dst);
        store.moved(u, oldRel, rel(u, dst));
        return Reply.ok().put("RETURN_OBJID", store.id(u, rel(u, dst))).put("RETURN_OBJPATH", shown(at, dst));
    }

    private Reply delete(String u, Params p) throws IOException {
        List<String> targets = new ArrayList<>(p.all("folder"));
        targets.addAll(p.all("file"));
        if (targets.isEmpty()) throw new Fail("6", "Nothing to delete.");
        List<String> missing = new ArrayList<>();
        for (String t : targets) {
            if (t.isEmpty()) continue;
            String norm = Wire.normPath(t);
            if (norm.equals("\\")) throw new Fail("6", "The root folder cannot be deleted.");
            At at = at(u, norm, 7);
            Path f = at.file;
            if (!Files.exists(f, LinkOption.NOFOLLOW_LINKS)) {
                missing.add(norm);
                continue;
            }
            String rel = rel(at.space, f);
            deleteTree(f);
            store.removed(at.space, rel);
        }
        return missing.isEmpty() ? Reply.ok() : new Reply("3", "Not found: " + String.join(", ", missing));
    }

    private Reply copy(String u, Params p) throws IOException {
        At to = at(u, Wire.normPath(p.get("dest", "destpath", "destination")), 6);
        Path dest = to.file;
        if (!Files.isDirectory(dest)) throw new Fail("3", "The destination folder does not exist.");
        boolean move = p.flag("move"), overwrite = p.flag("overwrite");
        if (p.all("source").isEmpty()) throw new Fail("6", "Nothing to copy.");
        for (String s : p.all("source")) {
            String norm = Wire.normPath(s);
            if (norm.equals("\\\\") || norm.equals("\\")) throw new Fail("6", "This item cannot be copied.");
            At from = at(u, norm, move ? 7 : 3);
            Path src = from.file;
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
                String trel = rel(to.space, target);
                deleteTree(target);
                store.removed(to.space, trel);
            }
            target = dest.resolve(name);
            String oldRel = rel(from.space, src);
            if (move && from.space.equals(to.space)) {
                Files.move(src, target);
                store.moved(u, oldRel, rel(u, target));
            } else {
                copyTree(src, target);
                if (move) { // between drives: ids stay with each drive
                    deleteTree(src);
                    store.removed(from.space, oldRel);
                }
            }
        }
        return Reply.ok();
    }

    private Reply search(String u, Params p) throws IOException {
        At dir = at(u, Wire.normPath(p.get("path", "folderpath", "parentpath")), 3);
        if (!Files.isDirectory(dir.file)) throw new Fail("3", "The folder does not exist.");
        String kw = p.str("keyword", "").toLowerCase(Locale.ROOT);
        List<Path> all = new ArrayList<>(), hits = new ArrayList<>();
        collect(dir.file, true, all);
        for (Path f : all) if (f.getFileName().toString().toLowerCase(Locale.ROOT).contains(kw)) hits.add(f);
        return page(dir, hits, p, 500);
    }

    // ================================================================ upload

    private Reply upload(HttpExchange ex, Params p, Session s, boolean dropbox) throws IOException {
        String u = s.user;
        InputStream in = new BufferedInputStream(ex.getRequestBody(), 65536);
        At into;
        Path folder;
        if (dropbox) {
            String sub = p.str("dropboxid", "0") + "\\" + p.str("name", "anonymous") + "\\" + p.str("subfolder", "");
            folder = drive(DROPBOX, Wire.normPath(sub));
            into = new At(DROPBOX, folder, null);
            Files.createDirectories(folder);
        } else {
            into = at(u, Wire.normPath(p.get("folderpath", "path", "parentpath")), 6);
            folder = into.file;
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
        String space = into.space;
        String[] lock = dropbox || !Files.exists(target) ? null : store.lock(space, rel(space, target));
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
            long max = Long.parseLong(store.user(space, "maxSpace"));
            if (used(store.userRoot(space)) - (offset <= 0 ? have : 0) + bodyLen > max) throw new Fail("11", NO_SPACE);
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
                .put("RETURN_OBJPATH", shown(into, target));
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
        At at = object(u, p, 3, "filepath", "path");
        if (at == null || !Files.exists(at.file)) throw new Fail("3", Wire.NOT_FOUND);
        Path f = at.file;
        String rel = rel(at.space, f), action = p.str("action", "").toLowerCase(Locale.ROOT);
        if (action.equals("unlock")) {
            store.setLock(at.space, rel, null, null, 0);
            return Reply.ok();
        }
        if (!action.equals("lock")) throw new Fail("6", "The action must be lock or unlock.");
        String[] cur = store.lock(at.space, rel);
        boolean own = cur == null || (cur[0].equalsIgnoreCase(u) && (cur[1].isEmpty() || s.device.isEmpty() || cur[1].equals(s.device)));
        if (!own) throw new Fail("28", f.getFileName() + " is locked by " + cur[0]);
        long now = System.currentTimeMillis();
        store.setLock(at.space, rel, u, s.device, now);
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
        for (Map.Entry<Long, Path> e : marked("shares", u).entrySet()) {
            Map<String, String> m = listed(u, e.getValue());
            m.put("RETURN_TYPE", "s");
            m.put("RETURN_SHAREID", String.valueOf(e.getKey()));
            items.add(m);
        }
        return Reply.ok().list(items, items.size());
    }

    /** The existing folders of u marked in "shares" (shared with anybody) or "dropboxes", by id. */
    private Map<Long, Path> marked(String file, String u) {
        Map<Long, Path> out = new LinkedHashMap<>();
        for (String[] m : store.marks(file)) {
            long id = Long.parseLong(file.equals("shares") ? m[0] : m[1]);
            String[] key = store.keyOf(id);
            Path d = key == null || !key[0].equals(u) ? null : drive(u, key[1]);
            if (d != null && Files.isDirectory(d)) out.put(id, d);
        }
        return out;
    }

    /** A folder's id, path, name and times, as the share and drop box lists give them. */
    private Map<String, String> listed(String u, Path d) throws IOException {
        Map<String, String> m = item(u, d);
        m.keySet().retainAll(List.of("RETURN_OBJID", "RETURN_OBJPATH", "RETURN_OBJNAME", "RETURN_CREATETIME", "RETURN_MODIFYTIME"));
        return m;
    }

    private Reply dropboxList(String u) throws IOException {
        List<Map<String, String>> items = new ArrayList<>();
        for (Path d : marked("dropboxes", u).values()) items.add(listed(u, d));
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
        log("mail.log", "from " + u, "To: " + p.str("to", "") + "\nSubject: " + p.str("subject", "") + "\n\n" + p.str("body", ""));
        return Reply.ok();
    }

    /** Appends a dated entry to a log file under ROOT (mail and two-step codes, which can't be sent from here). */
    private synchronized void log(String file, String head, String text) throws IOException {
        Files.writeString(store.root.resolve(file), "----- " + Wire.date(System.currentTimeMillis()) + " UTC " + head + "\n" + text + "\n\n",
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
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
            At at = object(s.user, p, 3, "filepath", "path");
            f = at == null ? null : at.file;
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
            if (!go.startsWith(base(ex) + "/") && (!go.startsWith("/") || go.startsWith("//"))) go = "/web/Home";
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
                At at = s == null ? null : object(s.user, p, 7, "path", "filepath");
                f = at == null || at.share != null ? null : at.file;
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
        } else if (name.equalsIgnoreCase("Share_webView")) {
            body = sharePage(ex, p);
        } else if (name.equalsIgnoreCase("Dropbox_webView")) {
            body = dropboxPage(ex, p);
        } else if (name.equalsIgnoreCase("smsverify")) {
            body = smsPage(ex, p);
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(name) + "</title></head><body><h3>" + html(name) + "</h3>" + body + "</body></html>";
        sendBytes(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static final String RELOGON = "<p>The session has ended.</p><script>Android.Relogon();</script>";

    /**
     * The share page (sesID, path, shareID): a form for the user to share the folder with and the
     * permission (3 read, 6 read and upload, 7 full control). Submitted (touser, permission), it records
     * the share and calls the app's bridge; "stop" ends the folder's shares. Opened from a share's
     * link (shareID only) by a user it is shared with, it says where the folder is.
     */
    private String sharePage(HttpExchange ex, Params p) throws IOException {
        Session s = session(ex, p, true);
        if (s == null) return RELOGON;
        if (p.get("path") == null) {
            for (Share sh : sharesWith(s.user))
                if (sh.id == p.num("shareid", 0)) return "<p>" + html(sh.owner) + " shares " + html(sh.prefix) + " with you: see Shared in the app.</p>";
            return "<p>This folder is not shared with you.</p>";
        }
        At at = at(s.user, Wire.normPath(p.get("path")), 7);
        String rel = at.share == null ? rel(s.user, at.file) : "\\";
        if (rel.equals("\\") || !Files.isDirectory(at.file)) return "<p>Only a folder of your own drive can be shared.</p>";
        String id = String.valueOf(store.id(s.user, rel)), to = p.str("touser", "").trim(), note = "";
        Map<String, String> keep = Map.of("sesID", s.id, "path", rel, "shareID", id);
        if (p.get("stop") != null) {
            for (String[] m : store.marks("shares")) if (m[0].equals(id)) store.mark("shares", m[0] + "|" + m[1], null);
            return "<p>Not shared any more.</p><script>Android.Update(5);Android.CloseSharing();</script>";
        }
        if (!to.isEmpty()) {
            String g = store.canonical(to), perm = p.str("permission", "3").matches("[367]") ? p.str("permission", "3") : "3";
            if (g != null && !g.equals(s.user)) {
                store.mark("shares", id + "|" + g, perm);
                String link = (base(ex) + "/web/Share_webView?shareID=" + id).replace("'", "\\'");
                return "<p>Shared with " + html(g) + ".</p><script>Android.Update(0);Android.SendShareURL('" + link + "',0,'s');Android.CloseSharing();</script>";
            }
            note = "<p>There is no other user named " + html(to) + ".</p>";
        }
        StringBuilder with = new StringBuilder();
        for (String[] m : store.marks("shares")) if (m[0].equals(id)) with.append("<li>").append(html(m[1])).append(": ").append(m[2]).append("</li>");
        return "<p>Share " + html(rel) + " with another user.</p>" + note
                + (with.length() == 0 ? "" : "<ul>" + with + "</ul>" + form("Share_webView", keep, "<button name=\"stop\" value=\"1\">Stop sharing</button>"))
                + form("Share_webView", keep, "<p>User name: <input name=\"touser\"></p><p>Permission: <select name=\"permission\">"
                + "<option value=\"3\">3 read</option><option value=\"6\">6 read and upload</option><option value=\"7\">7 full control</option>"
                + "</select></p><button>Share</button>");
    }

    /** The drop box page (sesID, folderpath): makes the folder a drop box (action on) or stops it (off) and calls the app's bridge. */
    private String dropboxPage(HttpExchange ex, Params p) throws IOException {
        Session s = session(ex, p, true);
        if (s == null) return RELOGON;
        At at = at(s.user, Wire.normPath(p.get("folderpath")), 7);
        String rel = at.share == null ? rel(s.user, at.file) : "\\";
        if (rel.equals("\\") || !Files.isDirectory(at.file)) return "<p>Only a folder of your own drive can be a drop box.</p>";
        long id = store.id(s.user, rel);
        String action = p.str("action", "");
        if (action.equals("on") || action.equals("off")) {
            store.mark("dropboxes", s.user + "|" + id, action.equals("on") ? String.valueOf(System.currentTimeMillis()) : null);
            return "<p>Done.</p><script>Android.Update(" + (action.equals("on") ? 2 : 3) + ");Android.CloseSharing();</script>";
        }
        boolean on = marked("dropboxes", s.user).containsKey(id);
        return "<p>" + html(rel) + (on ? " is a drop box.</p>" : " is not a drop box.</p>") + form("Dropbox_webView", Map.of("sesID", s.id,
                "folderpath", rel), "<button name=\"action\" value=\"" + (on ? "off\">Stop the drop box" : "on\">Make it a drop box") + "</button>");
    }

    /** The two-step page (sesID): sends a code (to ROOT/sms.log), checks the one entered (code), then calls the app's bridge. */
    private String smsPage(HttpExchange ex, Params p) throws IOException {
        Session s = session(ex, p, false);
        if (s == null || s.user == null) return "<p>Please log on again.</p>";
        String note = "";
        if (p.get("code") == null) sendCode(s);
        else if (checkCode(s, p.str("code", "")).m.get("RETURN_STATUS").equals("0"))
            return "<p>Verified.</p><script>Android.PassedTFactAuthentication('" + s.id + "');</script>";
        else note = "<p>The code is incorrect.</p>";
        return "<p>A code was sent to you (this server writes it to sms.log in its data folder). Please enter it.</p>" + note
                + form("smsverify", Map.of("sesID", s.id), "<p><input name=\"code\" inputmode=\"numeric\"> <button>Verify</button></p>")
                + "<p><a href=\"/web/smsverify?sesID=" + s.id + "\">Send a new code</a></p>";
    }

    /** A form back to the page that carries the given fields. */
    private static String form(String page, Map<String, String> keep, String inputs) {
        StringBuilder sb = new StringBuilder("<form method=\"get\" action=\"/web/" + page + "\">");
        keep.forEach((k, v) -> sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(html(v)).append("\">"));
        return sb.append(inputs).append("</form>").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
