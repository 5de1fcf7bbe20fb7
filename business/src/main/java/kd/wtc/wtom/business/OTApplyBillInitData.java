/*
 * Gathers, in one pass over a batch of overtime application bills, the context that later checks
 * read. That context is the batch's date window, the bills split by apply type, the person and
 * attendance-file ids, and the stored bills queried for those persons inside that window. The
 * static factory is the only way to build an instance. It sets every field once, and the getters
 * only read them afterwards.
 */
package kd.wtc.wtom.business;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class OTApplyBillInitData {

    private Date startDate;

    private Date endDate;

    /**
     * 从库中取出的 sdentry 类型加班申请单据
     */
    private DynamicObject[] sdFromDBOtBillArr;

    /**
     * 从库中取出的 scentry 类型加班申请单据
     */
    private DynamicObject[] scFromDBOtBillArr;

    private List<DynamicObject> sdOperatingOtBillList;

    private List<DynamicObject> scOperatingOtBillList;

    private Set<Long> personIdSet;

    private Set<Long> attFileBoIdSet;

    /**
     * Private so that every instance comes from of(), which fills all fields together.
     */
    private OTApplyBillInitData() {
    }

    /**
     * The window edges come from OTApplyUtil with the offsets -2 and 2, so stored bills are
     * searched in a range wider than the batch's own belong dates.
     */
    public static OTApplyBillInitData of(List<DynamicObject> dynamicObjectList) {
        OTApplyBillInitData otApplyBillInitData = new OTApplyBillInitData();
        HRBaseServiceHelper workServiceHelper = new HRBaseServiceHelper("wtom_overtimeapplybill");

        Date startDate = OTApplyUtil.getMinBelongDate(dynamicObjectList, -2);
        Date endDate = OTApplyUtil.getMaxBelongDate(dynamicObjectList, 2);

        // Only type "2" bills are sorted, ascending by createtime; type "1" bills keep input
        // order. A bill with any other type value lands in neither list but still adds its ids to
        // the two sets below.
        List<DynamicObject> scDynamicObjectList = dynamicObjectList.stream()
            .filter(ob -> HRStringUtils.equals("2", ob.getString("otapplytype")))
            .sorted(Comparator.comparing(ob -> ob.getDate("createtime")))
            .collect(Collectors.toList());
        List<DynamicObject> sdDynamicObjectList = dynamicObjectList.stream()
            .filter(ob -> HRStringUtils.equals("1", ob.getString("otapplytype")))
            .collect(Collectors.toList());

        // Collecting to a set removes duplicates, so three bills for one person give a single
        // person id.
        Set<Long> personIdSet = dynamicObjectList.stream()
            .map(ob -> ob.getLong("personid.id"))
            .collect(Collectors.toSet());

        Set<Long> attFileBoIdSet = dynamicObjectList.stream()
            .map(ob -> ob.getLong("attfile.id"))
            .collect(Collectors.toSet());

        // Two loads run against wtom_overtimeapplybill. Each is filtered by the persons, the
        // window and the in-flight bills of its own type, so each array holds only stored bills of
        // one entry kind.
        DynamicObject[] scEntryWorkBills = workServiceHelper.loadDynamicObjectArray(
            OTApplyUtil.getQueryScentryWorkCondition(personIdSet, startDate, endDate, scDynamicObjectList)
        );
        DynamicObject[] sdEntryWorkBills = workServiceHelper.loadDynamicObjectArray(
            OTApplyUtil.getQuerySdentryWorkCondition(personIdSet, startDate, endDate, sdDynamicObjectList)
        );

        otApplyBillInitData.startDate = startDate;
        otApplyBillInitData.endDate = endDate;
        otApplyBillInitData.scOperatingOtBillList = scDynamicObjectList;
        otApplyBillInitData.sdOperatingOtBillList = sdDynamicObjectList;
        otApplyBillInitData.scFromDBOtBillArr = scEntryWorkBills;
        otApplyBillInitData.sdFromDBOtBillArr = sdEntryWorkBills;
        otApplyBillInitData.personIdSet = personIdSet;
        otApplyBillInitData.attFileBoIdSet = attFileBoIdSet;
        return otApplyBillInitData;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * The getters hand back the stored arrays, lists and sets themselves, so a change made through
     * one caller is seen by every other reader.
     */
    public DynamicObject[] getSdFromDBOtBillArr() {
        return sdFromDBOtBillArr;
    }

    public DynamicObject[] getScFromDBOtBillArr() {
        return scFromDBOtBillArr;
    }

    public List<DynamicObject> getSdOperatingOtBillList() {
        return sdOperatingOtBillList;
    }

    public List<DynamicObject> getScOperatingOtBillList() {
        return scOperatingOtBillList;
    }

    public Set<Long> getPersonIdSet() {
        return personIdSet;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }
}
