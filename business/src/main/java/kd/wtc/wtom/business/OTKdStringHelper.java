/*
 * Supplies the localized user-facing texts of the overtime bill module. Each static method returns
 * one text through ResManager.loadKDString, passing three things: the Chinese default text, a
 * resource key unique within the class and the resource project "wtc-wtom-business". The methods
 * hold no state and can be called in any order. Most pass an empty argument array. The few that
 * take parameters pass them as the values for the numbered placeholders in their template. The
 * comma is the one exception, coming from a shared symbol utility instead of a resource key.
 */
package kd.wtc.wtom.business;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;

/**
 * <p>
 * 加班多语言文案工具类
 * </p>
 */
public class OTKdStringHelper {

    /**
     * 获取次日文案显示
     *
     * @return 次日文案显示
     */
    public static String getNextDay() {
        // The parentheses belong to the resource text itself, so each translation carries its own
        // brackets and a caller should not add more around the result.
        return ResManager.loadKDString("(次日)", "OTKdStringHelper_0", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 获取前一天文案显示
     *
     * @return 前一天文案显示
     */
    public static String getPreDay() {
        return ResManager.loadKDString("(前一天)", "OTKdStringHelper_1", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 加班单据名称 格式化加班日期
     *
     * @return 返回格式化日期加班单据名称
     */
    public static String otApplyName() {
        // The %s is a String.format-style placeholder and no argument is supplied here, so the
        // returned text still contains %s until a date is formatted into it.
        return ResManager.loadKDString("加班申请单-%s", "OTKdStringHelper_2", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 加班单据新建名称
     *
     * @return 加班单据默认名称
     */
    public static String otApplyNewName() {
        return ResManager.loadKDString("新增加班申请单", "OTKdStringHelper_3", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 加班查询无归属日期
     *
     * @return 加班查询无归属日期
     */
    public static String noDutyDate() {
        return ResManager.loadKDString("未获取到归属日", "OTKdStringHelper_4", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 单位天
     */
    public static String unitDay() { return ResManager.loadKDString("个自然日", "OTKdStringHelper_5", "wtc-wtom-business", new Object[0]); }

    /**
     * 单位月
     */
    public static String unitMonth() { return ResManager.loadKDString("个月", "OTKdStringHelper_6", "wtc-wtom-business", new Object[0]); }

    /**
     * 单位考勤期间
     */
    public static String unitPeriod() { return ResManager.loadKDString("个考勤期间", "OTKdStringHelper_7", "wtc-wtom-business", new Object[0]); }

    /**
     * 单位工作日
     */
    public static String unitWeekDay() { return ResManager.loadKDString("个工作日", "OTKdStringHelper_14", "wtc-wtom-business", new Object[0]); }

    /**
     * 分录字段错误提示
     */
    public static String entryTip() {
        // An empty argument array is passed, so the returned prefix still carries the {0}
        // placeholder for the entry row number.
        return ResManager.loadKDString("分录{0}行：", "OTKdStringHelper_8", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 删除所有加班分录提示
     */
    public static String keepAtLeastOne() {
        return ResManager.loadKDString("最少需要保留一条加班信息", "OTKdStringHelper_9", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 至
     */
    public static String to() {
        // Returns only the connecting word, with no surrounding spaces, so any spacing between the
        // two values is up to the caller.
        return ResManager.loadKDString("至", "OTKdStringHelper_10", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 单位分钟
     */
    public static String min() {
        return ResManager.loadKDString("分钟", "OTKdStringHelper_11", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 单位小时
     */
    public static String hour() {
        return ResManager.loadKDString("小时", "OTKdStringHelper_12", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 开始时间和结束时间不能为空
     */
    public static String startOrEndTimeIsNull() {
        return ResManager.loadKDString("开始时间和结束时间不能为空", "OTKdStringHelper_13", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 获取逗号
     */
    public static String getCNComma() {
        // Unlike the other methods this reads no resource key; the comma comes from
        // WTCSymbolMultiLanguageUtil.getCommonSymbol, so its language handling is whatever that
        // utility does.
        return WTCSymbolMultiLanguageUtil.getCommonSymbol();
    }

    /**
     * 原单信息
     */
    public static String billName() {
        return ResManager.loadKDString("原单信息", "OTKdStringHelper_16", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 第{0}次变更
     */
    public static String billName(int index) {
        // Overloads the no-argument billName, which names the original bill; this form names a
        // change, with index passed as the value for {0}, so index 2 fills the template as 第2次变更.
        return ResManager.loadKDString("第{0}次变更", "OTKdStringHelper_17", "wtc-wtom-business",
            new Object[]{index});
    }

    /**
     * 请选择一条单据变更。
     */
    public static String chooseOne() {
        return ResManager.loadKDString("请选择一条单据变更。", "OTKdStringHelper_18", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 当前变更单不允许多次变更，请勿多次操作。
     */
    public static String onlyOne() {
        return ResManager.loadKDString("当前变更单不允许多次变更，请勿多次操作。", "OTKdStringHelper_19", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 不允许同时撤销加班申请和加班变更申请
     */
    public static String unSubmit() {
        return ResManager.loadKDString("不允许同时撤销加班申请和加班变更申请。", "OTKdStringHelper_20", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 不允许同时提交加班申请和加班变更申请
     */
    public static String submit() {
        return ResManager.loadKDString("不允许同时提交加班申请和加班变更申请。", "OTKdStringHelper_21", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 提交成功
     */
    public static String submitSuccess() {
        return ResManager.loadKDString("提交成功。", "OTKdStringHelper_22", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 撤销成功。
     */
    public static String unSubmitSuccess() {
        return ResManager.loadKDString("撤销成功。", "OTKdStringHelper_23", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 展开
     */
    public static String show() {
        return ResManager.loadKDString("展开", "OTKdStringHelper_24", "wtc-wtom-business", new Object[0]);
    }

    /**
     * "加班变更历史"
     */
    public static String otHis() {
        return ResManager.loadKDString("加班变更历史", "OTKdStringHelper_25", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 加班申请
     */
    public static String otName() {
        return ResManager.loadKDString("加班申请", "OTKdStringHelper_26", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 权限变更
     */
    public static String perChange() {
        return ResManager.loadKDString("权限变更", "OTKdStringHelper_27", "wtc-wtom-business", new Object[0]);
    }

    /**
     * "您没有当前加班人在此单据上的操作权限。"
     */
    public static String nothavePer() {
        return ResManager.loadKDString("您没有当前加班人在此单据上的操作权限。", "OTKdStringHelper_28", "wtc-wtom-business", new Object[0]);
    }

    /**
     * "确定"
     */
    public static String sure() {
        return ResManager.loadKDString("确定", "OTKdStringHelper_29", "wtc-wtom-business", new Object[0]);
    }

    /**
     * "版本变化"
     */
    public static String version() {
        return ResManager.loadKDString("版本变化", "OTKdStringHelper_30", "wtc-wtom-business", new Object[0]);
    }

    /**
     * "加班人员的档案版本发生了变化，页面将显示最新档案的人员信息。"
     */
    public static String otPerson() {
        return ResManager.loadKDString("加班人员的档案版本发生了变化，页面将显示最新档案的人员信息。", "OTKdStringHelper_31", "wtc-wtom-business", new Object[0]);
    }

    /**
     * "变更申请"
     */
    public static String changeApply() {
        return ResManager.loadKDString("变更申请", "OTKdStringHelper_32", "wtc-wtom-business", new Object[0]);
    }

    /**
     * "变更历史"
     */
    public static String changeHis() {
        return ResManager.loadKDString("变更历史", "OTKdStringHelper_33", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 【原单】
     */
    public static String source() {
        return ResManager.loadKDString("【原单】", "OTKdStringHelper_34", "wtc-wtom-business", new Object[0]);
    }

    /**
     * 【第{0}次变更】
     */
    public static String change(int count) {
        // Same pattern as billName(int) but with the bracketed template and its own key
        // OTKdStringHelper_35, so the two wordings are translated as separate entries.
        return ResManager.loadKDString("【第{0}次变更】", "OTKdStringHelper_35", "wtc-wtom-business", new Object[]{count});
    }

    /**
     * {0}的{1}加班{2}单
     */
    public static String otName(String name, String applyTypeName, String applyOrChangeName) {
        // The three arguments fill {0}, {1} and {2} in order (the name, the application type name
        // and the apply-or-change word), so the argument order must match the template.
        return ResManager.loadKDString("{0}的{1}加班{2}单", "OTKdStringHelper_36", "wtc-wtom-business", new Object[]{name, applyTypeName, applyOrChangeName});
    }

    /**
     * 该单据数据已锁定，无法变更。
     */
    public static String lock() {
        return ResManager.loadKDString("该单据数据已锁定，无法变更。", "OTKdStringHelper_37", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 为他人申请加班
     */
    public static String forOther(){
        return ResManager.loadKDString("为他人申请加班", "OTKdStringHelper_38", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 加班申请
     */
    public static String self(){
        // Has the same default text as the no-argument otName but a separate key,
        // OTKdStringHelper_39, so the two can be translated differently; switching keys would
        // change which resource entry is read.
        return ResManager.loadKDString("加班申请", "OTKdStringHelper_39", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 为他人申请加班变更
     */
    public static String forOtherChange(){
        return ResManager.loadKDString("为他人申请加班变更", "OTKdStringHelper_40", "wtc-wtom-business", new Object[0]);
    }
    /**
     * 加班申请变更
     */
    public static String selfChange(){
        return ResManager.loadKDString("加班申请变更", "OTKdStringHelper_41", "wtc-wtom-business", new Object[0]);
    }
    /**
     该提单日期已冻结，在{0}至{1}无法变更加班单。
     */
    public static String frozen(){
        // {0} and {1} remain in the returned text because no arguments are given; the start and
        // end of the frozen range have to be filled in afterwards.
        return ResManager.loadKDString("该提单日期已冻结，在{0}至{1}无法变更加班单。", "OTKdStringHelper_42", "wtc-wtom-business", new Object[0]);
    }
}
