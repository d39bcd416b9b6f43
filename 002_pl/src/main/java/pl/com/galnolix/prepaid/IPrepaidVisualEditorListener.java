package pl.com.galnolix.prepaid;

import java.awt.event.ActionListener;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The session drives the editor dialog through this interface while it talks to the server.
 */
public interface IPrepaidVisualEditorListener {
    public static enum ButtonType {
        BTN_ACCEPT,
        BTN_YES,
        BTN_NO,
        BTN_CANCEL,
        BTN_CLOSE
    }

    public static enum EditAnswer {
        OK,
        CANCEL
    }

    /**
     * getAsText or getAsNumber holds the value only when getAnswer is OK.
     */
    public static interface IEditAnswer {
        public String getAsText();

        public INumber getAsNumber();

        public EditAnswer getAnswer();
    }

    /**
     * Dialog edytowania jest bardzo dynamiczny.
     * W czasie czatu z serwerem, dialog zmienia swoją powierzchnię treyjąc sesję
     * zajętą. Pule buttonów się zmieniają, etc.
     *
     * @param lock status blokady
     */
    public void lockEditor(boolean lock);

    /**
     * Metoda pozwala ustawic wiadomość w oknie
     * edytora
     * 
     * @param msg Komunikat do wyświetlenia
     */
    public void setMessage(String msg);

    /**
     * Metoda wymusza zamknięcie edytora
     */
    public void closeEditor();

    /**
     * Metoda wymusza zamknięcie okna z
     * wyjątkiem.
     *
     * @param ex Wyjątek, który ma być rzucony w sesji podanej w edytorze.
     */
    public void closeEditor(EPrepaidException ex);

    /**
     * Zamykana edytor z tablicą sprzedanych
     * produktów.
     *
     * @param items Sprzedane produkty
     */
    public void closeEditor(IPrepaidItem.IPrepaidItemPrepaid[] items);

    /**
     * Zamykana edytor z tablicą sprzedanych
     * produktów.
     *
     * @param items Sprzedane produkty
     */
    public void closeEditor(IPrepaidItem.IPrepaidItemBill[] items);

    /**
     * Shows a button and binds the listener that is called when it is pressed.
     */
    public void btnEnable(ButtonType btnType, ActionListener actionListener);

    public void btnDisable(ButtonType btnType);

    public void btnDisableAll();

    /**
     * W dialogu edytora znajduje się klawiatura numeryczna.
     *
     * @param status 
     */
    public void keyPadEnable(boolean status);

    /**
     * W dialogu edytora znajduje się widget dla
     * skanera kodów kreskowych.
     *
     * @param status 
     */
    public void barcodeReaderEnable(boolean status);

    /**
     * setBarcodeMode switches input to the barcode reader widget.
     */
    public IEditAnswer getAnswerText(String question, boolean setBarcodeMode);

    public IEditAnswer getAnswerText(String question, boolean setBarcodeMode, String defaultAnswer);

    /**
     * useFocus is passed through to the editor, and its meaning is left to the implementation.
     */
    public IEditAnswer getAnswerNumber(String question, boolean useFocus);

    public IEditAnswer getAnswerNumber(String question, boolean useFocus, String defaultAnswer);

    /**
     * Prompts for a bank account number in IBAN form.
     */
    public IEditAnswer getIBAN(String question);

    public IEditAnswer getAnswerYesNo(String question);

    /**
     * Blocks until the cashier confirms with OK.
     */
    public void waitForOk();

    /**
     * Lets the cashier pick one of the options.
     */
    public IEditAnswer selectItem(String title, String[] options);
}
