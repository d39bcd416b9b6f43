/*
 * Immutable pair of the characters typed on the pinpad and the way entry ended: ENTER, CANCEL or
 * TIMEOUT.
 */
package pl.com.galnolix.pinpad.acr83;

public class TPinpadACR83PinpadResponse {

    private final String answerText;
    private final ANSWER_TYPE answerType;

    public enum ANSWER_TYPE {
        ENTER,
        CANCEL,
        TIMEOUT;
    }

    public TPinpadACR83PinpadResponse(String answerText, ANSWER_TYPE answerType) {
        this.answerText = answerText;
        this.answerType = answerType;
    }

    public String getText() {
        return answerText;
    }

    public ANSWER_TYPE getType() {
        return answerType;
    }
}
