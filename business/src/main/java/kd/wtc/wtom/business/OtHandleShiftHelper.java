/*
 * Finds where a time range overlaps the working segments of the given shifts, leaving out break
 * and overtime segments. Each shift is expanded into absolute-time segments through
 * OtUnifyBillCommonHelper, and each remaining segment is compared with the range by
 * OTApplyUtil.repeatTime.
 */
package kd.wtc.wtom.business;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples.Tuple2;
import kd.wtc.wtbs.common.util.Tuples.Tuple3;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;

public class OtHandleShiftHelper {

    /**
     * 获取与班次时间段重叠的时间段（加班、休息不算）
     */
    public static List<Tuple2<Date, Date>> getCrossLineByShiftInfo(Tuple2<Date, Date> verifyInfo,
                                                                   List<Tuple2<DutyShift, Shift>> dutyShiftsRange) {
        // Returns an empty list when there are no shifts or when either end of the range is null.
        if(CollectionUtils.isEmpty(dutyShiftsRange) || verifyInfo.item1 == null || verifyInfo.item2 == null) {
            return Collections.emptyList();
        }
        List<String> unVerifyTypeCodeList = Lists.newArrayList(OutWorkType.BREAK.code,OutWorkType.OT.code);
        List<Tuple3<String, Date, Date>> inWorkTime = Lists.newArrayListWithCapacity(dutyShiftsRange.size());
        for (Tuple2<DutyShift, Shift> dr : dutyShiftsRange) {
            List<Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dr.item1, dr.item2);
            // item1 of each segment is its type code, and item2 and item3 are its start and end.
            inWorkTime.addAll(shiftDetailAbsoluteTime.stream().filter(sa -> !unVerifyTypeCodeList.contains(sa.item1)).collect(Collectors.toSet()));
        }
        if(CollectionUtils.isEmpty(inWorkTime)){
            return Collections.emptyList();
        }

        List<Tuple2<Date, Date>> result = new ArrayList<>(10);
        Tuple3<Boolean, Date, Date> repeatInfo;
        for (Tuple3<String, Date, Date> verifyShiftTime : inWorkTime) { //比较，获取存在交叉的时间段
            repeatInfo = OTApplyUtil.repeatTime(verifyInfo.item1, verifyInfo.item2, verifyShiftTime.item2, verifyShiftTime.item3);
            if(repeatInfo.item1){
                Date dateStart = repeatInfo.item2;
                Date dateEnd = repeatInfo.item3;
                // A zero-length overlap means the ranges only touch; e.g. a range of 18:00–20:00
                // against a segment of 09:00–18:00 gives 18:00–18:00 and is skipped.
                if(dateStart == null || !dateStart.equals(dateEnd)){//相等说明是头尾衔接，不是交叉部分，因此排除
                    result.add(new Tuple2<>(repeatInfo.item2, repeatInfo.item3));
                }
            }
        }
        return result;
    }
}
