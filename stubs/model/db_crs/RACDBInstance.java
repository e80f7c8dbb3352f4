// Stand-in for the engine's system model: an instance of a RAC database.
package model.db_crs;

import model.common.AbstractBaseTarget;
import model.common.Host;

public class RACDBInstance extends AbstractBaseTarget {
	private final Host host;
	private final String isRunning;

	public RACDBInstance(String instanceName, Host host, String isRunning) {
		super(instanceName);
		this.host = host;
		this.isRunning = isRunning;
	}

	public String getInstanceName() {
		return getDisplayName();
	}

	public Host getHost() {
		return host;
	}

	public String getIsRunning() {
		return isRunning;
	}
}
