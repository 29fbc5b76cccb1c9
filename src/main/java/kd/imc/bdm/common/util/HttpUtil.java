/*
 * Sends a single POST with Apache HttpClient. The params become URL query parameters, the headers
 * and entity go onto the request, and the timeouts go into its RequestConfig. The reply body is
 * read as UTF-8 text whatever the status code. A new client is opened and closed on every call, so
 * no connection is reused between calls.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求
 */
public class HttpUtil {

    /**
     * POST 请求，不论 http 状态码均返回响应内容
     *
     * @param params         URL 查询参数，可为空
     * @param connectTimeout 连接超时（毫秒）
     * @param socketTimeout  读取超时（毫秒）
     * @return 响应内容（UTF-8）
     */
    public static String doPost(String url, Map<String, String> params, Map<String, String> headers, HttpEntity entity,
                                int connectTimeout, int socketTimeout) throws IOException, URISyntaxException {
        URIBuilder uriBuilder = new URIBuilder(url);
        if (params != null) {
            // addParameter appends, so a key already present in url appears twice rather than
            // being replaced.
            params.forEach(uriBuilder::addParameter);
        }
        HttpPost httpPost = new HttpPost(uriBuilder.build());
        // A timeout of 0 means wait without limit.
        httpPost.setConfig(RequestConfig.custom().setConnectTimeout(connectTimeout)
                .setSocketTimeout(socketTimeout).build());
        if (headers != null) {
            headers.forEach(httpPost::setHeader);
        }
        httpPost.setEntity(entity);
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(httpPost)) {
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
