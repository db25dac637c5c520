/*
 * Sends GET and POST requests through HttpURLConnection and reports every handled outcome as an
 * HttpResponse instead of throwing. post and get follow one path. openConnection picks a direct or
 * HTTP-proxy connection from the active network, and HTTPS connections receive the SSL context
 * that initSsl rebuilds on each call. applyRequest then copies headers and timeouts, the body is
 * read if the request asks for it, and readResponseHeaders copies the status and two headers.
 * Failures become synthetic status codes from 2998 to 3007 with a message body. The static SSL
 * fields and the handshake flag are shared by all calls.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.sdk.log.AppLog;

import app.sdk.util.HeaderFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class HttpClient
{
    /**
     * Shared SSL context installed on HTTPS connections; initSsl replaces it on every HTTPS
     * request, and it stays null until the first successful getInstance.
     */
    private static SSLContext sslContext;
    /**
     * post and get cast this to HostnameVerifier when it is non-null, but initSsl only ever
     * assigns it null, so HTTPS connections keep their default hostname verifier.
     */
    private static TrustManager trustManager;
    /**
     * Charset used both to decode response bodies and to URL-encode form values in encodeForm; the
     * static block assigns it once.
     */
    public static final String CHARSET;
    /**
     * Set to true when post or get fails with an SSLHandshakeException; no code in this class
     * clears it.
     */
    private static boolean sslHandshakeFailed;
    /**
     * Host of the HTTP proxy that openConnection uses on port 80.
     */
    public static final String PROXY_HOST;
    
    /**
     * Fixed-index string table used by all methods. Slot 21 is the request method name for post,
     * and slot 13 is the first argument of every AppLog.error call. Slots 6, 8 and 9 are the
     * system service, permission and SSL protocol names, and slots 0 to 3 are header keys. Slots
     * 4, 5 and 7 are the extra-info values, slot 22 is a date pattern, and the rest are log
     * prefixes and error bodies.
     */
    private static final String[] messages;
    // Decodes the obfuscated string table, the proxy host and the charset.
    static {
        // Produces PROXY_HOST, CHARSET and 23 table slots in a fixed order. Each encoded string is
        // turned into chars, each char is XORed with a key chosen by its index mod 5, and the
        // result is interned and routed by stage.
        String[] decoded = new String[23];
        String encoded = "";
        String[] target = decoded;
        String charset = null;
        String proxyHost = null;
        // Starting at stage 22 sends the first result to proxyHost, and stage 23 then takes
        // charset and sets stage -1. After that, default fills slot 0, each case k fills slot k+1,
        // and case 21 fills slot 22 and leaves the outer loop.
        int stage = 22;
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
            // Each pass through the XOR branch handles one char, because the inner loop breaks
            // after a single step whenever length is non-zero. pos then advances by one until it
            // reaches length and the string is complete.
            while (true) {
                if (xorPending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char c = chars[pos];
                        int mod = keyIndex % 5;
                        // The five keys cycle with the char index, so chars 0 and 5 share a key,
                        // as do chars 1 and 6.
                        chars[pos] = (char) (c ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 108 : 102 : 121 : 5 : 1));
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
                    switch (stage) {
                        case 0:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 1;
                            slot = 2;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 2;
                            slot = 3;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 3;
                            slot = 4;
                            continue decode;
                        case 3:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 4;
                            slot = 5;
                            continue decode;
                        case 4:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 5;
                            slot = 6;
                            continue decode;
                        case 5:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 6;
                            slot = 7;
                            continue decode;
                        case 6:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 7;
                            slot = 8;
                            continue decode;
                        case 7:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 8;
                            slot = 9;
                            continue decode;
                        case 8:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 9;
                            slot = 10;
                            continue decode;
                        case 9:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 10;
                            slot = 11;
                            continue decode;
                        case 10:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 11;
                            slot = 12;
                            continue decode;
                        case 11:
                            target[slot] = value;
                            slot = 13;
                            encoded = "";
                            target = decoded;
                            stage = 12;
                            continue decode;
                        case 12:
                            target[slot] = value;
                            slot = 14;
                            stage = 13;
                            encoded = "";
                            break;
                        case 13:
                            target[slot] = value;
                            slot = 15;
                            stage = 14;
                            encoded = "";
                            break;
                        case 14:
                            target[slot] = value;
                            slot = 16;
                            stage = 15;
                            encoded = "";
                            break;
                        case 15:
                            target[slot] = value;
                            slot = 17;
                            stage = 16;
                            encoded = "";
                            break;
                        case 16:
                            target[slot] = value;
                            slot = 18;
                            stage = 17;
                            encoded = "";
                            break;
                        case 17:
                            target[slot] = value;
                            slot = 19;
                            stage = 18;
                            encoded = "";
                            break;
                        case 18:
                            target[slot] = value;
                            slot = 20;
                            stage = 19;
                            encoded = "";
                            break;
                        case 19:
                            target[slot] = value;
                            slot = 21;
                            stage = 20;
                            encoded = "";
                            break;
                        case 20:
                            target[slot] = value;
                            stage = 21;
                            encoded = "";
                            target = decoded;
                            slot = 22;
                            continue decode;
                        case 21:
                            target[slot] = value;
                            break decode;
                        case 22:
                            proxyHost = value;
                            encoded = "";
                            stage = 23;
                            continue decode;
                        case 23:
                            charset = value;
                            stage = -1;
                            encoded = "";
                            continue decode;
                        default:
                            target[slot] = value;
                            encoded = "";
                            target = decoded;
                            stage = 0;
                            slot = 1;
                            continue decode;
                    }
                    // Cases 12 to 19 break out of the switch instead of using continue decode.
                    // They land here, leave the inner loop and let the outer loop start the next
                    // string, which has the same effect.
                    target = decoded;
                    break;
                }
                xorPending = 1;
            }
        }
        PROXY_HOST = proxyHost;
        CHARSET = charset;
        messages = decoded;
        HttpClient.sslContext = null;
        HttpClient.trustManager = null;
        // Constructing the format parses slot 22 as a pattern, so an invalid pattern throws
        // IllegalArgumentException and class initialization fails.
        new SimpleDateFormat(HttpClient.messages[22], Locale.ENGLISH);
    }
    
    /**
     * Returns null only for a null request; otherwise it returns a response carrying either the
     * server's status and body or one of the synthetic failure codes. Errors other than
     * StackOverflowError still propagate after the finally block disconnects.
     */
    public static HttpResponse post(final Context context, final HttpRequest httpRequest) {
        HttpURLConnection openConnection = null;
        if (httpRequest == null) {
            return null;
        }
        // Created before connecting so that every catch block can fill it in.
        final HttpResponse httpResponse = new HttpResponse(httpRequest.getUrl());
        try {
            try {
                openConnection = openConnection(context, httpRequest.getUrl());
                if (openConnection instanceof HttpsURLConnection) {
                    // Runs on every HTTPS request and replaces the shared context that concurrent
                    // requests also read.
                    initSsl();
                    if (HttpClient.sslContext != null) {
                        ((HttpsURLConnection)openConnection).setSSLSocketFactory(HttpClient.sslContext.getSocketFactory());
                    }
                    if (HttpClient.trustManager != null) {
                        ((HttpsURLConnection)openConnection).setHostnameVerifier((HostnameVerifier)HttpClient.trustManager);
                    }
                }
                // Headers and timeouts must be set before getOutputStream or getResponseCode
                // connects. HttpURLConnection rejects request properties after connecting with an
                // IllegalStateException, which would land in the Exception handler as 3006.
                applyRequest(httpRequest, openConnection);
                openConnection.setRequestMethod(HttpClient.messages[21]);
                // getOutputStream throws unless doOutput is true. A request with no body bytes
                // still goes out as POST when the response code is read.
                openConnection.setDoOutput(true);
                openConnection.setDoInput(true);
                final byte[] bodyBytes = httpRequest.getBodyBytes();
                if (bodyBytes != null) {
                    openConnection.getOutputStream().write(bodyBytes);
                }
                // With readBody false the body is never read, but readResponseHeaders still calls
                // getResponseCode, so the request is still sent and the status recorded.
                if (httpRequest.isReadBody()) {
                    final byte[] stream = readBody(openConnection);
                    if (stream != null) {
                        // A null stream, such as an error status whose error stream is null,
                        // leaves the body null.
                        httpResponse.setBody(new String(stream, HttpClient.CHARSET));
                    }
                }
                // Runs after the body read; HttpURLConnection caches the response code, so calling
                // getResponseCode again here does not repeat the request.
                readResponseHeaders(openConnection, httpResponse);
            }
            catch (MalformedURLException obj) {
                AppLog.error(HttpClient.messages[13], new StringBuilder(HttpClient.messages[11]).append(obj.getMessage()).toString());
                httpResponse.setStatusCode(3004);
                httpResponse.setBody(HttpClient.messages[18]);
            }
            catch (IOException ex) {
                // 2998 is the fallback for any other IOException, and the three subtype checks
                // overwrite it. For example, a timeout becomes 3001 with body slot 10, and an
                // unresolved host becomes 3003 with slot 12.
                httpResponse.setStatusCode(2998);
                httpResponse.setBody(HttpClient.messages[19]);
                if (ex instanceof SocketTimeoutException) {
                    httpResponse.setStatusCode(3001);
                    httpResponse.setBody(HttpClient.messages[10]);
                }
                else if (ex instanceof UnknownHostException) {
                    httpResponse.setStatusCode(3003);
                    httpResponse.setBody(HttpClient.messages[12]);
                }
                else if (ex instanceof SSLHandshakeException) {
                    httpResponse.setStatusCode(3005);
                    httpResponse.setBody(HttpClient.messages[17]);
                    // Records the failure in the shared static flag, which stays set for later
                    // calls.
                    HttpClient.sslHandshakeFailed = true;
                }
                AppLog.error(HttpClient.messages[13], new StringBuilder(HttpClient.messages[16]).append(ex.getMessage()).toString());
            }
            catch (Exception obj2) {
                AppLog.error(HttpClient.messages[13], new StringBuilder(HttpClient.messages[15]).append(obj2.getMessage()).toString());
                httpResponse.setStatusCode(3006);
                httpResponse.setBody(new StringBuilder(HttpClient.messages[14]).append(obj2.getMessage()).toString());
            }
            catch (StackOverflowError obj3) {
                AppLog.error(HttpClient.messages[13], HttpClient.messages[20]);
                httpResponse.setStatusCode(3007);
                httpResponse.setBody(HttpClient.messages[20]);
            }
        }
        finally {
            // The connection stays null if the URL could not be opened, hence the check;
            // disconnecting in finally releases it on both success and failure.
            if (openConnection != null) {
                openConnection.disconnect();
            }
        }
        return httpResponse;
    }
    
    /**
     * Same flow and failure codes as post, but no method is set, so HttpURLConnection's default
     * GET is used, and no body is written even when the request has one.
     */
    public static HttpResponse get(final Context context, final HttpRequest httpRequest) {
        HttpURLConnection openConnection = null;
        if (httpRequest == null) {
            return null;
        }
        final HttpResponse httpResponse = new HttpResponse(httpRequest.getUrl());
        try {
            try {
                openConnection = openConnection(context, httpRequest.getUrl());
                if (openConnection instanceof HttpsURLConnection) {
                    initSsl();
                    if (HttpClient.sslContext != null) {
                        ((HttpsURLConnection)openConnection).setSSLSocketFactory(HttpClient.sslContext.getSocketFactory());
                    }
                    if (HttpClient.trustManager != null) {
                        ((HttpsURLConnection)openConnection).setHostnameVerifier((HostnameVerifier)HttpClient.trustManager);
                    }
                }
                applyRequest(httpRequest, openConnection);
                if (httpRequest.isReadBody()) {
                    final byte[] stream = readBody(openConnection);
                    if (stream != null) {
                        httpResponse.setBody(new String(stream, HttpClient.CHARSET));
                    }
                }
                readResponseHeaders(openConnection, httpResponse);
            }
            catch (MalformedURLException obj) {
                AppLog.error(HttpClient.messages[13], new StringBuilder(HttpClient.messages[11]).append(obj.getMessage()).toString());
                httpResponse.setStatusCode(3004);
                httpResponse.setBody(HttpClient.messages[18]);
            }
            catch (IOException ex) {
                httpResponse.setStatusCode(2998);
                httpResponse.setBody(HttpClient.messages[19]);
                if (ex instanceof SocketTimeoutException) {
                    httpResponse.setStatusCode(3001);
                    httpResponse.setBody(HttpClient.messages[10]);
                }
                else if (ex instanceof UnknownHostException) {
                    httpResponse.setStatusCode(3003);
                    httpResponse.setBody(HttpClient.messages[12]);
                }
                else if (ex instanceof SSLHandshakeException) {
                    httpResponse.setStatusCode(3005);
                    httpResponse.setBody(HttpClient.messages[17]);
                    HttpClient.sslHandshakeFailed = true;
                }
                AppLog.error(HttpClient.messages[13], new StringBuilder(HttpClient.messages[16]).append(ex.getMessage()).toString());
            }
            catch (Exception obj2) {
                AppLog.error(HttpClient.messages[13], new StringBuilder(HttpClient.messages[15]).append(obj2.getMessage()).toString());
                httpResponse.setStatusCode(3006);
                httpResponse.setBody(new StringBuilder(HttpClient.messages[14]).append(obj2.getMessage()).toString());
            }
            catch (StackOverflowError obj3) {
                AppLog.error(HttpClient.messages[13], HttpClient.messages[20]);
                httpResponse.setStatusCode(3007);
                httpResponse.setBody(HttpClient.messages[20]);
            }
        }
        finally {
            if (openConnection != null) {
                openConnection.disconnect();
            }
        }
        return httpResponse;
    }
    
    /**
     * Builds form text from the map in its iteration order, appending each key as is and
     * URL-encoding only its value with CHARSET. A null or empty map yields an empty string. A null
     * value makes URLEncoder throw; the exception is printed and the text built so far is
     * returned.
     */
    public static String encodeForm(final Map<String, String> map) {
        final StringBuilder sb = new StringBuilder("");
        if (map != null && map.size() > 0) {
            final Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    final Map.Entry<String, String> entry = iterator.next();
                    sb.append(entry.getKey());
                    sb.append("");
                    sb.append(URLEncoder.encode(entry.getValue(), HttpClient.CHARSET));
                    if (iterator.hasNext()) {
                        sb.append("");
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    /**
     * Opens a connection for spec and casts it to HttpURLConnection. It routes through the HTTP
     * proxy only when the context is non-null, the permission named by slot 8 is granted, and the
     * active network qualifies. new URL throws MalformedURLException for a bad spec, and the cast
     * throws ClassCastException for a non-HTTP scheme; both are left to the caller.
     */
    public static HttpURLConnection openConnection(final Context context, final String spec) throws IOException {
        final URL url = new URL(spec);
        URLConnection openConnection;
        Label_0114: {
            // Non-Wi-Fi networks whose extra info matches one of the configured values go through the HTTP proxy.
            if (context != null && context.getPackageManager().checkPermission(HttpClient.messages[8], context.getPackageName()) == 0) {
                // getActiveNetworkInfo returns null when no network is active, which falls through
                // to a direct connection.
                final NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(HttpClient.messages[6])).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.getType() != 1) {
                    // A null extra info, or one matching none of slots 4, 5 and 7, also falls
                    // through to a direct connection.
                    final String extraInfo = activeNetworkInfo.getExtraInfo();
                    if (extraInfo != null && (extraInfo.equals(HttpClient.messages[4]) || extraInfo.equals(HttpClient.messages[5]) || extraInfo.equals(HttpClient.messages[7]))) {
                        openConnection = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(HttpClient.PROXY_HOST, 80)));
                        break Label_0114;
                    }
                }
            }
            // Any case that does not break out of the labelled block reaches this direct
            // connection, which uses the system's default proxy selection.
            openConnection = url.openConnection();
        }
        return (HttpURLConnection)openConnection;
    }
    
    /**
     * Copies the status code and two headers into the response: the server header named by slot 2
     * is stored under key slot 1, and the one named by slot 3 under key slot 0. getHeaderField
     * returns null for an absent header, and that null is stored as is. getResponseCode may throw
     * IOException, which reaches the caller's handler.
     */
    private static void readResponseHeaders(final HttpURLConnection httpURLConnection, final HttpResponse httpResponse) throws IOException {
        if (httpURLConnection == null) {
            return;
        }
        httpResponse.setStatusCode(httpURLConnection.getResponseCode());
        httpResponse.addHeader(HttpClient.messages[1], httpURLConnection.getHeaderField(HttpClient.messages[2]));
        httpResponse.addHeader(HttpClient.messages[0], httpURLConnection.getHeaderField(HttpClient.messages[3]));
    }
    
    /**
     * Negative timeouts, including HttpRequest's default of -1, leave the connection's own default
     * in place. 0 is passed on and means no timeout in HttpURLConnection.
     */
    private static void applyRequest(final HttpRequest httpRequest, final HttpURLConnection httpURLConnection) {
        if (httpRequest == null || httpURLConnection == null) {
            return;
        }
        applyHeaders(httpRequest.getHeaders(), httpURLConnection);
        if (httpRequest.getConnectTimeout() >= 0) {
            httpURLConnection.setConnectTimeout(httpRequest.getConnectTimeout());
        }
        if (httpRequest.getReadTimeout() >= 0) {
            httpURLConnection.setReadTimeout(httpRequest.getReadTimeout());
        }
    }
    
    /**
     * Builds a fresh context for the protocol in slot 9; the null key and trust manager arguments
     * make init use the platform defaults. If getInstance throws, sslContext keeps its previous
     * value and the exception is only printed.
     */
    public static void initSsl() {
        try {
            HttpClient.trustManager = null;
            (HttpClient.sslContext = SSLContext.getInstance(HttpClient.messages[9])).init(null, null, new SecureRandom());
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        catch (KeyManagementException ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * Copies each header onto the connection unless HeaderFilter.isExcluded rejects its name;
     * setRequestProperty replaces any value already set under that name. A null key that passes
     * the filter makes setRequestProperty throw NullPointerException, which post and get report as
     * 3006.
     */
    public static void applyHeaders(final Map<String, String> map, final HttpURLConnection httpURLConnection) {
        if (map == null || map.size() == 0 || httpURLConnection == null) {
            return;
        }
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            if (!HeaderFilter.isExcluded(entry.getKey())) {
                httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }
    
    /**
     * For example, a 404 reads the error stream. A response with no error body returns null, so
     * the caller leaves the response body unset.
     */
    private static byte[] readBody(final HttpURLConnection httpURLConnection) throws IOException {
        // An error status has no input stream; its body, if any, is the error stream.
        final InputStream body = httpURLConnection.getResponseCode() < 400 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
        return body == null ? null : readStream(body);
    }
    
    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1, then
     * closes it. read may return fewer bytes, so only the count returned is written. A 2500-byte
     * body typically takes three reads of 1024, 1024 and 452, and the whole body is held in
     * memory.
     */
    public static byte[] readStream(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] array = new byte[1024];
        while (true) {
            final int read = inputStream.read(array);
            if (read == -1) {
                break;
            }
            byteArrayOutputStream.write(array, 0, read);
        }
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }
}
