// Stand-in for the engine's SDK: what the engine asks for a command for an action.
package oracle.oplan.sdk.cmdtranslator;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Strategy;

public interface CommandBuilder {
	Command getCommand(ActionType action, Strategy strategy);
}
