package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.formplugin.op.LqptSandboxTestCaseOp;

/**
 * 示例启动，代行宿主平台的部分（stand-in，非真实平台）：把数据文件存入替身库，按宿主的顺序调用操作插件并打印结果。
 * 用法：RunTestCases 数据文件 [selectRows]
 */
public class RunTestCases {

    public static void main(String[] args) throws IOException {
        save(JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
        for (DynamicObject testCase : run(null, args.length > 1 ? args[1] : "")) {
            DynamicObjectCollection items = testCase.getDynamicObjectCollection("items");
            for (int i = 0; i < items.size(); i++) {
                DynamicObject item = items.get(i);
                System.out.println("第" + i + "行 用例" + item.getString("caseid") + "：" + item.getString("caseresult"));
                System.out.println(item.getString("caseresult_tag"));
            }
        }
        System.out.println("bdm_lqpt_sandbox_visualization：");
        new TreeMap<>(ImcConfigUtil.putCache("bdm_lqpt_sandbox_visualization"))
                .forEach((key, value) -> System.out.println(key + "=" + value));
    }

    /**
     * 存入数据：键为实体名，值为行数组
     */
    public static void save(JSONObject data) {
        for (String entityName : data.keySet()) {
            for (Object row : data.getJSONArray(entityName)) {
                SaveServiceHelper.save(new DynamicObject[]{toDynamicObject(entityName, (JSONObject) row)});
            }
        }
    }

    /**
     * 如宿主：准备字段、加载单据、填入 selectRows、执行操作
     */
    public static DynamicObject[] run(QFilter[] filters, String selectRows) {
        LqptSandboxTestCaseOp op = new LqptSandboxTestCaseOp();
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        op.onPreparePropertys(prepareArgs);
        DynamicObject[] testCases = BusinessDataServiceHelper.load("bdm_lqpt_sandbox_testcase",
                String.join(",", prepareArgs.getFieldKeys()), filters);
        op.getOption().getVariables().put("selectRows", selectRows);
        // Only onPreparePropertys and beginOperationTransaction are raised. The platform also
        // raises onAddValidators, beforeExecuteOperationTransaction, endOperationTransaction and
        // afterExecuteOperationTransaction around them.
        op.beginOperationTransaction(new BeginOperationTransactionArgs(testCases));
        return testCases;
    }

    /**
     * 嵌套对象转为 DynamicObject，嵌套对象数组转为 DynamicObjectCollection
     */
    private static DynamicObject toDynamicObject(String entityName, JSONObject row) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JSONObject) {
                value = toDynamicObject(entry.getKey(), (JSONObject) value);
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection collection = new DynamicObjectCollection();
                for (Object child : (JSONArray) value) {
                    collection.add(toDynamicObject(entry.getKey(), (JSONObject) child));
                }
                value = collection;
            }
            obj.set(entry.getKey(), value);
        }
        return obj;
    }
}
