/*
 * Lets a mobile user pick overtime dates on a custom calendar control and mirrors the choice as
 * card rows in dateentity. The page cache key cachedate holds the chosen dates as a JSON list
 * whose order matches the rows, and every handler reads or rewrites it. createEntry rebuilds the
 * rows from calendar picks. entryRowClick and the empty button remove rows and push the reduced
 * list back to the calendar as a DATE_DATA event. beforeClosed returns the cached list to the
 * parent page, and afterCreateNewData seeds both rows and calendar from the chooseDate parameter.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.CalendarChooseTypeEnum;
import kd.wtc.wtbs.common.enums.CustomControlInteractEnum;
import kd.wtc.wtbs.common.model.customcontrol.CalendarChooseInitModel;
import kd.wtc.wtbs.common.model.customcontrol.CustomControlInteractModel;

import org.apache.commons.collections.CollectionUtils;

/**
 * 加班申请日期填写界面
 */
public class OverTimeDatePlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    /**
     * 注册监听
     *
     * @param eventObject 事件对象
     */
    @Override
    public void registerListener(EventObject eventObject) {
        // Row clicks delete a date, and click tells the two buttons apart by key.
        super.registerListener(eventObject);
        CardEntry dateContainer = this.getView().getControl("dateentity");
        dateContainer.addRowClickListener(this);
        addClickListeners("btnsave");
        addClickListeners("btnempty");
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.beforeBindData(evt);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // chooseDate carries previously selected date strings from the opener and may be null or
        // empty.
        List<String> chooseDate = (List<String>) customParams.get("chooseDate");
        createEntry(chooseDate);
        CalendarChooseTypeEnum calendar = CalendarChooseTypeEnum.SEPARATE;
        if (customParams.get("calendarType") != null) {
            calendar = CalendarChooseTypeEnum.getEnumByKey((String) customParams.get("calendarType"));
        }
        initCalendar(chooseDate, calendar);
        // With no preset dates, one blank row is added and its date text and delete icon are
        // hidden in row 0 as a placeholder. cachedate then holds no dates, so entryRowClick
        // returns early for that row.
        if (CollectionUtils.isEmpty(chooseDate)) {
            this.getModel().batchCreateNewEntryRow("dateentity", 1);
            CardEntry entryGrid = this.getView().getControl("dateentity");
            entryGrid.setChildVisible(false, 0, "datetextfield", "vectordelete");
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        String dateStr = this.getView().getPageCache().get("cachedate");
        if (StringUtils.isEmpty(dateStr)) {
            return;
        }
        List<String> dateList = SerializationUtils.fromJsonString(this.getView().getPageCache().get("cachedate"), List.class);
        // The clicked index must exist in the cached list. Example: with cached [d1, d2, d3],
        // clicking row 1 deletes that row and d2, leaving [d1, d3] for both the calendar and the
        // cache.
        if (CollectionUtils.isEmpty(dateList) || evt.getRow() > dateList.size() - 1) {
            return;
        }
        this.getModel().deleteEntryRow("dateentity", evt.getRow());
        dateList.remove(evt.getRow());
        // The calendar gets the reduced list so its marked dates match the remaining rows.
        sendToCustomControl(dateList);
        this.getView().getPageCache().put("cachedate", SerializationUtils.toJsonString(dateList));
    }

    /**
     * 表单控件的点击事件
     * 需要通过按实体或者按钮的Key进行判断，不通过事件源的执行不同逻辑
     *
     * @param evt 表单事件对象
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals("btnempty", key)) {
            String dateStr = this.getView().getPageCache().get("cachedate");
            if (StringUtils.isEmpty(dateStr)) {
                return;
            }
            List<String> dateList = SerializationUtils.fromJsonString(dateStr, List.class);
            if (!CollectionUtils.isEmpty(dateList)) {
                // Rows are deleted from the last index down so the lower indices stay valid during
                // the loop.
                for (int i = dateList.size() - 1; i >= 0; i--) {
                    this.getModel().deleteEntryRow("dateentity", i);
                }
                dateList.clear();
            }
            sendToCustomControl(dateList);
            // The key is removed rather than set to an empty list, so beforeClosed then returns
            // null to the parent.
            this.getView().getPageCache().remove("cachedate");
        } else {
            // Any other registered click, here the save button, only closes the view; the
            // selection reaches the parent through beforeClosed.
            this.getView().close();
        }
    }

    /**
     * 自定义控件的事件
     *
     * @param cea 自定义控件事件
     */
    @Override
    public void customEvent(CustomEventArgs cea) {
        String key = cea.getKey();
        String eventName = cea.getEventName();
        if ("customcalendar".equals(key) && CustomControlInteractEnum.DATE_CHOOSE.getEvent().equals(eventName)) {
            // The calendar sends its whole current selection, so createEntry rebuilds the rows
            // instead of appending. Nothing is sent back, since the calendar already holds this
            // list.
            List<String> dateChoose = SerializationUtils.fromJsonString(cea.getEventArgs(), List.class);
            createEntry(dateChoose);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        String dateStr = this.getView().getPageCache().get("cachedate");
        List<String> dateList = null;
        if (!StringUtils.isEmpty(dateStr)) {
            dateList = SerializationUtils.fromJsonString(dateStr, List.class);
        }
        // This runs on every close, so the parent receives the cached list, or null when nothing
        // is cached.
        this.getView().returnDataToParent(dateList);
    }

    private void initCalendar(List<String> chooseDate, CalendarChooseTypeEnum calendarChooseType) {
        CustomControl customcontrol = this.getView().getControl("customcalendar");
        CustomControlInteractModel customControlModel = new CustomControlInteractModel();
        customControlModel.setEvent(CustomControlInteractEnum.INIT.getEvent());
        CalendarChooseInitModel calendarChooseInitModel = new CalendarChooseInitModel();
        calendarChooseInitModel.setCalendarType(calendarChooseType);
        // The calendar is initialised with a limit of 10 choices.
        calendarChooseInitModel.setMaxChoose(10);
        // 显示已选择日期
        calendarChooseInitModel.setDateList(chooseDate);
        // 设置默认显示月份第一个已选日期所属的月
        if (!CollectionUtils.isEmpty(chooseDate)) {
            calendarChooseInitModel.setCurrentMonth(chooseDate.get(0));
        }
        customControlModel.setArgs(calendarChooseInitModel);
        customControlModel.setTimestamp(System.currentTimeMillis());
        customcontrol.setData(customControlModel);
    }

    private void createEntry(List<String> dateList) {
        IDataModel model = this.getModel();
        // All rows are cleared first so that row i always holds dateList.get(i), which
        // entryRowClick relies on.
        model.deleteEntryData("dateentity");
        if (!CollectionUtils.isEmpty(dateList)) {
            model.batchCreateNewEntryRow("dateentity", dateList.size());
            for (int i = 0; i < dateList.size(); i++) {
                model.setValue("datetextfield", dateList.get(i), i);
            }
        }
        // The cache is written even for a null or empty list, which replaces any earlier
        // selection.
        this.getView().getPageCache().put("cachedate", SerializationUtils.toJsonString(dateList));
    }

    private void sendToCustomControl(List<String> dateList) {
        CustomControl customcontrol = this.getView().getControl("customcalendar");
        CustomControlInteractModel customControlModel = new CustomControlInteractModel();
        customControlModel.setEvent(CustomControlInteractEnum.DATE_DATA.getEvent());
        customControlModel.setArgs(dateList);
        customControlModel.setTimestamp(System.currentTimeMillis());
        customcontrol.setData(customControlModel);
    }
}
