/*
 * Collects String keys for mobile overtime application pages: control and panel keys, callback and
 * cache keys, operation keys and page ids. Several names share one value: KEY_BILLHEADER and
 * BILLHEADER, FLEX_SDCARDENTRY and SDCARDENTRYFLEX, FLEX_SCCARDENTRY and SCCARDENTRYFLEX,
 * RADIO_APPLYPERSON and FIELD_APPLYTYPERADIO, and KEY_OTAPPLYTYPE and RADIO_APPLYTYPE. A string
 * compare cannot tell the names in such a pair apart. All members are compile-time constants
 * inlined into callers, so changing a value means rebuilding the code that uses it.
 */
package kd.wtc.wtom.common.constants;

public interface MobOTApplyConstants {

    String NEDD_CLOSE_PARNT_VIEW = "NEDD_CLOSE_PARNT_VIEW"; // 判断是关闭自己还是父页面

    /**
     * Together with BYSEG_SUFFIX, this ends the values of VECTORAP_LONG and VECTORAP_SEG; for
     * example, CARDENTRYFLEXTYPE plus this suffix gives 'cardentryflextype_long', which is exactly
     * the value of CARDENTRYFLEXTYPE_LONG.
     */
    String BYLONG_SUFFIX = "_long";

    String BYSEG_SUFFIX = "_seg";


    String KEY_ATTFILE = "attfile";

    String KEY_ATTFILEBASEF7 = "attfilebasef7";

    /**
     * Unlike OP_DELETEENTRY, this value ends in an underscore, so an equality test against
     * 'newentry' fails.
     */
    String OP_NEWENTRY = "newentry_";

    String OP_DELETEENTRY = "deleteentry";

    String KEY_BILLENTRYNAME = "billentryname";

    String KEY_CHOOSEDATE = "chooseDate";

    String CARDENTRYFLEXTYPE = "cardentryflextype";

    String CARDENTRYFLEXTYPE_LONG = "cardentryflextype_long";

    String KEY_OTTPE = "ottype";

    String PARAM_OVERTIMETYPE = "overTimeType";

    String CALLBACK_OTTYPE = "callback_ottype";

    String CALLBACK_SELECTDATE = "callback_selectdate";

    String CALLBACK_PERSONID = "callback_personid";


    /**
     * Holds 'attachmentpanel', without the 'ap' ending found in the value of
     * KEY_ATTACHMENTPANELAP; pick the constant by the value the control uses, not by its name.
     */
    String ATTACHMENTPANELAP = "attachmentpanel";

    String KEY_BILLHEADER = "billheader";

    String KEY_OTAPPLYTYPE = "otapplytype";

    String KEY_ATTACHMENTPANELAP = "attachmentpanelap";

    /**
     * Holds the same value as CardRuleConstants.FLEXPANELAP.
     */
    String HEADERFLEX = "flexpanelap";

    String BUTTONFLEX = "buttonflex";

    String UNSUBMITBUTTONFLEX = "unsubmitbuttonflex";

    String SCENTRY = "scentry";

    String SDENTRY = "sdentry";

    String FLEX_SDCARDENTRY = "sdcardentryflex";

    String FLEX_SCCARDENTRY = "sccardentryflex";

    String TBLMODITY = "tblmodity";

    String TBLDELETE = "tbldelete";

    String SUBMIT = "submit";

    String PAGE_OTBILLOTHERM = "wtom_otbillother_m";

    String PAGE_OTBILLSELEFM = "wtom_otbillselef_m";

    String FLEX_SELECTPERSON = "selectpersonflex";

    String OP_OPENSELECTPERSON = "openselectperson";

    String KEY_SELECTPERSONNAME = "selectpersonname";

    String FLEX_ADDENTRY = "addentryflex";

    String KEY_DATELABEL = "datelabel";

    String PAGEDATA = "pagedata";

    String DATE_ENTITY = "dateentity";

    String VECTOR_DELETE = "vectordelete";

    String BUTTON_SAVE = "btnsave";

    String BUTTON_EMPTY = "btnempty";

    String CUSTOM_CALENDAR = "customcalendar";

    String CACHE_DATE = "cachedate";

    String VECTORAP_SEG = "vectorap_seg";

    String VECTORAP_LONG = "vectorap_long";

    String VECTORAPDATE = "vectorapdate";

    String APPLYTYPE = "applytype";

    String BACK_PERSONID = "back_personid";

    String SUMBITSUC = "sumbitSuc";

    String ORGCHANGE = "orgchange";

    String FLEXPANELAPDATE = "flexpanelapdate";

    String ISNEW = "isnew";

    String FROMPAGE = "fromPage";

    String DETAIL = "detail";

    String CHANGEORG = "changeOrg";

    String ORG = "org";

    String ORGF7 = "orgf7";

    String CHANGEFLEX = "changeflex";

    String CHANGE = "change";

    String BILLTITLE = "billtitle";

    String OTCANCELREASON = "otcancelreason";

    /**
     * The value uses mixed case, like KEY_CHOOSEDATE and BUSINESS_KEY; string keys match
     * case-sensitively, so 'pkId' and 'pkid' are different keys.
     */
    String PK_ID = "pkId";
    String BILLHEADER = "billheader";

    String BUSINESS_KEY = "businessKey";

    String SDCARDENTRYFLEX = "sdcardentryflex";

    String HISTORYFLEX = "historyflex";

    String MUTEX_OPERATE_KEY = "operationkey";
    String MUTEX_ENTITY_ID = "entitykey";
    String MUTEX_PK_ID = "objectid";
    String MUTEX_DATA_LOCK_USER = "user";

    String CHANGENUM = "changenum";

    String CHANGETITLE = "changetitle";

    String STARTDATE = "startdate";

    String ENDDATE = "enddate";

    String TOTALTIME = "totaltime";

    String SUBMITDATE = "submitdate";

    String CANCELREASON = "cancelreason";

    String RADIO_APPLYPERSON = "applytyperadio";
    String ISAPPLYSAVE = "isapplysave";
    String RADIO_APPLYTYPE = "otapplytype";
    String FLEX_ADDBYLONGSELECT = "addbylongselectflex";
    String FLEX_ENTRY = "entryflex";
    String FLEX_CARDNAME = "cardnameflex";
    String FIELD_ATTPERSON = "personid";
    String CACHE_ENTRYSUFFIX = "cache_entrysuffix";
    String FLEXPEOPLE = "flexpeople";
    String KEY_SELECTEDOVERDATE = "selectedoverdate";
    String PANELUP = "panelup";
    String PANELDOWN = "paneldown";
    String FLEXDOWNUP = "flexdownup";
    String SCCARDENTRYFLEX = "sccardentryflex";
    /**
     * The value is 'modify', a word that does not appear in the constant name.
     */
    String OPERATE_KEY = "modify";
    String DATE_TEXT = "datetextfield";
    String PAGE_OVERTIMEAPPLYM = "wtom_overtimeapply_m";
    String PAGE_SELECTPERSON = "wtbs_selectperson";
    String FLEX_APPLYPERSON = "applypersonflex";
    String FIELD_APPLYTYPERADIO = "applytyperadio";
}
