/*
 * Callbacks a session uses to drive the item editor screen. Through it a session locks the editor,
 * shows messages, wires or disables buttons, switches the keypad and barcode reader, and asks for
 * text, numbers, yes/no answers or a choice from a list. The closeEditor overloads end editing
 * with nothing, an error, one prepaid item or several bills.
 */
package pl.com.galnolix.prepaid;

import java.awt.event.ActionListener;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidVisualEditorListener {

	public enum ButtonType {BTN_ACCEPT, BTN_YES, BTN_NO, BTN_CANCEL, BTN_CLOSE}
	/**
	 * Each answer reports OK or CANCEL and offers its value as text or as a number, so callers
	 * should check getAnswer before reading the value.
	 */
	public interface IEditAnswer {
		public String getAsText();
		public INumber getAsNumber();
		public EditAnswer getAnswer();
	}

	public enum EditAnswer {OK, CANCEL};
	
	public void lockEditor(boolean pLock);
	public void setMessage(String pMessage);

	public void closeEditor();
	public void closeEditor(EPrepaidException pError );
	public void closeEditor(IPrepaidItem.IPrepaidItemPrepaid pItem);
	public void closeEditor(IPrepaidItem.IPrepaidItemBill[] pItems);

	/**
	 * The given ActionListener is attached to the enabled button.
	 */
	public void btnEnable(ButtonType pBtn, ActionListener pListener);
	public void btnDisable(ButtonType pBtn);
	public void btnDisableAll();

	
	public void keyPadEnable(boolean pTrue);
	public void barcodeReaderEnable(boolean pTrue);
	
	public IEditAnswer getAnswerText(String pTitle, boolean pIsPassword);
	public IEditAnswer getAnswerNumber(String pTitle, boolean pIsInteger);
	public IEditAnswer getAnswerYesNo(String pTitle);
	public void waitForOk();
	
	public IEditAnswer selectItem(String pTitle, String[] pItems);
	
}
