/*
 * Holds the settings that HttpClient.get and post read for one request: the URL, headers,
 * timeouts, whether to read the response body, and a body that getBodyBytes turns into bytes.
 * Timeouts start at -1, which HttpClient treats as unset. The setters refuse negatives, so once
 * set, a timeout cannot return to unset.
 */
package app.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private String url;
    private Object body;
    private Map<String, String> headers;
    private Map<String, String> formParams;
    private int connectTimeout;
    private int readTimeout;
    /**
     * Defaults to true, so responses are read unless setReadBody(false) is called.
     */
    private boolean readBody = true;

    private static final String[] messages;
    // Decodes the obfuscated string table.
    static {
        // Fills two slots. Stage -1 stores slot 0 and moves to stage 0, which stores slot 1 and
        // ends the loop; chars are XORed with a key that cycles by index mod 5.
        String[] decoded = new String[2];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int xorPending;
            if (length <= 1) {
                xorPending = 1;
            } else {
                xorPending = 0;
            }
            while (true) {
                if (xorPending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char c = chars[pos];
                        int mod = keyIndex % 5;
                        chars[pos] = (char) (c ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 83 : 114 : 81 : 93 : 45));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    xorPending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (stage != 0) {
                        decoded[slot] = value;
                        encoded = "";
                        stage = 0;
                        slot = 1;
                        break;
                    }
                    decoded[slot] = value;
                    break decode;
                }
                xorPending = 1;
            }
        }
        messages = decoded;
    }
    
    public HttpRequest(final String url) {
        this.url = url;
        this.connectTimeout = -1;
        this.readTimeout = -1;
        // Created here so that addHeader and HttpClient.applyHeaders never see a null map from a
        // new request.
        this.headers = new HashMap<String, String>();
    }
    
    public String getUrl() {
        return this.url;
    }
    
    public int getConnectTimeout() {
        return this.connectTimeout;
    }
    
    /**
     * Zero is accepted and means no connect timeout in HttpURLConnection; any negative value
     * throws with message slot 0.
     */
    public void setConnectTimeout(final int connectTimeout) {
        if (connectTimeout < 0) {
            throw new IllegalArgumentException(HttpRequest.messages[0]);
        }
        this.connectTimeout = connectTimeout;
    }
    
    public int getReadTimeout() {
        return this.readTimeout;
    }
    
    public void setReadTimeout(final int readTimeout) {
        if (readTimeout < 0) {
            throw new IllegalArgumentException(HttpRequest.messages[0]);
        }
        this.readTimeout = readTimeout;
    }
    
    /**
     * A repeated name replaces the earlier value; HashMap keys are case-sensitive, so names
     * differing only in case are stored as separate entries.
     */
    public void addHeader(final String s, final String s2) {
        this.headers.put(s, s2);
    }
    
    public void setBody(final Object body) {
        this.body = body;
    }
    
    public Map<String, String> getHeaders() {
        return this.headers;
    }
    
    public void setAllowCompression(final boolean b) {
    }
    
    public void setFollowRedirects(final boolean b) {
    }
    
    public void setUseCaches(final boolean b) {
    }
    
    public void setReadBody(final boolean readBody) {
        this.readBody = readBody;
    }
    
    public boolean isReadBody() {
        return this.readBody;
    }
    
    /**
     * The order of choice is a non-empty String, encoded with the platform default charset; then a
     * byte[], returned as the same array; then form text from formParams. An empty String or a
     * body of another type falls through to the form branch, and null is returned when that branch
     * yields an empty string.
     */
    public byte[] getBodyBytes() {
        if (this.body != null) {
            if (this.body instanceof String) {
                if (!TextUtils.isEmpty((CharSequence)this.body)) {
                    return ((String)this.body).getBytes();
                }
            }
            else if (this.body instanceof byte[]) {
                return (byte[])this.body;
            }
        }
        final String encodeForm = HttpClient.encodeForm(this.formParams);
        if (!TextUtils.isEmpty((CharSequence)encodeForm)) {
            return encodeForm.getBytes();
        }
        return null;
    }
}
