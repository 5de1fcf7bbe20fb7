// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum.
package kd.wtc.wtbs.common.enums.overwork;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/** The outcomes of placing a by-duration OT row into a time bucket. */
public enum OtTimeBucketResultEnum {
    SUCCESS_CODE("0", "成功。"),
    FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET("1", "没有足够的可用加班时段。"),
    FAIL_NOT_PLAN_TIMEBUCKET("2", "没有可安排加班的时段。"),
    FAIL_NOT_SHIFT("3", "加班日期没有排班。"),
    NOT_ENOUGH_PARAM("4", "加班日期和加班时长不能为空。");

    private final String number;
    private final MultiLangEnumBridge desc;

    OtTimeBucketResultEnum(String number, String desc) {
        this.number = number;
        this.desc = new MultiLangEnumBridge(desc, "OtTimeBucketResultEnum_" + number, "wtc-wtbs-common");
    }

    public String getNumber() {
        return number;
    }

    public String getDesc() {
        return desc.loadKDString();
    }
}
