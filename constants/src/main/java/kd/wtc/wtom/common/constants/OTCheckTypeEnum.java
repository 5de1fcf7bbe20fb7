/*
 * Enumerates overtime check types; each constant pairs a fixed code string with a
 * MultiLangEnumBridge that supplies a localized description. getCheckType returns the code, and
 * getDescription calls loadKDString on each call, so the enum stores no translated text. Codes
 * match constant names except for DUTYAUTH, whose code is 'AUTHINTIME'. Lookups by code must
 * therefore compare getCheckType() values, not name().
 */
package kd.wtc.wtom.common.constants;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * Resource keys run from OTCheckTypeEnum_0 to _25 but not in declaration order: MAX_LIMIT_ADVANCE
 * takes _23 between _14 and _15. A key therefore cannot be derived from ordinal().
 */
public enum OTCheckTypeEnum {

    /**
     * 时长申请时间大于0
     */
    LARGETZERO("LARGETZERO", new MultiLangEnumBridge("时长申请时间大于0", "OTCheckTypeEnum_0", "wtc-wtom-common")),
    /**
     * 结束时间大于开始时间
     */
    LARGERTIME("LARGERTIME", new MultiLangEnumBridge("结束时间大于开始时间", "OTCheckTypeEnum_1", "wtc-wtom-common")),
    /**
     * 时间范围内是否有档案权限
     */
    DUTYAUTH("AUTHINTIME", new MultiLangEnumBridge("时间范围内是否有档案权限", "OTCheckTypeEnum_2", "wtc-wtom-common")),
    /**
     * 班次内加班时段校验
     */
    INSHIF("INSHIF", new MultiLangEnumBridge("班次内加班时段校验", "OTCheckTypeEnum_3", "wtc-wtom-common")),
    /**
     * 分录每天的排班信息
     */
    EACHDATESHIFT("EACHDATESHIFT", new MultiLangEnumBridge("分录每天的排班信息", "OTCheckTypeEnum_4", "wtc-wtom-common")),
    /**
     * 排班校验
     */
    SHIFT("SHIFT", new MultiLangEnumBridge("排班校验", "OTCheckTypeEnum_5", "wtc-wtom-common")),
    /**
     * 归属日存在校验
     */
    EXISTDUTYDATE("EXISTDUTYDATE", new MultiLangEnumBridge("归属日存在校验", "OTCheckTypeEnum_6", "wtc-wtom-common")),
    /**
     * 方案校验
     */
    PLANS("PLANS", new MultiLangEnumBridge("方案校验", "OTCheckTypeEnum_7", "wtc-wtom-common")),
    /**
     * 规则校验
     */
    RULE("RULE", new MultiLangEnumBridge("规则校验", "OTCheckTypeEnum_8", "wtc-wtom-common")),
    /**
     * 基础配置
     */
    BASESET("BASESET", new MultiLangEnumBridge("基础配置", "OTCheckTypeEnum_9", "wtc-wtom-common")),
    /**
     * 冻结校验
     */
    FROZEN("FROZEN", new MultiLangEnumBridge("冻结校验", "OTCheckTypeEnum_10", "wtc-wtom-common")),
    /**
     * 暂停考勤校验
     */
    SUSPEND("SUSPEND", new MultiLangEnumBridge("暂停考勤校验", "OTCheckTypeEnum_11", "wtc-wtom-common")),
    /**
     * 仅校验本单时段是否重复
     */
    REPEATINONEBILL("REPEATINONEBILL", new MultiLangEnumBridge("时间重复校验(仅校验本单时段是否重复)", "OTCheckTypeEnum_12", "wtc-wtom-common")),

    /**
     * Shares the label of REPEATINONEBILL but drops the parenthetical that limits that check to
     * periods within one bill.
     */
    REPEAT("REPEAT", new MultiLangEnumBridge("时间重复校验", "OTCheckTypeEnum_13", "wtc-wtom-common")),
    /**
     * 预提补提校验
     */
    ADVANCE_AND_AFTER("ADVANCE_AND_AFTER", new MultiLangEnumBridge("预提补提校验", "OTCheckTypeEnum_14", "wtc-wtom-common")),

    /**
     * 最大提单范围校验
     */
    MAX_LIMIT_ADVANCE("MAX_LIMIT_ADVANCE", new MultiLangEnumBridge("最大提单范围", "OTCheckTypeEnum_23", "wtc-wtom-common")),

    /**
     * 班次内加班时段校验
     */
    INCLUDE_SHIFT("INCLUDE_SHIFT", new MultiLangEnumBridge("班次内校验", "OTCheckTypeEnum_15", "wtc-wtom-common")),

    /**
     * 弹性班后加班校验
     */
    FLXS("FLXS", new MultiLangEnumBridge("弹性班后加班校验", "OTCheckTypeEnum_16", "wtc-wtom-common")),
    /**
     * Uses the same text and resource key (OTCheckTypeEnum_16) as FLXS, so the two show identical
     * descriptions and can be told apart only by their code.
     */
    SCFLXS("SCFLXS", new MultiLangEnumBridge("弹性班后加班校验", "OTCheckTypeEnum_16", "wtc-wtom-common")),
    /**
     * 加班时长规则校验
     */
    DURATION("DURATION", new MultiLangEnumBridge("加班时长规则校验", "OTCheckTypeEnum_17", "wtc-wtom-common")),

    /**
     * 24小时校验（仅校验开始-结束时间跨度是否超过24小时）
     */
    OVER24INONEBILL("OVER24INONEBILL", new MultiLangEnumBridge("24小时校验（仅校验开始-结束是否超24）", "OTCheckTypeEnum_18", "wtc-wtom-common")),

    /**
     * 24小时校验
     */
    OVER24("OVER24", new MultiLangEnumBridge("24小时校验", "OTCheckTypeEnum_19", "wtc-wtom-common")),

    /**
     * 最小加班时长校验
     */
    MINOT("MINOT", new MultiLangEnumBridge("最小加班时长校验", "OTCheckTypeEnum_20", "wtc-wtom-common")),

    /**
     * 基础配置日期范围校验
     */
    BASERANGE("BASERANGE", new MultiLangEnumBridge("基础配置日期范围校验", "OTCheckTypeEnum_21", "wtc-wtom-common")),
    /**
     * 加班原因校验
     */
    REASON("REASON", new MultiLangEnumBridge("原因校验", "OTCheckTypeEnum_22", "wtc-wtom-common")),
    /**
     * 休假时段重复校验
     */
    VA_REPEAT("VA_REPEAT", new MultiLangEnumBridge("休假时段重复校验", "OTCheckTypeEnum_24", "wtc-wtom-common")),
    /**
     * 休假单24小时校验
     */
    VA_OVER24("VA_OVER24", new MultiLangEnumBridge("休假单24小时校验", "OTCheckTypeEnum_25", "wtc-wtom-common")),;


    /**
     * 校验类型
     */
    private final String checkType;

    /**
     * 校验类型描述
     */
    private MultiLangEnumBridge bridge;

    /**
     * Enum constructors are implicitly private; every constant above passes its code and bridge
     * through here.
     */
    OTCheckTypeEnum(String checkType, MultiLangEnumBridge bridge) {
        this.checkType = checkType;
        this.bridge = bridge;
    }

    public String getCheckType() {
        return checkType;
    }

    /**
     * No result is kept, so each call repeats the lookup.
     */
    public String getDescription() {
        return bridge.loadKDString();
    }
}
