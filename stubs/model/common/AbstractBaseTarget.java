// Stand-in for the engine's system model: the base of every discovered target.
package model.common;

public abstract class AbstractBaseTarget {
	private final String displayName;

	protected AbstractBaseTarget(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
