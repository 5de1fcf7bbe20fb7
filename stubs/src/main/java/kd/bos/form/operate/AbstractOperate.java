// Stand-in for the Kingdee Cosmic platform class kd.bos.form.operate.AbstractOperate.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/** An operation a form runs: its key and the options handed to it. */
public class AbstractOperate {
    private final String operateKey;
    private final OperateOption option = OperateOption.create();

    public AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
