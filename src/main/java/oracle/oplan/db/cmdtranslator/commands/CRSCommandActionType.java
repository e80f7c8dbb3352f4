/*
 * Names command action types as constants; SqlPatchCommand's builder matches an action's type
 * string against the names of the five SqlPatch constants.
 */
package oracle.oplan.db.cmdtranslator.commands;

public enum CRSCommandActionType {
	PrePostScript,
	RelinkBinary,
	RelinkBinaryRacOn,
	switchgi,
	unlockoh,
	StartDbConsole,
	StopDbConsole,
	rootcrs,
	rootcrsswitchback,
	SqlPatch,
	SqlPatchApply,
	SqlPatchRollback,
	SqlPatchSwitchback,
	SqlPatchRestore,
	StopCRS,
	StopHAS,
	StopLogShipping,
	StartLogShipping,
	StopRedoApply,
	StartRedoApply
	
	
}
