/*
 * Looks up the clone of a database's Oracle home, reading the config graph from OPlan on each
 * call. Both database-specific entry points ignore their database argument and return only the
 * clone's path, or null when there is no clone.
 */
package oracle.oplan.db.cookies;

import model.common.OracleHome;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;

import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;

/**
 * Finds the clone of a database's Oracle home among the session's discovered targets.
 */
public class CRSMakeCloneHome {

	public String getClonePathforRAC(RACDatabase racDB, OracleHome oh) {
		return getClonePath(oh);
	}

	public String getClonePathforSIDB(SIDatabase siDB, OracleHome oh) {
		return getClonePath(oh);
	}

	private static String getClonePath(OracleHome oh) {
		OracleHome clone = getCloneHome(OPlan.getInstance().getConfigGraph(), oh);
		return clone == null ? null : clone.getPath();
	}

	/**
	 * The home itself when it is a clone, else the home in the graph cloned from it, or null.
	 */
	public static OracleHome getCloneHome(ConfigGraph g, OracleHome oh) {
		// A home that already has an original is taken as the clone itself. A null home passes
		// through as null.
		if (oh == null || oh.getOriginalOracleHome() != null) {
			return oh;
		}
		// The first home, across all stripes, whose original is this very object wins; with two
		// clones of one home, graph order decides.
		for (OracleHome home : g.getTargets(OracleHome.class, null)) {
			if (home.getOriginalOracleHome() == oh) {
				return home;
			}
		}
		return null;
	}
}
