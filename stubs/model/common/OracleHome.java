// Stand-in for the engine's system model: an Oracle home, or the clone of one.
package model.common;

public class OracleHome extends AbstractBaseTarget {
	private final String uniqueId;
	private final String homeType;
	private final OracleHome originalOracleHome;

	public OracleHome(String path, String uniqueId, String homeType, OracleHome originalOracleHome) {
		super(path);
		this.uniqueId = uniqueId;
		this.homeType = homeType;
		this.originalOracleHome = originalOracleHome;
	}

	public String getPath() {
		return getDisplayName();
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getHomeType() {
		return homeType;
	}

	public OracleHome getOriginalOracleHome() {
		return originalOracleHome;
	}
}
