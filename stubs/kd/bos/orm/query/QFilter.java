package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 宿主平台的替身（stand-in，非真实平台）：以 and 相连的条件，比较符为 = 或 like（% 与 _ 同 SQL）
 */
public class QFilter {

    private final List<String[]> conditions = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        and(property, compare, value);
    }

    public QFilter and(String property, String compare, Object value) {
        conditions.add(new String[]{property, compare, String.valueOf(value)});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * 行是否满足全部条件
     */
    public boolean test(DynamicObject row) {
        for (String[] condition : conditions) {
            String actual = row.getString(condition[0]);
            if ("like".equals(condition[1])) {
                String regex = Pattern.quote(condition[2]).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                if (actual == null || !actual.matches(regex)) {
                    return false;
                }
            } else if (!condition[2].equals(actual)) {
                return false;
            }
        }
        return true;
    }
}
