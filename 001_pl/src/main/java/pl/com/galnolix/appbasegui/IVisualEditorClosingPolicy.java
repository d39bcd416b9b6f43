/*
 * Decides whether a worksheet may close, given the worksheets that are finishing editing.
 */
package pl.com.galnolix.appbasegui;

public interface IVisualEditorClosingPolicy {
	boolean isCloseAllowed(IVisualEditor worksheet, IVisualEditor[] finishEditingWorksheets);
}
