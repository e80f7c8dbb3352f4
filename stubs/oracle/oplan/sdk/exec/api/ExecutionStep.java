// Stand-in for the engine's SDK: one step of the plan, the lines it runs on a host.
package oracle.oplan.sdk.exec.api;

import java.util.ArrayList;
import java.util.List;

import model.common.Host;
import oracle.opatch.system.automation.jaxb.ActionType;

public class ExecutionStep {
	private final ActionType automationAction;
	private Host host;
	private final List<Command> command = new ArrayList<Command>();

	public ExecutionStep(ActionType automationAction, Host host) {
		this.automationAction = automationAction;
		this.host = host;
	}

	public ActionType getAutomationAction() {
		return automationAction;
	}

	public Host getHost() {
		return host;
	}

	public void setHost(Host host) {
		this.host = host;
	}

	public List<Command> getCommand() {
		return command;
	}

	public static class Command {
		private final String line;

		public Command(String line) {
			this.line = line;
		}

		public String getLine() {
			return line;
		}
	}
}
