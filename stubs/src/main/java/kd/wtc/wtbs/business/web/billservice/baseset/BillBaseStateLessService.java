// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService.
package kd.wtc.wtbs.business.web.billservice.baseset;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;

/** Checks base set limits that need no stored state, for given base sets and dates. */
public class BillBaseStateLessService {

    /**
     * For each kind of limit (with the base set fields holding its switch, number and unit), one answer per base
     * set: MAX_ADVANCE passes when no check date lies further ahead of today than the limit.
     */
    public Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> checkAdvanceAfter(List<BillServiceBaseNewSetInfo> baseSets,
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> fields) {
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result = new EnumMap<>(BillAdvanceAfterEnum.class);
        LocalDate today = LocalDate.now();
        for (Map.Entry<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> kind : fields.entrySet()) {
            List<BillServiceAdvAfterResp> resps = new ArrayList<>();
            for (BillServiceBaseNewSetInfo info : baseSets) {
                BillServiceAdvAfterResp resp = new BillServiceAdvAfterResp();
                resp.setBaseSetInfo(info);
                DynamicObject baseSet = info.getBaseSetDy();
                if (baseSet != null && baseSet.getBoolean(kind.getValue().get(BillAdvanceAfterFieldEnum.CTRL))) {
                    String unit = baseSet.getString(kind.getValue().get(BillAdvanceAfterFieldEnum.UNIT));
                    int num = baseSet.getInt(kind.getValue().get(BillAdvanceAfterFieldEnum.OFFSET));
                    resp.setLimitUnit(unit);
                    resp.setLimitNum(num);
                    for (LocalDate date : info.getCheckDates()) {
                        if (!passes(kind.getKey(), today, date, unit, num)) {
                            resp.setPassCheck(false);
                        }
                    }
                    if (!resp.isPassCheck() && BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
                        resp.getBillPeriodInfoResp().setMaxAdvancePeriodCheck(false);
                        resp.getBillPeriodInfoResp().setTipInfo(MessageFormat.format("加班日期超出最多可提前申请的{0}个考勤期间。", num));
                    }
                }
                resps.add(resp);
            }
            result.put(kind.getKey(), resps);
        }
        return result;
    }

    private static boolean passes(BillAdvanceAfterEnum kind, LocalDate today, LocalDate date, String unit, int num) {
        switch (kind) {
            case MAX_ADVANCE:
            default:
                return date.isBefore(today) || AdvanceAfterValidateUtil.compareToOffset(today, date, unit, num) <= 0;
        }
    }
}
