/*
 * Fills in the missing original-bill id ("originalid") of overtime application and change bills by
 * walking their parent links, then saves every bill it changed in one update. upgradeOriginalId
 * first drops bills that already have an id. It then walks upward, so each application takes its
 * own id and each change takes the id its parent resolves to. Finally it walks downward from the
 * resolved bills to the child changes stored under them. Both walks recurse, querying the
 * "wtom_overtimeapplybill" entity once per level, and collect changed objects in a shared list
 * that is written at the end.
 */
package kd.wtc.wtom.business;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;

/**
 * <h1>加班单原单ID升级补偿</h1>
 *
 * <p>根据单据的父子关系，为缺少原单ID的申请单和变更单补偿出原单ID</p>
 *
 * */
public class OtBillOriginalUpgradeHelper {
    /**
     * Single data-access helper for the bill entity, shared by every call through the singleton.
     */
    private final static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtom_overtimeapplybill");
    private final static OtBillOriginalUpgradeHelper INS = new OtBillOriginalUpgradeHelper();

    public static OtBillOriginalUpgradeHelper getInstance() {
        return INS;
    }

    private OtBillOriginalUpgradeHelper() {}

    /**
     * The caller's collection is not modified; it is replaced locally by a filtered list, while
     * the objects in it are updated in place. selectProperties must include id, parent, ischange
     * and originalid, since both walks read these from queried rows.
     */
    public void upgradeOriginalId(Collection<DynamicObject> noOriginalDys, String selectProperties) {
        noOriginalDys = noOriginalDys.stream().filter(dy -> dy.getLong("originalid") == 0).collect(Collectors.toList());
        if (noOriginalDys.size() <= 0) {
            return;
        }
        List<DynamicObject> updateDys = new ArrayList<>();

        backtrackParent(noOriginalDys, updateDys, selectProperties);
        // Only bills the upward walk resolved go downward, because each child copies its parent's
        // originalid and would otherwise copy a zero.
        noOriginalDys = noOriginalDys.stream().filter(dy -> dy.getLong("originalid") != 0).collect(Collectors.toList());
        backtrackChild(noOriginalDys, updateDys, selectProperties);

        serviceHelper.update(updateDys.toArray(new DynamicObject[updateDys.size()]));
    }


    /**
     * 补偿变更单信息向上对应原单
     *
     * @param noOriginalDys 无原单ID的变更单
     * @param updateDys     待更新的数据列表
     * @param selectProperties 查询字段
     */
    private void backtrackParent(Collection<DynamicObject> noOriginalDys,
                                 List<DynamicObject> updateDys, String selectProperties) {
        Map<Long, List<DynamicObject>> dyMapByParentId = new HashMap<>();
        noOriginalDys.stream().forEach(dy -> {
            // Change bills are grouped by parent id so that one query per level fetches all their
            // parents.
            if (dy.getBoolean("ischange")) { /*父级查询*/
                List<DynamicObject> brotherLeaf = dyMapByParentId.get(dy.getLong("parent"));
                if (WTCCollections.isEmpty(brotherLeaf)) {
                    brotherLeaf = new ArrayList<>();
                }
                brotherLeaf.add(dy);
                dyMapByParentId.put(dy.getLong("parent"), brotherLeaf);
            } else { /*必定为申请单*/
                // A non-change bill is its own original, e.g. an application with id 1 gets
                // originalid 1.
                if (dy.getLong("originalid") == 0) {
                    dy.set("originalid", dy.getLong("id"));
                    updateDys.add(dy);
                }
            }
        });

        if (WTCMaps.isNotEmpty(dyMapByParentId)) { // 存在变更单时向上查询父单
            DynamicObject[] parentDys = serviceHelper.query(selectProperties, new QFilter("id", "in", dyMapByParentId.keySet()).toArray());
            List<DynamicObject> dys = Arrays.asList(parentDys);
            // Parents are resolved before the loop below, so each parent already holds its
            // originalid; e.g. with application 1, change 2 (parent 1) and change 3 (parent 2),
            // passing [3] queries 2, then 1, gives 2 the id 1 and then gives 3 the id 1.
            backtrackParent(dys, updateDys, selectProperties);
            for (DynamicObject parentDy : dys) {
                List<DynamicObject> brotherLeafs = dyMapByParentId.get(parentDy.getLong("id"));
                // Only bills still at zero are set, so an id that is already present is never
                // overwritten.
                brotherLeafs.stream().filter(dy -> dy != null && dy.getLong("originalid") == 0).forEach(dy -> {
                    dy.set("originalid", parentDy.getLong("originalid"));
                    updateDys.add(dy);
                });
            }
        }
    }

    /**
     * 补偿原单信息向下对应变更单
     *
     * @param noOriginalDys 无原单ID的原单
     * @param updateDys     待更新的数据列表
     * @param selectProperties 查询字段
     */
    private void backtrackChild(Collection<DynamicObject> noOriginalDys, List<DynamicObject> updateDys, String selectProperties) {
        if (WTCCollections.isEmpty(noOriginalDys)) return;
        Map<Long, DynamicObject> dyMapById = new HashMap<>();
        noOriginalDys.stream().forEach(dy -> {
            /* 子级查询 必定为申请单 */
            dyMapById.put(dy.getLong("id"), dy);
        });

        // One query per level fetches every direct child of the bills in the map.
        DynamicObject[] child = serviceHelper.query(selectProperties, new QFilter("parent", "in", dyMapById.keySet()).toArray());

        if (child != null && child.length > 0) {
            for (DynamicObject dy : child) {
                DynamicObject parent = dyMapById.get(dy.getLong("parent"));
                if (parent != null && dy.getLong("originalid") == 0) {
                    dy.set("originalid", parent.getLong("originalid"));
                    updateDys.add(dy);
                }
            }
            // Recurses on all fetched children, including those that already had an id, and stops
            // when a level returns no children.
            backtrackChild(Arrays.asList(child), updateDys, selectProperties);
        }
    }
}
