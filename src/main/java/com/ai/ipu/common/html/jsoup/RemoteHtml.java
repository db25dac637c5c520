/*
 * Keeps a login session with a remote web application. login posts form data and, on a 200
 * response, stores the response cookies in the instance. Each visit overload then sends those
 * cookies through JsoupUtil.visit together with the configured timeout. The timeout starts at
 * 60000 milliseconds and applies to calls made after it is set. Until login succeeds or setCookies
 * is called, cookies is null and no cookies are sent.
 */
package com.ai.ipu.common.html.jsoup;

import com.ai.ipu.basic.util.IpuUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Connection.Method;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RemoteHtml {
    public static final String AUTHENTICITY_TOKEN_KEY = "authenticity_token";
    public static final String SESSION_KEY = "_gitlab_session";
    /**
     * 以ldap方式登陆
     */
    public final String URL_LOGIN = "users/auth/ldapmain/callback";
    public final String URL_NEW_PROJECT = "projects";
    private int timeout;
    private String authenticityToken;
    private Map<String, String> cookies;

    public RemoteHtml() {
        super();
        this.timeout = 60000;
    }

    public String getAuthenticityTokenValue() {
        return this.authenticityToken;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public int getTimeout() {
        return timeout;
    }

    public Document login(String url, Map<String, String> datas) throws IOException {
        // Sends the data with a POST request.
        Connection conn = Jsoup.connect(url).data(datas).followRedirects(true).timeout(timeout);
        Document doc = conn.post();
        Response res = conn.response();
        // On any other status, the code and message go to IpuUtility.error and the stored cookies
        // are left unchanged.
        if (res.statusCode() == 200) {
            // The cookies are copied into a new map that replaces the previous session map
            // completely rather than merging with it.
            Map<String, String> cookies = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : res.cookies().entrySet()) {
                cookies.put(entry.getKey(), entry.getValue());
            }
            this.cookies = cookies;
        } else {
            IpuUtility.error("Status Code：" + res.statusCode() + ";Status Message:" + res.statusMessage());
        }
        return doc;
    }

    public void setAuthenticityTokenValue(String value) {
        this.authenticityToken = value;
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * With a null method and no data, this is a GET that follows redirects.
     */
    public Document visit(String url) throws Exception {
        Document doc = JsoupUtil.visit(url, this.timeout, null,
                this.cookies, null);
        return doc;
    }

    public Document visit(String url, Map<String, String> datas) throws Exception {
        Document doc = JsoupUtil.visit(url, this.timeout, datas,
                this.cookies, null);
        return doc;
    }

    /**
     * A POST method sends the data as a POST without setting redirect following; a null or GET
     * method behaves as in the other overloads.
     */
    public Document visit(String url, Map<String, String> datas, Method method) throws Exception {
        Document doc = JsoupUtil.visit(url, this.timeout, datas,
                this.cookies, method);
        return doc;
    }

}
