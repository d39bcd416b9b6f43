/*
 * Shows messages tied to a named rule; showQuestion asks a question and returns the chosen
 * AnswerType.
 */
package pl.com.galnolix.retail.loyalty;

public interface ILoyaltyUserInterface {

    public void showInfoMessage(String ruleName, String info);

    public AnswerType showQuestion(String ruleName, String info);

    public void showErrorMessage(String ruleName, String message);

    public enum AnswerType {

        NO, YES, OPTION1;
    }
}
