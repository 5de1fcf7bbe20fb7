// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryFrozenService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/**
 * The frozen period (wtp_frozenperiod: attendance file, startdate, enddate) each duty date lies in; a date
 * outside every frozen period gets (null, null).
 */
public class UnifyEntryFrozenService extends AbstractUnifyEntryService<Map<Date, Tuple<Date, Date>>> {
    public static final String FROZEN_PERIOD = "wtp_frozenperiod";

    public UnifyEntryFrozenService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        forEachDutyInfo((bill, dutyInfo) -> {
            Date date = dutyInfo.getDutyDate();
            List<DynamicObject> frozen = date == null ? java.util.Collections.emptyList()
                    : MemStore.query(FROZEN_PERIOD, new QFilter("attfile.id", "=", bill.getAttFileBoId()),
                    new QFilter("startdate", "<=", date), new QFilter("enddate", ">=", date));
            dutyInfo.setFrozenInfo(frozen.isEmpty() ? new Tuple<>(null, null)
                    : new Tuple<>(frozen.get(0).getDate("startdate"), frozen.get(0).getDate("enddate")));
        });
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchFrozenInfo;
    }

    @Override
    protected Map<Date, Tuple<Date, Date>> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getFrozenInfo);
    }
}
