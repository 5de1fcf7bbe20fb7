/*
 * Declares seven String field keys for overtime base settings; as interface members they are
 * implicitly public static final and are inlined into callers at compile time.
 */
package kd.wtc.wtom.common.constants;

/**
 * 加班基础配置常量类
 */
public interface OTBaseSetConstant {
    /**
     * 无考勤档案加班
     */
    String FIELD_ISFLXOT = "isflxot";
    /**
     * 是否录入加班原因
     */
    String FIELD_ISRESONINPUT = "isresoninput";
    /**
     * 计算单位
     */
    String FIELD_CALUNIT = "calunit";
    /**
     * 最小加班时长
     */
    String FIELD_MINOTTIME = "minottime";

    String FIELD_ISMAXADVANCECRL = "ismaxadvancecrl";

    String FIELD_MAXADVANCEUNIT = "maxadvanceunit";

    String FIELD_MAXADVANCENUM = "maxadvancenum";
}
