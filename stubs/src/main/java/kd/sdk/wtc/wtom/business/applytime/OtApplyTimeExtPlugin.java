// Stand-in for the attendance SDK interface kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin.
package kd.sdk.wtc.wtom.business.applytime;

/** Extension point: changes the OT apply time of a row; by default the product's own time stays. */
public interface OtApplyTimeExtPlugin {
    default void onSetOtApplyTimeEvent(OnCalOtApplyTimeEvent event) {
    }
}
