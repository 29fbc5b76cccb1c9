package leqi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.lqpt.utils.SM4Util;

/**
 * 税局乐企沙箱的替身（stand-in，非真实沙箱）：只监听 127.0.0.1，按请求算出应答。
 * 用法：LeqiSandboxServer 端口 平台编号=密钥 [平台编号=密钥 ...]
 */
public class LeqiSandboxServer {

    /**
     * 已开具发票请求的 uuid
     */
    private final Set<String> invoiceUuids = ConcurrentHashMap.newKeySet();

    private final Map<String, String> secrets;

    public LeqiSandboxServer(Map<String, String> secrets) {
        this.secrets = secrets;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> secrets = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            secrets.put(pair[0], pair[1]);
        }
        HttpServer server = new LeqiSandboxServer(secrets).start(Integer.parseInt(args[0]));
        System.out.println("乐企沙箱替身已启动：http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * 在 127.0.0.1 的端口上启动，端口为 0 时任取空闲端口
     */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String secret = secrets.get(exchange.getRequestHeaders().getFirst("jrdwptbh"));
        JSONObject response = new JSONObject();
        if (secret == null) {
            response.put("Error", error("403", "未知的接入单位平台编号"));
        } else {
            String path = exchange.getRequestURI().getPath();
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining());
            try {
                JSONObject data = answer(SM4Util.decryptEcb(secret, body),
                        exchange.getRequestHeaders().getFirst("ylbm"), path.substring(path.lastIndexOf('/') + 1));
                response.put("Data", SM4Util.encryptEcb(secret, data.toJSONString()));
            } catch (Exception e) {
                response.put("Error", error("InvalidRequest", "报文无法解密或不是JSON：" + e.getMessage()));
            }
        }
        int status = secret == null ? 403 : 200;
        JSONObject result = new JSONObject();
        result.put("httpStatusCode", String.valueOf(status));
        result.put("body", new JSONObject().fluentPut("Response", response));
        byte[] bytes = result.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * 按解密后的请求算出应答结果，请求非 JSON 时抛出
     */
    private JSONObject answer(String requestStr, String caseCode, String serviceId) {
        Object parsed = JSON.parse(requestStr);
        JSONObject request = parsed instanceof JSONArray ? ((JSONArray) parsed).getJSONObject(0) : (JSONObject) parsed;
        if (request == null) {
            throw new IllegalArgumentException("报文为空");
        }
        JSONObject data = new JSONObject();
        if (StringUtils.isBlank(caseCode)) {
            data.put("returncode", "01");
            data.put("returnmsg", "用例编码为空");
            return data;
        }
        data.putAll(request);
        data.put("returncode", "00");
        data.put("returnmsg", "成功");
        if (serviceId.startsWith("CXQDFPSCJG")) {
            String status = invoiceUuids.contains(request.getString("uuid")) ? "00" : "01";
            data.put("resultList", new JSONArray().fluentAdd(new JSONObject().fluentPut("status", status)));
        } else if (serviceId.contains("FPSC")) {
            invoiceUuids.add(request.getString("uuid"));
        }
        return data;
    }

    private static JSONObject error(String code, String message) {
        return new JSONObject().fluentPut("Code", code).fluentPut("Message", message);
    }
}
