// Stand-in for the Kingdee Cosmic platform class kd.bos.form.plugin.AbstractMobFormPlugin.
package kd.bos.form.plugin;

/** The base of a mobile form's plug-ins. */
public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
