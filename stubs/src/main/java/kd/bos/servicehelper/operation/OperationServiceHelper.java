// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.operation.OperationServiceHelper.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Runs a data operation of an entity (a form of a bill) on bills: each bill must have a status the
 * operation takes; the operation plug-ins that the entity metadata registers for the operation add
 * their validators, which see copies of the bills; the bills none refuses are written to the store
 * with the status the operation gives them (or deleted). The result names the written bills and,
 * per refused bill, its messages.
 */
public final class OperationServiceHelper {
    /** The bill statuses an operation takes (a new bill is saved, A). */
    private static final Map<String, List<String>> STATUS = new HashMap<>();

    static {
        for (String op : new String[]{"save", "submit", "submiteffect", "delete"}) {
            STATUS.put(op, Arrays.asList("A", "G"));
        }
        STATUS.put("unsubmit", Arrays.asList("B", "D"));
        STATUS.put("audit", Arrays.asList("B", "D"));
        STATUS.put("discard", Arrays.asList("A", "B", "D"));
    }

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        List<ExtendedDataEntity> bills = new ArrayList<>();
        for (DynamicObject bill : dataEntities) {
            String status = bill.getString("billstatus");
            String shown = status == null || status.isEmpty() ? "A" : status;
            if (STATUS.containsKey(operateKey) && !STATUS.get(operateKey).contains(shown)) {
                result.addError(bill, "单据状态（" + shown + "）不能执行此操作：" + operateKey + "。");
            } else {
                bills.add(new ExtendedDataEntity(MemStore.copy(bill, bill.getDataEntityType())));
            }
        }
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        for (String name : MemStore.operationPlugins(entityNumber, operateKey)) {
            try {
                ((AbstractOperationServicePlugIn) Class.forName(name).newInstance()).onAddValidators(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make operation plug-in " + name, e);
            }
        }
        for (AbstractValidator validator : args.getValidators()) {
            validator.initialize(entityNumber, operateKey, option, bills.toArray(new ExtendedDataEntity[0]));
            validator.validate();
            validator.getErrors().forEach((bill, messages) -> {
                messages.forEach(message -> result.addError(bill.getDataEntity(), message));
                bills.remove(bill);
            });
        }
        for (ExtendedDataEntity bill : bills) {
            DynamicObject data = bill.getDataEntity();
            if ("delete".equals(operateKey)) {
                MemStore.delete(entityNumber, data.getPkValue());
            } else {
                saveBill(entityNumber, data, operateKey);
            }
            result.getSuccessPkIds().add(data.getPkValue());
        }
        result.setSuccess(result.getAllErrorInfo().isEmpty());
        return result;
    }

    /** Saves a bill with the status the operation gives it (save keeps it, or A for a new bill). */
    public static void saveBill(String entity, DynamicObject bill, String operateKey) {
        String status = operateKey.equals("submit") ? "B" : operateKey.equals("submiteffect") || operateKey.equals("audit")
                ? "C" : operateKey.equals("unsubmit") ? "A" : operateKey.equals("discard") ? "F" : null;
        if (status != null || bill.getString("billstatus") == null || bill.getString("billstatus").isEmpty()) {
            bill.set("billstatus", status == null ? "A" : status);
        }
        if ((Long) bill.getPkValue() == 0L) {
            bill.set("id", MemStore.newId());
        }
        if (bill.getDataEntityType().getProperty("billno") != null && bill.getString("billno").isEmpty()) {
            bill.set("billno", "OT" + bill.getPkValue());
        }
        if (bill.getDataEntityType().getProperty("creator") != null && bill.get("creator") == null) {
            bill.set("creator", RequestContext.get().getCurrUserId());
            bill.set("createtime", new Date());
        }
        MemStore.save(entity, bill);
    }
}
