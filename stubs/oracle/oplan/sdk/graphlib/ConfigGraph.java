// Stand-in for the engine's SDK: the discovered targets, each in a stripe.
package oracle.oplan.sdk.graphlib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.common.AbstractBaseTarget;

public class ConfigGraph {
	private final Map<AbstractBaseTarget, String> stripes = new LinkedHashMap<AbstractBaseTarget, String>();

	public void addTarget(AbstractBaseTarget target, String stripe) {
		stripes.put(target, stripe);
	}

	public void removeTarget(AbstractBaseTarget target) {
		stripes.remove(target);
	}

	/** A null stripe means every stripe. */
	public <T> List<T> getTargets(Class<T> type, String stripe) {
		List<T> found = new ArrayList<T>();
		for (Map.Entry<AbstractBaseTarget, String> entry : stripes.entrySet()) {
			if (type.isInstance(entry.getKey()) && (stripe == null || stripe.equals(entry.getValue()))) {
				found.add(type.cast(entry.getKey()));
			}
		}
		return found;
	}
}
