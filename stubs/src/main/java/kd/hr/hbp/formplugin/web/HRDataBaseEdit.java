// Stand-in for the HR base platform class kd.hr.hbp.formplugin.web.HRDataBaseEdit.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

/** The HR base platform's bill edit plug-in; it adds nothing that this project uses. */
public class HRDataBaseEdit extends AbstractBillPlugIn {
}
