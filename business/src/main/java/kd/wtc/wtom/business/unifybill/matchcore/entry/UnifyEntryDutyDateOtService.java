/*
 * Assigns duty (attribution) dates to the entries of overtime bills held in the operator's bill
 * context, handling the OT_SD and OT_SC apply types differently. For OT_SD bills, the roster
 * shifts of every entry are pooled and filtered by attendance file. Each entry's query window is
 * then matched against them through BillOptionalDutyDateService. If extension plugins are
 * registered for the overtime duty-date scene, their custom dates are built from copies of the
 * operated bills, checked against the shifts and the apply period, and written back over the
 * matched dates. Each OT_SC entry gets one duty date per calendar day its window touches, and the
 * context list is finally rebuilt to hold only the OT_SD bills followed by the OT_SC bills.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtom.OnMatchOtDutyDateEvent;
import kd.sdk.wtc.wtom.OtDutyDateParam;
import kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.constants.SdkConstants;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResult;

/**
 * Runs within the UnifyEntryDutyDateService matching flow; this class overrides the call-chain
 * choice and the matching step.
 */
public class UnifyEntryDutyDateOtService extends UnifyEntryDutyDateService {

  /**
   * 操作的加班单
   */
  private final List<DynamicObject> operatingDyList;

  private static final Log LOG = LogFactory.getLog(UnifyEntryDutyDateOtService.class);


  /**
   * operatingDyList is the only source getCustomParam uses to find the full bill object for a bill
   * id, so it should hold every bill in the context that plugins may need to see.
   */
  public UnifyEntryDutyDateOtService(OTApplyBillOperator operator, List<DynamicObject> operatingDyList){
    super(operator);
    this.operatingDyList = operatingDyList;
  }

  @Override
  public OTApplyBillOperator getOperator() {
    // The cast relies on the constructor having been given an OTApplyBillOperator.
    return (OTApplyBillOperator) super.getOperator();
  }

  @Override
  protected UnifyCallChainService choseCallChainService() {
    // The OT-specific call chain is created with the same operator this service holds.
    return new OtUnifyCallChainService(getOperator());
  }

  @Override
  protected void beforeStartMatch() {
    super.beforeStartMatch();
  }

  @Override
  protected void matchProcess() {
    List<UnifyBillResult> billServiceInfoList = getBillInfoContext().getBillResult();
    // getOTBillInfo attaches an empty OTBillServiceResult to bills that have none, so such bills
    // have no apply type set by this code and are neither SD nor SC here.
    List<UnifyBillResult> sdData = billServiceInfoList.stream().filter(res -> {
      OTBillServiceResult billInfo = getOTBillInfo(res);
      return OtApplyTypeEnum.OT_SD == billInfo.getOtApplyTypeEnum();
    }).collect(Collectors.toList());

    BillOptionalDutyDateService service = new BillOptionalDutyDateService();
    // Shifts are pooled once for all SD bills and then narrowed per attendance file below, so one
    // bill can match against shifts carried by another bill's entries for the same file.
    List<Tuple<DutyShift, Shift>> dutyShiftRange = getDutyShiftRange(sdData);
    for (UnifyBillResult serviceResult : sdData) {
      final long attFileBoId = serviceResult.getAttFileBoId();
      // 按档案筛选出该单据的班次信息
      List<Tuple<DutyShift, Shift>> dutyShiftRangeInAttFileBoId = new ArrayList<>(10);
      for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftRange) {
        DutyShift dutyShift = dutyShiftShiftTuple.item1;
        if (dutyShift == null) {
          continue;
        }
        Long attFileBaseBoId = dutyShift.getAttFileBaseBoId();
        // The null check must come first, because comparing the Long with the primitive
        // attFileBoId unboxes it and would throw on null.
        if (attFileBaseBoId == null || attFileBaseBoId != attFileBoId) {
            continue;
        }
        dutyShiftRangeInAttFileBoId.add(dutyShiftShiftTuple);
      }
      for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
        BillOptionDutyDateReq req = new BillOptionDutyDateReq();
        // Every entry of the same bill gets the same filtered shift list; only the query start and
        // end times differ per entry.
        req.setShiftInfo(dutyShiftRangeInAttFileBoId);
        req.setEndTime(billServiceEntryResult.getDutyDateQueryEndTime());
        req.setStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
        BillOptionDutyDateResp dutyDateInfo = service.getDutyDate(req);
        // On a failed match only the error enum is set, and any duty infos the entry already held
        // are left in place.
        if (dutyDateInfo.isCorrectMatch()) {
          billServiceEntryResult.setHaveCorrectDuty(true);
          billServiceEntryResult.setDutyInfos(Lists.newArrayList(new UnifyBillDutyInfoResult(dutyDateInfo.getDutyDate())));
        } else {
          billServiceEntryResult.setHaveCorrectDuty(false);
          billServiceEntryResult.setBillDutyDateErrorEnum(dutyDateInfo.getErrorEnum());
        }
      }
    }

    // 清除班内加班的归属日期
    for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult() ) {
      for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
        OTBillServiceEntryResult otBillServiceEntryResult = OtUnifyBillCommonHelper.getOTBillEntryInfo(billServiceEntryResult);
        // This pass covers every bill in the context, not only the SD ones, and an entry that is
        // not in-shift overtime is marked INSHIFTOT and loses its duty infos. For SC entries, the
        // duty infos are rebuilt further down.
        if (!otBillServiceEntryResult.getCheckInShiftOt()) {
          billServiceEntryResult.setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum.INSHIFTOT);
          billServiceEntryResult.getDutyInfos().clear();
          LOG.info("UnifyEntryDutyDateOtService.matchProcess clear in shift");
        }
      }
    }

    // 自定义加班归属日期
    WTCPluginProxy<OtDutyDateExtPlugin> plugin = WTCPluginProxyFactory.create(OtDutyDateExtPlugin.class, SdkConstants.SCENE_OTDUTYDATE_EXP);
    // The same plugin lookup is repeated inside getOtIntervalDutyDate; here it only decides
    // whether the custom-date step runs at all.
    if (CollectionUtils.isNotEmpty(plugin.getPlugins())) {
      LOG.info("UnifyEntryDutyDateOtService_matchProcess 存在二开埋点，进行重新赋值归属日期");
      // Only SD bills take part in custom dates. Any validation failure throws KDBizException
      // before an entry is rewritten.
      getCustomDutyDate(sdData);
    }

    List<UnifyBillResult> scData = billServiceInfoList.stream().filter(res -> {
      OTBillServiceResult billInfo = getOTBillInfo(res);
      return OtApplyTypeEnum.OT_SC == billInfo.getOtApplyTypeEnum();
    }).collect(Collectors.toList());
    for (UnifyBillResult serviceResult : scData) {
      for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
        // Both ends are cut to the start of their day, so a window from day D evening to day D+1
        // morning yields two duty infos, D and D+1. If the end day falls before the start day, the
        // list stays empty yet haveCorrectDuty is still set to true.
        Date endTime = WTCDateUtils.getDayStartTime(billServiceEntryResult.getDutyDateQueryEndTime());
        Date startTime = WTCDateUtils.getDayStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
        List<UnifyBillDutyInfoResult> dutyInfos = Lists.newArrayListWithExpectedSize(10);
        while (startTime.getTime() <= endTime.getTime()) {
          dutyInfos.add(new UnifyBillDutyInfoResult(startTime));
          startTime = HRDateTimeUtils.addDay(startTime, 1L);
        }
        billServiceEntryResult.setDutyInfos(dutyInfos);
        billServiceEntryResult.setHaveCorrectDuty(true);
      }
    }
    // sdData and scData are separate lists made by collect, so clearing the context list does not
    // empty them. Bills of any other type are not re-added.
    getBillInfoContext().getBillResult().clear();
    getBillInfoContext().getBillResult().addAll(sdData);
    getBillInfoContext().getBillResult().addAll(scData);
  }



  /**
   * Has a side effect: a bill without expand info gets a new empty OTBillServiceResult stored on
   * it.
   */
  private OTBillServiceResult getOTBillInfo(UnifyBillResult billServiceResult) {
    if (billServiceResult.getExpandInfo() == null) {
        billServiceResult.setExpandInfo(new OTBillServiceResult());
    }
    return (OTBillServiceResult)billServiceResult.getExpandInfo();
  }

  /**
   * 获取所有排班班次范围
   */
  private List<Tuple<DutyShift, Shift>> getDutyShiftRange(List<UnifyBillResult> billCheckInfoList) {
    // Entries with a null or empty shift range are skipped, and duplicate tuples across entries
    // are kept as they are.
    List<Tuple<DutyShift, Shift>> countDutyShiftRange = Lists.newArrayListWithExpectedSize(16);
    for (UnifyBillResult billServiceResult : billCheckInfoList) {
      for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
        List<Tuple<DutyShift, Shift>> dutyShiftRange = billServiceEntryResult.getDutyShiftRange();
        if (!CollectionUtils.isEmpty(dutyShiftRange)) {
          countDutyShiftRange.addAll(dutyShiftRange);
        }
      }
    }
    return countDutyShiftRange;
  }

  /**
   * 获取自定义加班归属日期
   * @param unifyBillResults 待重新赋值的统一加班单信息
   */
  private void getCustomDutyDate(List<UnifyBillResult> unifyBillResults) {
    // 获取自定义的归属日期和获取用户原始计算的加班日期，如果没有自定义的归属日期，也要将计算的加班日期传入二开处理
    final List<OtDutyDateParam> otDutyDateParams = getCustomParam(unifyBillResults);
    // An empty list occurs when there are no SD bills or operatingDyList is empty; in that case
    // the plugins are never invoked.
    if (CollectionUtils.isEmpty(otDutyDateParams)) {
      return;
    }
    LOG.info("UnifyEntryDutyDateOtService_getCustomDutyDate  otDutyDateParams.size={}", otDutyDateParams.size());
    // Custom dates are read back from the same OtDutyDateParam objects that were handed to the
    // plugins.
    getOtIntervalDutyDate(otDutyDateParams);
    // This shift list spans all SD entries, across attendance files, and is used to validate every
    // custom date.
    List<Tuple<DutyShift, Shift>> shiftInfoList = getShiftInfo(unifyBillResults);
    // 校验自定义的归属日期是否正确范围，包含排班，前后2天，申请周期
    verifyCustomDate(otDutyDateParams, shiftInfoList);
    // Validation above runs over all params first, so one bad custom date aborts the whole batch
    // before any entry changes. Each param is matched to its bill by id and then to the entry by
    // index.
    for (int index = 0; index < otDutyDateParams.size(); index++) {
      OtDutyDateParam param = otDutyDateParams.get(index);
      long billId = param.getOtBillDy().getLong("id");
      int entryIndex = param.getEntryIndex();
      Date customDutyDate = param.getCustomizedDutyDate();
      for (UnifyBillResult unifyBillResult : unifyBillResults) {
        long oriBillId = unifyBillResult.getBillId();
        if (oriBillId != billId) {
          continue;
        }
        // 根据分录序号进行归属日期重新赋值
        changeDutyForEntryResult(unifyBillResult.getEntryResultList(), entryIndex, customDutyDate);
      }
    }
  }

  /**
   * A param whose custom and computed dates are both null passes with no checks. For a non-null
   * custom date, five rules apply in order: midnight only, within two days of the computed date,
   * on a rostered day, with entry data present, and inside the dates allowed by OTApplyUtil.
   */
  private void verifyCustomDate(List<OtDutyDateParam> otDutyDateParams, List<Tuple<DutyShift, Shift>> shiftInfoList) {
    for (int index = 0; index < otDutyDateParams.size(); index++) {
      OtDutyDateParam reqParam = otDutyDateParams.get(index);
      Date customDate = reqParam.getCustomizedDutyDate();
      Date standardDutyDate = reqParam.getStandardDutyDate();
      if (standardDutyDate != null && customDate == null) {
        // 计算加班日期不允许为空，二开不能返回空
        throw new KDBizException(ResManager.loadKDString("自定义加班日期不允许返回为空。", "UnifyEntryDutyDateOtService_0", "wtc-wtom-business", new Object[0]));
      }
      if (customDate != null) {
        // Any time part is rejected: a custom date at 08:00 on day D differs from the day begin
        // and throws.
        if (customDate.compareTo(WTCDateUtils.getDayBegin(customDate)) != 0) {
          throw new KDBizException(ResManager.loadKDString("加班归属日期只支持到天，不支持具体时分。", "UnifyEntryDutyDateOtService_1", "wtc-wtom-business", new Object[0]));
        }
        if (standardDutyDate != null) {// 有算出计算加班日期（包含了申请周期校验）
          // The window is inclusive. With a computed date on day D, D-2 through D+2 pass and D+3
          // throws.
          Date preStandardDutyDate = WTCDateUtils.addDays(standardDutyDate, -2);
          Date afterStandardDutyDate = WTCDateUtils.addDays(standardDutyDate, 2);
          if (customDate.before(preStandardDutyDate) || customDate.after(afterStandardDutyDate)) {
            throw new KDBizException(ResManager.loadKDString("不允许返回该自定义加班日期。", "UnifyEntryDutyDateOtService_2", "wtc-wtom-business", new Object[0]));
          }
        }

        boolean match = false;
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : shiftInfoList) {
          Date shiftRosterDate = dutyShiftShiftTuple.item1.getRosterDate();
          // compareTo checks for an exact instant, so the roster date and the custom date must
          // both carry the same time of day.
          if (shiftRosterDate.compareTo(customDate) == 0) {
            match = true;
            break;
          }
        }
        if (!match) {
          // 只能返回自定义日期当天有排班的日期
          throw new KDBizException(ResManager.loadKDString("自定义加班日期下没有排班。", "UnifyEntryDutyDateOtService_3", "wtc-wtom-business", new Object[0]));
        }

        DynamicObject entryDy = reqParam.getEntryDy();
        if (entryDy == null) {
          throw new KDBizException(ResManager.loadKDString("表单传入的分录数据不可为空。", "UnifyEntryDutyDateOtService_4", "wtc-wtom-business", new Object[0]));
        }
        // 二开返回的时间必须在申请周期内
        Set<Date> exceptionalDate = Sets.newHashSetWithExpectedSize(16);
        if (standardDutyDate != null) {
          exceptionalDate.add(standardDutyDate);
        }
        // The computed date, when present, goes in as the exceptional set, together with the
        // entry's otstartdate and otenddate and the pooled shifts. The custom date must then be
        // one of the dates returned.
        List<Date> allowAdjustmentOtDate = OTApplyUtil.allowAdjustmentOtDate(
            entryDy.getDate("otstartdate"),
            entryDy.getDate("otenddate"),
            shiftInfoList,
            exceptionalDate);
        boolean passDutyDateCheck = false;
        for (Date date : allowAdjustmentOtDate) {
          // Comparing the yyyy-MM-dd strings ignores the time of day on both sides.
          if (HRStringUtils.equals(HRDateTimeUtils.format(date, "yyyy-MM-dd"), HRDateTimeUtils.format(customDate, "yyyy-MM-dd"))) {
            passDutyDateCheck = true;
            break;
          }
        }
        if (!passDutyDateCheck) {
          throw new KDBizException(ResManager.loadKDString("不允许返回该自定义加班日期。", "UnifyEntryDutyDateOtService_5", "wtc-wtom-business", new Object[0]));
        }
      }
    }
  }
  /**
   * Unlike getDutyShiftRange, this adds each entry's shift range without a null or empty check.
   */
  private List<Tuple<DutyShift, Shift>> getShiftInfo(List<UnifyBillResult> unifyBillResults) {
    List<Tuple<DutyShift, Shift>> shiftInfoList = new ArrayList<>(10);
    if (CollectionUtils.isEmpty(unifyBillResults)){
      return shiftInfoList;
    }
    for (UnifyBillResult unifyBillResult : unifyBillResults) {
      List<UnifyBillEntryResult> unifyBillEntryResults = unifyBillResult.getEntryResultList();
      for (UnifyBillEntryResult unifyBillEntryResult : unifyBillEntryResults) {
        shiftInfoList.addAll(unifyBillEntryResult.getDutyShiftRange());
      }
    }
    return shiftInfoList;
  }

  /**
   * Entries are located by their entryIndex value, not by their position in the list.
   */
  private void changeDutyForEntryResult(List<UnifyBillEntryResult> unifyBillEntryResults, int matchEntryIndex, Date customDutyDate) {
    if (CollectionUtils.isEmpty(unifyBillEntryResults)) {
      return;
    }
    for (UnifyBillEntryResult unifyBillEntryResult : unifyBillEntryResults) {
      if (unifyBillEntryResult.getEntryIndex() != matchEntryIndex) {
        continue;
      }
      List<UnifyBillDutyInfoResult> dutyInfos = unifyBillEntryResult.getDutyInfos();
      // A null custom date is allowed only when the entry has no duty infos; the loop then stops
      // at the first matching entry. Otherwise every entry with this index gets the single custom
      // date, and its error enum is reset.
      if (customDutyDate == null && CollectionUtils.isEmpty(dutyInfos)) {
        // 自定义为空，返回结果也为空，不做处理
        break;
      } else if (customDutyDate == null && CollectionUtils.isNotEmpty(dutyInfos)) {
        throw new KDBizException(ResManager.loadKDString("计算加班日期不允许返回为空。", "UnifyEntryDutyDateOtService_6", "wtc-wtom-business", new Object[0]));
      }
      UnifyBillDutyInfoResult dutyInfoResult = new UnifyBillDutyInfoResult(customDutyDate);
      // 更新归属日期
      unifyBillEntryResult.setDutyInfos(Lists.newArrayList(dutyInfoResult));
      unifyBillEntryResult.setBillDutyDateErrorEnum(null);
    }
  }

  private List<OtDutyDateParam> getCustomParam(List<UnifyBillResult> unifyBillResults) {
    // The result list is presized from unifyBillResults before the emptiness check below runs.
    List<OtDutyDateParam> otDutyDateParams = Lists.newArrayListWithExpectedSize(unifyBillResults.size());
    if (CollectionUtils.isEmpty(unifyBillResults) || CollectionUtils.isEmpty(operatingDyList)) {
      return otDutyDateParams;
    }
    for (UnifyBillResult unifyBillResult : unifyBillResults) {
      long billId = unifyBillResult.getBillId();
      for (UnifyBillEntryResult unifyBillEntryResult : unifyBillResult.getEntryResultList()) {
        int entryIndex = unifyBillEntryResult.getEntryIndex();
        DynamicObject matchDy = null;
        // The scan does not stop at the first hit, so if ids repeat, the last matching bill object
        // is used.
        for (DynamicObject dynamicObject : operatingDyList) {
          if (dynamicObject.getLong("id") == billId) {
            matchDy = dynamicObject;
          }
        }
        if (matchDy == null) {
          throw new KDBizException(ResManager.loadKDString("计算加班日期无法获取对应的加班单信息。", "UnifyEntryDutyDateOtService_7", "wtc-wtom-business", new Object[0]));
        }

        // 复制一份加班单数据，再取对应分录
        String entity = matchDy.getDataEntityType().getName();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entity);
        // Plugins receive newObject, built from an empty object of matchDy's entity type, rather
        // than matchDy. The id is set again after DynamicObjectUtils.copy.
        DynamicObject newObject = serviceHelper.generateEmptyDynamicObject();
        DynamicObjectUtils.copy(matchDy, newObject);
        newObject.set("id", matchDy.getLong("id"));

        Date standardDutyDate = null;
        List<UnifyBillDutyInfoResult> dutyInfos = unifyBillEntryResult.getDutyInfos();
        if (!CollectionUtils.isEmpty(dutyInfos)) {
          // The first duty info becomes the computed date. For SD entries matchProcess leaves at
          // most one, and none when matching failed or the entry was cleared as in-shift overtime.
          standardDutyDate = dutyInfos.get(0).getDutyDate();
        }
        DynamicObjectCollection entryColl = newObject.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
        // entryIndex is used as a zero-based position in the collection named by the OT_SD code,
        // so index 2 needs at least three rows.
        if (entryColl.size() < entryIndex + 1) {
          throw new KDBizException(ResManager.loadKDString("计算加班日期无法获取对应的加班单分录信息。", "UnifyEntryDutyDateOtService_8", "wtc-wtom-business", new Object[0]));
        }
        OtDutyDateParam reqParam = new OtDutyDateParam(newObject ,entryColl.get(entryIndex), entryIndex, standardDutyDate);
        otDutyDateParams.add(reqParam);
      }
    }
    return otDutyDateParams;
  }


  private void getOtIntervalDutyDate(List<OtDutyDateParam> otDutyDateParams) {
    WTCPluginProxy<OtDutyDateExtPlugin> plugin = WTCPluginProxyFactory.create(OtDutyDateExtPlugin.class, SdkConstants.SCENE_OTDUTYDATE_EXP);
    if (CollectionUtils.isNotEmpty(plugin.getPlugins())) {
      // The param list is passed by reference inside the event, so whatever the plugins set on the
      // params is seen by the caller.
      plugin.invokeReplace(extPlugin -> {
        OnMatchOtDutyDateEvent onMatchOtDutyDateEvent = new OnMatchOtDutyDateEvent();
        onMatchOtDutyDateEvent.setOtDutyDateParams(otDutyDateParams);
        extPlugin.onMatchOtDutyDate(onMatchOtDutyDateEvent);
      });
    }
  }

}
