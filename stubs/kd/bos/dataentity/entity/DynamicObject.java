package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 宿主平台的替身（stand-in，非真实平台）：实体名及其字段值，存于内存
 */
public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> values;

    /**
     * 已加载的字段，null 为全部；分录的字段写作 分录.字段
     */
    private final List<String> keys;

    /**
     * Takes an entity name, whereas the platform's DynamicObject is built from a
     * DynamicObjectType.
     */
    public DynamicObject(String entityName) {
        this(entityName, new HashMap<>(), null);
    }

    private DynamicObject(String entityName, Map<String, Object> values, List<String> keys) {
        this.entityName = entityName;
        this.values = values;
        this.keys = keys;
    }

    /**
     * 如宿主按所选字段加载：只能读写这些字段，与本对象共用字段值
     */
    public DynamicObject select(List<String> keys) {
        return new DynamicObject(entityName, values, keys);
    }

    public String getEntityName() {
        return entityName;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        DynamicObjectCollection rows = (DynamicObjectCollection) get(key);
        if (keys == null || rows == null) {
            return rows;
        }
        List<String> rowKeys = keys.stream().filter(k -> k.startsWith(key + "."))
                .map(k -> k.substring(key.length() + 1)).collect(Collectors.toList());
        DynamicObjectCollection selected = new DynamicObjectCollection();
        // When fields were selected, the list is new, so adding rows to it leaves the stored
        // entries unchanged, unlike the platform's live collection.
        rows.forEach(row -> selected.add(row.select(rowKeys)));
        return selected;
    }

    public void set(String key, Object value) {
        // 未加载的字段不能写
        get(key);
        values.put(key, value);
    }

    /**
     * 未加载的字段不能读写
     */
    private Object get(String key) {
        if (keys != null && keys.stream().noneMatch(k -> k.equals(key) || k.startsWith(key + "."))) {
            throw new IllegalArgumentException(entityName + " 未加载字段 " + key);
        }
        return values.get(key);
    }

    /**
     * 同一行的各次加载相等
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DynamicObject && ((DynamicObject) obj).values == values;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(values);
    }
}
