/*
 * Offers two of the platform plugin's many events.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 宿主平台的替身（stand-in，非真实平台）：操作插件的基类，事件由宿主依次调用
 */
public abstract class AbstractOperationServicePlugIn {

    private final OperateOption option = new OperateOption();

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public OperateOption getOption() {
        return option;
    }
}
