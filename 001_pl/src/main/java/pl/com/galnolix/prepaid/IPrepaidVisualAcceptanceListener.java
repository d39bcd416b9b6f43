/*
 * Dialog callbacks used while a session is accepted: show a message, ask a yes/no question, or
 * wait for confirmation.
 */
package pl.com.galnolix.prepaid;

public interface IPrepaidVisualAcceptanceListener {

	public void showMessage(String pMessage);
	public boolean getYesNo(String pQuestion);
	public void waitForOk(String pQuestion);
}
