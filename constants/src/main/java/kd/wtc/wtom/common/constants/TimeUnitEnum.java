/*
 * Maps two time units to single-letter codes, MINUTE to 'A' and HOUR to 'B', with localized labels
 * that getDescription loads through MultiLangEnumBridge on every call.
 */
package kd.wtc.wtom.common.constants;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum TimeUnitEnum {

    MINUTE("A", new MultiLangEnumBridge("分钟", "TimeUnitEnum_0", "wtc-wtom-common")),
    HOUR("B", new MultiLangEnumBridge("小时", "TimeUnitEnum_1", "wtc-wtom-common"));

    private final String code;

    private final MultiLangEnumBridge bridge;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return bridge.loadKDString();
    }

    TimeUnitEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }


}
