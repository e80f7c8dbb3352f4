// Stand-in for the engine's SDK: maps the automation file's target type names to model classes.
package oracle.oplan.sdk.oplan;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;
import oracle.oplan.sdk.OPlanException;

public class SystemModelUtils {
	public static Class<? extends AbstractBaseTarget> getClassForType(String type) {
		if ("rac_database".equals(type)) {
			return RACDatabase.class;
		} else if ("si_database".equals(type)) {
			return SIDatabase.class;
		} else if ("oracle_home".equals(type)) {
			return OracleHome.class;
		}
		throw new OPlanException("Unknown target type " + type);
	}
}
