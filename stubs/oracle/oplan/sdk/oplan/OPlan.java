// Stand-in for the engine's SDK: the engine's session, with its environment and discovered graph.
package oracle.oplan.sdk.oplan;

import oracle.oplan.sdk.graphlib.ConfigGraph;

public class OPlan {
	private static final OPlan instance = new OPlan();
	private final OPlanEnv oplanEnv = new OPlanEnv();
	private ConfigGraph configGraph = new ConfigGraph();
	private Object makeCloneHome;

	public static OPlan getInstance() {
		return instance;
	}

	public OPlanEnv getOPlanEnv() {
		return oplanEnv;
	}

	public ConfigGraph getConfigGraph() {
		return configGraph;
	}

	public void setConfigGraph(ConfigGraph configGraph) {
		this.configGraph = configGraph;
	}

	/** The plug-in's clone-home helper, which the engine loads. */
	public Object getMakeCloneHome() {
		return makeCloneHome;
	}

	public void setMakeCloneHome(Object makeCloneHome) {
		this.makeCloneHome = makeCloneHome;
	}
}
