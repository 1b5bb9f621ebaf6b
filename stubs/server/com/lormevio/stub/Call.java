// Stand-in for one request to the app's backend: form, multipart and query fields, and the session.
package com.lormevio.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request. Fields come from the query string, an application/x-www-form-urlencoded body or a
 * multipart/form-data body (the false "Content-Encoding: gzip" header is ignored: the body is
 * never inflated). A field sent twice keeps its FIRST value.
 */
public final class Call {

    private final StubServer mServer;
    private final String mMethod;
    private final String mPath;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> mFiles = new LinkedHashMap<String, byte[]>();

    Call(StubServer server, HttpExchange ex) throws IOException {
        mServer = server;
        mMethod = ex.getRequestMethod();
        mPath = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase();
            if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type));
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, "ISO-8859-1"));
            }
        }
    }

    /** FIRST value of a form field / multipart field / query param, or null. */
    public String param(String name) {
        return mParams.get(name);
    }

    /** Multipart file part, or null. */
    public byte[] file(String name) {
        return mFiles.get(name);
    }

    /** The user of appId+accessToken, or null (no valid session sent). */
    public Store.User user() {
        return mServer.store().find(param("appId"), param("accessToken"));
    }

    /** The user of the session; throws SessionExpired (answered with code 9001) when there is none. */
    public Store.User requireUser() {
        Store.User u = user();
        if (u == null) {
            throw new SessionExpired();
        }
        return u;
    }

    public String path() {
        return mPath;
    }

    /** The field as a whole number, or def when it is absent, not a number or below 1. */
    public int number(String name, int def) {
        try {
            int n = Integer.parseInt(param(name).trim());
            return n > 0 ? n : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** One line for the log: method, path, fields (long values cut), file sizes. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(mMethod).append(' ').append(mPath);
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            String v = e.getValue();
            sb.append(' ').append(e.getKey()).append('=')
                    .append(v.length() > 40 ? v.substring(0, 40) + "…" : v);
        }
        for (Map.Entry<String, byte[]> e : mFiles.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=<").append(e.getValue().length).append(" bytes>");
        }
        return sb.toString();
    }

    private void put(String name, String value) {
        if (!mParams.containsKey(name)) {
            mParams.put(name, value);
        }
    }

    private void parseForm(String s) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String boundary(String type) {
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    /** Parts are found in a byte-for-byte ISO-8859-1 copy of the body, then cut from the bytes. */
    private void parseMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
        if (boundary.isEmpty()) {
            return;
        }
        String text = new String(body, "ISO-8859-1");
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = text.substring(start, headEnd);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = null;
            boolean isFile = false;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    isFile = attr(line, "filename") != null;
                }
            }
            if (name != null) {
                name = new String(name.getBytes("ISO-8859-1"), "UTF-8");
                if (isFile) {
                    if (!mFiles.containsKey(name)) {
                        mFiles.put(name, content);
                    }
                } else {
                    put(name, new String(content, "UTF-8"));
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
