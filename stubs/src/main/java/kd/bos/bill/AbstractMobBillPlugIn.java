// Stand-in for the Kingdee Cosmic platform class kd.bos.bill.AbstractMobBillPlugIn.
package kd.bos.bill;

/** The base of a mobile bill form's plug-ins. */
public class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}
