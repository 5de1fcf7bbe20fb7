// Stand-in for the Kingdee Cosmic platform class kd.bos.form.operate.FormOperate.
package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** An operation of a form or a list; on a list it works on the selected rows. */
public class FormOperate extends AbstractOperate {
    private final ListSelectedRowCollection listSelectedData;

    public FormOperate(String operateKey, ListSelectedRowCollection listSelectedData) {
        super(operateKey);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
