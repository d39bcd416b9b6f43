/*
 * Lets acceptance code show a message or ask a question and get back the toolkit's answer type.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.appbasegui.IUiToolkit;

public interface ISaleDocumentUiInteraction {

	public void showMessage(String title, String message);
	public IUiToolkit.AnswerType askQuestion(String title, String question);
}
