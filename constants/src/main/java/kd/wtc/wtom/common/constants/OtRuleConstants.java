/*
 * Declares four String field keys for overtime rules, implicitly public static final.
 */
package kd.wtc.wtom.common.constants;

/**
 * 加班规则字段常量
 */
public interface OtRuleConstants {
  String FIELD_OTTYPE = "ottype";
  String FIELD_OTBASESET = "otbaseset";
  String FIELD_OTSYSTEM = "otsystem";
  String FIELD_OVERWORKCALENTRY = "overworkcalentry";

}
