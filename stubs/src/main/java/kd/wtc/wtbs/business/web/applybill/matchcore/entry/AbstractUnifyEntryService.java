// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

/** A match step on the entry rows (before the rule is known). */
public abstract class AbstractUnifyEntryService<T> extends AbstractUnifyService<T> {

    protected AbstractUnifyEntryService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /** The result of the row with this attendance file, start and end. */
    protected T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return getResultOfRow(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null);
    }

    public T getUnifyResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                            WtcAbstractUnityBillOperator operator) {
        if (!operator.isMatched(defineUnifyCallChainEnum())) {
            startMatch();
        }
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
    }
}
