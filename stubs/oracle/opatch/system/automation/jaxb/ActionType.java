// Stand-in for the automation schema's bindings: an action of the automation file.
package oracle.opatch.system.automation.jaxb;

public class ActionType implements Cloneable {
	private String type;
	private String actsOn;
	private String stripe;
	private Boolean actsOnClone;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActsOn() {
		return actsOn;
	}

	public void setActsOn(String actsOn) {
		this.actsOn = actsOn;
	}

	public String getStripe() {
		return stripe;
	}

	public boolean isActsOnClone() {
		return actsOnClone != null && actsOnClone;
	}

	public void setActsOnClone(Boolean actsOnClone) {
		this.actsOnClone = actsOnClone;
	}

	@Override
	public ActionType clone() {
		try {
			return (ActionType) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
