/*
 * Decides for each overtime entry whether its requested window stays clear of the shift's
 * attendance segments, and stores one Boolean per entry in the overtime entry info. matchProcess
 * visits every entry of every bill result. For each entry, setInShiftToEntryInfo walks the entry's
 * duty-shift range and lets through days that lack a shift or duty shift, and off shifts. Every
 * other day has its shift details converted to absolute times and is tested for overlap through
 * otNotInAttendTime. The first overlapping day sets FALSE and ends the walk. Both getResult
 * overloads locate one entry and return its flag, or FALSE when no entry matches.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;

/**
 * 校验申请加班时段是否与班次考勤时间重叠<br>
 */
public class UnifyEntryInShiftService extends AbstractUnifyEntryService<Boolean> {

    private static final Log LOG = LogFactory.getLog(UnifyEntryInShiftService.class);

    public UnifyEntryInShiftService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    public OTApplyBillOperator getOperator() {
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
                //设置班内加班校验结果
                setInShiftToEntryInfo(billServiceEntryResult);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchInShiftOt;
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected Boolean getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        UnifyBillEntryResult matchResult =
                UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, getBillInfoContext().getBillResult());
        // Returning FALSE for an unmatched entry means a missing match reads the same as a window
        // that overlaps the shift.
        if (matchResult == null) {
            return Boolean.FALSE;
        }
        return OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getCheckInShiftOt();
    }

    @Override
    protected Boolean getResult(long billId, int entryIndex) {
        UnifyBillEntryResult matchResult =
                UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult == null) {
            return Boolean.FALSE;
        }
        return OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getCheckInShiftOt();
    }


    /**
     *设置明细匹配信息<br>
     * @param billServiceEntryResult 匹配结果
     */
    private void setInShiftToEntryInfo(UnifyBillEntryResult billServiceEntryResult) {
        Date startTime = billServiceEntryResult.getDutyDateQueryStartTime();
        Date endTime = billServiceEntryResult.getDutyDateQueryEndTime();
        OTBillServiceEntryResult otBillServiceEntryResult = OtUnifyBillCommonHelper.getOTBillEntryInfo(billServiceEntryResult);
        // Starting from TRUE means an empty duty-shift range leaves the entry passing.
        otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : billServiceEntryResult.getDutyShiftRange()) {
            DutyShift dutyShift = dutyShiftShiftTuple.item1;
            Shift shift = dutyShiftShiftTuple.item2;
            // A day with no shift or no duty shift has nothing to overlap, so it passes and the
            // loop goes on to the next day.
            if (shift == null || dutyShift == null) {
                otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);

            }else{
                //休息班次直接放行
                if (shift.isOff()) {
                    otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
                    continue;
                }
                List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
                LOG.info("UnifyEntryInShiftService.setInShiftToEntryInfo shiftDetailAbsoluteTime={}", JSON.toJSONString(shiftDetailAbsoluteTime));
                // A working shift that yields no detail times raises a localized business
                // exception and stops processing of all entries.
                if (shiftDetailAbsoluteTime.isEmpty()) {
                    throw new KDBizException(ResManager.loadKDString("未匹配到班次信息", "UnifyEntryInShiftService_0", "wtc-wtom-business", new Object[0]));
                }
                // Returning at the first overlap keeps FALSE final; the days after it are never
                // checked.
                if (!otNotInAttendTime(shiftDetailAbsoluteTime, startTime, endTime)) {
                    otBillServiceEntryResult.setCheckInShiftOt(Boolean.FALSE);
                    return;
                } else {
                    otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
                }
            }

        }

    }

    private boolean otNotInAttendTime(List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime, Date otStartTime, Date otEndTime) {
        // Break and overtime segments are skipped, so only the other segment types can cause a
        // conflict.
        List<String> unVerifyTypeCodeList = Lists.newArrayList(OutWorkType.BREAK.code, OutWorkType.OT.code);
        Set<Tuples.Tuple3<String, Date, Date>> needVerifyTime = shiftDetailAbsoluteTime.stream().filter(sa ->
                !unVerifyTypeCodeList.contains(sa.item1)
                        && inTimeBucketNotEquals(sa.item2, sa.item3, otStartTime, otEndTime)
        ).collect(Collectors.toSet());
        // True only when no checked segment overlaps the overtime window.
        return CollectionUtils.isEmpty(needVerifyTime);
    }

    /**
     * Two intervals count as overlapping when either one's start or end falls inside the other by
     * betweenDayNotEquals, or when both share exactly the same start and end instants. Whether
     * touching endpoints count, for example a shift ending at 18:00 and overtime starting at
     * 18:00, depends on betweenDayNotEquals.
     */
    private boolean inTimeBucketNotEquals(Date startTime, Date endTime, Date verifyStartTime, Date verifyEndTime) {

        return WTCDateUtils.betweenDayNotEquals(verifyStartTime, startTime, endTime) ||
                WTCDateUtils.betweenDayNotEquals(verifyEndTime, startTime, endTime) ||
                WTCDateUtils.betweenDayNotEquals(startTime, verifyStartTime, verifyEndTime) ||
                WTCDateUtils.betweenDayNotEquals(endTime, verifyStartTime, verifyEndTime)
                || startTime.getTime() == verifyStartTime.getTime() && endTime.getTime() == verifyEndTime.getTime();
    }
}
