/*
 * Callbacks a pinpad implementation uses to drive a visual editor during verification: locking and
 * unlocking it, showing messages and errors, asking yes/no or input questions, closing it, and
 * handing over the verification result. TPinpadDemo shows one call order: lockEditor, a series of
 * setMessage calls, then setPinpadVerifyInfo and closeEditor.
 */
package pl.com.galnolix.pinpad;

/** Interface pomiędzy klasą a edytorem */
public interface IPinpadVisualEditorListener {

    void lockEditor();
    void unlockEditor();
    void setMessage(String message);
    void closeEditor();
    void showErrorMessage(String message);
    void showErrorMessage(String message, Exception e);
    boolean getYesNo(String message);                                                   // dialog TAK/NIE
    IVEAdvInfo getInfo(String message);                                                 // ekran z buttonem "OK"
    /**
     * The dialog type chooses the buttons, the input mode and the minLen/maxLen bounds shape the
     * entry field, and authLevel names the role addressed; the answer arrives as IVEExtInfo with
     * the entered text and the button result.
     */
    IVEExtInfo getExtInfo(EVEDialogType dialogType, String message, String title, EVEInputMode mode, int minLen, int maxLen, EVEAuthorityLevel authLevel);

    enum EVEAuthorityLevel {CUSTOMER, OPERATOR, MANAGER};
    enum EVEDialogType {Ok, OkCancel, YesNo, NoYes, YesNoCancel, Menu, CardData};
    enum EVEDialogResult {Ok, Cancel, No, Yes, Reverse, NotImplemented, Error};
    enum EVEInputMode {None, Alpha, Num, AlphaNum, Password, CardData, Amount, Capital};

    /* struktura zwracana przez getInfo */
    public interface IVEAdvInfo {
        String getInfo();                                                               // tekst instrukcji
        boolean isAccepted();                                                           // czy instrukcja zaakceptowana?
    }
    /* struktura zwracana przez getExtInfo */
    public interface IVEExtInfo {
        String getResultText();                                                         // tekst wynikowy
        EVEDialogResult getDialogResult();                                              // wynik wyswietlenia dialogu
    }
    /**
     * TPinpadDemo calls this in a finally block just before closeEditor, so the result is passed
     * on even when the message sequence fails.
     */
    void setPinpadVerifyInfo(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo);
}
