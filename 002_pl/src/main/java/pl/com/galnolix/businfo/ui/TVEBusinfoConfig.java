/*
 * Builds a modal, non-resizable editor for the two tokens held in a shared TBusinfoParams. create
 * fills the container with a wrapped description at the top, a label and field grid in the centre
 * and a button panel at the bottom. The fields start from the params values. Save copies their
 * text back into that same object and closes, so the caller sees the change through its own
 * reference, while Cancel closes without writing. Two more buttons each blank one field without
 * touching the params, and every button gets a virtual key in locKbdContext, which is active only
 * between setKeyboardContext and clearKeyboardContext.
 */
package pl.com.galnolix.businfo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEBusinfoConfig implements IVisualEditor {

    /**
     * Collects the virtual keys of all four buttons; setKeyboardContext installs it on the toolkit
     * keyboard and cancel clears it again.
     */
    private TKbdContext locKbdContext = new TKbdContext();
    /**
     * Container supplied by create; it is null before create and again after cancel, which stops a
     * second cancel from closing it twice.
     */
    private IVisualEditorContainer locCont;
    private final IUiToolkit locUiToolkit;
    private TIconedKeyButton btnCancel, btnSave;
    private TIconedKeyButton btnCeidgDefault, btnGusDefault;
    private JTextField tfCeidg;
    private JTextField tfGus;

    /**
     * Shared with the caller by reference: the constructor stores the given object, and Save
     * writes the field texts straight into it.
     */
    private TBusinfoParams locParams;

    public TVEBusinfoConfig(IUiToolkit uiToolkit, TBusinfoParams locParams) {
        locUiToolkit = uiToolkit;
        this.locParams = locParams;
    }

    @Override
    public void create(IVisualEditorContainer eCont) throws EVisualEditingException {
        // Must be assigned before the panel builders run, because createDescriptionPanel takes its
        // background colour from this container's content pane.
        locCont = eCont;
        locCont.getContentPane().setLayout(new BorderLayout());
        locCont.setTitle(Messages.getInstance().getString("TVEBusinfoConfig.Konfiguracja_CEIDG"));
        // Description panel
        JTextArea dsc = createDescriptionPanel();
        locCont.getContentPane().add(dsc, BorderLayout.NORTH);
        // Main panel
        JPanel mp = createMainPanel();
        locCont.getContentPane().add(mp, BorderLayout.CENTER);
        // Main button panel
        JPanel mb = createMainButtonPanel();
        locCont.getContentPane().add(mb, BorderLayout.SOUTH);
    }

    private JTextArea createDescriptionPanel() {
        JTextArea result;
        result = new JTextArea(Messages.getInstance().getString("TVEBusinfoConfig.Konfiguracja_odczytu_danych"));
        result.setFont(new Font("Dialog", Font.ITALIC, 12));
        Font f = result.getFont();
        result.setFont(new Font(f.getName(), f.getStyle() | Font.ITALIC, f.getSize()));
        result.setForeground(Color.BLUE);
        result.setMargin(new Insets(5, 5, 5, 5));
        // Read-only, unfocusable and painted in the container background so the text area looks
        // like a label, while line and word wrap let the long message break within the dialog
        // width.
        result.setEditable(false);
        result.setFocusable(false);
        result.setBackground(locCont.getContentPane().getBackground());
        result.setLineWrap(true);
        result.setWrapStyleWord(true);
        return result;
    }

    private JPanel createMainPanel() {

        JPanel result, t2;
        JLabel l;
        int i, j, k;

        // Centralny panel
        result = new JPanel(new SpringLayout());
        t2 = new JPanel(new FlowLayout());
        t2.add(result);
        // Preferred width in pixels shared by both token fields; their height is fixed at 28.
        i = 150;

        // Initial text comes from the params object; a null token gives an empty field, as
        // JTextField treats null text as empty.
        tfCeidg = new JTextField(locParams.ceidgToken);
        tfCeidg.setPreferredSize(new Dimension(i, 28));
        tfCeidg.setEditable(true);
        l = new JLabel(Messages.getInstance().getString("TVEBusinfoConfig.Token_CEIDG"));
        result.add(l);
        result.add(tfCeidg);

        tfGus = new JTextField(locParams.gusToken);
        tfGus.setPreferredSize(new Dimension(i, 28));
        tfGus.setEditable(true);
        l = new JLabel(Messages.getInstance().getString("TVEBusinfoConfig.Token_GUS"));
        result.add(l);
        result.add(tfGus);

        // Each row adds a label and then its field, so the count is even: with two rows j = 4 and
        // k = 4 / 2 = 2, giving a 2 by 2 grid. A new token row needs both a label and a field to
        // keep the columns aligned.
        j = result.getComponentCount();
        k = j / 2;
        TSpringUtilities.makeCompactGrid(result, k, 2, 4, 4, 4, 4);

        // FlowLayout centres the compact grid horizontally, and the border adds 5 pixels of space
        // below it.
        JPanel rr = new JPanel(new FlowLayout());
        rr.add(result);
        rr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        return rr;
    }

    private JPanel createMainButtonPanel() {
        JPanel result;

        btnCancel = locUiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnCancel.setText(Messages.getInstance().getString("TVEBusinfoConfig.Anuluj"));
        btnCancel.addActionListener(new TButtonActionListener());
        btnCancel.setVirtualKey(
                TCommonVirtualKeys.Std_Cancel.getKeyDefinitions(),
                locKbdContext,
                TCommonVirtualKeys.Std_Cancel.getKeyText());

        btnSave = locUiToolkit.createIconedKeyButton(TCommonIconResource.YES,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnSave.setText(Messages.getInstance().getString("TVEBusinfoConfig.Zapisz"));
        btnSave.addActionListener(new TButtonActionListener());
        btnSave.setVirtualKey(
                TCommonVirtualKeys.Std_AcceptAll.getKeyDefinitions(),
                locKbdContext,
                TCommonVirtualKeys.Std_AcceptAll.getKeyText());

        btnCeidgDefault = locUiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnCeidgDefault.setText(Messages.getInstance().getString("TVEBusinfoConfig.Przywroc_domyslne_ustawienia_CEIDG"));
        btnCeidgDefault.addActionListener(new TButtonActionListener());
        btnCeidgDefault.setVirtualKey(
                TCommonVirtualKeys.Alf_A.getKeyDefinitions(),
                locKbdContext,
                TCommonVirtualKeys.Alf_A.getKeyText());

        btnGusDefault = locUiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnGusDefault.setText(Messages.getInstance().getString("TVEBusinfoConfig.Przywroc_domyslne_ustawienia_GUS"));
        btnGusDefault.addActionListener(new TButtonActionListener());
        btnGusDefault.setVirtualKey(
                TCommonVirtualKeys.Alf_B.getKeyDefinitions(),
                locKbdContext,
                TCommonVirtualKeys.Alf_B.getKeyText()
        );

        // The left block stacks the two reset buttons vertically, and the right block places
        // Cancel and Save side by side.
        JPanel lft = new JPanel(new GridLayout(2, 1));
        lft.add(btnCeidgDefault);
        lft.add(btnGusDefault);

        JPanel rgt = new JPanel(new GridLayout(1, 2));
        rgt.add(btnCancel);
        rgt.add(btnSave);

        // laczenie
        result = new JPanel(new SpringLayout());
        // The 2 by 1 grid below puts the reset block above the Cancel and Save block in a single
        // column.
        result.add(lft);
        result.add(rgt);

        // Polaczenie wszystkich czesci:
        TSpringUtilities.makeCompactGrid(result, 2, 1, 0, 0, 0, 0);

        // Ustawienie marginesu
        result.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        return result;
    }

    @Override
    public void onVisibilitySet(boolean currentVisibilityState) {
    }

    @Override
    public void cancel(boolean confirmOnChanges) throws EVisualEditingException {
        // The null check together with the reset below means a repeated cancel only clears the
        // keyboard context again.
        if (locCont != null) {
            locCont.close();
        }

        locCont = null;
        clearKeyboardContext();
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Initial focus goes to the first token field; this is null if create has not run yet.
        return tfCeidg;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // The dialog is modal and keeps its laid-out size; the null hints below give no location,
        // size or sticky component.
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
    public Dimension getHintSize() throws EVisualEditingException {
        return null;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public void setKeyboardContext() {
        // Makes the four button keys active on the shared toolkit keyboard until
        // clearKeyboardContext runs, which cancel also does.
        locUiToolkit.getKeyboard().setContext(locKbdContext);
    }

    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    /**
     * One instance is created per button. actionPerformed tells the buttons apart by comparing the
     * event source with the stored button fields, so those fields must be set before any click
     * arrives.
     */
    private class TButtonActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                if (e.getSource() == btnCancel) {
                    // Anulowanie
                    cancel(true);
                } else if (e.getSource() == btnSave) {
                    // Both fields are copied before closing, because cancel(true) only closes the
                    // container and does not save.
                    locParams.ceidgToken = tfCeidg.getText();
                    locParams.gusToken = tfGus.getText();
                    cancel(true);
                } else if (e.getSource() == btnCeidgDefault) {
                    // A reset only empties the field; the params keep their old token until Save
                    // is pressed.
                    tfCeidg.setText("");
                } else if (e.getSource() == btnGusDefault) {
                    tfGus.setText("");
                }
            } catch (EVisualEditingException ex) {
                // A failure while closing the container is shown in an error dialog instead of
                // leaving the Swing event handler as an exception.
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEBusinfoConfig.TVEBusinfoConfig.Blad"), ex.getMessage(), ex);
            }
        }
    }

}
