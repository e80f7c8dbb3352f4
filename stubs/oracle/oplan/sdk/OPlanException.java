// Stand-in for the engine's SDK: the engine's error.
package oracle.oplan.sdk;

public class OPlanException extends RuntimeException {
	public OPlanException(String message) {
		super(message);
	}
}
