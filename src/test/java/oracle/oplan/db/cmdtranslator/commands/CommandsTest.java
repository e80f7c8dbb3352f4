/*
 * JUnit tests that drive the SQL-patch and SPFile-check builders through getCommand and
 * getExecutionSteps, then compare each step's host and command lines. Each test builds a fresh
 * ConfigGraph through steps(), which also installs it as the OPlan session graph, since the
 * helpers read the graph from there. setUpSession saves the session graph, patches, execution mode
 * and the sqlpatch.upgrade.mode property, and restoreSession puts them back, so no test leaks
 * state into the next. By default the patch set is one SQL-carrying patch filed under rac.
 */
package oracle.oplan.db.cmdtranslator.commands;

import java.util.ArrayList;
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

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.oplan.db.cookies.CRSMakeCloneHome;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.OPlanException;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.PatchesBag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Runs the builders' commands as the engine does, on a small system that each test builds and makes
 * the session's graph; what a test changes in the session is restored after it.
 */
public class CommandsTest {
	/**
	 * The one action type that only the SPFile-check builder accepts.
	 */
	private static final String SPF = "SPFilePreReqForUpgradeMode";
	private final CommandBuilder sql = new SqlPatchCommand.Builder();
	private final CommandBuilder spf = new SpfFilePreReqCommand.Builder();
	private final Host node1 = new Host("node1");
	private final Host node2 = new Host("node2");
	/**
	 * This home has no original, so it is a base home; steps() adds its clone at /db_1_clone to
	 * every graph.
	 */
	private final OracleHome home = new OracleHome("/db_1", "n1:db_1", "rac", null);
	/**
	 * No clone of this home is ever added, so single-instance steps run from /db_2.
	 */
	private final OracleHome siHome = new OracleHome("/db_2", "n1:db_2", "si", null);
	/**
	 * The same singleton that DBCommandUtils and CRSMakeCloneHome read, which is why the session
	 * is saved and restored around each test.
	 */
	private final OPlan oplan = OPlan.getInstance();
	private ConfigGraph savedGraph;
	private PatchesBag savedPatches;
	private ExecutionMode savedMode;
	private String savedUpgradeMode;

	@Before
	public void setUpSession() {
		savedGraph = oplan.getConfigGraph();
		savedPatches = oplan.getOPlanEnv().getPatchesBag();
		savedMode = oplan.getOPlanEnv().getExecutionMode();
		// null when the property is unset; restoreSession handles that case by clearing it.
		savedUpgradeMode = System.getProperty("sqlpatch.upgrade.mode");
		oplan.setMakeCloneHome(new CRSMakeCloneHome());
		setPatches(new GenericPatch(true, "rac"));
	}

	@After
	public void restoreSession() {
		oplan.setConfigGraph(savedGraph);
		oplan.getOPlanEnv().setPatchesBag(savedPatches);
		oplan.getOPlanEnv().setExecutionMode(savedMode);
		// System.setProperty throws NullPointerException on a null value, so an originally unset
		// property must be cleared instead of set.
		if (savedUpgradeMode == null) {
			System.clearProperty("sqlpatch.upgrade.mode");
		} else {
			System.setProperty("sqlpatch.upgrade.mode", savedUpgradeMode);
		}
	}

	@Test
	public void buildersChooseTheirActionTypes() {
		// All five types are taken by the SQL builder and none by the SPFile builder.
		for (String type : new String[] { "SqlPatch", "SqlPatchApply", "SqlPatchRollback", "SqlPatchSwitchback",
				"SqlPatchRestore" }) {
			assertTrue(sql.getCommand(action(type, "rac_database", false), null) instanceof SqlPatchCommand);
			assertNull(spf.getCommand(action(type, "rac_database", false), null));
		}
		assertTrue(spf.getCommand(action(SPF, "rac_database", false), null) instanceof SpfFilePreReqCommand);
		assertNull(sql.getCommand(action(SPF, "rac_database", false), null));
		assertNull(sql.getCommand(action("StopCRS", "rac_database", false), null));
		// A plain ActionType, unlike a CommandAction, gets null from both builders even when its
		// type matches.
		ActionType plain = new ActionType();
		plain.setType("SqlPatch");
		assertNull(sql.getCommand(plain, null));
		plain.setType(SPF);
		assertNull(spf.getCommand(plain, null));
	}

	@Test
	public void datapatchStepForRacAndSingleInstance() {
		// The parameter "-OH", given in upper case, becomes "-oh /db_1_clone", while datapatch
		// itself still runs from /db_1 because actsOnClone is false.
		ExecutionStep step = steps(sql, action("SqlPatchApply", "rac_database", false, "-OH"), rac("19", "yes", "yes"))
				.get(0);
		assertEquals(node1, step.getHost());
		assertEquals(Arrays.asList("ORACLE_HOME=/db_1 ORACLE_SID=orcl1 /db_1/OPatch/datapatch -oh /db_1_clone"),
				lines(step));
		// The single-instance database runs on its own host, node2, with SID si1.
		step = steps(sql, action("SqlPatch", "si_database", false), new SIDatabase("si1", siHome, node2)).get(0);
		assertEquals(node2, step.getHost());
		assertEquals(Arrays.asList("ORACLE_HOME=/db_2 ORACLE_SID=si1 /db_2/OPatch/datapatch"), lines(step));
	}

	@Test
	public void upgradeModeRestartsRacAroundDatapatch() {
		// In upgrade mode the expected order is: turn off cluster_database, stop the home on each
		// node, start in upgrade mode and open the PDBs for upgrade, run datapatch, turn
		// cluster_database back on and shut down, start the home on each node, then open the PDBs.
		setUpgradeMode(true);
		RACDatabase db = rac("19.3.0.0.0", "yes", "yes");
		db.getPDB().add(new PDB("pdb1"));
		String sqlplus = "cd /db_1; ORACLE_HOME=/db_1 ORACLE_SID=orcl1 /db_1/bin/sqlplus / as sysdba";
		String srvctl = "ORACLE_HOME=/db_1 /db_1/bin/srvctl ";
		// Stat files go under statfile/<node>/ and are named <uniqueId with ':' made
		// '_'>_<node>.stat, so "n1:db_1" on node1 gives n1_db_1_node1.stat.
		String stat = "/db_1/cfgtoollogs/oplan/statfile/";
		assertEquals(Arrays.asList(sqlplus, "alter system set cluster_database=false scope=spfile;", "quit",
				"mkdir -p " + stat + "node1",
				srvctl + "stop home -o /db_1 -n node1 -f -stopoption TRANSACTIONAL -s " + stat + "node1/n1_db_1_node1.stat",
				"mkdir -p " + stat + "node2",
				srvctl + "stop home -o /db_1 -n node2 -f -stopoption TRANSACTIONAL -s " + stat + "node2/n1_db_1_node2.stat",
				sqlplus, "startup upgrade", "alter pluggable database all open upgrade;", "quit",
				"ORACLE_HOME=/db_1 ORACLE_SID=orcl1 /db_1/OPatch/datapatch",
				sqlplus, "alter system set cluster_database=true scope=spfile;", "shutdown", "quit",
				"mkdir -p " + stat + "node1", srvctl + "start home -o /db_1 -n node1 -s " + stat + "node1/n1_db_1_node1.stat",
				"rm -rf " + stat + "node1",
				"mkdir -p " + stat + "node2", srvctl + "start home -o /db_1 -n node2 -s " + stat + "node2/n1_db_1_node2.stat",
				"rm -rf " + stat + "node2",
				sqlplus, "alter pluggable database all open;", "quit"),
				lines(racStep(db)));
		// The 25 lines above become 16. One instance drops node2's stop (2 lines) and start (3
		// lines); no PDB drops the open-upgrade line and the final 3-line open block: 25-2-3-1-3 =
		// 16.
		List<String> withoutPDB = lines(racStep(rac("19", "yes")));
		assertEquals(16, withoutPDB.size());
		assertFalse(withoutPDB.toString().contains("pluggable"));
	}

	@Test
	public void standbyRunsOnItsRemotePrimary() {
		Host remote = new Host("remote");
		RACDatabase primary = new RACDatabase("prim", new OracleHome("/prim", "r:prim", "rac", null), "19", null);
		primary.getDbInstances().add(new RACDBInstance("prim1", remote, "yes"));
		RACDatabase standby = new RACDatabase("stby", home, "19", primary);
		standby.getDbInstances().add(new RACDBInstance("stby1", node1, "yes"));
		CommandAction action = action("SqlPatchApply", "rac_database", true, "-oh");
		ExecutionStep step = steps(sql, action, standby).get(0);
		assertEquals(remote, step.getHost());
		assertEquals(Arrays.asList("ORACLE_HOME=/prim ORACLE_SID=prim1 /prim/OPatch/datapatch"), lines(step));
		assertFalse(step.getAutomationAction().isActsOnClone());
		// The step carries a copy with actsOnClone false, while the caller's action keeps true.
		assertTrue(action.isActsOnClone());
	}

	@Test
	public void actsOnCloneRunsFromTheCloneHome() {
		// With actsOnClone, both ORACLE_HOME and the datapatch path use /db_1_clone; the SID stays
		// orcl1.
		ExecutionStep step = steps(sql, action("SqlPatch", "rac_database", true), rac("19", "yes")).get(0);
		assertEquals(Arrays.asList("ORACLE_HOME=/db_1_clone ORACLE_SID=orcl1 /db_1_clone/OPatch/datapatch"),
				lines(step));
	}

	@Test
	public void spfilePreCheckOnlyForRacInUpgradeMode() {
		// Outside upgrade mode there is no step. In upgrade mode there is one step on node1 that
		// writes spfquery.sql and checkSpfFile under cfgtoollogs/oplan and runs checkSpfFile last.
		// A single-instance database never gets a step.
		assertTrue(steps(spf, action(SPF, "rac_database", false), rac("19", "yes")).isEmpty());
		setUpgradeMode(true);
		ExecutionStep step = steps(spf, action(SPF, "rac_database", false), rac("19", "yes")).get(0);
		assertEquals(node1, step.getHost());
		List<String> lines = lines(step);
		String log = "/db_1/cfgtoollogs/oplan/";
		// Only selected lines are checked, by index, so adding a line before them shifts these
		// positions.
		assertEquals("echo 'SPOOL " + log + "spf.txt' >> " + log + "spfquery.sql", lines.get(3));
		assertEquals("cd /db_1; ORACLE_HOME=/db_1 ORACLE_SID=orcl1 /db_1/bin/sqlplus / as sysdba", lines.get(6));
		assertEquals("@" + log + "spfquery.sql", lines.get(7));
		assertEquals("echo 'CAT_VAL=`cat " + log + "spf.txt`' >> " + log + "checkSpfFile", lines.get(10));
		assertEquals(log + "checkSpfFile", lines.get(lines.size() - 1));
		assertTrue(steps(spf, action(SPF, "si_database", false), new SIDatabase("si1", siHome, node1)).isEmpty());
	}

	@Test
	public void noStepWithoutSqlPatch() {
		// The rac patch carries no SQL, and the SQL patch filed under crs does not count for a
		// rac_database, so no step is built.
		setPatches(new GenericPatch(false, "rac"), new GenericPatch(true, "crs"));
		assertTrue(steps(sql, action("SqlPatch", "rac_database", false), rac("19", "yes")).isEmpty());
	}

	@Test
	public void sidOfTheActiveInstance() {
		// With states "no","yes" the step goes to node2 with orcl2. With null,"yes" it goes to
		// node1, so a null state is not treated as stopped.
		ExecutionStep step = racStep(rac("19", "no", "yes"));
		assertEquals(node2, step.getHost());
		assertEquals("ORACLE_HOME=/db_1 ORACLE_SID=orcl2 /db_1/OPatch/datapatch", lines(step).get(0));
		step = racStep(rac("19", null, "yes"));
		assertEquals(node1, step.getHost());
		assertEquals("ORACLE_HOME=/db_1 ORACLE_SID=orcl1 /db_1/OPatch/datapatch", lines(step).get(0));
		// In OPATCH mode the running state is ignored and the first instance, on node1, is used;
		// restoreSession resets the mode.
		oplan.getOPlanEnv().setExecutionMode(ExecutionMode.OPATCH);
		step = racStep(rac("19", "no", "yes"));
		assertEquals(node1, step.getHost());
		assertEquals("ORACLE_HOME=/db_1 ORACLE_SID=orcl1 /db_1/OPatch/datapatch", lines(step).get(0));
	}

	@Test(expected = OPlanException.class)
	public void noRunningInstanceFails() {
		// With every instance marked "no" there is no host to run on, and an OPlanException is
		// expected.
		racStep(rac("19", "no", "no"));
	}

	@Test(expected = OPlanException.class)
	public void targetThatIsNoDatabaseFails() {
		// Only homes are in the graph, with no database, and an OPlanException is expected.
		steps(sql, action("SqlPatch", "oracle_home", false));
	}

	@Test
	public void stopHomeOptionByVersion() {
		setUpgradeMode(true);
		String stop = "ORACLE_HOME=/db_1 /db_1/bin/srvctl stop home -o /db_1 -n node1 -f";
		String stat = " -s /db_1/cfgtoollogs/oplan/statfile/node1/n1_db_1_node1.stat";
		assertEquals(stop + " -t TRANSACTIONAL" + stat, lines(racStep(rac("11.2.0.4", "yes"))).get(4));
		assertEquals(stop + stat, lines(racStep(rac(null, "yes"))).get(4));
	}

	private void setPatches(GenericPatch... patches) {
		// Replaces the whole patch set at the location "/stage".
		oplan.getOPlanEnv().setPatchesBag(new PatchesBag("/stage", patches));
	}

	private static void setUpgradeMode(boolean upgradeMode) {
		// String.valueOf gives "true" or "false", which Boolean.getBoolean reads in
		// isSQLPatchUpgradeMode.
		System.setProperty("sqlpatch.upgrade.mode", String.valueOf(upgradeMode));
	}

	/** A RAC database on the RAC home; instance orclN runs on nodeN in the given state. */
	private RACDatabase rac(String version, String... running) {
		// The version may be null, and no primary is set, so the database is never a standby.
		RACDatabase db = new RACDatabase("orcl", home, version, null);
		// Only two hosts exist, so more than two states would throw
		// ArrayIndexOutOfBoundsException.
		Host[] hosts = { node1, node2 };
		for (int i = 0; i < running.length; i++) {
			db.getDbInstances().add(new RACDBInstance("orcl" + (i + 1), hosts[i], running[i]));
		}
		return db;
	}

	private static CommandAction action(String type, String actsOn, boolean actsOnClone, String... parameters) {
		CommandAction action = new CommandAction();
		action.setType(type);
		action.setActsOn(actsOn);
		action.setActsOnClone(actsOnClone);
		Command command = new Command();
		// All parameters go into one Command of the action.
		command.getParameter().addAll(Arrays.asList(parameters));
		action.getCommand().add(command);
		return action;
	}

	/** The steps for the action on a graph of both homes, the RAC home's clone and the databases. */
	private List<ExecutionStep> steps(CommandBuilder builder, CommandAction action, AbstractBaseTarget... dbs) {
		// Each call builds a fresh graph in stripe "s1". The clone home is a new object each time,
		// but its original is the shared home object, so the identity lookups in getCloneHome find
		// it.
		ConfigGraph graph = new ConfigGraph();
		graph.addTarget(home, "s1");
		graph.addTarget(new OracleHome("/db_1_clone", "n1:db_1_clone", "rac", home), "s1");
		graph.addTarget(siHome, "s1");
		for (AbstractBaseTarget db : dbs) {
			graph.addTarget(db, "s1");
		}
		// Installed before getCommand because the helpers read OPlan's graph, not the graph
		// argument.
		oplan.setConfigGraph(graph);
		return builder.getCommand(action, null).getExecutionSteps(graph);
	}

	/** The SqlPatch step for a RAC database, alone in the graph. */
	private ExecutionStep racStep(RACDatabase db) {
		// Always an SqlPatch action with actsOnClone false; an empty step list would make get(0)
		// throw IndexOutOfBoundsException.
		return steps(sql, action("SqlPatch", "rac_database", false), db).get(0);
	}

	/**
	 * Copies only each command's text, in step order.
	 */
	private static List<String> lines(ExecutionStep step) {
		List<String> lines = new ArrayList<String>();
		for (ExecutionStep.Command command : step.getCommand()) {
			lines.add(command.getLine());
		}
		return lines;
	}
}
