// Stand-in for the attendance base services class kd.wtc.wtbs.common.util.SystemParamQueryUtil.
package kd.wtc.wtbs.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;

/**
 * Reads the bill system parameters from the store entity {@code wtbs_billsysparam} (its first
 * row; none stored means the defaults: no system description, any attachment, no single-row
 * style, no search range limit).
 */
public final class SystemParamQueryUtil {
    public static final String ENTITY = "wtbs_billsysparam";

    private SystemParamQueryUtil() {
    }

    public static BillSystemParam getBillSystemParam() {
        BillSystemParam param = new BillSystemParam();
        DynamicObject row = paramRow();
        if (row != null) {
            param.setSystemdes(row.getString("systemdes"));
            param.setAttachmentFormat(row.getString("attachmentformat"));
            param.setSingleStyleBills(row.getString("singlestylebills"));
        }
        return param;
    }

    /** The search range limit of the bill, or null when none is set. */
    public static BillSystemParamRange getBillSystemParamRange(BillSystemParamConfigEnum config) {
        DynamicObject row = paramRow();
        int days = row == null ? 0 : row.getInt(config.getRangeField());
        return days > 0 ? new BillSystemParamRange(days) : null;
    }

    private static DynamicObject paramRow() {
        List<DynamicObject> rows = MemStore.query(ENTITY);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
