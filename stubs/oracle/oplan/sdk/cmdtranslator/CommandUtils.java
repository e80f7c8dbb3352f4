// Stand-in for the engine's SDK: helpers the commands build their steps with.
package oracle.oplan.sdk.cmdtranslator;

import model.common.Host;
import model.common.OracleHome;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.exec.api.ExecutionStep;

public class CommandUtils {
	/** The key that PatchesBag files patches under; here the target type's own name. */
	public static String getApplicabilityTargetType(String targetType) {
		return targetType;
	}

	public static ExecutionStep getBasicExecutionStep(ActionType action, CommandContext context, Host host) {
		return new ExecutionStep(action.clone(), host != null ? host : context.getFirstTarget(Host.class));
	}

	/** Having no owners, the stand-in gives the location as it is. */
	public static String getPatchLocationByOHOwner(String patchLocation, OracleHome oh) {
		return patchLocation;
	}
}
