package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 宿主平台的替身（stand-in，非真实平台）：从内存表删去满足条件的行
 */
public class DeleteServiceHelper {

    public static void delete(String entityName, QFilter[] filters) {
        // Removes from memory, not a database.
        BusinessDataServiceHelper.table(entityName)
                .removeAll(Arrays.asList(BusinessDataServiceHelper.load(entityName, "id", filters)));
    }
}
