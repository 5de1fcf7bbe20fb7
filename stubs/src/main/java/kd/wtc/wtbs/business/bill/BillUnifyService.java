// Stand-in for the attendance base services class kd.wtc.wtbs.business.bill.BillUnifyService.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;

/**
 * Who applies (the person of the current user), the attendance files of a person, and list
 * operations that belong to another form of the bill (a change bill's, or the self-service one's).
 */
public class BillUnifyService {
    /** Custom parameter in which a form passes on the person it applies as. */
    public static final String PERSON_CACHE = "personid_cache";
    /** Operation option variable that carries the person the user applies as. */
    public static final String OPTION_USER_ID = "userid";
    /** The operations a list hands to the bill's own form. */
    private static final Set<String> ROUTED_OPS = new HashSet<>(Arrays.asList(
            "submit", "submiteffect", "unsubmit", "audit", "discard", "delete"));
    /** List bill form -> its forms: {self-service, for others, self-service change, change for others}. */
    private static final Map<String, String[]> BILL_FORMS = new HashMap<>();

    static {
        String[] otForms = {"wtom_otbillself", "wtom_overtimeapplybill", "wtom_otselfbillchange", "wtom_otbillchange"};
        BILL_FORMS.put("wtom_overtimeapplybill", otForms);
        BILL_FORMS.put("wtom_otbillself", otForms);
    }

    private BillUnifyService() {
    }

    /** The person of the current user (the user's "person"), or null. */
    static Long getCurrentPersonId() {
        DynamicObject user = MemStore.find("bos_user", RequestContext.get().getCurrUserId());
        long personId = user == null ? 0L : user.getLong("person.id");
        return personId == 0L ? null : personId;
    }

    /** The person the form applies as: the one passed on in its "personid_cache", else the current user's person. */
    public static Long getUserId(IFormView view) {
        Object cached = view.getFormShowParameter().getCustomParam(PERSON_CACHE);
        if (cached != null && !cached.toString().isEmpty()) {
            return cached instanceof Number ? ((Number) cached).longValue() : Long.valueOf(cached.toString());
        }
        return getCurrentPersonId();
    }

    /** The current versions (ids) of the person's valid attendance files that the user has the right on, oldest first. */
    public static List<Long> getCurrUserAttFileTop1Ver(Long personId, String appId, String entityId, String authField) {
        List<Long> ids = new ArrayList<>();
        if (personId == null) {
            return ids;
        }
        List<DynamicObject> files = MemStore.query("wtp_attfile", new QFilter("attperson.id", "=", personId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE), WTCHisServiceHelper.statusValidQFilter());
        files.sort(Comparator.comparing((DynamicObject f) -> f.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder()))
                .thenComparing(f -> f.getLong("id")));
        for (DynamicObject file : files) {
            if (BillCommonService.getInstance().haveAttFileRight(file.getLong("boid"), appId, entityId, authField)) {
                ids.add(file.getLong("id"));
            }
        }
        return ids;
    }

    /** Whether one of the bills is for an attendance file of the person the form applies as. */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] bills, IFormView view) {
        Long personId = getUserId(view);
        if (personId == null) {
            return false;
        }
        for (DynamicObject bill : bills) {
            DynamicObject file = bill.getDynamicObject("attfile");
            if (file != null && file.getLong("attperson.id") == personId) {
                return true;
            }
        }
        return false;
    }

    /** Puts the person the form applies as into the operation's options, for the operation (and workflow) to use. */
    public static void setOptionUserId(IFormView view, OperateOption option) {
        Long personId = getUserId(view);
        if (personId != null) {
            option.setVariableValue(OPTION_USER_ID, String.valueOf(personId));
        }
    }

    /**
     * Runs a list operation in the forms its selected bills belong to, when one of them belongs to
     * another form than the list's (a change bill, or a bill of the other application type): the
     * key is whether it ran here, the value its result; each bill's operation shows in the list. The
     * operations handed on are the given ones (null: submit, submiteffect, unsubmit, audit, discard, delete).
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(BeforeDoOperationEventArgs args, ListView listView,
            Set<String> operations) {
        String opKey = ((FormOperate) args.getSource()).getOperateKey();
        String listForm = listView.getBillFormId();
        String[] forms = BILL_FORMS.get(listForm);
        if (forms == null || !(operations == null ? ROUTED_OPS : operations).contains(opKey)) {
            return new Tuple<>(Boolean.FALSE, null);
        }
        Map<DynamicObject, String> targets = new LinkedHashMap<>();
        boolean elsewhere = false;
        for (ListSelectedRow row : args.getListSelectedData()) {
            DynamicObject bill = MemStore.find(listForm, row.getPrimaryKeyValue());
            if (bill == null) {
                continue;
            }
            int kind = ("0".equals(bill.getString("applytyperadio")) ? 0 : 1) + (bill.getBoolean("ischange") ? 2 : 0);
            targets.put(bill, forms[kind]);
            elsewhere |= !forms[kind].equals(listForm);
        }
        if (!elsewhere) {
            return new Tuple<>(Boolean.FALSE, null);
        }
        FormOperate operate = (FormOperate) args.getSource();
        OperationResult result = new OperationResult();
        List<String> done = new ArrayList<>();
        for (Map.Entry<DynamicObject, String> target : targets.entrySet()) {
            DynamicObject bill = target.getKey();
            OperationResult billResult = OperationServiceHelper.executeOperate(opKey, target.getValue(), new DynamicObject[]{bill},
                    operate.getOption());
            result.getAllErrorInfo().addAll(billResult.getAllErrorInfo());
            if (billResult.isSuccess()) {
                done.add(bill.getString("billno") + "@" + target.getValue());
            }
            FormRuntime.show(listView, "operation " + opKey + " in " + target.getValue() + ": " + bill.getString("billno")
                    + (billResult.isSuccess() ? "" : " failed, " + String.join(" ", billResult.getAllErrorInfo())));
        }
        result.setSuccess(result.getAllErrorInfo().isEmpty());
        result.setMessage(result.isSuccess() ? String.join(", ", done) : String.join(" ", result.getAllErrorInfo()));
        return new Tuple<>(Boolean.TRUE, result);
    }

    /** The message shown after an operation of a bill form succeeded, or null when the operation has none. */
    public static String getOpSuccessTip(String billFormId, String operateKey) {
        switch (operateKey) {
            case "submit":
                return ResManager.loadKDString("提交成功。", "BillUnifyService_0", "wtc-wtbs-business");
            case "submiteffect":
                return ResManager.loadKDString("提交并生效成功。", "BillUnifyService_1", "wtc-wtbs-business");
            case "unsubmit":
                return ResManager.loadKDString("撤销成功。", "BillUnifyService_2", "wtc-wtbs-business");
            case "audit":
                return ResManager.loadKDString("审核成功。", "BillUnifyService_3", "wtc-wtbs-business");
            case "discard":
                return ResManager.loadKDString("废弃成功。", "BillUnifyService_4", "wtc-wtbs-business");
            case "delete":
                return ResManager.loadKDString("删除成功。", "BillUnifyService_5", "wtc-wtbs-business");
            default:
                return null;
        }
    }
}
