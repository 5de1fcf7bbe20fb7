/*
 * Checks each overtime bill entry's duty dates against flexible-overtime conditions, then serves
 * the stored outcomes keyed by duty date. matchProcess walks every bill result in the context and
 * every entry in it. For each entry, setFlxOtToEntryInfo writes one Boolean per duty info into
 * that duty info's overtime expand info. Both getResult overloads only read those stored flags
 * back, so they rely on matchProcess having run over the same bill results. One overload finds
 * duty infos by attendance file and query window, the other by bill id and entry index.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResultDutyInfo;

/**
 * 按考勤日期校验明细是否满足弹性加班条件<br>
 */
public class UnifyEntryFlxOtService extends AbstractUnifyEntryService<Map<Date, Boolean>> {

    private static final Log LOG = LogFactory.getLog(kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryFlxOtService.class);

    public UnifyEntryFlxOtService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    public OTApplyBillOperator getOperator() {
        // The constructor accepts only an OTApplyBillOperator, and this cast relies on that.
        return (OTApplyBillOperator) super.getOperator();
    }

    /**
     * 根据当前规则实现， 对接口模型中的结果依次处理<br>
     */
    @Override
    protected void matchProcess() {
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            //处理明细数据
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                //设置弹性加班校验结果
                setFlxOtToEntryInfo(billServiceEntryResult);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchFlxOtResult;
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        // Each call builds a new call-chain service around the same operator.
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        List<UnifyBillDutyInfoResult> matchResult =
                UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, getBillInfoContext().getBillResult());
        // Each duty date becomes a map key, so if two matched duty infos share a date, the later
        // one's flag overwrites the earlier.
        Map<Date, Boolean> result = Maps.newHashMapWithExpectedSize(matchResult.size());
        for (UnifyBillDutyInfoResult dutyInfo : matchResult) {
            // The cast assumes the expand info holds an OTBillServiceResultDutyInfo; any other
            // type would throw ClassCastException.
            result.put(dutyInfo.getDutyDate(), ((OTBillServiceResultDutyInfo) dutyInfo.getExpandInfo()).getCheckFlxOtResult());
        }
        return result;
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        List<UnifyBillDutyInfoResult> matchResult =
                UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        Map<Date, Boolean> result = Maps.newHashMapWithExpectedSize(matchResult.size());
        for (UnifyBillDutyInfoResult dutyInfo : matchResult) {
            result.put(dutyInfo.getDutyDate(), ((OTBillServiceResultDutyInfo) dutyInfo.getExpandInfo()).getCheckFlxOtResult());
        }
        return result;
    }

    /**
     *设置明细匹配信息<br>
     * @param billServiceEntryResult 匹配结果
     */
    private void setFlxOtToEntryInfo(UnifyBillEntryResult billServiceEntryResult) {
        // Every duty info in this entry is checked against the same entry-level query window.
        Date startTime = billServiceEntryResult.getDutyDateQueryStartTime();
        Date endTime = billServiceEntryResult.getDutyDateQueryEndTime();
        for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
            OTBillServiceResultDutyInfo otBillServiceResultDutyInfo = OtUnifyBillCommonHelper.getOTDutyDateCheckInfo(dutyInfo);
            // TRUE is written first as a default, and the checkFlx result replaces it two steps
            // later.
            otBillServiceResultDutyInfo.setCheckFlxOtResult(Boolean.TRUE);
            DynamicObject baseSetDy = dutyInfo.getMatchBaseSet();
            DutyShift dutyShift = dutyInfo.getDutyShift();
            Shift shift = dutyInfo.getShift();
            // The verdict combines the entry's whole window with this duty date's own base set,
            // duty shift and shift.
            otBillServiceResultDutyInfo.setCheckFlxOtResult(
                    OtUnifyBillCommonHelper.checkFlx(startTime, endTime, baseSetDy, dutyShift, shift));
        }
    }
}
