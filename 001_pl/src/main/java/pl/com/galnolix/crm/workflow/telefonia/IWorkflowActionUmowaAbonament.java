package pl.com.galnolix.crm.workflow.telefonia;

import pl.com.galnolix.crm.workflow.base.IWorkflowAction;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.customers.ICustomer;

/**
 * Workflow step that builds the contract from the tariff, phone and customer set beforehand;
 * doAction is expected after all three setters.
 */
public interface IWorkflowActionUmowaAbonament extends IWorkflowAction {

	// Ustaw dane: Taryfa
	public void setInputTaryfa(IWorkflowActionTaryfa.IWorkflowActionTaryfaDS.ITaryfa taryfa);

	// Ustaw dane: telefon
	public void setInputTelefon(IWorkflowActionTaryfa.IWorkflowActionTaryfaDS.ITaryfaTowar telefon);

	// Ustaw dane: klient
	public void setInputCustomer(ICustomer customer);

	// wykonaj akcję
	public void doAction(ProgressListener progress) throws Exception;

	// Pobierz dane wynikowe
	public String[] getOutputUmowa();

}
