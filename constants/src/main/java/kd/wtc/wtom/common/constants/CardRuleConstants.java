/*
 * Declares String keys for card rule handling: field names for the start (S_) and end (E_) card
 * points, take-card rule fields, and page or callback keys, plus one int, MAX_TIME_SEQ_NUM. As
 * interface members they are implicitly public static final. Because they hold constant values,
 * they are inlined into callers at compile time, so changing one means rebuilding the code that
 * uses it.
 */
package kd.wtc.wtom.common.constants;

public interface CardRuleConstants {
    String TAKE_CARD_CONFIG = "takecardconfig";
    //传递修改刷卡点的属性的变化
    String SET_CARDPOINT_ATTR_CHANGE	   = "setcardpointattrchange";
    //刷卡点的序号与刷卡点的ID的map
    String PAGE_ID_TO_NUM =	"pageId2TimeSeqNum";
    /**
     * The value mixes upper and lower case ('cardConfigkeyIsChange'), as PAGE_ID_TO_NUM does;
     * string keys compare case-sensitively, so the exact spelling matters.
     */
    String CONFIG_IS_KEY_CHANGE="cardConfigkeyIsChange";

    //刷卡点的序号字段
    String S_TIME_SEQ = "timeseq";
    //开始刷卡点之前刷卡范围小时
    String S_BEFORE_SCOPE = "sbeforescope";
    //开始刷卡点之后刷卡范围小时
    String S_AFTER_SCOPE = "safterscope";
    //开始刷卡取卡规则
    String S_TAKE_CARD_RULE = "stakecardrule";
    //开始刷卡点多次刷最小间隔时间
    String S_TAKE_CARD_SAME_LEN= "stakecardsamelen";

    //结束刷卡点之前刷卡范围小时
    String E_BEFORE_SCOPE = "ebeforescope";
    //结束刷卡点之后刷卡范围小时
    String E_AFTER_SCOPE = "eafterscope";
    //结束刷卡取卡规则
    String E_TAKE_CARD_RULE = "etakecardrule";
    //结束刷卡点多次刷最小间隔时间
    String E_TAKE_CARD_SAME_LEN = "etakecardsamelen";
    String REQUIRE_ATTR_LIST = "requireattrlist";

    String WTC_WTPM_FORMPLUGIN = "wtc-wtpm-formplugin";
    String WTBD_TCARDRULEENTRY = "wtbd_tcardruleentry";
    String STR_NUM = "num";
    /**
     * Holds the same value as MobOTApplyConstants.HEADERFLEX.
     */
    String FLEXPANELAP = "flexpanelap";
    String CALLBACK_CLOSE = "callback_close";
    //是否点击了分享
    String HAS_CHECKED = "hasChecked";
    //刷卡点序号列表
    String TIME_SEQ_LIST = "timeSeqList";
    //刷卡点序号最大值
    String TIME_SEQ_NUM = "timeSeqNum";
    String CARDTRIAL = "cardtrial";
    //刷卡点实体
    String WTAM_TCSCOPE_ENTRY_COLLECTION = "wtam_tcscopeEntryCollection";
    /**
     * The only int member here, holding 5; it is a plain number, not a key string like the rest.
     */
    int MAX_TIME_SEQ_NUM = 5;

    //取卡规则字段
    String TAKE_RULE = "takerule";
    //最小取卡间隔
    String MIN_TAKE_CARD_SPLIT = "mintakecardsplit";
    //跨天分班取卡办法
    String SPLIT_TAKE_CARD_WAY = "splittakecardway";
    //一卡多人
    String IS_CARD_SHARE = "iscardshare";
    //连续卡中隐藏
    String IS_CONTINUE_CARD = "iscontinuecard";
    //一卡多人取卡规则
    String ONE_TAKE_CARD_WAY = "onetakecardway";
    //工作日非刷卡点
    String WORK_TAKE_CARD_WAY = "worktakecardway";

    //取卡配置描述
    String TAKECONFIG_DES = "tconfigdes";
}
