package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/**
 * 宿主平台的替身（stand-in，非真实平台）：序列化交给 fastjson
 */
public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
