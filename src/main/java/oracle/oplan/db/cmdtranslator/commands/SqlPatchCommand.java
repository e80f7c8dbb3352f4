/*
 * Turns SQL patch actions into execution steps that run datapatch against single-instance and RAC
 * databases. For each target the context is populated, fixed for clones and, when SQL patching
 * applies, replaced for physical standby databases before the step is built. A RAC database in SQL
 * patch upgrade mode gets datapatch wrapped in a sequence: set cluster_database false, stop the
 * home on each host with srvctl and a per-host state file, start up in upgrade mode, run
 * datapatch, set cluster_database true, shut down, restart the homes from the same state files,
 * and reopen any PDBs. The "-oh" parameter adds the clone home path, except for remote databases.
 */
package oracle.oplan.db.cmdtranslator.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.PDB;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;
import model.patchmodel.GenericPatch;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.db.cmdtranslator.DBCommandUtils;
import oracle.oplan.db.cookies.CRSMakeCloneHome;
import oracle.oplan.db.engine.CRSContextPopulator;
import oracle.oplan.db.patch.CRSApplicabilityTarget;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.OPlanException;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.SystemModelUtils;

public class SqlPatchCommand extends Command {

	/**
	 * Matched case-insensitively against command parameters; when found for a local database, "-oh
	 * <clone home>" is appended to the datapatch command.
	 */
	private final static String ohOption = "-oh";
	private String timeStamp = null;
	/**
	 * Holds the action as a CommandAction, whose commands' parameters are scanned for the -oh
	 * option.
	 */
	CommandAction automationAction;
	Logger logger = Logger.getLogger(SqlPatchCommand.class.getName());

	public SqlPatchCommand(CommandAction automationAction) {
		super(automationAction);
		this.automationAction = automationAction;
	}

	protected List<ExecutionStep> generateExecutionSteps(ConfigGraph g,
			List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
		List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
		CRSContextPopulator contextPopulator = new CRSContextPopulator();

		// For each target on which the given command acts.
		for (AbstractBaseTarget target : actsOnlyOnTargets) {
			// Build a CommandContext
			CommandContext context = contextPopulator.populateContext(g, target);

			if (automationAction.isActsOnClone()) {
				// populates the context of the clone target
				contextPopulator.fixCloneContext(context);
			}

			ExecutionStep executionStep = getExecutionStep(context);
			if (executionStep != null) {
				steps.add(executionStep);
			}

		}
		return steps;
	}

	private ExecutionStep getExecutionStep(CommandContext context) {
		OracleHome oh = context.getFirstTarget(OracleHome.class);
		AbstractBaseTarget db = context.getPrimaryTarget();

		List<GenericPatch> patches = OPlan.getInstance().getOPlanEnv().getPatchesBag()
				.getPatchesForTargetType(CommandUtils
						.getApplicabilityTargetType(CRSApplicabilityTarget.OPlanRecognizedCRSApplicabilityTarget.rac.toString()));

		// If SQL patching does not apply, no step is produced and null is returned.
		if (DBCommandUtils.shouldExecuteSqlCommand(db, patches, automationAction)) {
			// Reset Context if source is standby db
			if (DBCommandUtils.isPhysicalStandbyDatabase(db)) {
				// The context is replaced, so oh and db are re-read from it; without this the step
				// would use the standby's home and target.
				context = DBCommandUtils.resetContextForStandbyDB(db);
				oh = context.getFirstTarget(OracleHome.class);
				db = context.getPrimaryTarget();
			}
			ExecutionStep executionStep = CommandUtils.getBasicExecutionStep(automationAction, context, null);
			// Executing command on remote host, don't set acts_on_clone
			if (automationAction.isActsOnClone() && DBCommandUtils.isRemoteDB(db)) {
				logger.info(
						"Current step is running on remote db " + db.getDisplayName() + ". Set acts_on_clone property to null");
				executionStep.getAutomationAction().setActsOnClone(null);
			}
			List<String> cmds = new ArrayList<String>();
			StringBuilder cmd = new StringBuilder();
			// Resolved before building commands because, for a RAC database, it may also set the
			// step's host to the running instance.
			String oracleSid = getOracleSIDForActiveInstance(executionStep, db);
			boolean isSQLPatchUpgradeMode = false;
			boolean isPDB = false;
			if ((db instanceof SIDatabase) || (db instanceof RACDatabase)) {
				if (db instanceof RACDatabase) {
					List<PDB> pdbs = ((RACDatabase) db).getPDB();
					// A non-empty PDB list adds the steps that open all PDBs in upgrade mode and
					// later reopen them normally.
					if (pdbs != null && pdbs.size() != 0) {
						isPDB = true;
					}
					CommandUtils.getPatchLocationByOHOwner(
							OPlan.getInstance().getOPlanEnv().getPatchesBag().getPrimaryPatchPackage(), oh);
					isSQLPatchUpgradeMode = DBCommandUtils.isSQLPatchUpgradeMode();
					// Upgrade mode needs a single-instance open, so cluster_database is turned off
					// in the spfile, which takes effect at the next startup, after the home is
					// stopped on each host.
					if (isSQLPatchUpgradeMode) {
						String sqlPlusCmd = "cd " + oh.getPath() + "; ORACLE_HOME=" + oh.getPath() + " ORACLE_SID="
								+ oracleSid + " " + oh.getPath() + "/bin/sqlplus / as sysdba";
						cmds.add(sqlPlusCmd);
						cmds.add("alter system set cluster_database=false scope=spfile;");
						cmds.add("quit");
						List<Host> hosts = context.getTargets(Host.class);
						for (Host host : hosts) {
							getStopStartHomeCommand(oh, "stop", cmds, host.getHostName());
						}
						cmds.add(sqlPlusCmd);
						// Starts only the local instance in upgrade mode, since the spfile now has
						// cluster_database false.
						cmds.add("startup upgrade");
						if (isPDB) {
							cmds.add("alter pluggable database all open upgrade;");
						}
						cmds.add("quit");
					}
				}
				// For example, home /u01/db and SID orcl1 give ORACLE_HOME=/u01/db
				// ORACLE_SID=orcl1 /u01/db/OPatch/datapatch.
				cmd.append("ORACLE_HOME=" + oh.getPath() + " ORACLE_SID=" + oracleSid + " " + oh.getPath()
						+ "/OPatch/datapatch");
			}
			List<oracle.opatch.system.automation.jaxb.Command> automationCommands = automationAction.getCommand();
			for (oracle.opatch.system.automation.jaxb.Command automationCommand : automationCommands) {
				for (String param : automationCommand.getParameter()) {
					// Every parameter equal to -oh appends the clone home once, skipped when the
					// primary target is remote.
					if (ohOption.equalsIgnoreCase(param)
							&& !(DBCommandUtils.isRemoteDB(context.getPrimaryTarget()))) {
						cmd.append(" ").append(ohOption).append(" ").append(getCloneHome(context));
					}
				}
			}
			cmds.add(cmd.toString());

			// Undoes the upgrade setup: cluster_database is set back to true, the upgrade-mode
			// instance is shut down, and the homes are restarted on every host.
			if ((db instanceof RACDatabase) && isSQLPatchUpgradeMode) {
				String sqlPlusCmd = "cd " + oh.getPath() + "; ORACLE_HOME=" + oh.getPath() + " ORACLE_SID="
						+ oracleSid + " " + oh.getPath() + "/bin/sqlplus / as sysdba";
				cmds.add(sqlPlusCmd);
				cmds.add("alter system set cluster_database=true scope=spfile;");
				cmds.add("shutdown");
				cmds.add("quit");
				List<Host> hosts = context.getTargets(Host.class);
				for (Host host : hosts) {
					getStopStartHomeCommand(oh, "start", cmds, host.getHostName());
				}
				// PDBs opened in upgrade mode are reopened normally after the restart.
				if (isPDB) {
					cmds.add(sqlPlusCmd);
					cmds.add("alter pluggable database all open;");
					cmds.add("quit");

				}
			}

			for (String command : cmds) {
				executionStep.getCommand().add(new ExecutionStep.Command(command));
			}
			return executionStep;
		}
		// Reached only when SQL patching does not apply to this database.
		return null;
	}

	/**
	 * Builds a file-name-safe id from the home's unique id. A clone uses its original home's id
	 * plus a suffix, so "a:b" becomes "a_b" for the home and "a_b_clone" for its clone.
	 */
	private static String getUUID(OracleHome oh) {
		boolean clone = false;
		// If this OH represents a Clone Home, use the original Oracle Home
		// to generate the unique id
		if (oh.getOriginalOracleHome() != null) {
			oh = oh.getOriginalOracleHome();
			clone = true;
		}
		String uniqueId = oh.getUniqueId().replace(':', '_');
		if (clone) {
			uniqueId += "_clone";
		}
		return uniqueId;
	}

	/**
	 * Appends an srvctl home stop or start for one host. Both use the same state file path,
	 * derived from the home id and the host name, so start restores what stop recorded on that
	 * host.
	 */
	private void getStopStartHomeCommand(OracleHome oh, String type, List<String> cmds, String hostName) {

		String uuid = getUUID(oh);
		String staFileLoc = oh.getPath() + File.separator + "cfgtoollogs" + File.separator + "oplan" + File.separator
				+ "statfile" + File.separator + hostName;
		cmds.add("mkdir -p " + staFileLoc);
		File statefile = new File(staFileLoc, uuid + "_" + hostName + ".stat");
		String cmd = "ORACLE_HOME=" + oh.getPath() + " " + oh.getPath() + "/bin/srvctl" + " " + type + " home -o "
				+ oh.getPath() + " -n " + hostName;
		// Stops are forced; for a rac home, a version starting with 11 uses -t TRANSACTIONAL and
		// later versions use -stopoption TRANSACTIONAL. An unknown version leaves out the
		// transactional option.
		if (type.equalsIgnoreCase("stop")) {
			cmd = cmd + " -f";
			if (oh.getHomeType().equals("rac")) {
				String version = DBCommandUtils.getRACDBVersionForCurrentHome(oh);
				if (version != null) {
					if (version.startsWith("11")) {
						cmd += " -t TRANSACTIONAL";
					} else {
						cmd += " -stopoption TRANSACTIONAL";
					}
				} else {
					Logger.getLogger(SqlPatchCommand.class.getName()).info(
							"Unable to get the DB version, so not performing stop DB home in transactional mode");

				}

			}

		}
		cmd += " -s " + statefile.getAbsolutePath();

		cmds.add(cmd);

		// Once the home is started again, the host's state file directory is removed.
		if (type.equalsIgnoreCase("start")) {
			cmds.add("rm -rf " + staFileLoc);
		}
	}

	/**
	 * Returns the instance name directly for RAC instances and single-instance databases. In
	 * OPatch execution mode, a RAC database delegates to DBCommandUtils.
	 */
	private String getOracleSIDForActiveInstance(ExecutionStep executionStep, AbstractBaseTarget primaryTarget) {
		if (primaryTarget instanceof RACDBInstance) {
			RACDBInstance instance = (RACDBInstance) primaryTarget;
			return instance.getInstanceName();
		} else if (primaryTarget instanceof RACDatabase) {
			RACDatabase racDB = (RACDatabase) primaryTarget;
			ExecutionMode exeMode = OPlan.getInstance().getOPlanEnv().getExecutionMode();
			if (ExecutionMode.OPATCH.toString().equalsIgnoreCase(exeMode.toString())) {
				return DBCommandUtils.getOracleSID(executionStep, primaryTarget);
			}
			// The first instance reported as running "yes" wins and the step moves to its host. An
			// instance with no running status falls back to DBCommandUtils at once, and other
			// values are skipped. If none qualifies, an exception is thrown.
			for (RACDBInstance rdbi : racDB.getDbInstances()) {
				if (rdbi.getIsRunning() != null) {
					if ("yes".equals(rdbi.getIsRunning())) {
						executionStep.setHost(rdbi.getHost());
						return rdbi.getInstanceName();
					}
				} else {
					return DBCommandUtils.getOracleSID(executionStep, primaryTarget);
				}
			}
			throw new OPlanException("There is no RAC DB Instance running on " + executionStep.getHost().getHostName());

		} else if (primaryTarget instanceof SIDatabase) {
			SIDatabase siDB = (SIDatabase) primaryTarget;
			return siDB.getInstanceName();
		} else {
			// Any other target type cannot supply a SID, so step generation fails with an
			// exception.
			throw new OPlanException("Can not get OracleSID from " + primaryTarget.getClass().getName());
		}
	}

	@Override
	protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g) {
		Class<? extends AbstractBaseTarget> type = SystemModelUtils.getClassForType(automationAction.getActsOn());
		return g.getTargets(type, this.automationAction.getStripe());
	}

	/**
	 * Asks the clone-home helper for the clone path of a RAC or single-instance database; other
	 * target types get null.
	 */
	private String getCloneHome(CommandContext context) {
		OracleHome oh = context.getFirstTarget(OracleHome.class);
		AbstractBaseTarget db = context.getPrimaryTarget();
		String clonePath = null;
		if (db instanceof RACDatabase) {
			RACDatabase racDB = (RACDatabase) db;
			clonePath = ((CRSMakeCloneHome) OPlan.getInstance().getMakeCloneHome()).getClonePathforRAC(racDB, oh);
		} else if (db instanceof SIDatabase) {
			SIDatabase siDB = (SIDatabase) db;
			clonePath = ((CRSMakeCloneHome) OPlan.getInstance().getMakeCloneHome()).getClonePathforSIDB(siDB, oh);
		}
		return clonePath;
	}

	public static class Builder implements CommandBuilder {
		public Command getCommand(ActionType action, Strategy strategy) {
			// Accepts a CommandAction whose type is one of SqlPatch, SqlPatchApply,
			// SqlPatchRollback, SqlPatchSwitchback or SqlPatchRestore; anything else returns null.
			if (action instanceof CommandAction && ((action.getType().equals(CRSCommandActionType.SqlPatch.toString())) || (action.getType()
					.equals(CRSCommandActionType.SqlPatchApply.toString())) || (action.getType().equals(CRSCommandActionType.SqlPatchRollback
							.toString()))
					|| (action.getType().equals(CRSCommandActionType.SqlPatchSwitchback.toString())) || (action.getType().equals(CRSCommandActionType.SqlPatchRestore
							.toString())))) {
				return new SqlPatchCommand((CommandAction) action);
			}
			return null;
		}
	}
}
