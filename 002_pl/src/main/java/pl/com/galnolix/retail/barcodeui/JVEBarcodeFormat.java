/*
 * Presents a modal Swing dialog for editing one barcode format held by an IBarcodeFormatEditor,
 * then either commits or rolls back the edits. create must run first: it builds the form, copies
 * the editor's current values into the controls, snapshots them in the locInit fields and wires
 * listeners that push each change straight into the editor and refresh the read-only format
 * preview through Format(). accept asks for confirmation, records each field that differs from its
 * snapshot into the optional TMonChangeSet, then sets the name and calls acceptChanges; cancel
 * asks and calls cancelChanges. Both close the container and drop the editor reference, so an
 * instance serves one editing session. Two PlainDocument subclasses restrict what the name and
 * prefix fields accept, and a focus listener clamps the prefix to 21–29 when the field loses
 * focus.
 */
package pl.com.galnolix.retail.barcodeui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.barcode.IBarcodeFormatEditor;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class JVEBarcodeFormat implements IVisualEditor {

    /**
     * Set by create and cleared after a successful accept or cancel; the null checks before close
     * rely on that.
     */
    private IVisualEditorContainer locCont = null;
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Receives every control change immediately, not only on save, so the preview and any values
     * derived from one setting stay current; cancelChanges is what discards them.
     */
    private IBarcodeFormatEditor	formatEditor = null; 
       
    private JTextField	NazwaTxt = new JTextField(10);
    private JTextField	PrefixTxt = new JTextField(10);
    private JTextField	FormatTxt = new JTextField(20);
    
    private JComboBox	PLUCombo = null;
    private JComboBox	PrecyzjaCombo = null;
    private JComboBox	CzescCombo = null;
    private JSlider		StalaSlider = null;
    
    private TIconedKeyButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    
    private IButtonDefinition locStdAcceptAll = null;
    private IButtonDefinition locStdCancel = null;

    private final IUiToolkit locUiToolkit;
    private TKbdContext		 locContext;
    private Font	    labelFont = null;
    private Font	    textFieldFont = null;
    private boolean		locIsEditable = true;
    
    /**
     * Optional audit sink; when null, accept skips all change recording and only saves.
     */
    private final TMonChangeSet locMonChangeset;
    /**
     * Taken in the constructor, before create loads the field and the prefix listener starts
     * writing typed text back into the editor, so it still holds the value the format had on
     * opening.
     */
    private String  locInitPrefix = null;
    /**
     * The locInit index fields stay -1 until create records them; accept skips the audit entry for
     * any field still at -1.
     */
    private int locInitLengthDomainIndex = -1;
    private int locInitPluDomainIndex = -1;
    private boolean locInitPriceVerifier;
    private JCheckBox addCheckGigitCb = null;
    private int locInitCzescComboIndex = -1;
    private int locInitPrecyzjaIndex = -1;
    
    public JVEBarcodeFormat(IUiToolkit aUiToolkit, IBarcodeFormatEditor aFormatEditor,
    						IButtonDefinition aStdAcceptAll, IButtonDefinition aStdCancel, 
    						Font aLabelFont, Font aTextFieldFont, boolean aIsEditable, TMonChangeSet aMonChangeset) {
        super();
        formatEditor = aFormatEditor;
        locStdAcceptAll = aStdAcceptAll;
        locStdCancel = aStdCancel;
        locUiToolkit = aUiToolkit;
        labelFont = aLabelFont;
        textFieldFont = aTextFieldFont;
        locIsEditable = aIsEditable;
        locMonChangeset = aMonChangeset;
        locInitPrefix = formatEditor.getPrefix();
    }
    
    /**
     * Runs from the OK button. Read-only mode and a non-YES answer both return with the dialog
     * left open; so does a save failure.
     */
    private void accept() {
        if(!locIsEditable) {
            showNotEditableMessage();
            return;
        }
        
        if(locUiToolkit.showQuestion(Messages.getInstance().getString("JVEBarcodeFormat.Pytanie"),
        				Messages.getInstance().getString("JVEBarcodeFormat.Czy_potwierdzasz_wprowadzone_zmiany")) != IUiToolkit.AnswerType.YES) {
            return;
        }
        
       	if(locMonChangeset != null) {
       		// The editor's name is still the old one here because setName runs only after the
       		// audit block, so a direct comparison works for the name.
       		if(!formatEditor.getName().equals(NazwaTxt.getText()))
       			locMonChangeset.addChange(formatEditor.getName(), NazwaTxt.getText(),
       					JVEBarcodeFactory.TMonBarcodeFormatChangeTypes.barcodeFormatName);
       		// The prefix must be compared with the snapshot, since DocListener has already written
       		// the current text into the editor.
       		if(!locInitPrefix.equals(PrefixTxt.getText()))
       			locMonChangeset.addChange(locInitPrefix, PrefixTxt.getText(),
       					JVEBarcodeFactory.TMonBarcodeFormatChangeTypes.barcodeFormaPrefix);
       		
       		// The slider position is audited as a number, for example a move from 4 to 6 is
       		// recorded as the pair 4 and 6.
       		if(locInitLengthDomainIndex != -1)
       			if(locInitLengthDomainIndex != StalaSlider.getValue())
       				locMonChangeset.addChange(TNumbersFactory.createNumber(locInitLengthDomainIndex),
       						TNumbersFactory.createNumber(StalaSlider.getValue()),
       						JVEBarcodeFactory.TMonBarcodeFormatChangeTypes.barcodeFormatConstPartLength);
        			
       		// Combo selections are audited as their domain display strings rather than indexes,
       		// looked up in the same property domain that filled the combo.
       		if(locInitPluDomainIndex != -1)
       			if(locInitPluDomainIndex != PLUCombo.getSelectedIndex()) {
       				String oldValue = formatEditor.getPluGroupIdentifierDefinition().getPropertyDomain()
       										.getValueAt(locInitPluDomainIndex);
       				String newValue = formatEditor.getPluGroupIdentifierDefinition().getPropertyDomain()
       										.getValueAt(PLUCombo.getSelectedIndex());
       				locMonChangeset.addChange(oldValue, newValue,					
       						JVEBarcodeFactory.TMonBarcodeFormatChangeTypes.barcodeFormatPLU);
       			}
       		
       		// The check-digit flag is recorded as the strings "true" and "false".
       		if(locInitPriceVerifier != addCheckGigitCb.isSelected())
       			locMonChangeset.addChange(String.valueOf(locInitPriceVerifier), String.valueOf(addCheckGigitCb.isSelected()),
       							JVEBarcodeFactory.TMonBarcodeFormatChangeTypes.barcodeFormatPriceLevelVerifier);
       		
       		if(locInitCzescComboIndex != -1)
       			if(locInitCzescComboIndex != CzescCombo.getSelectedIndex()) {
       				String oldValue = formatEditor.getWeighedPartInterpretationDefinition().getPropertyDomain()
       										.getValueAt(locInitCzescComboIndex);
       				String newValue = formatEditor.getWeighedPartInterpretationDefinition().getPropertyDomain()
       										.getValueAt(CzescCombo.getSelectedIndex());
       				locMonChangeset.addChange(oldValue, newValue,
       						JVEBarcodeFactory.TMonBarcodeFormatChangeTypes.barcodeFormatVarPart);       				
       			}
       		
       		if(locInitPrecyzjaIndex != -1)
           		if(locInitPrecyzjaIndex != PrecyzjaCombo.getSelectedIndex()) {
           			String oldValue = formatEditor.getWeighedPartPrecisionDefinition().getPropertyDomain()
							.getValueAt(locInitPrecyzjaIndex);
           			String newValue = formatEditor.getWeighedPartPrecisionDefinition().getPropertyDomain()
           										.getValueAt(PrecyzjaCombo.getSelectedIndex());
           			locMonChangeset.addChange(oldValue, newValue,
           					JVEBarcodeFactory.TMonBarcodeFormatChangeTypes.barcodeFormatVarPartPrecision);
           		}
       	}
       	
        // The name is the only value written at save time; every other setting already sits in the
        // editor through the listeners.
        try {
            formatEditor.setName(NazwaTxt.getText());
            formatEditor.acceptChanges();
        } catch (EBarcodeException ex) {
            // On failure the dialog stays open with the editor intact, so the user can correct the
            // input and save again or cancel.
            locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getLocalizedMessage(), ex);
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormat.Blad"), 
            					Messages.getInstance().getString("JVEBarcodeFormat.Blad_podczas_zapisu_formatu_kodu")+ex.getMessage(), ex);

            return;
        }
        
        if (locCont != null)
            locCont.close();
        
        // Nulling the editor after closing means any later call that uses it fails, so the
        // instance must not be reopened.
        formatEditor = null;
        locCont = null;
        clearKeyboardContext();
    }
    
    /**
     * Only a YES answer rolls back and closes; any other answer leaves the dialog and all pending
     * edits as they are.
     */
    @Override
    public void cancel(boolean b) throws EVisualEditingException {
    	if(locUiToolkit.showQuestion(Messages.getInstance().getString("JVEBarcodeFormat.Pytanie"), 
    			Messages.getInstance().getString("JVEBarcodeFormat.Czy_rezygnujesz_z_wprowadzonych_zmian")) == IUiToolkit.AnswerType.YES) {    		
    	    formatEditor.cancelChanges();
    
    	    if (locCont != null)
    	        locCont.close();
    	    
    	    formatEditor = null;
    	    locCont = null;
    	    clearKeyboardContext();
    	}
    }
    
    /**
     * Refreshes the preview from the editor and re-reads the PLU selection so the combo follows
     * whatever value the editor now holds. The null check on PLUCombo matters because the prefix
     * listener can call this during create before the combo exists.
     */
    private void Format() {
        if (FormatTxt != null)
        	FormatTxt.setText(formatEditor.getDisplayFormat());
        if (PLUCombo != null)
        	PLUCombo.setSelectedIndex(formatEditor.getPluGroupIdentifierDefinition().getValueAsDomainIndex());
    }
    
    /**
     * Clamps a two-digit prefix into 21..29: empty text becomes "21", "35" becomes "29", "5"
     * becomes "21" and "24" is kept. Parsing cannot fail on the prefix field because ADocument
     * admits only up to two digits.
     */
    void testPrefix(JTextField znak) {
        String wartZnak = znak.getText().toString();
        if (wartZnak.length() == 0) wartZnak = "21";
        int iZnak = new Integer(wartZnak).intValue();
        if(iZnak > 29) wartZnak = "29";
        else if(iZnak < 21) wartZnak = "21"; 
        // Writing the text back goes through ADocument and DocListener, so the clamped value also
        // reaches the editor.
        znak.setText(wartZnak);
    }

    /**
     * Always throws, so a container must handle EVisualEditingException and choose the size
     * itself; getFocusedComponent below behaves the same way.
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }
    
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    /**
     * The order matters: the keyboard context must exist before the buttons register with it, and
     * every snapshot is taken right after its control is loaded from the editor.
     */
    @Override
    public void create(IVisualEditorContainer aContainer) throws EVisualEditingException {
        locContext = new TKbdContext();
        locCont = aContainer;
        locCont.getContentPane().setLayout(new BorderLayout());
    
        JPanel pSouth = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okBtn = locUiToolkit.createIconedKeyButton(locContext, locStdAcceptAll);
        okBtn.setText(Messages.getInstance().getString("JVEBarcodeFormat.Zapisz"));
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accept();
            }
        });
        
        pSouth.add(okBtn);
        
        cancelBtn = locUiToolkit.createIconedKeyButton(locContext, locStdCancel);
        cancelBtn.setText(Messages.getInstance().getString("JVEBarcodeFormat.Anuluj"));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    cancel(false);
                } catch (EVisualEditingException ex) {
                    locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    locUiToolkit.showErrorMessage("B\u0142\u0105d", ex.getLocalizedMessage(), ex);
                }
            }
        }
        );
    
        pSouth.add(cancelBtn);
        locCont.getContentPane().add(pSouth, BorderLayout.SOUTH);
        
        JLabel NazwaLabel = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Nazwa"), SwingConstants.LEFT);
        NazwaLabel.setFont(labelFont);
        
        // Replacing the document limits the name to 40 characters; it is set before setText so the
        // initial name is subject to the limit too.
        NazwaTxt.setDocument(new JTextFieldLimit(40));
        NazwaTxt.setFont(textFieldFont);
        NazwaTxt.setText(formatEditor.getName());
        NazwaTxt.addFocusListener(new Focus(NazwaTxt, false));
    
        JLabel PrefixLabel = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Przedrostek_21_29"), SwingConstants.LEFT);
        PrefixLabel.setFont(labelFont);
        
        PrefixTxt.setFont(textFieldFont);
        PrefixTxt.setEditable(true);
        PrefixTxt.addFocusListener(new Focus(PrefixTxt, true));
        // The digit-only document is installed before the listener and before the initial text, so
        // the editor's prefix is filtered on load. A stored prefix that is not one or two digits
        // is rejected, leaves the field empty, and testPrefix then turns it into "21".
        PrefixTxt.setDocument(new ADocument(PrefixTxt));
        PrefixTxt.getDocument().addDocumentListener(new DocListener(PrefixTxt));
        PrefixTxt.setText(formatEditor.getPrefix());
        testPrefix(PrefixTxt);
    
        JLabel Stala = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Dlugosc_czesci_stalej"), SwingConstants.LEFT);
        Stala.setFont(labelFont);
        
        StalaSlider = new JSlider();
        StalaSlider.setMinimum(1);
        StalaSlider.setMaximum(8);
        StalaSlider.setMajorTickSpacing(1);
        StalaSlider.setMinorTickSpacing(1);
        StalaSlider.setPaintTicks(true);
        StalaSlider.setPaintLabels(true);
        // The slider position is used directly as the domain index of the article number length,
        // both here and in its listener.
        StalaSlider.setValue(formatEditor.getArticleNumberLengthDefinition().getValueAsDomainIndex());
        locInitLengthDomainIndex = formatEditor.getArticleNumberLengthDefinition().getValueAsDomainIndex();
        StalaSlider.setFont(textFieldFont);
        StalaSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                formatEditor.getArticleNumberLengthDefinition().setValueAsDomainIndex(StalaSlider.getValue());
                Format();
            }
        });
    
        JLabel PLU = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Identyfikator_podgrupy_PLU"), SwingConstants.LEFT);
        PLU.setFont(labelFont);
        
        // Each combo is filled from its property domain in domain order, so a combo index equals a
        // domain index and can be passed straight to setValueAsDomainIndex.
        int count = formatEditor.getPluGroupIdentifierDefinition().getPropertyDomain().getCount();
        String[] tablica = new String[count];
        for(int i = 0; i < count; i++) {
            tablica[i] = formatEditor.getPluGroupIdentifierDefinition().getPropertyDomain().getValueAt(i);
        }
               
        PLUCombo = new JComboBox(tablica);
        PLUCombo.setSelectedIndex(formatEditor.getPluGroupIdentifierDefinition().getValueAsDomainIndex());
        locInitPluDomainIndex = formatEditor.getPluGroupIdentifierDefinition().getValueAsDomainIndex();
        PLUCombo.setFont(textFieldFont);
        PLUCombo.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JComboBox cb = (JComboBox)e.getSource();
                        formatEditor.getPluGroupIdentifierDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
                        Format();
                    }
                });
    
        // When the editor's index matches no entry, the first entry is chosen and recorded as the
        // snapshot; the selection fires the listener, which writes index 0 into the editor as
        // well. The same fallback follows for the other two combos.
        if (PLUCombo.getSelectedIndex() == -1 & count > 0) {
            PLUCombo.setSelectedIndex(0);
            locInitPluDomainIndex = 0;
        }
                
        JLabel AddCheckDight = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Dodatkowa_cyfra_kontrolna_w_srodku_kodu"), SwingConstants.LEFT);
        AddCheckDight.setFont(labelFont);
        
        addCheckGigitCb = new JCheckBox();
        // The snapshot is taken from the editor, not from the checkbox, although both hold the
        // same value at this point.
        addCheckGigitCb.setSelected(formatEditor.isPriceVerifier());
        locInitPriceVerifier = formatEditor.isPriceVerifier();
        addCheckGigitCb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JCheckBox source = (JCheckBox)event.getSource();
                formatEditor.setPriceVerifier(source.isSelected());
                Format();
            }
        });
        
        JLabel Czesc = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Czesc_zmienna_zawiera"), SwingConstants.LEFT);
        Czesc.setFont(labelFont);
    
        int count1 = formatEditor.getWeighedPartInterpretationDefinition().getPropertyDomain().getCount();
    	String[] tablica1 = new String[count1];
        for(int i = 0; i < count1; i++) {
            tablica1[i] = formatEditor.getWeighedPartInterpretationDefinition().getPropertyDomain().getValueAt(i);
            Format();
        }
        
        CzescCombo = new JComboBox(tablica1);
        CzescCombo.setSelectedIndex(formatEditor.getWeighedPartInterpretationDefinition().getValueAsDomainIndex());
        locInitCzescComboIndex = formatEditor.getWeighedPartInterpretationDefinition().getValueAsDomainIndex();
        CzescCombo.setFont(textFieldFont);
        CzescCombo.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JComboBox cb = (JComboBox)e.getSource();
                        formatEditor.getWeighedPartInterpretationDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
                    }
                });
    
        if (CzescCombo.getSelectedIndex() == -1 & count1 > 0) {
            CzescCombo.setSelectedIndex(0);
            locInitCzescComboIndex = 0;
        }
        
        JLabel Precyzja = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Precyzja_czesci_zmiennej"), SwingConstants.LEFT);
        Precyzja.setFont(labelFont);
    
        int count2 = formatEditor.getWeighedPartPrecisionDefinition().getPropertyDomain().getCount();
        String[] tablica2 = new String[count2];
        for (int i = 0; i < count2; i++) {
            tablica2[i] = formatEditor.getWeighedPartPrecisionDefinition().getPropertyDomain().getValueAt(i);
        }
    
        PrecyzjaCombo = new JComboBox(tablica2);
        PrecyzjaCombo.setSelectedIndex(formatEditor.getWeighedPartPrecisionDefinition().getValueAsDomainIndex());
        locInitPrecyzjaIndex = formatEditor.getWeighedPartPrecisionDefinition().getValueAsDomainIndex();
        PrecyzjaCombo.setFont(textFieldFont);
        PrecyzjaCombo.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JComboBox cb = (JComboBox)e.getSource();
                        formatEditor.getWeighedPartPrecisionDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
                        Format();
                    }
                });
    
        if (PrecyzjaCombo.getSelectedIndex() == -1 & count2 > 0) {
            PrecyzjaCombo.setSelectedIndex(0);
            locInitPrecyzjaIndex = 0;
        }
        
        JLabel Format = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Format"), SwingConstants.LEFT);
        Format.setFont(labelFont);
        
        FormatTxt.setFont(textFieldFont);    
        // The preview is set once here after all controls are loaded, then kept current by
        // Format() from the listeners.
        FormatTxt.setText(formatEditor.getDisplayFormat());
        FormatTxt.setEditable(false);
        FormatTxt.setFocusable(false);
    
        //Utworzenie panelu dla prefixu
        JPanel PrefixPanel = new JPanel(new SpringLayout());
        // The prefix field is wrapped in its own one-cell grid panel so its size inside the main
        // grid is set apart from the other fields.
        PrefixPanel.add(PrefixTxt);
        TSpringUtilities.makeCompactGrid(PrefixPanel, 1, 1, 0, 0, 150, 0);
    
        JPanel pCenter = new JPanel(new SpringLayout());
    
        pCenter.add(NazwaLabel);
        pCenter.add(NazwaTxt);
        pCenter.add(PrefixLabel);
        pCenter.add(PrefixPanel);
        pCenter.add(Stala);
        pCenter.add(StalaSlider);
        pCenter.add(PLU);
        pCenter.add(PLUCombo);
        pCenter.add(AddCheckDight);
        pCenter.add(addCheckGigitCb);
        pCenter.add(Czesc);
        pCenter.add(CzescCombo);
        pCenter.add(Precyzja);
        pCenter.add(PrecyzjaCombo);
        pCenter.add(Format);
        pCenter.add(FormatTxt);
            
        // Eight rows by two columns matches the sixteen components added above in label–control
        // pairs, so adding or removing a row means changing this count.
        TSpringUtilities.makeCompactGrid(pCenter, 8, 2, 10, 10, 10, 10);
    
        locCont.getContentPane().add(pCenter, BorderLayout.CENTER);
        
        locCont.setTitle(Messages.getInstance().getString("JVEBarcodeFormat.Format") + formatEditor.getName());

        // Applied last so that read-only mode disables controls that now exist; the cancel button
        // is not included, which keeps a read-only dialog closable.
        enableDisable(locIsEditable);
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    /**
     * Before create there is no context, so the call does nothing.
     */
    @Override
    public void setKeyboardContext() {
        if (locContext != null)
            this.locUiToolkit.getKeyboard().setContext(locContext);
    }

    @Override
    public void clearKeyboardContext() {
        this.locUiToolkit.getKeyboard().clearContext();
    }
    
    @Override
    public void onVisibilitySet(boolean aFlag) {
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    private void showNotEditableMessage() {
        locUiToolkit.showInfoMessage(Messages.getInstance().getString("JVEBarcodeFormat.Edycja_zablokowana"), 
        			Messages.getInstance().getString("JVEBarcodeFormat.Nie_mozna_edytowac_listy_formatow_kodow_kreskowych"));
    }
    
    /**
     * Each control is null-checked so this can run before create has built them; the text fields
     * become non-editable instead of disabled.
     */
    private void enableDisable(boolean aFlag) {
        if (okBtn != null)
            okBtn.setEnabled(aFlag);
        if (NazwaTxt != null)
        	NazwaTxt.setEditable(aFlag);
        if (PrefixTxt != null)
        	PrefixTxt.setEditable(aFlag);
        if (StalaSlider != null)
        	StalaSlider.setEnabled(aFlag);
        if (PLUCombo != null)
        	PLUCombo.setEnabled(aFlag);
        if (addCheckGigitCb != null)
        	addCheckGigitCb.setEnabled(aFlag);
        if (CzescCombo != null)
        	CzescCombo.setEnabled(aFlag);
        if (PrecyzjaCombo != null)
        	PrecyzjaCombo.setEnabled(aFlag);
    }
    
    /**
     * Both insert and remove push the whole current text to the editor, so the editor prefix
     * follows every keystroke, including the empty text seen briefly while setText replaces the
     * content.
     */
    private class DocListener implements DocumentListener {
    	JTextField tm;
    	
    	public DocListener(JTextField tmarker) {
    		tm = tmarker;
    	}
        public void insertUpdate(DocumentEvent e) {
            formatEditor.setPrefix(tm.getText());
            Format();
        }
        public void removeUpdate(DocumentEvent e) {
            formatEditor.setPrefix(tm.getText());
            Format();
        }
        public void changedUpdate(DocumentEvent e) {
        }
    }

    /**
     * Selects the whole text on focus so typing replaces it; on focus loss the prefix range check
     * runs only when the flag is set, which create does only for the prefix field.
     */
    private class Focus implements FocusListener {
        JTextField jTF = null;
        private boolean parzysty = false;        
        
        Focus(JTextField jt, boolean czy) {
            jTF = jt;
            parzysty = czy;
        }
        public void focusGained(FocusEvent e) {
            if (jTF == e.getSource()) {
                jTF.selectAll();
            }
        }
        public void focusLost(FocusEvent e) {
            if (jTF == e.getSource()) {
                if (parzysty) testPrefix(jTF);
            }
        }
    }
    
    /**
     * Accepts an insertion only if the full string fits within the limit and silently drops it
     * otherwise: with a limit of 40 and 38 characters present, pasting three characters inserts
     * nothing.
     */
    private class JTextFieldLimit extends PlainDocument {
        private int limit;
        private boolean toUppercase = false;
        
        JTextFieldLimit(int limit) {
            super();
            this.limit = limit;
        }

        JTextFieldLimit(int limit, boolean upper) {
            super();
            this.limit = limit;
            toUppercase = upper;
        }

        public void insertString(int offset, String  str, AttributeSet attr) throws BadLocationException {
            if (str == null) return;
            
            if ((getLength() + str.length()) <= limit) {
                if (toUppercase) str = str.toUpperCase();
                super.insertString(offset, str, attr);
            }
        }
    }
    
    /**
     * Admits an insertion only when every character is a digit and the resulting text has at most
     * two characters; otherwise the whole insertion is dropped without a message.
     */
    private class ADocument extends PlainDocument {

        private static final long serialVersionUID = 1L;
        private JTextField tf;

		public ADocument(JTextField tfield) {
            super();
            tf = tfield;
        }

        /**
         * The prospective text is built from the field's current text with the new string placed
         * at the offset: with "2" present, typing "5" gives "25" and is accepted, then typing "1"
         * gives "251" and is refused, and pasting "2a" is refused at "a".
         */
        public void insertString(int offset, String str, AttributeSet a) {
            if (str == null) return;
            
            for (int i = 0; i < str.length(); ++i) {
            	String dlugosc = tf.getText();
            	StringBuffer sb = new StringBuffer(dlugosc);
            	sb.insert(offset,str);
            	if (!Character.isDigit(str.charAt(i))){
            		return;
            	}
            	dlugosc = sb.toString();
            	int dl = dlugosc.length();
            	// The length test depends only on the whole prospective text, so it gives the same
            	// result on every pass of the loop.
            	if(dl > 2)return; 
            }        
            try {
                super.insertString(offset, str, a);
            } catch (BadLocationException e) {
                locUiToolkit.getLog().logEvent(Level.INFO, Messages.getInstance().getString("JVEBarcodeFormat.Blad_podczas_wpisywania_ceny"), e);
                locUiToolkit.showErrorMessage("B\u0142\u0105d", "JVEBarcodeFormat.Blad_podczas_wpisywania_ceny", e);
            }
        }
    }
}
