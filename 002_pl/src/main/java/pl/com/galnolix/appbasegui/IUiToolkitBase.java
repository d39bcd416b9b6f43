/*
 * Base UI operations for the applet. It creates blocking progress dialogs that return a
 * TUiBlockingListener, shows info, error and program-info messages, asks questions answered with
 * IUiToolkit.AnswerType, shows a panel in a dialog and reports the screen size.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Interfejs parametrów odpowiedzialnych za wygląd apletu.
 */
public interface IUiToolkitBase {

    /* KOMPONENTY */
    public TUiBlockingListener createBlockingProgressDialog(String msg, int maxprogress, boolean canbreak, boolean canestimate, boolean canshowpopups, boolean xml);

    /**
     * Same as createBlockingProgressDialog, plus a key button passed in for breaking off the
     * operation.
     */
    public TUiBlockingListener createBlockingProgressDialogWithBreakButton(String msg, int maxprogress, boolean canbreak, boolean canestimate, boolean canshowpopups, boolean xml, TIconedKeyButton icon);


    public void showInfoMessage(String title, String msg);

    /**
     * Unlike the other info messages this returns a boolean, with checked as the checkbox's
     * initial state.
     */
    public boolean showInfoMessageWithCheckBox(String title, String msg, String label, boolean checked);

    public void showInfoMessageWithOkButton(String title, String msg);

    public void showErrorMessage(String title, String msg, Exception ex);

    public void showErrorMessageWithList(String title, String msg1, List<String> exceptionMessages);

    public void showErrorMessage(String title, String msg);

    /**
     * Komunikat o wersji programu.
     */
    public void showProgramInfo(IVirtualIcon icon, IVirtualKey key, String title, String product, String developer, String supporter);

    /**
     * Each showQuestion overload returns one AnswerType value. The richer overloads add a dialog
     * icon or custom yes-button text and icons.
     */
    public IUiToolkit.AnswerType showQuestion(String title, String msg);

    public IUiToolkit.AnswerType showQuestion(String title, String msg, IVirtualKey diBoxIcon);

    public IUiToolkit.AnswerType showQuestion(String title, String msg, IVirtualIcon yesesicon, String yestext, String yesdesc, IVirtualIcon redirecticon);

    public IUiToolkit.AnswerType showQuestionWithOption(String title, String msg, IVirtualKey diBoxIcon, IVirtualIcon optionicon, String optiontext);

    public void showPanelInDialog(String title, JPanel panel);
    public Dimension getScreenSize();
}
