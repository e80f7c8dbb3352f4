/*
 * Builds a prerequisite check that fails a RAC database patch run in SQL patch upgrade mode when
 * the database is not using an spfile. For each applicable target, a context is populated and,
 * only if SQL patching applies, upgrade mode is on and the primary target is a RACDatabase, one
 * execution step is made of shell commands. Those commands write a SQL script, run it through
 * SQL*Plus as sysdba so the init file type is spooled to spf.txt, then write and run a shell
 * script that exits 0 for SPFILE and 2 otherwise. The static OPLAN_LOG is set in getExecutionStep
 * before the two script-writing helpers, which read it to build their paths, so they must be
 * called after it is assigned.
 */
package oracle.oplan.db.cmdtranslator.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;
import model.db_crs.RACDatabase;
import model.patchmodel.GenericPatch;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.db.cmdtranslator.DBCommandUtils;
import oracle.oplan.db.engine.CRSContextPopulator;
import oracle.oplan.db.patch.CRSApplicabilityTarget;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.SystemModelUtils;

public class SpfFilePreReqCommand extends Command {
	/**
	 * Static, so it is shared by every instance and holds the log directory of whichever home was
	 * handled last.
	 */
	private static String OPLAN_LOG = null;

	public SpfFilePreReqCommand(ActionType automationAction) {
		super(automationAction);
		this.automationAction = automationAction;
	}

	protected List<ExecutionStep> generateExecutionSteps(ConfigGraph configGraph,
			List<? extends AbstractBaseTarget> list) {
		List<ExecutionStep> steps = new ArrayList<>();

		ContextPopulator contextPopulator = new CRSContextPopulator();
		for (AbstractBaseTarget target : list) {
			CommandContext context = contextPopulator.populateContext(configGraph, target);
			// Clone actions retarget the context at the clone home before the step is built.
			if (automationAction.isActsOnClone()) {
				// populates the context of the clone target
				contextPopulator.fixCloneContext(context);
			}
			ExecutionStep executionStep = getExecutionStep(context);
			// Targets that fail the checks in getExecutionStep yield null and add no step, so the
			// list can be empty.
			if (executionStep != null) {
				steps.add(executionStep);
			}
		}
		return steps;
	}

	private ExecutionStep getExecutionStep(CommandContext context) {
		OracleHome oh = context.getFirstTarget(OracleHome.class);
		AbstractBaseTarget primaryTarget = context.getPrimaryTarget();

		ExecutionStep executionStep = null;
		boolean isSQLPatchUpgradeMode = DBCommandUtils.isSQLPatchUpgradeMode();

		// Only patches whose applicability target type is rac are passed to the SQL-command check.
		List<GenericPatch> patches = OPlan.getInstance().getOPlanEnv().getPatchesBag()
				.getPatchesForTargetType(CommandUtils
						.getApplicabilityTargetType(CRSApplicabilityTarget.OPlanRecognizedCRSApplicabilityTarget.rac.toString()));
		// All three conditions must hold; otherwise null is returned and no check runs for this
		// target.
		if (DBCommandUtils.shouldExecuteSqlCommand(primaryTarget, patches, this.automationAction) && isSQLPatchUpgradeMode
				&& (primaryTarget instanceof RACDatabase)) {
			executionStep = CommandUtils.getBasicExecutionStep(this.automationAction, context, null);
			List<String> cmds = new ArrayList<String>();
			// For a home at /u01/db this gives /u01/db/cfgtoollogs/oplan, the directory that holds
			// the SQL script, the spool file and the check script.
			OPLAN_LOG = oh.getPath() + File.separator + "cfgtoollogs" + File.separator + "oplan";
			cmds.add("mkdir -p -m 775 " + OPLAN_LOG);
			String spfQueryFile = OPLAN_LOG + File.separator + "spfquery.sql";
			// The query script must be written before the sqlplus line that runs it.
			makeSpoolCommand(cmds, spfQueryFile);

			// The SID is resolved from the step and the primary target, so each database connects
			// to its own instance.
			String sqlPlusCmd = "cd " + oh.getPath() + "; ORACLE_HOME=" + oh.getPath() + " ORACLE_SID="
					+ DBCommandUtils.getOracleSID(executionStep, primaryTarget) + " " + oh.getPath()
					+ "/bin/sqlplus / as sysdba";
			cmds.add(sqlPlusCmd);

			// In SQL*Plus, @ runs the named script file.
			cmds.add("@" + spfQueryFile);
			cmds.add("quit");
			// The check script reads spf.txt, so it is written only after the query that spools
			// it.
			makeShellFileContentToSearchContent(cmds, OPLAN_LOG + File.separator + "checkSpfFile");
			cmds.add("chmod +x " + OPLAN_LOG + File.separator + "checkSpfFile");
			cmds.add(OPLAN_LOG + File.separator + "checkSpfFile");

			for (String cmd : cmds) {
				executionStep.getCommand().add(new ExecutionStep.Command(cmd));
			}

		}
		return executionStep;
	}

	/**
	 * Each line is appended with echo, and the first uses > so a script from an earlier run is
	 * overwritten, not extended. The generated script compares the spooled text with SPFILE.
	 */
	public void makeShellFileContentToSearchContent(List<String> cmd, String fileLoc) {
		cmd.add("echo '#!/bin/sh' > " + fileLoc);
		cmd.add("echo 'CAT_VAL=`cat " + OPLAN_LOG + File.separator + "spf.txt" + "`' >> " + fileLoc);
		cmd.add("echo 'if [ $CAT_VAL = \"SPFILE\" ]; then' >> " + fileLoc);
		cmd.add("echo '   exit 0' >> " + fileLoc);
		cmd.add("echo 'else' >> " + fileLoc);
		cmd.add("echo '  echo ' Datapatch pre check exiting with failure status, as database is not using Spfile.'' >> "
				+ fileLoc);
		// A non-zero exit of 2 marks the prerequisite as failed when the database uses a pfile.
		cmd.add("echo '   exit 2' >> " + fileLoc);
		cmd.add("echo 'fi' >> " + fileLoc);
	}

	/**
	 * Builds the SQL script line by line; the first echo uses > to start a fresh file. HEADING OFF
	 * keeps the column title out of the spool, so spf.txt holds only the value.
	 */
	private void makeSpoolCommand(List<String> cmds, String fileLoc) {
		cmds.add("echo 'SET HEADING OFF' > " + fileLoc);
		cmds.add("echo 'SET SERVEROUTPUT OFF' >> " + fileLoc);
		cmds.add("echo 'SPOOL " + OPLAN_LOG + File.separator + "spf.txt' >> " + fileLoc);
		// Java turns \\\" into \" and \\$ into \$, which the double-quoted echo turns into " and
		// $, so the file gets "Init File Type" and v_$parameter. DECODE yields PFILE when the
		// spfile parameter is null, else SPFILE.
		cmds.add("echo \"SELECT DECODE(value, NULL, 'PFILE', 'SPFILE') \\\"Init File Type\\\" FROM sys.v_\\$parameter WHERE name = 'spfile';\" >> " + fileLoc);
		cmds.add("echo 'SPOOL OFF' >> " + fileLoc);
	}
	
	@Override
	protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph configGraph) {
		// Targets are those of the action's acts-on type within its stripe.
		Class<? extends AbstractBaseTarget> type = SystemModelUtils.getClassForType(this.automationAction.getActsOn());
		return configGraph.getTargets(type, this.automationAction.getStripe());
	}

	public static class Builder implements CommandBuilder {
		public Command getCommand(ActionType action, Strategy strategy) {
			// Only a CommandAction whose type is exactly SPFilePreReqForUpgradeMode is built; any
			// other action returns null.
			if (action instanceof CommandAction && action.getType().equals("SPFilePreReqForUpgradeMode")) {
				return new SpfFilePreReqCommand(action);
			}
			return null;
		}
	}
}
