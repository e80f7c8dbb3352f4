// Stand-in for the engine's SDK: the patches of the session, filed by applicability target type.
package oracle.oplan.sdk.oplan;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.GenericPatch;

public class PatchesBag {
	private final String primaryPatchPackage;
	private final GenericPatch[] patches;

	public PatchesBag(String primaryPatchPackage, GenericPatch... patches) {
		this.primaryPatchPackage = primaryPatchPackage;
		this.patches = patches;
	}

	public String getPrimaryPatchPackage() {
		return primaryPatchPackage;
	}

	public List<GenericPatch> getPatchesForTargetType(String targetType) {
		List<GenericPatch> found = new ArrayList<GenericPatch>();
		for (GenericPatch patch : patches) {
			if (patch.getApplicabilityTargetTypes().contains(targetType)) {
				found.add(patch);
			}
		}
		return found;
	}
}
