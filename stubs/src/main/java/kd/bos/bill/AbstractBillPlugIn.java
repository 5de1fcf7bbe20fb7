// Stand-in for the Kingdee Cosmic platform class kd.bos.bill.AbstractBillPlugIn.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/** The base of a bill form's plug-ins. */
public class AbstractBillPlugIn extends AbstractFormPlugin {
}
