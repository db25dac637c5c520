/*
 * Collects the settings for one HTTP request (URL, method, headers, cookies, timeouts, encoding)
 * and turns them into an unconnected HttpURLConnection on each build() call. Headers are kept
 * case-insensitively unique through findHeaderEntry, which setHeader, removeHeader and hasHeader
 * all use. Cookies are kept in a separate ordered map and joined into one Cookie header at build
 * time. The second constructor copies the method, URL, content type and Set-Cookie values from an
 * existing connection, so a follow-up request can carry over cookies the server set.
 */
package com.ai.ipu.basic.net.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.parser.TokenQueue;

/**
 * Http的连接构造器
 */
public class HttpConnBuilder {

    /**
     * 请求方法
     */
    public enum Method {
        /**
         * Get 获取资源
         */
        GET,
        /**
         * Post 传输资源
         */
        POST
    }

    private URL url;
    private Method requestMethod;
    private Map<String, String> headers;
    private Map<String, String> cookies;
    private String encoding;
    private int connTimeout;
    private int readTimeout;
    private Map<String, String> postData;

    /**
     * 构造函数
     * 
     * @param url url
     */
    public HttpConnBuilder(URL url) {
        // Defaults are set first so that a fresh builder already has POST, both maps and the two
        // default headers before the URL is stored.
        initDefaults();
        this.url = url;
    }

    /**
     * 构造函数
     * 
     * @param conn 从一个http的url请求已经建立了连接
     * 
     */
    public HttpConnBuilder(HttpURLConnection conn) {
        // The maps must exist before setHeader and readSetCookies run below.
        initDefaults();
        setMethod(conn.getRequestMethod());
        setUrl(conn.getURL());
        setHeader("Content-Type", conn.getContentType());
        readSetCookies(conn);
    }

    // 构造cookie的请求头
    private String buildCookieHeader() {
        // Joins the entries in insertion order, for example {a=1, b=2} becomes "a=1; b=2"; an
        // empty map gives "".
        StringBuilder cookie = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (!first) {
                cookie.append("; ");
            } else {
                first = false;
            }
            cookie.append(entry.getKey()).append('=').append(entry.getValue());

        }
        return cookie.toString();
    }

    // 从请求头中查找某一个特定名称的值
    private String findHeaderValue(String key) {
        // Tries the exact key, then its lower-case form, then a case-insensitive scan, so
        // "content-type" still finds a header stored as "Content-Type".
        String value = headers.get(key);
        if (value == null) {
            value = headers.get(key.toLowerCase());
        }
        if (value == null) {
            Map.Entry<String, String> entry = findHeaderEntry(key);
            value = entry != null ? entry.getValue() : null;
        }
        return value;
    }

    // 从链接中读取所有的cookie
    private void readSetCookies(HttpURLConnection conn) {
        // Header names are compared ignoring case; the status line appears with a null key, which
        // the null check skips.
        Map<String, List<String>> headers = conn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String headerName = entry.getKey();
            if (headerName != null && headerName.equalsIgnoreCase("Set-Cookie")) {
                List<String> cookieStrings = entry.getValue();
                for (String cookieString : cookieStrings) {
                    if (cookieString == null) {
                        continue;
                    }

                    // For "sid=abc; Path=/", chompTo takes "sid" and drops the "=", and consumeTo
                    // takes "abc" up to the ";", so attributes after the first pair are ignored.
                    TokenQueue cd = new TokenQueue(cookieString);
                    String cookieName = cd.chompTo("=").trim();
                    String cookieVal = cd.consumeTo(";").trim();
                    if (cookieVal == null) {
                        cookieVal = "";
                    }
                    // Entries without a name are dropped; a repeated name keeps the last value
                    // read.
                    if (cookieName != null && cookieName.length() > 0) {
                        setCookie(cookieName, cookieVal);
                    }
                }
            }
        }
    }

    // 查找对应key的请求头的entry,（并忽略大小写）
    private Map.Entry<String, String> findHeaderEntry(String key) {
        // Linear scan over all headers, returning the stored entry so callers get the key with its
        // original casing.
        String searchKey = key.toLowerCase();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().toLowerCase().equals(searchKey)) {
                return entry;
            }
        }
        return null;
    }

    // 初始化默认值
    private void initDefaults() {
        requestMethod = Method.POST;
        headers = new LinkedHashMap<String, String>();
        cookies = new LinkedHashMap<String, String>();

        encoding = "UTF-8";
        // Timeouts are in milliseconds: 5 s to connect, 120 s to read.
        connTimeout = 5000;
        readTimeout = 120000;

        setHeader("Content-Type", "application/x-www-form-urlencoded");
        setHeader("Accept-Encoding", "gzip");
    }

    /**
     * 构建Http连接,丰富参数
     * 
     * @return 完整的HTTP连接
     * @throws IOException io unexpected
     */
    public HttpURLConnection build() throws IOException {
        // openConnection does not connect, so the properties below can still be set; each call
        // returns a new connection.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(requestMethod.name());
        // Redirects are not followed, so 3xx responses come back to the caller as they are.
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(readTimeout);
        if (requestMethod == Method.POST) {
            // POST needs output enabled before the caller writes a request body.
            conn.setDoOutput(true);
        }
        System.out.println(conn.getURL());
        if (cookies.size() > 0) {
            // 只输出cookie名称,不输出值
            System.out.println("Cookie----" + cookies.keySet());
            // All cookies go into a single Cookie header, added before the regular headers.
            conn.addRequestProperty("Cookie", buildCookieHeader());
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            System.out.println(entry.getKey());
            conn.addRequestProperty(entry.getKey(), entry.getValue());
        }
        return conn;
    }

    /**
     * 查找给定键的cookie
     * 
     * @param key 键
     * @return 特定键的cookie的值
     */
    public String cookie(String key) {
        return cookies.get(key);
    }

    /**
     * 获取cookie,请注意不要直接向cookie映射里面添加对象
     * 
     * @return cookie
     */
    public Map<String, String> cookies() {
        // Returns the live map, so changes made through it affect the next build().
        return cookies;
    }

    /**
     * 编码格式
     * 
     * @return 当前默认的编码格式
     */
    public String encode() {
        return encoding;
    }

    /**
     * cookie判定
     * 
     * @param key cookie键的值
     * @return 是否存在这样的键
     */
    public boolean hasCookie(String key) {
        return cookies.containsKey(key);
    }

    /**
     * 请求头的key的值判定
     * 
     * @param key 键值
     * @return 是否存在这样的键值对
     */
    public boolean hasHeader(String key) {
        return findHeaderValue(key) != null;
    }

    /**
     * 获取某一个特定键的请求头
     * 
     * @param key 键值
     * @return 请求头值
     */
    public String header(String key) {
        // Exact-key lookup only, unlike hasHeader, which also matches other casings.
        return headers.get(key);
    }

    /**
     * 获取当前的请求方法
     * 
     * @return 请求方法
     */
    public Method method() {
        return requestMethod;
    }

    /**
     * 获取POST请求的参数
     * 
     * @return POST请求的参数
     */
    public Map<String, String> postData() {
        return postData;
    }

    /**
     * 移除某一个特定键值的cookie
     * 
     * @param key cookie的键值
     * @return 当前的HTTP连接构造器
     */
    public HttpConnBuilder removeCookie(String key) {
        cookies.remove(key);
        return this;
    }

    /**
     * 移除某一个请求头
     * 
     * @param key 键值
     * @return 当前的HTTP连接构造器
     */
    public HttpConnBuilder removeHeader(String key) {
        Map.Entry<String, String> entry = findHeaderEntry(key);
        if (entry != null) {
            // Removes by the stored key, so removing "content-type" also clears "Content-Type".
            headers.remove(entry.getKey());
        }
        return this;
    }

    /**
     * 设定连接过程超时时间:最小毫秒为2s
     * 
     * @param millis 毫秒
     * @return 当前HTTP连接构造器
     */
    public HttpConnBuilder setConTimeout(int millis) {
        // Values under 2000 are raised to it, for example 1500 becomes 2000, while 8000 is kept.
        connTimeout = millis < 2 * 1000 ? 2 * 1000 : millis;
        return this;
    }

    /**
     * 设置cookie
     * 
     * @param key key值
     * @param val 值的内容
     * @return 该键之前的cookie值
     */
    public String setCookie(String key, String val) {
        // Overwrites any cookie with the same exact name and returns the old value, or null if
        // there was none.
        return cookies.put(key, val);
    }

    /**
     * 设置编码格式
     * 
     * @param charset 编码格式
     */
    public void setEncode(String charset) {
        this.encoding = charset;
    }

    /**
     * 设置请求头
     * 
     * @param key 键值
     * @param val 内容
     * @return 当前的HTTP连接构造器
     */
    public HttpConnBuilder setHeader(String key, String val) {
        // Removing first means setting "accept-encoding" replaces an existing "Accept-Encoding"
        // instead of adding a second entry, and the new casing is kept.
        removeHeader(key);
        headers.put(key, val);
        return this;
    }

    /**
     * 设置请求方法
     * 
     * @param method 请求方法
     * @return 当前的HTTP连接构造器
     */
    public HttpConnBuilder setMethod(Method method) {
        this.requestMethod = method;
        return this;
    }

    /**
     * 设置请求方法
     * 
     * @param method 请求方法
     * @return 当前的HTTP连接构造器
     */
    public HttpConnBuilder setMethod(String method) {
        // Upper-casing lets "get" map to GET; any name other than GET or POST makes valueOf throw
        // IllegalArgumentException.
        setMethod(Method.valueOf(method.toUpperCase()));
        return this;
    }

    /**
     * 设置POST数据
     * 
     * @param data 键值
     */
    public void setPostData(Map<String, String> data) {
        this.postData = data;
    }

    /**
     * 设置读取的超时时间
     * 
     * @param millis 时间
     * @return 当前的HTTP连接构造器
     */
    public HttpConnBuilder setReadTimeout(int millis) {
        // Values under 120000 are raised to it, for example 60000 becomes 120000, so the read
        // timeout can only be raised above the default.
        readTimeout = millis < 120 * 1000 ? 120 * 1000 : millis;
        return this;
    }

    /**
     * 设置请求地址
     * 
     * @param url 地址
     * @return 当前的HTTP连接构造器
     */
    public HttpConnBuilder setUrl(URL url) {
        this.url = url;
        return this;
    }

    /**
     * 获取请求地址
     * 
     * @return 请求地址
     */
    public URL url() {
        return this.url;
    }
}
