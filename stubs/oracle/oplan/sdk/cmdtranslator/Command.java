// Stand-in for the engine's SDK: a command that turns an action into execution steps.
package oracle.oplan.sdk.cmdtranslator;

import java.util.List;

import model.common.AbstractBaseTarget;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public abstract class Command {
	protected ActionType automationAction;

	public Command(ActionType automationAction) {
		this.automationAction = automationAction;
	}

	protected abstract List<ExecutionStep> generateExecutionSteps(ConfigGraph g,
			List<? extends AbstractBaseTarget> actsOnlyOnTargets);

	protected abstract List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g);

	public List<ExecutionStep> getExecutionSteps(ConfigGraph g) {
		return generateExecutionSteps(g, getApplicableTargets(g));
	}
}
