/*
 * Customizes a batch import of overtime bills. Setting the context disables two radio controls on
 * the import view and stores the app id as an import option. Before saving, each bill's
 * otapplytype display text is mapped to a combo value. Only the entry collection for that type is
 * kept, padded with rowNum-only rows for row numbers found only in the other collection. At save,
 * otdtime texts in the OT_SC entry become second counts; any bill with an unconvertible value is
 * logged row by row and dropped before the base save runs.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.form.plugin.impt.ImportEntityMapping;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

import org.apache.commons.lang3.StringUtils;

/***
 *
 * 加班单导入
 *
 */
public class OtImportPlugin extends BatchImportPlugin {


    private static final Log LOG = LogFactory.getLog(OtImportPlugin.class);

    @Override
    public BatchImportPlugin setContext(RequestContext requestContext, ImportContext importContext, List<String> list) {

        try {
            // The form view is read by reflection from ImportContext's declared field named view.
            // If that field is missing or inaccessible, only a warning is logged and the base
            // setContext still runs.
            Field view = importContext.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(view);
            IFormView formView = (IFormView) view.get(importContext);
            formView.setEnable(Boolean.FALSE, "radiofield1", "radiofield2");
            importContext.addOption("appid", formView.getFormShowParameter().getAppId());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOG.warn("OtImportPlugin setContext error={}", e.getMessage());
        }
        return super.setContext(requestContext, importContext, list);
    }

    protected boolean isForceBatch() {
        return true;
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        //根据加班单类型清洗另一种类型的分录数据
        if (CollectionUtils.isEmpty(billdatas)) {
            return;
        }
        for (ImportBillData billdata : billdatas) {
            JSONObject data = billdata.getData();
            if (data == null) {
                continue;
            }

            String otApplyTypeName = data.getString("otapplytype");
            otApplyTypeName = otApplyTypeName == null ? "" : otApplyTypeName.trim();

            // A missing otapplytype arrives here as an empty string; the trim inside the call
            // repeats the one just done.
            cleanDataByOtApplyType(data, getOtApplyType(billdata, otApplyTypeName.trim()));
        }

        // Cleaning runs first, so the base beforeSave sees only the entry collection that matches
        // each bill's type.
        super.beforeSave(billdatas, logger);
    }

    /**
     * Keeps one entry collection and drops the other. Example: type OT_SC, OT_SD rows {3,4}, OT_SC
     * rows {4}; row 3 is appended to OT_SC as a rowNum-only row, and OT_SD is removed. When the
     * type matches neither number, data is left unchanged.
     */
    private void cleanDataByOtApplyType(JSONObject data, String otApplyType) {
        if (data == null) {
            return;
        }
        if (HRStringUtils.equals(otApplyType, OtApplyTypeEnum.OT_SC.getNum())) {
            Set<Integer> sdIndex = getEntryRowIndex(data, OtApplyTypeEnum.OT_SD);
            Set<Integer> scIndex = getEntryRowIndex(data, OtApplyTypeEnum.OT_SC);

            sdIndex.removeAll(scIndex);
            suppleNullEntry(data, OtApplyTypeEnum.OT_SC, sdIndex);

            data.remove(OtApplyTypeEnum.OT_SD.getCode());

        } else if (HRStringUtils.equals(otApplyType, OtApplyTypeEnum.OT_SD.getNum())) {
            Set<Integer> scIndex = getEntryRowIndex(data, OtApplyTypeEnum.OT_SC);
            Set<Integer> sdIndex = getEntryRowIndex(data, OtApplyTypeEnum.OT_SD);

            scIndex.removeAll(sdIndex);
            suppleNullEntry(data, OtApplyTypeEnum.OT_SD, scIndex);

            data.remove(OtApplyTypeEnum.OT_SC.getCode());
        }
    }

    /**
     * Appends one object holding only rowNum per index, creating and storing the array when the
     * key is absent; rows follow HashSet iteration order, not row order.
     */
    private void suppleNullEntry(JSONObject data, OtApplyTypeEnum otApplyTypeEnum, Set<Integer> needSuppleData) {
        JSONArray jsonArray = (JSONArray) data.get(otApplyTypeEnum.getCode());
        if (jsonArray == null) {
            jsonArray = new JSONArray();
            data.put(otApplyTypeEnum.getCode(), jsonArray);
        }
        for (Integer needSuppleDatum : needSuppleData) {
            JSONObject entryData = new JSONObject();
            entryData.put("rowNum", needSuppleDatum);
            jsonArray.add(entryData);
        }
    }

    /**
     * Collects rowNum from each non-null entry row, skipping rows without one; a missing array
     * yields an empty mutable set, so callers can removeAll on it.
     */
    private Set<Integer> getEntryRowIndex(JSONObject data, OtApplyTypeEnum otApplyTypeEnum) {
        Set<Integer> result = new HashSet<>(16);
        JSONArray jsonArray = (JSONArray) data.get(otApplyTypeEnum.getCode());
        if (jsonArray != null) {
            for (Object jsonObject : jsonArray) {
                JSONObject entryData = (JSONObject) jsonObject;
                if (entryData != null) {
                    Integer rowNum = entryData.getInteger("rowNum");
                    if (rowNum != null) {
                        result.add(rowNum);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches the display text against the English, Simplified Chinese, Traditional Chinese and
     * current-locale names of each combo item and returns that item's value. When several items
     * match, the last one wins. Any missing mapping step returns an empty string. The cast assumes
     * the otapplytype column is a combo property.
     */
    private String getOtApplyType(ImportBillData importBillData, String showVal) {
        ImportEntityMapping entityMapping = importBillData.getEntityMapping();
        String otApplyType = "";
        if (entityMapping == null) {
            return otApplyType;
        }
        Map<String, ImportEntityMapping.ColInfo> cols = entityMapping.getCols();

        if (CollectionUtils.isEmpty(cols)) {
            return otApplyType;
        }
        ImportEntityMapping.ColInfo colInfo = cols.get("otapplytype");
        if (colInfo == null) {
            return otApplyType;
        }

        ComboProp property = (ComboProp) colInfo.getProperty();
        if (property == null) {
            return otApplyType;
        }

        List<ValueMapItem> comboItems = property.getComboItems();
        if (CollectionUtils.isEmpty(comboItems)) {
            return otApplyType;
        }

        for (ValueMapItem comboItem : comboItems) {
            LocaleString name = comboItem.getName();
            if (name != null && StringUtils.equalsAny(showVal, name.getLocaleValue_en(), name.getLocaleValue_zh_CN(), name.getLocaleValue_zh_TW(),
                    name.getLocaleValue())) {
                otApplyType = comboItem.getValue();
            }
        }

        return otApplyType;
    }


    /**
     * Checks only the OT_SC entry. Valid times are rewritten in place as second counts. Invalid
     * ones mark their row failed, and the bill's valid rows get a second message naming the first
     * failed row.
     */
    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        //加班时长格式有误的单据不入库，同单其他行记录失败原因
        if (CollectionUtils.isEmpty(rowdatas)) {
            return super.save(rowdatas, logger);
        }
        Iterator<ImportBillData> it = rowdatas.iterator();
        while (it.hasNext()) {
            // -1 means no failed row yet in this bill; it is reset for every bill.
            int otherErrorNum = -1;
            ImportBillData billdata = it.next();
            JSONObject data = billdata.getData();
            if (data == null) {
                continue;
            }
            //获取加班时长格式异常信息
            String tip = null;
            OtApplyTypeEnum otSc = OtApplyTypeEnum.OT_SC;
            if (data.containsKey(otSc.getCode())) {
                JSONArray entryData = (JSONArray)data.get(otSc.getCode());
                if (entryData == null) {
                    // A null entry value leaves the bill in the list with no time checks.
                    continue;
                }
                List<Integer> successIndex = new ArrayList<>(10);
                for (int index = 0; index < entryData.size(); index++) {
                    // The log index is the bill's start index plus the entry position; e.g. start
                    // 5, third entry gives 7.
                    int realIndex = billdata.getStartIndex() + index;
                    Object entryDatum = entryData.get(index);
                    // The cast assumes each entry is a JSONObject with string otdtime. A blank
                    // time is skipped and counts as neither failure nor success.
                    String time = (String) ((JSONObject) entryDatum).get("otdtime");
                    if (HRStringUtils.isEmpty(time)) {
                        continue;
                    }
                    Integer otDTime = convertOtDTime(time);
                    if (otDTime == null) {
                        // The loaded message takes the raw time text in its {0} placeholder.
                        tip = ResManager.loadKDString("\u7533\u8bf7\u52a0\u73ed\u65f6\u957f\uff1a{0}\u683c\u5f0f\u4e0d\u6b63\u786e\u6216\u4e0d\u5b58\u5728", "OtImportPlugin_0", "wtc-wtom-formplugin", new Object[0]);
                        String validMsg = MessageFormat.format(tip, time);
                        logger.log(realIndex, validMsg).fail();
                        //记录第一条校验失败的数据！
                        otherErrorNum = otherErrorNum == -1 ? realIndex : otherErrorNum;
                    }else {
                        ((JSONObject) entryDatum).put("otdtime",otDTime+"");
                        // Rows collected here receive the second message if another row in the
                        // same bill fails.
                        successIndex.add(realIndex);
                    }
                }
                if (otherErrorNum != -1) {
                    String otherFail = ResManager.loadKDString("\u4e0e\u7b2c{0}\u884c\u5c5e\u4e8e\u540c\u4e00\u52a0\u73ed\u5355\uff0c\u56e0\u7b2c{1}\u884c\u7533\u8bf7\u52a0\u73ed\u65f6\u957f\u683c\u5f0f\u4e0d\u6b63\u786e\u6216\u4e0d\u5b58\u5728\uff0c\u8be5\u6570\u636e\u5165\u5e93\u5931\u8d25\u3002", "OtImportPlugin_1", "wtc-wtom-formplugin", new Object[0]);
                    // Both placeholders get the first failed index plus one. E.g. failures at 6
                    // and 7 format both as 7.
                    String otherFailFormat = MessageFormat.format(otherFail, otherErrorNum + 1, otherErrorNum + 1);
                    for (Integer index : successIndex) {
                        logger.log(index, otherFailFormat);
                    }
                }
            }
            if (tip!=null) {
                // Removing the bill keeps it from the base save as a whole, even though its valid
                // rows were already rewritten.
                it.remove();
            }
        }
        return super.save(rowdatas, logger);
    }

    /**
     * Converts HH:mm or HH:mm:00 text to seconds, or returns null when the text is invalid.
     * Example: "01:30" gives 90 minutes, which is 5400 seconds.
     */
    private Integer convertOtDTime(String ot) {
        if (HRStringUtils.isEmpty(ot)) {
            return null;
        }
        // Only these two shapes pass, with the hour's first digit 0 to 2; "1:30" and "01:3" are
        // rejected.
        if (!(Pattern.matches("[0-2]\\d\\:\\d\\d", ot) || Pattern.matches("[0-2]\\d\\:\\d\\d\\:\\d\\d", ot))) {
            return null;
        }
        // In the three-part form the seconds must be 00, since the result counts whole minutes
        // only.
        if (Pattern.matches("[0-2]\\d\\:\\d\\d\\:\\d\\d", ot) && !ot.endsWith("00")) {
            return null;
        }
        //HH:mm:ss OR HH:mm
        String[] split = ot.split(":");
        if (split.length < 2) {
            return null;
        }
        //检验分钟是否达到60，如果达到则为非法分钟
        BigDecimal splitMin = new BigDecimal(split[1]);
        // Minutes of 60 or more are rejected, e.g. "01:75".
        if (splitMin.compareTo(new BigDecimal("60")) >= 0) {
            return null;
        }
        BigDecimal hour2Min = new BigDecimal(split[0]).multiply(new BigDecimal("60"));
        BigDecimal min = hour2Min.add(splitMin);
        BigDecimal min2Sec = min.multiply(new BigDecimal("60"));
        //转换为秒
        int secSum = min2Sec.intValue();
        //一天最多有86400秒
        BigDecimal allDateSec = new BigDecimal("60").multiply(new BigDecimal("60")).multiply(new BigDecimal("24"));
        // The total may reach but not exceed a day: "24:00" gives 86400 and passes, "24:01" gives
        // 86460 and fails, and so does "29:59".
        if (new BigDecimal(secSum+"").compareTo(allDateSec)>0) {
            return null;
        }
        return secSum;
    }
}
