/*
 * Static helpers that the commands call while building steps. Several read the session's config
 * graph from the OPlan singleton, so that graph must be set before they run. They decide whether
 * datapatch has work and which SID to use on a step's host. They also tell whether a database is a
 * standby, and give the context of its primary when it is. Finally, they check whether a database
 * lies outside the graph and find the RACDatabase version that belongs to a home or to the home it
 * was cloned from.
 */
package oracle.oplan.db.cmdtranslator;

import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;
import model.patchmodel.GenericPatch;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.db.engine.CRSContextPopulator;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.oplan.OPlan;

/**
 * Database helpers shared by the commands. The session's graph is the one the engine discovered.
 */
public class DBCommandUtils {

	/** Upgrade mode is chosen with -Dsqlpatch.upgrade.mode=true. */
	public static boolean isSQLPatchUpgradeMode() {
		// Boolean.getBoolean is true only when the property equals "true", ignoring case; an unset
		// property or any other value gives false.
		return Boolean.getBoolean("sqlpatch.upgrade.mode");
	}

	/** datapatch only has work when one of the patches carries SQL. */
	public static boolean shouldExecuteSqlCommand(AbstractBaseTarget target, List<GenericPatch> patches,
			ActionType action) {
		// The target and action are not consulted. Any one patch with SQL is enough, and an empty
		// list gives false.
		for (GenericPatch patch : patches) {
			if (patch.hasSqlChanges()) {
				return true;
			}
		}
		return false;
	}

	/** For a RAC database, the SID of its instance on the step's host. */
	public static String getOracleSID(ExecutionStep executionStep, AbstractBaseTarget target) {
		// A target that is neither RACDatabase nor SIDatabase gives null, and so does a
		// RACDatabase with no instance on the step's host.
		if (target instanceof RACDatabase) {
			for (RACDBInstance instance : ((RACDatabase) target).getDbInstances()) {
				// The comparison is by identity, so the instance must hold the very Host object
				// the step runs on; a separate Host with the same name does not match.
				if (instance.getHost() == executionStep.getHost()) {
					return instance.getInstanceName();
				}
			}
		} else if (target instanceof SIDatabase) {
			// A single-instance database gives its instance name whatever host the step is on.
			return ((SIDatabase) target).getInstanceName();
		}
		return null;
	}

	public static boolean isPhysicalStandbyDatabase(AbstractBaseTarget db) {
		// Only a RACDatabase with a primary set counts as a standby; an SIDatabase never does.
		return db instanceof RACDatabase && ((RACDatabase) db).getPrimaryDatabase() != null;
	}

	/** The context of a standby's primary database, which datapatch runs on instead. */
	public static CommandContext resetContextForStandbyDB(AbstractBaseTarget db) {
		// The cast requires a RACDatabase, so call this only after isPhysicalStandbyDatabase
		// returned true. The context is built on the session graph, not on any graph a command was
		// given.
		return new CRSContextPopulator().populateContext(OPlan.getInstance().getConfigGraph(),
				((RACDatabase) db).getPrimaryDatabase());
	}

	/** A database that is not among the session's discovered targets. */
	public static boolean isRemoteDB(AbstractBaseTarget db) {
		// Collects every target from every stripe (null stripe) and tests membership with
		// contains, so each call walks the whole graph.
		return !OPlan.getInstance().getConfigGraph().getTargets(AbstractBaseTarget.class, null).contains(db);
	}

	/** The version of the RAC database that runs from this home, or from the home it was cloned from. */
	public static String getRACDBVersionForCurrentHome(OracleHome oh) {
		// A clone home maps back to its original, so /db_1_clone answers with the version of the
		// database on /db_1.
		OracleHome home = oh.getOriginalOracleHome() != null ? oh.getOriginalOracleHome() : oh;
		for (RACDatabase racDB : OPlan.getInstance().getConfigGraph().getTargets(RACDatabase.class, null)) {
			// Identity comparison; the first matching database in graph order wins, and no match
			// gives null.
			if (racDB.getOracleHome() == home) {
				return racDB.getVersion();
			}
		}
		return null;
	}
}
