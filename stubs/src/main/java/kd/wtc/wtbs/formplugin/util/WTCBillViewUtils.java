// Stand-in for the attendance base services class kd.wtc.wtbs.formplugin.util.WTCBillViewUtils.
package kd.wtc.wtbs.formplugin.util;

import java.text.MessageFormat;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.MemStore;
import kd.bos.mutex.DataMutex;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Helpers of the bill forms: the lock on a bill, the check of a list search's date range. */
public class WTCBillViewUtils {
    private WTCBillViewUtils() {
    }

    /** Takes the lock of this operation on a bill; while it is held (by anyone, in another page too), says so in errMsg. */
    public static boolean requireMutex(String billId, String entity, String operationKey, StringBuilder errMsg) {
        if (DataMutex.create().require(billId, entity, operationKey)) {
            return true;
        }
        Long user = DataMutex.create().getLockUser(billId, entity, operationKey);
        DynamicObject holder = user == null ? null : MemStore.find("bos_user", user);
        errMsg.append(ResManager.loadKDString("单据正在被{0}操作，请稍后再试。", "WTCBillViewUtils_0", "wtc-wtbs-formplugin",
                holder == null ? "" : holder.getString("name")));
        return false;
    }

    /**
     * Whether a search from start to end stays within the widest range allowed. The end is the search
     * filter's bound, the day after the last day searched ("field < end"), so the days run from start to end.
     */
    public static Tuple<Boolean, String> dateCheckSuccess(BillSystemParamRange range, Date start, Date end) {
        if (start == null || end == null) {
            return new Tuple<>(Boolean.TRUE, null);
        }
        long days = ChronoUnit.DAYS.between(WTCDateUtils.toLocalDate(start), WTCDateUtils.toLocalDate(end));
        if (days <= range.getMaxDays()) {
            return new Tuple<>(Boolean.TRUE, null);
        }
        String msg = ResManager.loadKDString("查询的日期范围不能超过{0}天。", "WTCBillViewUtils_1", "wtc-wtbs-formplugin");
        return new Tuple<>(Boolean.FALSE, MessageFormat.format(msg, range.getMaxDays()));
    }
}
