// Stand-in for the Kingdee Cosmic platform class kd.bos.ext.form.control.CustomControl.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

/** A control drawn by the client's own script; the form sends it data. */
public class CustomControl extends Control {
    public void setData(Object data) {
        record("data", JSON.toJSONString(data));
    }
}
