/*
 * Drives the mobile overtime application form. It picks the applicant and attendance file, and
 * switches between a per-segment entry (sdentry) and a per-day duration entry (scentry). It also
 * keeps the chosen calendar days in step with the scentry rows, lists selectable overtime types,
 * and fills in totals and labels. Callers share one instance from getInstance. State passes
 * through the form model and the page cache: initApplyType stores the active entry suffix under
 * cache_entrysuffix, which later calls read to find their entry, and the chosen days are kept as a
 * comma-joined yyyy-MM-dd string under selectedoverdate.
 */
package kd.wtc.wtom.business.mob;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.field.TimeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

public class MobOverworkBusiness {
    private static final Log LOGGER = LogFactory.getLog(MobOverworkBusiness.class);
    /**
     * Maps the two entry suffixes to entry keys; any other suffix, including null, yields null
     * from getEntryName.
     */
    private static Map<String, String> ENTRY_NAMES = null;

    static {
        // Filled once when the class is initialised, so the map holds exactly the "_seg" and
        // "_long" keys before any method can read it.
        ENTRY_NAMES = Maps.newHashMapWithExpectedSize(2);
        ENTRY_NAMES.put("_seg", "sdentry");
        ENTRY_NAMES.put("_long", "scentry");
    }

    /**
     * Private so that the only instance is the one built by the Instance holder.
     */
    private MobOverworkBusiness(){

    }
    /**
     * 初始化后保证全局只有一个对象
     *
     * @return
     */
    public static MobOverworkBusiness getInstance() {
        // The holder class is initialised by the JVM on first access, so the single instance is
        // created lazily and only once, even under concurrent calls.
        return MobOverworkBusiness.Instance.INSTANCE;
    }

    /**
     * 初始化
     */
    private static class Instance {
        private static MobOverworkBusiness INSTANCE = new MobOverworkBusiness();
    }


    /**
     * 初始化加班人员信息
     *
     * @param iFormView
     */
    @Deprecated
    public void initOverworkPerson(IFormView iFormView) {
        // Resolves the applicant's user id from the view; the same id is written to personid and
        // used to look up attendance archives.
        Long userId = BillUnifyService.getUserId(iFormView);
        LOGGER.info("MobOverworkBusiness.initOverworkPerson userId is {}", userId);
        // An empty permission code makes verifyHasPerm return true without asking the permission
        // service.
        boolean hasPerm = verifyHasPerm("wtom_overtimeapply", "");
        if (hasPerm) {
            String value = (String) iFormView.getModel().getValue("applytyperadio");
            // "0" means applying for oneself and "1" for someone else; other values leave the
            // person fields untouched.
            if (HRStringUtils.equals(value, "0")) {
                iFormView.setVisible(Boolean.FALSE, new String[]{"flexpanelap711"});
                List<Map<String, String>> attArchives = MobileCommonServiceHelper.getInstance().getAttFile(userId);
                LOGGER.info("MobOverworkBusiness.initOverworkPerson attArchives is {}", attArchives);
                // Only when exactly one archive exists is it filled in and locked; zero or several
                // archives leave the people panel enabled for manual choice.
                if (attArchives.size() == 1) {
                    //当前用户有且仅有一份档案
                    iFormView.setVisible(Boolean.FALSE, new String[]{"flexpeople"});
                    String attFileBoid = attArchives.get(0).get("boid"); //档案boid
                    // personid is first set to the user id and later overwritten with the
                    // archive's attperson.id, so the final value comes from the archive.
                    iFormView.getModel().setValue("personid", userId);
                    LOGGER.info("MobOverworkBusiness.initOverworkPerson attArchives is {}", attFileBoid);
                    iFormView.setEnable(Boolean.FALSE, new String[]{"selectpersonflex"});
                    String attPerson = attArchives.get(0).get("attperson.id");
                    iFormView.setEnable(Boolean.FALSE, new String[]{"flexpeople"});
                    // The archive boid is a string in the map and is parsed to long here; attfile
                    // therefore holds the boid, not a version id.
                    iFormView.getModel().setValue("attfile", Long.parseLong(attFileBoid));
                    iFormView.getModel().setValue("personid", attPerson);
                    DynamicObject person = iFormView.getModel().getDataEntity().getDynamicObject("personid");
                    // The person's name is cached so later page events can show it without reading
                    // the model again.
                    iFormView.getPageCache().put("selectpersonname", person.getString("name"));
                } else {
                    //当前用户没有或有多份档案
                    iFormView.setEnable(Boolean.TRUE, new String[]{"flexpeople"});
                }
            } else if (HRStringUtils.equals(value, "1")) {
                iFormView.setVisible(Boolean.TRUE, new String[]{"flexpeople"});
                iFormView.setEnable(Boolean.TRUE, new String[]{"selectpersonflex"});
                // Switching to "someone else" clears any person, name and file chosen earlier, so
                // a new selection starts from empty.
                iFormView.getModel().setValue("personid", null);
                iFormView.getPageCache().put("selectpersonname", "");
                iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelap711"});
                iFormView.setEnable(Boolean.TRUE, new String[]{"flexpeople"});
                iFormView.getModel().setValue("attfile", null);
            }
        } else {
            //隐藏申请人员
            iFormView.setVisible(Boolean.FALSE, new String[]{"applypersonflex"});
        }
        boolean isAbnormal = false;
        // isAbnormal is an optional custom parameter; when it is absent or the show parameter is
        // missing, the applicant panel stays as set above.
        if (iFormView.getFormShowParameter() != null && iFormView.getFormShowParameter().getCustomParam("isAbnormal") != null) {
            isAbnormal = ((Boolean) iFormView.getFormShowParameter().getCustomParam("isAbnormal")).booleanValue();
        }
        if (isAbnormal) {
            iFormView.setVisible(Boolean.FALSE, new String[]{"applypersonflex"});
        }
    }
    /**
     * 初始化加班人员信息
     *
     * @param iFormView
     */
    public void initOverworkPersonseleOther(IFormView iFormView) {
        // Resets the form for choosing another applicant: person, cached name and attendance file
        // are cleared and the selection panels are shown and enabled.
        iFormView.setVisible(Boolean.TRUE, new String[]{"flexpeople"});
        iFormView.setEnable(Boolean.TRUE, new String[]{"selectpersonflex"});
        iFormView.getModel().setValue("personid", null);
        iFormView.getPageCache().put("selectpersonname", "");
        iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelapsel"});
        iFormView.setEnable(Boolean.TRUE, new String[]{"flexpeople"});
        iFormView.getModel().setValue("attfile", null);
        boolean isAbnormal = false;
        if (iFormView.getFormShowParameter() != null && iFormView.getFormShowParameter().getCustomParam("isAbnormal") != null) {
            isAbnormal = ((Boolean) iFormView.getFormShowParameter().getCustomParam("isAbnormal")).booleanValue();
        }
        if (isAbnormal) {
            iFormView.setVisible(Boolean.FALSE, new String[]{"applypersonflex"});
        }
    }

    /**
     * 根据选择模式进行页面显示特定的人员选择。
     * @param iFormView
     */
    public void initOverworkPersonsele(IFormView iFormView) {
        // Fills in the current user's own attendance file; if the user has none, the method
        // returns and leaves every field unchanged.
        Long userId = BillUnifyService.getUserId(iFormView);
        //获取申请人档案信息
        List<Long> top1IdList = BillUnifyService.getCurrUserAttFileTop1Ver(userId, iFormView.getFormShowParameter().getAppId(),
                iFormView.getEntityId(),"attfilebasef7");

        if (CollectionUtils.isEmpty(top1IdList)) {
            return;
        }

        //取最后一条档案信息
        long attFileId = top1IdList.get(top1IdList.size()-1);


        // Turns the version id into its business id, because attfile stores the boid while
        // attfilebasef7 stores the version id.
        List<Long> boids = AttFileF7Utils.batchQueryAttFileBoidByVid(Collections.singletonList(attFileId));

        long attFileBoid = boids.get(0); //档案boid

        iFormView.getModel().setValue("personid", userId);
        LOGGER.info("MobOverworkBusiness.initOverworkPerson attArchives is {}", attFileBoid);
        iFormView.getModel().setValue("attfile", attFileBoid);
        iFormView.getModel().setValue("attfilebasef7", attFileId);
        iFormView.getModel().setValue("personid", userId);
        DynamicObject person = iFormView.getModel().getDataEntity().getDynamicObject("personid");
        iFormView.getPageCache().put("selectpersonname", person.getString("name"));
        // With only one archive there is nothing else to pick, so the panel for choosing another
        // is hidden.
        if(top1IdList.size() == 1){
            iFormView.setVisible(Boolean.FALSE, new String[]{"flexpanelapother"});
        }

    }

    /**
     * 加班类型
     */
    public void initApplyType(IFormView iFormView) {
        // "1" selects the segmented mode on sdentry and "2" the per-day duration mode on scentry;
        // any other value only updates the clear-bill button below.
        String value = (String) iFormView.getModel().getValue("otapplytype");
        LOGGER.info("MobOverworkBusiness_initApplyType value ={}", value);
        boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(iFormView.getModel().getDataEntity(true));
        if (HRStringUtils.equals(value, "1")) {
            // Rows of the other mode are deleted first, so only one of the two entries ever holds
            // data.
            iFormView.getModel().deleteEntryData("scentry");
            // Keeps at least one segment row so the card shows an empty detail to fill in.
            if (iFormView.getModel().getEntryEntity("sdentry").size() == 0){
                iFormView.getModel().batchCreateNewEntryRow("sdentry", 1);
            }
            iFormView.setVisible(Boolean.TRUE, new String[]{"entryflex_seg"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"entryflex_long"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"addbylongselectflex"});
            iFormView.setVisible(Boolean.TRUE, new String[]{"addentryflex"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"flexpanelapdate"});
            // The cached suffix is what getOtTypeFieldName, setSelectDates, getFocusRow and
            // cleanEntity later use to choose the entry.
            iFormView.getPageCache().put("cache_entrysuffix", "_seg");
            showEntryCardHeader(iFormView, "_seg");
            if (openSingleStyle) {
                //单行样式下，不显示新增加班时段分录按钮
                iFormView.setVisible(Boolean.FALSE, new String[]{"addentryflex"});
            }else {
                iFormView.setVisible(Boolean.TRUE, new String[]{"addentryflex"});
            }
        } else if (HRStringUtils.equals(value, "2")) {
            iFormView.getModel().deleteEntryData("sdentry");
            // Chosen days are reset in both the cache and the label, so setSelectDates starts with
            // no previous days.
            iFormView.getPageCache().put("selectedoverdate", "");
            Label label = (Label) iFormView.getControl("selectedoverdate");
            label.setText("");
            iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelap71"});
            iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelapdate"});
            iFormView.setVisible(Boolean.TRUE, new String[]{"entryflex_long"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"entryflex_seg"});
            iFormView.setVisible(Boolean.TRUE, new String[]{"addbylongselectflex"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"addentryflex"});
            iFormView.getPageCache().put("cache_entrysuffix", "_long");
            showEntryCardHeader(iFormView, "_long");
        }

        if (openSingleStyle) {
            //单行样式下，不显示页面的清空单据按钮
            iFormView.setVisible(Boolean.FALSE, new String[]{"flexpanelap10"});
        }else {
            iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelap10"});
        }
    }

    /**
     * 根据当前要操作的分录后缀（可能是一天多个加班明细的"_seg", 也可以是一天一个加班明细的 "_long"）,
     * 获取分录名称
     *
     * @param suffix
     * @return
     */
    private String getEntryName(String suffix) {
        return ENTRY_NAMES.get(suffix);
    }

    /**
     * 显示分录卡片头，即显示 加班明细
     *
     * @param iFormView
     */
    public void showEntryCardHeader(IFormView iFormView, String suffix) {
        // The suffix must be "_seg" or "_long"; other suffixes give a null entry name.
        String entryName = getEntryName(suffix);
        CardEntry entryGrid = (CardEntry) iFormView.getControl(entryName);
        DynamicObject[] items = entryGrid.getEntryData().getDataEntitys();
        Boolean moreThanOne = Boolean.TRUE;
        // Only an entry with exactly one row hides the card header; an empty entry counts as "more
        // than one" and keeps it visible.
        if (ArrayUtils.isNotEmpty(items) && items.length == 1) {
            moreThanOne = Boolean.FALSE;
        }
        // Header visibility is set on row 0 of the card.
        entryGrid.setChildVisible(moreThanOne, 0, new String[]{"cardnameflex" + suffix});

        if (moreThanOne) {
            IDataModel model = iFormView.getModel();
            for (int index = 0; index < items.length; index++) {
                //加班明细%d
                String billEntryName = String.format(Locale.ROOT, ResManager.loadKDString("加班明细%d", "MobOverworkBusiness_0", "wtc-wtom-business", new Object[0]), index + 1);
                model.setValue("billentryname" + suffix, billEntryName, index);
            }
        }
    }

    /**
     * 打开提交成功界面，该界面可展示审批流程
     *
     * @param iFormView
     * @param applyFormId
     */
    public void openSubmitPage(IFormView iFormView, String applyFormId) {

        // Passes the saved bill's id so the success page can show that bill's approval flow.
        BillContainerService.getInstance().openSuccessPage(iFormView, ResManager.loadKDString("加班申请", "MobOverworkBusiness_1", "wtc-wtom-business", new Object[0]),
                applyFormId, (Long) iFormView.getModel().getDataEntity().get("id"));
    }

    /**
     * 根据所在分录的后缀，删除相应分录行
     *
     * @param view
     * @param suffix
     * @return 返回被删除的那一行分录的日期，字符串类型，格式为yyyy-MM-dd。
     *         删除多时段分录行或分录不存在时返回空字符串。
     */
    public String deleteEntry(IFormView view, String suffix) {
        // The empty string is kept for segment rows, which carry no single date the calendar must
        // release.
        String returnStr = "";
        String entryName = getEntryName(suffix);
        LOGGER.info("MobOverworkBusiness_deleteEntry suffix={}.entryName={}", suffix, entryName);
        if (HRStringUtils.isEmpty(entryName)) {
            return "";
        }
        CardEntry entryGrid = (CardEntry) view.getControl(entryName);
        // The row removed is the one focused in the card, so the user must have focused a row
        // before this call.
        int focusRow = entryGrid.getEntryState().getFocusRow();

        if("_seg".equals(suffix)) {
            view.getModel().deleteEntryRow("sdentry", focusRow);
        } else {
            // The date is read before the row is deleted; afterwards the row can no longer be
            // read.
            DynamicObject dynamicObject = entryGrid.getEntryData().getDataEntitys()[focusRow];
            Date otdate = dynamicObject.getDate("otdate");
            // Returned as yyyy-MM-dd, the same format used in the selectedoverdate cache, so
            // callers can match it against the chosen days.
            returnStr = DateUtils.formatDate(otdate, new Object[]{"yyyy-MM-dd"});
            view.getModel().deleteEntryRow("scentry", focusRow);
        }

        return returnStr;
    }

    /**
     * @param view view
     */
    @Deprecated
    public List<Map<String, String>> queryOverworkType1(IFormView view) {
        // An empty date set sends queryOverworkType down its no-date branch, and -1 is passed as
        // checkIndex.
        return queryOverworkType(view, Collections.emptySet(), -1);
    }

    /**
     * 查询加班类型
     *
     * @param view view
     * @return 加班类型
     */
    public List<Map<String, String>> queryOverworkType(IFormView view, Set<LocalDate> selectDates,int checkIndex) {
        if (view == null) {
            return Collections.emptyList();
        }
        // Both branches narrow one filter, which starts by excluding id 0 and is then AND-ed with
        // the branch's conditions.
        final HRBaseServiceHelper ottypeDao = new HRBaseServiceHelper("wtbd_ottype");
        QFilter allQFilter = new QFilter("id", "!=", 0L);
        // With chosen days, types come from schedule matching for those days; without them, from
        // the applicable types of the bill's plan.
        if(WTCCollections.isNotEmpty(selectDates)){
            // 有选择日期时，按排班匹配结果过滤加班类型
            DynamicObject attFileIdDy = (DynamicObject) view.getModel().getValue("attfile");
            // A missing attendance file or organisation is passed on as 0 rather than stopping the
            // query.
            long attFileId = attFileIdDy==null?0:attFileIdDy.getLong("id");
            // 组织获取
            DynamicObject orgDy = (DynamicObject) view.getModel().getValue("org");
            long orgId = orgDy==null?0:orgDy.getLong("id");
            // 排班匹配
            List<OtRuleResp> otMatchRule = OTApplyBillCommonService.getInstance().
                    getOtMatchRule(view.getModel().getDataEntity(true),checkIndex, selectDates, attFileId);
            // 加班类型获取
            QFilter qFilter = OTApplyBillCommonService.getInstance().selectOtTypeByDate(otMatchRule,orgId);
            allQFilter.and(qFilter);
        } else {
            UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
            unifyBillApplyAttr.setAttFileF7AuthAppId(view.getFormShowParameter().getAppId());
            unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
            unifyBillApplyAttr.setAttFileF7AuthEntity(view.getEntityId());

            OTBillHelper otBillHelper = new OTBillHelper(
                    new DynamicObject[]{view.getModel().getDataEntity(true)}, unifyBillApplyAttr);
            // Collects the ids of every overtime type the bill's plan allows; only those ids pass
            // the "in" filter.
            Set<Long> allOTType = otBillHelper.getAllOTType(view.getModel().getDataEntity(true));

            QFilter enable = new QFilter("id", "in", allOTType);
            // Also keeps only types whose status is valid, using the history service's status
            // filter.
            enable.and(WTCHisServiceHelper.statusValidQFilter());

            DynamicObject orgDy = (DynamicObject) view.getModel().getValue("org");
            // In this branch the organisation is required; without it a business exception stops
            // the query with a prompt.
            if (orgDy == null){
                //请先选择考勤管理组织。
                throw new KDBizException(ResManager.loadKDString("请先选择考勤管理组织。","MobOverworkBusiness_3", "wtc-wtom-business", new Object[0]));
            }
            // 考勤管理组织
            long orgId = orgDy.getLong("id");
            // Adds the organisation's base-data visibility filter when one exists; a null filter
            // leaves the result unrestricted by organisation.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_ottype", orgId);
            if (baseDataFilter != null) {
                enable.and(baseDataFilter);
            }
            allQFilter.and(enable);
        }


        LOGGER.info("MobOverworkBusiness_queryOverworkType allQFilter :{}", allQFilter);

        // Loads every matching type in one query; the result list is sized to that count.
        final DynamicObject[] query = ottypeDao.loadDynamicObjectArray(new QFilter[]{allQFilter});
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(query.length);
        DynamicObject mainDataEntity = view.getModel().getDataEntity(true);
        long attFileBo = 0;
        // The attendance file id stays 0 when the bill has no file; it is used only to look up
        // rule data per type.
        if (mainDataEntity != null && mainDataEntity.getDynamicObject("attfile") != null) {
            attFileBo = mainDataEntity.getDynamicObject("attfile").getLong("id");
        }
        // A linked set keeps the loaded order and drops duplicate ids before the batch lookup.
        LinkedHashSet<Long> otTypeBoIds = new LinkedHashSet<>(1);
        Map<Long, DynamicObject> policyInfo = new HashMap<>(16);
        for (DynamicObject otType : query) {
            long id = otType.getLong("id");
            otTypeBoIds.add(id);
        }
        // Fetches, for each type id, the latest rule-calculation object for this attendance file
        // in one call, instead of one call per type.
        policyInfo = OTBillHelper.getLatestTypeAndRuleCalDy(otTypeBoIds, attFileBo);
        // The field name holding the attendance policy is taken from the unify-bill enum, so the
        // lookup follows that enum's configuration.
        String attPolicy = UnifyBillEnum.OT.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getAttPolicy();
        for (DynamicObject otType : query) {
            Map<String, String> param = Maps.newHashMapWithExpectedSize(4);
            long id = otType.getLong("id");
            DynamicObject ruleCalDy = policyInfo.get(otType.getLong("id"));
            // A type with no rule data, or with a zero policy id, gets an empty formid, and the
            // gap is logged.
            long attPolicyId = ruleCalDy == null ? 0
                    : HistoryEntityUtils.getDynamicObjectFieldId(ruleCalDy, attPolicy);
            if (attPolicyId != 0) {
                param.put("formid", attPolicyId + "");
            } else {
                param.put("formid", "");
                LOGGER.info("MobOverworkBusiness_queryOverworkType attPolicyId can not find. otType id :{}",
                        otType.getLong("id"));
            }
            // Each map has keys text, id and formid, all strings, ready for a mobile picker.
            param.put("text", otType.getString("name"));
            param.put("id", String.valueOf(id));
            result.add(param);
        }
        return result;
    }

    /**
     * 更新人员信息
     *
     * @param iFormView
     * @param returnData
     */
    public void setPersonName(IFormView iFormView, Map<String, String> returnData) {
        // The selection map carries the person id under personid, the file boid under attfile and
        // the file version id under id.
        String personId = returnData.get("personid");
        String attFile = returnData.get("attfile");
        String attfilebasef7 = returnData.get("id");
        LOGGER.info("MobBusiTripBusiness.setPersonName.personId:{}",personId);
        LOGGER.info("MobBusiTripBusiness.setPersonName.attFile:{}",attFile);
        LOGGER.info("MobBusiTripBusiness.setPersonName.attfilebasef7:{}", attfilebasef7);
        // The method returns and leaves the model as it was unless both person and file are
        // present.
        if (personId == null || attFile == null) {
            return;
        }
        iFormView.getModel().setValue("attfile", Long.parseLong(attFile));
        iFormView.getModel().setValue("attfilebasef7", Long.parseLong(attfilebasef7));
        iFormView.getModel().setValue("personid", Long.parseLong(personId));
        // After a valid pick the selection panel is hidden.
        iFormView.setVisible(Boolean.FALSE, new String[]{"flexpanelapsel"});
    }

    /**
     * Applies the overtime type chosen in a picker to the type field of the active entry, if that
     * entry has rows.
     */
    public void setOtType(IFormView view, Map<String, String> returnData) {
        if (MapUtils.isEmpty(returnData)) {
            return;
        }

        // The id arrives as a string and is parsed to long.
        long id = Long.parseLong(returnData.get("id"));

        String fieldName = getOtTypeFieldName(view);
        String entryName = "";
        // Only the two known field names lead to an entry; any other name ends the method without
        // a change.
        if ("scottype".equals(fieldName)) {
            entryName = "scentry";
        } else if ("sdottype".equals(fieldName)) {
            entryName = "sdentry";
        }

        if (HRStringUtils.isEmpty(entryName)) {
            return;
        }

        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity(entryName);
        // Writing into an empty entry would have no row to hold the value, so the type is set only
        // when rows exist.
        if (entryEntity.size() > 0) {
            view.getModel().setValue(fieldName, id);
        }

    }

    /**
     * Builds the type field from the entry key's first two letters: "sdentry" gives "sdottype" and
     * "scentry" gives "scottype".
     */
    private String getOtTypeFieldName(IFormView view) {
        String cache = view.getPageCache().get("cache_entrysuffix");
        // The assertion runs only when assertions are enabled; a missing suffix otherwise reaches
        // getEntryName as null.
        assert cache != null;
        String entryName = getEntryName(cache);
        String prefix = entryName.substring(0, 2);

        return prefix + "ottype";
    }


    /**
     * Returns the focused row of the card matching the cached suffix.
     */
    private int getFocusRow(IFormView view) {
        String suffix = view.getPageCache().get("cache_entrysuffix");
        String entryName = getEntryName(suffix);
        CardEntry entryGrid = (CardEntry) view.getControl(entryName);
        return entryGrid.getEntryState().getFocusRow();
    }

    /**
     * 获取日历选择的日期列表
     *
     * @param view view
     * @return List<String>
     */
    public List<String> getSelectedDateList(IFormView view) {
        // The cache holds the chosen days comma-joined; an empty or absent value means no days
        // yet.
        String value = view.getPageCache().get("selectedoverdate");
        if (HRStringUtils.isEmpty(value)) {
            return Collections.emptyList();
        }

        String[] dateStrs = value.split(",");
        // The list is backed by the split array, so it has a fixed size.
        return Arrays.asList(dateStrs);
    }

    /**
     * 处理加班日期时段数据
     *
     * @param view
     * @param selectDates
     */
    public void setSelectDates(IFormView view, List<String> selectDates) {
        // Rows always go into scentry, while the cached suffix decides which entry is cleared and
        // which card header is drawn.
        String cache = view.getPageCache().get("cache_entrysuffix");
        assert cache != null;
        String entryName = getEntryName(cache);

        IDataModel dataModel = view.getModel();

        // 如果结果没有选择日期，则代表需要清空所有加班明细
        if (CollectionUtils.isEmpty(selectDates)) {
            Label label = (Label) view.getControl("selectedoverdate");
            label.setText("");
            dataModel.deleteEntryData(entryName);
            view.getPageCache().put("selectedoverdate", null);
            return;
        }

        List<String> resultList = new ArrayList<>(8);
        //获取之前选择的日期
        List<String> params = getSelectedDateList(view);
        List<Integer> indexList = new ArrayList<>(8);
        //标识在末尾追加的加班明细行数
        int addIndex = 0;
        // 计算新增日期对应的分录位置
        setDates(selectDates, params, indexList, addIndex);
        //把新的和旧的日期合并到一个List中去重处理
        resultList.addAll(selectDates);
        // New days come first, then previous days not reselected; duplicates are skipped and all
        // days are sorted next.
        for(String param : params){
        	if(!selectDates.contains(param)) {
        		resultList.add(param);
        	}
        }
        //合并后的日期按升序排序
        List<String> sortedDates = resultList.stream().map(dateStr -> {
            try {
                return HRDateTimeUtils.parseDate(dateStr);
            } catch (ParseException e) {
                LOGGER.error("MobOverworkBusiness.setSelectDates parseDate error", e);
                return null;
            }
        }).sorted().map(date -> HRDateTimeUtils.format(date, "yyyy-MM-dd")).collect(Collectors.toList());

        // 新增指定位置
        DynamicObjectCollection dynamicObjects = dataModel.getDataEntity(true).getDynamicObjectCollection("scentry");
        EntryType entryType = (EntryType) dynamicObjects.getDynamicObjectType();
        // With no previous days, one blank row is appended per new day; otherwise blank rows are
        // inserted at the positions setDates computed.
        if (params.isEmpty()){
            view.getModel().batchCreateNewEntryRow("scentry", indexList.size());
        }else {
            for (int ind = 0; ind< indexList.size(); ind++){
                // Rows go straight into the data collection at each index in turn, so each insert
                // shifts the rows behind it.
                dynamicObjects.add(indexList.get(ind), new DynamicObject(entryType));
            }

            // 初始化
            DynamicObjectCollection entryEntity = dataModel.getEntryEntity("scentry");
            for (int index = 0; index < entryEntity.size(); index++){
                DynamicObject entryDy = entryEntity.get(index);
                int otDTime = entryDy.getInt("otdtime");
                // Inserted rows carry duration 0; setting them to -1 marks them unset, and
                // setTotalTimeLong skips -1 when adding up time.
                if (otDTime == 0){
                    dataModel.setValue("otdtime", -1, index);
                }
            }

            // The direct inserts bypass the model's row events, so the entry view is refreshed
            // explicitly.
            view.updateView("scentry");
        }

        // 删除
        removeDate(view, selectDates, params, sortedDates, dynamicObjects);

        StringBuilder builder = new StringBuilder(128);
        try {
            // Row n gets the nth sorted day, so dates are rewritten in ascending order whatever
            // the row order was before.
            for (int index = 0; index < sortedDates.size(); index++) {
                String date = sortedDates.get(index);
                dataModel.setValue("otdate", HRDateTimeUtils.parseDate(date), index);
                builder.append(date).append(',');
            }
        } catch (ParseException e) {
            LOGGER.error("按时长新增加班申请单，解析日期字符串失败", e);
        }

        // The joined days are written to the label, the selectedoverdate cache and the datelabel
        // cache, and the calendar is folded away.
        if (builder.length() > 0) {
            String dateStr = builder.substring(0, builder.length() - 1);
            Label label = (Label) view.getControl("selectedoverdate");
            label.setText(dateStr);
            view.getPageCache().put("selectedoverdate", dateStr);
            view.getPageCache().put("datelabel", dateStr);
            //如果选择了日期，那么就收缩日历
            view.setVisible(Boolean.FALSE, new String[]{"flexpanelap71"});
        }

        // 处理加班卡片明细头信息
        showEntryCardHeader(view, cache);

        DynamicObjectCollection scEntry = dataModel.getEntryEntity("scentry");
        for (int index = 0; index < scEntry.size(); index++) {
            DynamicObject dynamicObject = scEntry.get(index);
            int otDTime = dynamicObject.getInt("otdtime");
            // Rows still at 0 or -1 get an explicit zero duration in the time editor before a
            // default type is set from the schedule.
            if (otDTime == 0 || otDTime == -1) {
                //给加班时长默认值
                TimeEdit edit = (TimeEdit) view.getControl("otdtime");
                edit.setEntryTimeFocusValue(0L, index);
            }
            // 通过选择的时段通过排班带出默认加班类型
            OTApplyBillCommonService.getInstance().setTypeAfterChoseDate(view, index);
        }

    }

    /**
     * 计算需要新增的分录位置
     * @param selectDates
     * @param params
     * @param indexList
     * @param addIndex
     */
    private void setDates(List<String> selectDates, List<String> params, List<Integer> indexList, int addIndex) {
        // Example with previous days [2, 5] and chosen days [1, 3, 5, 7]: day 1 first meets a
        // later previous day at index 0, day 3 at index 1, day 5 is skipped as already present,
        // and day 7 meets none, so it gets params.size() + addIndex = 2; the result is [0, 1, 2].
        for (int seleIndex = 0; seleIndex < selectDates.size(); seleIndex++){
            boolean isMax = true;
            // Only days not chosen before get a position; reselected days already own a row.
            if (!params.contains(selectDates.get(seleIndex))){
                for (int index = 0; index < params.size(); index++){
                    try {
                        // The position is the index of the first previous day later than the new
                        // day, which assumes params is in ascending order.
                        if (HRDateTimeUtils.parseDate(params.get(index)).getTime() > HRDateTimeUtils.parseDate(selectDates.get(seleIndex)).getTime()){
                            indexList.add(index);
                            isMax = false;
                            break;
                        }
                    } catch (ParseException e) {
                        LOGGER.error("按时长新增加班申请单，解析日期字符串失败", e);
                    }
                }

                // 如果大于params最大值并且params不为空，取最大值+1
                if(params.isEmpty()) {
                    indexList.add(seleIndex);
                } else if (isMax){
                    // Days later than every previous day go to the end; addIndex grows so several
                    // such days get consecutive positions.
                    indexList.add(params.size() + addIndex);
                    addIndex ++;
                }
            }
        }
    }

    /**
     * 删除指定index
     * @param view
     * @param selectDates
     * @param params
     * @param sortedDates
     * @param dynamicObjects
     */
    private void removeDate(IFormView view, List<String> selectDates, List<String> params,
                            List<String> sortedDates, DynamicObjectCollection dynamicObjects) {
        List<String> removeList = new ArrayList<>(8);
        List<Integer> removeIndexList = new ArrayList<>(8);
        // With no previous days nothing can have been deselected, so the whole step, including the
        // view refresh, is skipped.
        if(!params.isEmpty()) {
            for(String param : params){
                if(!selectDates.contains(param)) {
                    removeList.add(param);
                }
            }

            for (String remove : removeList){
                // Positions are looked up in sortedDates, which are also row positions once the
                // insertions are done; for example, deselecting day 2 from [1, 2, 3, 5, 7] gives
                // position 1.
                for (int index = 0; index <sortedDates.size(); index++){
                    if (remove.equals(sortedDates.get(index))){
                        removeIndexList.add(index);
                    }
                }
            }
            // [0,1,2,4] 从list最大值开始remove
            for (int index = removeIndexList.size() - 1; index > -1; index--){
                dynamicObjects.remove(dynamicObjects.get(removeIndexList.get(index)));
            }

            for(String remove : removeList) {
                // The same days are taken out of sortedDates so the later loop writes one date per
                // remaining row.
                sortedDates.remove(remove);
            }

            view.updateView("scentry");
        }

    }
    private boolean verifyHasPerm(String entityId,String permCode) {
        // An empty permission code grants access without a service call; otherwise the check is
        // scoped to the wtam app, the current user and the current org.
        if(HRStringUtils.isEmpty(permCode)){
            return true;
        }
        String appId = AppMetadataCache.getAppInfo("wtam").getId();
        RequestContext context = RequestContext.get();
        int perm = PermissionServiceHelper.checkPermission(context.getCurrUserId(), context.getOrgId(), appId, entityId, permCode);
        // Access is granted only when the service returns 1.
        return perm == 1;
    }

    /**
     * 加班日期控件设置选择的日期，主要用于分录的删除和新增
     *
     * @param view 视图
     * @param delDateStr 删除行的日期
     */
    public void setTotalDate(IFormView view, String delDateStr) {
        view.getPageCache().get("selectedoverdate");

        IDataModel model = view.getModel();
        // The chosen days are rebuilt from the dates stored in the rows, so after a row is deleted
        // the calendar shows only the remaining days.
        DynamicObjectCollection entryEntity = model.getEntryEntity(OtApplyTypeEnum.OT_SC.getCode());
        List<String> dateStrList = new ArrayList<>(10);

        //遍历加班日历分录中的选择日期数据
        for (DynamicObject entryDy : entryEntity) {
            Date dutyDate = entryDy.getDate("otdate");
            // Rows without a date are skipped rather than written as empty parts.
            if (dutyDate != null) {
                dateStrList.add(HRDateTimeUtils.format(dutyDate, "yyyy-MM-dd"));
            }
        }

        String dateStr = "";
        if (dateStrList.size() > 0) {
            dateStr = String.join(",", dateStrList);
        }
        Label label = (Label) view.getControl("selectedoverdate");
        label.setText(dateStr);
        // An empty entry stores an empty string, which getSelectedDateList reads as no days
        // chosen.
        view.getPageCache().put("selectedoverdate", dateStr);
    }

    /**
     * 在多时段模式中设置总时长
     * @param view
     */
    public void setTotalTime(IFormView view) {
        DynamicObjectCollection sdEntry = view.getModel().getEntryEntity("sdentry");
        long totalTime = 0L;
        for (DynamicObject dynamicObject : sdEntry) {
            // intottime is taken as seconds and multiplied by 1000, because getStrTime expects
            // milliseconds.
            long otTime = dynamicObject.getInt("intottime")*1000L;
            totalTime = totalTime+otTime;
        }
        String strTime = getStrTime(totalTime);
        Label totalTimeLabel = (Label) view.getControl("totaltime");
        totalTimeLabel.setText(strTime);
    }

    /**
     * 在按时长申请模式中设置总时长
     * @param view
     */
    public void setTotalTimeLong(IFormView view) {
        DynamicObjectCollection scEntry = view.getModel().getEntryEntity("scentry");
        long totalTime = 0L;
        for (DynamicObject dynamicObject : scEntry) {
            long otTime = dynamicObject.getLong("otdtime");
            // Rows marked -1 by setSelectDates have no duration yet and are left out of the sum.
            if(otTime != -1L) {
                totalTime = totalTime+otTime;
            }
        }
        // otdtime is taken as seconds, so the sum is scaled to milliseconds for getStrTime.
        String strTime = getStrTime(totalTime*1000);
        Label totalTimeLabel = (Label) view.getControl("totaltime");
        totalTimeLabel.setText(strTime);
    }

    /**
     * Rebuilds the chosen-day label and cache from scentry dates; when no row has a date, both are
     * left as they were.
     */
    public void setSelectedoverdate(IFormView view) {
        DynamicObjectCollection scEntry = view.getModel().getEntryEntity("scentry");
        StringBuilder builder = new StringBuilder(128);
        for (DynamicObject dynamicObject : scEntry) {
            Date otDate = dynamicObject.getDate("otdate");
            if (otDate != null) {
                builder.append(DateUtils.formatDate(otDate, new Object[]{"yyyy-MM-dd"})).append(',');
            }
        }
        if (builder.length() > 0) {
            String dateStr = builder.substring(0, builder.length() - 1);
            Label label = (Label) view.getControl("selectedoverdate");
            label.setText(dateStr);
            view.getPageCache().put("selectedoverdate", dateStr);
        }
    }

    /**
     * 由毫秒转时分
     * @param time 毫秒值
     * @return
     */
    private static String getStrTime(long time) {
        // Example: 5,430,000 ms is 5430 s; restSecs = 1830, min = 30, hour = (5430 - 1830) / 3600
        // = 1, giving "1h30min". Leftover seconds are dropped, so 90 s gives "1min", and 0 gives
        // "".
        long restSecs = ((time/1000)%3600);
        long min = restSecs/60;
        long hour = ((time/1000)-restSecs)/3600;
        StringBuilder stringBuilder = new StringBuilder();
        // Zero parts are left out, so exactly two hours gives "2h" with no minutes part.
        if (hour != 0L){
            stringBuilder.append(hour);
            stringBuilder.append('h');
        }
        if (min != 0L){
            stringBuilder.append(min);
            stringBuilder.append("min");
        }
        return stringBuilder.toString();
    }



    /**
     * 切换考勤档案时，重新执行加班主单的表单校验。
     * @param formView 加班主单表单视图
     */
    public void handleChangeAttFile(IFormView formView){
        if (formView == null){
            return;
        }
        //执行校验
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setAttFileF7AuthAppId(formView.getFormShowParameter().getAppId());
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(formView.getEntityId());

        OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{formView.getModel().getDataEntity(true)},unifyBillApplyAttr );
        // Checks that the bill has an attendance file and that the file has a plan.
        BillCheckResult billCheckResult = otBillHelper.checkHaveAttFileHavePlan(formView.getModel().getDataEntity(true));

        if (!billCheckResult.isVerifyResult()){
            // Only the first failure message is shown, as a tip; a failed check does not block
            // further editing.
            formView.showTipNotification(billCheckResult.getMsg().get(0));
        }
    }

    /**
     * 清空分录
     * @param formView 视图
     */
    public void cleanEntity(IFormView formView) {
        if (formView == null){
            return;
        }
        IDataModel dataModel = formView.getModel();
        String cache = formView.getPageCache().get("cache_entrysuffix");
        // Without a cached suffix, or with an unknown one, nothing is cleared.
        String entryName = getEntryName(cache);
        LOGGER.info("MobOverworkBusiness.cleanEndity cache is {},entryName is {}", cache, entryName);
        if (HRStringUtils.isEmpty(entryName)) {
            return;
        }
        Label label = (Label) formView.getControl("selectedoverdate");
        label.setText("");
        dataModel.deleteEntryData(entryName);
        //下面是让多时段的分录处于新增的状态 保证其他分录先删除 再将这个分录添加一行
        dataModel.batchCreateNewEntryRow("sdentry", 1);
        // Clearing the cached days as well keeps setSelectDates from merging with days that no
        // longer have rows.
        formView.getPageCache().put("selectedoverdate", null);
        Label totalTime = (Label) formView.getControl("totaltime");
        totalTime.setText("");
        // 处理加班卡片明细头信息
        showEntryCardHeader(formView, cache);
        //删除附件
        AttachmentPanel attachmentpanel = (AttachmentPanel) formView.getControl("attachmentpanel");
        // Every uploaded attachment is removed from the panel one by one.
        List<Map<String, Object>> attachmentDataList = attachmentpanel.getAttachmentData();
        for (Map<String, Object> attachmentData : attachmentDataList) {
            attachmentpanel.remove(attachmentData);
        }
        formView.updateView(entryName);
    }

    public void openChangeView(IFormView view, boolean self) {
        // The bill is reloaded by id, so its current status is checked rather than the copy held
        // in the form.
        long id = view.getModel().getDataEntity().getLong("id");
        HRBaseServiceHelper otBillDao = new HRBaseServiceHelper("wtom_overtimeapplybill");
        QFilter idFilter = new QFilter("id", "=", id);
        DynamicObject billDy = otBillDao.loadDynamicObject(idFilter);
        if(billDy == null){
            //您要读取的加班申请单数据在系统中不存在，可能已经被删除。
            view.showErrorNotification(ResManager.loadKDString("您要读取的加班申请单数据在系统中不存在，可能已经被删除。",
                    "MobOTApplyDetailPlugin_1", "wtc-wtom-formplugin", new Object[]{}));
        }else{
            // Status "F" shows an error and "C" opens the change page; any other status does
            // nothing.
            if("F".equals(billDy.getString("billstatus"))){
                //您要读取的加班申请单数据在系统中已被废弃。
                view.showErrorNotification(ResManager.loadKDString("您要读取的加班申请单数据在系统中已被废弃。",
                        "MobOTApplyDetailPlugin_2", "wtc-wtom-formplugin", new Object[]{}));
            }else if("C".equals(billDy.getString("billstatus"))){
                Map<String, Object> param = new HashMap<>(16);
                param.put("id",String.valueOf(id));
                // The self flag chooses between the self-service change form and the form for
                // changes made on behalf of others.
                String openFormId = self?"wtom_otselfbillchange_m":"wtom_otbillchange_m";
                // 申请人信息缓存
                param.put("personid_cache", BillUnifyService.getUserId(view));
                BillContainerService.getInstance().openChangePage(view, openFormId, param);
            }
        }
    }

    /**
     * Returns true and shows a tip on the first date found on two or more scentry rows; rows
     * without a date are ignored.
     */
    public boolean showTipMultiPeriodInOneDay(IFormView formView) {
        IDataModel model = formView.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(OtApplyTypeEnum.OT_SC.getCode());
        Set<String> dateStrSet = new HashSet<>(16);

        //遍历加班日历分录中的选择日期数据
        for (DynamicObject entryDy : entryEntity) {
            Date dutyDate = entryDy.getDate("otdate");
            if (dutyDate == null) {
                continue;
            }

            String formatDate = HRDateTimeUtils.format(dutyDate, "yyyy-MM-dd");
            // Dates are compared as yyyy-MM-dd strings, so two rows on the same day with different
            // times still count as a duplicate.
            if (dateStrSet.contains(formatDate)) {
                //单据{0}存在多个时段的加班明细，如需调整请在PC端操作。
                String tip = ResManager.loadKDString("单据{0}存在多个时段的加班明细，如需调整请在PC端操作。", "MobOverworkBusiness_6", "wtc-wtom-business", new Object[0]);
                formView.showTipNotification(MessageFormat.format(tip, formatDate));
                return true;
            }
            dateStrSet.add(formatDate);
        }

        return false;
    }
}
