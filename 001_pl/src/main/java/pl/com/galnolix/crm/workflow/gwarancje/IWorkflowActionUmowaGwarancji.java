package pl.com.galnolix.crm.workflow.gwarancje;

import pl.com.galnolix.crm.workflow.base.IWorkflowAction;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.customers.ICustomer;

/**
 * Action that makes a contract from the input guarantee and the customer.
 */
public interface IWorkflowActionUmowaGwarancji extends IWorkflowAction {
	public void setEnabled(boolean yes);
	
	/**
	 * Input values should be set before doAction runs.
	 */
	public void setInputGwarancja(IWorkflowActionGwarancja.IWorkflowActionGwarancjaDS.IGwarancja gwarancja);

	public boolean isEnabled();
	
	public void setInputCustomer(ICustomer customer);
	
	/*
	 * Dla parametrow ustawionych running w trybie niesychronicznym 
	 * w UI mozna pobrac dane zwiazane z postepem w wykonaniu akcji.
	 * 
	 */
	public void doAction(ProgressListener progressLsner) throws Exception;
	
	/*
	 * Projektanci obiegu powinna przewidziec funkcjonalnie co zrobic w przypadku braku wartosci dla wlasnosci wyjsciowej.
	 */
	public String[] getOutputUmowa();
}
