// Stand-in for the automation schema's bindings: an action that carries commands.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class CommandAction extends ActionType {
	private List<Command> command = new ArrayList<Command>();

	public List<Command> getCommand() {
		return command;
	}
}
