/*
 * Shows a small modal dialog for one discount level. A spinner holds the level number and a number
 * field holds the discount value, both loaded from the IDiscountLevelEditor passed in. create
 * stores the container and makes the keyboard context before the panels are built lazily, so the
 * OK and Cancel buttons bind their virtual keys to that context. OK copies both fields into the
 * editor and calls acceptChanges, while Cancel calls cancelChanges. Either path then closes the
 * container and forgets it, and editor errors are shown as a message through the UI toolkit.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.IDiscountLevelEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEDiscountLevel implements IVisualEditor {

    /**
     * Item editor that supplies the starting level and value, receives them back in accept and is
     * told to roll back in cancel.
     */
    private final IDiscountLevelEditor editor;

    /**
     * Container given to create; it is set to null after closing, so a later close request closes
     * nothing.
     */
    private IVisualEditorContainer locCont;
    private JPanel panMain = null;
    private JPanel panSouth = null;
    private TIconedKeyButton btnOk = null;
    private TIconedKeyButton btnCancel = null;
    private JPanel panSpring = null;

    private JSpinner edLevel = null;
    private TNumberField edValue = null;
    
    /**
     * Wirtualny klawisz akceptacji danego widoku.
     */
    private IVirtualKey locStdAcceptAll = null;
    /**
     * Wirtualny klawisz anulowania akceptacji danego widoku.
     */
    private IVirtualKey locStdCancel = null;
    /**
     * Komponent zawierający metody dostępu do elementów okna systemowego.
     */
    private final IUiToolkit locUiToolkit;
    /**
     * Plik konfiguracyjny edytora
     */
    private IVEDiscountLevelListConfig locConfig = null;
    /**
     * Keyboard context made in create; the buttons register their virtual keys in it, and
     * setKeyboardContext does nothing until it exists.
     */
    private TKbdContext locContext;

    //<editor-fold defaultstate="collapsed" desc="Obsługa konstruktora">
    public TVEDiscountLevel(IUiToolkit pUiToolkit, IDiscountLevelEditor anEditor, IVEDiscountLevelListConfig pConfig) {
        super();
        //  Zapamiętaj uchwyty do niezbędnych komponentów
        this.editor = anEditor;
        // The config must be non-null here, because the key mappings are read from it at once and
        // its icons and fonts are used later when the panels are built.
        this.locConfig = pConfig;
        //  Zapamiętaj wskazania na odwzorowania klawiszy
        this.locStdAcceptAll = locConfig.getKeyAcceptAll();
        this.locStdCancel = locConfig.getKeyCancel();
        this.locUiToolkit = pUiToolkit;
    }

    /**
     * Rolls back pending changes in the item editor first and then closes the window. After the
     * first call locCont is null, so a repeated call still rolls back but closes nothing.
     */
    @Override
    public void cancel(boolean pIsForced) throws EVisualEditingException {
        //  Wycofaj zmiany
        editor.cancelChanges();
        //  Zwolnij zasoby okna i usuń jego odwołanie
        if (locCont != null) {
            locCont.close();
        }
        locCont = null;
    }

    /**
     * Both values are written into the editor before acceptChanges, so the commit sees what is on
     * screen. The window is closed whether or not the editor throws; on ECustomerEditingException
     * the message is shown first. The Integer cast holds because the spinner model is built from
     * int bounds, so its values are Integer.
     */
    private void accept() {
        try {
            editor.setLevelNumber((Integer)getEdLevel().getValue());
            editor.setDiscountValue(getEdValue().getNumber());
            //  Zatwierdź zmiany stanu modelu danych poprzez editor
            editor.acceptChanges();
        } catch (ECustomerEditingException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDiscountLevel.Blad"), ex.getMessage(), ex);
        }
        //  Zwolnij zasoby okna i usuń jego odwołanie
        if (locCont != null) {
            locCont.close();
        }
        locCont = null;
    }

    @Override
    public void setKeyboardContext() {
        // locContext is null before create, so calling this earlier leaves the keyboard unchanged.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }
    
    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean b) {
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // TODO Obsługa komponentu, który zyska fokus po włączeniu okna
        throw new EVisualEditingException(""); //NOI18N
    }

    /**
     * The item dialog asks to be modal and of fixed size.
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    /**
     * No size is offered; the call always throws EVisualEditingException.
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException(""); //NOI18N
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public void create(IVisualEditorContainer pCont) throws EVisualEditingException {
        // The context must exist before getPanMain runs, because building the buttons binds their
        // keys to locContext.
        locContext = new TKbdContext();
        //  Zapamiętaj uchwyt do kontenera
        locCont = pCont;
        //  Umieść panel główny widoku na rozmieszczaczu
        locCont.getContentPane().add(getPanMain());
        this.locCont.setTitle(Messages.getInstance().getString("TVEDiscountLevel.Poziom_rabatu"));
    }
    //</editor-fold>

    /**
     * This method initializes panMain
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanMain() {
        if (panMain == null) {
            // Fields take the centre and the two buttons sit in a row below, in a 212 x 114 panel.
            BorderLayout borderLayout = new BorderLayout();
            panMain = new JPanel();
            panMain.setLayout(borderLayout);
            panMain.setSize(new Dimension(212, 114));
            panMain.add(getPanSouth(), BorderLayout.SOUTH);
            panMain.add(getPanSpring(), BorderLayout.CENTER);
        }
        return panMain;
    }

    /**
     * This method initializes panSouth
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanSouth() {
        if (panSouth == null) {
            panSouth = new JPanel();
            panSouth.setLayout(new FlowLayout());
            panSouth.add(getBtnOk(), null);
            panSouth.add(getBtnCancel(), null);
        }
        return panSouth;
    }

    /**
     * This method initializes btnOk
     *
     * @return javax.swing.JButton
     */
    private TIconedKeyButton getBtnOk() {
        if (btnOk == null) {
            btnOk = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(),TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);               
            // Binds the accept key from the config to this button within this editor's keyboard
            // context.
            btnOk.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
            btnOk.setText(Messages.getInstance().getString("TVEDiscountLevel.Zapisz"));
            btnOk.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    accept();
                }
            });
        }
        return btnOk;
    }

    /**
     * This method initializes btnCancel
     *
     * @return javax.swing.JButton
     */
    private TIconedKeyButton getBtnCancel() {
        if (btnCancel == null) {
            btnCancel = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(),TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);                
            btnCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
            btnCancel.setText(Messages.getInstance().getString("TVEDiscountLevel.Anuluj"));
            btnCancel.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // An EVisualEditingException from cancel is ignored here, and the button gives
                    // no feedback.
                    try {
                        cancel(false);
                    } catch (EVisualEditingException ex) {
                        //  jesli nie można anulować, zdarzenie zostaje zignorowane
                    }
                }
            });
        }

        return btnCancel;
    }

    /**
     * This method initializes panSpring
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanSpring() {
        if (panSpring == null) {
            panSpring = new JPanel();
            //  Rozmieść elementy interfejsu użytkownika
            panSpring.setLayout(new BorderLayout());
            //  Stwórz panel o rozmieszczaczu sprężystym
            JPanel spb = new JPanel(new SpringLayout());
            //  Etykieta pola edycyjnego
            JLabel el = new JLabel(Messages.getInstance().getString("TVEDiscountLevel.Poziom_rabatu") + ":", JLabel.RIGHT);
            el.setFont(locConfig.getLabelFont());
            //  Etykieta pola edycyjnego
            JLabel lb = new JLabel(Messages.getInstance().getString("TVEDiscountLevel.Wartosc_rabatu"), JLabel.RIGHT);
            lb.setFont(locConfig.getLabelFont());
            //  Umieść etykiety i edytory na panelu ogólnym
            spb.add(el);
            // Order matters here: components fill the grid row by row, so each label is added just
            // before its editor. makeCompactGrid then makes 4 / 2 = 2 rows of two columns, with
            // 10-pixel margins and gaps: the level label and spinner, then the value label and
            // field.
            spb.add(getEdLevel());
            spb.add(lb);
            spb.add(getEdValue());
            //  Zrób siatkę układu sprężystego
            TSpringUtilities.makeCompactGrid(spb,
                    spb.getComponentCount() / 2, 2, //rows, cols
                    10, 10, //initX, initY
                    10, 10);//xPad, yPad
            panSpring.add(spb);
        }
        return panSpring;
    }

    /**
     * This method initializes edLevel
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getEdLevel() {
        if (edLevel == null) {
            edLevel = new JSpinner();
            edLevel.setSize(new Dimension(150, 25));
            // The range runs from 0 to 1000 in steps of 1, starting at the editor's level.
            // SpinnerNumberModel throws IllegalArgumentException if that level lies outside the
            // range, for example 1001 or -1.
            edLevel.setModel(new SpinnerNumberModel(editor.getLevelNumber(), 0, 1000, 1));
            edLevel.setFont(locConfig.getTextFieldFont());
        }
        return edLevel;
    }

    /**
     * This method initializes edValue
     *
     * @return javax.swing.JTextField
     */
    private TNumberField getEdValue() {
        if (edValue == null) {
            edValue = new TNumberField("0.00");
            edValue.setHorizontalAlignment(JTextField.RIGHT);
            edValue.setFont(locConfig.getTextFieldFont());
            // Starts with the editor's current discount value; accept reads it back with
            // getNumber.
            edValue.setNumber(editor.getDiscountValue());
        }
        return edValue;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }
}
