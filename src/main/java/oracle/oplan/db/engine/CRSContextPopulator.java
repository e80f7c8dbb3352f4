/*
 * Builds the CommandContext for a database target and can later swap its home for the home's
 * clone. populateContext records the home and every instance host of a RACDatabase, or the home
 * and the single host of an SIDatabase. fixCloneContext then uses CRSMakeCloneHome on the
 * context's own graph to replace that home.
 */
package oracle.oplan.db.engine;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;

import oracle.oplan.db.cookies.CRSMakeCloneHome;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.graphlib.ConfigGraph;

/**
 * Puts a database's Oracle home and the hosts it runs on into its context.
 */
public class CRSContextPopulator implements ContextPopulator {

	public CommandContext populateContext(ConfigGraph g, AbstractBaseTarget target) {
		CommandContext context = new CommandContext(g, target);
		// Any other target type gets a context holding only its graph and primary target, with no
		// home or host.
		if (target instanceof RACDatabase) {
			RACDatabase racDB = (RACDatabase) target;
			context.addTarget(racDB.getOracleHome());
			// Every instance's host is added whether or not the instance is running.
			for (RACDBInstance instance : racDB.getDbInstances()) {
				context.addTarget(instance.getHost());
			}
		} else if (target instanceof SIDatabase) {
			SIDatabase siDB = (SIDatabase) target;
			context.addTarget(siDB.getOracleHome());
			context.addTarget(siDB.getHost());
		}
		return context;
	}

	/**
	 * Puts the clone of the context's Oracle home in its place; without a clone in the graph the
	 * context stays as it is.
	 */
	public void fixCloneContext(CommandContext context) {
		// With no home in the context this is null, getCloneHome returns null and nothing changes.
		// A home that is already a clone is returned as is, so it is removed and added back.
		OracleHome oh = context.getFirstTarget(OracleHome.class);
		OracleHome clone = CRSMakeCloneHome.getCloneHome(context.getGraph(), oh);
		if (clone != null) {
			// The old home is removed first so the context holds a single home, and getFirstTarget
			// then yields the clone.
			context.removeTarget(oh);
			context.addTarget(clone);
		}
	}
}
