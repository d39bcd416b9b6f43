/*
 * Default base for workflow actions: listener registration does nothing and getStatus returns null
 * until a subclass overrides it.
 */
package pl.com.galnolix.crm.workflow.base;

public abstract class TBaseWorkflowAction implements IWorkflowAction {
	@Override
	public void addStatusListener(
			IWorkflowAction.WorkflowActionStatusListener listener) {

	}

	@Override
	public WorkflowActionStatus getStatus() {
		return null;
	}

	@Override
	public void removeStatusListener(
			IWorkflowAction.WorkflowActionStatusListener listener) {

	}
}
