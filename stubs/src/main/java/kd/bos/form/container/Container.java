// Stand-in for the Kingdee Cosmic platform class kd.bos.form.container.Container.
package kd.bos.form.container;

import kd.bos.form.control.Control;

/** A panel holding other controls; it can be clicked and collapsed. */
public class Container extends Control {
    public void setCollapse(boolean collapse) {
        record("collapse", collapse);
    }
}
