// Stand-in for the engine's patch model: a patch, the target types it applies to, and whether it carries SQL.
package model.patchmodel;

import java.util.Arrays;
import java.util.List;

public class GenericPatch {
	private final boolean sqlChanges;
	private final List<String> applicabilityTargetTypes;

	public GenericPatch(boolean sqlChanges, String... applicabilityTargetTypes) {
		this.sqlChanges = sqlChanges;
		this.applicabilityTargetTypes = Arrays.asList(applicabilityTargetTypes);
	}

	public boolean hasSqlChanges() {
		return sqlChanges;
	}

	public List<String> getApplicabilityTargetTypes() {
		return applicabilityTargetTypes;
	}
}
