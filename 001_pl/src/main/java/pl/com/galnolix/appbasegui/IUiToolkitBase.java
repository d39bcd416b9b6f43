/*
 * Basic dialog services: blocking progress dialogs, information, error and question messages, a
 * program info box, a panel shown inside a dialog, and the screen size.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Dimension;

import javax.swing.JPanel;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

public interface IUiToolkitBase {
	/**
	 * Both progress factories return a TUiBlockingListener; the second one also takes a ready-made
	 * break button.
	 */
	abstract public TUiBlockingListener createBlockingProgressDialog(String text, int maxValue, boolean infiniteProgress, boolean showBreakButton, boolean showAbortButton, boolean showInfoButton);

	abstract public TUiBlockingListener createBlockingProgressDialogWithBreakButton(String text, int maxValue, boolean infiniteProgress, boolean showBreakButton, boolean showAbortButton, boolean showInfoButton, TIconedKeyButton breakButton);
	
	
	abstract public void showInfoMessage(String caption, String message);
	
	/**
	 * Shows a message with one labelled check box whose starting state is given, and returns a
	 * boolean.
	 */
	abstract public boolean showInfoMessageWithCheckBox(String caption, String message, String option, boolean initiallyChecked);
	
	abstract public void showInfoMessageWithOkButton(String caption, String message);
	
	abstract public void showErrorMessage(String caption, String message, Exception exception);
	
	
	abstract public void showErrorMessage(String caption, String message);
	
	abstract public void showProgramInfo(IVirtualIcon okButtonIcon, IVirtualKey okButton,
			String mainInfo, String version, String versionInfo,
			String licenceInfo);

	/**
	 * Question dialogs answer with IUiToolkit.AnswerType; the option variant adds an ok key, its
	 * icon and an option label.
	 */
	abstract public IUiToolkit.AnswerType showQuestion(String caption,		
			String message)
			;
	abstract public IUiToolkit.AnswerType showQuestionWithOption(String caption,
			String message, IVirtualKey okButton, IVirtualIcon okButtonIcon, String optionName)
			;

	abstract public void showPanelInDialog(String caption, JPanel panel);

	abstract public Dimension getScreenSize();

}
