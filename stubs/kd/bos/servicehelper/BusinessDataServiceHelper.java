package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 宿主平台的替身（stand-in，非真实平台）：每个实体一张内存表，加载所得只能读写所选字段
 */
public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    /**
     * 实体的内存表
     */
    public static List<DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, k -> new ArrayList<>());
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * Reads from memory, and results share field values with the stored rows, whereas the platform
     * loads separate copies from its database.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<String> keys = Arrays.asList(selectProperties.split("\\s*,\\s*"));
        return table(entityName).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(row -> row.select(keys))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
