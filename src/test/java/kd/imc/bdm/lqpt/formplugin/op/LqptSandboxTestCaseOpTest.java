/*
 * Drives the operation plugin end to end through RunTestCases against an in-process sandbox server
 * on a free loopback port. startSandbox loads the sample data, starts the server and points the
 * bdm_lqpt baseurl config at it. Each test then copies the first sample bill under a new billno,
 * edits it, saves and runs it, and asserts on the items' caseresult and caseresult_tag log. The
 * server, stored rows and config cache are static, so data and config that one test leaves behind
 * stay visible to the next.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import host.RunTestCases;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.formplugin.LqptSandboxControlPlugin;
import leqi.LeqiSandboxServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 以样例数据为底，经宿主的调用顺序执行操作插件，乐企沙箱替身在进程内
 */
public class LqptSandboxTestCaseOpTest {

    private static final String VISUALIZATION = "bdm_lqpt_sandbox_visualization";

    private static JSONObject sample;

    private static HttpServer server;

    private static String baseUrl;

    @BeforeClass
    public static void startSandbox() throws IOException {
        // The path is relative and resolves against the working directory, so the tests must start
        // from the project root.
        sample = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/sandbox-data.json")),
                StandardCharsets.UTF_8));
        // Only this bill's leqiid and leqisecret are registered with the server, so any other id
        // gets 403 and any other secret fails decryption.
        JSONObject bill = sample.getJSONArray("bdm_lqpt_sandbox_testcase").getJSONObject(0);
        server = new LeqiSandboxServer(Collections.singletonMap(bill.getString("leqiid"), bill.getString("leqisecret")))
                .start(0);
        RunTestCases.save(sample);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/sandbox";
        // Runs after the sample is saved, so any baseurl row the sample carries is deleted and
        // replaced.
        setConfig("bdm_lqpt", "baseurl", baseUrl);
    }

    @AfterClass
    public static void stopSandbox() {
        server.stop(0);
    }

    /**
     * 开票用例成功并留日志，无模板的用例为 empty params，两次执行累计 sim_ 数量、金额、税额；
     * 自开票能力配置了虚拟乐企ID时以其为使用单位
     */
    @Test
    public void runsCasesAndAddsUpInvoices() {
        DynamicObjectCollection items = run("JOB-1", "", bill -> { });
        assertEquals("成功", items.get(0).getString("caseresult"));
        String log = items.get(0).getString("caseresult_tag");
        // Status 00 means the sandbox's query found the uuid recorded by an earlier
        // invoice-issuing call, so issuing must come before the query within the case.
        assertTrue(log.contains("\"resultList\":[{\"status\":\"00\"}]"));
        assertTrue(log.contains("\"ssq\":\"202611\""));
        assertEquals("empty params", items.get(1).getString("caseresult"));
        // One invoice so far: count 1, amount 100.00 and tax 13.00, as read from the sim_ config
        // rows.
        assertEquals("1 100.00 13.00", simTotals());
        assertTrue(log.contains("\"sydwptbh\":\"LQ0000000001\""));
        setConfig(VISUALIZATION, "virtual_leqiId", "LQ0000000009");
        log = run("JOB-2", "", bill -> { }).get(0).getString("caseresult_tag");
        setConfig(VISUALIZATION, "virtual_leqiId", "");
        assertTrue(log.contains("\"sydwptbh\":\"LQ0000000009\""));
        // The second run adds the same invoice again: 1+1, 100.00+100.00 and 13.00+13.00.
        assertEquals("2 200.00 26.00", simTotals());
    }

    @Test
    public void runsOnlySelectedRows() {
        // Indexes start at 0, so "1" runs only the second item.
        DynamicObjectCollection items = run("ROWS", "1", bill -> { });
        assertNull(items.get(0).getString("caseresult"));
        assertEquals("empty params", items.get(1).getString("caseresult"));
    }

    /**
     * 沙箱回显的占位符：税号、平台编号、购方名称（默认与配置）、上月、删除字段
     */
    @Test
    public void fillsPlaceholders() {
        // Template for service CXZWF. The values of a, b and c are placeholder names, expected
        // back as taxpayer id, platform number and buyer name. The empty d is expected back as
        // last month in yyyyMM, and removeKey names e for removal.
        JSONObject template = new JSONObject().fluentPut("serviceid", "CXZWF").fluentPut("desc", "占位符")
                .fluentPut("a", "nsrsbh").fluentPut("b", "ptbh").fluentPut("c", "gmfmc").fluentPut("d", "")
                .fluentPut("dateFormat", "{\"d\":\"yyyyMM\"}").fluentPut("getPreMonth", "1")
                .fluentPut("e", "x").fluentPut("removeKey", "e");
        JSONObject req = new JSONObject().fluentPut("abilityid", "ZWF").fluentPut("request_tag", "[" + template + "]");
        RunTestCases.save(new JSONObject().fluentPut("bdm_lqpt_sandbox_req", new JSONArray().fluentAdd(req)));
        Consumer<JSONObject> useTemplate = bill -> bill.put("items",
                JSON.parseArray("[{\"abilityid\":\"ZWF\",\"caseid\":\"ZWF-001\"}]"));
        // The sandbox copies the decrypted request into its reply, so the echo shows the filled
        // template.
        String echo = echo(run("ZWF-1", "", useTemplate));
        assertTrue(echo.contains("\"a\":\"91430100SAMPLE0001\""));
        assertTrue(echo.contains("\"b\":\"LQ0000000001\""));
        assertTrue(echo.contains("\"c\":\"荷塘区有理想餐厅\""));
        Calendar preMonth = Calendar.getInstance();
        preMonth.add(Calendar.MONTH, -1);
        assertTrue(echo.contains("\"d\":\"" + new SimpleDateFormat("yyyyMM").format(preMonth.getTime()) + "\""));
        // e was taken out of the request before it was sent.
        assertFalse(echo.contains("\"e\""));
        setConfig(VISUALIZATION, "virtual_taxname", "测试购方");
        assertTrue(echo(run("ZWF-2", "", useTemplate)).contains("\"c\":\"测试购方\""));
    }

    /**
     * 密钥不符、用例编码为空、平台编号未知、沙箱不可达：均为失败并记下原因
     */
    @Test
    public void failsWithReason() throws IOException {
        // With a secret other than the registered one, the sandbox cannot decrypt the body and
        // answers InvalidRequest.
        assertFails(run("ERR-1", "0", bill -> bill.put("leqisecret", "00000000000000000000000000000000")),
                "响应状态码为InvalidRequest");
        // A blank case code makes the sandbox answer returncode 01.
        assertFails(run("ERR-2", "0", bill -> bill.getJSONArray("items").getJSONObject(0).put("caseid", "")),
                "响应状态码为01");
        // The server refuses an unknown id with http 403.
        assertFails(run("ERR-3", "0", bill -> bill.put("leqiid", "LQ9999999999")), "http状态码为403");
        int closedPort;
        // Binding to port 0 and closing at once yields a port that most likely has no listener, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        setConfig("bdm_lqpt", "baseurl", "http://127.0.0.1:" + closedPort);
        // finally restores the sandbox URL even when the assertion fails; otherwise later tests
        // would hit the closed port.
        try {
            assertFails(run("ERR-4", "0", bill -> { }), "出错...");
        } finally {
            setConfig("bdm_lqpt", "baseurl", baseUrl);
        }
    }

    /**
     * 以样例单据为底，改后存入并执行，返回其分录
     */
    private static DynamicObjectCollection run(String billno, String selectRows, Consumer<JSONObject> change) {
        // Parsing the stored JSON text gives a deep copy, so change never alters sample.
        JSONObject bill = JSON.parseObject(sample.getJSONArray("bdm_lqpt_sandbox_testcase").getString(0));
        // Each call needs a new billno, because saving always adds a row and the load below
        // returns only the first match.
        bill.put("billno", billno);
        change.accept(bill);
        RunTestCases.save(new JSONObject().fluentPut("bdm_lqpt_sandbox_testcase", new JSONArray().fluentAdd(bill)));
        DynamicObject[] testCases = RunTestCases.run(new QFilter("billno", "=", billno).toArray(), selectRows);
        return testCases[0].getDynamicObjectCollection("items");
    }

    private static void setConfig(String configType, String configKey, String configValue) {
        // Deleting first keeps one row per type and key. The cache is reread last, because without
        // that step ImcConfigUtil would keep serving the old map.
        DeleteServiceHelper.delete("invsm_param_configuration",
                new QFilter("config_type", "=", configType).and("config_key", "=", configKey).toArray());
        ImcSaveServiceHelper.save(Collections.singletonList(
                new LqptSandboxControlPlugin().buildParamConfigObj(configType, configKey, configValue)));
        ImcConfigUtil.putCache(configType);
    }

    private static String simTotals() {
        // Uses putCache rather than getValue, so counters written to the table after the last
        // cache load are seen.
        Map<String, String> config = ImcConfigUtil.putCache(VISUALIZATION);
        return config.get("sim_lzfpsl") + " " + config.get("sim_lzfpje") + " " + config.get("sim_lzfpse");
    }

    /**
     * 日志中沙箱回显的解密结果
     */
    private static String echo(DynamicObjectCollection items) {
        String log = items.get(0).getString("caseresult_tag");
        // Keeps the text from the 解密结果 marker on; if the marker is absent, indexOf gives -1 and
        // substring throws.
        return log.substring(log.indexOf("解密结果"));
    }

    private static void assertFails(DynamicObjectCollection items, String reason) {
        assertEquals("失败", items.get(0).getString("caseresult"));
        assertTrue(items.get(0).getString("caseresult_tag").contains(reason));
    }
}
