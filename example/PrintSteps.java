// Example start: does the engine's part for one small system and prints the steps the plug-in builds.
import java.util.Arrays;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.PDB;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;
import model.patchmodel.GenericPatch;

import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.oplan.db.cmdtranslator.commands.SpfFilePreReqCommand;
import oracle.oplan.db.cmdtranslator.commands.SqlPatchCommand;
import oracle.oplan.db.cookies.CRSMakeCloneHome;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.PatchesBag;

public class PrintSteps {
	public static void main(String[] args) {
		// At least an action type and an acts_on value are needed; any further arguments become
		// the parameters of the action's single command.
		if (args.length < 2) {
			System.out.println("usage: PrintSteps <action type> <acts_on> [parameter...]");
			return;
		}
		Host node1 = new Host("node1");
		Host node2 = new Host("node2");
		// racHome has no original; cloneHome names it as its original, so clone lookups for
		// racHome find /u01/app/oracle/db_1_clone.
		OracleHome racHome = new OracleHome("/u01/app/oracle/db_1", "node1:db_1", "rac", null);
		OracleHome cloneHome = new OracleHome("/u01/app/oracle/db_1_clone", "node1:db_1_clone", "rac", racHome);
		OracleHome siHome = new OracleHome("/u01/app/oracle/db_2", "node1:db_2", "si", null);
		// A null primary keeps orcl from being treated as a physical standby.
		RACDatabase orcl = new RACDatabase("orcl", racHome, "19.0.0.0.0", null);
		orcl.getDbInstances().add(new RACDBInstance("orcl1", node1, "yes"));
		orcl.getDbInstances().add(new RACDBInstance("orcl2", node2, "yes"));
		orcl.getPDB().add(new PDB("pdb1"));
		ConfigGraph graph = new ConfigGraph();
		// Every target goes into the one stripe "stripe1".
		for (AbstractBaseTarget target : Arrays.asList(node1, node2, racHome, cloneHome, siHome, orcl,
				new SIDatabase("sidb", siHome, node1))) {
			graph.addTarget(target, "stripe1");
		}

		// OPlan is a shared singleton that DBCommandUtils and CRSMakeCloneHome read the graph
		// from, so the graph must be set on it before any steps are built.
		OPlan oplan = OPlan.getInstance();
		oplan.setConfigGraph(graph);
		oplan.setMakeCloneHome(new CRSMakeCloneHome());
		// One patch that carries SQL, filed under rac, so the SQL-patch command has work for the
		// RAC database.
		oplan.getOPlanEnv().setPatchesBag(new PatchesBag("/stage/patch", new GenericPatch(true, "rac")));

		CommandAction action = new CommandAction();
		action.setType(args[0]);
		action.setActsOn(args[1]);
		Command command = new Command();
		// With exactly two arguments subList(2, 2) is empty and the command has no parameters.
		command.getParameter().addAll(Arrays.asList(args).subList(2, args.length));
		action.getCommand().add(command);

		boolean taken = false;
		// Both builders are always tried; each returns null for action types it does not take, and
		// no Strategy is passed.
		for (CommandBuilder builder : new CommandBuilder[] { new SqlPatchCommand.Builder(), new SpfFilePreReqCommand.Builder() }) {
			// Fully qualified because Command already names the imported automation binding.
			oracle.oplan.sdk.cmdtranslator.Command planCommand = builder.getCommand(action, null);
			if (planCommand != null) {
				taken = true;
				// This may give an empty list, for example for the SPFile check outside upgrade
				// mode; an OPlanException from here is not caught and ends the run.
				List<ExecutionStep> steps = planCommand.getExecutionSteps(graph);
				System.out.println(planCommand.getClass().getSimpleName() + ": " + steps.size() + " step(s)");
				for (ExecutionStep step : steps) {
					System.out.println("step on " + step.getHost().getHostName() + ":");
					for (ExecutionStep.Command line : step.getCommand()) {
						System.out.println("  " + line.getLine());
					}
				}
			}
		}
		// taken records only that some builder returned a command, not that any step was produced.
		if (!taken) {
			System.out.println("No builder takes action type " + args[0]);
		}
	}
}
