// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The advance / after check of each duty date with a base set, applying today: a date from today on must lie at
 * least {@code advancenum} {@code advanceunit} ahead (when {@code isadvancecrl}); an earlier date at most
 * {@code afternum} {@code afterunit} back (when {@code isaftercrl}).
 */
public class UnifyARCAdvanceAndAfterService extends AbstractUnifyARCService<Map<Date, UnifyBillAdvanceAfterInfo>> {

    public UnifyARCAdvanceAndAfterService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        LocalDate today = LocalDate.now();
        forEachDutyInfo((bill, dutyInfo) -> {
            DynamicObject baseSet = dutyInfo.getMatchBaseSet();
            if (baseSet == null || dutyInfo.getDutyDate() == null) {
                return;
            }
            LocalDate date = WTCDateUtils.toLocalDate(dutyInfo.getDutyDate());
            UnifyBillAdvanceAfterInfo info = new UnifyBillAdvanceAfterInfo();
            info.setPersonId(getOperator().getPersonIdByAttFileBoId(bill.getAttFileBoId()));
            if (baseSet.getBoolean("isadvancecrl")) {
                UnifyAdvanceAndAfterDetail advance = new UnifyAdvanceAndAfterDetail(baseSet.getString("advanceunit"), baseSet.getInt("advancenum"));
                info.setAdvanceInfo(advance);
                info.setPassAdvance(date.isBefore(today) || AdvanceAfterValidateUtil.compareToOffset(today, date,
                        advance.getAdvanceAfterUnit(), advance.getAdvanceAfterNum()) >= 0);
            }
            if (baseSet.getBoolean("isaftercrl")) {
                UnifyAdvanceAndAfterDetail after = new UnifyAdvanceAndAfterDetail(baseSet.getString("afterunit"), baseSet.getInt("afternum"));
                info.setAfterInfo(after);
                info.setPassAfter(!date.isBefore(today) || AdvanceAfterValidateUtil.compareToOffset(date, today,
                        after.getAdvanceAfterUnit(), after.getAdvanceAfterNum()) <= 0);
            }
            dutyInfo.setAdvanceAfterInfo(info);
        });
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAdvanceAndAfter;
    }

    @Override
    protected Map<Date, UnifyBillAdvanceAfterInfo> getResult(long billId, int entryIndex) {
        Map<Date, UnifyBillAdvanceAfterInfo> result = new LinkedHashMap<>();
        for (UnifyBillDutyInfoResult dutyInfo : UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex,
                getBillInfoContext().getBillResult())) {
            if (dutyInfo.getAdvanceAfterInfo() != null) {
                result.put(dutyInfo.getDutyDate(), dutyInfo.getAdvanceAfterInfo());
            }
        }
        return result;
    }
}
