/*
 * For each in-process overtime bill, collects the bill numbers of other bills of the same person
 * whose entry times overlap its own entries, looking within two days either side of each entry's
 * belong date. getRespectBill first indexes in-process and stored bills of the supplementary (sc)
 * and application (sd) kinds into date, person and (bill, entry) maps through
 * OTApplyUtil.getTupleByPersonAndBgDate. Then, for each bill and entry, getBetweenTwoDaysTuple
 * pulls candidates from both maps and getRespectTuple adds the numbers of those that overlap. The
 * result maps each in-process bill id to that set.
 */
package kd.wtc.wtom.business.check;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

@Deprecated
public class TimeBucketRespectCheck {

	private static final Log log = LogFactory.getLog(OTApplyUtil.class);

	/**
	 * Throws so the class cannot be instantiated, even through reflection.
	 */
	private TimeBucketRespectCheck() {
		throw new IllegalStateException("Utility class");
	}

	public static Map<Long, Set<String>> getRespectBill(OTApplyBillInitData otApplyBillInitData) {
		if (otApplyBillInitData == null) {
			return Collections.emptyMap();
		}
		Date minBelongDate = otApplyBillInitData.getStartDate();
		if (minBelongDate == null) {
			return Collections.emptyMap();
		}
		Date maxBelongDate = otApplyBillInitData.getEndDate();
		// 补登部分的单据信息
		Map<Date, Map<Long, List<Tuple<DynamicObject, DynamicObject>>>> scMap =
				OTApplyUtil.getTupleByPersonAndBgDate(otApplyBillInitData.getScOperatingOtBillList(),
						otApplyBillInitData.getScFromDBOtBillArr(), minBelongDate, maxBelongDate, "2", true);
		// 申请部分的单据信息
		Map<Date, Map<Long, List<Tuple<DynamicObject, DynamicObject>>>> sdMap =
				OTApplyUtil.getTupleByPersonAndBgDate(otApplyBillInitData.getSdOperatingOtBillList(),
						otApplyBillInitData.getSdFromDBOtBillArr(), minBelongDate, maxBelongDate, "1", false);
		// Keyed by bill id; a bill with no overlaps still gets an empty set.
		Map<Long, Set<String>> allRespectBill = Maps.newHashMapWithExpectedSize(16);

		// Only in-process bills, sc first and then sd, get a result; stored bills serve only as
		// candidates in the maps above.
		List<DynamicObject> dynamicObjectList = Lists.newArrayListWithExpectedSize(16);
		dynamicObjectList.addAll(otApplyBillInitData.getScOperatingOtBillList());
		dynamicObjectList.addAll(otApplyBillInitData.getSdOperatingOtBillList());
		log.info("minBelongDate = {} maxBelongDate = {}, otApplyBillInitData = {}", minBelongDate, maxBelongDate, otApplyBillInitData);
		for (DynamicObject dynamicObject : dynamicObjectList) {
			String applyType = dynamicObject.getString("otapplytype");
			// Entry, time and belong-date field names depend on the apply type, so they are looked
			// up separately for each bill.
			Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(applyType);
			String entryKey = entryInfoByType.get(OTApplyBillAssemblyResultService.ENTRY_NAME);
			String startDateKey = entryInfoByType.get(OTApplyBillAssemblyResultService.START_TIME_NAME);
			String endDateKey = entryInfoByType.get(OTApplyBillAssemblyResultService.END_TIME_NAME);
			String belongDateKey = entryInfoByType.get(OTApplyBillAssemblyResultService.DUTY_DAY_NAME);
			DynamicObjectCollection entryDynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
			Long personId = dynamicObject.getLong("personid.id");
			// Entries without a belong date are dropped; the rest are grouped by that date.
			Map<Date, List<DynamicObject>> listMap =
					entryDynamicObjectCollection.stream().filter(ob -> ob.getDate(belongDateKey) != null).collect(Collectors.groupingBy(ob -> ob.getDate(belongDateKey)));
			Set<String> respectBill = Sets.newHashSetWithExpectedSize(16);
			listMap.forEach((belongDate, dyList) -> {
				dyList.forEach(dy -> {
					// The candidate lookup depends only on the belong date and the person, so
					// every entry of one date sees the same candidates from both maps.
					List<Tuple<DynamicObject, DynamicObject>> scdys = getBetweenTwoDaysTuple(belongDate, personId, scMap, dynamicObject);
					List<Tuple<DynamicObject, DynamicObject>> sddys = getBetweenTwoDaysTuple(belongDate, personId, sdMap, dynamicObject);
					getRespectTuple(dy.getDate(startDateKey), dy.getDate(endDateKey), scdys, OtApplyTypeEnum.OT_SC.getNum(), respectBill);
					getRespectTuple(dy.getDate(startDateKey), dy.getDate(endDateKey), sddys, OtApplyTypeEnum.OT_SD.getNum(), respectBill);
				});
			});
			// If the same bill id appears twice, the set from the later bill replaces the earlier
			// one.
			allRespectBill.put(dynamicObject.getLong("id"), respectBill);
		}
		log.info("minBelongDate = {} maxBelongDate = {}, allRespectBill = {}", minBelongDate, maxBelongDate, allRespectBill);
		return allRespectBill;
	}

	/**
	 * 取归属日前后两天内（belongDate - 2 ~ belongDate + 2）该人员的分录，排除当前单据
	 *
	 * @param belongDate  归属日
	 * @param personId    人员
	 * @param entryMap    按归属日、人员分组的单据分录
	 * @param dynamicObject 主单
	 */
	private static List<Tuple<DynamicObject, DynamicObject>> getBetweenTwoDaysTuple(Date belongDate, Long personId,
																					Map<Date, Map<Long, List<Tuple<DynamicObject, DynamicObject>>>> entryMap,
	                                                                                DynamicObject dynamicObject) {
		// The window is inclusive: a belong date of day 10 scans days 8 through 12, five lookups
		// per map.
		List<Tuple<DynamicObject, DynamicObject>> dyList = Lists.newArrayListWithExpectedSize(16);
		Date subTwoDay = HRDateTimeUtils.addDay(belongDate, -2L);
		Date addTwoDay = HRDateTimeUtils.addDay(belongDate, 2L);
		// An empty index gives an empty list without scanning; at the end, tuples whose bill is
		// the same object as the checked bill are dropped, compared by reference.
		if (CollectionUtils.isEmpty(entryMap)) {
			return Collections.emptyList();
		}
		// Keys are matched by exact Date equality, so map keys must sit at the same time of day as
		// belongDate shifted by whole days.
		while (subTwoDay.compareTo(addTwoDay) <= 0) {
			Map<Long, List<Tuple<DynamicObject, DynamicObject>>> personDurationMap = entryMap.get(subTwoDay);
			if (!CollectionUtils.isEmpty(personDurationMap)) {
				List<Tuple<DynamicObject, DynamicObject>> dyTuple = personDurationMap.get(personId);
				if (!CollectionUtils.isEmpty(dyTuple)) {
					dyList.addAll(dyTuple);
				}
			}
			subTwoDay = HRDateTimeUtils.addDay(subTwoDay, 1L);
		}
		// 去掉当前单据的重复数据
		return CollectionUtils.isEmpty(dyList) ? Collections.emptyList() : dyList.stream().filter(ob -> ob.item1 != dynamicObject).collect(Collectors.toList());
	}

	/**
	 * A range overlaps when it starts before the candidate ends and ends after the candidate
	 * starts, so ranges that only touch do not count. Example: 18:00–20:00 against 20:00–22:00 is
	 * not added; against 19:00–21:00 it is.
	 */
	private static void getRespectTuple(Date startDate, Date endDate, List<Tuple<DynamicObject, DynamicObject>> dys,
	                                    String applyType, Set<String> respectBill) {
		if (startDate == null || endDate == null) {
			return;
		}
		// Field names follow the candidate list's apply type, not the checked bill's type, because
		// the candidates' times are read under that type's keys.
		Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(applyType);
		String startDateKey = entryInfoByType.get(OTApplyBillAssemblyResultService.START_TIME_NAME);
		String endDateKey = entryInfoByType.get(OTApplyBillAssemblyResultService.END_TIME_NAME);
		for (Tuple<DynamicObject, DynamicObject> tuple : dys) {
			Date curStartDate = tuple.item2.getDate(startDateKey);
			Date curEndDate = tuple.item2.getDate(endDateKey);
			if (curStartDate != null && curEndDate != null  && (startDate.compareTo(curEndDate) < 0 && endDate.compareTo(curStartDate) > 0) ) {
				// The other bill's number goes into a set, so several overlapping entries of one
				// bill add it only once.
				respectBill.add(tuple.item1.getString("billno"));
			}
		}
	}


}
