package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主平台的替身（stand-in，非真实平台）：实体名及其字段值，存于内存
 */
public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
