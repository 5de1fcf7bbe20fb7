// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.Vector.
package kd.bos.form.control;

/** An icon the user can click. */
public class Vector extends Control {
}
