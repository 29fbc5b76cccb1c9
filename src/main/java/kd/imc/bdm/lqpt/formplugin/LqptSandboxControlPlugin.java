/*
 * Creates an unsaved invsm_param_configuration entity holding one type, key and value; saving it
 * and refreshing ImcConfigUtil's cached map are left to the caller.
 */
package kd.imc.bdm.lqpt.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 乐企沙箱控制（此处只有操作插件用到的成员）
 */
public class LqptSandboxControlPlugin {

    /**
     * 构造一条未保存的参数配置
     */
    public DynamicObject buildParamConfigObj(String configType, String configKey, String configValue) {
        DynamicObject paramConfig = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        paramConfig.set("config_type", configType);
        paramConfig.set("config_key", configKey);
        paramConfig.set("config_value", configValue);
        return paramConfig;
    }
}
