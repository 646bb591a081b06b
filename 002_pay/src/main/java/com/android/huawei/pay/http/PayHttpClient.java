/*
 * Builds a signed, form-encoded POST that asks a remote API for a download URL for an app id,
 * sends it with fixed timeouts and returns the reply as text. The parameters are sorted by name,
 * URL-encoded and joined, and that string is signed with HmacSigner. The signature is then
 * appended as one more field. readResponseBody drains the reply into a GrowableByteBuffer,
 * unzipping it when the server marks it as gzip. Failures are logged and reported as a null
 * result.
 */
package com.android.huawei.pay.http;

import com.android.huawei.pay.plugin.DebugLog;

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

public class PayHttpClient {

	private static final String TAG = PayHttpClient.class.getSimpleName();

	/**
	 * Returns the whole body as bytes, or null when there is no entity, the body is empty or
	 * reading throws. A stream that was opened is closed in the finally block.
	 */
	private static byte[] readResponseBody(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		GrowableByteBuffer growableByteBuffer = new GrowableByteBuffer();
		BufferedInputStream bis = null;
		try {
			Header contentEncoding = entity.getContentEncoding();
			String contentEncodingValue = contentEncoding == null ? null
					: contentEncoding.getValue();
			// Both "gzip" and "z" content encodings are read as gzip data; any other value, or
			// none, is read raw.
			if ("gzip".equals(contentEncodingValue)|| "z".equals(contentEncodingValue)) {
				bis = new BufferedInputStream(new GZIPInputStream(
						entity.getContent()));
			} else {
				bis = new BufferedInputStream(entity.getContent());
			}

			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, and each chunk is appended using the count
			// actually read, not the full 1024.
			for (int i = -1; -1 != (i = bis.read(buffer));) {
				growableByteBuffer.append(buffer, i);
			}
		} catch (Exception ex) {
			DebugLog.logError(TAG + "parseHttpResponse error!", ex.toString());
			return null;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}

		return growableByteBuffer.toByteArray();
	}

	/**
	 * encode字符串
	 */
	private static String urlEncode(String srcValue) {
		if (srcValue == null) {
			return null;
		}

		try {
			String retValue = URLEncoder.encode(srcValue, "UTF-8");
			// URLEncoder gives '+' for a space and leaves '*' as is, so both are rewritten to
			// percent form. For example, "a b*" becomes "a+b*" and then "a%20b%2A".
			retValue = retValue.replace("+", "%20");
			retValue = retValue.replace("*", "%2A");
			retValue = retValue.replace("~", "%7E");
			return retValue;
		} catch (Exception ex) {
			DebugLog.logError(TAG + "encode2utf8 error", ex.toString());
		}

		return null;
	}

	/**
	 * Only checks that the trimmed text starts with '{' and ends with '}'; the content in between
	 * is not parsed, and null gives false.
	 */
	public static boolean isJsonObject(String str) {
		if (str == null) {
			return false;
		}
		return str.trim().startsWith("{") && str.trim().endsWith("}");
	}

	public static  String getDownloadUrl(String appId) {
		byte[] result = null;
		HttpClient client = null;
		try {
			if (appId == null || "".equals(appId)){return null;}

			// 参数
			Map<String, String> pairs = new HashMap<String, String>();
			pairs.put("spid", "payClient_00001");
			pairs.put("ts", String.valueOf(System.currentTimeMillis()));
			pairs.put("method", "payclient.external.getDownloadUrl");
			pairs.put("appid", appId);

			// 先排序
			String[] keys = new String[pairs.size()];
			pairs.keySet().toArray(keys);
			// Keys are sorted so the signed string has a fixed order; with these four fields it
			// reads appid, method, spid, ts.
			Arrays.sort(keys);

			// 参数形成 string
			StringBuilder str = new StringBuilder();
			String value = null;
			for (int i = 0; i < keys.length; i++) {
				// 取参数值
				value = pairs.get(keys[i]);
				if (value == null) {
					continue;
				}
				// 参数值要encode成utf8
				value = urlEncode(value);

				// 参数名称=参数值 格式
				str.append(keys[i]).append("=").append(value);

				// 参数对之间以&分隔
				str.append("&");
			}
			// 最后一个参数不要&
			final int len = str.length();
			// The loop leaves one trailing '&', which is removed here so the signed text ends with
			// the last value.
			if (len > 0 && str.charAt(len - 1) == '&') {
				str.deleteCharAt(len - 1);
			}
			// 明文内容
			String content = str.toString();

			// HMAC签名
			String privateKey = System.getProperty("pay.hmacKey");
			// Only the sorted, joined fields are signed; the signature is appended afterwards and
			// is not part of the signed text.
			String sign = HmacSigner.hmacSha1Base64(content, privateKey);
			if (sign != null) {
				// The signature is trimmed to drop the newline that Base64 adds. It is then
				// URL-encoded because Base64 output can contain '+', '/' and '='.
				sign = sign.trim();
				sign = urlEncode(sign);
			}
			str.append("&").append("nspKey").append("=").append(sign);

			// 请求URL
			String url = "http://appmarket.example:8080/hwmarket/api/externalApi";

			// 超时设置
			BasicHttpParams httpParams = new BasicHttpParams();
			// The client allows 28 s to connect and 20 s without data on the socket before the
			// request fails with an IOException.
			HttpConnectionParams.setConnectionTimeout(httpParams, 28 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
			client = new DefaultHttpClient(httpParams);

			// 请求
			HttpPost httpPost = new HttpPost(url);
			// Content-Type
			String contentType = "application/x-www-form-urlencoded";
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
					str.toString().getBytes("UTF-8"));
			httpPost.setEntity(byteArrayEntity);
			httpPost.addHeader("Content-Type", contentType);
			httpPost.addHeader("Accept-Encoding", "gzip");

			result = readResponseBody(client.execute(httpPost));

		} catch (IllegalArgumentException localIllegalArgumentException) {
			DebugLog.logError(TAG + "getDownloadUrl error", localIllegalArgumentException.toString());
		} catch (ClientProtocolException localClientProtocolException) {
			DebugLog.logError(TAG + "getDownloadUrl error", localClientProtocolException.toString());
		} catch (IOException localIOException) {
			DebugLog.logError(TAG + "getDownloadUrl error", localIOException.toString());
		} finally {
			if (client != null) {
				// Shutting down the connection manager frees the client's connections whether the
				// request succeeded or threw.
				client.getConnectionManager().shutdown();
			}
		}
		
		// The bytes are decoded with the platform default charset; a caught exception, a missing
		// entity or an empty reply all give null.
		return result == null ? null : new String(result);
	}

}
