// Stand-in for the engine's system model: a pluggable database.
package model.db_crs;

import model.common.AbstractBaseTarget;

public class PDB extends AbstractBaseTarget {
	public PDB(String name) {
		super(name);
	}
}
