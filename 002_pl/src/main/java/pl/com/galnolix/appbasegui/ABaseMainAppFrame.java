/*
 * Supplies the shared Swing user-interface toolkit for a main application frame: message and
 * question boxes, panel and editor dialogs, editor tabs, on-screen keypads, iconed buttons, number
 * and text fields, and blocking progress dialogs. Most dialog methods build a visual editor, wrap
 * it in a TEdDialog through createVisualEditorAsDialogDisposeOnClose or
 * createVisualEditorAsDialogNothingOnClose and createDialogAsEditorForm, then show and dispose it
 * on the event dispatch thread, using invokeAndWait when called from any other thread. The current
 * TSingleUiEnvironment in tmpUiEnv holds the tabbed pane, menu bar, title and panels used by the
 * tab methods and by showUiEnvironment. hideUiEnvironment resets tmpUiEnv to null. Subclasses
 * supply fonts, scale factors, the application icon, the sound source and button-look switches
 * through abstract hooks, and must assign tmpUiEnv before showing the environment or any tabs.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.util.List;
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
import pl.com.galnolix.cashierevents.ACashierEventAdapter;
import pl.com.galnolix.cashierevents.ICashierEventListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.soundsource.ISoundSource;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import pl.com.galnolix.utilities.swing.visualkeypad.TVisualKeypadFactory;
import pl.com.galnolix.utilities.swing.visualkeypad.VisualKeypadException;
import pl.com.galnolix.utilities.systemclock.ISystemClock;
import pl.com.galnolix.utilities.systemclock.TSystemClockFactory;

/**
 * Abstract base frame that carries out IUiToolkit. Dialogs it opens use this frame as owner. A
 * concrete subclass supplies the look through the abstract hooks and installs tmpUiEnv.
 */
public abstract class ABaseMainAppFrame extends TBaseFrame implements IUiToolkit {
    private static final long serialVersionUID = 1L;
    /**
     * Event journal passed in by the subclass. Every error box writes its text here at WARNING
     * level before the box appears, and tab-construction and shutdown failures are written at
     * SEVERE level. getLog returns this journal.
     */
    private IEventJournal locLog = null;
    /**
     * Answer of the most recent question box. It is a field, not a local, because the Runnable
     * that runs the box on the event thread must store the selection where the calling thread can
     * read it after invokeAndWait returns. Each question method resets it to NO before showing its
     * box.
     */
    private TVEMessageBox.Selection sel;
    /**
     * System clock created once by the constructor and returned unchanged by getTimer.
     */
    private ISystemClock locTimer = null;
    private IProgrammableKeyboard locKbd = null;
    /**
     * Environment currently on screen, or null after hideUiEnvironment. The focus listener and the
     * tab-selection helpers check for null. getTabCount, getSelectedTab, getReceiptsTabbedPane,
     * setTabComponentAt, updateUI and showTabbedPane dereference it directly, so they need an
     * environment to be installed first.
     */
    protected TSingleUiEnvironment tmpUiEnv = null;
    /**
     * Clipboard created lazily on the first getClipboard call and then reused for the life of the
     * frame.
     */
    private TContextClipboard locClipboard = null;
    /**
     * Starts as an anonymous adapter subclass that overrides nothing, so the notifyMessage calls
     * in the message methods never need a null check. setCashierEventListener ignores null, so the
     * field is never null.
     */
    private ICashierEventListener locCashierEventListener = new ACashierEventAdapter() {
    };
    /**
     * Chooses how showVisualEditorAsTab adds editors. When false (the default), the add runs on
     * the calling thread. When true, the add itself runs on the event thread through TLocAddVE.
     */
    private boolean locEventDispatchThreadSynchronize = false;

    /**
     * getIconApplication is abstract and is called here during super-construction, so a subclass
     * implementation must not depend on fields that the subclass constructor has yet to set. A
     * null icon leaves the frame's default icon in place.
     */
    protected ABaseMainAppFrame(IEventJournal locLog, IProgrammableKeyboard locKbd) {
        if (getIconApplication() != null) {
            super.setIconImage(getIconApplication().getImage());
        }
        // The clock is created before the journal and keyboard fields are stored, and nothing in
        // this constructor reads them.
        this.locTimer = TSystemClockFactory.createSystemClock(true);

        this.locLog = locLog;
        this.locKbd = locKbd;

        // Forwards window focus changes to whichever environment is current when the event
        // arrives. On focus gain, the selected tab gets its keyboard context and default focus
        // back. On focus loss, its keyboard context is cleared. With no environment, focus changes
        // are ignored.
        addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                if (tmpUiEnv != null)
                    tmpUiEnv.focusGained();
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                if (tmpUiEnv != null)
                    tmpUiEnv.focusLost();
            }
        });
    }

    /**
     * Reports the size of the default screen from the AWT toolkit, not the size of this frame.
     */
    @Override
	public Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

    /**
     * Records the message for monitoring and for the cashier listener before building the dialog.
     * Unlike the other message methods, this one builds and shows TSimpleDialogWithCheckBox on the
     * calling thread, with no event-thread hand-off. It uses a fixed plain 12-point font instead
     * of getLabelFont.
     */
    @Override
    public boolean showInfoMessageWithCheckBox(final String locCaption, final String locInfo,
            final String AComponentText, final boolean AComponentState) {
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showInfoMessage, locInfo);
        locCashierEventListener.notifyMessage(locInfo);

        TSimpleDialogWithCheckBox dlg = new TSimpleDialogWithCheckBox(this, locCaption,
                locInfo, AComponentText, AComponentState,
                TCommonVirtualKeys.Std_Cancel, new Font("Default", Font.PLAIN, 12), getKeyboard());

        dlg.setVisible(true);
        dlg.dispose();
        // The check-box state is read after dispose, so the result is whatever the dialog held
        // when it was closed.
        return dlg.getCheckBoxState();
    }


    /**
     * The error methods share one sequence. The text is logged at WARNING, a showErrorMessage
     * monitoring event is sent, the cashier listener is notified, and an error sound plays only
     * when getSoundSource returns a non-null source. Then a Cancel-style box with the error icon
     * and the subclass blinking setting is shown. Here the extra list is passed to the box in
     * place of exception details.
     */
    @Override
    public void showErrorMessageWithList(final String locCaption, final String locError, List<String> errList) {
        getLog().logEvent(Level.WARNING, locError);
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showErrorMessage, locError);
        locCashierEventListener.notifyMessage(locError);

        ISoundSource soundSource = getSoundSource();
        if (soundSource != null)
            soundSource.playSound(ISoundSource.SoundType.st_Error);

        // invokeAndWait must not be called from the event dispatch thread, so on that thread the
        // box is built and shown directly. On any other thread the same code is queued, and the
        // caller blocks until the box has been closed and disposed.
        if (EventQueue.isDispatchThread()) {
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locError, null,
                            TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                            TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), getErrorMsgBlinking(), errList),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locError, null,
                                        TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                                        TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), getErrorMsgBlinking(), errList),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e2) {
            }
        }
    }


    /**
     * Same sequence as the list variant, but the exception is passed as the box's details and
     * Style.DETAILS is passed as the last constructor argument. The exception is not written to
     * the journal, only the error text.
     */
    @Override
    public void showErrorMessage(final String locCaption, final String locError, final Exception locDetails) {
        getLog().logEvent(Level.WARNING, locError);
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showErrorMessage, locError);
        locCashierEventListener.notifyMessage(locError);

        ISoundSource soundSource = getSoundSource();
        if (soundSource != null)
            soundSource.playSound(ISoundSource.SoundType.st_Error);

        if (EventQueue.isDispatchThread()) {
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locError, locDetails,
                            TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                            TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), getErrorMsgBlinking(), TVEMessageBox.Style.DETAILS),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locError, locDetails,
                                        TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                                        TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), getErrorMsgBlinking(),
                                        TVEMessageBox.Style.DETAILS),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    public void showErrorMessageWithScale(final String locCaption, final String locError, final Exception locDetails,
            final int scale) {
        getLog().logEvent(Level.WARNING, locError);
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showErrorMessage, locError);
        locCashierEventListener.notifyMessage(locError);

        ISoundSource soundSource = getSoundSource();
        if (soundSource != null)
            soundSource.playSound(ISoundSource.SoundType.st_Error);

        if (EventQueue.isDispatchThread()) {
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locError, locDetails,
                            TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                            TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), scale, getErrorMsgBlinking(),
                            TVEMessageBox.Style.DETAILS),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locError, locDetails,
                                        TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                                        TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), scale, getErrorMsgBlinking(),
                                        TVEMessageBox.Style.DETAILS),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * Plain error box with null details and no DETAILS style argument. Logging, monitoring, the
     * listener and sound happen as in the other error methods.
     */
    @Override
    public void showErrorMessage(final String locCaption, final String locError) {
        getLog().logEvent(Level.WARNING, locError);
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showErrorMessage, locError);
        locCashierEventListener.notifyMessage(locError);

        ISoundSource soundSource = getSoundSource();
        if (soundSource != null)
            soundSource.playSound(ISoundSource.SoundType.st_Error);
        if (EventQueue.isDispatchThread()) {

            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locError, null,
                            TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                            TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), getErrorMsgBlinking()),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locError, null,
                                        TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                                        TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), getErrorMsgBlinking()),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * Plain error box with an explicit scale passed to the box constructor. Otherwise it matches
     * showErrorMessage with caption and text only.
     */
    public void showErrorMessageWithScale(final String locCaption, final String locError, final int scale) {
        getLog().logEvent(Level.WARNING, locError);
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showErrorMessage, locError);
        locCashierEventListener.notifyMessage(locError);

        ISoundSource soundSource = getSoundSource();
        if (soundSource != null)
            soundSource.playSound(ISoundSource.SoundType.st_Error);

        if (EventQueue.isDispatchThread()) {

            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locError, null,
                            TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                            TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), scale, getErrorMsgBlinking()),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locError, null,
                                        TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_ERROR,
                                        TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), scale, getErrorMsgBlinking()),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * Info boxes differ from error boxes: nothing is written to the journal, no sound plays, the
     * information icon is used, and blinking is always passed as false. Monitoring records a
     * showInfoMessage event, and the cashier listener still receives the text.
     */
    @Override
    public void showInfoMessage(final String locCaption, final String locInfo) {
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showInfoMessage, locInfo);
        locCashierEventListener.notifyMessage(locInfo);
        if (EventQueue.isDispatchThread()) {
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locInfo, null,
                            TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_INFORMATION,
                            TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), false),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locInfo, null,
                                        TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_INFORMATION,
                                        TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), false),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Scaled version of showInfoMessage. The scale goes before the fixed false blinking flag.
     */
    public void showInfoMessageWithScale(final String locCaption,
            final String locInfo, final int scale) {
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showInfoMessage, locInfo);
        locCashierEventListener.notifyMessage(locInfo);
        if (EventQueue.isDispatchThread()) {
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locInfo, null,
                            TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_INFORMATION,
                            TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), scale, false),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locInfo, null,
                                        TVEMessageBox.Style.CANCEL, getLabelFont(), TCommonIconResource.MB_INFORMATION,
                                        TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), scale, false),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Uses Style.OK and Std_Ok for both key slots, where showInfoMessage uses Style.CANCEL with
     * Std_Cancel in the first slot.
     */
    @Override
    public void showInfoMessageWithOkButton(final String locCaption, final String locInfo) {
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showInfoMessage, locInfo);
        locCashierEventListener.notifyMessage(locInfo);
        if (EventQueue.isDispatchThread()) {
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locInfo, null,
                            TVEMessageBox.Style.OK, getLabelFont(), TCommonIconResource.MB_INFORMATION,
                            TCommonVirtualKeys.Std_Ok, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), false),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locInfo, null,
                                        TVEMessageBox.Style.OK, getLabelFont(), TCommonIconResource.MB_INFORMATION,
                                        TCommonVirtualKeys.Std_Ok, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), false),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * Scaled version of showInfoMessageWithOkButton, with the same OK style and key pair.
     */
    public void showInfoMessageWithOkButtonWithScale(final String locCaption, final String locInfo,
            final int scale) {
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showInfoMessage, locInfo);
        locCashierEventListener.notifyMessage(locInfo);
        if (EventQueue.isDispatchThread()) {
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVEMessageBox(locCaption, locInfo, null,
                            TVEMessageBox.Style.OK, getLabelFont(), TCommonIconResource.MB_INFORMATION,
                            TCommonVirtualKeys.Std_Ok, TCommonVirtualKeys.Std_Ok,
                            ABaseMainAppFrame.this, getKeyboard(), scale, false),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVEMessageBox(locCaption, locInfo, null,
                                        TVEMessageBox.Style.OK, getLabelFont(), TCommonIconResource.MB_INFORMATION,
                                        TCommonVirtualKeys.Std_Ok, TCommonVirtualKeys.Std_Ok,
                                        ABaseMainAppFrame.this, getKeyboard(), scale, false),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * Passing null as the custom key makes the three-argument overload fall back to Std_Ok as the
     * affirmative key.
     */
    @Override
    public AnswerType showQuestion(final String locCaption, final String locQuestion) {
        return showQuestion(locCaption, locQuestion, null);
    }

    /**
     * Shows a YES/NO box with Std_Cancel as the negative key and either Std_Ok or the caller's key
     * as the affirmative key. Because sel is preset to NO, a box that was never shown, or whose
     * hand-off failed, yields NO.
     */
    @Override
    public AnswerType showQuestion(final String locCaption, final String locQuestion,
            final IVirtualKey customKey) {
        sel = TVEMessageBox.Selection.NO;
        IVirtualKey afKey = TCommonVirtualKeys.Std_Ok;
        if (customKey != null)
            afKey = customKey;
        if (EventQueue.isDispatchThread()) {
            TVEMessageBox tempMsgBox = new TVEMessageBox(locCaption, locQuestion, null,
                    TVEMessageBox.Style.YESNO, getLabelFont(), TCommonIconResource.MB_QUESTION, TCommonVirtualKeys.Std_Cancel,
                    afKey, this, getKeyboard(), false);
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(tempMsgBox, false, true);
            fe.setVisible(true);
            fe.dispose();
            sel = tempMsgBox.getUserSelection();
        } else {
            try {
                // A final copy is needed because afKey is reassigned above, and the anonymous
                // Runnable may only capture effectively final locals.
                final IVirtualKey vk = afKey;
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        TVEMessageBox tempMsgBox = new TVEMessageBox(locCaption, locQuestion, null,
                                TVEMessageBox.Style.YESNO, getLabelFont(), TCommonIconResource.MB_QUESTION,
                                TCommonVirtualKeys.Std_Cancel, vk, ABaseMainAppFrame.this,
                                getKeyboard(), false);
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(tempMsgBox, false, true);
                        fe.setVisible(true);
                        fe.dispose();
                        // The selection is stored in the shared field inside the Runnable.
                        // invokeAndWait returns only after run finishes, so the caller sees the
                        // value below.
                        sel = tempMsgBox.getUserSelection();
                    }
                });
            } catch (Exception e) {

            }
        }

        // The monitoring event records the question text and the selection name after the box
        // closes, on whichever thread called the method. Only a YES selection maps to
        // AnswerType.YES. Every other value maps to NO.
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showQuestionAnswer, "Pytanie: " + locQuestion + ",\nOdpowiedź: " + sel.name());

        if (sel == TVEMessageBox.Selection.YES)
            return AnswerType.YES;
        return AnswerType.NO;
    }

    /**
     * YES/NO box with caller-supplied main icon, yes-button icon and function texts for both keys.
     * Std_Cancel and Std_Ok stay the negative and affirmative keys. The mapping to YES or NO
     * matches the other overloads.
     */
    @Override
    public AnswerType showQuestion(final String locCaption, final String locQuestion,
            final IVirtualIcon yesIcon, final String yesKeyFuncText, final String noKeyFuncText,
            final IVirtualIcon mainIcon) {
        sel = TVEMessageBox.Selection.NO;
        if (EventQueue.isDispatchThread()) {
            TVEMessageBox tempMsgBox = new TVEMessageBox(locCaption, locQuestion, null,
                    TVEMessageBox.Style.YESNO, getLabelFont(), mainIcon,
                    yesIcon, yesKeyFuncText, TCommonVirtualKeys.Std_Cancel, noKeyFuncText,
                    TCommonVirtualKeys.Std_Ok, this, getKeyboard(), false);

            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(tempMsgBox, false, true);
            fe.setVisible(true);
            fe.dispose();
            sel = tempMsgBox.getUserSelection();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        TVEMessageBox tempMsgBox = new TVEMessageBox(locCaption, locQuestion, null,
                                TVEMessageBox.Style.YESNO, getLabelFont(), mainIcon,
                                yesIcon, yesKeyFuncText, TCommonVirtualKeys.Std_Cancel, noKeyFuncText,
                                TCommonVirtualKeys.Std_Ok, ABaseMainAppFrame.this, getKeyboard(), false);

                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(tempMsgBox, false, true);
                        fe.setVisible(true);
                        fe.dispose();
                        sel = tempMsgBox.getUserSelection();
                    }
                });
            } catch (Exception e) {

            }
        }

        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showQuestionAnswer, "Pytanie: " + locQuestion + ",\nOdpowiedź: " + sel.name());
        if (sel == TVEMessageBox.Selection.YES)
            return AnswerType.YES;
        return AnswerType.NO;
    }

    /**
     * Scaled question box with the standard question icon and keys. It is not part of IUiToolkit,
     * and it returns YES only for a YES selection.
     */
    public AnswerType showQuestionWithScale(final String locCaption,
            final String locQuestion, final int scale) {
        sel = TVEMessageBox.Selection.NO;
        if (EventQueue.isDispatchThread()) {
            TVEMessageBox tempMsgBox = new TVEMessageBox(locCaption, locQuestion, null,
                    TVEMessageBox.Style.YESNO, getLabelFont(), TCommonIconResource.MB_QUESTION, TCommonVirtualKeys.Std_Cancel,
                    TCommonVirtualKeys.Std_Ok, this, getKeyboard(), scale, false);
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(tempMsgBox, false, true);
            fe.setVisible(true);
            fe.dispose();
            sel = tempMsgBox.getUserSelection();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        TVEMessageBox tempMsgBox = new TVEMessageBox(locCaption, locQuestion, null,
                                TVEMessageBox.Style.YESNO, getLabelFont(), TCommonIconResource.MB_QUESTION,
                                TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok, ABaseMainAppFrame.this,
                                getKeyboard(), scale, false);
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(tempMsgBox, false, true);
                        fe.setVisible(true);
                        fe.dispose();
                        sel = tempMsgBox.getUserSelection();
                    }
                });
            } catch (Exception e) {

            }

        }
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showQuestionAnswer, "Pytanie: " + locQuestion + ",\nOdpowiedź: " + sel.name());
        if (sel == TVEMessageBox.Selection.YES)
            return AnswerType.YES;
        return AnswerType.NO;
    }

    /**
     * Adds a third choice bound to opt1Key, with its own icon and text, to the YES/NO box. The
     * answer is mapped by the switch below, so an OPTION1 selection reaches the caller as
     * AnswerType.OPTION1.
     */
    @Override
    public AnswerType showQuestionWithOption(final String locCaption, final String locQuestion,
            final IVirtualKey opt1Key, final IVirtualIcon opt1Icon, final String opt1FuncText) {
        sel = TVEMessageBox.Selection.NO;
        if (EventQueue.isDispatchThread()) {
            TVEMessageBox tempMsgBox = new TVEMessageBox(locCaption, locQuestion, null,
                    TVEMessageBox.Style.YESNO, getLabelFont(), TCommonIconResource.MB_QUESTION,
                    TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok, this, getKeyboard(),
                    opt1Key, opt1Icon, opt1FuncText, false);
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(tempMsgBox, false, true);
            fe.setVisible(true);
            fe.dispose();
            sel = tempMsgBox.getUserSelection();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        TVEMessageBox tempMsgBox = new TVEMessageBox(locCaption, locQuestion, null,
                                TVEMessageBox.Style.YESNO, getLabelFont(), TCommonIconResource.MB_QUESTION,
                                TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok, ABaseMainAppFrame.this,
                                getKeyboard(), opt1Key, opt1Icon, opt1FuncText, false);
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(tempMsgBox, false, true);
                        fe.setVisible(true);
                        fe.dispose();
                        sel = tempMsgBox.getUserSelection();
                    }
                });
            } catch (Exception e) {

            }
        }

        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showQuestionAnswer, "Pytanie: " + locQuestion + ",\nOdpowiedź: " + sel.name());
        // Maps the three selections one to one. Any other Selection constant falls through to the
        // NO return after the switch.
        switch (sel) {
            case NO:
                return AnswerType.NO;
            case YES:
                return AnswerType.YES;
            case OPTION1:
                return AnswerType.OPTION1;
        }
        return AnswerType.NO;
    }

    /**
     * Wraps an existing panel in a Cancel-style TVEDialog and shows it modally. Monitoring records
     * the caption, not any panel content. No journal entry, listener notice or sound is produced.
     */
    @Override
    public void showPanelInDialog(final String locCaption, final JPanel locPanel) {
        TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                UIFactory.TMonUIOperationTypes.showPanelInDialog, locCaption);
        if (EventQueue.isDispatchThread()) {
            TVEDialog vEdDialog = new TVEDialog(locCaption, locPanel,
                    TVEDialog.Style.CANCEL,
                    TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                    this, getKeyboard());
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(vEdDialog, false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        TVEDialog vEdDialog = new TVEDialog(locCaption, locPanel,
                                TVEDialog.Style.CANCEL,
                                TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
                                ABaseMainAppFrame.this, getKeyboard());
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(vEdDialog, false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * Unlike the message boxes, this goes through the do-nothing-on-close dialog factory. The
     * event-thread hand-off is left to showVisualEditorAsModalDialogDoNothingOnClose.
     */
    @Override
    public void showProgramInfo(final IVirtualIcon keyIcon, final IVirtualKey effectiveKey,
            final String locTitle, final String locVersion, final String locCopyright,
            final String locDetails) {
        showVisualEditorAsModalDialogDoNothingOnClose(
                new TProgramInfo(this, TCommonIconResource.GALNOLIX,
                        keyIcon, effectiveKey, locTitle, locVersion,
                        locCopyright, locDetails),
                true);
    }

    /**
     * Shows a TVESelectBox modally with Cancel, Ok, accept-all and accept-none keys, using the
     * caller's font and the two icons for the bulk keys. It does no monitoring, and it returns
     * nothing, so the caller reads any outcome from its own data model.
     */
    public void showSelectBox(final ISelectableDataModel ADataModel, final String ACaption,
            final Font AFroth, final IVirtualIcon iconAll, final IVirtualIcon iconNone) {
        if (EventQueue.isDispatchThread()) {
            IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                    new TVESelectBox(ADataModel, ACaption, AFroth,
                            TCommonVirtualKeys.Std_Cancel,
                            TCommonVirtualKeys.Std_Ok,
                            TCommonVirtualKeys.Std_AcceptAll,
                            TCommonVirtualKeys.Std_AcceptNone,
                            iconAll, iconNone, ABaseMainAppFrame.this, getKeyboard()),
                    false, true);
            fe.setVisible(true);
            fe.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        IEditorForm fe = createVisualEditorAsDialogDisposeOnClose(
                                new TVESelectBox(ADataModel, ACaption, AFroth,
                                        TCommonVirtualKeys.Std_Cancel,
                                        TCommonVirtualKeys.Std_Ok,
                                        TCommonVirtualKeys.Std_AcceptAll,
                                        TCommonVirtualKeys.Std_AcceptNone,
                                        iconAll, iconNone, ABaseMainAppFrame.this, getKeyboard()),
                                false, true);
                        fe.setVisible(true);
                        fe.dispose();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * Scaled button: the icon images are fetched at getButtonImageScaleFactor.
     */
    @Override
    public TIconedKeyButton createIconedKeyButton(final IVirtualIcon imgButton,
            ButtonAlignment buttonAlignment) {
        return createDefaultIconedButton(imgButton, buttonAlignment, true);
    }

    /**
     * Unscaled button: the images are fetched at scale 100 instead of the subclass factor.
     */
    @Override
    public TIconedKeyButton createIconedKeyButtonUnscaled(final IVirtualIcon imgButton,
            ButtonAlignment alignment) {
        return createDefaultIconedButton(imgButton, alignment, false);
    }

    /**
     * Uses the caller's scale directly. A null icon definition leaves both images null, which
     * produces a text-only button with empty text.
     */
    @Override
    public TIconedKeyButton createIconedKeyButtonWithScale(final IVirtualIcon imgButton,
            ButtonAlignment alignment, int scale) {
        ImageIcon icon = null;
        ImageIcon pressedIcon = null;

        if (imgButton != null) {
            icon = imgButton.getIcon(scale, false);
            pressedIcon = imgButton.getIcon(scale, true);
        }
        return createDefaultIconedButton(icon, pressedIcon, alignment);
    }

    /**
     * Picks the scale (for example, 100 when scaleButton is false, otherwise the subclass factor)
     * and fetches the normal and pressed images at that same scale. It then hands them to the
     * ImageIcon overload, which builds the button.
     */
    protected TIconedKeyButton createDefaultIconedButton(final IVirtualIcon imgButton,
            ButtonAlignment alignment, boolean scaleButton) {
        ImageIcon icon = null;
        ImageIcon pressedIcon = null;
        int scale = scaleButton ? getButtonImageScaleFactor() : 100;

        if (imgButton != null) {
            icon = imgButton.getIcon(scale, false);
            pressedIcon = imgButton.getIcon(scale, true);
        }

        return createDefaultIconedButton(icon, pressedIcon, alignment);
    }

    /**
     * Every iconed button ends up here. It uses empty text when there is no icon, and the icon
     * with the given alignment otherwise. Both forms take the subclass's key-info setting.
     */
    @Override
    public TIconedKeyButton createDefaultIconedButton(ImageIcon icon,
            ImageIcon pressedIcon, ButtonAlignment alignment) {
        TIconedKeyButton opcBtn;
        if (icon == null) {
            opcBtn = new TIconedKeyButton("", isKeyInfoOnButton());
        } else {
            opcBtn = new TIconedKeyButton(
                    icon, isKeyInfoOnButton(), alignment);
        }

        // When the standard Swing look is off, the border is painted, the margins are 1 pixel with
        // 5 on the right, and the content area is left unfilled below. When the standard look is
        // on, these keep their Swing defaults.
        if (!isButtonLookStdSwing()) {
            opcBtn.setBorderPainted(true);
            opcBtn.setMargin(new Insets(1, 1, 1, 5));
        }

        if (pressedIcon != null)
            opcBtn.setPressedIcon(pressedIcon);

        if (!isButtonLookStdSwing())
            opcBtn.setContentAreaFilled(false);

        opcBtn.setFont(getEditorFormPrimaryButtonFont());
        // Buttons are made non-focusable, so pressing one does not take keyboard focus away from
        // the editor's fields.
        opcBtn.setFocusable(false);
        opcBtn.setColorFromLaf(isButtonLabelColorFromLaF());

        return opcBtn;
    }

    /**
     * Creates the dialog with this frame passed twice to the factory, then applies the requested
     * modality before wrapping it. Nothing is shown here; callers call setVisible and dispose
     * themselves.
     */
    protected IEditorForm createVisualEditorAsDialogDisposeOnClose(final IVisualEditor editor, boolean showTable,
            boolean modal) {
        TEdDialog vEdDialog = TEdDialog.createDisposeOnClose(this, this, editor);
        vEdDialog.setModal(modal);
        return createDialogAsEditorForm(vEdDialog);

    }

    /**
     * Same as the dispose-on-close version, but uses the TEdDialog factory that creates a
     * do-nothing-on-close dialog.
     */
    protected IEditorForm createVisualEditorAsDialogNothingOnClose(final IVisualEditor editor, boolean showTable,
            boolean modal) {
        TEdDialog vEdDialog = TEdDialog.createDoNothingOnClose(this, this, editor);
        vEdDialog.setModal(modal);
        return createDialogAsEditorForm(vEdDialog);

    }

    /**
     * Single point where a JDialog becomes an IEditorForm, so a subclass can override it to change
     * how dialogs from both create methods are wrapped.
     */
    protected IEditorForm createDialogAsEditorForm(JDialog vEdDialog) {
        return new TDialogToEditorForm(vEdDialog);
    }

    /**
     * The modal dialog is created on the calling thread, before any hand-off. Only showing and
     * disposing run on the event thread, and the caller blocks until both are done.
     */
    @Override
    public void showVisualEditorAsModalDialogDisposeOnClose(final IVisualEditor editor,
            boolean showTable) {
        final IEditorForm ef = createVisualEditorAsDialogDisposeOnClose(editor, showTable, true);
        if (EventQueue.isDispatchThread()) {
            ef.setVisible(true);
            ef.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        ef.setVisible(true);
                        ef.dispose();
                    }

                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same flow as the dispose-on-close version, with the dialog created by the
     * do-nothing-on-close path.
     */
    @Override
    public void showVisualEditorAsModalDialogDoNothingOnClose(final IVisualEditor editor, boolean showTable) {
        final IEditorForm ef = createVisualEditorAsDialogNothingOnClose(editor, showTable, true);
        if (EventQueue.isDispatchThread()) {
            ef.setVisible(true);
            ef.dispose();
        } else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        ef.setVisible(true);
                        ef.dispose();
                    }

                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the modal form without showing it. The caller must call setVisible and then dispose,
     * on the event thread.
     */
    @Override
    public IEditorForm createAsModalDialogDoNothingOnClose(IVisualEditor editor, boolean showTable) {
        return createVisualEditorAsDialogNothingOnClose(editor, showTable, true);
    }

    /**
     * Delegates to TVENumberValueEdit.create with this frame as the toolkit. All limits, readers
     * and flags pass through unchanged.
     */
    @Override
    public IVisualEditor createNumericValueEditor(final String ATitle, final String ADescription,
            final INumber ABaseNum, final INumberAcceptAction AAction, int AIntDigits,
            int ADecDigits, boolean AAllowNegative, boolean AAllowZero, IBarcodeReader readerInt,
            boolean barcodeEnabled, IMsrReader msrReader, boolean msrEnabled, final IVirtualKey KeyFunc, IVirtualIcon iconFunc, Font AFroth, int scale) {

        return TVENumberValueEdit.create(this, ATitle, ADescription, ABaseNum, AAction, AIntDigits, ADecDigits,
                AAllowNegative, AAllowZero, readerInt, barcodeEnabled, msrReader, msrEnabled, KeyFunc, iconFunc, AFroth, scale);
    }

    /**
     * Uses the frame-wide keypad scale and numeric text font. Each call gets a new icon provider.
     */
    @Override
    public IVisualKeypad createNumKeypad(IVisualKeypad.IKeypadListener ACaller, Component ATargetControl,
            boolean AAllowDecimalPoint, boolean AAllowNegative, boolean AAllowConfirm)
            throws VisualKeypadException {
        return TVisualKeypadFactory.createNumericKeypad(ACaller, ATargetControl,
                AAllowDecimalPoint, AAllowNegative, AAllowConfirm, getNumKbdScaleFactor(),
                new TKeypadIconProvider(), getNumericTextFieldFont());
    }

    /**
     * Same factory call as the other numeric keypad, but the scale and font come from the caller
     * instead of the subclass hooks.
     */
    @Override
    public IVisualKeypad createNumKeypad(IVisualKeypad.IKeypadListener listener,
            Component dataControl, boolean suffix, boolean prefix, boolean confirm, int scale, Font font)
            throws VisualKeypadException {
        return TVisualKeypadFactory.createNumericKeypad(listener, dataControl, suffix, prefix, confirm, scale,
                new TKeypadIconProvider(), font);
    }

    /**
     * The alphabetic keypad uses the keypad scale factor and the primary button font, and takes no
     * decimal, sign or confirm options.
     */
    @Override
    public IVisualKeypad createAlfaKeypad(IVisualKeypad.IKeypadListener ACaller,
            Component ATargetControl) throws VisualKeypadException {
        return TVisualKeypadFactory.createAlfaKeypad(ACaller, ATargetControl,
                getNumKbdScaleFactor(), getEditorFormPrimaryButtonFont(),
                new TKeypadIconProvider());
    }

    /**
     * Combined keypad with the same scale and font as the alphabetic one, plus the decimal-point,
     * negative and confirm switches.
     */
    @Override
    public IVisualKeypad createAlfaNumKeypad(IVisualKeypad.IKeypadListener ACaller,
            Component ATargetControl, boolean AAllowDecimalPoint,
            boolean AAllowNegative, boolean AAllowConfirm)
            throws VisualKeypadException {
        return TVisualKeypadFactory.createAlfaNumKeypad(ACaller, ATargetControl,
                AAllowDecimalPoint, AAllowNegative, AAllowConfirm,
                getNumKbdScaleFactor(), new TKeypadIconProvider(),
                getEditorFormPrimaryButtonFont());
    }

    /**
     * Same arguments as createAlfaNumKeypad, but uses the factory's no-borders keypad and an icon
     * provider created with true.
     */
    @Override
    public IVisualKeypad createAlfaNumKeypadUnPressed(IVisualKeypad.IKeypadListener ACaller,
            Component ATargetControl, boolean AAllowDecimalPoint,
            boolean AAllowNegative, boolean AAllowConfirm)
            throws VisualKeypadException {
        return TVisualKeypadFactory.createAlfaNumKeypadNoBorders(ACaller, ATargetControl,
                AAllowDecimalPoint, AAllowNegative, AAllowConfirm,
                getNumKbdScaleFactor(), new TKeypadIconProvider(true),
                getEditorFormPrimaryButtonFont());
    }

    /**
     * Cursor keypad laid out according to the given layout, with the frame's keypad scale and
     * primary button font.
     */
    @Override
    public IVisualKeypad createCursorsKeypad(
            IVisualKeypad.KeypadCursorsLayout AKLayout,
            IVisualKeypad.IKeypadListener ACaller)
            throws VisualKeypadException {
        return TVisualKeypadFactory.createCursorsKeypad(AKLayout, ACaller,
                getNumKbdScaleFactor(),
                new TKeypadIconProvider(),
                getEditorFormPrimaryButtonFont());
    }

    /**
     * Builds a fixed-decimals pattern from decimalPlaces: 0 gives "0", and 2 gives "0." and then
     * two zeros, so "0.00". A negative count behaves like 0, because the point is skipped and the
     * loop never runs. The field starts at zero, is right-aligned and read-only, and cannot take
     * focus, so its value must be set by code.
     */
    @Override
    public TNumberField createDefaultNumberField(final int decimalPlaces, final int columns) {
        String locFormat = "0";
        if (decimalPlaces > 0) {
            locFormat = locFormat + ".";
        }
        for (int i = 0; i < decimalPlaces; i++) {
            locFormat = locFormat + "0";
        }
        TNumberField fld = new TNumberField(columns);
        fld.setDecimal(decimalPlaces);
        fld.setFormat(locFormat);
        fld.setFont(getNumericTextFieldFont());
        fld.setHorizontalAlignment(SwingConstants.RIGHT);
        fld.setNumber(TNumbersFactory.createNumber(0));
        fld.setEditable(false);
        fld.setFocusable(false);
        return fld;
    }

    /**
     * Unlike the other overload, this applies only the given format, with no font, alignment,
     * editability or focus settings.
     */
    @Override
    public TNumberField createDefaultNumberField(String locFormat) {
        return new TNumberField(locFormat);
    }

    @Override
    public JTextField createRightAlignedNonFocusableTextField() {
        // Thirteen columns wide, numeric font, right-aligned, read-only and not focusable, so text
        // is set only by code.
        JTextField fld = new JTextField(13);
        fld.setFont(getNumericTextFieldFont());
        fld.setHorizontalAlignment(SwingConstants.RIGHT);
        fld.setEditable(false);
        fld.setFocusable(false);
        return fld;
    }

    @Override
    public JPasswordField createDefaultPasswordField() {
        // Same settings as the read-only text field. Because it is neither editable nor focusable,
        // its content must be set by code, for example from a keypad.
        JPasswordField fld = new JPasswordField(13);
        fld.setFont(getNumericTextFieldFont());
        fld.setHorizontalAlignment(SwingConstants.RIGHT);
        fld.setEditable(false);
        fld.setFocusable(false);
        return fld;
    }

    @Override
    public ISystemClock getTimer() {
        return locTimer;
    }

    /**
     * Replaces the content pane with a new plain panel in the given colour. The tabbed pane goes
     * in the centre and the environment's north panel goes at the top when one exists. validate
     * and repaint are needed so the swapped content pane is laid out and drawn at once.
     */
    protected void showTabbedPane(final JTabbedPane aPane, Color aBackground) {
        JPanel pan = new JPanel();
        pan.setBackground(aBackground);
        setContentPane(pan);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(aPane, BorderLayout.CENTER);
        if (tmpUiEnv.getNorthPanel() != null) {
            this.getContentPane().add(tmpUiEnv.getNorthPanel(), BorderLayout.NORTH);
        }
        validate();
        repaint();

    }

    /**
     * Restores the environment's background panel as the content pane. With no environment
     * installed, or no background panel in it, the pane is only removed.
     */
    void removeTabbedPane(final JTabbedPane aPane) {
        // The pane is taken out of the current content pane first. When a background panel exists,
        // it then replaces the whole content pane.
        this.getContentPane().remove(aPane);
        if (tmpUiEnv != null && tmpUiEnv.getBackgroundPanel() != null)
            setContentPane(tmpUiEnv.getBackgroundPanel());
        validate();
        repaint();
    }

    /**
     * Must be set before showVisualEditorAsTab is called. Changing it affects only later calls.
     */
    protected void setEventDispatchThreadSynchronize(boolean AValue) {
        this.locEventDispatchThreadSynchronize = AValue;
    }

    /**
     * Returns the index of the new tab, taken as the last index after the add, or -1 when there is
     * no environment or the editor cannot be built.
     */
    @Override
    public int showVisualEditorAsTab(final IVisualEditor ve, boolean activate) {
        if (locEventDispatchThreadSynchronize) {
            return showVisualEditorAsTabSynchronized(ve, activate);
        } else {
            return showVisualEditorAsTabNormal(ve, activate);
        }
    }

    /**
     * The editor is added to the tabbed pane on the calling thread. Only making it visible and
     * activating it are handed to the event thread, as two separate waits. The index assumes the
     * new tab was appended: with three tabs, the new one is index 3, which is getTabCount() - 1.
     */
    private int showVisualEditorAsTabNormal(final IVisualEditor ve, final boolean activate) {
        try {

            if (tmpUiEnv == null) {
                getLog().logEvent(Level.SEVERE, "Brak środowiska Ui podczas próby pokazania zakładki");
                return -1;
            }

            // addVisualEditor throws EVisualEditingException when the editor cannot be built, and
            // the catch at the end turns that into an error box and -1.
            final IEditorForm edFm = tmpUiEnv.getTabbedPane().addVisualEditor(ve);
            if (EventQueue.isDispatchThread()) {
                edFm.setVisible(true);
                if (activate)
                    setTabAsActive(getTabCount() - 1);
            } else {
                try {
                    EventQueue.invokeAndWait(new Runnable() {

                        @Override
                        public void run() {
                            edFm.setVisible(true);
                        }
                    });
                    if (activate)
                        EventQueue.invokeAndWait(new Runnable() {

                            @Override
                            public void run() {
                                setTabAsActive(getTabCount() - 1);
                            }
                        });
                } catch (Exception e) {

                }
            }
            // Reached even when a hand-off above failed and was ignored, so the caller still gets
            // the last tab index.
            return getTabCount() - 1;
        } catch (EVisualEditingException e) {
            getLog().logEvent(Level.SEVERE, "Błąd podczas konstruowania zakładki", e);
            showErrorMessage(
                    Messages.getInstance().getString("ABaseMainAppFrame.Blad"),
                    Messages.getInstance().getString("ABaseMainAppFrame.Blad_podczas_konstruowania_okna"), e);
            return -1;
        }
    }

    /**
     * Here the add itself runs on the event thread through TLocAddVE. Because Runnable.run cannot
     * throw the checked EVisualEditingException, the exception is carried back in the runnable and
     * rethrown on the calling thread. Any exception, including an interrupted wait, ends in the
     * same log entry, error box and -1.
     */
    private int showVisualEditorAsTabSynchronized(final IVisualEditor ve, final boolean activate) {
        try {

            if (tmpUiEnv == null) {
                getLog().logEvent(Level.SEVERE, "Brak środowiska Ui podczas próby pokazania zakładki");
                return -1;
            }
            if (EventQueue.isDispatchThread()) {
                tmpUiEnv.getTabbedPane().addVisualEditor(ve).setVisible(true);
                if (activate)
                    setTabAsActive(getTabCount() - 1);
            } else {
                // The runnable object is kept in a local so its retE field can be read after
                // invokeAndWait has returned.
                TLocAddVE r = new TLocAddVE(ve);
                EventQueue.invokeAndWait(r);
                if (r.retE != null) {
                    throw (r.retE);
                }

                if (activate)
                    EventQueue.invokeAndWait(new Runnable() {

                        @Override
                        public void run() {
                            setTabAsActive(getTabCount() - 1);
                        }
                    });
            }
            return getTabCount() - 1;
        } catch (Exception e) {
            getLog().logEvent(Level.SEVERE, "Błąd podczas konstruowania zakładki", e);
            showErrorMessage(
                    Messages.getInstance().getString("ABaseMainAppFrame.Blad"),
                    Messages.getInstance().getString("ABaseMainAppFrame.Blad_podczas_konstruowania_okna"), e);
            return -1;
        }
    }

    /**
     * Result slot for the progress-dialog methods. A listener built on the event thread is stored
     * here so the calling thread can return it after invokeAndWait. It is reset to null first, so
     * a failed hand-off returns null.
     */
    TUiBlockingListener returned;

    /**
     * On the event thread, the dialog and listener are built and returned directly. From any other
     * thread they are built on the event thread. An interrupted or failed hand-off prints its
     * stack trace and returns null. The dialog's two labels come from the message bundle.
     */
    @Override
    public TUiBlockingListener createBlockingProgressDialog(final String ACaption, final int AMaxProgress, final boolean val,
            final boolean lab, final boolean pro, final boolean AShowContinueQuestion) {
        returned = null;
        if (EventQueue.isDispatchThread()) {
            TBlockingProgressDialog dlg = new TBlockingProgressDialog(ABaseMainAppFrame.this, ACaption, val, lab, pro,
                    Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"), Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
            return new TUiBlockingListener(dlg, AMaxProgress, AShowContinueQuestion, 0);
        } else {

            try {
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        TBlockingProgressDialog dlg = new TBlockingProgressDialog(ABaseMainAppFrame.this, ACaption, val, lab, pro,
                                Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"), Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
                        returned = new TUiBlockingListener(dlg, AMaxProgress, AShowContinueQuestion, 0);
                    }
                });
            } catch (InterruptedException e) {

                e.printStackTrace();
            } catch (InvocationTargetException e) {

                e.printStackTrace();
            }
        }
        return returned;

    }

    /**
     * Animated variant: the dialog is built without the value, label and progress switches.
     * Otherwise it has the same threading and null-on-failure behaviour as
     * createBlockingProgressDialog.
     */
    @Override
    public TUiBlockingListener createBlockingProgressAnimDialog(final String ACaption, final int AMaxProgress, final boolean AShowContinueQuestion) {
        returned = null;
        if (EventQueue.isDispatchThread()) {
            TBlockingProgressDialog dlg = new TBlockingProgressDialog(ABaseMainAppFrame.this, ACaption,
                    Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"), Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
            return new TUiBlockingListener(dlg, AMaxProgress, AShowContinueQuestion, 0);
        } else {

            try {
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        TBlockingProgressDialog dlg = new TBlockingProgressDialog(ABaseMainAppFrame.this, ACaption,
                                Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"), Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
                        returned = new TUiBlockingListener(dlg, AMaxProgress, AShowContinueQuestion, 0);
                    }
                });
            } catch (InterruptedException e) {

                e.printStackTrace();
            } catch (InvocationTargetException e) {

                e.printStackTrace();
            }
        }
        return returned;
    }

    /**
     * Builds the dialog with the caller's cancel button, on the calling thread and with no
     * event-thread hand-off. The listener gets 1000 as its last argument, where the other two
     * progress methods pass 0.
     */
    @Override
    public TUiBlockingListener createBlockingProgressDialogWithBreakButton(final String ACaption, final int AMaxProgress, final boolean val,
            final boolean lab, final boolean pro, final boolean AShowContinueQuestion, TIconedKeyButton cancellButton) {

        TBlockingProgressDialog dlg = new TBlockingProgressDialog(ABaseMainAppFrame.this, ACaption, val, lab, pro, cancellButton,
                Messages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"), Messages.getInstance().getString("ABaseMainAppFrame.Ilosc"));
        return new TUiBlockingListener(dlg, AMaxProgress, AShowContinueQuestion, 1000);
    }

    /**
     * The caller assigns tmpUiEnv before calling this, and without an environment nothing changes.
     * The environment's menu bar is installed even when null, which removes the current one. The
     * background panel replaces the content pane only when present. The tabbed pane is reactivated
     * only if it is visible.
     */
    protected void showUiEnvironment() {
        if (tmpUiEnv != null) {
            setJMenuBar(tmpUiEnv.getMenuBar());
            setTitle(tmpUiEnv.getTitle());
            if (tmpUiEnv.getBackgroundPanel() != null) {
                setContentPane(tmpUiEnv.getBackgroundPanel());
            }
            tmpUiEnv.getTabbedPane().setParentFrame(this);
            if (tmpUiEnv.getTabbedPane().isVisible()) {
                tmpUiEnv.getTabbedPane().activateTabbedPane();
            }
        }
    }

    /**
     * Deactivates the tabs and, when asked, force-closes them, logging a failure at SEVERE without
     * stopping the switch. The wallpaper panel is then shown with no menu bar and its own title,
     * so ABaseWl must not be null. tmpUiEnv is cleared last, after which the tab helpers that
     * check for null do nothing.
     */
    protected void hideUiEnvironment(final String AWallPTitle, ABaseWallpaperPanel ABaseWl, boolean AClearAllChildren) {
        if (tmpUiEnv != null) {
            tmpUiEnv.getTabbedPane().deActivateTabbedPane();
            if (AClearAllChildren) {
                try {
                    tmpUiEnv.getTabbedPane().close(true);
                } catch (Exception e) {
                    locLog.logEvent(Level.SEVERE, "Błąd podczas zamykania interfejsu użytkownika", e);
                }
            }
        }
        setJMenuBar(null);
        setTitle(AWallPTitle);
        ABaseWl.setActive(true);
        setContentPane(ABaseWl);

        tmpUiEnv = null;
    }

    /**
     * Does nothing when no environment is installed.
     */
    public void loopSelectNextTab() {
        if (tmpUiEnv != null)
            tmpUiEnv.getTabbedPane().loopSelectNextTab();
    }

    public void loopSelectPrevTab() {
        if (tmpUiEnv != null)
            tmpUiEnv.getTabbedPane().loopSelectPrevTab();
    }

    /**
     * Ignored without an environment. The index is passed to the tabbed pane unchanged.
     */
    public void setTabAsActive(int indexTo) {
        if (tmpUiEnv != null)
            tmpUiEnv.getTabbedPane().setTabAsActive(indexTo);
    }

    /**
     * Requires an installed environment, because tmpUiEnv is dereferenced without a check.
     */
    public TTabbedVEPane getReceiptsTabbedPane() {
        return tmpUiEnv.getTabbedPane();
    }

    public int getSelectedTab() {
        return tmpUiEnv.getTabbedPane().getSelectedTab();
    }

    /**
     * Forwards to the tabbed pane and passes its reflection-related exceptions to the caller. It
     * requires an installed environment.
     */
    public void setTabComponentAt(int baIndBefore, Component TabComponent)
            throws SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        tmpUiEnv.getTabbedPane().setTabComponentAt(baIndBefore, TabComponent);

    }

    /**
     * Used by both tab-adding paths to derive the new tab's index, and requires an installed
     * environment.
     */
    public int getTabCount() {
        return tmpUiEnv.getTabbedPane().getCount();
    }

    public boolean moveTabLeft(int AIndex) {
        if (tmpUiEnv != null) {
        }
        return false;
    }

    public boolean moveTabRight(int AIndex) {
        if (tmpUiEnv != null) {
        }
        return false;
    }

    /**
     * Called twice from the constructor, before subclass fields are set. It may return null to
     * keep the default frame icon.
     */
    protected abstract ImageIcon getIconApplication();

    /**
     * May return null. The error methods then show their box without a sound.
     */
    protected abstract ISoundSource getSoundSource();

    @Override
    public IEventJournal getLog() {
        return locLog;
    }

    @Override
    public IProgrammableKeyboard getKeyboard() {
        return locKbd;
    }

    /**
     * Creates the clipboard on first use, then returns the same instance every time.
     */
    @Override
    public IContextClipboard getClipboard() {
        if (locClipboard == null) {
            locClipboard = new TContextClipboard();
        }
        return locClipboard;
    }

    protected abstract boolean getIsClosing();

    protected abstract Font getMenuFont();

    protected abstract Font getLabelFont();

    protected abstract Font getTextFieldFont();

    protected abstract Font getEditorFormPrimaryButtonFont();

    protected abstract Font getEditorFormSecondaryButtonFont();

    protected abstract Font getDocumentTitleFont();

    protected abstract Font getDocumentGeneralDataFont();

    protected abstract Font getDocumentTotalValueFont();

    protected abstract Font getNumericLabelFont();

    protected abstract Font getNumericTextFieldFont();

    /**
     * Scale used by every keypad factory call except the numeric overload that takes an explicit
     * scale.
     */
    protected abstract int getNumKbdScaleFactor();

    /**
     * Passed to every error box. Info and question boxes always pass false instead.
     */
    protected abstract boolean getErrorMsgBlinking();

    /**
     * Image scale for createIconedKeyButton. The unscaled variant uses 100 instead.
     */
    protected abstract int getButtonImageScaleFactor();

    /**
     * Passed to the constructor of each button built by createDefaultIconedButton.
     */
    protected abstract boolean isKeyInfoOnButton();

    /**
     * When true, buttons keep Swing's own border, margin and content-area painting.
     */
    protected abstract boolean isButtonLookStdSwing();

    /**
     * Returns false by default. A subclass can override it to have button label colours taken from
     * the look and feel.
     */
    protected boolean isButtonLabelColorFromLaF() {
        return false;
    }

    @Override
    public IFocusLoopController createFocusLoopController() {
        return new TFocusLoopController();
    }

    /**
     * Each createButtonDefinition overload only builds a JButtonDefinition from its arguments.
     * createIconedKeyButton turns such a definition into a real button.
     */
    @Override
    public IButtonDefinition createButtonDefinition(IVirtualKey efectiveKey, IVirtualIcon pic, boolean flag,
            int value, ButtonAlignment alignment) {
        return new JButtonDefinition(efectiveKey, pic, flag, value, alignment);
    }
    
    @Override
    public IButtonDefinition createButtonDefinition(IVirtualKey efectiveKey, IVirtualIcon pic, boolean flag,
            int value, ButtonAlignment alignment, boolean textOnTop) {
        return new JButtonDefinition(efectiveKey, pic, flag, value, alignment, textOnTop);
    }

    @Override
    public IButtonDefinition createButtonDefinition(IVirtualKey efectiveKey, IVirtualIcon pic, boolean flag, int value,
            ButtonAlignment alignment, ActionListener listener) {
        return new JButtonDefinition(efectiveKey, pic, flag, value, alignment, listener);
    }
    
    /**
     * Refreshes the tabbed pane and the menu bar of the current environment. Both the environment
     * and its menu bar must be set.
     */
    public void updateUI() {
        tmpUiEnv.getTabbedPane().updateUI();
        tmpUiEnv.getMenuBar().updateUI();
    }
    
    @Override
    public IButtonDefinition createButtonDefinition(final IVirtualKey efectiveKey, IVirtualIcon pic, boolean textOnTop) {
        return new JButtonDefinition(efectiveKey, pic, textOnTop);
    }

    @Override
    public IButtonDefinition createButtonDefinition(IVirtualKey efectiveKey, IVirtualIcon pic) {
        return new JButtonDefinition(efectiveKey, pic);
    }

    /**
     * The definition's icon, alignment and scale pick the images. Its key's definitions and key
     * text are then bound within kbdContext, and the key label becomes the button text. An action
     * listener is attached only when the definition has one.
     */
    @Override
    public TIconedKeyButton createIconedKeyButton(final TKbdContext kbdContext, IButtonDefinition actionParam) {
        final TIconedKeyButton opcBtn = createIconedKeyButtonWithScale(actionParam.getIcon(), actionParam.getAligment(), actionParam.getScale());

        opcBtn.setVirtualKey(actionParam.getKey().getKeyDefinitions(), kbdContext, actionParam.getKey().getKeyText());
        opcBtn.setText(actionParam.getKey().getKeyLabel());
        opcBtn.setBtnTextOnTop(actionParam.isButtonTextOnTop());
        ActionListener action = actionParam.getAction();
        if (action != null) {
            opcBtn.addActionListener(action);
        }
        return opcBtn;
    }

    /**
     * Always reports true.
     */
    @Override
    public boolean isHintUndecoretedInUse() {
        return true;
    }

    /**
     * A null argument is ignored, so the previous listener stays in place and the message methods
     * can call it without checks.
     */
    public void setCashierEventListener(ICashierEventListener aCashierEventListener) {
        if (aCashierEventListener != null) {
            locCashierEventListener = aCashierEventListener;
        }
    }

    /**
     * Inner class tied to this frame that holds one screen setup: title, menu bar, tabbed pane,
     * background panel and north panel. The frame reads these in showUiEnvironment, showTabbedPane
     * and removeTabbedPane. The tabbed pane is created in the constructor and cannot be replaced
     * afterwards.
     */
    public class TSingleUiEnvironment implements IUiEnvironment {

        private String locMainFrameCaption = "";
        private JMenuBar locMenu = null;
        private TTabbedVEPane locTabbedPane = null;
        private JPanel locBackgroundPanel = null;
        private JPanel locNorthPanel = null;

        /**
         * The no-argument form gives the tabbed pane the default closing policy defined below.
         */
        public TSingleUiEnvironment() {
            super();
            locTabbedPane = new TTabbedVEPane(new TDefaultVEClosingPolicy());
        }

        /**
         * Delegates with null colours, so the tabbed pane gets only the caller's closing policy.
         */
        public TSingleUiEnvironment(IVisualEditorClosingPolicy diag) {
            this(diag, null);
        }

        public TSingleUiEnvironment(IVisualEditorClosingPolicy diag,
                ILookAndFeelColors colors) {
            super();
            locTabbedPane = new TTabbedVEPane(diag, colors);
        }

        public JPanel getNorthPanel() {
            return locNorthPanel;
        }

        public void setNorthPanel(JPanel aNorthPanel) {
            this.locNorthPanel = aNorthPanel;
        }

        public JMenuBar getMenuBar() {
            return locMenu;
        }

        public void setMenuBar(JMenuBar aMenu) {
            this.locMenu = aMenu;
        }

        public String getTitle() {
            return locMainFrameCaption;
        }

        public void setTitle(String aMainFrameCaption) {
            this.locMainFrameCaption = aMainFrameCaption;
        }

        public TTabbedVEPane getTabbedPane() {
            return locTabbedPane;
        }

        /**
         * Counts the tabs the pane reports as active, as opposed to getTabCount below, which
         * counts all tabs.
         */
        public int getTabActiveCount() {
            return locTabbedPane.getCountActive();
        }

        public int getTabCount() {
            return locTabbedPane.getCount();
        }

        public JPanel getBackgroundPanel() {
            return locBackgroundPanel;
        }

        public void setBackgroundPanel(JPanel aBackgroundPanel) {
            this.locBackgroundPanel = aBackgroundPanel;
        }

        /**
         * Force-closes or requests closing of the tabbed pane's editors. Exceptions from the pane
         * propagate to the caller, which in hideUiEnvironment logs them.
         */
        @Override
        public void close(boolean force) throws Exception {
            locTabbedPane.close(force);
        }

        /**
         * Only when at least one tab exists, the selected tab's keyboard context is set before its
         * default focus is restored.
         */
        public void focusGained() {
            if (locTabbedPane.getCount() > 0) {
                locTabbedPane.setKeyboardContextForSelectedTab();
                locTabbedPane.restoreDefaultFocusForSelectedTab();
            }
        }

        /**
         * With no tabs there is no selected-tab context to clear, so nothing is done.
         */
        public void focusLost() {
            if (locTabbedPane.getCount() > 0) {
                locTabbedPane.clearKeyboardContextForSelectedTab();
            }
        }

        /**
         * Default policy: closing is allowed only when the array of active editors is non-empty,
         * so an empty array returns false. Switching away from a tab and automatic activation are
         * always allowed.
         */
        private class TDefaultVEClosingPolicy implements IVisualEditorClosingPolicy {

            @Override
            public boolean isCloseAllowed(IVisualEditor activeEditor, IVisualEditor[] activeEditors) {
                if (activeEditors.length == 0)
                    return false;
                return true;
            }

            @Override
            public boolean isSwitchFromTabAllowed(IVisualEditor editor) {
                return true;
            }

            @Override
            public boolean canBeAutomaticalyActivated(IVisualEditor editor) {
                return true;
            }
        }
    }
    
    /**
     * Runnable for the synchronized tab path. It adds the editor on the event thread and records
     * any EVisualEditingException in retE, so showVisualEditorAsTabSynchronized can rethrow it on
     * the calling thread.
     */
    private class TLocAddVE implements Runnable {
        EVisualEditingException retE = null;
        IVisualEditor locVe = null;

        TLocAddVE(IVisualEditor ve) {
            locVe = ve;
        }

        /**
         * Reads tmpUiEnv on the event thread when run executes. Only EVisualEditingException is
         * captured. Other runtime exceptions reach invokeAndWait and are caught by the caller's
         * general catch.
         */
        @Override
        public void run() {
            try {
                tmpUiEnv.getTabbedPane().addVisualEditor(locVe).setVisible(true);
            } catch (EVisualEditingException e) {
                retE = e;
            }
        }
    }
}
