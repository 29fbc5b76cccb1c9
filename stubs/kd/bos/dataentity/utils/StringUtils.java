package kd.bos.dataentity.utils;

/**
 * 宿主平台的替身（stand-in，非真实平台）：字符串判空
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
