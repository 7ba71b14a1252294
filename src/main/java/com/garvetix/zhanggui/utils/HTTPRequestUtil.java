/*
 * Sends HTTP requests and turns the outcomes it handles into a String: either the raw body of a
 * 200 reply or the fixed JSON text in HTTP_FAIL_RESULT. httpGetInfo and httpPostInfo send GET or
 * form-encoded POST requests through a newly built Apache DefaultHttpClient. The requestAES
 * overloads build a JSON body from a parameter map, pass it through JSONUtil.formatJsonAES when a
 * key is given, and POST it over HttpsURLConnection via httpsInfoAES. The Apache-based paths share
 * httpResponseProcess to turn a response into a string, and each call builds and shuts down its
 * own client, so no connection is kept between calls. The HttpsURLConnection paths replace the
 * process-wide default SSL socket factory on each call.
 */
package com.garvetix.zhanggui.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * All members are static, and each request method blocks the calling thread until the reply
 * arrives or a timeout fires.
 */
public class HTTPRequestUtil {

    private static final String TAG = HTTPRequestUtil.class.getSimpleName();
    /**
     * Returned instead of a response body when a request fails in a caught way or the status is
     * not 200. It is a JSON object with status -1 and a msg, so callers that parse the body as
     * JSON see a failure status rather than an exception.
     */
    private static final String HTTP_FAIL_RESULT = "{\"status\":-1,\"msg\":\"网络无法连接\"}";
    /**
     * Default connect timeout in milliseconds (5 s), used only by the three-argument requestAES.
     */
    private static int CONNECTION_TIMEOUT = 5000;
    /**
     * Default read timeout in milliseconds (30 s), used only by the same overload.
     */
    private static int SO_TIMEOUT = 30000;

    /**
     * Builds a new DefaultHttpClient that carries only the two timeouts and issues a GET. A
     * malformed URL, a protocol error or an I/O failure all map to the same failure text; connect
     * and read timeouts surface as IOException subclasses.
     */
    public static String httpGetInfo(String url, int connection_timeout, int so_timeout) {
        String result = null;
        DefaultHttpClient httpClient = null;

        try {
            Log.d(TAG, "get url:" + url);
            // new URI throws URISyntaxException before any client exists, so httpClient stays null
            // and the finally block skips the shutdown.
            HttpGet httpGet = new HttpGet(new URI(url));
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, connection_timeout);
            HttpConnectionParams.setSoTimeout(params, so_timeout);
            httpClient = new DefaultHttpClient(params);
            HttpResponse httpResponse = httpClient.execute(httpGet);

            result = httpResponseProcess(httpResponse);

        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            result = HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            result = HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            result = HTTP_FAIL_RESULT;
        } finally {
            if (httpClient != null) {
                // Shutting down the connection manager releases the socket. The client is never
                // reused, so every call pays for a fresh connection setup.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    /**
     * Sends paramList as a UTF-8 form body; for example, the pairs (a,1) and (b,"x y") become
     * a=1&b=x+y. Failures are handled the same way as in httpGetInfo.
     */
    public static String httpPostInfo(String url, List<NameValuePair> paramList, int connection_timeout, int so_timeout) {
        String result = null;
        DefaultHttpClient httpClient = null;

        try {
            Log.d(TAG, "post url:" + url);
            // The entity is built before the URI, so a URL error still leaves httpClient null. An
            // unsupported charset would surface as an IOException subclass and be reported as a
            // network failure.
            HttpEntity httpEntity = new UrlEncodedFormEntity(paramList, "UTF-8");
            HttpPost httpPost = new HttpPost(new URI(url));
            httpPost.setEntity(httpEntity);
            // Because the request already carries this header, the client does not add the
            // entity's own Content-Type, so the server sees this value with the explicit charset.
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=\"UTF-8\"");
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, connection_timeout);
            HttpConnectionParams.setSoTimeout(params, so_timeout);
            httpClient = new DefaultHttpClient(params);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            result = httpResponseProcess(httpResponse);

        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            result = HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            result = HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            result = HTTP_FAIL_RESULT;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    /**
     * 请求返回数据,AES加密
     *
     * @param url             请求url
     * @param paramMap        请求参数
     * @param encryptKey      密钥
     * @return 返回信息
     */
    public static String requestAES(String url, Map<String, ?> paramMap, String encryptKey) {

        // Delegates to httpsInfoAES with the class defaults of 5000 ms connect and 30000 ms read
        // timeout.
        return httpsInfoAES(url, paramMap, encryptKey, CONNECTION_TIMEOUT, SO_TIMEOUT);
    }

    /**
     * Same as the three-argument form but takes the timeouts from the caller, in milliseconds. The
     * url must use https: httpsInfoAES casts the opened connection to HttpsURLConnection, and a
     * plain http URL makes that cast throw a ClassCastException that nothing here catches.
     */
    public static String requestAES(String url, Map<String, ?> paramMap, String encryptKey,
                                    int connection_timeout, int so_timeout) {

        return httpsInfoAES(url, paramMap, encryptKey, connection_timeout, so_timeout);
    }

    /**
     * JSON counterpart of httpPostInfo that sends the parameter map as an application/json body
     * through the client from getHttpClient. With a non-empty key, the object returned by
     * JSONUtil.formatJson is sent instead of the plain map.
     */
    private static String httpInfo(String url, Map<String, ?> paramMap,
                                   String key, int connection_timeout, int so_timeout) {
        String result = null;
        DefaultHttpClient httpClient = getHttpClient(so_timeout, connection_timeout);
        JSONObject jsonObject = null;

        // A null or empty key skips formatting, and the map's entries go out as a plain JSON
        // object.
        if (key != null && StringUtils.isNotEmpty(key)) {
            JSONObject jsonParameter = new JSONObject(paramMap);
            jsonObject = JSONUtil.formatJson(jsonParameter, key);
        } else {
            jsonObject = new JSONObject(paramMap);
        }

        try {
            HttpEntity httpEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            HttpPost httpPost = new HttpPost(new URI(url));
            httpPost.setEntity(httpEntity);
            httpPost.addHeader("content-type", "application/json");

            HttpResponse httpResponse = httpClient.execute(httpPost);

            result = httpResponseProcess(httpResponse);

        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            result = HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            result = HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            result = HTTP_FAIL_RESULT;
        } finally {
            // No null check is needed because getHttpClient returns a client on every path,
            // including its exception fallback.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * AES加密
     */
    private static String httpInfoAES(String url, Map<String, ?> paramMap,
                                      String key, int connection_timeout, int so_timeout) {
        // Works exactly like httpInfo, except that a non-empty key sends the object through
        // JSONUtil.formatJsonAES.
        String result = null;
        DefaultHttpClient httpClient = getHttpClient(so_timeout, connection_timeout);
        JSONObject jsonObject = null;
        if (key != null && StringUtils.isNotEmpty(key)) {
            jsonObject = new JSONObject(paramMap);
            jsonObject = JSONUtil.formatJsonAES(jsonObject, key);

        } else {
            jsonObject = new JSONObject(paramMap);
        }

        try {
            HttpEntity httpEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            HttpPost httpPost = new HttpPost(new URI(url));
            httpPost.setEntity(httpEntity);
            httpPost.addHeader("content-type", "application/json");

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Logs the response object at error level on every call, before the status is checked.
            Log.e("httpResponse",""+httpResponse.toString());

            result = httpResponseProcess(httpResponse);

        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            result = HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            result = HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            result = HTTP_FAIL_RESULT;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * The arguments come in the order read timeout, then connect timeout, the reverse of the other
     * methods' parameter lists. The client's thread-safe connection manager maps http to port 80
     * and https to port 443 with the library's default SSL socket factory, and requests use
     * HTTP/1.1 with UTF-8 as the content charset.
     */
    public static DefaultHttpClient getHttpClient(int so_timeout, int connection_timeout) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(params, connection_timeout);
            HttpConnectionParams.setSoTimeout(params, so_timeout);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure during setup yields a plain DefaultHttpClient without the configured
            // timeouts, protocol version or charset. Requests still run, but on the library's
            // defaults.
            return new DefaultHttpClient();
        }
    }

    /**
     * Only status 200 yields the body. A 404, a 500 and every other code produce HTTP_FAIL_RESULT
     * and differ only in what is logged, so a 204 or an unfollowed 3xx also counts as a failure.
     */
    private static String httpResponseProcess(HttpResponse httpResponse) throws IOException {

        String r = "";

        int httpReturn = httpResponse.getStatusLine().getStatusCode();
        Log.e("httpReturn",""+httpReturn);
        if (httpReturn == HttpStatus.SC_OK) {

            HttpEntity entity = httpResponse.getEntity();
            // The body is decoded with the charset named in the response's Content-Type, or the
            // library default when none is given. An IOException while reading propagates to the
            // caller's catch block.
            r = EntityUtils.toString(entity);
            Log.i(TAG, "http return sucess:" + r);

        } else if (httpReturn == HttpStatus.SC_NOT_FOUND) {
            Log.e(TAG, "http return 404");
            r = HTTP_FAIL_RESULT;
        } else if (httpReturn == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            Log.e(TAG, "http return 500");
            r = HTTP_FAIL_RESULT;
        } else {
            Log.e(TAG, " http return " + httpReturn);
            r = HTTP_FAIL_RESULT;
        }
        return r;
    }

    /**
     * HttpsURLConnection variant of httpInfo: it builds the JSON (through JSONUtil.formatJson when
     * a key is given), POSTs it as UTF-8 JSON and returns the body only for status 200. Any other
     * status, or a caught exception, falls through to HTTP_FAIL_RESULT.
     */
    private static String httpsInfo(String url, Map<String, ?> paramMap,
                                    String key, int connection_timeout, int so_timeout) {
        String s = "";
        HttpsURLConnection conn = null;
        DataOutputStream out = null;
        JSONObject jsonObject = null;

        if (key != null && StringUtils.isNotEmpty(key)) {
            JSONObject jsonParameter = new JSONObject(paramMap);
            jsonObject = JSONUtil.formatJson(jsonParameter, key);
        } else {
            jsonObject = new JSONObject(paramMap);
        }

        Log.d(TAG, "=====================================================");
        Log.d(TAG, "=====================================================");

        SSLContext sslCtx = null;
        try {
            sslCtx = SSLContext.getInstance("TLS");
            // 初始化, 使用系统默认的证书校验
            sslCtx.init(null, null, null);
            // This replaces the process-wide default factory, so it applies to every
            // HttpsURLConnection opened afterwards anywhere in the process, not only this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslCtx.getSocketFactory());
            URL hUrl = new URL(url);
            conn = (HttpsURLConnection) hUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connection_timeout);
            conn.setReadTimeout(so_timeout);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // Timeouts and headers must be set before connect, because request properties cannot
            // be changed once the connection is established.
            conn.connect();

            out = new DataOutputStream(conn.getOutputStream());
            // The body is encoded as UTF-8 bytes to match the JSON content type, and write sends
            // all of them in one call.
            byte[] content = jsonObject.toString().getBytes("utf-8");
            out.write(content, 0, content.length);
            out.flush();
            out.close(); // flush and close

            // getResponseCode blocks until the reply arrives, bounded by the read timeout set
            // above.
            if (conn.getResponseCode() == HttpStatus.SC_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a multi-line body is joined into one
                    // string with no separators.
                    s += line;
                }
                Log.d(TAG, "=====================================================");
                Log.d(TAG, "resp=" + s);
                Log.d(TAG, "=====================================================");

                reader.close();
                // 断开连接
                conn.disconnect();
                return s;
            }

        } catch (IOException e) {
            Log.e(TAG, "网络异常");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return HTTP_FAIL_RESULT;
    }

    /**
     * AES
     */
    private static String httpsInfoAES(String url, Map<String, ?> paramMap,
                                       String key, int connection_timeout, int so_timeout) {
        // Follows the same flow as httpsInfo, with JSONUtil.formatJsonAES in place of formatJson.
        // It adds a finally block that disconnects on every exit path, including after a
        // successful return.
        String s = "";
        HttpsURLConnection conn = null;
        DataOutputStream out = null;
        JSONObject jsonObject = null;

        if (key != null && StringUtils.isNotEmpty(key)) {
            JSONObject jsonParameter = new JSONObject(paramMap);
            jsonObject = JSONUtil.formatJsonAES(jsonParameter, key);
        } else {
            jsonObject = new JSONObject(paramMap);
        }

        Log.d(TAG, "=====================================================");
        Log.d(TAG, "=====================================================");

        SSLContext sslCtx = null;
        try {
            sslCtx = SSLContext.getInstance("TLS");
            // 初始化, 使用系统默认的证书校验
            sslCtx.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslCtx.getSocketFactory());
            URL hUrl = new URL(url);
            conn = (HttpsURLConnection) hUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connection_timeout);
            conn.setReadTimeout(so_timeout);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();

            out = new DataOutputStream(conn.getOutputStream());
            byte[] content = jsonObject.toString().getBytes("utf-8");
            out.write(content, 0, content.length);
            out.flush();
            out.close(); // flush and close

            // HttpURLConnection caches the response code, so the second getResponseCode call below
            // does not send the request again.
            Log.e("connection",""+conn.getResponseCode());

            if (conn.getResponseCode() == HttpStatus.SC_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    s += line;
                }
                Log.d(TAG, "=====================================================");
                Log.e(TAG, "resp=" + s);
                Log.d(TAG, "=====================================================");

                reader.close();
                // 断开连接
                conn.disconnect();
                // The return value is fixed before finally runs, so the disconnect there does not
                // touch the body already read.
                return s;
            }

        } catch (IOException e) {
            Log.e(TAG, "网络异常");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached both for a non-200 status and after a caught exception, so callers cannot tell
        // the two apart from the return value.
        return HTTP_FAIL_RESULT;
    }

}
