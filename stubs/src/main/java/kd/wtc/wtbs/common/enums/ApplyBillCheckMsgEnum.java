// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum.
package kd.wtc.wtbs.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * The check messages of apply bills, as MessageFormat patterns. The plain ones name the row in
 * {0}; the _SINGLE ones are for the single-row style and name no row.
 */
public enum ApplyBillCheckMsgEnum {
    SDOTTYPE("加班类型"),
    OTSTARTDATE("开始时间"),
    OTENDDATE("结束时间"),
    SCOTTYPE("加班类型"),
    OTDATE("加班日期"),
    OTDTIME("加班时长"),
    FLXOT("第{0}行：半弹性班次下加班时间不能晚于班次最后一个班段的结束时间。"),
    FLXOT_SINGLE("半弹性班次下加班时间不能晚于班次最后一个班段的结束时间。"),
    INSHIFT("第{0}行：{1}申请的加班时段在班次工作时间内。"),
    INSHIFT_SINGLE("{0}申请的加班时段在班次工作时间内。"),
    INSHIFTBUCKET("第{0}行：加班时段与班次工作时间重叠：{1}。"),
    INSHIFTBUCKET_SINGLE("加班时段与班次工作时间重叠：{0}。"),
    BIGGERZERO("第{0}行：加班时长需大于0。"),
    BIGGERZERO_SINGLE("加班时长需大于0。"),
    LARGERTIME("第{0}行：结束时间需晚于开始时间。"),
    LARGERTIME_SINGLE("结束时间需晚于开始时间。"),
    NOSCH("第{0}行：{1}无排班，请联系考勤管理员。"),
    NOSCH_SINGLE("{0}无排班，请联系考勤管理员。"),
    SHIFTERROR("第{0}行：{1}无法确定加班日期：{2}。"),
    SHIFTERROR_SINGLE("{0}无法确定加班日期：{1}。"),
    NODUTYDATE("第{0}行：{1}无法匹配加班日期。"),
    NODUTYDATE_SINGLE("{0}无法匹配加班日期。"),
    NOATTFILEAUTH("没有该考勤档案的权限。"),
    NOATTFILEAUTHINTIME("第{0}行：{1}没有该考勤档案的权限。"),
    NOATTFILEAUTHINTIME_SINGLE("{0}没有该考勤档案的权限。"),
    NOONEPLAN("申请时间范围内不存在加班方案。"),
    NOPLAN("第{0}行：{1}没有加班方案。"),
    NOPLAN_SINGLE("{0}没有加班方案。"),
    NORULE("第{0}行：{1}没有匹配到加班规则。"),
    NORULE_SINGLE("{0}没有匹配到加班规则。"),
    NOBASESET("第{0}行：{1}没有匹配到加班基础设置。"),
    NOBASESET_SINGLE("{0}没有匹配到加班基础设置。"),
    NOBASERANGE("第{0}行：加班类型不在适用的日期范围内。"),
    NOBASERANGE_SINGLE("加班类型不在适用的日期范围内。"),
    SUSPEND("第{0}行：{1}处于暂停考勤期间，不能申请。"),
    SUSPEND_SINGLE("{0}处于暂停考勤期间，不能申请。"),
    FROZEN("第{0}行：{1}至{2}的考勤数据已冻结，不能申请。"),
    FROZEN_SINGLE("{0}至{1}的考勤数据已冻结，不能申请。"),
    NOREASON("第{0}行：请填写加班原因。"),
    NOREASON_SINGLE("请填写加班原因。"),
    NOPERIODORI("第{0}行：{1}"),
    MAXADVANCE("第{0}行：最多只能提前{1}{2}申请。"),
    MAXADVANCE_SINGLE("最多只能提前{0}{1}申请。"),
    ADVANCE("第{0}行：需提前{1}申请。"),
    ADVANCE_SINGLE("需提前{0}申请。"),
    AFTER("第{0}行：只能在加班后{1}内补提。"),
    AFTER_SINGLE("只能在加班后{0}内补提。"),
    REPEAT("第{0}行：与本单其他行的时段重复。"),
    REPEAT_SINGLE("与本单其他行的时段重复。"),
    REPEATOTHER("第{0}行：与{1}{2}的时段{3}至{4}重复。"),
    REPEATOTHER_SINGLE("与{0}{1}的时段{2}至{3}重复。"),
    NOTIMEBUCKET("第{0}行：没有足够的可用加班时段。"),
    NOTIMEBUCKET_SINGLE("没有足够的可用加班时段。"),
    OVER24INONEBILL("第{0}行：开始时间与结束时间的间隔不能超过24小时。"),
    OVER24INONEBILL_SINGLE("开始时间与结束时间的间隔不能超过24小时。"),
    OVER24("第{0}行：{1}的加班时长合计超过24小时。"),
    OVER24_SINGLE("{0}的加班时长合计超过24小时。"),
    OVER24_OT("第{0}行：当天已申请加班{1}，最多还可申请{2}。"),
    OVER24_OT_SINGLE("当天已申请加班{0}，最多还可申请{1}。"),
    OVER24_VA("第{0}行：当天已申请休假{1}，最多还可申请{2}。"),
    OVER24_VA_SINGLE("当天已申请休假{0}，最多还可申请{1}。"),
    OVER24_OT_VA("第{0}行：当天已申请休假{1}、加班{2}，最多还可申请{3}。"),
    OVER24_OT_VA_SINGLE("当天已申请休假{0}、加班{1}，最多还可申请{2}。"),
    MINOTTIME("第{0}行：加班时长不能少于{1}{2}。"),
    MINOTTIME_SINGLE("加班时长不能少于{0}{1}。"),
    NEEDFILE("请上传附件。"),
    OVERFILESIZE("附件大小超过上限。"),
    OVERFILENUM("附件数量超过上限。");

    private final MultiLangEnumBridge msg;

    ApplyBillCheckMsgEnum(String msg) {
        this.msg = new MultiLangEnumBridge(msg, "ApplyBillCheckMsgEnum_" + name(), "wtc-wtbs-common");
    }

    public String getMsg() {
        return msg.loadKDString();
    }
}
