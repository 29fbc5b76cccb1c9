package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿主平台的替身（stand-in，非真实平台）：插件要求加载的字段
 */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
