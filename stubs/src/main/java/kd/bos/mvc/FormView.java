// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.FormView.
package kd.bos.mvc;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * An open form: its show parameter, data model, page cache, plug-ins and controls. What the form
 * shows (notifications, messages, confirms, shown forms, control states) is recorded through
 * {@link FormRuntime#show}. The public methods that are not IFormView's are the user's actions,
 * used by the host: set a value, add a row, run an operation, click, pick base data. As the platform
 * makes a form's plug-ins for each request, the form keeps its plug-ins' classes and makes them anew
 * (initialize, registerListener, with new controls to listen to) the first time a user action uses them.
 */
public class FormView implements IFormView {
    /** Data operations the form does on the store; any other key changes no data (Donothing). */
    protected static final Set<String> DATA_OPS = new HashSet<>(Arrays.asList(
            "save", "submit", "submiteffect", "audit", "unsubmit", "discard", "delete", "refresh"));
    /** The layout's controls that are not a field's or an entry's editor, by key. */
    private static final Map<String, Class<? extends Control>> LAYOUT = new HashMap<>();

    static {
        LAYOUT.put("billlistap", BillList.class);
        LAYOUT.put("attachmentpanel", AttachmentPanel.class);
        LAYOUT.put("richtexteditorap", RichTextEditor.class);
        LAYOUT.put("htmlap", Html.class);
        LAYOUT.put("customcalendar", CustomControl.class);
        LAYOUT.put("otdtime", TimeEdit.class);
        LAYOUT.put("dateentity", CardEntry.class);
        LAYOUT.put("entryentity", CardEntry.class);
        for (String key : new String[]{"totaltime", "selectedoverdate", "billheader", "billtitle", "otapplytype",
                "optypechangetips", "close"}) {
            LAYOUT.put(key, Label.class);
        }
        for (String key : new String[]{"vectorap_seg", "vectorap_long", "help"}) {
            LAYOUT.put(key, Vector.class);
        }
    }

    private final FormShowParameter parameter;
    private final FormDataModel model;
    private final List<Class<? extends AbstractFormPlugin>> pluginTypes = new ArrayList<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    /** The user action the plug-ins and controls were made for. */
    private long pluginsAction = -1;
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Object> states = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.model = new FormDataModel(this, MemStore.newObject(getEntityId()));
    }

    /** The form's plug-ins for the current user action. */
    public List<AbstractFormPlugin> getPlugins() {
        renewPlugins();
        return plugins;
    }

    /** Adds a plug-in to the form; when the current action's plug-ins are made, it is made too. */
    public void addPlugin(Class<? extends AbstractFormPlugin> type) {
        pluginTypes.add(type);
        if (pluginsAction == FormRuntime.action()) {
            AbstractFormPlugin plugin = makePlugins(Collections.singletonList(type)).get(0);
            plugins.add(plugin);
            plugin.initialize();
            plugin.registerListener(new EventObject(this));
        }
    }

    /** New instances of these plug-in classes bound to this form. */
    List<AbstractFormPlugin> makePlugins(List<Class<? extends AbstractFormPlugin>> types) {
        List<AbstractFormPlugin> made = new ArrayList<>();
        for (Class<? extends AbstractFormPlugin> type : types) {
            try {
                Constructor<? extends AbstractFormPlugin> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                AbstractFormPlugin plugin = constructor.newInstance();
                plugin.setView(this);
                made.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make plug-in " + type.getName(), e);
            }
        }
        return made;
    }

    List<Class<? extends AbstractFormPlugin>> getPluginTypes() {
        return pluginTypes;
    }

    /** At a user action's first use: new plug-ins and controls, then initialize and registerListener. */
    private void renewPlugins() {
        if (pluginsAction == FormRuntime.action()) {
            return;
        }
        pluginsAction = FormRuntime.action();
        controls.clear();
        plugins.clear();
        plugins.addAll(makePlugins(pluginTypes));
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.initialize();
        }
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.registerListener(event);
        }
    }

    /** The recorded control states, e.g. "visible:flexpanelap11" -> false, "text:totaltime" -> "2h". */
    public Map<String, Object> getStates() {
        return states;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    void setClosed() {
        closed = true;
    }

    /** Records a control's state and shows it: "[form] what key = value". */
    public void record(String what, String key, Object value) {
        states.put(what + ":" + key, value);
        FormRuntime.show(this, what + " " + key + " = " + value);
    }

    /** The id of the bill shown, when the show parameter names one. */
    Object getBillPkId() {
        if (parameter instanceof BillShowParameter) {
            return ((BillShowParameter) parameter).getPkId();
        }
        return parameter instanceof MobileBillShowParameter ? ((MobileBillShowParameter) parameter).getPkId() : null;
    }

    void setBillPkId(Object pkId) {
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(pkId);
        } else if (parameter instanceof MobileBillShowParameter) {
            ((MobileBillShowParameter) parameter).setPkId(pkId);
        }
    }

    /**
     * Loads the bill named by the show parameter, or creates new data with the fields' default values
     * that the metadata gives for the form; true when loaded.
     */
    boolean loadData() {
        Object pkId = getBillPkId();
        DynamicObject bill = pkId == null ? null : MemStore.find(getEntityId(), pkId);
        if (bill != null) {
            model.setData(bill);
            return true;
        }
        DynamicObject data = MemStore.newObject(getEntityId());
        MemStore.setDefaults(data, MemStore.defaults(parameter.getFormId()));
        model.setData(data);
        return false;
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        for (AbstractFormPlugin plugin : new ArrayList<>(getPlugins())) {
            plugin.propertyChanged(args);
        }
    }

    // ---- IFormView ----

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    /** The form's entity: a mobile form is bound to the entity its metadata names (a mobile change page to its change bill). */
    @Override
    public String getEntityId() {
        return parameter instanceof MobileFormShowParameter ? MemStore.boundEntity(parameter.getFormId()) : parameter.getFormId();
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        renewPlugins();
        Control control = controls.get(key);
        if (control == null) {
            try {
                control = controlClass(key).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    /** The kind of control a key names: from the layout table, else from the entity's fields. */
    private Class<? extends Control> controlClass(String key) {
        if (LAYOUT.containsKey(key)) {
            return LAYOUT.get(key);
        }
        DynamicObjectType type = model.getDataEntity().getDataEntityType();
        DynamicProperty field = type.getProperty(key);
        if (field == null) {
            for (IDataEntityProperty p : type.getProperties()) {
                DynamicProperty entry = (DynamicProperty) p;
                if (entry.isEntry() && entry.getEntryType() != null && entry.getEntryType().getProperty(key) != null) {
                    field = entry.getEntryType().getProperty(key);
                }
            }
        }
        if (field != null) {
            return field.isEntry() ? CardEntry.class : field.isRef() ? BasedataEdit.class : FieldEdit.class;
        }
        return key.contains("flex") ? Container.class : Control.class;
    }

    /** Another open form, with its plug-ins made for the current action. */
    @Override
    public IFormView getView(String pageId) {
        FormView other = FormRuntime.view(pageId);
        if (other != null) {
            other.renewPlugins();
        }
        return other;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return FormRuntime.view(pageId);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            record("visible", key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            record("enable", key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            record("enable", key + "[" + row + "]", enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    public void showMessage(String msg) {
        FormRuntime.show(this, "message: " + msg);
    }

    @Override
    public void showTipNotification(String msg) {
        FormRuntime.show(this, "tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        FormRuntime.show(this, "error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        FormRuntime.show(this, "success: " + msg);
    }

    @Override
    public void showFieldTip(FieldTip tip) {
        record("fieldtip", tip.getFieldKey(), tip.getTip());
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames) {
        showConfirm(msg, detail, options, types, listener, btnNames, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames, String customValue) {
        FormRuntime.confirm(this, listener, customValue);
        FormRuntime.show(this, "confirm " + listener.getCallBackId() + " (" + options + "): " + msg
                + (detail == null ? "" : " | " + detail) + (btnNames == null ? "" : " " + btnNames.values()));
    }

    @Override
    public void showForm(FormShowParameter shown) {
        FormRuntime.showForm(this, shown);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        FormRuntime.show(this, "operation result: " + (result.isSuccess() ? "success" : "failed")
                + (result.getMessage() == null ? "" : " " + result.getMessage()));
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = DATA_OPS.contains(operateKey) ? new FormOperate(operateKey, selectedRows())
                : new Donothing(operateKey, selectedRows());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : new ArrayList<>(getPlugins())) {
            plugin.beforeDoOperation(before);
        }
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            FormRuntime.show(this, "operation " + operateKey + ": cancelled");
            result.setMessage("cancelled");
            return result;
        }
        if (!operate.getOption().getVariables().isEmpty()) {
            record("option", operateKey, operate.getOption().getVariables());
        }
        String missing = "save".equals(operateKey) || "submit".equals(operateKey) ? missingMustInput() : null;
        if (missing != null) {
            FormRuntime.show(this, "operation " + operateKey + ": failed, " + missing);
            result.setMessage(missing);
            return result;
        }
        String appId = appId(this);
        if (appId != null && operate.getOption().getVariableValue("appid") == null) {
            operate.getOption().setVariableValue("appid", appId);
        }
        result = doOperation(operate);
        if (!result.getAllErrorInfo().isEmpty()) {
            FormRuntime.show(this, "operation " + operateKey + ": failed, " + String.join(" ", result.getAllErrorInfo()));
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (AbstractFormPlugin plugin : new ArrayList<>(getPlugins())) {
            plugin.afterDoOperation(after);
        }
        if (result.isSuccess() && result.isShowMessage()) {
            FormRuntime.show(this, "operation " + operateKey + ": success");
        }
        return result;
    }

    /** The app of the form, or of the form that showed it; null when none names one. */
    private static String appId(IFormView view) {
        String appId = view.getFormShowParameter().getAppId();
        IFormView parent = appId == null ? FormRuntime.view(view.getFormShowParameter().getParentPageId()) : null;
        return parent == null ? appId : appId(parent);
    }

    /**
     * Why a save or submit cannot go on, or null: the bill's modify lock held by another user, or the
     * first field made must-input (FieldEdit.setMustInput) that is empty, in the header or a row.
     */
    private String missingMustInput() {
        String locked = lockedByOther();
        if (locked != null) {
            return locked;
        }
        DynamicObject bill = model.getDataEntity();
        for (Map.Entry<String, Object> state : states.entrySet()) {
            String key = state.getKey().substring(state.getKey().indexOf(':') + 1);
            if (!state.getKey().startsWith("mustinput:") || !Boolean.TRUE.equals(state.getValue())) {
                continue;
            }
            if (bill.getDataEntityType().getProperty(key) != null && isEmpty(bill.get(key))) {
                return "请填写“" + key + "”。";
            }
            for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
                DynamicProperty entry = (DynamicProperty) p;
                if (entry.isEntry() && entry.getEntryType() != null && entry.getEntryType().getProperty(key) != null) {
                    List<DynamicObject> rows = bill.getDynamicObjectCollection(entry.getName());
                    for (int i = 0; i < rows.size(); i++) {
                        if (isEmpty(rows.get(i).get(key))) {
                            return "第" + (i + 1) + "行：请填写“" + key + "”。";
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The refusal of a change to the bill while another user holds its modify lock, or null. */
    private String lockedByOther() {
        Object pkId = getBillPkId();
        Long holder = pkId == null ? null : DataMutex.create().getLockUser(String.valueOf(pkId), getEntityId(), "modify");
        if (holder == null || holder == RequestContext.get().getCurrUserId()) {
            return null;
        }
        DynamicObject user = MemStore.find("bos_user", holder);
        return "单据正在被" + (user == null ? String.valueOf(holder) : user.getString("name")) + "修改，请稍后再试。";
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    /** The list rows an operation works on; a bill form has none. */
    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    /**
     * The operation's work on the store for the form's bill: refresh reloads it; a data operation
     * runs through the operation service, and the bill written is loaded again.
     */
    protected OperationResult doOperation(FormOperate operate) {
        String operateKey = operate.getOperateKey();
        DynamicObject bill = model.getDataEntity();
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        if ("refresh".equals(operateKey)) {
            DynamicObject stored = MemStore.find(getEntityId(), bill.getPkValue());
            if (stored != null) {
                model.setData(stored);
                model.setDataChanged(false);
            }
        } else if (DATA_OPS.contains(operateKey)) {
            result = OperationServiceHelper.executeOperate(operateKey, getEntityId(), new DynamicObject[]{bill},
                    operate.getOption());
            if (result.isSuccess() && !"delete".equals(operateKey)) {
                model.setData(MemStore.find(getEntityId(), result.getSuccessPkIds().get(0)));
                setBillPkId(model.getDataEntity().getPkValue());
                if (parameter.getStatus() == OperationStatus.ADDNEW) {
                    parameter.setStatus(OperationStatus.EDIT);
                }
                model.setDataChanged(false);
            }
        }
        return result;
    }

    /** Nothing is drawn here: the host reads the model and the recorded states. */
    @Override
    public void updateView(String key) {
    }

    /** Nothing is drawn here: the other form's model and states are read directly. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        FormRuntime.close(this);
    }

    // ---- the user's actions (host) ----

    /** The user sets a field (on a row of its entry, or -1 for the header or the current row). */
    public void set(String key, Object value, int row) {
        FormRuntime.guard(this, () -> {
            if (row < 0) {
                model.setValue(key, value);
            } else {
                model.setValue(key, value, row);
            }
        });
    }

    /** The user adds a row to an entry; it gets the focus. */
    public void newRow(String entryKey) {
        FormRuntime.guard(this, () -> model.setEntryCurrentRowIndex(entryKey, model.createNewEntryRow(entryKey)));
    }

    /** The user runs an operation (save, submit, ...). */
    public OperationResult operate(String operateKey) {
        OperationResult[] result = new OperationResult[1];
        FormRuntime.guard(this, () -> {
            renewPlugins();
            result[0] = invokeOperation(operateKey);
        });
        return result[0];
    }

    /** The user clicks a control: its click listeners are told. */
    public void click(String key) {
        FormRuntime.guard(this, () -> {
            Control control = getControl(key);
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                listener.click(new EventObject(control));
            }
        });
    }

    /** The user clicks a row of an entry: it gets the focus and the row's listeners are told. */
    public void clickRow(String entryKey, int row) {
        model.setEntryCurrentRowIndex(entryKey, row);
        FormRuntime.guard(this, () -> {
            Control control = getControl(entryKey);
            if (control instanceof CardEntry) {
                for (RowClickEventListener listener : ((CardEntry) control).getRowClickListeners()) {
                    listener.entryRowClick(new RowClickEvent(control, row));
                }
            }
        });
    }

    /** A custom control sends an event (e.g. the calendar's chosen dates). */
    public void customEvent(String key, String eventName, String eventArgs) {
        FormRuntime.guard(this, () -> {
            for (AbstractFormPlugin plugin : new ArrayList<>(getPlugins())) {
                plugin.customEvent(new CustomEventArgs(getControl(key), key, eventName, eventArgs));
            }
        });
    }

    /** The user opens the base data picker of a field: its listeners may cancel it, else it is shown. */
    public void f7(String key) {
        FormRuntime.guard(this, () -> {
            Control control = getControl(key);
            if (!(control instanceof BasedataEdit)) {
                return;
            }
            DynamicProperty field = model.getDataEntity().getDataEntityType().getProperty(key);
            ListShowParameter picker = new ListShowParameter();
            picker.setBillFormId(field == null ? key : field.getRefEntity());
            picker.setCustomParam("_otherFilters_", new ArrayList<>());
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(control, picker);
            for (BeforeF7SelectListener listener : ((BasedataEdit) control).getBeforeF7SelectListeners()) {
                listener.beforeF7Select(event);
            }
            if (!event.isCancel()) {
                showForm(picker);
            }
        });
    }
}
