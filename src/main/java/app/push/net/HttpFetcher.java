/*
 * Performs HTTP GETs with retry loops. request goes through the app HttpClient and returns the
 * whole response. download calls fetchBytes repeatedly; fetchBytes uses HttpURLConnection directly
 * and returns only a complete body. Both loops keep the retry interval to 200–60000 ms, otherwise
 * using 2000, and add the same two request headers. On API levels below FROYO they also set one
 * JVM-wide system property before each attempt. All log text, header names and values come from
 * the strings table, which is filled in the static initializer before any method can run.
 */
package app.push.net;

import android.os.Build;

import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.push.sdk.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpFetcher {

    /**
     * Lookup table read by fixed index. Index 9 is the tag passed to every log call in this class.
     */
    private static final String[] strings;

    // the strings are stored XOR-encoded and decoded once when the class is loaded
    static {
        strings = new String[] {
                decode(""),      //0
                decode(""),      //1
                decode(""),      //2
                decode(""),      //3
                decode(""),      //4
                decode(""),      //5
                decode(""),      //6
                decode(""),      //7
                decode(""),      //8
                decode(""),      //9
                decode(""),      //10
                decode(""),      //11
                decode(""),      //12
                decode(""),      //13
                decode(""),      //14
                decode(""),      //15
                decode(""),      //16
                decode(""),      //17
                decode(""),      //18
                decode("")       //19
        };
    }

    /**
     * XOR each char with a five-char repeating key; the first char is always processed
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 87;
                    break;
            }
            // XOR is its own inverse, so applying the same key sequence twice gives back the
            // input.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        // Interning lets equal results share one instance in the JVM string pool.
        return new String(chars).intern();
    }

    /**
     * send out and collect the response of a request
     *
     * @param url                the request url
     * @param retries            ignored, up to five retries are made
     * @param timeIntervalMillis the time interval between a failure and the next retry
     * @return the last response received, or null if none was received
     */
    public static HttpResponse request(String url, int retries, long timeIntervalMillis) {
        Logger2.debug(strings[9],
                new StringBuilder(strings[19]).append(url).toString());

        // The caller's value is overwritten, so each call makes one attempt plus five retries, six
        // attempts in all, unless a 200 arrives sooner.
        retries = 5;
        // Intervals outside 200 to 60000 ms fall back to 2000. For example, 100 becomes 2000,
        // while 5000 is kept.
        if (200 > timeIntervalMillis || 60000 < timeIntervalMillis) {
            timeIntervalMillis = 2000;
        }

        HttpResponse resp = null;
        int errCount = 0;
        while (true) {
            try {
                // A fresh request object is built on every attempt, so the headers are never added
                // twice.
                HttpRequest req = new HttpRequest(url);
                req.addHeader(strings[3],
                        strings[11]);
                req.addHeader(strings[4],
                        strings[16]);
                // Build.VERSION.SDK is the API level as a string; it is parsed on each attempt and
                // compared with FROYO (8). The property set here is process-wide and stays set
                // after the call returns.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    System.setProperty(strings[13], strings[10]);
                }

                // resp keeps the last response obtained, even a non-200 one, for the final return.
                resp = HttpClient.get(null, req);
                final int status = resp.getStatusCode();
                Logger2.info(strings[9],
                        new StringBuilder(strings[14])
                                .append(status).toString());
                // Only status 200 ends the loop early. Any other status, 4xx included, is retried
                // just like an exception.
                if (status == 200) {
                    return resp;
                }
            }
            catch (Exception e) {
                // Failures are only logged. Control falls through to the retry decision, and resp
                // keeps any value from an earlier attempt.
                Logger2.error(strings[9],
                        strings[15], e);
            }
            catch (AssertionError e) {
                Logger2.error(strings[9],
                        new StringBuilder(strings[18])
                                .append(e.toString()).toString());
            }

            if (errCount < retries) {
                errCount++;
                try {//retry
                    // The wait is fixed here, unlike in fetchBytes. An interrupt ends the wait
                    // early, clears the interrupt status and the loop continues.
                    Thread.sleep(timeIntervalMillis);
                }
                catch (InterruptedException e1) {
                }
            }
            else {
                break;//failed
            }
        }
        // Reached only after six failed attempts. It is null if no attempt got a response,
        // otherwise the last non-200 response.
        return resp;
    }

    /**
     * download a binary file, making up to four attempts
     *
     * @param url                the file url
     * @param retries            ignored
     * @param timeIntervalMillis ignored
     * @param retryCount         ignored
     * @return the binary file contents, or null if failed
     */
    public static byte[] download(String url, int retries, long timeIntervalMillis, int retryCount) {
        byte[] data = null;
        // Each pass calls fetchBytes with five retries and a 5000 ms base. That backoff waits 5,
        // 10, 15, 20 and 25 s, so a failing pass sleeps 75 s. Four failing passes mean 24
        // connection attempts and about 300 s asleep. A null pass is repeated even when it came
        // from a 400 or 404.
        for (int attempt = 0; attempt < 4; attempt++) {
            if ((data = fetchBytes(url, 5, 5000)) != null) {
                break;
            }
        }
        return data;
    }

    /**
     * send out and collect the response of a request
     *
     * @param url                the request url
     * @param retries            the maximum retries when the http request has failed
     * @param timeIntervalMillis the time interval between a failure and the next retry
     * @return the collected response bytes, or null if the request has failed
     */
    private static byte[] fetchBytes(String url, int retries, long timeIntervalMillis) {

        // Retry counts outside 1 to 10 become 1. For example, 0 or 11 gives one retry, two
        // attempts in all.
        if (0 >= retries || 10 < retries) {
            retries = 1;
        }

        if (200 > timeIntervalMillis || 60000 < timeIntervalMillis) {
            timeIntervalMillis = 2000;
        }

        Logger2.debug(strings[9],
                new StringBuilder(strings[7]).append(url).toString());

        HttpURLConnection connection = null;
        InputStream in = null;
        // Holds the last status read, or -1 if none; the branch after the loop is chosen from it.
        int code = -1;
        byte[] contents = null;
        // Declared Content-Length of the 200 response, checked after the loop to reject a short
        // body.
        int len = 0;
        int errCount = 0;
        while (true) {
            try {
                URL host = new URL(url);

                connection = (HttpURLConnection) host.openConnection();
                connection.setRequestProperty(strings[4],
                        strings[16]);
                connection.addRequestProperty(strings[3],
                        strings[11]);
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    System.setProperty(strings[13], strings[10]);
                }

                // getResponseCode sends the request, so connection failures surface here and go to
                // the catch blocks.
                code = connection.getResponseCode();
                Logger2.info(strings[9],
                        new StringBuilder(strings[14])
                                .append(code).toString());
                if (code == 200) {
                    // getContentLength returns -1 when the length is unknown, so such a body is
                    // never rejected as short below.
                    len = connection.getContentLength();
                    in = connection.getInputStream();
                    if (in != null) {
                        contents = HttpClient.readStream(in);
                    }
                    // The finally block still runs on this break, closing the stream and
                    // disconnecting after the body is already in contents.
                    break;//success
                }
                // 400 and 404 leave the loop without retrying. Other non-200 codes fall through to
                // the retry step.
                if (code == 400 || code == 404) {
                    break;//not retried, reported below
                }
            }
            catch (SSLPeerUnverifiedException e) {
                // A peer-verification failure is logged at verbose level only, then retried like
                // any other failure.
                Logger2.verbose(strings[9],
                        strings[6]);
            }
            catch (Exception e) {
                Logger2.error(strings[9],
                        strings[15], e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            if (errCount < retries) {
                errCount++;
                // Backoff grows linearly. With a 5000 ms interval the retries wait 5000, 10000,
                // 15000 ms and so on.
                long timeout = errCount * timeIntervalMillis;
                try {//retry
                    Thread.sleep(timeout);
                }
                catch (InterruptedException e1) {
                }
            }
            else {
                // Exhausted retries return here, so the code after the loop only sees 200, 400 or
                // 404.
                return null;//failed
            }
        }

        if (200 == code) {
            try {
                // A body is kept only if the declared length is nonzero and at least that many
                // bytes were read. For example, len 1024 with 900 bytes read is dropped, while len
                // -1 keeps whatever was read.
                if (0 != len) {
                    if (contents.length < len) {
                        Logger2.debug(strings[9],
                                strings[17]);
                        contents = null;
                    }
                }
                else {
                    // A declared length of zero counts as failure and yields null.
                    Logger2.debug(strings[9],
                            strings[12]);
                    contents = null;
                }
            }
            catch (Exception e) {
                // Any exception while checking the body is logged and yields null.
                Logger2.error(strings[9],
                        strings[2], e);
                contents = null;
            }
        }
        else if (400 == code) {
            // 400 and 404 are logged with the url and give null.
            Logger2.debug(strings[9],
                    new StringBuilder(strings[8])
                            .append(url).toString());
            contents = null;
        }
        else if (404 == code) {
            Logger2.debug(strings[9],
                    new StringBuilder(strings[0])
                            .append(url).toString());
            contents = null;
        }
        else {
            Logger2.debug(strings[9],
                    new StringBuilder(strings[5])
                            .append(code)
                            .append(strings[1])
                            .append(url).toString());
            contents = null;
        }

        return contents;
    }
}
