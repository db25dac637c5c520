/*
 * Helpers around jsoup that build requests and collect form field values. conn and visit apply the
 * same settings: a timeout only when it is positive, form data and cookies only when the maps are
 * non-empty, and GET with redirects followed when the method is null or GET, or POST when it is
 * POST. visit then executes the request and parses the response, while conn returns the connection
 * unsent. getDatas walks the input and select elements under an element and maps each field's id,
 * or its name when the id is blank, to its current value.
 */
package com.ai.ipu.common.html.jsoup;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Connection.Method;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupUtil {
    private static String inputTag = "input";
    private static String selectTag = "select";
    private static String idAttribute = "id";
    private static String nameAttribute = "name";
    private static String valueAttribute = "value";

    public static Connection conn(String url,int timeout,Map<String, String> datas,Map<String, String> cookies, Method method) throws Exception{
        Connection conn = Jsoup.connect(url);
        if (timeout > 0) {
            conn.timeout(timeout);
        }
        if (datas != null && datas.size() > 0) {
            conn.data(datas);
        }
        if (cookies != null && cookies.size() > 0) {
            conn.cookies(cookies);
        }
        // Any other Method, such as PUT, sets neither the method nor redirect following here, so
        // the connection keeps jsoup's defaults.
        if (method == null || method == Method.GET) {
            conn.method(Method.GET).followRedirects(true);
        }else if (method == Method.POST) {
            conn.method(Method.POST);
        }
        return conn;
    }
    
    public static Map<String, String> getDatas(Element element){
        Map<String, String> datas = new HashMap<String, String>();
        String name = null;
        String id = null;
        String value = null;
        
        Elements inputEls = element.getElementsByTag(inputTag);
        for (Element ipuntEl : inputEls) {
            // Fields with neither an id nor a name are skipped. A later field with the same key
            // replaces an earlier one, and because selects are read after inputs, a select
            // overwrites an input that has the same key.
            if (!ipuntEl.hasAttr(idAttribute) && !ipuntEl.hasAttr(nameAttribute)) {
                continue;
            } 
            id = ipuntEl.attr(idAttribute);
            name = ipuntEl.attr(nameAttribute);
            // jsoup's attr returns an empty string for a missing attribute, so a field without an
            // id falls back to its name. For example, <input name="q" value="x"> gives "q" → "x".
            if (id == null || id.equals("")) {
                id = name;
            }
            value = ipuntEl.attr(valueAttribute);
            datas.put(id, value);
        }
        
        Elements selectEls = element.getElementsByTag(selectTag);
        for (Element selectEl : selectEls) {
            if (!selectEl.hasAttr(idAttribute) && !selectEl.hasAttr(nameAttribute)) {
                continue;
            } 
            id = selectEl.attr(idAttribute);
            name = selectEl.attr(nameAttribute);
            if (id == null || id.equals("")) {
                id = name;
            }
            // The selected option's value is read, or its text when it has no value attribute.
            Element option = selectEl.select("option[selected]").first();
            if (option != null) {
                value = option.hasAttr(valueAttribute) ? option.attr(valueAttribute) : option.text();
            } else {
                // With no selected option, the select's own value attribute is used, which is
                // empty when the attribute is absent.
                value = selectEl.attr(valueAttribute);
            }
            datas.put(id, value);
        }
        return datas;
    }
    
    
    public static Document visit(String url,int timeout, Map<String, String> datas, Map<String, String> cookies, Method method) throws Exception{
        Connection conn = Jsoup.connect(url);
        if (timeout > 0) {
            conn.timeout(timeout);
        }
        if (datas != null && datas.size() > 0) {
            conn.data(datas);
        }
        if (cookies != null && cookies.size() > 0) {
            conn.cookies(cookies);
        }
        // The same request setup as conn; this copy goes on to execute the request instead of
        // returning the connection.
        if (method == null || method == Method.GET) {
            conn.method(Method.GET).followRedirects(true);
        }else if (method == Method.POST) {
            conn.method(Method.POST);
        }
        Response response = conn.execute();
        Document doc = response.parse();
        return doc;
    }
}
