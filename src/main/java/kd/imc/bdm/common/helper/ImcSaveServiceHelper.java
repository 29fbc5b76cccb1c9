/*
 * Forwards entities to the platform's SaveServiceHelper; the List overload copies them into an
 * array first, so both overloads end in the same save call.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 保存服务
 */
public class ImcSaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        SaveServiceHelper.save(dataEntities);
    }

    public static void save(List<DynamicObject> dataEntities) {
        save(dataEntities.toArray(new DynamicObject[0]));
    }
}
