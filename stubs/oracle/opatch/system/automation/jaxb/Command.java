// Stand-in for the automation schema's bindings: a command of an action, with its parameters.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Command {
	private List<String> parameter = new ArrayList<String>();

	public List<String> getParameter() {
		return parameter;
	}
}
