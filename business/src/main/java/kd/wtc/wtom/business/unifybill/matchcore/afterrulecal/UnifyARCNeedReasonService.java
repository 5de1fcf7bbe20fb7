/*
 * Decides, for each duty date of an overtime bill, whether the applicant must enter a reason. The
 * decision comes from the matched rule base settings. matchProcess sets the flag on every duty
 * info's overtime expand object. Both getResult overloads read the flags back as a map from duty
 * date to Boolean. One overload selects duty infos by attendance file and date range, the other by
 * bill ID and entry index. The step is named matchNeedReason in the overtime call chain.
 */
package kd.wtc.wtom.business.unifybill.matchcore.afterrulecal;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.AbstractUnifyARCService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResultDutyInfo;

/**
 * 匹配后服务 - 匹配是否需要输入原因
 *
 */
public class UnifyARCNeedReasonService  extends AbstractUnifyARCService<Map<Date, Boolean>> {

    @Override
    public OTApplyBillOperator getOperator() {
        return (OTApplyBillOperator)super.getOperator();
    }

    public UnifyARCNeedReasonService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // Covers all bills and entries in the shared context, so every duty info gets an explicit
        // flag.
        for (UnifyBillResult billServiceResult : this.getBillInfoContext().getBillResult()) {
            for(UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()){
                this.setReasonToEntryInfo(billServiceEntryResult);
            }
        }
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        // In the overtime chain, this key lists the same prerequisite steps as matchMinOTTime,
        // ending with matchBaseSetInfo.
        return UnifyCallChainEnum.matchNeedReason;
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId,dutyDateQueryStartTime,dutyDateQueryEndTime,needMatchTypeId,getBillInfoContext().getBillResult());
        Map<Date, Boolean> result = Maps.newHashMapWithExpectedSize(matchResult.size());
        for(UnifyBillDutyInfoResult dutyInfo : matchResult){
            // Reads the expand info by a direct cast rather than through the lazy helper. It
            // therefore expects each matched duty info to already hold an
            // OTBillServiceResultDutyInfo, as setReasonToEntryInfo creates for every duty info it
            // visits. Duplicate duty dates keep the last value.
            result.put(dutyInfo.getDutyDate(),((OTBillServiceResultDutyInfo)dutyInfo.getExpandInfo()).isCheckNeedReason());
        }
        return result;
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        // Same mapping as the date-range overload, but selects duty infos by bill ID and entry
        // index.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId,entryIndex,getBillInfoContext().getBillResult());
        Map<Date, Boolean > result = Maps.newHashMapWithExpectedSize(matchResult.size());
        for(UnifyBillDutyInfoResult dutyInfo : matchResult){
            result.put(dutyInfo.getDutyDate(),((OTBillServiceResultDutyInfo)dutyInfo.getExpandInfo()).isCheckNeedReason());
        }
        return result;
    }

    private void setReasonToEntryInfo(UnifyBillEntryResult billServiceEntryResult){
        for(UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()){
            DynamicObject baseDy = dutyInfo.getMatchBaseSet();
            // Called before the null check, so expand info is created even for duty infos without
            // base settings. The readers above depend on that.
            OTBillServiceResultDutyInfo otDutyDateCheckInfo = OtUnifyBillCommonHelper.getOTDutyDateCheckInfo(dutyInfo);
            // With base settings the flag comes from isresoninput. Without them it is set to
            // false, so a stale true is never left behind.
            if(baseDy != null){
                //去获取 是否需要原因
                otDutyDateCheckInfo.setCheckNeedReason(baseDy.getBoolean("isresoninput"));
            }else{
                //没有设置基础设置则不需要
                otDutyDateCheckInfo.setCheckNeedReason(false);
            }
        }
    }
}
