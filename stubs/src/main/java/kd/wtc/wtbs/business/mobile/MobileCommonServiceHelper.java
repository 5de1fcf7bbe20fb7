// Stand-in for the attendance base services class kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper.
package kd.wtc.wtbs.business.mobile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/** What the mobile bill pages share: who applies, the person's attendance files, the checks of a bill's file. */
public class MobileCommonServiceHelper {
    private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();

    public static MobileCommonServiceHelper getInstance() {
        return INSTANCE;
    }

    /** Before a mobile bill page opens: it keeps the person it applies as (the current user's) in "personid_cache". */
    public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter parameter = args.getFormShowParameter();
        if (parameter.getCustomParam(BillUnifyService.PERSON_CACHE) == null) {
            DynamicObject user = MemStore.find("bos_user", RequestContext.get().getCurrUserId());
            if (user != null && user.getLong("person.id") != 0L) {
                parameter.setCustomParam(BillUnifyService.PERSON_CACHE, user.getLong("person.id"));
            }
        }
    }

    /** The person's valid attendance files (current versions): id, boid, number, name, attperson.id, org.id. */
    public List<Map<String, String>> getAttFile(Long personId) {
        List<Map<String, String>> files = new ArrayList<>();
        for (DynamicObject file : MemStore.query("wtp_attfile", new QFilter("attperson.id", "=", personId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE), WTCHisServiceHelper.statusValidQFilter())) {
            Map<String, String> values = new LinkedHashMap<>();
            values.put("id", String.valueOf(file.getLong("id")));
            values.put("boid", String.valueOf(file.getLong("boid")));
            values.put("number", file.getString("number"));
            values.put("name", file.getString("name"));
            values.put("attperson.id", String.valueOf(file.getLong("attperson.id")));
            values.put("org.id", String.valueOf(file.getLong("org.id")));
            files.add(values);
        }
        return files;
    }

    /** Whether the current user acts on the bill at its approval step: it is submitted ("B") and the user is not its creator. */
    public boolean isEditable(IDataModel model) {
        DynamicObject bill = model.getDataEntity();
        return "B".equals(bill.getString("billstatus")) && bill.getLong("creator.id") != RequestContext.get().getCurrUserId();
    }

    /** Whether the bill's attendance file is still valid and the user has the right on it; if not, says so. */
    public boolean judgeAttFile(IFormView view, String billName) {
        DynamicObject file = (DynamicObject) view.getModel().getValue("attfile");
        if (file == null) {
            return true;
        }
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view),
                view.getEntityId());
        attr.setAttFileAuthField("attfilebasef7");
        if (BillCommonService.getInstance().getAttFileBoTop1((Long) file.getPkValue(), attr) != null) {
            return true;
        }
        view.showTipNotification(MessageFormat.format(ResManager.loadKDString("{0}的考勤档案已失效或您无权操作。",
                "MobileCommonServiceHelper_0", "wtc-wtbs-business"), billName));
        return false;
    }

    /** The parameters of the mobile org picker: the filters of the org field, one org to choose. */
    public Map<String, Object> generateMobOrgSelectParam(String otherFilters) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("_otherFilters_", otherFilters);
        params.put("multiselect", Boolean.FALSE);
        return params;
    }

    /** After a submit: the page that says the bill was submitted. */
    public void toSubmitFeedbackPage(IFormView view, String title, String applyFormId, long billId) {
        BillContainerService.getInstance().openSuccessPage(view, title, applyFormId, billId);
    }
}
