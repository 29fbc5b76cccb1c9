package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 宿主平台的替身（stand-in，非真实平台）：新行存入内存表，已存的行及其加载所得原地即是最新
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            List<DynamicObject> table = BusinessDataServiceHelper.table(dataEntity.getEntityName());
            // Stores in memory; the platform writes to its database.
            if (!table.contains(dataEntity)) {
                table.add(dataEntity);
            }
        }
    }
}
