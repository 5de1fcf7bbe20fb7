/*
 * Finds, for each time bucket of an application (sd) overtime bill, the first bucket of another
 * bill for the same person whose time range overlaps it. getRepeatedBill gathers stored and
 * in-process bills of the supplementary (sc) and application (sd) kinds, narrows the in-process
 * ones to one bill when the request names one, and turns them into time buckets through
 * OTApplyUtil. It also adds buckets built from each person's validation responses. getOtRepeat
 * compares each sd bucket against that whole pool through repeatTime, which converts the times to
 * Date and leaves the overlap test to OTApplyUtil.repeatTime.
 */
package kd.wtc.wtom.business.check;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeRepeated;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;

public class OtTimeRepeatedService {
    /**
     * 获取别的单据与当前申请相重合时间
     */
    public Map<Long, List<OtTimeRepeated>> getRepeatedBill(OtCalculateRepeatReqInfo otCalculateRepeatReqInfo) {
        if (otCalculateRepeatReqInfo == null) {
            return Collections.emptyMap();
        }
        OTApplyBillInitData otApplyBillInitData = otCalculateRepeatReqInfo.getOtApplyBillInitData();
        Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap = otCalculateRepeatReqInfo.getVaValidateTimeRspDtoMap();
        DynamicObject onlyCheckOperatingDy = otCalculateRepeatReqInfo.getOnlyCheckOperatingDy();
        if (otApplyBillInitData == null) {
            return Collections.emptyMap();
        }
        // The start date serves only as a guard here: without it nothing is computed.
        Date minBelongDate = otApplyBillInitData.getStartDate();
        if (minBelongDate == null) {
            return Collections.emptyMap();
        }
        // Stored bills always enter the pool in full; only the in-process lists are narrowed
        // below.
        List<DynamicObject> finalOperatingScDyList=new ArrayList<>(10);

        finalOperatingScDyList.addAll(Lists.newArrayList(otApplyBillInitData.getScFromDBOtBillArr()));
        List<DynamicObject> finalOperatingSdDyList=new ArrayList<>(10);
        finalOperatingSdDyList.addAll(Lists.newArrayList(otApplyBillInitData.getSdFromDBOtBillArr()));
        List<DynamicObject> scOperatingOtBillList = otApplyBillInitData.getScOperatingOtBillList();
        // With a target bill, only in-process sc bills whose "id" equals it are kept, so other
        // in-process bills are neither checked nor compared against; without one, the whole list
        // is added.
        if (onlyCheckOperatingDy != null && CollectionUtils.isNotEmpty(scOperatingOtBillList)) {
            long onlyCheckOperatingDyId = onlyCheckOperatingDy.getLong("id");
            for (DynamicObject dynamicObject : scOperatingOtBillList) {
                if (dynamicObject.getLong("id") == onlyCheckOperatingDyId) {
                    finalOperatingScDyList.add(dynamicObject);
                }
            }

        } else {
            finalOperatingScDyList.addAll(scOperatingOtBillList);
        }
        List<DynamicObject> sdOperatingOtBillList = otApplyBillInitData.getSdOperatingOtBillList();
        // Same narrowing for the in-process sd bills, using the same target id.
        if (onlyCheckOperatingDy != null && CollectionUtils.isNotEmpty(sdOperatingOtBillList)) {
            long onlyCheckOperatingDyId = onlyCheckOperatingDy.getLong("id");
            for (DynamicObject dynamicObject : sdOperatingOtBillList) {
                if (dynamicObject.getLong("id") == onlyCheckOperatingDyId) {
                    finalOperatingSdDyList.add(dynamicObject);
                }
            }

        } else {
            finalOperatingSdDyList.addAll(sdOperatingOtBillList);
        }
        List<OtTimeBucket> scTimeBucket = OTApplyUtil.getExistTimeBucketByScDy(finalOperatingScDyList);
        List<OtTimeBucket> sdTimeBucket = OTApplyUtil.getExistTimeBucketBySdDy(finalOperatingSdDyList);

        // Validation responses have no bill of their own here; each person's list becomes buckets
        // that join the pool only as comparison targets.
        List<OtTimeBucket> vaTimeBucket = new ArrayList<>(10);
        for (Map.Entry<Long, List<VaValidateTimeRspModel>> vaInfo : vaValidateTimeRspDtoMap.entrySet()) {
            Long personId = vaInfo.getKey();
            List<VaValidateTimeRspModel> value = vaInfo.getValue();
            vaTimeBucket.addAll(OTApplyUtil.getVaBucket(personId, value));
        }

        return getOtRepeat(scTimeBucket, sdTimeBucket, vaTimeBucket);
    }

    private Map<Long, List<OtTimeRepeated>> getOtRepeat(List<OtTimeBucket> scTimeBucket, List<OtTimeBucket> sdTimeBucket, List<OtTimeBucket> vaBucket) {
        // 需要的结果
        Map<Long, List<OtTimeRepeated>> result = new HashMap<>(16);

        // The pool holds sc, then sd, then validation buckets; this order decides which overlap is
        // recorded, because the inner loop stops at the first match.
        List<OtTimeBucket> allInfo = Lists.newArrayList(scTimeBucket);
        allInfo.addAll(sdTimeBucket);
        allInfo.addAll(vaBucket);
        for (OtTimeBucket otTimeBucket : sdTimeBucket) {
            long billId = otTimeBucket.getBillId();
            // computeIfAbsent gives every sd bill id an entry, so a bill with no overlap maps to
            // an empty list instead of being absent.
            List<OtTimeRepeated> otTimeRepeatedList = result.computeIfAbsent(billId, key -> new ArrayList<>(10));
            long personId = otTimeBucket.getPresonId();
            for (OtTimeBucket compareTimeBucket : allInfo) {
                long verifyBillId = compareTimeBucket.getBillId();
                // Buckets of the same bill are never compared, and this includes the other entries
                // of that bill.
                if (billId == verifyBillId){
                    continue;
                }
                if(personId != compareTimeBucket.getPresonId()){
                    continue;
                }

                Tuples.Tuple3<Boolean, Date, Date> verifyResult = repeatTime(otTimeBucket, compareTimeBucket);
                if (!verifyResult.item1) {
                    continue;
                }
                OtTimeRepeated otTimeRepeated = new OtTimeRepeated();
                otTimeRepeated.setOtRepeatedEnum(compareTimeBucket.getBillBucketEnum());
                otTimeRepeated.setBillId(billId);
                otTimeRepeated.setEntryIndex(otTimeBucket.getCheckingIndex());
                otTimeRepeated.setRepeatedStartTime(verifyResult.item2);
                otTimeRepeated.setRepeatedEndTime(verifyResult.item3);
                otTimeRepeated.setBillNo(compareTimeBucket.getBillNo());
                otTimeRepeatedList.add(otTimeRepeated);
                // At most one overlap is recorded per sd bucket. Example: an sd bucket overlapping
                // both an sc bucket and a validation bucket records only the sc one, with the
                // entry index of the checked bucket and the bill number of the other.
                break;
            }
        }
        return result;
    }

    /**
     * item1 says whether the two ranges overlap; item2 and item3 become the repeated start and end
     * stored on the result.
     */
    private Tuples.Tuple3<Boolean, Date, Date> repeatTime(OtTimeBucket needVerify, OtTimeBucket compare) {
        Date start = WTCDateUtils.toDate(needVerify.getStartTime());
        Date end = WTCDateUtils.toDate(needVerify.getEndTime());
        Date compareStart = WTCDateUtils.toDate(compare.getStartTime());
        Date compareEnd = WTCDateUtils.toDate(compare.getEndTime());
        return OTApplyUtil.repeatTime(start, end, compareStart, compareEnd);
    }
}
