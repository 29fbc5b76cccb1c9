package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主平台的替身（stand-in，非真实平台）：操作选项，其变量由宿主填入
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public Map<String, String> getVariables() {
        return variables;
    }
}
