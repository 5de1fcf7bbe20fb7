// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryAttFileVersionService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/** The attendance file version valid on each duty date (null when none is). */
public class UnifyEntryAttFileVersionService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public UnifyEntryAttFileVersionService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        BillAttFileService attFileService = new BillAttFileService();
        forEachDutyInfo((bill, dutyInfo) -> dutyInfo.setAttFileVersion(attFileService.getAttFileVersionByDate(
                getOperator().getAttFileAllVersion(bill.getAttFileBoId()), dutyInfo.getDutyDate())));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileVersion;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getAttFileVersion);
    }
}
