// Stand-in for the attendance base services class kd.wtc.wtbs.business.util.shift.ShiftConvertUtils.
package kd.wtc.wtbs.business.util.shift;

import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** Converts shift models to the SDK's shift DTO. */
public class ShiftConvertUtils {

    public static ShiftDto convertShift(Shift shift) {
        ShiftDto dto = new ShiftDto();
        dto.setId(shift.getId() == null ? 0L : shift.getId());
        dto.setNumber(shift.getNumber());
        dto.setName(shift.getName());
        dto.setOff(shift.isOff());
        return dto;
    }
}
