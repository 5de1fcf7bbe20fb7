// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.AbstractUnifyARCService.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

/** A match step after the rule's calculation entry is known (per duty date of a typed row). */
public abstract class AbstractUnifyARCService<T> extends AbstractUnifyService<T> {

    protected AbstractUnifyARCService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /** The result of the row with this attendance file, start, end and type (any type when null). */
    protected T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        return getResultOfRow(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
    }

    public T getUnifyResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                            Long needMatchTypeId, WtcAbstractUnityBillOperator operator) {
        if (!operator.isMatched(defineUnifyCallChainEnum())) {
            startMatch();
        }
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
    }
}
