/*
 * Carries the status code, headers and body that HttpClient fills in after a request, or the
 * synthetic failure code and message it sets on error. The status starts at -1 and the body at
 * null until they are set. toString builds a one-line summary from table slots 2 and 1 around the
 * body and status.
 */
package app.http;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse
{
    private int statusCode;
    private Map<String, Object> headers;
    private String body;
    
    private static final String[] messages;
    // Decodes the obfuscated string table.
    static {
        // Fills six slots in order. Stage -1 stores slot 0, each stage k from 0 to 3 stores slot
        // k+1 and moves on, and stage 4 stores slot 5 and ends the loop.
        String[] decoded = new String[6];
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
                        // Key 30 stays in place when the index mod 5 is 1 or 3; the other three
                        // positions replace it with their own key.
                        int key = 30;
                        if (mod != 0) {
                            if (mod != 1) {
                                if (mod != 2) {
                                    if (mod != 3) {
                                        key = 95;
                                    }
                                } else {
                                    key = 71;
                                }
                            }
                        } else {
                            key = 76;
                        }
                        chars[pos] = (char) (c ^ key);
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
                        if (stage != 1) {
                            if (stage != 2) {
                                if (stage != 3) {
                                    if (stage != 4) {
                                        decoded[slot] = value;
                                        encoded = "";
                                        stage = 0;
                                        slot = 1;
                                        break;
                                    }
                                    decoded[slot] = value;
                                    break decode;
                                }
                                decoded[slot] = value;
                                slot = 5;
                                encoded = "";
                                stage = 4;
                                break;
                            }
                            decoded[slot] = value;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            break;
                        }
                        decoded[slot] = value;
                        encoded = "";
                        stage = 2;
                        slot = 3;
                        break;
                    }
                    decoded[slot] = value;
                    encoded = "";
                    stage = 1;
                    slot = 2;
                    break;
                }
                xorPending = 1;
            }
        }
        messages = decoded;
    }
    
    public int getStatusCode() {
        return this.statusCode;
    }
    
    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }
    
    /**
     * Stores the value even when it is null, since HashMap accepts null values; HttpClient passes
     * null for an absent header.
     */
    public void addHeader(final String s, final String s2) {
        if (this.headers != null) {
            this.headers.put(s, s2);
        }
    }
    
    public String getBody() {
        return this.body;
    }
    
    public void setBody(final String body) {
        this.body = body;
    }
    
    /**
     * A status of -1 marks a response that no request outcome has been written to yet.
     */
    public HttpResponse(final String s) {
        this.statusCode = -1;
        this.headers = new HashMap<String, Object>();
    }

    @Override
    public String toString() {
        // The output is slot 2, the body, a quote, slot 1, the status and a closing brace. A null
        // body is appended as the text null by StringBuilder, so body "ok" with status 200 gives
        // slot 2, ok, a quote, slot 1, 200 and a closing brace.
        return new StringBuilder(HttpResponse.messages[2]).append(this.body).append('\'').append(HttpResponse.messages[1]).append(this.statusCode).append('}').toString();
    }
}
