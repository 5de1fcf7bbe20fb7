/*
 * Defines two overtime application types, each holding a num ('1' or '2'), a code ('sdentry' or
 * 'scentry', the same values as ENT_SDENTITY and ENT_SCENTITY in OtApplyBillConstants) and a
 * localized description that getDescription loads on each call.
 */
package kd.wtc.wtom.common.constants;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum OtApplyTypeEnum {

    /**
     * 按时段申请
     */
    OT_SD("1","sdentry",new MultiLangEnumBridge("按时段申请","OtApplyTypeEnum_0","wtc-wtom-common")),

    /**
     * 按时长申请
     */
    OT_SC("2","scentry",new MultiLangEnumBridge("按时长申请","OtApplyTypeEnum_1","wtc-wtom-common"));

    /**
     * 申请单类型
     */
    private final String num;

    private final String code;

    private final MultiLangEnumBridge bridge;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return bridge.loadKDString();
    }

    public String getNum() {
        return num;
    }

    OtApplyTypeEnum(String num,String code, MultiLangEnumBridge bridge) {
        this.num=num;
        this.code = code;
        this.bridge = bridge;
    }
}
