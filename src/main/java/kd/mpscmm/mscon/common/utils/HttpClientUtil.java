/*
 * Sends GET, JSON POST and multipart POST requests, all through execute. execute sets fixed
 * timeouts and the given headers, runs the request on a new client, and returns the status
 * together with the body. An IOException or RuntimeException thrown while sending becomes code 500
 * carrying the exception message. doPostFile closes every stream it was given once the request is
 * done.
 */
package kd.mpscmm.mscon.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.mscon.common.pojo.HttpClientResult;

/**
 * http 请求工具，失败时返回 500 和异常信息，不抛异常
 */
public class HttpClientUtil {

    private static Log logger = LogFactory.getLog(HttpClientUtil.class);

    /**
     * Values are in milliseconds: 10 seconds to connect and, below, 60 seconds without socket data
     * before a read times out.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int SOCKET_TIMEOUT = 60000;

    /**
     * The code reported when execute catches an exception, which looks the same as a server's own
     * 500.
     */
    private static final int ERROR_CODE = 500;

    /**
     * Get 请求
     */
    public static HttpClientResult doGet(String url) {
        return execute(new HttpGet(url), null);
    }

    /**
     * Post 请求, Content-Type: application/json
     */
    public static HttpClientResult doPostJson(String url, Map<String, String> headers, String json) {
        HttpPost post = new HttpPost(url);
        // A null json is sent as an empty body instead of failing.
        post.setEntity(new StringEntity(json == null ? "" : json, ContentType.APPLICATION_JSON));
        return execute(post, headers);
    }

    /**
     * Post 请求, multipart 上传文件：args 中 InputStream 为文件（文件名取 fileName），其余为 UTF-8 文本
     * 文件流发送后关闭
     */
    public static HttpClientResult doPostFile(String url, Map<String, String> headers, Map<String, Object> args) {
        HttpPost post = new HttpPost(url);
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.RFC6532)
                    .setCharset(StandardCharsets.UTF_8);
            ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
            // Read once and used for every stream part. With args {file: stream, fileName:
            // "a.pdf"}, part file is sent as a.pdf, and fileName itself also goes out as a text
            // part. Without fileName, each stream part takes its key as its file name.
            Object fileName = args.get("fileName");
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                Object value = arg.getValue();
                if (value instanceof InputStream) {
                    builder.addBinaryBody(arg.getKey(), (InputStream) value, ContentType.APPLICATION_OCTET_STREAM,
                            fileName == null ? arg.getKey() : fileName.toString());
                } else if (value != null) {
                    builder.addTextBody(arg.getKey(), value.toString(), text);
                }
            }
            post.setEntity(builder.build());
            return execute(post, headers);
        } finally {
            // Runs even when building the entity throws, so the caller's streams are still closed.
            // A failure to close is only logged.
            for (Object value : args.values()) {
                if (value instanceof InputStream) {
                    try {
                        ((InputStream) value).close();
                    } catch (IOException e) {
                        logger.error("关闭文件流失败", e);
                    }
                }
            }
        }
    }

    private static HttpClientResult execute(HttpRequestBase request, Map<String, String> headers) {
        request.setConfig(RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT)
                .build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        // A default client is created per call and closed together with the response by
        // try-with-resources, so no connection is reused between calls.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            // A missing entity reads as an empty body. The body is decoded as UTF-8 unless the
            // response declares a charset.
            String content = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            // Any status is returned as it is, so a 404 or 500 from the server is not turned into
            // an error here.
            return new HttpClientResult(response.getStatusLine().getStatusCode(), content);
        } catch (IOException | RuntimeException e) {
            logger.error("请求失败：" + request.getURI(), e);
            return new HttpClientResult(ERROR_CODE, e.getMessage());
        }
    }
}
