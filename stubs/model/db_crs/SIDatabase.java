// Stand-in for the engine's system model: a single-instance database.
package model.db_crs;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;

public class SIDatabase extends AbstractBaseTarget {
	private final OracleHome oracleHome;
	private final Host host;

	public SIDatabase(String instanceName, OracleHome oracleHome, Host host) {
		super(instanceName);
		this.oracleHome = oracleHome;
		this.host = host;
	}

	public String getInstanceName() {
		return getDisplayName();
	}

	public OracleHome getOracleHome() {
		return oracleHome;
	}

	public Host getHost() {
		return host;
	}
}
