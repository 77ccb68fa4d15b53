// Stands in for com.danikula.videocache.core.HttpProxyCacheServer of the app's fork of the
// AndroidVideoCache library (not served under this name): a local proxy that caches streamed media,
// called members only.
package com.danikula.videocache.core;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.customsets.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local HTTP proxy on 127.0.0.1 that streams a remote URL to the player and keeps a copy in its
 * cache folder under the name the FileNameGenerator gives; a fully cached URL is served from the file.
 * The cache is trimmed (oldest first) to the size and file-count limits.
 */
public class HttpProxyCacheServer {
    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");
    private final File cacheDir;
    private final long maxCacheSize;
    private final int maxCacheFilesCount;
    private final FileNameGenerator fileNameGenerator;
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        File base = builder.context.getExternalCacheDir() != null ? builder.context.getExternalCacheDir() : builder.context.getCacheDir();
        this.cacheDir = new File(base, "video-cache");
        this.maxCacheSize = builder.maxCacheSize;
        this.maxCacheFilesCount = builder.maxCacheFilesCount;
        this.fileNameGenerator = builder.fileNameGenerator;
    }

    /** The URL the player should open: the cached file when complete, else this proxy's address for url. */
    public synchronized String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        try {
            if (serverSocket == null) {
                serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
                Thread t = new Thread(this::acceptLoop, "HttpProxyCacheServer");
                t.setDaemon(true);
                t.start();
            }
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private File cacheFile(String url) {
        String name = fileNameGenerator != null ? fileNameGenerator.generate(url) : String.valueOf(url.hashCode());
        return new File(cacheDir, name.replaceAll("[/\\\\:?*\"<>|]", "_"));
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            StringBuilder head = new StringBuilder();
            int c;
            while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) head.append((char) c);
            String[] first = head.toString().split(" ");
            if (first.length < 2) return;
            String url = URLDecoder.decode(first[1].substring(1), "UTF-8");
            Matcher m = RANGE.matcher(head);
            long offset = m.find() ? Long.parseLong(m.group(1)) : 0;
            File file = cacheFile(url);
            if (file.exists()) {
                sendFile(file, offset, out);
                return;
            }
            // the app's stream URLs carry cloud paths with raw backslashes, which a strict HTTP server refuses
            HttpURLConnection conn = (HttpURLConnection) new URL(url.replace("\\", "%5C")).openConnection();
            if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
            int code = conn.getResponseCode();
            String type = conn.getContentType() == null ? "application/octet-stream" : conn.getContentType();
            StringBuilder reply = new StringBuilder("HTTP/1.1 " + code + " OK\r\nContent-Type: " + type + "\r\nAccept-Ranges: bytes\r\n");
            if (conn.getHeaderField("Content-Range") != null) reply.append("Content-Range: ").append(conn.getHeaderField("Content-Range")).append("\r\n");
            if (conn.getContentLength() >= 0) reply.append("Content-Length: ").append(conn.getContentLength()).append("\r\n");
            out.write(reply.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.US_ASCII));
            // Only a whole download from the start is kept: it becomes the cache file once complete.
            boolean keep = offset == 0 && code == 200 && (cacheDir.exists() || cacheDir.mkdirs());
            File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".download");
            try (InputStream remote = conn.getInputStream(); OutputStream copy = keep ? new FileOutputStream(part) : null) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = remote.read(buf)) != -1) {
                    if (copy != null) copy.write(buf, 0, n);
                    out.write(buf, 0, n);
                }
            } finally {
                if (keep && (conn.getContentLength() < 0 || part.length() == conn.getContentLength()) && part.renameTo(file)) {
                    trim();
                }
                part.delete();
            }
        } catch (IOException ignored) {
            // the player closed the connection or the remote failed; the partial copy is dropped
        }
    }

    private void sendFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        String status = offset > 0 ? "206 Partial Content" : "200 OK";
        String headers = "HTTP/1.1 " + status + "\r\nContent-Type: video/" + extension(file) + "\r\nAccept-Ranges: bytes\r\n"
                + "Content-Length: " + (length - offset) + "\r\n"
                + (offset > 0 ? "Content-Range: bytes " + offset + "-" + (length - 1) + "/" + length + "\r\n" : "")
                + "Connection: close\r\n\r\n";
        out.write(headers.getBytes(StandardCharsets.US_ASCII));
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(offset);
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = raf.read(buf)) != -1) out.write(buf, 0, n);
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "mp4";
    }

    /** Deletes the least recently used files until the cache is within both limits. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles(f -> f.isFile() && !f.getName().endsWith(".download"));
        if (files == null) return;
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) total += f.length();
        int count = files.length;
        for (File f : files) {
            if (total <= maxCacheSize && (maxCacheFilesCount <= 0 || count <= maxCacheFilesCount)) break;
            total -= f.length();
            count--;
            f.delete();
        }
    }

    public static class Builder {
        private final Context context;
        private long maxCacheSize = 512 * 1024 * 1024;
        private int maxCacheFilesCount = 0;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Total size limit of the cache, in bytes. */
        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        /** File-count limit of the cache. */
        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
