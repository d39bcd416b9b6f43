package pl.com.galnolix.crm.workflow.base;

public interface IWorkflowAction {
	/**
	 * Logical state of an action in the UI, in the order it moves through.
	 */
	public static enum WorkflowActionStatus {
		Waiting,	//oczekiwanie
		Active,		//realizowana - ladowanie parametrow, obsluga interakcji w UI
		Accomplished		//wykonana - zatwierdzenie, automatyczne przejscie
	}
	
	public static interface WorkflowActionStatusListener {
		public void statusChanged(WorkflowActionStatus status);
	}
	
	/*
	 * Informacja o aktualnym stanie akcji w UI w sensie logicznym.
	 */
	public WorkflowActionStatus getStatus();
	/**
	 * Registers a listener for status changes.
	 */
	public void addStatusListener(WorkflowActionStatusListener listener);
	public void removeStatusListener(WorkflowActionStatusListener listener);
}
