/*
 * Declares which unified-bill matching steps the overtime bill needs before each of its own steps.
 * It keys each overtime step to the ordered list of steps that come with it. The constructor
 * accepts only an OTApplyBillOperator, and getOperator narrows the operator to that type.
 * initCallMap first lets the base class set up its runnables and then adds the overtime entries to
 * the inherited map. The after-rule-calculation services in this package create this chain for the
 * min-OT-time and need-reason steps.
 */
package kd.wtc.wtom.business.unifybill.callchain;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * 加班申请单 - 调用顺序Service
 *
 */
public class OtUnifyCallChainService  extends UnifyCallChainService {

    public OtUnifyCallChainService(WtcAbstractUnityBillOperator operator) {
        super(operator);
        // A null operator also fails this check, because instanceof is false for null. A wrong
        // operator is therefore rejected when the chain is built, not later at the cast in
        // getOperator.
        if(!(operator instanceof OTApplyBillOperator)){
            throw new KDBizException("OtUnifyCallChainService need used for OTApplyBillOperator");
        }
    }

    @Override
    public OTApplyBillOperator getOperator() {
        return (OTApplyBillOperator)super.getOperator();
    }

    @Override
    protected void initCallMap() {
        // Runs before the map is read, so the base setup is in place before the overtime entries
        // are added.
        super.initRunnable();
        // The map is inherited, so put adds new keys and replaces any entry the base already holds
        // under the same key. Being a LinkedHashMap, it keeps the order in which keys were first
        // inserted.
        LinkedHashMap<UnifyCallChainEnum, List<UnifyCallChainEnum>> initCallMap = getInitCallMap();
        //匹配 加班日期的班次信息
        initCallMap.put(UnifyCallChainEnum.matchDutyDate, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange,UnifyCallChainEnum.matchInShiftOt));
        //匹配 是否班内加班
        initCallMap.put(UnifyCallChainEnum.matchInShiftOt, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange));

        //匹配 弹性转OT结果
        initCallMap.put(UnifyCallChainEnum.matchFlxOtResult, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion,UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate,UnifyCallChainEnum.matchShift,UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
        //匹配最小加班时长 信息
        initCallMap.put(UnifyCallChainEnum.matchMinOTTime, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion,UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate,UnifyCallChainEnum.matchShift,UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));

        //匹配是否需要原因 信息
        initCallMap.put(UnifyCallChainEnum.matchNeedReason, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion,UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate,UnifyCallChainEnum.matchShift,UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));

    }
}
