package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * 宿主平台的替身（stand-in，非真实平台）：分录行的列表
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
