// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.FormRuntime.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.MemStore;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.form.plugin.impt.ImportEntityMapping;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.list.ListView;

/**
 * Plays the platform's part for forms. A host opens a form ({@link #open(String, List, Object)}),
 * then acts as the user on the returned view (FormView.set / newRow / operate / click / clickRow /
 * f7 / customEvent; ListView.refresh / select / hyperLinkClick / search / export), answers confirm
 * boxes ({@link #answer}), closes shown forms with return data ({@link #closed}), and reads what the
 * forms showed ({@link #takeShown}): one line each, "[formId] what". Each user action, with the events
 * it sets off, is one request: the forms it uses get their plug-ins made anew for it.
 */
public final class FormRuntime {
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();
    private static final List<String> SHOWN = new ArrayList<>();
    private static final List<Object[]> CONFIRMS = new ArrayList<>();
    private static final List<FormShowParameter> SHOWN_FORMS = new ArrayList<>();
    private static long pages;
    private static long actions;
    private static int depth;

    private FormRuntime() {
    }

    /** Forgets every open form, open confirm box and shown line (e.g. between tests). */
    public static synchronized void reset() {
        VIEWS.clear();
        SHOWN.clear();
        CONFIRMS.clear();
        SHOWN_FORMS.clear();
    }

    /** Records one line of what a form shows. */
    public static synchronized void show(FormView view, String line) {
        SHOWN.add("[" + view.getFormShowParameter().getFormId() + "] " + line);
    }

    public static synchronized List<String> shown() {
        return new ArrayList<>(SHOWN);
    }

    /** The lines shown since the last call, then forgets them. */
    public static synchronized List<String> takeShown() {
        List<String> lines = new ArrayList<>(SHOWN);
        SHOWN.clear();
        return lines;
    }

    /** The open form with this page id, or null. */
    public static synchronized FormView view(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    public static synchronized List<FormView> views() {
        return new ArrayList<>(VIEWS.values());
    }

    /** The forms shown so far by the open forms, latest last. */
    public static synchronized List<FormShowParameter> shownForms() {
        return new ArrayList<>(SHOWN_FORMS);
    }

    /** The count of user actions so far: the current one while it runs. */
    static synchronized long action() {
        return actions;
    }

    /** Runs a user action, or a part of the one running (an event it sets off). */
    private static void act(Runnable action) {
        synchronized (FormRuntime.class) {
            if (depth++ == 0) {
                actions++;
            }
        }
        try {
            action.run();
        } finally {
            synchronized (FormRuntime.class) {
                depth--;
            }
        }
    }

    /** Runs a user action; an exception is shown as an error, as the platform does. */
    public static void guard(FormView view, Runnable action) {
        act(() -> {
            try {
                action.run();
            } catch (KDException e) {
                show(view, "error: " + e.getMessage());
            } catch (RuntimeException e) {
                show(view, "error: " + e);
            }
        });
    }

    /** The form's plug-ins of this class (all of them when none is named). */
    private static List<AbstractFormPlugin> plugins(FormView view, String className) {
        List<AbstractFormPlugin> found = new ArrayList<>();
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            if (className == null || plugin.getClass().getName().equals(className)) {
                found.add(plugin);
            }
        }
        return found;
    }

    /**
     * Opens a form with these plug-ins (class names): a new bill, or the store's bill with this id.
     * A mobile plug-in's form gets a mobile show parameter; a list is opened with {@link #openList}.
     */
    public static FormView open(String formId, List<String> pluginClasses, Object billId) {
        boolean mobile = false;
        for (String name : pluginClasses) {
            try {
                Class<?> type = Class.forName(name);
                mobile |= AbstractMobFormPlugin.class.isAssignableFrom(type) || AbstractMobBillPlugIn.class.isAssignableFrom(type);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no plug-in class " + name, e);
            }
        }
        FormShowParameter parameter;
        if (mobile) {
            MobileBillShowParameter bill = new MobileBillShowParameter();
            bill.setPkId(billId);
            parameter = bill;
        } else {
            BillShowParameter bill = new BillShowParameter();
            bill.setPkId(billId);
            parameter = bill;
        }
        parameter.setFormId(formId);
        parameter.setStatus(billId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        return open(parameter, pluginClasses);
    }

    /**
     * Opens a form as its show parameter says (e.g. one a form showed), with these plug-ins: fires
     * preOpenForm on instances of its own (a cancel stops here and null is returned), then makes the
     * form's plug-ins (initialize, registerListener) and fires afterCreateNewData or afterLoadData,
     * beforeBindData and afterBindData.
     */
    public static FormView open(FormShowParameter parameter, List<String> pluginClasses) {
        synchronized (FormRuntime.class) {
            if (parameter.getPageId() == null) {
                parameter.setPageId("page" + (++pages));
            }
        }
        FormView view = parameter instanceof ListShowParameter ? new ListView((ListShowParameter) parameter)
                : new FormView(parameter);
        for (String name : pluginClasses) {
            try {
                view.addPlugin(Class.forName(name).asSubclass(AbstractFormPlugin.class));
            } catch (ClassNotFoundException | ClassCastException e) {
                throw new IllegalArgumentException("cannot make plug-in " + name, e);
            }
        }
        boolean[] opened = new boolean[1];
        guard(view, () -> {
            PreOpenFormEventArgs pre = new PreOpenFormEventArgs(view, parameter);
            for (AbstractFormPlugin plugin : view.makePlugins(view.getPluginTypes())) {
                plugin.preOpenForm(pre);
            }
            if (pre.isCancel()) {
                synchronized (FormRuntime.class) {
                    VIEWS.remove(parameter.getPageId());
                }
                show(view, "open cancelled" + (pre.getCancelMessage() == null ? "" : ": " + pre.getCancelMessage()));
                return;
            }
            synchronized (FormRuntime.class) {
                VIEWS.put(parameter.getPageId(), view);
            }
            EventObject event = new EventObject(view);
            view.getPlugins();
            boolean loaded = view.loadData();
            if (loaded && parameter instanceof MobileBillShowParameter && !pluginClasses.isEmpty()
                    && ((MobileBillShowParameter) parameter).getBillStatus() == BillOperationStatus.EDIT) {
                // a mobile bill opened to edit takes its "modify" lock, as the platform does; closing gives it back;
                // while another holds it, the bill opens in view status
                String pk = String.valueOf(view.getBillPkId());
                if (DataMutex.create().require(pk, view.getEntityId(), "modify")) {
                    show(view, "modify lock taken");
                } else {
                    ((MobileBillShowParameter) parameter).setBillStatus(BillOperationStatus.VIEW);
                    parameter.setStatus(OperationStatus.VIEW);
                    show(view, "modify lock held by user " + DataMutex.create().getLockUser(pk, view.getEntityId(), "modify")
                            + ": opened in view status");
                }
            }
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                if (loaded) {
                    plugin.afterLoadData(event);
                } else {
                    plugin.afterCreateNewData(event);
                }
            }
            view.getModel().setDataChanged(false);
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.beforeBindData(event);
            }
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.afterBindData(event);
            }
            opened[0] = true;
        });
        return opened[0] ? view : null;
    }

    /** Opens the list of a bill form with these list plug-ins and loads its first page. */
    public static ListView openList(String billFormId, List<String> pluginClasses) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        ListView view = (ListView) open(parameter, pluginClasses);
        if (view != null) {
            view.refresh();
        }
        return view;
    }

    /**
     * A form shows another: the shown form gets a page id and its parent's, its custom parameters
     * are passed as the platform passes them (as JSON: data objects as objects, references as
     * {"id": ...}), it is recorded, and it is opened without plug-ins so that its parent can reach
     * it by page id (the host may open it again with plug-ins: {@link #open(FormShowParameter, List)}).
     */
    static void showForm(FormView parent, FormShowParameter shown) {
        synchronized (FormRuntime.class) {
            shown.setPageId("page" + (++pages));
            SHOWN_FORMS.add(shown);
        }
        shown.setParentPageId(parent.getPageId());
        shown.setCustomParams((JSONObject) toJson(shown.getCustomParams()));
        Object pkId = shown instanceof BillShowParameter ? ((BillShowParameter) shown).getPkId()
                : shown instanceof MobileBillShowParameter ? ((MobileBillShowParameter) shown).getPkId() : null;
        String target = "";
        if (shown instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) shown;
            target = " list of " + list.getBillFormId() + (list.getListFilterParameter().getFilter() == null ? ""
                    : " where " + list.getListFilterParameter().getFilter());
        }
        show(parent, "form shown: " + shown.getFormId() + target + " (" + shown.getOpenStyle().getShowType() + ")"
                + (pkId == null ? "" : " bill " + pkId) + (shown.getCaption() == null ? "" : " \"" + shown.getCaption() + "\"")
                + " " + JSON.toJSONStringWithDateFormat(shown.getCustomParams(), "yyyy-MM-dd HH:mm"));
        open(shown, new ArrayList<>());
    }

    /** A value as the platform passes it to a shown form: maps, lists and data objects as JSON. */
    static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            JSONObject json = new JSONObject(new LinkedHashMap<>());
            for (Map.Entry<String, Object> e : obj.values().entrySet()) {
                DynamicProperty p = obj.getDataEntityType().getProperty(e.getKey());
                boolean refId = p != null && p.isRef() && e.getValue() instanceof Number;
                json.put(e.getKey(), refId ? new JSONObject(new LinkedHashMap<>(Collections.singletonMap("id", e.getValue())))
                        : toJson(e.getValue()));
            }
            return json;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject(new LinkedHashMap<>());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return json;
        }
        if (value instanceof Collection || value != null && value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (Object item : MemStore.asCollection(value)) {
                array.add(toJson(item));
            }
            return array;
        }
        return value instanceof LocaleString ? value.toString() : value;
    }

    static synchronized void confirm(FormView view, ConfirmCallBackListener listener, String customValue) {
        CONFIRMS.add(new Object[]{view, listener, customValue});
    }

    /**
     * The user answers the latest open confirm box with this call-back id: the form's plug-in of the
     * listener's class (or every plug-in of the form when it names none) is told confirmCallBack.
     */
    public static void answer(String callBackId, MessageBoxResult result) {
        Object[] found = null;
        synchronized (FormRuntime.class) {
            for (int i = CONFIRMS.size() - 1; i >= 0 && found == null; i--) {
                if (((ConfirmCallBackListener) CONFIRMS.get(i)[1]).getCallBackId().equals(callBackId)) {
                    found = CONFIRMS.remove(i);
                }
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no open confirm box " + callBackId);
        }
        FormView view = (FormView) found[0];
        ConfirmCallBackListener listener = (ConfirmCallBackListener) found[1];
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, callBackId, result, (String) found[2]);
        show(view, "answered " + callBackId + ": " + result);
        guard(view, () -> {
            for (AbstractFormPlugin plugin : plugins(view, listener.getClassName())) {
                plugin.confirmCallBack(event);
            }
        });
    }

    /** The latest open form shown with a close call-back of this action id returns this data and closes. */
    public static void closed(String actionId, Object returnData) {
        FormView child = null;
        for (FormView view : views()) {
            CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
            if (callBack != null && actionId.equals(callBack.getActionId())) {
                child = view;
            }
        }
        if (child == null) {
            throw new IllegalArgumentException("no open form with close call-back " + actionId);
        }
        child.returnDataToParent(returnData);
        child.close();
    }

    /**
     * Closes a form: beforeClosed (a cancel keeps it open), pageRelease, then the form that showed it
     * is told closedCallBack with the data returned (its plug-in of the call-back's class, or all its plug-ins).
     */
    static void close(FormView view) {
        act(() -> closeForm(view));
    }

    private static void closeForm(FormView view) {
        if (view.isClosed()) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(view);
        for (AbstractFormPlugin plugin : new ArrayList<>(view.getPlugins())) {
            plugin.beforeClosed(before);
        }
        if (before.isCancel()) {
            return;
        }
        for (AbstractFormPlugin plugin : new ArrayList<>(view.getPlugins())) {
            plugin.pageRelease(new EventObject(view));
        }
        if (view.getFormShowParameter() instanceof MobileBillShowParameter && view.getBillPkId() != null
                && DataMutex.create().release(String.valueOf(view.getBillPkId()), view.getEntityId(), "modify")) {
            show(view, "modify lock released");
        }
        view.setClosed();
        synchronized (FormRuntime.class) {
            VIEWS.remove(view.getPageId());
        }
        show(view, "closed");
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        FormView parent = view(view.getFormShowParameter().getParentPageId());
        if (callBack != null && parent != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), view.getReturnData());
            for (AbstractFormPlugin plugin : plugins(parent, callBack.getClassName())) {
                plugin.closedCallBack(event);
            }
        }
    }

    /**
     * Imports bills into a form's entity through an import plug-in: each bill is its JSON data (field
     * -> value, entries as arrays of rows, references as ids) and its first row in the file (startRows, or
     * null for the bill's index); combos gives
     * the shown names of combo fields (field -> value -> name). Returns the plug-in's save result.
     */
    public static ApiResult importBills(String formId, String pluginClass, List<JSONObject> bills, List<Integer> startRows,
            Map<String, Map<String, String>> combos) {
        FormShowParameter importForm = new FormShowParameter();
        importForm.setFormId(formId);
        FormView view = new FormView(importForm);
        ImportEntityMapping mapping = new ImportEntityMapping();
        for (Map.Entry<String, Map<String, String>> combo : combos.entrySet()) {
            List<ValueMapItem> items = new ArrayList<>();
            combo.getValue().forEach((value, name) -> items.add(new ValueMapItem(value, new LocaleString(name))));
            mapping.getCols().put(combo.getKey(), new ImportEntityMapping.ColInfo(new ComboProp(combo.getKey(), 0, items)));
        }
        List<ImportBillData> data = new ArrayList<>();
        for (int i = 0; i < bills.size(); i++) {
            data.add(new ImportBillData(bills.get(i), startRows == null ? i : startRows.get(i), mapping));
        }
        try {
            BatchImportPlugin plugin = (BatchImportPlugin) Class.forName(pluginClass).newInstance();
            ImportContext context = new ImportContext(view, formId);
            return plugin.setContext(RequestContext.get(), context, new ArrayList<>()).importData(data, new ImportLogger(view));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make import plug-in " + pluginClass, e);
        }
    }
}
