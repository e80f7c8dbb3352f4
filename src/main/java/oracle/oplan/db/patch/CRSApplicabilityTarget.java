/*
 * Holds one enum whose only constant, rac, is the single applicability target type listed here.
 */
package oracle.oplan.db.patch;

/**
 * The applicability target types this plug-in recognizes; patches are filed under these names.
 */
public class CRSApplicabilityTarget {
	public enum OPlanRecognizedCRSApplicabilityTarget {
		rac
	}
}
