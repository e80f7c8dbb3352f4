// Stand-in for the engine's SDK: the mode the engine runs in.
package oracle.oplan.sdk;

public enum ExecutionMode {
	OPATCH, OPLAN
}
