// Stand-in for the HR base platform class kd.hr.hbp.formplugin.web.HRCoreBaseBillList.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/** The HR base platform's list plug-in; it adds nothing that this project uses. */
public class HRCoreBaseBillList extends AbstractListPlugin {
}
