/*
 * Caches config_key to config_value maps per config type in a static ConcurrentHashMap. A type's
 * map is loaded from invsm_param_configuration on its first lookup and reloaded only through
 * putCache. Code that changes those rows must call putCache, or readers keep the old map.
 */
package kd.imc.bdm.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 参数配置，存于 invsm_param_configuration，按配置类型缓存
 */
public class ImcConfigUtil {

    private static final Map<String, Map<String, String>> CACHE = new ConcurrentHashMap<>();

    /**
     * 重新读取该类型的配置并放入缓存
     *
     * @param configType 配置类型
     * @return 配置项到配置值
     */
    public static Map<String, String> putCache(String configType) {
        DynamicObject[] configArr = BusinessDataServiceHelper.load("invsm_param_configuration",
                "config_key,config_value", new QFilter("config_type", "=", configType).toArray());
        Map<String, String> configMap = new HashMap<>(configArr.length);
        for (DynamicObject config : configArr) {
            // If two rows share a key, the later one in load order wins.
            configMap.put(config.getString("config_key"), config.getString("config_value"));
        }
        CACHE.put(configType, configMap);
        return configMap;
    }

    /**
     * 取缓存的配置，无缓存时先读取
     */
    public static Map<String, String> getValue(String configType) {
        Map<String, String> configMap = CACHE.get(configType);
        return configMap != null ? configMap : putCache(configType);
    }

    public static String getValue(String configType, String configKey) {
        // An unknown key gives null. A type with no rows is cached as an empty map and is not
        // reloaded on later lookups.
        return getValue(configType).get(configKey);
    }
}
