/*
 * Builds a modal, non-resizable message dialog whose buttons depend on Style: Yes and No for
 * YESNO, or a single Close or Ok button otherwise, plus an optional extra button. The constructor
 * only stores the caption, the content panel, the standard keys, the toolkit and the keyboard.
 * create() builds the buttons, binds their virtual keys into locContext, and lays the caller's
 * panel in the centre with the buttons below. Clicks record a choice in selected and close the
 * container through onClose, and getUserSelection reads that choice back.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Systemowe okno dialogowe inicjalizowane typem Yes/No lub Ok/Cancel
 * Dialog udostępnia buttony:
 *   [YES], [NO] gdy STYLE = YESNO
 *   [OK] gdy STYLE = OK i [ZAMKNIJ] gdy STYLE = CANCEL
 * @see pl.com.galnolix.appbasegui.TVEDialog.Style
 */
public class TVEDialog implements IVisualEditor {

    /**
     * Chooses which buttons create places on the panel and how the cancel and OK keys are routed.
     */
    public enum Style {
        YESNO,    // Dwa przyciski: Tak i Nie
        CANCEL,   // Jeden przycisk: Zamknij
        OK        // Jeden przycisk Ok
    };

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        return null;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * btnClose is assigned by create in every style, so before create this returns null.
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        return btnClose;
    }

    /**
     * Only Yes, No and the optional button change the value, because the Close/Ok button and
     * cancel(true) call onClose directly and leave the value as it was.
     */
    public enum Selection {
        YES, NO, UNDEFINED, OPTION1
    }
    private String caption;        // Tytuł okna dialogowego
    private Style style;           // Jaki styl okna: YESNO, CANCEL, OK
    private Selection selected = Selection.UNDEFINED;   // Jaka wartość została wybrana
    // Dostępne przyciski
    private TIconedKeyButton btnYes;
    private TIconedKeyButton btnNo;
    private TIconedKeyButton btnClose;
    private TIconedKeyButton btnOption;

    @Override
    public void setKeyboardContext() {
        // Activates the key bindings that create registered in locContext, so the virtual keys act
        // only while this context is set.
        locKbd.setContext(locContext);
    }

    @Override
    public void clearKeyboardContext() {
        locKbd.clearContext();
    }

    @Override
    public void cancel(boolean close) throws EVisualEditingException {
        // cancel(false) does nothing, and cancel(true) closes only after create has stored the
        // container; the selection is left unchanged in both cases.
        if (close && (locCont != null)) {
            onClose();
        }
    }

    @Override
    public void onVisibilitySet(boolean makeVisible) {
    }

    /**
     * Assigned in create; the null check in cancel relies on it staying null until then.
     */
    private IVisualEditorContainer locCont = null;

    // Pełny opis kontekstu virtualnych klawiszy [CANCEL, OK, Opt1], które będą 
    // aktywowane/dezaktywowane podczas prezentacji tego okna
    private TKbdContext locContext = new TKbdContext();
    /**
     * Gives the key definitions and label for both the No and Close bindings, and must be non-null
     * before create.
     */
    private IVirtualKey locStdCancel = null;
    /**
     * Bound to the Yes button in every style, but it acts only in YESNO.
     */
    private IVirtualKey locStdOk = null;
    /**
     * The optional button is built only when this key, its icon and its message are all non-null.
     */
    private IVirtualKey locOptKey1 = null;
    private IVirtualIcon locOptIcon1 = null;
    private String locOptMsg1 = "";

    private IUiToolkit locVisCtrl = null;
    private IProgrammableKeyboard locKbd = null;
    /**
     * The value -1 selects createIconedKeyButton; any other value is passed to
     * createIconedKeyButtonWithScale for the standard buttons, but not for the optional one.
     */
    private int iconScale = -1;
    private JPanel panButtons = null;

    @Override
    public void create(final IVisualEditorContainer cont) throws EVisualEditingException {
        // Resets the result so that a repeated create on the same instance does not report an
        // earlier choice.
        selected=Selection.UNDEFINED;   // Inicjuje stan okienka
        
        locCont = cont;
        locCont.setTitle(caption);
        
        // --- Przyciski TAK (YES) ---
        // | YES DEFINITIONS TO STANDARD DIALOG |
        if (iconScale == -1) {
            btnYes = locVisCtrl.createIconedKeyButton(TCommonIconResource.YES, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        } else {
            btnYes = locVisCtrl.createIconedKeyButtonWithScale(TCommonIconResource.YES, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, iconScale);
        }
        btnYes.setText(Messages.getInstance().getString("TVEMessageBox.Tak"));
        btnYes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onYes();
            }
        });
     
        // btnYes reaguje na zwolnienie klawisza OK tylko w stylu YESNO
        btnYes.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, new IExternalAction() {
            @Override
            public boolean executeAction(Component sender, int eventId, KeyEvent e) {
                // Only the key release clicks, so one keystroke gives one click; in CANCEL or OK
                // style the handler returns false and Yes is never triggered from the keyboard.
                if(eventId == KeyEvent.KEY_RELEASED && style==Style.YESNO) {
                    btnYes.doClick();
                    return true;
                }
                return false;
            }
        }, locStdOk.getKeyText());
                
        // | YES DEFINITIONS TO STANDARD DIALOG |
        // --- Przycisk NIE (NO) ---
        // | NO DEFINITIONS TO STANDARD DIALOG |
        if (iconScale == -1) {
            btnNo = locVisCtrl.createIconedKeyButton(TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        } else {
            btnNo = locVisCtrl.createIconedKeyButtonWithScale(TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, iconScale);
        }
        btnNo.setText(Messages.getInstance().getString("TVEMessageBox.Nie"));
        btnNo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onNo();
            }
        });
        
        // Klawisz CANCEL klika Zamknij w stylach CANCEL/OK, w pozostałych Nie
        btnNo.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, new IExternalAction() {
            @Override
            public boolean executeAction(Component sender, int eventId, KeyEvent e) {
                // Example: in CANCEL style a release clicks Zamknij, and in YESNO it clicks Nie,
                // which records NO.
                if (eventId == KeyEvent.KEY_RELEASED) {
                    if (style == Style.CANCEL || style == Style.OK) {
                        btnClose.doClick();
                    } else {
                        btnNo.doClick();
                    }
                    return true;
                }
                return false;
            }
        }, locStdCancel.getKeyText());
        
        // | NO DEFINITIONS TO STANDARD DIALOG |
        // --- Przycisk ZAMKNIJ (CLOSE) --- 
        // | CANCEL DEFINITIONS TO STANDARD DIALOG |
        if (style == Style.OK) {
            if (iconScale == -1) {
                btnClose = locVisCtrl.createIconedKeyButton(TCommonIconResource.YES, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            } else {
                btnClose = locVisCtrl.createIconedKeyButtonWithScale(TCommonIconResource.YES, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, iconScale);
            }
            btnClose.setText(Messages.getInstance().getString("TVEMessageBox.Ok"));
        } else {
            if (iconScale == -1) {
                btnClose = locVisCtrl.createIconedKeyButton(TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            } else {
                btnClose = locVisCtrl.createIconedKeyButtonWithScale(TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, iconScale);
            }
            btnClose.setText(Messages.getInstance().getString("TVEMessageBox.Zamknij"));
        }
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onClose();
            }
        });

        // Same routing as the No binding on the same cancel key, so the release gives the same
        // button whichever binding handles it.
        btnClose.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, new IExternalAction() {
            @Override
            public boolean executeAction(Component sender, int eventId, KeyEvent e) {
                if (eventId == KeyEvent.KEY_RELEASED) {
                    if (style==Style.CANCEL || style==Style.OK) {
                        btnClose.doClick();
                    } else {
                        btnNo.doClick();
                    }
                    return true;
                }
                return false;
            }
        }, locStdCancel.getKeyText());

        // | CANCEL DEFINITIONS TO STANDARD DIALOG |
        locCont.getContentPane().setLayout(new BorderLayout());
      
        // Panel zawierający przyciski Yes / No / Cancel  
        panButtons = new JPanel (new FlowLayout(FlowLayout.CENTER));
        // Buttons go to SOUTH and the caller's content panel to CENTER of a BorderLayout.
        locCont.getContentPane().add(panButtons,BorderLayout.SOUTH);
        locCont.getContentPane().add(locPanel,BorderLayout.CENTER);
        // The three constants are all handled, so default is the guard for any other case; a null
        // style would already fail at the switch with a NullPointerException.
        switch (style) {
            case YESNO:
                panButtons.add(btnYes);
                panButtons.add(btnNo);
                break;
                
            case OK:
            case CANCEL:
                panButtons.add(btnClose);
                break;
                
            default:
                throw new EVisualEditingException("Niewłaściwy styl okienka");
        }
        // Dodanie opcjonalnego przycisku
        if ((locOptIcon1 != null) && (locOptKey1 != null) && (locOptMsg1 != null)) {
            btnOption = locVisCtrl.createIconedKeyButton(locOptIcon1,
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
                    
            btnOption.setText(locOptMsg1);
            btnOption.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onOpt1();
                }
            });
            // btnOption reaguje na zwolnienie opcjonalnego klawisza
            btnOption.setVirtualKey(locOptKey1.getKeyDefinitions(), locContext, new IExternalAction() {
                @Override
                public boolean executeAction(Component sender, int eventId, KeyEvent e) {
                    if (eventId == KeyEvent.KEY_RELEASED ) {
                        btnOption.doClick();
                        return true;
                    }
                    return false;
                }
            }, locOptKey1.getKeyText());
            // Added after the standard buttons, so it appears last in the centred row.
            panButtons.add(btnOption);
        }
        // | END create() DIALOG DEFINITIONS |

    }

    /**
     * Zwraca wybór użytkownika okna dialogowego (YES/NO/UNDEFINED/OPTION1)
     *
     * @return Selection
     *
     */
    public Selection getUserSelection() {
        // Meant to be read after the dialog closes; the value reflects only the latest create.
        return selected;
    }

    private void onYes() {
        selected = Selection.YES;
        // The selection is set before closing so it is already in place when the container closes.
        onClose();
    }

    private void onNo() {
        selected = Selection.NO;
        onClose();
    }

    private void onClose() {
        // Depends on create having stored locCont; before create this would throw a
        // NullPointerException.
        locCont.close();
    }

    private void onOpt1() {
        selected = Selection.OPTION1;
        onClose();
    }

    /**
     * Performs no checks: create later dereferences locStdOk, locStdCancel and locVisCtrl, and
     * setKeyboardContext uses locKbd, so they must not be null.
     */
    TVEDialog(String caption, JPanel locPanel, TVEDialog.Style style,
            IVirtualKey locStdCancel,IVirtualKey locStdOk,
            IUiToolkit locVisCtrl, IProgrammableKeyboard locKbd) {

        // Konstruktor inicjuje wszystkie wartości podstawowe
        this.caption = caption;
        this.style = style;
        this.locStdCancel = locStdCancel;
        this.locStdOk = locStdOk;
        this.locVisCtrl = locVisCtrl;
        this.locKbd = locKbd;
        this.locPanel = locPanel;
    }
    /**
     * Content supplied by the caller, added to the centre region in create.
     */
    private JPanel locPanel = null;
}
