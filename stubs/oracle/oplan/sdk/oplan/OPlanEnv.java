// Stand-in for the engine's SDK: the session's patches and execution mode.
package oracle.oplan.sdk.oplan;

import oracle.oplan.sdk.ExecutionMode;

public class OPlanEnv {
	private PatchesBag patchesBag = new PatchesBag(null);
	private ExecutionMode executionMode = ExecutionMode.OPLAN;

	public PatchesBag getPatchesBag() {
		return patchesBag;
	}

	public void setPatchesBag(PatchesBag patchesBag) {
		this.patchesBag = patchesBag;
	}

	public ExecutionMode getExecutionMode() {
		return executionMode;
	}

	public void setExecutionMode(ExecutionMode executionMode) {
		this.executionMode = executionMode;
	}
}
