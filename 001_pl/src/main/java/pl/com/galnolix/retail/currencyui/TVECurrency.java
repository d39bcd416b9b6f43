/*
 * Builds and runs a modal Swing dialog for editing one currency through an ICurrencyEditor. create
 * must run first. It fills the container with name, code, symbol, rate and change-payout fields
 * plus Save and Cancel buttons, and wires listeners that push name, code, symbol and checkbox
 * edits into the editor as they happen. accept validates the input, writes the rate, name, code
 * and optional external id, commits, and closes the container; cancel discards the changes and
 * closes. Both then drop the editor and container and clear the keyboard context that
 * setKeyboardContext installs for up/down focus moves.
 */
package pl.com.galnolix.retail.currencyui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.currency.CurrencyActionException;
import pl.com.galnolix.retail.currency.CurrencyInvalidParameterException;
import pl.com.galnolix.retail.currency.ICurrencyEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVECurrency implements IVisualEditor {

    /**
     * Set by create and used by accept, cancel and the focus moves. It is null before create and
     * after the dialog closes.
     */
    private IVisualEditorContainer locCont = null;
    private static final long serialVersionUID = 1L;
    /**
     * Set to null once accept succeeds or cancel runs.
     */
    private ICurrencyEditor currEditor = null;
    private TIconedKeyButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    private JTextField KodTxt = null;
    private JTextField SymbolTxt = null;
    private JTextField edTxt = null;
    private TNumberField KursTxt = null;
    private JCheckBox ResztaTxt = null;

    private IUiToolkit locUiToolkit = null;
    private IVirtualKey locStdAcceptAll = null;
    private IVirtualKey locStdCancel = null;
    private IVirtualKey locStdUP = null;
    private IVirtualKey locStdDown = null;

    private IVirtualIcon locIconYes = null;
    private IVirtualIcon locIconCancel = null;

    private Font locLblFont = null;
    private Font locTxtFont = null;
    /**
     * Created in create, where Save and Cancel register their virtual keys. setKeyboardContext
     * later adds the up/down actions and hands the context to the keyboard.
     */
    private TKbdContext locContext;
    /**
     * Built only when the editor supports external ids. Otherwise it stays null and accept skips
     * it.
     */
    private JTextField ExtIdTxt = null;

    /**
     * Only stores its arguments; no Swing component is built until create.
     */
    public TVECurrency(IUiToolkit parUiToolkit, ICurrencyEditor parEditor, IVirtualKey parStdAcceptAll, IVirtualKey parStdCancel, IVirtualKey parBtnUp, IVirtualKey parBtnDown, IVirtualIcon parIconYes, IVirtualIcon parIconCancel, Font parFontLbl, Font parFontTxt) {
        locUiToolkit = parUiToolkit;
        currEditor = parEditor;

        locStdAcceptAll = parStdAcceptAll;
        locStdCancel = parStdCancel;
        locStdDown = parBtnDown;
        locStdUP = parBtnUp;

        locIconYes = parIconYes;
        locIconCancel = parIconCancel;

        locLblFont = parFontLbl;
        locTxtFont = parFontTxt;
        locUiToolkit = parUiToolkit;
    }

    private void accept() {

        // The code is checked against the business editor, which the document listeners keep in
        // step with the fields as the user types; the name is checked in its field, whose text is saved.
        if (currEditor.getCode().trim().length() == 0) {
            // Each validation failure shows a localized error and returns, so the dialog stays
            // open for correction.
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), 
                Messages.getInstance().getString("TVECurrency.Wprowadz_kod_waluty"));
            return;
        }

        // A name of only spaces, such as "   ", is rejected because the text is trimmed before the
        // length check.
        if (edTxt.getText().trim().length() == 0) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), 
                Messages.getInstance().getString("TVECurrency.Wprowadz_nazwe_waluty"));
            return;
        }
        
        // The external id is written on its own first, so a rejected id stops before the rate,
        // name and code are written or committed.
        if (ExtIdTxt != null) {
            try {
                currEditor.setExternalId(ExtIdTxt.getText());
            } catch (CurrencyActionException e) {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), e.getMessage());
                return;
            }
        }

        // The rate field has no live listener, so this is the only point where the typed rate
        // reaches the editor. Name and code are written again from their fields before
        // acceptChanges commits. Any editor failure shows its message and leaves the dialog open.
        try {
            currEditor.setRate(KursTxt.getNumber());
            currEditor.setName(edTxt.getText());
            currEditor.setCode(KodTxt.getText());
            currEditor.acceptChanges();
        } catch (CurrencyInvalidParameterException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), e.getMessage());
            return;
        } catch (CurrencyActionException ac) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), ac.getMessage());
            return;
        }

        if (locCont != null) {
            locCont.close();
        }

        // After the container closes, the references are dropped and the keyboard context is
        // cleared, the same end state that cancel leaves.
        currEditor = null;
        locCont = null;
        clearKeyboardContext();
    }

    @Override
    public void cancel(boolean parUserInd) throws EVisualEditingException {

        // Discards the editor's pending changes, including those the field listeners wrote while
        // the user typed.
        currEditor.cancelChanges();

        if (locCont != null) {
            locCont.close();
        }

        currEditor = null;
        locCont = null;
        clearKeyboardContext();
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // Gives no size hint: callers get an EVisualEditingException with an empty message.
        throw new EVisualEditingException("");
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
    
    /**
     * Builds a bordered panel for the external id. Its grid row count is the component count
     * halved, here 2 / 2 = 1.
     */
    private JPanel createExternalIdPanel(String parExternalId) {
        JLabel labId = new JLabel(Messages.getInstance().getString("TVECurrency.Zewnetrzny_identyfikator"));//NON-NLS
        JPanel result = new JPanel(new SpringLayout());
        ExtIdTxt = new JTextField(10);
        // The document is set before the text, so the initial id also passes the 20-character
        // limit. A longer stored id would be rejected whole and the field would start empty.
        ExtIdTxt.setDocument(new JTextFieldLimit(20));
        labId.setFont(locLblFont);
        ExtIdTxt.setFont(locTxtFont);
        ExtIdTxt.setText(parExternalId);
        result.add(labId);
        result.add(ExtIdTxt);
        result.setBorder(BorderFactory.createTitledBorder(""));
        TSpringUtilities.makeCompactGrid(result,
                                         (result.getComponentCount()/2), 2,
                                         10, 10,
                                         10, 10);
        return result;
    }

    @Override
    public void create(IVisualEditorContainer parCont) throws EVisualEditingException {

        locCont = parCont;
        locCont.getContentPane().setLayout(new BorderLayout());

        // The context exists before the buttons are built, because each button registers its
        // virtual key into it.
        locContext = new TKbdContext();

        JPanel btnpan = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okBtn = locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // The Save button takes its key definitions and key text from the accept virtual key and
        // is bound to locContext.
        okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
        okBtn.setText(Messages.getInstance().getString("TVECurrency.Zapisz"));
        // Save runs accept, which keeps the dialog open when validation or the editor fails.
        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                accept();
            }
        });
        btnpan.add(okBtn);

        cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVECurrency.Anuluj"));
        cancelBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The Cancel button passes false for parUserInd, and any EVisualEditingException
                // raised here is dropped.
                try {
                    cancel(false);
                } catch (EVisualEditingException ev) {
                }
            }
        });
        btnpan.add(cancelBtn);

        locCont.getContentPane().add(btnpan, BorderLayout.SOUTH);

        JPanel panGl = new JPanel(new SpringLayout());

        JLabel labNazwa = new JLabel(Messages.getInstance().getString("TVECurrency.Nazwa"), SwingConstants.RIGHT);
        labNazwa.setFont(locLblFont);
        edTxt = new JTextField(10);
        // The 10-character limit is in place before the stored name is loaded. A longer name would
        // be rejected whole, and the field would start empty.
        edTxt.setDocument(new JTextFieldLimit(10));
        edTxt.setFont(locTxtFont);
        edTxt.setText(currEditor.getName());
        // Added after setText, so loading the initial name does not call setName. Each later
        // insert or removal sends the field's whole current text, not just the change.
        edTxt.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                try {
                    // Reading the full document inside insertUpdate gives the text after the
                    // insert. A setName the editor rejects is ignored, so the field can show text
                    // the editor did not take.
                    currEditor.setName(e.getDocument().getText(0, e.getDocument().getLength()));
                } catch (BadLocationException ex) {
                } catch (CurrencyActionException ef) {
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                try {
                    currEditor.setName(e.getDocument().getText(0, e.getDocument().getLength()));
                } catch (BadLocationException ex) {
                } catch (CurrencyActionException ef) {
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        panGl.add(labNazwa);
        panGl.add(edTxt);


        JLabel labKod = new JLabel(Messages.getInstance().getString("TVECurrency.Kod"), SwingConstants.RIGHT);
        labKod.setFont(locLblFont);
        panGl.add(labKod);
        KodTxt = new JTextField(10);
        KodTxt.setDocument(new JTextFieldLimit(10));
        KodTxt.setFont(locTxtFont);
        KodTxt.setText(currEditor.getCode());
        // Keeps the editor's code in step with the field, which accept relies on when it checks
        // getCode for blank.
        KodTxt.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                try {
                    currEditor.setCode(e.getDocument().getText(0, e.getDocument().getLength()));
                } catch (BadLocationException ex) {
                } catch (CurrencyActionException ef) {
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                try {
                    currEditor.setCode(e.getDocument().getText(0, e.getDocument().getLength()));
                } catch (BadLocationException ex) {
                } catch (CurrencyActionException ef) {
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        panGl.add(KodTxt);


        JLabel labSymbol = new JLabel(Messages.getInstance().getString( "TVECurrency.Symbol"), SwingConstants.RIGHT);
        labSymbol.setFont(locLblFont);
        panGl.add(labSymbol);
        SymbolTxt = new JTextField(10);
        SymbolTxt.setFont(locTxtFont);
        SymbolTxt.setDocument(new JTextFieldLimit(10));
        SymbolTxt.setText(currEditor.getAbbreviation());

        // Symbol edits reach the editor only through this listener, because accept does not write
        // the abbreviation.
        SymbolTxt.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                try {
                    currEditor.setAbbreviation(e.getDocument().getText(0, e.getDocument().getLength()));
                } catch (BadLocationException ex) {
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                try {
                    currEditor.setAbbreviation(e.getDocument().getText(0, e.getDocument().getLength()));
                } catch (BadLocationException ex) {
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        panGl.add(SymbolTxt);


        JLabel labKurs = new JLabel(Messages.getInstance().getString( "TVECurrency.Kurs"), SwingConstants.RIGHT);
        labKurs.setFont(locLblFont);
        panGl.add(labKurs);

        // The initial rate is formatted with the pattern "0.0000". The typed value reaches the
        // editor only in accept.
        KursTxt = locUiToolkit.createDefaultNumberField(4, 10);
        KursTxt.setFont(locTxtFont);
        KursTxt.setText(currEditor.getRate().toStringFormatted("0.0000"));
        KursTxt.setHorizontalAlignment(SwingConstants.RIGHT);
        KursTxt.setEditable(true);
        KursTxt.setFocusable(true);
        panGl.add(KursTxt);


        // The blank label fills the left column so the checkbox lands in the right column of the
        // fifth row.
        JLabel labRetSpace = new JLabel("", SwingConstants.RIGHT);

        ResztaTxt = new JCheckBox(Messages.getInstance().getString( "TVECurrency.Mozna_wydawac_reszte"), currEditor.isChangePayoutAllowed());
        // Writes the checkbox's selection straight to the editor on every state change. The
        // initial state comes from the constructor, before this listener exists, so it triggers no
        // write.
        ResztaTxt.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                currEditor.setChangePayoutAllowed(ResztaTxt.isSelected());
            }
        });
        panGl.add(labRetSpace);
        panGl.add(ResztaTxt);

        // Ten components were added as five label/field pairs, giving 5 rows by 2 columns. Adding
        // a field means adding a pair and raising the row count to match.
        TSpringUtilities.makeCompactGrid(panGl,
                                         5, 2, //rows, cols
                                         10, 10, //initX, initY
                                         10, 10);

        JPanel topPan = new JPanel(new BorderLayout());
        topPan.add(panGl, BorderLayout.CENTER);
        // The external id panel goes below the main grid only when the editor supports external
        // ids.
        if (currEditor.isExternalIdSupported()) topPan.add(createExternalIdPanel(currEditor.getExternalId()), BorderLayout.SOUTH);
        locCont.getContentPane().add(topPan, BorderLayout.CENTER);
        // The title is the localized prefix followed directly by the name held when the dialog
        // opens. It does not follow later edits.
        locCont.setTitle(Messages.getInstance().getString( "TVECurrency.Waluta") + currEditor.getName());

    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    @Override
    public void setKeyboardContext() {

        // Does nothing until create has made the context.
        if (locContext != null) {
            locContext.addAction(locStdUP.getKeyDefinitions(),
                                 new IExternalAction() {
                                     @Override
                                     public boolean executeAction(Component parSrc, int parKey, KeyEvent parEvent) {
                                         // Moves focus back only when parKey is 402, yet returns
                                         // true for every key.
                                         if (parKey == 402) {
                                             onBtnUp();
                                         }
                                         return true;
                                     }
                                 });
            locContext.addAction(locStdDown.getKeyDefinitions(),
                                 new IExternalAction() {
                                     @Override
                                     public boolean executeAction(Component parSrc, int parKey, KeyEvent parEvent) {
                                         // Same rule as the up action: only parKey 402 moves focus
                                         // forward, and every key returns true.
                                         if (parKey == 402) {
                                             onBtnDown();
                                         }
                                         return true;
                                     }
                                 });
            // Activating the context makes the Save, Cancel, up and down keys live together.
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        // Called after accept and cancel so the dialog's keys stop acting once it closes.
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean parVisible) {
    }

    private void onBtnUp() {
        // Needs locCont from create; the up action calls this to step focus back.
        locCont.prevFocus();
    }

    private void onBtnDown() {
        // Needs locCont from create; the down action calls this to step focus forward.
        locCont.nextFocus();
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
     * Do ograniczenia dlugosci tekstu w polach TextField
     */
    private class JTextFieldLimit extends PlainDocument {

        /**
         * Maximum document length in characters, checked on every insert.
         */
        private int limit;
        /**
         * False unless the two-argument constructor sets it.
         */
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

        /**
         * An insert that would pass the limit is dropped whole, not cut: with a limit of 10 and 8
         * characters present, pasting 3 inserts nothing. Null text is ignored, and upper-casing
         * happens only after the length check passes.
         */
        @Override
        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
            if (str == null) {
                return;
            }

            if ((getLength() + str.length()) <= limit) {
                if (toUppercase) {
                    str = str.toUpperCase();
                }
                super.insertString(offset, str, attr);
            }
        }
    }
}
