// Stand-in for the engine's system model: a RAC database.
package model.db_crs;

import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;

public class RACDatabase extends AbstractBaseTarget {
	private final OracleHome oracleHome;
	private final String version;
	private final RACDatabase primaryDatabase;
	private final List<RACDBInstance> dbInstances = new ArrayList<RACDBInstance>();
	private final List<PDB> pdbs = new ArrayList<PDB>();

	public RACDatabase(String name, OracleHome oracleHome, String version, RACDatabase primaryDatabase) {
		super(name);
		this.oracleHome = oracleHome;
		this.version = version;
		this.primaryDatabase = primaryDatabase;
	}

	public OracleHome getOracleHome() {
		return oracleHome;
	}

	public String getVersion() {
		return version;
	}

	public RACDatabase getPrimaryDatabase() {
		return primaryDatabase;
	}

	public List<RACDBInstance> getDbInstances() {
		return dbInstances;
	}

	public List<PDB> getPDB() {
		return pdbs;
	}
}
