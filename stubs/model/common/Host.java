// Stand-in for the engine's system model: a host.
package model.common;

public class Host extends AbstractBaseTarget {
	public Host(String hostName) {
		super(hostName);
	}

	public String getHostName() {
		return getDisplayName();
	}
}
