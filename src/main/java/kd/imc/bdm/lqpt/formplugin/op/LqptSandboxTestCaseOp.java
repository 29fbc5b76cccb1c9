/*
 * Runs stored sandbox request templates as an operation and records a log and a pass/fail result
 * on each selected entry row of a test-case record. onPreparePropertys loads the fields read
 * later, and beginOperationTransaction sends each record through executeTestCase and then saves
 * them all. For each row, the template for its ability id is loaded; each request is rewritten by
 * replaceJsonVal, then encrypted, posted and checked by executeRequest. Requests in a row run in
 * template order and share a response cache, so a later request can reuse fields from an earlier
 * one. A successful query of invoice-generation results also rewrites cumulative sim_ counters in
 * the parameter configuration table.
 */
package kd.imc.bdm.lqpt.formplugin.op;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.lqpt.formplugin.LqptSandboxControlPlugin;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.commons.collections.CollectionUtils;
import org.apache.http.entity.StringEntity;

/**
 * Holds no fields: every value moves through method parameters, and the per-row cache lives only
 * inside executeTestCase.
 */
public class LqptSandboxTestCaseOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Every key listed here is read later: accessepinfo for its number and name, leqiid and
        // leqisecret for headers and the SM4 key, and the items fields for the loop and its
        // results.
        e.getFieldKeys().add("accessepinfo");
        e.getFieldKeys().add("leqiid");
        e.getFieldKeys().add("leqisecret");
        e.getFieldKeys().add("items.abilityid");
        e.getFieldKeys().add("items.caseid");
        e.getFieldKeys().add("items.caseresult");
        e.getFieldKeys().add("items.abilitytype");
        e.getFieldKeys().add("items.caseresult_tag");
    }

    /**
     * Runs every case inside the operation transaction, and only the save below persists the
     * results. An exception escaping executeTestCase ends the loop before that save.
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] testCaseArr = e.getDataEntities();
        for (DynamicObject testCase : testCaseArr) {
            executeTestCase(testCase);
        }
        // 保存测试结果
        ImcSaveServiceHelper.save(testCaseArr);
    }

    /**
     * 执行测试用例
     *
     * @param testCase 测试用例
     */
    private void executeTestCase(DynamicObject testCase) {
        // One Date per test case, so all date placeholders in its rows share the same moment.
        Date today = new Date();
        Map<String, String> variables = this.getOption().getVariables();
        // selectRows is a comma-separated list of zero-based row indexes, e.g. "0,2" runs rows 0
        // and 2. A missing or empty value splits to a single blank string, which the filter drops,
        // leaving an empty set that runs every row.
        String selectRows = variables.getOrDefault("selectRows", "");
        // 未选择行时执行全部用例
        Set<String> selectSet = Arrays.stream(selectRows.split(",")).filter(StringUtils::isNotBlank)
                .collect(Collectors.toSet());
        // Replaces every "nsrsbh" placeholder in the requests.
        String taxNo = testCase.getDynamicObject("accessepinfo").getString("number");

        DynamicObjectCollection testItems = testCase.getDynamicObjectCollection("items");
        for (int i = 0; i < testItems.size(); i++) {
            // Flag and cache are reset per row, so saved responses never cross from one row to
            // another.
            boolean testFlag = true;
            JSONObject cacheResponse = new JSONObject();
            DynamicObject testItem = testItems.get(i);
            // Row position is compared as a string against the selected indexes.
            if (CollectionUtils.isNotEmpty(selectSet) && !selectSet.contains(String.valueOf(i))) {
                continue;
            }
            String abilityId = testItem.getString("abilityid");
            // Only request_tag is loaded; the full ability id is the lookup key. With no template,
            // the row is marked "empty params" and its log field is left unchanged.
            DynamicObject sandBoxReq = BusinessDataServiceHelper.loadSingle("bdm_lqpt_sandbox_req",
                    "request_tag", new QFilter("abilityid", "=", abilityId).toArray());
            if (sandBoxReq == null) {
                testItem.set("caseresult", "empty params");
                continue;
            }
            StringBuilder sb = new StringBuilder();
            // 取得请求参数并执行
            JSONArray requestArr = JSONArray.parseArray(sandBoxReq.getString("request_tag"));
            JSONObject invoiceJson = new JSONObject();
            for (Object request : requestArr) {
                JSONObject requestJson;
                if (request instanceof JSONArray) {
                    requestJson = ((JSONArray) request).getJSONObject(0);
                    // 暂存发票生成的请求数据，供后续累计金额税额使用
                    if (requestJson.getString("serviceid").contains("FPSC")) {
                        invoiceJson = requestJson;
                    }
                } else {
                    requestJson = (JSONObject) request;
                }
                // Control keys are removed before serialization so they are not sent. saveResponse
                // maps names to store onto fields of the response.
                JSONObject saveResponse = requestJson.getJSONObject("saveResponse");
                requestJson.remove("saveResponse");
                String serviceId = requestJson.getString("serviceid");
                requestJson.remove("serviceid");
                String desc = requestJson.getString("desc");
                requestJson.remove("desc");
                // The mere presence of the key sets the flag, whatever its value.
                boolean useAccessLeqiId = requestJson.containsKey("useAccessLeqiId");
                requestJson.remove("useAccessLeqiId");
                // 特殊处理json报文
                replaceJsonVal(requestJson, taxNo, today, testCase, cacheResponse);
                // 调用接口
                JSONObject responseJson = executeRequest(sb, testCase, testItem, SerializationUtils.toJsonString(request),
                        serviceId, desc, useAccessLeqiId, invoiceJson);
                if (responseJson != null) {
                    // Each saveResponse value is a response path: "a" reads a top-level field, and
                    // "a.b" reads field b of object a, using only the first two segments. E.g.
                    // {"fphm":"data.fphm"} stores response.data.fphm under fphm.
                    if (saveResponse != null) {
                        Set<Map.Entry<String, Object>> entries = saveResponse.entrySet();
                        JSONObject paramJson = new JSONObject();
                        for (Map.Entry<String, Object> entry : entries) {
                            String key = (String) entry.getValue();
                            if (!key.contains(".")) {
                                paramJson.put(entry.getKey(), responseJson.getString(key));
                            } else {
                                String[] split = key.split("\\.");
                                paramJson.put(entry.getKey(), responseJson.getJSONObject(split[0]).getString(split[1]));
                            }
                        }
                        // 要保存返回结果
                        cacheResponse.put(serviceId, paramJson.toString());
                    }
                } else {
                    // A failed request marks the row failed, but the remaining requests still run.
                    testFlag = false;
                }
            }
            testItem.set("caseresult_tag", sb.toString());
            // Success needs no failed request and a non-empty log; an empty template array writes
            // no log and so fails.
            testItem.set("caseresult", testFlag && sb.length() > 1 ? "成功" : "失败");
        }
    }

    /**
     * 处理JSON中的前端参数设定
     *
     * @param requestJson
     */
    private void replaceJsonVal(JSONObject requestJson, String taxNo, Date today, DynamicObject testCase,
                                JSONObject cacheResponse) {
        // Optional "sleep" delays the call; because of recursion it also applies inside nested
        // objects. Interruption is ignored.
        Long sleep = requestJson.getLong("sleep");
        if (sleep != null) {
            try {
                Thread.sleep(sleep);
            } catch (Exception ignored) {
            }
        }
        requestJson.remove("sleep");

        // Configured sandbox values; each placeholder below takes its configured value and falls
        // back to the built-in default when that is blank.
        Map<String, String> sandboxVisualization = ImcConfigUtil.putCache("bdm_lqpt_sandbox_visualization");
        Set<Map.Entry<String, Object>> jsonEntries = requestJson.entrySet();
        // Matching is on values, not keys: a string value equal to a placeholder name is replaced
        // through setValue, which writes into this object in place.
        for (Map.Entry<String, Object> jsonEntry : jsonEntries) {
            Object value = jsonEntry.getValue();
            if (value instanceof String) {
                if ("nsrsbh".equals(value)) {
                    jsonEntry.setValue(taxNo);
                } else if ("xsfmc".equals(value)) {
                    jsonEntry.setValue(testCase.getDynamicObject("accessepinfo").getString("name"));
                } else if ("ptbh".equals(value)) {
                    jsonEntry.setValue(testCase.getString("leqiid"));
                } else if ("uuid".equals(value)) {
                    // Built as leqiid twice followed by RandomString.nextString(32, false, false);
                    // e.g. leqiid "ABC" gives "ABCABC" plus the random part.
                    jsonEntry.setValue(testCase.getString("leqiid") + testCase.getString("leqiid") +
                            RandomString.nextString(32, false, false));
                } else if ("gmfmc".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("virtual_taxname"), "荷塘区有理想餐厅");
                } else if ("gmfnsrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("virtual_taxno"), "92430202MA4M6C8D7N");
                }
                // 发票相关
                else if ("rim_fpdm01".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fpdm01"), "9999240410");
                } else if ("rim_fphm01".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fphm01"), "00022081");
                } else if ("rim_kprq01".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kprq01"), "20240410");
                } else if ("rim_kpje01".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kpje01"), "7547.17");
                } else if ("rim_fpdm81".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fpdm81"), "9999240410");
                } else if ("rim_fphm81".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fphm81"), "00022081");
                } else if ("rim_kprq81".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kprq81"), "20240410");
                } else if ("rim_kpje81".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kpje81"), "7547.17");
                } else if ("rim_fpdm10".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fpdm10"), "9999240410");
                } else if ("rim_fphm10".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_fphm10"), "00022081");
                } else if ("rim_kprq10".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kprq10"), "20240410");
                } else if ("rim_kpje10".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_kpje10"), "7547.17");
                } else if ("rim_hgjkshm".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_hgjkshm"), "425020211008888520-L02");
                } else if ("rim_hgjksrq".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_hgjksrq"), "20230401");
                }
                // 代开增票前置接口返回参数赋值
                else if ("rim_dkdjwspzh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_dkdjwspzh"), "353015220400121173");
                } else if ("rim_dkdjwsprq".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_dkdjwsprq"), "20180606");
                } else if ("rim_dkdj_bkjnsrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("rim_dkdj_bkjnsrsbh"), "410105169954248");
                } else if ("sim_lzfpsl".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_lzfpsl"), "1");
                } else if ("sim_lzfpje".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_lzfpje"), "10.00");
                } else if ("sim_lzfpse".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("sim_lzfpse"), "0.13");
                }
                // 增加入账响应
                else if ("accounting_dkdjwspzh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_dkdjwspzh"), "399996052900001081");
                } else if ("accounting_dkdjwsprq".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_dkdjwsprq"), "20240529");
                } else if ("accounting_dkdj_bkjnsrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_dkdj_bkjnsrsbh"), "9145080070864475XF");
                } else if ("accounting_dkdj_kjywrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_dkdj_kjywrsbh"), "9145080070864475XF");
                } else if ("accounting_hgjkshm".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_hgjkshm"), "000024052900001261-L02");
                } else if ("accounting_hgjksrq".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_hgjksrq"), "20240529");
                } else if ("accounting_jkdwrnsrsbh".equals(value)) {
                    setReplaceVal(jsonEntry, sandboxVisualization.get("accounting_jkdwrnsrsbh"), "9145080070864475XF");
                }

            } else if (value instanceof JSONObject) {
                // Nested objects get the same treatment, so placeholders and control keys such as
                // sleep, dateFormat, removeKey and getPreResponse work at any depth.
                replaceJsonVal((JSONObject) value, taxNo, today, testCase, cacheResponse);
            } else if (value instanceof JSONArray) {
                // Each array element is read as a JSONObject and processed the same way.
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject itemsJSONObject = array.getJSONObject(i);
                    replaceJsonVal(itemsJSONObject, taxNo, today, testCase, cacheResponse);
                }
            }
        }
        // 是否要取之前的响应
        String getPreResponse = requestJson.getString("getPreResponse");
        if (StringUtils.isNotBlank(getPreResponse)) {
            String preResponse = cacheResponse.getString(getPreResponse);
            if (StringUtils.isNotBlank(preResponse)) {
                requestJson.putAll(JSONObject.parseObject(preResponse));
            }
        }
        requestJson.remove("getPreResponse");
        // 日期格式调整
        String dateFormatStr = requestJson.getString("dateFormat");
        if (StringUtils.isNotBlank(dateFormatStr)) {
            // 取上个月
            boolean getPreMonth = requestJson.containsKey("getPreMonth");
            requestJson.remove("getPreMonth");
            // 取指定月份
            boolean getAppointMonth = requestJson.containsKey("getAppointMonth");
            requestJson.remove("getAppointMonth");
            // Parsed by DateUtils.handleDate only when getAppointMonth is set and the value is not
            // blank.
            String date = sandboxVisualization.get("date");
            JSONObject dateFormatJson = JSONObject.parseObject(dateFormatStr);
            Set<Map.Entry<String, Object>> entries = dateFormatJson.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                Date formatDate;
                if (getPreMonth) {
                    formatDate = DateUtils.addMonth(today, -1);
                } else if (getAppointMonth && StringUtils.isNotBlank(date)) {
                    formatDate = DateUtils.handleDate(date);
                } else {
                    formatDate = today;
                }
                requestJson.put(entry.getKey(), new SimpleDateFormat((String) entry.getValue()).format(formatDate));
            }
        }
        requestJson.remove("dateFormat");
        // 删除固定字段
        String removeKey = requestJson.getString("removeKey");
        if (StringUtils.isNotBlank(removeKey)) {
            String[] split = removeKey.split(",");
            for (String s : split) {
                requestJson.remove(s);
            }
            requestJson.remove("removeKey");
        }
    }

    /**
     * A null, empty or whitespace-only config value counts as blank and takes the default.
     */
    private void setReplaceVal(Map.Entry<String, Object> jsonEntry, String configValue, String defaultVal) {
        if (StringUtils.isBlank(configValue)) {
            jsonEntry.setValue(defaultVal);
        } else {
            jsonEntry.setValue(configValue);
        }
    }

    /**
     * Returns the decrypted response data on success and null on any failure, appending every step
     * and outcome to the row's log.
     */
    private JSONObject executeRequest(StringBuilder sb, DynamicObject testCase, DynamicObject testItem,
                                      String requestStr, String serviceid, String desc, boolean useAccessLeqiId,
                                      JSONObject invoiceJson) {
        String leqiId = testCase.getString("leqiid");
        String leqisecret = testCase.getString("leqisecret");
        String caseId = testItem.getString("caseid");
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        // jrdwptbh always carries the case's own leqiid; only sydwptbh may change below.
        headers.put("jrdwptbh", leqiId);
        // 自开票能力时，使用单位编号取配置的虚拟乐企ID
        String abilityType = testItem.getString("abilitytype");
        // For ability type "1" without the useAccessLeqiId key, a non-blank configured virtual id
        // replaces the case's id in sydwptbh.
        if ("1".equals(abilityType) && !useAccessLeqiId) {
            String virtualLeqiId = ImcConfigUtil.getValue("bdm_lqpt_sandbox_visualization", "virtual_leqiId");
            if (StringUtils.isNotBlank(virtualLeqiId)) {
                leqiId = virtualLeqiId;
            }
        }
        headers.put("sydwptbh", leqiId);
        headers.put("sxcxbz", "1");
        try {
            String abilityId = testItem.getString("abilityid");
            // Drops everything from the first underscore for the URL, e.g. "A_2" becomes "A",
            // although the template lookup used the full id.
            if (abilityId.contains("_")) {
                abilityId = abilityId.substring(0, abilityId.indexOf('_'));
            }
            sb.append("请求头为:").append(SerializationUtils.toJsonString(headers)).append("\n");
            sb.append("开始测试... 接口名称：").append(desc).append(",接口编码：").append(abilityId)
                    .append(",用例编码：").append(caseId).append("\n");
            // Added after the header log line, so ylbm does not appear in the log.
            headers.put("ylbm", caseId);
            Map<String, String> map = ImcConfigUtil.getValue("bdm_lqpt");
            String leqiUrl = map.get("baseurl");
            // Body is the request text SM4-ECB encrypted with leqisecret; the response Data field
            // is decrypted with the same key.
            String content = SM4Util.encryptEcb(leqisecret, requestStr);
            StringEntity httpEntity = new StringEntity(content, "UTF-8");
            // URL is baseurl/abilityId/serviceid.
            String reqUrl = leqiUrl + '/' + abilityId + '/' + serviceid;
            sb.append("请求乐企接口地址：").append(reqUrl).append("\n");
            sb.append("请求乐企接口原始参数：").append(requestStr).append("\n");
            sb.append("请求乐企接口加密参数：").append(content).append("\n");
            String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 30000, 30000);
            // CXSSFLBM responses are not logged raw; below, CXSSFLBM and CXJYSSFLBM also log only
            // a short success line instead of the decrypted result.
            if (!"CXSSFLBM".equals(serviceid)) {
                sb.append("乐企接口响应原始结果 :").append(result).append("\n");
            }
            // 处理返回信息
            JSONObject resultJson = JSONObject.parseObject(result);
            // Three failure layers, each logging and returning null: a wrapper httpStatusCode
            // other than "200", a non-empty Response.Error, then a decrypted returncode other than
            // "00".
            String httpStatusCode = resultJson.getString("httpStatusCode");
            if (!"200".equals(httpStatusCode)) {
                sb.append("乐企接口响应http状态码为").append(httpStatusCode).append("\n");
                sb.append("结束测试...").append("\n");
                return null;
            }
            JSONObject responseBody = resultJson.getJSONObject("body");
            JSONObject response = responseBody.getJSONObject("Response");
            // Error 节点里面是接口返回的错误
            JSONObject error = response.getJSONObject("Error");
            if (error != null && !error.isEmpty()) {
                sb.append("乐企接口响应状态码为").append(error.getString("Code")).append("响应信息为")
                        .append(error.getString("Message")).append("\n");
                sb.append("结束测试...").append("\n");
                return null;
            }
            String data = response.getString("Data");
            String decodeResult = SM4Util.decryptEcb(leqisecret, data);
            // 乐企的错误
            JSONObject dataJsonObject = JSONObject.parseObject(decodeResult);
            String returncode = dataJsonObject.getString("returncode");
            if (!"00".equals(returncode)) {
                sb.append("乐企接口响应状态码为").append(returncode).append("\n");
                sb.append("乐企接口响应错误信息为").append(dataJsonObject.getString("returnmsg")).append("\n");
                sb.append("乐企接口响应解密结果 :").append(decodeResult).append("\n");
                sb.append("结束测试...").append("\n");
                return null;
            }
            // 以下接口不直接打印解密结果
            if ("CXSSFLBM".equals(serviceid) || "CXJYSSFLBM".equals(serviceid)) {
                sb.append("调用成功。").append("\n");
            } else {
                sb.append("乐企接口响应解密结果 :").append(decodeResult).append("\n");
            }
            // 配置虚拟发票的数量、金额、税额
            if (serviceid.startsWith("CXQDFPSCJG")) {
                calcLzfpsh(invoiceJson, dataJsonObject);
            }
            sb.append("结束测试...").append("\n\n");
            return dataJsonObject;
        } catch (Throwable e) {
            // 获取出错信息
            sb.append("出错...").append(e.getMessage()).append("\n\n");
        }
        // Reached only after a caught Throwable.
        return null;
    }

    /**
     * 累计虚拟蓝字发票的数量、金额、税额
     *
     * @param returnJson
     */
    private void calcLzfpsh(JSONObject invoice, JSONObject returnJson) {
        // Only the first result is considered, and only status "00" updates the counters.
        JSONArray resultList = returnJson.getJSONArray("resultList");
        JSONObject invoiceResult = resultList.getJSONObject(0);
        String status = invoiceResult.getString("status");
        if (!"00".equals(status)) {
            return;
        }
        // Invoice totals are rounded half-up to two decimals before being added.
        String hjje = invoice.getBigDecimal("hjje").setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        String hjse = invoice.getBigDecimal("hjse").setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        Map<String, String> sandboxVisualization = ImcConfigUtil.putCache("bdm_lqpt_sandbox_visualization");
        String lzfpsl = sandboxVisualization.get("sim_lzfpsl");
        String lzfpje = sandboxVisualization.get("sim_lzfpje");
        String lzfpse = sandboxVisualization.get("sim_lzfpse");

        // A blank count starts fresh with this invoice alone. Otherwise it accumulates: stored 1,
        // 10.00, 0.13 plus an invoice of hjje 100 and hjse 13 gives 2, 110.00, 13.13.
        if (StringUtils.isBlank(lzfpsl)) {
            lzfpsl = "1";
            lzfpje = hjje;
            lzfpse = hjse;
        } else {
            lzfpsl = String.valueOf(Integer.parseInt(lzfpsl) + 1);
            lzfpje = new BigDecimal(lzfpje).add(new BigDecimal(hjje)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            lzfpse = new BigDecimal(lzfpse).add(new BigDecimal(hjse)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        // Builds the three sim_ config objects through
        // LqptSandboxControlPlugin.buildParamConfigObj under the visualization config type.
        List<DynamicObject> visualizationList = new ArrayList<>(8);
        LqptSandboxControlPlugin lqptSandboxControlPlugin = new LqptSandboxControlPlugin();
        // 保存
        visualizationList.add(lqptSandboxControlPlugin.buildParamConfigObj("bdm_lqpt_sandbox_visualization",
                "sim_lzfpsl", lzfpsl));
        visualizationList.add(lqptSandboxControlPlugin.buildParamConfigObj("bdm_lqpt_sandbox_visualization",
                "sim_lzfpje", lzfpje));
        visualizationList.add(lqptSandboxControlPlugin.buildParamConfigObj("bdm_lqpt_sandbox_visualization",
                "sim_lzfpse", lzfpse));
        // Existing entries of this type with keys matching "sim_%" are deleted before the save, so
        // the new values replace them rather than sit beside them; other matching keys of this
        // type go too.
        DeleteServiceHelper.delete("invsm_param_configuration",
                new QFilter("config_type", "=", "bdm_lqpt_sandbox_visualization").and("config_key",
                        "like", "sim_%").toArray());
        ImcSaveServiceHelper.save(visualizationList);
    }
}
