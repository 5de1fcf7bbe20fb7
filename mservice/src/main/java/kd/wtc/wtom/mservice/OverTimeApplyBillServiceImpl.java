/*
 * Answers other services' questions about overtime apply bills by querying the
 * wtom_overtimeapplybill entity with QFilter conditions on owner, bill status and the duty dates
 * held in its two entry collections, scentry and sdentry. getOverTimeApplyBill loads whole bills
 * and restricts them to orgs the current user may see. getEntityVos then flattens the matching
 * entries into EffectiveEntityVo rows sorted by start time, and getFormId picks the form each row
 * opens. hasOtBill and hasValidOtBill return a flag for each archive id, while personHasOtBill
 * checks bills against each caller record's own date range. Duty-date start and end lookups are
 * passed through to OTApplyRPCHelper.
 */
package kd.wtc.wtom.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;
import kd.wtc.wtom.business.rpc.OTApplyRPCHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.mservice.api.IOverTimeApplyBillService;

/**
 * 对外提供加班单的接口
 */
public class OverTimeApplyBillServiceImpl implements IOverTimeApplyBillService {

    /**
     * @param attFileId
     * @param sDate
     * @param eDate
     * @return List<EffectiveEntityVo>
     * @Description: 获取指定考勤档案的生效加班申请单
     */
    @Override
    public List<EffectiveEntityVo> getOverTimeApplyBill(Long attFileId, Date sDate, Date eDate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        // Only bills of status C that are not cancelled count, and the org and date conditions
        // below are added onto this same filter.
        QFilter filter = new QFilter("attfile.id", "=", attFileId).and("billstatus", "=", "C")
                .and("iscancel", "=", Boolean.FALSE);

        HasPermOrgResult allPermOrgs = WTCPermUtils.getAllPermOrgs("wtam","wtom_overtimeapplybill");
        // Users with permission on every org get no org condition; otherwise the list of permitted
        // orgs is added, and a null list also leaves the query unrestricted by org.
        if (!allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs() != null) {
            filter.and("org", "in", allPermOrgs.getHasPermOrgs());
        }

        QFilter timeFilter = new QFilter( "scentry.dutydate", ">=", sDate)
                .and("scentry.dutydate", "<=", eDate);
        QFilter ownDateFilter = new QFilter("sdentry.otdutydate",">=",sDate)
                .and("sdentry.otdutydate","<=",eDate);
        // A bill qualifies when either its scentry dutydate or its sdentry otdutydate lies in the
        // range. Because this matches at bill level, getEntityVos checks each entry again and
        // drops the rows that fall outside the range.
        QFilter dateTimeFilter = timeFilter.or(ownDateFilter);
        filter.and(dateTimeFilter);
        DynamicObject[] otBillDys = helper.loadDynamicObjectArray(new QFilter[]{filter});
        ArrayList<EffectiveEntityVo> effectiveEntityVos = new ArrayList<>();
        // When no bills match, the empty list is returned rather than null.
        if (HRArrayUtils.isEmpty(otBillDys)) {
            return effectiveEntityVos;
        }
        return getEntityVos(otBillDys, effectiveEntityVos, sDate, eDate);
    }

    @Override
    public Map<Long, Map<Date, OtDutyDateStartEndTime>> queryDutyDateMaxAndMinTime(Set<Long> attPersonIds, Date startDate, Date endDate) {
        // Passed straight to OTApplyRPCHelper; the result is keyed by id and then by duty date.
        return new OTApplyRPCHelper().queryDutyDateMaxAndMinTime( attPersonIds,startDate,endDate);
    }

    @Override
    public Map<Long, Boolean> hasOtBill(List<Long> attfileboIds, Date effectdate) {
        Map<Long, Boolean> result = new HashMap<>(4);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        // Matches bills of status C that are not cancelled and have any scentry or sdentry date on
        // or after effectdate; there is no upper bound.
        QFilter filter = new QFilter("attfile.id", "in", attfileboIds).and("billstatus", "in", "C")
                .and("iscancel", "=", Boolean.FALSE);
        QFilter timeFilter = new QFilter( "scentry.dutydate", ">=", effectdate);
        QFilter ownDateFilter = new QFilter("sdentry.otdutydate",">=",effectdate);
        QFilter dateTimeFilter = timeFilter.or(ownDateFilter);
        DynamicObject[] query = helper.query("attfile.id", new QFilter[]{filter.and(dateTimeFilter)});
        // Every requested id gets an entry, which is false when no bill row carries it, and
        // duplicate ids in the input just overwrite the same key. If the query returns null, the
        // map comes back empty.
        if (query != null) {
            List<Long> hasbill = Arrays.stream(query).map(e -> e.getLong("attfile.id")).collect(Collectors.toList());
            for (Long attfilebo : attfileboIds) {
                result.put(attfilebo, hasbill.contains(attfilebo));
            }
        }
        return result;
    }


    @Override
    public Map<Long, Boolean> hasValidOtBill(List<Long> attfileboIds, Date effectdate) {
        Map<Long, Boolean> result = new HashMap<>(4);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        // Works the same as hasOtBill, except that bills of status D count alongside C.
        QFilter filter = new QFilter("attfile.id", "in", attfileboIds).and("billstatus", "in", Lists.newArrayList( "C","D"));
        filter.and(new QFilter("iscancel", "=", Boolean.FALSE));
        QFilter timeFilter = new QFilter( "scentry.dutydate", ">=", effectdate);
        QFilter ownDateFilter = new QFilter("sdentry.otdutydate",">=",effectdate);
        QFilter dateTimeFilter = timeFilter.or(ownDateFilter);
        DynamicObject[] query = helper.query("attfile.id", new QFilter[]{filter.and(dateTimeFilter)});
        if (query != null) {
            List<Long> hasbill = Arrays.stream(query).map(e -> e.getLong("attfile.id")).collect(Collectors.toList());
            for (Long attfilebo : attfileboIds) {
                result.put(attfilebo, hasbill.contains(attfilebo));
            }
        }
        return result;
    }


    /**
     * @param otBillDys           单据
     * @param effectiveEntityVos   实体列表
     * @param sDate                开始日期
     * @param eDate                结束日期
     * @return ArrayList<EffectiveEntityVo>
     * @Description: 数据封装
     */
    private ArrayList<EffectiveEntityVo> getEntityVos(DynamicObject[] otBillDys, ArrayList<EffectiveEntityVo> effectiveEntityVos, Date sDate, Date eDate) {
        for (DynamicObject otBillDy : otBillDys) {
            String otapplytype = otBillDy.getString("otapplytype");
            // Bills without an apply type are skipped, since the entry collection cannot be chosen
            // for them.
            if (HRStringUtils.isEmpty(otapplytype)) {
                continue;
            }
            // OT_SD bills keep their entries in sdentry and every other non-empty type keeps them
            // in scentry; the same type test below picks the matching field names.
            DynamicObjectCollection dynamicObjectCollection =
                    otapplytype.equals(OtApplyTypeEnum.OT_SD.getNum())
                            ? otBillDy.getDynamicObjectCollection("sdentry")
                            : otBillDy.getDynamicObjectCollection("scentry");

            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                String subType = null;
                Date startDate = null;
                Date endDate = null;
                Date belongDate = null;
                if (OtApplyTypeEnum.OT_SD.getNum().equals(otapplytype)) {
                    subType = dynamicObject.getString(WTCStringUtils.joinOnDot("sdottype", "name"));
                    startDate = dynamicObject.getDate("otstartdate");
                    endDate = dynamicObject.getDate("otenddate");
                    belongDate = dynamicObject.getDate("otdutydate");
                } else {
                    subType = dynamicObject.getString(WTCStringUtils.joinOnDot("scottype", "name"));
                    startDate = dynamicObject.getDate("otdstarttime");
                    endDate = dynamicObject.getDate("otdendtime");
                    belongDate = dynamicObject.getDate("otdate");
                }
                // 在查询区间内
                if (null == startDate || null == endDate || !WTCDateUtils.betweenDay(belongDate, sDate, eDate)) {
                    continue;
                }
                EffectiveEntityVo effectiveEntityVo = new EffectiveEntityVo();
                effectiveEntityVo.setId(otBillDy.getLong("id"));
                effectiveEntityVo.setBillno(otBillDy.getString("billno"));
                effectiveEntityVo.setChildType(subType);
                effectiveEntityVo.setStartDate(startDate);
                effectiveEntityVo.setEndDate(endDate);
                effectiveEntityVo.setFormId(getFormId(otBillDy));
                effectiveEntityVos.add(effectiveEntityVo);
            }
        }
        // Rows from all bills are ordered together by start time, so rows of one bill may be
        // interleaved with rows of others.
        effectiveEntityVos.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        return effectiveEntityVos;

    }

    private static String getFormId(DynamicObject otBillDy) {
        String formId;
        // applytyperadio  0个人单 其它汇总单
        String applytyperadio = otBillDy.getString("applytyperadio");
        // A null value, or any value other than the SELF code, falls to the general apply bill
        // form.
        if (HRStringUtils.equals(applytyperadio, BillApplyTypeEnum.SELF.getCode())) {
            formId = "wtom_otbillself";
        } else {
            formId = "wtom_overtimeapplybill";
        }
        return formId;
    }


    @Override
    public Map<Long, Boolean> personHasOtBill(List<PersonHasBillVo> personHasBillVoList) {

        // minDate and maxDate span the earliest start and latest end over all caller records,
        // ignoring null dates, so one query covers every record; each record's exact range is
        // applied afterwards in memory.
        Date minDate = null;
        Date maxDate = null;
        for (PersonHasBillVo personHasBillVo : personHasBillVoList) {
            Date startDate = personHasBillVo.getStartDate();
            if (startDate != null && (minDate == null || minDate.compareTo(startDate) > 0)) {
                minDate = startDate;
            }
            Date endDate = personHasBillVo.getEndDate();
            if (endDate != null && (maxDate == null || maxDate.compareTo(endDate) < 0)) {
                maxDate = endDate;
            }
        }
        List<Long> personIdList = personHasBillVoList.stream().map(PersonHasBillVo::getAttPersonId).collect(Collectors.toList());

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        // Statuses D, B and C all count here, and bills flagged as change bills are excluded by
        // the separate isNotChange filter.
        List<String> auditStatusList = Arrays.asList("D", "B", "C");
        QFilter filter = new QFilter("personid.id", "in", personIdList).and("billstatus", "in", auditStatusList);
        QFilter timeFilter = new QFilter( "scentry.dutydate", ">=", minDate).and(new QFilter( "scentry.dutydate", "<=", maxDate));
        QFilter ownDateFilter = new QFilter("sdentry.otdutydate",">=",minDate).and(new QFilter("sdentry.otdutydate","<=",maxDate));
        QFilter dateTimeFilter = timeFilter.or(ownDateFilter);
        QFilter isNotChange = new QFilter("ischange", "=", Boolean.FALSE);
        DynamicObject[] queryDys = helper.query( "personid.id, scentry.dutydate, sdentry.otdutydate", new QFilter[]{ filter.and(dateTimeFilter), isNotChange});
        Map<Long, Boolean> resultMap = Maps.newHashMapWithExpectedSize(queryDys.length);
        if (queryDys != null) {
            // Each bill row is checked against every caller record of the same person, and a
            // record missing either date is never matched.
            for (DynamicObject dy : queryDys) {
                long billPersonId = dy.getLong("personid.id");
                for (PersonHasBillVo personHasBillVo : personHasBillVoList) {
                    Date startDate = personHasBillVo.getStartDate();
                    Date endDate = personHasBillVo.getEndDate();
                    if (personHasBillVo.getAttPersonId() == billPersonId && startDate != null && endDate != null) {
                        DynamicObjectCollection scentryDys = dy.getDynamicObjectCollection("scentry");
                        for (DynamicObject scentryDy : scentryDys) {
                            Date dutyDate = scentryDy.getDate("dutydate");
                            // Both bounds are inclusive, so a record spanning days 3 to 5 matches
                            // a duty date of day 3 or day 5.
                            if (startDate.compareTo(dutyDate) <= 0 && endDate.compareTo(dutyDate) >= 0) {
                                // Only matches are stored, so the map holds true for matched
                                // record ids and has no key at all for records without a bill.
                                resultMap.put(personHasBillVo.getId(), Boolean.TRUE);
                            }

                        }

                        // sdentry dates are checked the same way, so a record matches through
                        // either entry type.
                        DynamicObjectCollection sdentryDys = dy.getDynamicObjectCollection("sdentry");
                        for (DynamicObject sdentryDy : sdentryDys) {
                            Date otDutyDate = sdentryDy.getDate("otdutydate");
                            if (startDate.compareTo(otDutyDate) <= 0 && endDate.compareTo(otDutyDate) >= 0) {
                                resultMap.put(personHasBillVo.getId(), Boolean.TRUE);
                            }

                        }

                    }
                }

            }
        }
        return resultMap;
    }


}
