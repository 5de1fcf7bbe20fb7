/*
 * List data provider for overtime bills. It loads the ischange field along with the configured
 * list columns, then fills barcode with the marker text from OTKdStringHelper.show() for changed
 * rows and an empty string for all other rows.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtom.business.OTKdStringHelper;

/**
 * @Description: 加班申请列表数据，按变更标识填充列表标记
 */
public class OtApplyListProvider extends ListDataProvider {

	@Override
	public DynamicObjectCollection getData(int start, int limit) {
		List<ListField> listFields = getListFields();
		ListField isChangeField = new ListField("ischange");
		isChangeField.setFieldName("ischange");
		listFields.add(isChangeField);

		DynamicObjectCollection rows = super.getData(start, limit);
		if (rows.isEmpty()) {
			return rows;
		}
		rows.forEach(row -> {
			boolean isChange = row.getBoolean("ischange");
			row.set("barcode", isChange ? OTKdStringHelper.show() : "");
		});
		return rows;
	}
}
