/*
 * Asks a market API for a download URL by app id. It builds a form body from four parameters in
 * sorted key order, signs it with HmacSigner, posts it with Apache HttpClient and returns the
 * response body as a string. readBody unpacks gzip bodies, and urlEncode gives the
 * percent-encoding used for both the values and the signature. Failures in the request are logged
 * and end in null.
 */
package com.android.huawei.pay.util;

import com.android.huawei.pay.http.GrowableByteBuffer;
import com.android.huawei.pay.plugin.PayLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadUrlFetcher {
    private static final String TAG = DownloadUrlFetcher.class.getSimpleName();

    /**
     * Returns null for a null or empty id, for a logged request failure, and when the response has
     * no entity or cannot be read. Otherwise it returns the body decoded in the platform default
     * charset.
     */
    public static String fetchDownloadUrl(String appId) {
        if(appId == null || "".equals(appId)) {
            return null;
        }

        String result = null;
        byte[] body = null;
        HttpClient client = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("spid", "YOUR_SP_ID");
            params.put("ts", String.valueOf(System.currentTimeMillis()));
            params.put("method", "payclient.external.getDownloadUrl");
            params.put("appid", appId);
            // Keys are sorted so the signed string has a fixed order: appid, method, spid, ts.
            String[] keys = new String[params.size()];
            params.keySet().toArray(keys);
            Arrays.sort(keys);
            StringBuilder query = new StringBuilder();
            String signature = null;
            int i;
            for(i = 0; i < keys.length; ++i) {
                String value = params.get(keys[i]);
                if(value != null) {
                    query.append(keys[i]).append("=").append(urlEncode(value)).append("&");
                }
            }

            // Every value here is non-null, so the loop leaves a trailing '&'. It is cut so the
            // signed string ends with the last value.
            i = query.length();
            if(i > 0 && query.charAt(i - 1) == '&') {
                query.deleteCharAt(i - 1);
            }

            // the sorted query is signed with HMAC-SHA1 and the secret of the setting pay.clientSecret, and sent as nspKey
            String sign = HmacSigner.hmacSha1Base64(query.toString(), System.getProperty("pay.clientSecret"));
            if(sign != null) {
                // The Base64 text is trimmed before encoding because it ends with a newline.
                signature = urlEncode(sign.trim());
            }

            // The signature is appended after signing, so it is not part of the signed text.
            query.append("&nspKey=").append(signature);
            String requestBody = query.toString();
            String charset = "UTF-8";
            String url = "http://market-api.example:8080/market/api/externalApi";
            BasicHttpParams httpParams = new BasicHttpParams();
            // Connecting may take up to 28 seconds, and each read waits up to 20 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, 28000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            client = new DefaultHttpClient(httpParams);
            HttpPost post = new HttpPost(url);
            HttpEntity entity = new ByteArrayEntity(requestBody.getBytes(charset));
            post.setEntity(entity);
            post.addHeader("Content-Type", "application/x-www-form-urlencoded");
            // Because gzip is requested, readBody must check Content-Encoding and decompress.
            post.addHeader("Accept-Encoding", "gzip");
            body = readBody(client.execute(post));
        }
        catch(IllegalArgumentException e) {
            PayLog.e(TAG + "fetchDownloadUrl error", e.toString());
        }
        catch(ClientProtocolException e) {
            PayLog.e(TAG + "fetchDownloadUrl error", e.toString());
        }
        catch(IOException e) {
            PayLog.e(TAG + "fetchDownloadUrl error", e.toString());
        }
        finally {
            // Shutting down the connection manager in finally releases the connection whether or
            // not the call succeeded. The body has already been read in full by this point.
            if(client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        if(body != null) {
            result = new String(body);
        }

        return result;
    }

    /**
     * Reads the whole entity into a GrowableByteBuffer in reads of at most 1024 bytes. Returns
     * null when there is no entity or any exception occurs.
     */
    private static byte[] readBody(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if(entity == null) {
            return null;
        }

        GrowableByteBuffer buffer = new GrowableByteBuffer();
        BufferedInputStream stream = null;
        try {
            Header contentEncoding = entity.getContentEncoding();
            String encoding = null;
            if(contentEncoding != null) {
                encoding = contentEncoding.getValue();
            }

            // Bodies marked "gzip" or "z" go through GZIPInputStream. Any other or missing
            // encoding is read raw.
            if(!"gzip".equals(encoding) && !"z".equals(encoding)) {
                stream = new BufferedInputStream(entity.getContent());
            }
            else {
                stream = new BufferedInputStream(new GZIPInputStream(entity.getContent()));
            }

            byte[] chunk = new byte[1024];
            int read;
            while((read = stream.read(chunk)) != -1) {
                buffer.append(chunk, read);
            }
        }
        catch(Exception e) {
            PayLog.e(TAG + "parseHttpResponse error!", e.toString());
            // A failed read discards any partial data and returns null. The stream is still closed
            // in finally, and errors from close are ignored.
            return null;
        }
        finally {
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException e) {
                }
            }
        }

        return buffer.toByteArray();
    }

    /**
     * Percent-encodes with UTF-8 in the form used for signing. URLEncoder turns a space into '+',
     * which then becomes %20, and leaves '*', which then becomes %2A, so "a b*" gives "a%20b%2A".
     * A literal '+' is already "%2B" and is left alone. Returns null for null input or when
     * encoding fails.
     */
    private static String urlEncode(String value) {
        String result = null;
        if(value != null) {
            try {
                value = URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("~", "%7E");
                return value;
            }
            catch(Exception e) {
                PayLog.e(TAG + "encode2utf8 error", e.toString());
            }
        }

        return result;
    }

    /**
     * Checks only that the trimmed text starts with '{' and ends with '}', so "{x}" passes. It
     * does not parse JSON, and null gives false.
     */
    public static boolean isJsonObject(String text) {
        return text != null && text.trim().startsWith("{") && text.trim().endsWith("}");
    }
}
