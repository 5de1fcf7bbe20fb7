// Stand-in for the attendance SDK interface kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin.
package kd.sdk.wtc.wtom.business;

import kd.sdk.wtc.wtom.OnMatchOtDutyDateEvent;

/** Extension point: customizes the duty date of by-period OT rows; by default it changes nothing. */
public interface OtDutyDateExtPlugin {
    default void onMatchOtDutyDate(OnMatchOtDutyDateEvent event) {
    }
}
