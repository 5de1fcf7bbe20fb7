// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.Donothing.
package kd.bos.entity.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

/** An operation that changes no data; the form's plug-ins do its work. */
public class Donothing extends FormOperate {
    public Donothing(String operateKey, ListSelectedRowCollection listSelectedData) {
        super(operateKey, listSelectedData);
    }
}
