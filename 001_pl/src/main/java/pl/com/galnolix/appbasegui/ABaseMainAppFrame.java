package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.soundsource.ISoundSource;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import pl.com.galnolix.utilities.swing.visualkeypad.TVisualKeypadFactory;
import pl.com.galnolix.utilities.swing.visualkeypad.VisualKeypadException;
import pl.com.galnolix.utilities.systemclock.ISystemClock;
import pl.com.galnolix.utilities.systemclock.TSystemClockFactory;

/**
 * Bazowa klasa okna głównego dla aplikacji z wykorzystaniem framework'a
 * GalnolixBasics.
 */
public abstract class ABaseMainAppFrame extends TBaseFrame implements IUiToolkit {

	private static final long serialVersionUID = 1L;
	/**
	 * Dziennik zdarzeń.
	 */
	private IEventJournal locLog = null;

	/**
	 * Zegar programu.
	 */
	private ISystemClock locTimer = null;

	/**
	 * Programowana klawiatura/kontroler zdarzeń spoza okna programu
	 */
	private IProgrammableKeyboard locKbd = null;

	/**
	 * Aktualnie zadeklarowane środowisko interfejsu użytkownika. Jesli równa
	 * _null_ to interfejs zajęty przez formę ekranu powitalnego.
	 */
	protected TSingleUiEnvironment tmpUiEnv = null;

	/**
	 * Schowek kontekstowy.
	 */
	private TContextClipboard locClipboard = null;

	/**
	 * Flaga: czy pokazywanie zakladek ma uzywac wersji synchronizowanej z
	 * Event Dispatch Thread.
	 */
	private boolean locEventDispatchThreadSynchronize = false;

	/**
	 * Konstruktor klasy.
	 * 
	 * @param log
	 *            Dziennik zdarzeń.
	 * @param locKbd
	 *            Programowana klawiatura systemowa.
	 */
	protected ABaseMainAppFrame(IEventJournal log,
			IProgrammableKeyboard locKbd) {
		// usstaw icone okna glownego
		if (getIconApplication() != null)
			super.setIconImage(getIconApplication().getImage());
		// utwórz zegar ekranowy
		locTimer = TSystemClockFactory.createSystemClock(true);
		locLog = log;
		this.locKbd = locKbd;
		// zarejestruj listener zdarzen okna
		this.addWindowFocusListener(new WindowFocusListener() {
			public void windowGainedFocus(WindowEvent e) {
				if (tmpUiEnv != null)
					tmpUiEnv.focusGained();
			}

			public void windowLostFocus(WindowEvent e) {
				if (tmpUiEnv != null)
					tmpUiEnv.focusLost();
			}
		});
	}

	//
	// IUiToolkit
	//

	/**
	 * Metoda zwraca wymiary ekranu -- piksele.
	 */
	public Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * Metoda pokazuje okienko z informacją oraz polem-checkbox'em.
	 * 
	 * @param caption
	 *            Tytuł okna lub _null_.
	 * @param text
	 *            Treść informacji.
	 * @param fieldCaption
	 *            Tytul checkBox'a
	 * @param isSelected
	 *            czy checkBox ma byc zaznaczony(true) czy nie(false)
	 * @return stan checkBox'a po zamknieciu okna
	 */
	public boolean showInfoMessageWithCheckBox(String caption, String text,
			String fieldCaption, boolean isSelected) {

		// utworz dialog
		TSimpleDialogWithCheckBox locDlg = new TSimpleDialogWithCheckBox(this,
				caption, text, fieldCaption, isSelected,
				TCommonVirtualKeys.Std_Cancel, new Font("Default",
						Font.PLAIN, 12), getKeyboard());
		// setVisible blocks until the dialog closes. The checkbox state is read after dispose, so
		// it must not depend on the dialog still being displayed.
		locDlg.setVisible(true);
		locDlg.dispose();
		return locDlg.getCheckBoxState();

	}

	/**
	 * Metoda pokazuje okienko błędu.
	 * 
	 * @param caption
	 *            Tytuł formy.
	 * @param error
	 *            Treść komunikatu.
	 * @param e
	 *            Wyjątek, który przerwał pracę operatora.
	 */
	public void showErrorMessage(final String caption, final String error,
			final Exception e) {
		// log'u blad
		getLog().logEvent(Level.WARNING, error);

		// odtworz dzwiek bledu
		ISoundSource source = getSoundSource();
		if (source != null) {
			source.playSound(ISoundSource.SoundType.st_Error);
		}

		// okno pokazywane w watku zdarzen GUI
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEMessageBox(caption, error, e,
							TVEMessageBox.Style.CANCEL, getLabelFont(),
							TCommonIconResource.MB_ERROR,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard(), getErrorMsgBlinking()), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			// Exceptions from invokeAndWait are swallowed. The error has already been logged and
			// sounded, so only the window itself is lost.
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, error, e,
								TVEMessageBox.Style.CANCEL, getLabelFont(),
								TCommonIconResource.MB_ERROR,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(),
								getErrorMsgBlinking());
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje okienko błędu ze zmianą skali wyglądu przycisków
	 * 
	 * @param caption
	 *            Tytuł okna.
	 * @param error
	 *            Treść komunikatu.
	 * @param e
	 *            Wyjątek, który przerwał pracę operatora.
	 * @param scale
	 *            Skala przycisków.
	 */
	public void showErrorMessageWithScale(final String caption, final String error,
			final Exception e, final int scale) {
		// log'u blad
		getLog().logEvent(Level.WARNING, error);

		// odtworz dzwiek bledu
		ISoundSource source = getSoundSource();
		if (source != null) {
			source.playSound(ISoundSource.SoundType.st_Error);
		}

		// okno pokazywane w watku zdarzen GUI
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEMessageBox(caption, error, e,
							TVEMessageBox.Style.CANCEL, getLabelFont(),
							TCommonIconResource.MB_ERROR,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard(), scale, getErrorMsgBlinking()), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, error, e,
								TVEMessageBox.Style.CANCEL, getLabelFont(),
								TCommonIconResource.MB_ERROR,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), scale, getErrorMsgBlinking());
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje okienko błędu.
	 * 
	 * @param caption
	 *            Tytuł formy.
	 * @param error
	 *            Treść komunikatu.
	 */
	public void showErrorMessage(final String caption, final String error) {
		// log'u blad
		getLog().logEvent(Level.WARNING, error);
		// odtworz dzwiek bledu
		ISoundSource source = getSoundSource();
		if (source != null) {
			source.playSound(ISoundSource.SoundType.st_Error);
		}
		// okno pokazywane w watku zdarzen GUI
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEMessageBox(caption, error, null,
							TVEMessageBox.Style.CANCEL, getLabelFont(),
							TCommonIconResource.MB_ERROR,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard(), getErrorMsgBlinking()), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, error,
								null, TVEMessageBox.Style.CANCEL,
								getLabelFont(), TCommonIconResource.MB_ERROR,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), getErrorMsgBlinking());
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje okienko błędu ze zmianą skali wyglądu przycisków
	 * 
	 * @param caption
	 *            Tytuł okna.
	 * @param error
	 *            Treść komunikatu.
	 * @param scale
	 *            The scale.
	 */
	public void showErrorMessageWithScale(final String caption, final String error, final int scale) {
		// log'u blad
		getLog().logEvent(Level.WARNING, error);
		// odtworz dzwiek bledu
		ISoundSource source = getSoundSource();
		if (source != null) {
			source.playSound(ISoundSource.SoundType.st_Error);
		}
		// okno pokazywane w watku zdarzen GUI
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEMessageBox(caption, error, null,
							TVEMessageBox.Style.CANCEL, getLabelFont(),
							TCommonIconResource.MB_ERROR,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard(), scale, getErrorMsgBlinking()), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, error,
								null, TVEMessageBox.Style.CANCEL,
								getLabelFont(), TCommonIconResource.MB_ERROR,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), scale, getErrorMsgBlinking());
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje okienko informacji.
	 * 
	 * @param caption
	 *            Tytuł okna.
	 * @param info
	 *            Treść informacji.
	 */
	public void showInfoMessage(final String caption, final String info) {
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEMessageBox(caption, info, null,
							TVEMessageBox.Style.CANCEL, getLabelFont(),
							TCommonIconResource.MB_INFORMATION,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard(), false), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, info,
								null, TVEMessageBox.Style.CANCEL,
								getLabelFont(),
								TCommonIconResource.MB_INFORMATION,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), false);
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje okienko informacji ze zmianą skali wyglądu przycisków
	 * 
	 * @param caption
	 *            Tytuł okna.
	 * @param info
	 *            Treść informacji.
	 * @param scale
	 *            współczynnik skalowania przycisków (100% - normal)
	 */
	public void showInfoMessageWithScale(final String caption, final String info, final int scale) {
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEMessageBox(caption, info, null,
							TVEMessageBox.Style.CANCEL, getLabelFont(),
							TCommonIconResource.MB_INFORMATION,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard(), scale, false), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, info,
								null, TVEMessageBox.Style.CANCEL,
								getLabelFont(),
								TCommonIconResource.MB_INFORMATION,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), scale, false);
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje okienko informacji z przyciskiem Ok.
	 * 
	 * @param caption
	 *            Tytuł okna.
	 * @param info
	 *            Treść informacji.
	 */
	public void showInfoMessageWithOkButton(final String caption, final String info) {
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEMessageBox(caption, info, null,
							TVEMessageBox.Style.OK, getLabelFont(),
							TCommonIconResource.MB_INFORMATION,
							TCommonVirtualKeys.Std_Ok,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard(), false), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, info,
								null, TVEMessageBox.Style.OK, getLabelFont(),
								TCommonIconResource.MB_INFORMATION,
								TCommonVirtualKeys.Std_Ok,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), false);
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje okienko informacji z przyciskiem Ok (skalowanym)
	 * 
	 */
	public void showInfoMessageWithOkButtonWithScale(final String caption, final String info, final int scale) {
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEMessageBox(caption, info, null,
							TVEMessageBox.Style.OK, getLabelFont(),
							TCommonIconResource.MB_INFORMATION,
							TCommonVirtualKeys.Std_Ok,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard(), scale, false), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, info,
								null, TVEMessageBox.Style.OK, getLabelFont(),
								TCommonIconResource.MB_INFORMATION,
								TCommonVirtualKeys.Std_Ok,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), scale, false);
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Ostatni wybór użytkownika w oknie pytania.
	 */
	private TVEMessageBox.Selection sel;

	/**
	 * Metoda pokazuje okienko z pytaniem.
	 * 
	 * @param caption
	 *            Tytuł okna lub _null_.
	 * @param question
	 *            Treść pytania.
	 */
	public AnswerType showQuestion(final String caption, final String question) {
		// The answer is reset to NO before the dialog is shown. If invokeAndWait fails or is
		// interrupted, the swallowed exception leaves NO, so the method never reports YES without
		// a real selection.
		sel = TVEMessageBox.Selection.NO;
		if (EventQueue.isDispatchThread()) {
			TVEMessageBox mb = new TVEMessageBox(caption, question, null,
					TVEMessageBox.Style.YESNO, getLabelFont(),
					TCommonIconResource.MB_QUESTION,
					TCommonVirtualKeys.Std_Cancel,
					TCommonVirtualKeys.Std_Ok, this, getKeyboard(), false);
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(mb,
					false, true);
			f.setVisible(true);
			f.dispose();
			sel = mb.getUserSelection();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, question,
								null, TVEMessageBox.Style.YESNO,
								getLabelFont(), TCommonIconResource.MB_QUESTION,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), false);
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
						// sel is a field rather than a local so the event-thread runnable can pass
						// the selection back. Two questions asked from different threads at the
						// same time would share this field.
						sel = mb.getUserSelection();
					}
				});
			} catch (Exception ex) {
			}
		}
		// Any selection other than YES, including a closed dialog, is returned as NO.
		if (sel == TVEMessageBox.Selection.YES) {
			return AnswerType.YES;
		}

		return AnswerType.NO;
	}

	public AnswerType showQuestionWithScale(final String caption,
 final String question, final int scale) {
		// The answer is reset to NO first, so a failed invokeAndWait is returned as NO.
		sel = TVEMessageBox.Selection.NO;
		if (EventQueue.isDispatchThread()) {
			TVEMessageBox mb = new TVEMessageBox(caption, question, null,
					TVEMessageBox.Style.YESNO, getLabelFont(),
					TCommonIconResource.MB_QUESTION,
					TCommonVirtualKeys.Std_Cancel,
					TCommonVirtualKeys.Std_Ok, this, getKeyboard(), scale, false);
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(mb,
					false, true);
			f.setVisible(true);
			f.dispose();
			sel = mb.getUserSelection();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(caption, question,
								null, TVEMessageBox.Style.YESNO,
								getLabelFont(), TCommonIconResource.MB_QUESTION,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard(), scale, false);
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
						sel = mb.getUserSelection();
					}
				});
			} catch (Exception ex) {
			}
		}
		if (sel == TVEMessageBox.Selection.YES) {
			return AnswerType.YES;
		}

		return AnswerType.NO;
	}

	/**
	 * Metoda pokazuje okienko z pytaniem oraz dodatkową opcją.
	 * 
	 * @param caption
	 *            Tytuł okna lub _null_.
	 * @param quest
	 *            Treść pytania.
	 * @param item1
	 *            Klucz wirtualny opcji.
	 * @param icon1
	 *            Ikona opcji.
	 * @param text1
	 *            Treść opcji.
	 */
	public AnswerType showQuestionWithOption(
		final String caption, final String quest,
		final IVirtualKey item1, final IVirtualIcon icon1,
		final String text1) {
		sel = TVEMessageBox.Selection.NO;
		if (EventQueue.isDispatchThread()) {
			TVEMessageBox mb = new TVEMessageBox(
				caption, quest, null,
				TVEMessageBox.Style.YESNO,
				getLabelFont(),
				TCommonIconResource.MB_QUESTION,
				TCommonVirtualKeys.Std_Cancel,
				TCommonVirtualKeys.Std_Ok,
				this, getKeyboard(),
				item1, icon1, text1, false);
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(mb,
					false, true);
			f.setVisible(true);
			f.dispose();
			sel = mb.getUserSelection();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEMessageBox mb = new TVEMessageBox(
							caption, quest,
							null,
							TVEMessageBox.Style.YESNO,
							getLabelFont(),
							TCommonIconResource.MB_QUESTION,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok,
							ABaseMainAppFrame.this, getKeyboard(),
							item1, icon1, text1, false);
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								mb, false, true);
						f.setVisible(true);
						f.dispose();
						sel = mb.getUserSelection();
					}
				});
			} catch (Exception ex) {
			}
		}
		// A selection outside YES, NO and OPTION1 falls through to the final NO.
		switch (sel) {
			case YES:
				return AnswerType.YES;
			case NO:
				return AnswerType.NO;
			case OPTION1:
				return AnswerType.OPTION1;
		}
		return AnswerType.NO;
	}

	/**
	 * Metoda pokazuje informację o programie.
	 * 
	 * @param icon
	 *            Ikona aplikacji.
	 * @param key
	 *            Klucz wirtualny używany do zamknięcia formy.
	 * @param title
	 *            Tytuł.
	 * @param subtitle
	 *            Podtytuł.
	 * @param info1
	 *            Opis 1.
	 * @param info2
	 *            Opis 2.
	 */
	public void showProgramInfo(
		IVirtualIcon icon,
		IVirtualKey key,
		String title, String subtitle, String info1,
		String info2) {
		IVisualEditor editor = new TProgramInfo(
			this,
			TCommonIconResource.GALNOLIX,
			icon,
			key,
			title,
			subtitle,
			info1,
			info2);
		showVisualEditorAsModalDialogDoNothingOnClose(editor, true);
	}

	/**
	 * Metoda pokazuje informację o programie.
	 * 
	 * @param icon
	 *            Ikona aplikacji.
	 * @param key
	 *            Klucz wirtualny używany do zamknięcia formy.
	 * @param title
	 *            Tytuł.
	 * @param subtitle
	 *            Podtytuł.
	 * @param info1
	 *            Opis 1.
	 * @param info2
	 *            Opis 2.
	 * @param info3
	 *            dodatkowy opis.
	 */
	public void showProgramInfo(
		IVirtualIcon icon,
		IVirtualKey key,
			String title, String subtitle, String info1,
			String info2, String info3) {
		IVisualEditor editor = new TProgramInfo(
			this,
			TCommonIconResource.GALNOLIX,
			icon,
			key,
			title,
			subtitle,
			info1,
			info2,
			info3);
		showVisualEditorAsModalDialogDoNothingOnClose(editor, true);
	}

	/**
	 * Metoda pokazuje informację o programie.
	 * 
	 * @param iconButton
	 *            Przycisk imitujący ikonę aplikacji.
	 * @param key
	 *            Klucz wirtualny używany do zamknięcia formy.
	 * @param title
	 *            Tytuł.
	 * @param subtitle
	 *            Podtytuł.
	 * @param info1
	 *            Opis 1.
	 * @param info2
	 *            Opis 2.
	 */
	public void showProgramInfo(
		TIconedKeyButton iconButton,
		IVirtualKey key,
		String title, String subtitle, String info1,
		String info2) {
		IVisualEditor editor = new TProgramInfo(
			this,
			TCommonIconResource.GALNOLIX,
			iconButton,
			key,
			title,
			subtitle,
			info1,
			info2);
		showVisualEditorAsModalDialogDoNothingOnClose(editor, true);
	}

	/**
	 * Metoda wyświetla formę z listą wyboru oraz opcjami
	 * AkceptujWszystko - AkceptujNic.
	 * 
	 * @param source
	 *            Źródło danych do listy.
	 * @param title
	 *            Tytuł formy.
	 * @param listFont
	 *            Czcionka listy.
	 * @param allIcon
	 *            Ikona do przycisku akceptuj wszystko.
	 * @param noneIcon
	 *            Ikona do przycisku akceptuj nic.
	 */
	public void showSelectBox(
		final ISelectableDataModel source, final String title,
			final Font listFont, final IVirtualIcon allIcon,
		final IVirtualIcon noneIcon) {
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVESelectBox(source,
							title,
							listFont,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok,
							TCommonVirtualKeys.Std_AcceptAll,
							TCommonVirtualKeys.Std_AcceptNone,
							allIcon,
							noneIcon, this, getKeyboard()), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVESelectBox sb = new TVESelectBox(
							source,
							title,
							listFont,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok,
							TCommonVirtualKeys.Std_AcceptAll,
							TCommonVirtualKeys.Std_AcceptNone,
							allIcon,
							noneIcon,
							ABaseMainAppFrame.this, getKeyboard());
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								sb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje okienko z dodatkowym panelem.
	 * 
	 * @param caption
	 *            Tytuł okna.
	 * @param pan
	 *            Dodatkowy panel.
	 */
	public void showPanelInDialog(final String caption, final JPanel pan) {
		if (EventQueue.isDispatchThread()) {
			IEditorForm f = this.createVisualEditorAsDialogDisposeOnClose(
					new TVEDialog(caption, pan, TVEDialog.Style.CANCEL,
							TCommonVirtualKeys.Std_Cancel,
							TCommonVirtualKeys.Std_Ok, this,
							getKeyboard()), false, true);
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TVEDialog sb = new TVEDialog(caption, pan,
								TVEDialog.Style.CANCEL,
								TCommonVirtualKeys.Std_Cancel,
								TCommonVirtualKeys.Std_Ok,
								ABaseMainAppFrame.this, getKeyboard());
						IEditorForm f = createVisualEditorAsDialogDisposeOnClose(
								sb, false, true);
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda tworzy kontrolę wewnętrzną formy edycyjnej w postaci okna
	 * dialogowego.
	 * 
	 * @param ve
	 *            Edytor, który będzie znajdował się wewnątrz formy powstałej na
	 *            skutek wywołania metody.
	 * @param showIco
	 *            Flaga ikony dialogu (nieuzywana).
	 * @param isModal
	 *            Flaga - dialog modalny.
	 * @return Forma edycyjna.
	 */
	protected IEditorForm createVisualEditorAsDialogDisposeOnClose(
		IVisualEditor ve, boolean showIco, boolean isModal) {
		// showIco is not used. Only the modal flag is applied to the created dialog.
		TEdDialog dlg = TEdDialog.createDisposeOnClose(this, this, ve);
		dlg.setModal(isModal);
		return createDialogAsEditorForm(dlg);
	}

	/**
	 * Metoda tworzy kontrolę wewnętrzną formy edycyjnej w postaci okna
	 * dialogowego.
	 * 
	 * @param ve
	 *            Edytor, który będzie znajdował się wewnątrz formy powstałej na
	 *            skutek wywołania metody.
	 * @param showIco
	 *            Flaga ikony dialogu (nieuzywana).
	 * @param isModal
	 *            Flaga - dialog modalny.
	 * @return Forma edycyjna.
	 */
	protected IEditorForm createVisualEditorAsDialogNothingOnClose(
		IVisualEditor ve, boolean showIco, boolean isModal) {
		TEdDialog dlg = TEdDialog.createDoNothingOnClose(this, this, ve);
		dlg.setModal(isModal);
		return createDialogAsEditorForm(dlg);
	}

	/**
	 * Metoda pomocnicza tworzy forme edycyjną z dialogiem jako kontrolowanym
	 * obiektem.
	 * 
	 * @param dlg
	 *            Dialog kontrolowany.
	 * @return Forma edycyjna.
	 */
	protected IEditorForm createDialogAsEditorForm(JDialog dlg) {
		return new TDialogToEditorForm(dlg);
	}

	/**
	 * Metoda pokazuje edytor jako modalne okno dialogowe z operacją
	 * DISPOSE_ON_CLOSE.
	 * 
	 * @param ve
	 *            Pokazywany edytor.
	 * @param showIco
	 *            Flaga ikony dialogu.
	 */

	public void showVisualEditorAsModalDialogDisposeOnClose(IVisualEditor ve, boolean showIco) {
		// The form is created on the calling thread; only showing and disposing it is moved to the
		// event thread.
		final IEditorForm f = createVisualEditorAsDialogDisposeOnClose(ve, showIco,
				true);
		if (EventQueue.isDispatchThread()) {
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda pokazuje edytor jako modalne okno dialogowe z operacją
	 * DoNothingOnClose.
	 * 
	 * @param ve
	 *            Pokazywany edytor.
	 * @param showIco
	 *            Flaga ikony dialogu.
	 */
	public void showVisualEditorAsModalDialogDoNothingOnClose(IVisualEditor ve, boolean showIco) {
		final IEditorForm f =
				createVisualEditorAsDialogNothingOnClose(ve, showIco, true);
		if (EventQueue.isDispatchThread()) {
			f.setVisible(true);
			f.dispose();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						f.setVisible(true);
						f.dispose();
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Metoda tworzy edytor wartości numerycznej.
	 * 
	 * @param caption
	 *            Tytuł edytora.
	 * @param descr
	 *            Objaśnienie.
	 * @param initial
	 *            Wartość początkowa.
	 * @param acceptAction
	 *            Opcjonalna akcja akceptacji.
	 * @param digit1
	 *            Liczba cyfr w części całkowitej liczby.
	 * @param digit2
	 *            Liczba cyfr w części ułamkowej liczby.
	 * @param allowNegative
	 *            Flaga: Wartość może być ujemna.
	 * @param canBeBlank
	 *            Flaga: Dopuscic pusta wartosc.
	 * @param barcodeDevice
	 *            Czytnik kodów kreskowych lub _null_.
	 * @param receiveBarcode
	 *            Flaga: sygnalizuje, ze skaner ma dzialac.
	 * @param magReaderDevice
	 *            Czytnik kart magnetycznych lub _null_.
	 * @param receiveMagCard
	 *            Flaga: sygnalizuje, ze czytnik kart magnetycznych ma
	 *            dzialac.
	 * @param callKeyVirtual
	 *            Klucz wywołania ekranu.
	 * @param callIcon
	 *            Ikona wywołania ekranu.
	 * @param font
	 *            Czcionka elementów edytora.
	 * @param KbdScale
	 *            skala wyswietlania klawiatury numerycznej
	 * @return Edytor wartości numerycznej.
	 */
	public IVisualEditor createNumericValueEditor(String caption, String descr, INumber initial,
		INumberAcceptAction acceptAction, int digit1, int digit2, boolean allowNegative,
		boolean canBeBlank, IBarcodeReader barcodeDevice, boolean receiveBarcode,
		IMsrReader magReaderDevice, boolean receiveMagCard, IVirtualKey callKeyVirtual,
		IVirtualIcon callIcon, Font font, int KbdScale) {
		return TVENumberValueEdit.create(this, caption, descr, initial,
			acceptAction, digit1, digit2, allowNegative, canBeBlank, barcodeDevice,
			receiveBarcode, magReaderDevice, receiveMagCard, callKeyVirtual,
			callIcon, font, KbdScale);
	}

	/**
	 * Metoda tworzy klawiaturę numeryczną.
	 * 
	 * @param listener
	 *            Obsługa zdarzeń (MUSI BYC!)
	 * @param activator
	 *            Komponent, który będzie otrzymywał zdarzenia aktywacji
	 *            przycisków klawiatury.
	 * @param alla
	 *            Flago - Klawiatura ma więcej przycisków niż zwykle.
	 * @param bullet
	 *            Czy ma pokazywac legende
	 * @param ecapeOn
	 *            Czy ma pokazywac przycisk escape
	 * 
	 * @return Klawiatura numeryczna.
	 * @throws VisualKeypadException 
	 */
	public IVisualKeypad createNumKeypad(
		IVisualKeypad.IKeypadListener listener,
		Component activator, boolean alla, boolean bullet,
			boolean ecapeOn) throws VisualKeypadException {
		return TVisualKeypadFactory.createNumericKeypad(
			listener, activator,
			alla, bullet, ecapeOn,
			this.getNumKbdScaleFactor(),
			new TKeypadIconProvider(),
			getNumericTextFieldFont());
	}
	
	/**
	 * Metoda tworzy klawiaturę numeryczną.
	 * 
	 * @param listener
	 *            Obsługa zdarzeń.
	 * @param activator
	 *            Komponent, który będzie otrzymywał zdarzenia aktywacji
	 *            przycisków klawiatury.
	 * @param alla
	 *            Flago - Klawiatura ma więcej przycisków niż zwykle.
	 * @param bullet
	 *            Czy ma pokazywac legende
	 * @param ecapeOn
	 *            Czy ma pokazywac przycisk escape
	 * @param scale
	 *            skala przyciskow 
	 * @param KbdFont
	 * 			  czionka klawiatury           
	 * @return Klawiatura numeryczna.
	 * @throws VisualKeypadException 
	 */
	public IVisualKeypad createNumKeypad(
		IVisualKeypad.IKeypadListener listener,
		Component activator, boolean alla, boolean bullet,
			boolean ecapeOn, int scale, Font KbdFont) throws VisualKeypadException {
		return TVisualKeypadFactory.createNumericKeypad(
			listener, activator,
			alla, bullet, ecapeOn,
			scale,
			new TKeypadIconProvider(),
			KbdFont);
	}

	/**
	 * Metoda tworzy klawiaturę alfa.
	 * 
	 * @param listener
	 *            Obsługa zdarzeń.
	 * @param activator
	 *            Komponent, który będzie otrzymywał zdarzenia aktywacji
	 *            przycisków klawiatury.
	 * 
	 * @return Klawiatura alfa.
	 * @throws VisualKeypadException 
	 */
	public IVisualKeypad createAlfaKeypad(
		IVisualKeypad.IKeypadListener listener,
			Component activator) throws VisualKeypadException {
		return TVisualKeypadFactory.createAlfaKeypad(
			listener, activator,
			getNumKbdScaleFactor(),
			getEditorFormPrimaryButtonFont(),
			new TKeypadIconProvider());
	}

	/**
	 * Metoda tworzy klawiaturę alfanumeryczną.
	 * 
	 * @param listener
	 *            Obsługa zdarzeń.
	 * @param activator
	 *            Komponent, który będzie otrzymywał zdarzenia aktywacji
	 *            przycisków klawiatury.
	 * @param alla
	 *            Flago - Klawiatura ma więcej przycisków niż zwykle.
	 * @param bullet
	 *            Czy ma pokazywac legende
	 * @param ecapeOn
	 *            Czy ma pokazywac przycisk escape
	 * 
	 * @return Klawiatura alfanumeryczna.
	 * @throws VisualKeypadException 
	 */
	public IVisualKeypad createAlfaNumKeypad(
		IVisualKeypad.IKeypadListener listener,
		Component activator, boolean alla, boolean bullet,
			boolean ecapeOn) throws VisualKeypadException {
		return TVisualKeypadFactory.createAlfaNumKeypad(
			listener, activator,
			alla, bullet, ecapeOn,
			this.getNumKbdScaleFactor(),
			new TKeypadIconProvider(),
			this.getEditorFormPrimaryButtonFont());
	}

	public IVisualKeypad createAlfaNumKeypadUnPressed(
		IVisualKeypad.IKeypadListener listener,
		Component activator, boolean alla, boolean bullet,
			boolean ecapeOn) throws VisualKeypadException {
		return TVisualKeypadFactory.createAlfaNumKeypadNoBorders(
			listener, activator,
			alla, bullet, ecapeOn,
			this.getNumKbdScaleFactor(),
			new TKeypadIconProvider(true),
			this.getEditorFormPrimaryButtonFont());
	}

    /**
     * Metoda tworzy klawiaturę z kursorami.
     * 
     * @param layout Rozkład przycisków.
     * @param listener Obsługa zdarzeń.
     * @return Klawiatura.
	 * @throws VisualKeypadException 
     */
    public IVisualKeypad createCursorsKeypad(IVisualKeypad.KeypadCursorsLayout layout, IVisualKeypad.IKeypadListener listener) throws VisualKeypadException {
    	return TVisualKeypadFactory.createCursorsKeypad(layout, listener,
    			this.getNumKbdScaleFactor(),
    			new TKeypadIconProvider(), this.getEditorFormPrimaryButtonFont());
    }

    /**
	 * Metoda tworzy standardowe pole tekstowe liczby. Ustawia standardowa
	 * czcionkę i ustawia tryb wyrównania do prawej.
	 * 
	 * @param p
	 *            Liczba miejsc po przecinku.
	 * @param l
	 *            Szerokość pola.
	 * @return Gotowe pole liczby.
	 */
	public TNumberField createDefaultNumberField(int p, int l) {
		// This builds a display pattern with p decimal places. For example, p = 2 gives "0.00",
		// and p <= 0 gives "0".
		String fStr = "0";
		if (p > 0) {
			fStr += ".";
			for (int k = 0; k < p; k++)
				fStr += "0";
		}

		TNumberField nf = new TNumberField(l);
		nf.setDecimal(p);
		nf.setFormat(fStr);
		nf.setFont(getNumericTextFieldFont());
		nf.setHorizontalAlignment(SwingConstants.RIGHT);
		nf.setNumber(TNumbersFactory.createNumber(0));
		// The field is read-only and cannot take focus, so its value is set only from code.
		nf.setEditable(false);
		nf.setFocusable(false);
		return nf;
	}

	/**
	 * Metoda tworzy pole tekstowe liczby na podstawie podanego wzorca.
	 * 
	 * @param numberPicture
	 *            Stringowa reprezentacja "kształtu" liczby
	 * @return Gotowe pole liczby.
	 */
	public TNumberField createDefaultNumberField(String numberPicture) {
		return new TNumberField(numberPicture);
	}

	/**
	 * Metoda tworzy pole tekstowe o szerokosci 13 znakow wyrownane do prawej
	 * strony
	 * 
	 * @return Pole tekstowe
	 */
	public JTextField createRightAlignedNonFocusableTextField() {
		JTextField rv = new JTextField(13);
		rv.setFont(getNumericTextFieldFont());
		rv.setHorizontalAlignment(SwingConstants.RIGHT);
		rv.setEditable(false);
		rv.setFocusable(false);
		return rv;
	}

	/**
	 * Metoda tworzy standardowe pole tekstowe hasła. Ustawia standardową
	 * czcionkę i ustawia tryb wyrównania do prawej.
	 * 
	 * @return Gotowe pole hasła.
	 */
	public JPasswordField createDefaultPasswordField() {
		JPasswordField rv = new JPasswordField(13);
		rv.setFont(getNumericTextFieldFont());
		rv.setHorizontalAlignment(SwingConstants.RIGHT);
		rv.setEditable(false);
		rv.setFocusable(false);
		return rv;
	}

	/**
	 * Metoda zwraca zegar programu.
	 * 
	 * @return Zegar programu.
	 */
	public ISystemClock getTimer() {
		return locTimer;
	}

	/**
	 * Pomocnicza metoda do wyswietlania bieżacego TTabbedVEPane jako głównego
	 * panelu okna głównego.
	 * 
	 * @param pane
	 *            TTabbedVEPane do wyświetlenia.
	 */
	protected void showTabbedPane(JTabbedPane pane) {
		// A fresh JPanel with a BorderLayout replaces the content pane. This drops the background
		// panel that was shown before; removeTabbedPane puts it back.
		setContentPane(new JPanel());
		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(pane, "Center");
		// tmpUiEnv must not be null here. Unlike the other tab methods, this one does not check
		// it.
		if (tmpUiEnv.getNorthPanel() != null)
			getContentPane().add(tmpUiEnv.getNorthPanel(), BorderLayout.NORTH);
		this.validate();
		this.repaint();
	}

	/**
	 * Pomocnicza metoda dla usunięcia z panelu głównego okna głównego
	 * TTabbedVEPane.
	 * 
	 * @param pane
	 *            TTabbedPane do usunięcia.
	 */
	void removeTabbedPane(JTabbedPane pane) {
		getContentPane().remove(pane);
		// przywroc panel tla
		if (tmpUiEnv != null && tmpUiEnv.getBackgroundPanel() != null)
			setContentPane(tmpUiEnv.getBackgroundPanel());
		this.validate();
		this.repaint();
	}

	/**
	 * Ustawia flage okreslajaca, czy pokazywanie zakladek ma uzywac wersji
	 * synchronizowanej z Event Dispatch Thread.
	 */
	protected void setEventDispatchThreadSynchronize(boolean locEventDispatchThreadSynchronize) {
		this.locEventDispatchThreadSynchronize = locEventDispatchThreadSynchronize;
	}

	public int showVisualEditorAsTab(IVisualEditor ve, boolean activate) {
		// This flag chooses between the two tab paths. The synchronized path builds the whole tab
		// on the event thread, and it also reports failures that happen there.
		if (locEventDispatchThreadSynchronize) {
			return showVisualEditorAsTabSynchronized(ve, activate);
		} else {
			return showVisualEditorAsTabNormal(ve, activate);
		}
	}

	/**
	 * Metoda pokazuje edytor jako zakladkę w TTabbedVEPane.
	 * 
	 * @param ve
	 *            Pokazywany edytor.
	 */
	private int showVisualEditorAsTabNormal(IVisualEditor ve, boolean activate) {
		try {
			if (tmpUiEnv == null) {
				getLog().logEvent(Level.SEVERE, "Brak środowiska Ui podczas próby pokazania zakładki");
				return -1;
			}
			// Outside the event thread the editor is added to the tab pane on the calling thread;
			// only making it visible and activating it are handed to the event thread.
			final IEditorForm editor = tmpUiEnv.getTabbedPane().addVisualEditor(ve);
			if (EventQueue.isDispatchThread()) {
				editor.setVisible(true);
				if (activate)
					setTabAsActive(getTabCount() - 1);
			} else {
				try {
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							editor.setVisible(true);
						}
					});
					if (activate)
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								setTabAsActive(getTabCount() - 1);
							}
						});
				} catch (Exception ex) {
				}
			}
			// The returned index is getTabCount() - 1, on the assumption that the new editor was
			// appended as the last tab. Activation uses the same assumption.
			return getTabCount() - 1;
		} catch (EVisualEditingException e) {
			getLog().logEvent(Level.SEVERE, "Błąd podczas konstruowania zakładki", e);
			showErrorMessage(Messages.getInstance().getString("ABaseMainAppFrame.Blad"), Messages.getInstance().getString("ABaseMainAppFrame.Blad_podczas_konstruowania_okna"), e);
		}
		return -1;
	}

	/**
	 * Pokazuje edytor jako zakladkę w TTabbedVEPane, czekajac na dodanie
	 * zakladki w Event Dispatch Thread.
	 */
	private int showVisualEditorAsTabSynchronized(IVisualEditor ve, boolean activate) {
		try {
			if (tmpUiEnv == null) {
				getLog().logEvent(Level.SEVERE, "Brak środowiska Ui podczas próby pokazania zakładki");
				return -1;
			}
			if (EventQueue.isDispatchThread()) {
				// jesli zarzadanie pochodzi z EventDispatchThread to czekamy
				// tutaj
				IEditorForm editor = tmpUiEnv.getTabbedPane().addVisualEditor(ve);
				editor.setVisible(true);
				if (activate)
					setTabAsActive(getTabCount() - 1);
			} else {
				// jesli zarzadanie pochodzi z innego watku niz
				// EventDispatchThread to czekamy na wykonanie EventDispatchhread
				// az doda zakladke
				TLocAddVE r = new TLocAddVE(ve);
				// The tab is built inside the runnable, so an EVisualEditingException cannot reach
				// this thread directly. TLocAddVE keeps it in retE, and it is rethrown here so the
				// outer catch logs it and shows it.
				EventQueue.invokeAndWait(r);
				if (r.retE != null)
					throw r.retE;

				if (activate) {
					// czekamy jeszcze na wykonanie aktywacji
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							setTabAsActive(getTabCount() - 1);
						}
					});
				}
			}
			return getTabCount() - 1;
		} catch (Exception e) {
			getLog().logEvent(Level.SEVERE, "Błąd podczas konstruowania zakładki", e);
			showErrorMessage(Messages.getInstance().getString("ABaseMainAppFrame.Blad"), Messages.getInstance().getString("ABaseMainAppFrame.Blad_podczas_konstruowania_okna"), e);
		}
		return -1;
	}

	/**
	 * This runnable adds and shows an editor on the event thread. An EVisualEditingException is
	 * stored in retE instead of thrown, so the caller can read it after invokeAndWait returns.
	 */
	private class TLocAddVE implements Runnable {
		EVisualEditingException retE = null;
		IVisualEditor locVe = null;

		TLocAddVE(IVisualEditor ve) {
			locVe = ve;
		}

		public void run() {
			try {
				// This reads tmpUiEnv when the runnable runs, not when it was created. If the
				// environment is cleared in between, this throws a NullPointerException; the catch
				// here does not handle it, and the caller receives it wrapped by invokeAndWait.
				IEditorForm f = tmpUiEnv.getTabbedPane().addVisualEditor(locVe);
				f.setVisible(true);
			} catch (EVisualEditingException e) {
				retE = e;
			}
		}
	};

	TUiBlockingListener returned;

	/**
	 * Tworzy blokujace okno postepu akcji trwajacej w programie. Ustala
	 * standardowe teksty opisu.
	 * 
	 * @param title tekst do tytulu okienka
	 */

	public TUiBlockingListener createBlockingProgressDialog(final String title, final int timeOut,
			final boolean _showDescription, final boolean _showValue, final boolean _showProgress, final boolean block) {

		// returned is cleared first, so a failed invokeAndWait makes this method return null
		// instead of a listener left over from an earlier call.
		returned = null;
		if (EventQueue.isDispatchThread()) {
			TBlockingProgressDialog progress = new TBlockingProgressDialog(
					this, title, _showDescription, _showValue, _showProgress,
					Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"),
					Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
			return new TUiBlockingListener(progress, timeOut, block, 0);
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TBlockingProgressDialog progress = new TBlockingProgressDialog(
								ABaseMainAppFrame.this,
								title,
								_showDescription,
								_showValue,
								_showProgress,
								Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"),
								Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
						// The listener is built on the event thread and passed out through the
						// returned field. The caller reads it only after invokeAndWait has
						// returned.
						returned = new TUiBlockingListener(progress, timeOut, block, 0);
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// After an InterruptedException or InvocationTargetException this is null, so callers
			// must handle a null listener.
			return returned;
		}

	}

	public TUiBlockingListener createBlockingProgressAnimDialog(final String title, final int timeOut,
			 final boolean block) {
		// returned is cleared first, so a failed invokeAndWait makes this method return null
		// instead of a stale listener.
		returned = null;
		if (EventQueue.isDispatchThread()) {
			TBlockingProgressDialog progress = new TBlockingProgressDialog(
					this, title,
					Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"),
					Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
			return new TUiBlockingListener(progress, timeOut, block, 0);
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						TBlockingProgressDialog progress = new TBlockingProgressDialog(
								ABaseMainAppFrame.this, title,
								Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"),
								Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
						returned = new TUiBlockingListener(progress, timeOut, block, 0);
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return returned;
		}
	}


	/**
	 * Tworzy blokujace okno postepu akcji trwajacej w programie z przyciskiem
	 * przerwania.
	 * 
	 * @param title tekst do tytulu okienka
	 */

	public TUiBlockingListener createBlockingProgressDialogWithBreakButton(
		String title, final int timeOut, final boolean _showDescription,
		final boolean _showValue, final boolean _showProgress, boolean block,
		TIconedKeyButton btnBreak) {
		TBlockingProgressDialog progress = new TBlockingProgressDialog(
				this, title, _showDescription, _showValue, _showProgress,
				btnBreak,
				Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"),
				Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
		// Unlike the dialogs above, this one and the small variant below are built on the calling
		// thread. They pass 1000 as the last listener argument, where the other progress dialogs
		// pass 0.
		return new TUiBlockingListener(progress, timeOut, block, 1000);
	}

	/**
	 * Tworzy blokujace okno postepu akcji trwajacej w programie z przyciskiem
	 * przerwania, bez tekstow opisu.
	 * 
	 * @param title tekst do tytulu okienka
	 */
	public TUiBlockingListener createSmallBlockingProgressDialogWithBreakButton(String title, final int timeOut,
			boolean _showDescription, final boolean _showValue,
			final boolean _showProgress, boolean block,
			TIconedKeyButton btnBreak) {
		TBlockingProgressDialog progress = new TBlockingProgressDialog(
				this, title, _showDescription, _showValue, _showProgress,
				btnBreak, " ", " ");
		return new TUiBlockingListener(progress, timeOut, block, 1000);
	}

	/**
	 * 
	 * Podmienia interfejs uzytkownika na zdefiniowany w tmpUiEnv. Wyświetla w
	 * oknie
	 * głównym zakładki z menu Programu przypiętym do paska menu.
	 * 
	 */
	protected void showUiEnvironment() {
		if (tmpUiEnv != null) {
			this.setJMenuBar(tmpUiEnv.getMenuBar());
			setTitle(tmpUiEnv.getTitle());
			if (tmpUiEnv.getBackgroundPanel() != null)
				setContentPane(tmpUiEnv.getBackgroundPanel());
			tmpUiEnv.getTabbedPane().setParentFrame(this);

			if (tmpUiEnv.getTabbedPane().isVisible())
				tmpUiEnv.getTabbedPane().activateTabbedPane();
		}
	}

	/**
	 * Przywraca DomyślnyInterfejsUżytkownika.
	 * 
	 * @param message
	 *            komunikat do wyświetlenia w tytule .
	 * @param backGround
	 *            Panel tła wyświetlany w oknie głównym.
	 * @param closeActiveTabs
	 *            Flaga: Czy zamykać otwarte zakładki ekranów w TTabbedVEPane.
	 */
	protected void hideUiEnvironment(String message, ABaseWallpaperPanel backGround,
			boolean closeActiveTabs) {
		if (tmpUiEnv != null) {
			tmpUiEnv.getTabbedPane().deActivateTabbedPane();
			if (closeActiveTabs) {
				try {
					// When closing is forced, failures are logged and ignored, so switching to the
					// default interface still goes ahead.
					tmpUiEnv.getTabbedPane().close(true);
				} catch (Exception e) {
					locLog.logEvent(Level.SEVERE, "Błąd podczas zamykania interfejsu użytkownika", e);
				}
			}
		}
		setJMenuBar(null);
		setTitle(message);
		// backGround must not be null, because it is used without a check.
		backGround.setActive(true);
		setContentPane(backGround);
		// Clearing the environment marks the interface as held by the welcome screen. From then
		// on, the focus listeners and the null-checked tab methods do nothing.
		tmpUiEnv = null;
	}

	/**
	 * Przechodzi na następną zakładkę w TTabbedVEPane.
	 */
	public void loopSelectNextTab() {
		if (tmpUiEnv != null)
			tmpUiEnv.getTabbedPane().loopSelectNextTab();
	}

	/**
	 * Przechodzi na poprzednią zakładkę w TTabbedVEPane.
	 */
	public void loopSelectPrevTab() {
		if (tmpUiEnv != null)
			tmpUiEnv.getTabbedPane().loopSelectPrevTab();
	}

	/**
	 * Ustawia aktywna zakladke o podanym indeksie w TTabbedVEPane.
	 * 
	 * @param index
	 *            - indeks zakladki do aktywowania
	 */
	public void setTabAsActive(int index) {
		if (tmpUiEnv != null)
			tmpUiEnv.getTabbedPane().setTabAsActive(index);
	}

	/**
	 * Zwraca TTabbedVEPane aktualnego srodowiska.
	 * 
	 * @return TTabbedVEPane.
	 */
	public TTabbedVEPane getReceiptsTabbedPane() {
		// This and the next few accessors dereference tmpUiEnv without a check, so they throw
		// while the welcome screen holds the interface.
		return tmpUiEnv.getTabbedPane();
	}

	/**
	 * Zwraca index aktualnie aktywnej zakladki.
	 * 
	 * @return index zakladki.
	 */
	public int getSelectedTab() {
		return tmpUiEnv.getTabbedPane().getSelectedTab();
	}

	/**
	 * Ustawia komponent zakladki o podanym indeksie.
	 * 
	 * @param index
	 *            - indeks zakladki
	 * @param comp
	 *            - komponent zakladki
	 */
	public void setTabComponentAt(
		int index, Component comp) throws SecurityException,
		NoSuchMethodException, IllegalArgumentException,
		IllegalAccessException, InvocationTargetException {
		tmpUiEnv.getTabbedPane().setTabComponentAt(index, comp);
	}

	/**
	 * Zwraca liczbę zakladek jakie zawiera obiekt TTabbedVEPane.
	 * 
	 * @return liczba zakladek.
	 */
	public int getTabCount() {
		return tmpUiEnv.getTabbedPane().getCount();
	}

	/**
	 * Przesuwanie zakladki w lewo nie jest obslugiwane.
	 * 
	 * @param index
	 *            - indeks zakladki do przesuniecia
	 * @return zawsze false
	 */
	public boolean moveTabLeft(int index) {
		// No tab is ever moved; the method always returns false.
		if (tmpUiEnv != null) {
		}
		return false;
	}

	/**
	 * Przesuwanie zakladki w prawo nie jest obslugiwane.
	 * 
	 * @param index
	 *            - indeks zakladki do przesuniecia
	 * @return zawsze false
	 */
	public boolean moveTabRight(int index) {
		if (tmpUiEnv != null) {
		}
		return false;
	}

	/**
	 * Metoda zwraca ikone aplikacji do umieszczenia na pasku aplikacji.
	 * 
	 * @return Ikona aplikacji
	 */
	protected abstract ImageIcon getIconApplication();

	protected abstract ISoundSource getSoundSource();

	//
	// Getery zasobów oknowych.
	//

	/**
	 * Metoda zwraca obiekt rejestrujący zdarzenia ekranowe.
	 * 
	 * @return Obiekt rejestrujący zdarzenia ekranowe.
	 */
	public IEventJournal getLog() {
		return locLog;
	}

	/**
	 * Metoda zwraca używany obiekt klawiatury. Kontroler zdarzeń zewnętrznych
	 * lub _null_, jeśli nie używana klawiatura.
	 * 
	 * @return Klawiatura lub _null_.
	 */
	public IProgrammableKeyboard getKeyboard() {
		return locKbd;
	}

	/**
	 * Metoda zwraca obiekt Schowka danych.
	 * 
	 * @return Schowek.
	 */
	public IContextClipboard getClipboard() {
		// The clipboard is created lazily on first use. Access is not synchronized.
		if (locClipboard == null)
			locClipboard = new TContextClipboard();
		return locClipboard;
	}

	//
	// Specyficzne dla aplikacji
	//

	protected abstract boolean getIsClosing();

	/**
	 * Metoda zrwaca czcionkę dla paska menu.
	 * 
	 * @return Czcionka paska menu-
	 */
	protected abstract Font getMenuFont();

	/**
	 * Metoda zwraca czcionkę etykiety opisowej.
	 * 
	 * @return Czcionka dla etykiety opisowej.
	 */
	protected abstract Font getLabelFont();

	/**
	 * Metoda zwraca czcionkę dla standardowych pól tekstowych.
	 * 
	 * @return Czcionka dla standardowych pól tekstowych.
	 */
	protected abstract Font getTextFieldFont();

	/**
	 * Metoda zwraca czcionkę dla podstawowych przycisków form edycyjnych.
	 * 
	 * @return Czcionka dla podstawowych przycisków form edycyjnych.
	 */
	protected abstract Font getEditorFormPrimaryButtonFont();

	/**
	 * Metoda zwraca czcionkę dla dodatkowych przycisków w formach edycyjnych
	 * 
	 * @return czcionka dla dodatkowych przycisków w formach edycyjnych
	 */
	protected abstract Font getEditorFormSecondaryButtonFont();

	/**
	 * Metoda zwraca czionkę tytułu
	 * 
	 * @return obiekt czcionki
	 */
	protected abstract Font getDocumentTitleFont();

	/**
	 * Metoda zwraca czcionkę dla wiersza danych ogólnych dokumentu
	 * 
	 * @return obiekt czcionki
	 */
	protected abstract Font getDocumentGeneralDataFont();

	/**
	 * Metoda zwraca czcionkę obrazującą wartość do zapłaty na dokumencie
	 * 
	 * @return obiekt czcionki
	 */
	protected abstract Font getDocumentTotalValueFont();

	/**
	 * Metoda zwraca czcionkę etykiety opisowi pola numerycznego.
	 * 
	 * @return Czcionka dla etykiety opisowej.
	 */
	protected abstract Font getNumericLabelFont();

	/**
	 * Metoda zwraca czcionkę pola numerycznego.
	 * 
	 * @return Czcionka pola numerycznego.
	 */
	protected abstract Font getNumericTextFieldFont();

	/**
	 * Metoda zwraca współczynnik skali przycisków klawiatury numerycznej
	 * 
	 * @return Współczynnik skali
	 */
	protected abstract int getNumKbdScaleFactor();

	/**
	 * Metoda zwraca flagę mrugającego okna komunikatu błędu
	 * 
	 * @return flaga mrugającego okna komunikatu błędu
	 */
	protected abstract boolean getErrorMsgBlinking();

	/**
	 * Metoda zwraca współczynnik, o który mają być skalowane obrazy
	 * na przyciskach.
	 * 
	 * @return Współczynnik skali
	 */
	protected abstract int getButtonImageScaleFactor();

	/**
	 * Metoda zwraca true jesli chcemy na przyciskach wystwietlac info o klawiszu.
	 * 
	 * @return
	 */
	protected abstract boolean isKeyInfoOnButton();

	/**
	 * Metoda zwraca true jesli chcemy aby przyciski wygladaly jak STD SWING.
	 * 
	 * @return
	 */
	protected abstract boolean isButtonLookStdSwing();

	/**
	 * Flaga: czy kolor etykiety przycisku pobierac z LaF.
	 * 
	 * @return czy etykietę kolorować wg LaF
	 */
	protected boolean isButtonLabelColorFromLaF() {
		return false;
	}

	/**
	 * Metoda zwraca nowy obiket obsługi pętli przejścia na kolejne
	 * komponenty.
	 * 
	 * @return Nowy obiekt IFocusLoopController
	 */
	public IFocusLoopController createFocusLoopController() {
		return new TFocusLoopController();
	}

	/**
	 * Metoda tworzy opis przycisku
	 * 
	 * @param key
	 *            Definicja klucza wirtualnego.
	 * @param icon
	 *            Definicja ikony przycisku.
	 * @param withScale
	 *            Flaga: Skalować ikonę przycisku.
	 * @return Nowy obiekt IButtonDefinition
	 */
	public IButtonDefinition createButtonDefinition(IVirtualKey key, IVirtualIcon icon,
			boolean withScale) {
		return new JButtonDefinition(key, icon, withScale);

	}

	public IButtonDefinition createButtonDefinition(
		IVirtualKey key, IVirtualIcon icon,
		boolean withScale, int scale, TIconedKeyButton.ButtonAlignment alignment) {
		return new JButtonDefinition(key, icon, withScale, scale, alignment);

	}

	public IButtonDefinition createButtonDefinition(
		IVirtualKey key, IVirtualIcon icon,
		boolean withScale, int scale, TIconedKeyButton.ButtonAlignment alignment, boolean textOnTop) {
		return new JButtonDefinition(key, icon, withScale, scale, alignment, textOnTop);

	}

	public IButtonDefinition createButtonDefinition(
		IVirtualKey key, IVirtualIcon icon,
		boolean withScale, int scale, TIconedKeyButton.ButtonAlignment alignment,
			ActionListener action) {
		return new JButtonDefinition(
			key, icon, withScale, scale, alignment, action);
	}

	/**
	 * Odswieza wyglad zakladek i paska menu aktualnego srodowiska.
	 */
	public void updateUI() {
		tmpUiEnv.getTabbedPane().updateUI();
		tmpUiEnv.getMenuBar().updateUI();
	}

	/**
	 * Metoda tworzy opis przycisku
	 * 
	 * @param key
	 *            Definicja klucza wirtualnego.
	 * @param icon
	 *            Definicja ikony przycisku.
	 * @return Nowy obiekt IButtonDefinition
	 */
	public IButtonDefinition createButtonDefinition(
		IVirtualKey key, IVirtualIcon icon) {
		return new JButtonDefinition(key, icon);
	}

	/**
	 * Metoda tworzy przycisk z ikoną na podstawie definicji przycisku.
	 * 
	 * @param whatParent
	 *            kontekst klawiatury, dla ktorego przycisk jest tworzony
	 * @param bdef
	 *            definicja przycisku
	 * 
	 * @return TIconedKeyButton -obiekt klasy kontrolki przycisku.
	 */
	public TIconedKeyButton createIconedKeyButton(TKbdContext whatParent,
		IButtonDefinition bdef) {
		// The icon is scaled by the button definition's own scale, not by
		// getButtonImageScaleFactor().
		TIconedKeyButton ikb = createIconedKeyButtonWithScale(bdef.getIcon(),
			bdef.getAligment(), bdef.getScale());
		ikb.setVirtualKey(
				bdef.getKey().getKeyDefinitions(),
				whatParent,
				bdef.getKey().getKeyText());

		ikb.setText(bdef.getKey().getKeyLabel());
		ikb.setBtnTextOnTop(bdef.isButtonTextOnTop());
		
		ActionListener al = bdef.getAction();
		if (al != null)
			ikb.addActionListener(al);
		return ikb;
	}

    /**
     * Metoda tworzy przycisk z ikoną.
     * 
     * @param normalIcon
     * 		Ikona do przycisku.
     * @param pressedIcon
     * 		Ikona do przycisku po jego wcisnięciu lub null jeżeli ma być użyta ikona normalIcon. 
     * @param btnAligment
     * 		Wyrównanie teksu przycisku	patrz TIconedKeyButton.ButtonAlignment.
   	 * @return TIconedKeyButton -obiekt klasy kontrolki przycisku.
     */
   public TIconedKeyButton createDefaultIconedButton(
		ImageIcon normalIcon, ImageIcon pressedIcon, TIconedKeyButton.ButtonAlignment btnAligment) {
   		TIconedKeyButton ikb;
   		// Without an icon, the button is created with empty text.
   		if (normalIcon == null)
   			ikb = new TIconedKeyButton("", isKeyInfoOnButton());
   		else
   			ikb = new TIconedKeyButton(normalIcon, isKeyInfoOnButton(), btnAligment);
		
		// Unless the standard Swing look is requested, the border is painted, a wider right margin
		// is used and the content area is not filled.
		if (!isButtonLookStdSwing()) {
			ikb.setBorderPainted(true);
			ikb.setMargin(new Insets(1, 1, 1, 5));
		}
		if (pressedIcon != null)
			ikb.setPressedIcon(pressedIcon);
		if (!isButtonLookStdSwing()) {
			ikb.setContentAreaFilled(false);
		}
		ikb.setFont(this.getEditorFormPrimaryButtonFont());
		ikb.setFocusable(false);
		ikb.setColorFromLaf(isButtonLabelColorFromLaF());
		return ikb;
	}
	
	/**
	 * Metoda tworzy przycisk z ikoną.
	 * 
	 * @param icon
	 *            Ikona do przycusku
	 * @param btnAligment
	 *            Wyrównanie teksu przycisku patrz TIconedKeyButton.ButtonAlignment.
	 * @return TIconedKeyButton - obiekt klasy kontrolki przycisku.
	 */
	public TIconedKeyButton createIconedKeyButton(
		IVirtualIcon icon,
		TIconedKeyButton.ButtonAlignment btnAligment) {
		
		return createDefaultIconedButton(icon, btnAligment, true);
	}

	/**
	 * Metoda tworzy przycisk z ikoną nie skalowaną
	 * 
	 * @param icon
	 *            Ikona do przycusku
	 * @param btnAligment
	 *            Wyrównanie teksu przycisku patrz TIconedKeyButton.ButtonAlignment.
	 * @return TIconedKeyButton - obiekt klasy kontrolki przycisku.
	 */
	public TIconedKeyButton createIconedKeyButtonUnscaled(IVirtualIcon icon,
			TIconedKeyButton.ButtonAlignment btnAligment) {
		
		return createDefaultIconedButton(icon, btnAligment, false);
	}

	/**
	 * Metoda tworzy przycisk z ikoną skalowaną wg skali przycisków lub w
	 * rozmiarze 100%.
	 * 
	 * @param icon
	 *            Ikona do przycusku lub _null_
	 * @param btnAligment
	 *            Wyrównanie teksu przycisku patrz TIconedKeyButton.ButtonAlignment.
	 * @param withScale
	 *            Flaga: skalować ikonę wg getButtonImageScaleFactor()
	 * @return TIconedKeyButton - obiekt klasy kontrolki przycisku.
	 */
	protected TIconedKeyButton createDefaultIconedButton(IVirtualIcon icon,
			TIconedKeyButton.ButtonAlignment btnAligment, boolean withScale) {
		// When scaling is off, 100 is passed, which stands for the icon's full size.
		int scale = withScale ? getButtonImageScaleFactor() : 100;
		ImageIcon ii = null;
		ImageIcon ipi = null;
		if (icon != null) {
			// The normal icon and the pressed icon are both fetched at the same scale. Without an
			// icon, both stay null.
			ii = icon.getIcon(scale, false);
			ipi = icon.getIcon(scale, true);
		}
		return createDefaultIconedButton(ii, ipi, btnAligment);
	}

	/**
	 * Metoda tworzy przycisk z ikoną
	 * 
	 * @param i
	 *            Ikona do przycusku
	 * @param buttonAligment
	 *            Wyrównanie teksu przycisku
	 *            patrz TIconedKeyButton.ButtonAlignment.
	 * @param scale
	 *            skala skalowanie ikony przycisku
	 * @return TIconedKeyButton - obiekt klasy kontrolki przycisku.
	 */
	public TIconedKeyButton createIconedKeyButtonWithScale(
		IVirtualIcon i,
		TIconedKeyButton.ButtonAlignment buttonAligment,
			int scale) {
		
		ImageIcon ii = null;
		ImageIcon ipi = null;
		if (i != null) {
			ii = i.getIcon(scale, false);
			ipi = i.getIcon(scale, true);
		}
		return createDefaultIconedButton(ii, ipi, buttonAligment);
	}

	/**
	 * Metoda zwraca flage : czy podpowiedz [undecorated] jest uzywana
	 * @return zawsze <b>true</b>
	 */
	@Override
	public boolean isHintUndecoretedInUse() {
		return true;
	}

	public class TSingleUiEnvironment implements IUiEnvironment {
		/**
		 * Napis tytułu okna.
		 */
		private String locMainFrameCaption = "";

		private JMenuBar locMenu = null;
		private TTabbedVEPane locTabbedPane = null;
		private JPanel locBackgroundPanel = null;
		private JPanel locNorthPanel = null;

		public TSingleUiEnvironment() {
			locTabbedPane = new TTabbedVEPane(new TDefaultVEClosingPolicy());
		}

		public TSingleUiEnvironment(IVisualEditorClosingPolicy closingPolicy) {
			locTabbedPane = new TTabbedVEPane(closingPolicy);
		}

		public JPanel getNorthPanel() {
			return locNorthPanel;
		}

		public void setNorthPanel(JPanel locNorthPanel) {
			this.locNorthPanel = locNorthPanel;
		}

		public JMenuBar getMenuBar() {
			return locMenu;
		}

		public void setMenuBar(JMenuBar menuBar) {
			locMenu = menuBar;
		}

		public String getTitle() {
			return locMainFrameCaption;
		}

		public void setTitle(String title) {
			locMainFrameCaption = title;
		}

		/**
		 * Metoda zwraca menadżer otwartych zakładek z formami edycyjnymi.
		 * 
		 * @return Menadżer zakładek.
		 */
		public TTabbedVEPane getTabbedPane() {
			return locTabbedPane;
		}

		/**
		 * Zwraca liczbę aktywnych zakładek obiektu TTabbedVEPane.
		 * 
		 * @return int liczba aktywnych zakładek.
		 */
		public int getTabActiveCount() {
			return locTabbedPane.getCountActive();
		}

		/**
		 * Zwraca liczbę zakładek jakie zawiera obiekt TTabbedVEPane.
		 * 
		 * @return int liczba zakładek.
		 */
		public int getTabCount() {
			return locTabbedPane.getCount();
		}

		/**
		 * Metoda zwraca panel tła wyświetlany dla aktualnego interfejsu
		 * użytkownika.
		 * 
		 * @return Panel tła lub _null_.
		 */
		public JPanel getBackgroundPanel() {
			return locBackgroundPanel;
		}

		/**
		 * Metoda ustawia panel, który będzie wyświetlony jako tło programu
		 * w czasie wyświetlania dedykowanego interfejsu użytkownika.
		 * 
		 * @param bkgPanel Panel tła lub _null_.
		 */
		public void setBackgroundPanel(JPanel bkgPanel) {
			locBackgroundPanel = bkgPanel;
		}

		/**
		 * Metoda zamyka zakładki środowiska.
		 * 
		 * @param force
		 *            Flaga : Wymuś zamknięcie (bez pytań).
		 * @throws Exception wyjątek przy zamykaniu zakładek
		 */
		public void close(boolean force) throws Exception {
			locTabbedPane.close(force);
		}

		/**
		 * Metoda wywołana przy odzyskaniu fokusa (ustawia kontekst klawiatury
		 * i domyślny fokus wybranej zakładki).
		 */
		public void focusGained() {
			// The keyboard context is touched only when at least one tab exists, because otherwise
			// there is no selected tab.
			if (locTabbedPane.getCount() > 0) {
				locTabbedPane.setKeyboardContextForSelectedTab();
				locTabbedPane.restoreDefaultFocusForSelectedTab();
			}
		}

		/**
		 * Metoda wywołana przy utracie fokusa (czyści kontekst klawiatury
		 * wybranej zakładki).
		 */
		public void focusLost() {
			if (locTabbedPane.getCount() > 0) {
				locTabbedPane.clearKeyboardContextForSelectedTab();
			}
		}

		//
		// Internale
		//

		/**
		 * Domyślna polityka zamykania: zamknięcie niedozwolone, gdy lista
		 * edytorów jest pusta.
		 */
		private class TDefaultVEClosingPolicy implements IVisualEditorClosingPolicy {
			public boolean isCloseAllowed(IVisualEditor ve, IVisualEditor[] allVisibleVEs) {
				// Closing is refused only when no editors are visible; otherwise it is always
				// allowed.
				if (allVisibleVEs.length == 0) {
					return false;
				}
				return true;
			}
		}
	}
}
