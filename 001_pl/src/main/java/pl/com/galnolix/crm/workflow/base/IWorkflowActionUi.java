/*
 * Builds a workflow action's Swing panel, given a host callback that revalidates the layout.
 */
package pl.com.galnolix.crm.workflow.base;

import javax.swing.JPanel;

public interface IWorkflowActionUi {
	public static interface IWorkflowActionUiContainer {
		public void validate();
	}
	
	public JPanel create(IWorkflowActionUiContainer container) throws Exception;
}
