/*
 * A modal, fixed-size visual editor for one payment form, working on an IPaymentFormEditor passed
 * in by the caller. The constructor only stores its arguments. create(container) builds the name
 * field, the type, payment service and coupon service combos, the change-allowed check box, and
 * the external id field when the editor supports it. Every edit is pushed into the editor at once.
 * Save writes the external id and calls acceptChanges; Cancel calls cancelChanges. After either
 * succeeds, the container is closed, the editor and container references are dropped and the
 * keyboard context is cleared, so an instance serves a single editing session. The type combo's
 * listener enables or disables the service combos, because whether they apply depends on the
 * selected type.
 */
package pl.com.galnolix.retail.paymentformui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.paymentform.EPaymentFormEditingException;
import pl.com.galnolix.retail.paymentform.IPaymentFormEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEPaymentForm implements IVisualEditor {
    //-------------------------------------------------------------------------
    private JTextField ExtIdTxt = null;
    /**
     * Virtual keys bound to the Save and Cancel buttons in create, so each button can also be
     * triggered from the keyboard.
     */
    private IVirtualKey locStdAcceptAll = null;
    private IVirtualKey locStdCancel = null;
    /**
     * The container passed to create. It is null before create and again after the dialog closes.
     */
    private IVisualEditorContainer locCont = null;
    //-------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;
    /**
     * Set to null after a successful accept or cancel. The dialog must not be accepted or
     * cancelled again after that.
     */
    private IPaymentFormEditor payEditor = null;
    private TIconedKeyButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    private JComboBox cbType = null;
    /**
     * Starts as null and is created only after the type combo's listener is attached, which is why
     * that listener checks for null.
     */
    private JComboBox cbPaymentService = null;
    private JComboBox cbCouponService = null;
    private JCheckBox resztaCheck = null;
    //============================
    private IVirtualIcon locIconYes = null;
    private IVirtualIcon locIconCancel = null;
    //=========================================================================
    private Font locLblFont = null;
    private Font locTxtFont = null;
    //=========================================================================
    private final IUiToolkit locUiToolkit;
    /**
     * Created fresh in each create call. While it is null, setKeyboardContext does nothing.
     */
    private TKbdContext locContext;

    /**
     * Only stores its arguments; no Swing components exist until create is called.
     */
    TVEPaymentForm(IUiToolkit uiToolkit
            ,IPaymentFormEditor pfe
            ,IVirtualKey stdAcceptAll
            ,IVirtualKey stdCancel
            ,IVirtualIcon iconYes
            ,IVirtualIcon iconCancel
            ,Font lblFont
            ,Font txtFont){
        payEditor = pfe;
        locStdAcceptAll = stdAcceptAll;
        locStdCancel = stdCancel;
        locUiToolkit = uiToolkit;
        //-----------------------
        locIconYes = iconYes;
        locIconCancel = iconCancel;
        locTxtFont = txtFont;
        locLblFont = lblFont;
    }
    //=========================================================================
    private JPanel createExternalIdPanel(String extId){
        JLabel LabelId = new JLabel(Messages.getInstance().getString("TVEPaymentForm.Zewnetrzny_identyfikator"));
        JPanel panel = new JPanel(new SpringLayout());
        ExtIdTxt = new JTextField(10);
        // The external id is limited to 20 characters by the document, not by the field width.
        ExtIdTxt.setDocument(new JTextFieldLimit(20));
        LabelId.setFont(locLblFont);
        ExtIdTxt.setFont(locTxtFont);
        ExtIdTxt.setText(extId);
        panel.add(LabelId);
        panel.add(ExtIdTxt);
        panel.setBorder(BorderFactory.createTitledBorder(""));
        // Two components make one row of label and field, with 10-pixel margins and gaps.
        TSpringUtilities.makeCompactGrid(panel, panel.getComponentCount() / 2, 2,10, 10, 10, 10);
        return panel;
    }    
    //=========================================================================
    private void accept(){
        // The external id is set before acceptChanges, so the editor validates it together with
        // the other values.
        try{
            if(ExtIdTxt != null){
                payEditor.setExternalId(ExtIdTxt.getText());
            }
            payEditor.acceptChanges();
        }catch(EPaymentFormEditingException ex) {
            // On failure, the error is shown and the method returns. The dialog stays open with
            // the editor unchanged, so the user can correct the entry and save again.
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentForm.Blad"), ex.getMessage(), ex );
            return;
        }
        // Closing happens only after a successful accept, and before the references are cleared.
        if ( locCont != null ) {
            locCont.close();
        }
        payEditor = null;
        locCont = null;
        clearKeyboardContext();
    }
    //=========================================================================
    @Override
    public void cancel(boolean inEditMode) throws EVisualEditingException {
        // inEditMode is not used, so a call from the Cancel button and a call from the container
        // behave the same way.
        payEditor.cancelChanges();
        if ( locCont != null ) {
            locCont.close();
        }
        payEditor = null;
        locCont = null;
        clearKeyboardContext();
    }
    //=========================================================================
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // No size hint is given; this method always throws, with an empty message.
        throw new EVisualEditingException("");
    }
    //=========================================================================
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }
    //=========================================================================
    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }
    //=========================================================================
    @Override
    public Point getHintLocation() {
        return null;
    }

    //=========================================================================
    @Override
    public void create(IVisualEditorContainer cont) throws EVisualEditingException {
        locCont = cont;
        // BorderLayout places the buttons in SOUTH and the form in CENTER, as added below.
        locCont.getContentPane().setLayout(new BorderLayout());
        //--------------------------------------------------------------
        locContext = new TKbdContext();

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okBtn = locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
        okBtn.setText(Messages.getInstance().getString("TVEPaymentForm.Zapisz"));
        okBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                   // Runs accept, which closes the dialog only when acceptChanges succeeds.
                   accept();
            }
        });
        buttons.add(okBtn);
        cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVEPaymentForm.Anuluj"));
        cancelBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                try {
                    // Any EVisualEditingException from cancel is ignored here, so the button gives
                    // no feedback if cancelling fails.
                    cancel(false);
                } catch (EVisualEditingException ex) {
                }
            }
        });
        buttons.add(cancelBtn);
        locCont.getContentPane().add( buttons, BorderLayout.SOUTH);
        //--------------------------------------------------------------
        JPanel panel = new JPanel(new SpringLayout());
        // nazwa
        JLabel nameLabel = new JLabel(Messages.getInstance().getString("TVEPaymentForm.Nazwa"), SwingConstants.RIGHT);
        nameLabel.setFont(locLblFont);
        JTextField nameTxt = new JTextField(10);
        // The name is limited to 60 characters. An insert that would go over the limit is dropped
        // as a whole.
        nameTxt.setDocument(new JTextFieldLimit(60));
        nameTxt.setFont(locTxtFont);
        // The text is set before the listener is attached, so loading the current name does not
        // call setName.
        nameTxt.setText(payEditor.getName());
        // Every insert or removal sends the whole current text to setName. changedUpdate is left
        // empty because attribute changes do not alter the text of a plain document. Errors from
        // setName are ignored, and the typed text stays in the field.
        nameTxt.getDocument().addDocumentListener(new DocumentListener(){
            @Override
            public void insertUpdate(DocumentEvent e) {
                try{
                    payEditor.setName(e.getDocument().getText(0, e.getDocument().getLength()));
                }catch(BadLocationException | EPaymentFormEditingException ex){}
            }
            //-------------------------------------------------------------------------
            @Override
            public void removeUpdate(DocumentEvent e) {
                try{
                payEditor.setName(e.getDocument().getText(0, e.getDocument().getLength()));
                }catch(BadLocationException | EPaymentFormEditingException ex){}
            }
            //-------------------------------------------------------------------------
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        panel.add(nameLabel);
        panel.add(nameTxt);
        //=========================================================================
        // typ
        JLabel popupNazwa = new JLabel(Messages.getInstance().getString("TVEPaymentForm.Typ_platnosci"), SwingConstants.RIGHT);
        popupNazwa.setFont(locLblFont);
        panel.add(popupNazwa);
        // The combo is filled in domain order, so a combo index equals a domain index for the type
        // property.
        String[] napisy = new String[payEditor.getTypeDefinition().getPropertyDomain().getCount()];
        for(int i=0;i<payEditor.getTypeDefinition().getPropertyDomain().getCount();i++){
            napisy[i] = new String(payEditor.getTypeDefinition().getPropertyDomain().getValueAt(i));
        }
        cbType = new JComboBox(napisy);
        cbType.setFont(locTxtFont);
        cbType.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                JComboBox cb = (JComboBox)e.getSource();
                // The domain index is written first, so the support checks below already see the
                // new type.
                payEditor.getTypeDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
                // This listener also fires from setSelectedIndex during create, before the service
                // combos exist, hence the null checks.
                if(cbPaymentService != null){
                    cbPaymentService.setEnabled(payEditor.isPaymentServiceNameSupported());
                }
                if(cbCouponService != null){
                    cbCouponService.setEnabled(payEditor.isCouponServiceNameSupported());
                }
                if(locCont != null){
                    // Asks the container to lay out again after the enabled state of the service
                    // combos may have changed.
                    locCont.validate(true);
                }
            }
        });
        // JComboBox fires its action listeners here, which writes the same index back to the
        // editor. The index must be between -1 and the item count minus one, or JComboBox throws
        // IllegalArgumentException.
        cbType.setSelectedIndex(payEditor.getTypeDefinition().getValueAsDomainIndex());
        panel.add(cbType);
        // serwis realizujacy
        JLabel paymentService = new JLabel(Messages.getInstance().getString("TVEPaymentForm.Serwis_platnosci"), SwingConstants.RIGHT);
        paymentService.setFont(locLblFont);
        IPropertyEnumDef paymentSerDef = payEditor.getPaymentServiceDef();
        String[] services = new String[paymentSerDef.getPropertyDomain().getCount()];
        // Filled in domain order, so the combo index is used directly as the domain index in the
        // listener below.
        for(int i=0;i<paymentSerDef.getPropertyDomain().getCount();i++){
            services[i] = paymentSerDef.getPropertyDomain().getValueAt(i);
        }
        cbPaymentService = new JComboBox(services);
        cbPaymentService.setToolTipText(Messages.getInstance().getString("TVEPaymentForm.Zewnetrzny_serwis_realizujacy_karty"));
        cbPaymentService.setFont(locTxtFont);
        cbPaymentService.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                JComboBox cb = (JComboBox)e.getSource();
                payEditor.getPaymentServiceDef().setValueAsDomainIndex(cb.getSelectedIndex());
            }
        });
        // The same range rule applies here: an index outside -1 to count minus one makes JComboBox
        // throw.
        cbPaymentService.setSelectedIndex(payEditor.getPaymentServiceDef().getValueAsDomainIndex());
        panel.add(paymentService);
        panel.add(cbPaymentService);
        // Set once the combo exists. The type listener keeps it up to date from then on.
        cbPaymentService.setEnabled(payEditor.isPaymentServiceNameSupported());
        // serwis bonow
        JLabel couponService = new JLabel(Messages.getInstance().getString("TVEPaymentForm.Serwis_bonow"), SwingConstants.RIGHT);
        couponService.setFont(locLblFont);
        IPropertyEnumDef couponSerDef = payEditor.getCouponServiceDef();
        // The services array is reused for the coupon domain. The payment combo already holds its
        // own list built from the previous array.
        services = new String[couponSerDef.getPropertyDomain().getCount()];
        for(int i=0;i<couponSerDef.getPropertyDomain().getCount();i++){
            services[i] = couponSerDef.getPropertyDomain().getValueAt(i);
        }
        cbCouponService = new JComboBox(services);
        cbCouponService.setToolTipText(Messages.getInstance().getString("TVEPaymentForm.Zewnetrzny_serwis_akceptujacy_bony"));
        cbCouponService.setFont(locTxtFont);
        cbCouponService.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                JComboBox cb = (JComboBox)e.getSource();
                payEditor.getCouponServiceDef().setValueAsDomainIndex(cb.getSelectedIndex());
            }
        });
        // The same range rule applies here: an index outside -1 to count minus one makes JComboBox
        // throw.
        cbCouponService.setSelectedIndex(payEditor.getCouponServiceDef().getValueAsDomainIndex());
        panel.add(couponService);
        panel.add(cbCouponService);
        cbCouponService.setEnabled(payEditor.isCouponServiceNameSupported());
        // reszta
        JLabel labelEmpty = new JLabel("", SwingConstants.RIGHT);
        labelEmpty.setFont(locLblFont);
        resztaCheck = new JCheckBox(Messages.getInstance().getString("TVEPaymentForm.Reszta_dozwolona"));
        resztaCheck.setFont(locLblFont);
        // setSelected does not fire action listeners, so loading the current value does not write
        // it back.
        resztaCheck.setSelected(payEditor.isChangeAllowed());
        resztaCheck.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Reads the check box state after the user's click and stores it straight away.
                payEditor.setChangeAllowed(resztaCheck.isSelected());
            }
        });
        panel.add(labelEmpty);
        panel.add(resztaCheck);
        // Ten components give five rows of label and control.
        TSpringUtilities.makeCompactGrid(panel, panel.getComponentCount() / 2, 2,10, 10, 10, 10);
        
        JPanel extPanel = new JPanel(new BorderLayout());
        extPanel.add(panel,BorderLayout.CENTER);
        // The external id panel is added only when the editor supports it, so ExtIdTxt stays null
        // otherwise.
        if(payEditor.isExternalIdSupported()){
            extPanel.add(createExternalIdPanel(payEditor.getExternalId()),BorderLayout.SOUTH);
        }
        locCont.getContentPane().add( extPanel, BorderLayout.CENTER);
        // The title uses the name as it was when the dialog opened. Later edits to the name do not
        // change it.
        locCont.setTitle(Messages.getInstance().getString("TVEPaymentForm.Forma_platnosci")+payEditor.getName());
    }
    //=========================================================================
    @Override
    public void onVisibilitySet(boolean v) {}
    //=========================================================================
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Always throws, so no component is named to receive focus first.
        throw new EVisualEditingException("");
    }
    //=========================================================================
    @Override
    public void setKeyboardContext() {
        // Does nothing until create has built the context.
        if ( locContext != null ) {
            locUiToolkit.getKeyboard().setContext( locContext );
        }
    }
    //=========================================================================
    @Override
    public void clearKeyboardContext() {
        // Clears the keyboard context even when this editor never installed its own.
        locUiToolkit.getKeyboard().clearContext();
    }
    //=========================================================================
    @Override
    public boolean getHintUndecorated() {
        return false;
    }
    //=========================================================================
    @Override
    public Component getHintStickyComponent() {
        return null;
    }
    //=========================================================================
    //                             private class JTextFieldLimit
    // Usluga ograniczania tekstu wprowadzanego w pole tekstowe
    //=========================================================================
    private class JTextFieldLimit extends PlainDocument {
        private static final long serialVersionUID = 1L;
        private int limit;
        private boolean toUppercase = false;
        //=========================================================================
        JTextFieldLimit(int limit) {
            super();
            this.limit = limit;
        }
        //=========================================================================
        @Override
        public void insertString(int offset, String  str, AttributeSet attr) throws BadLocationException {
            // A null insertion is ignored.
            if (str == null) {
                return;
            }
            // The existing length plus the new text must not exceed limit. Deletions are not
            // checked, because they only shorten the text.
            if ((getLength() + str.length()) <= limit) {
                if (toUppercase) str = str.toUpperCase();
                super.insertString(offset, str, attr);
            }
        }
    }
    //=========================================================================
}
