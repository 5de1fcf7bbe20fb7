// Stand-in for the attendance base services class kd.wtc.wtbs.business.upgrade.WTCUpgradeService.
package kd.wtc.wtbs.business.upgrade;

/** An upgrade step run when the product is upgraded; subclasses do their work in upgradeAction. */
public abstract class WTCUpgradeService {

    /** The upgrade work for this version / iteration on the database key, after the named SQL file ran. */
    public abstract void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName);
}
