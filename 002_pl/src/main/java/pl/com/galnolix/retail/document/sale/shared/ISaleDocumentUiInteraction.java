/*
 * UI bridge that lets sale document code show a message, ask a question answered with an
 * IUiToolkit AnswerType, and check an operator privilege against a PIN.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.retail.operators.IPrivilegeController;

public interface ISaleDocumentUiInteraction {
    
    void showMessage(String title, String message);
    
    IUiToolkit.AnswerType askQuestion(
            String title, String text);
    
    boolean isOperationAllowed(IPrivilegeController.IControlledOperation op, String operatorPin);
}
