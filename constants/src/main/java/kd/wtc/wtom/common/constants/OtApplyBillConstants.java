/*
 * Gathers String keys for the overtime application bill: page ids, header and entry field names,
 * entry entity names, operation and log keys, and UI control keys. Some names share a value:
 * FIELD_PERSONID and FIELD_ATTPERSON are both 'personid', and FIELD_ATTACHMENTPANEL and
 * ATTACHMENT_PANEL are both 'attachmentpanel'. As interface members, all are implicitly public
 * static final and are inlined into callers at compile time.
 */
package kd.wtc.wtom.common.constants;

public interface OtApplyBillConstants {

    /**
     * Page ids here do not share one prefix; they use 'wtom_', 'wtp_' or 'wtbd_', or none at all
     * for PAGE_AUDITPAGE. Each must be used exactly as written.
     */
    String PAGE_OTAPPLYBILL = "wtom_otapplybill";

    String PAGE_EMPPOSORGREL = "wtp_empposorgrel";

    String PAGE_AUDITPAGE = "auditpage";

    String PAGE_ATTFILE = "wtp_attfile";

    String PAGE_OTRULE = "wtp_otrule";

    String PAGE_OTPLAN = "wtp_otplan";

    String PAGE_OTTYPE = "wtbd_ottype";

    String FIELD_PERSONID = "personid";

    String FIELD_OTRESON = "otreson";

    String FIELD_OTRESOND = "otresond";
    String ATT_FILE = "attfile";
    String FIELD_ATTACHMENTREQUIRED = "isattachmentrequired";

    String FIELD_RULECONTENTTEXT = "richtexteditorap";

    String FIELD_RULECONTENT = "rulecontent";

    String FIELD_OTPOLICYPANEL = "otpolicypanel";

    String FIELD_SHOWOTPOLICY = "isshowotpolicy";

    String FIELD_ATTACHMENTPANEL = "attachmentpanel";

    String FIELD_SHOWATTACHMENT = "isshowattachment";

    String FIELD_ATTPERSON = "personid";

    String FIELD_PERSON1 = "person1";

    String FIELD_EMP = "emp";

    String FIELD_COMPENTYPE = "compentype";

    String FIELD_ENTRYOTDATE = "entryotdate";

    String FIELD_COMPENTYPED = "compentyped";

    String FIELD_OTAPPLYTYPE = "otapplytype";

    String FIELD_GENDER = "gender";

    String FIELD_BOSTATUS = "bostatus";

    /**
     * 加班计划
     */
    String FIELD_OTPLAN = "otp";

    /**
     * 加班开始日期
     */
    String FIELD_OTSTARTDATE = "otstartdate";

    /**
     * 加班原因
     */
    String FIELD_OTCAUSE = "otcause";

    String FIELD_OTSTARTTIME = "otstarttime";

    String FIELD_OTENDDATE = "otenddate";

    String FIELD_SCOTTYPE = "scottype";

    String FIELD_OTDSTARTTIME = "otdstarttime";

    String FIELD_OTDENDTIME = "otdendtime";

    String FIELD_OTDUTYDATE = "otdutydate";

    String FIELD_DUTYDATE = "dutydate";

    String FIELD_DATETYPEDSTR = "datetypedstr";

    String FIELD_DATETYPE = "datetype";

    String FIELD_OTENDTIME = "otendtime";

    String FIELD_OTTIME = "ottime";

    String FIELD_INTOTTIME = "intottime";

    String FIELD_BILLNO = "billno";


    String FIELD_ISOTPERSONSLECT = "isotpersonslect";

    String FIELD_STARTDATE = "startdate";

    String FIELD_ENDDATE = "enddate";

    String FIELD_OTDATE = "otdate";

    String FIELD_OTDTIME = "otdtime";

    /**
     * 按时段申请单据头的加班类型
     */
    String FIELD_SDOTTYPE = "sdottype";

    /**
     * 按时长申请单据头的考勤政策
     */
    String FIELD_SCATTPOLICY = "scattpolicy";

    /**
     * 按时段申请单据头的考勤政策
     */
    String FIELD_SDATTPOLICY = "sdattpolicy";

    String FIELD_AUDITSTATUS = "auditstatus";

    //用于显示的管理组织
    String FIELD_ADMINORG = "adminorg";
    /**
     * 关联信息中此加班申请的岗位冗余字段
     */
    String FIELD_POSITION = "position";

    /**
     * 加班日期范围的开始日期类型
     */
    String FIELD_STARTDATETYPE = "startdatetype";

    /**
     * 加班日期范围的结束日期类型
     */
    String FIELD_ENDDATETYPE = "enddatetype";

    //ENT
    String ENT_SDENTITY = "sdentry";

    /**
     * Together with ENT_SDENTITY ('sdentry'), these values match the OtApplyTypeEnum codes of
     * OT_SD and OT_SC and MobOTApplyConstants SDENTRY and SCENTRY, so changing one value alone
     * splits them apart.
     */
    String ENT_SCENTITY = "scentry";

    String ENT_OTRULEENTITY = "wtom_otruleentity";

    /**
     * 关联信息join用到的字段
     */
    String FIELD_LABORRELTYPE = "laborreltype";

    String FIELD_ATTPERSONID = "attpersonid";

    String FIELD_ISPRIMARY = "isprimary";

    /**
     * Operation keys use hyphens in 'save-audit' and in the 'submit-audit' of SUBMIT_AND_AUDIT;
     * LOG_NEWENTRY and LOG_NEWENTRY1 differ only by the trailing 1.
     */
    String LOG_SAVE_AUDIT = "save-audit";

    String LOG_INVALID = "invalid";

    String LOG_REFUSE = "refuse";

    String LOG_INAUDIT = "inaudit";

    String LOG_REJECT = "reject";

    String LOG_DISCARD = "discard";

    String LOG_NEWENTRY = "newentry";

    String LOG_NEWENTRY1 = "newentry1";

    /**
     * The value 'bar_effectbtn' shares no word with the constant name; search by value when
     * tracing this button.
     */
    String BAR_VIWESTREAM = "bar_effectbtn";

    String BAR_EDIT = "bar_edit";

    String SUBMIT_AND_AUDIT = "submit-audit";

    String FIELD_VATIME = "vatime";

    String FIELD_VATIMETEXT = "vatimetext";

    String FIELD_OTBUCKET = "otbucket";

    String ISCHANGE = "ischange";

    String ENUM_A = "A";

    String ENUM_B = "B";

    String ENUM_C = "C";

    String IMG_WOMEN = "imgwomen";

    String IMG_MAN = "imgman";

    /**
     * The value 'imahead' differs from the 'head' in the name; the leader image keys also use the
     * 'ima' spelling, while IMG_WOMEN and IMG_MAN do not.
     */
    String IMG_HEAD = "imahead";

    String IMG_IMALEADER1 = "imaleader1";

    String IMG_IMALEADER2 = "imaleader2";

    String LAB_LABLEADER1 = "lableader1";

    String LAB_LABLEADER2 = "lableader2";

    String LAB_LABSUPERIOR = "labsuperior";

    String FLEXSUPERIOR1 = "flexsuperior1";

    String FLEXSUPERIOR2 = "flexsuperior2";

    String LAB_NAME = "labname";

    String LAB_NUMBER = "labnumber";

    String LAB_BORRELTYPE = "labborreltype";

    String LAB_POST = "labpost";

    String LAB_ADMINORG = "labadminorg";

    String FLEX_PERSONINFO = "personinfo";

    String OVER_WORK_TYPES = "overworktypes";

    String SUBMITDATE = "submitdate";

    String SUBMITTER = "submitter";

    /**
     * DPERSON and DERSON differ by one letter ('dperson' and 'derson') and are separate keys that
     * are easy to swap by mistake.
     */
    String DPERSON = "dperson";

    String DERSON = "derson";

    /**
     * Equals the value of ATT_FILE followed by '.id', so changing the value of ATT_FILE means
     * changing this one too.
     */
    String ATTFILEID = "attfile.id";

    String ATTACHMENT_PANEL = "attachmentpanel";

    /**
     * LIST_OP, LIST_OP_TRUE and LIST_OP_FALSE hold their own names as values, as do
     * SIGN_IMPORT_MARK and FORCE_CLOSE below.
     */
    String LIST_OP = "LIST_OP";

    String LIST_OP_TRUE = "LIST_OP_TRUE";

    String LIST_OP_FALSE = "LIST_OP_FALSE";

    String OP_OPENSELECTPERSON = "openselectperson";

    String SIGN_IMPORT_MARK = "SIGN_IMPORT_MARK";

    String FORCE_CLOSE = "FORCE_CLOSE";

}
