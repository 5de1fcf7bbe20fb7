package kd.wtc.wtom.common.constants;

/**
 * SDK 场景化注册字段 静态常量类
 */
public interface SdkConstants {

  //加班申请单日期拓展
  String SCENE_OTDUTYDATE_EXP = "kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin";

  //加班申请时间拓展
  String SCENE_APPLY_TIME_EXP = "kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin";
}
