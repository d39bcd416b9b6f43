/*
 * Provides a Swing editor for one set component that holds a list of products, with a name, a
 * price mode, a selection type and an obligatory/optional choice. The constructor only stores
 * collaborators and, when no component is passed, builds a default one. create() must run before
 * anything else touches the fields, because it builds every widget and the OK button. Field, combo
 * and table edits call validateAllFields, which enables OK only when the whole form is consistent.
 * accept() first records differences into the optional change set, then writes the form back and
 * accepts the changes; cancel() closes and asks the component to cancel its changes.
 */
package pl.com.galnolix.retail.productui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProduct.ProductType;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProduktSkladnikaZestawuEditor;
import pl.com.galnolix.retail.product.ISkladnikZestawu.TypSkladnika;
import pl.com.galnolix.retail.product.ISkladnikZestawuEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.TProduktSkladnikaZestawuEditor;
import pl.com.galnolix.retail.product.TSkladnikZestawuEditor;
import pl.com.galnolix.retail.productui.TVEProductFactory.TMonProductChangeTypes;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Implements the container-driven editor contract; the many hint methods return neutral values so
 * the container uses its own defaults, and the real work is in create, accept and cancel.
 */
public class TVEGastroSkladnik implements IVisualEditor
{
    /**
     * Fixed pixel height of the product table panel; its width is the sum of the column widths, so
     * the table area never resizes with the dialog.
     */
    private static final int TABLE_HEIGHT = 200;
    /**
     * The component being edited; the combo listeners and the table model write into it directly
     * while editing, and accept or cancel finish by calling acceptChanges or cancelChanges on it.
     */
    private final ISkladnikZestawuEditor locSkladnik;
    /**
     * Used only in addProduct, to create a throwaway product editor whose package definition
     * serves as the selection target for the product picker.
     */
    private final IProductListEditor locProducts;
    private final IUiToolkit locUiToolkit;
    /**
     * Supplies icons and fonts here and is passed on unchanged to the product picker together with
     * the other forwarded settings below.
     */
    private final IVEProductListConfig locProdConfig;
    private final IVECategoryListConfig fwdCatConfig;
    private final IBarcodeReader fwdBarcodeReader;
    private final boolean fwdSupportPurchasePrice;
    private final boolean fwdIsKitchenPrinterAvailable;
    
    /**
     * Set by create and cleared by accept and cancel; the null checks there keep a second accept
     * or cancel from closing an already closed container.
     */
    private IVisualEditorContainer locContainer = null;
    /**
     * Created in createFinishButtons; validateAllFields calls setEnabled on it, so validation must
     * not run before create has finished.
     */
    private TIconedKeyButton okButton = null;
    private boolean locIsAccepted = false;
    private JTextField nameFld = null;
    private TNumberField quantityFld = null;
    private TNumberField priceFld = null;
    private JComboBox priceTypeCombo = null;
    private JComboBox ingredientTypeCombo = null;
    private JComboBox obligatoryCombo = null;
    private IngredientPanel locSkladnikPanel = null;
    /**
     * Optional audit sink; when null, no change is recorded anywhere in this editor and the edits
     * are still applied.
     */
    private TMonChangeSet locMonChangeset = null;
    /**
     * The three loc-init fields snapshot the state shown when the form was built, so accept can
     * log only what the user actually changed; -1 means the combos were never initialised.
     */
    private boolean locInitOnePrice  = true;
    private int locInitIngredientTypeIndex = -1;
    private int locInitObligatoryComboIndex = -1;
    
    /** jednakowa cena dla wszystkich produktów */
    private boolean onePrice = true;

    /**
     * TVEGastroSkladnik
     * @param uitoolkit
     * @param cfg
     * @param productsConfig
     * @param barcodeReader
     * @param products
     * @param skladnik
     * @param fwdSupportPurchasePrice 
     * @param fwdProduct 
     * @param fwdIsKitchenPrinterAvailable 
     * @param monNode 
     * 
     */
    public TVEGastroSkladnik(
              IUiToolkit uitoolkit
            , IVEProductListConfig cfg
            , IVECategoryListConfig productsConfig
            , IBarcodeReader barcodeReader
            ,IProductListEditor products
            ,ISkladnikZestawuEditor skladnik
            , boolean fwdSupportPurchasePrice, IProductEditor fwdProduct, boolean fwdIsKitchenPrinterAvailable, TMonChangeSet monNode) {
        // Only stores references; no widget exists yet, so nothing here may call validateAllFields
        // or touch fields that create builds.
        locUiToolkit = uitoolkit;
        locProducts = products;
        locProdConfig = cfg;
        fwdCatConfig = productsConfig;
        fwdBarcodeReader = barcodeReader;
        this.fwdSupportPurchasePrice = fwdSupportPurchasePrice;
        this.fwdIsKitchenPrinterAvailable = fwdIsKitchenPrinterAvailable;
        locMonChangeset = monNode;
        
        // A null component means a new one: it starts with price zero, quantity one, an empty name
        // and ONE_OBLIG. The zero price later makes createMainFields open it in per-product price
        // mode.
        if (skladnik != null) {
            locSkladnik = skladnik;
        } else {
            locSkladnik = new TSkladnikZestawuEditor();
            locSkladnik.setCenaSkladnika(TNumbersFactory.ZERO);
            locSkladnik.setIloscSkladnika(TNumbersFactory.ONE);
            locSkladnik.setNazwaSkladnika(""); //$NON-NLS-1$
            locSkladnik.setTypSkladnika(TypSkladnika.ONE_OBLIG);
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintSize()
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // nie potrzebne
        return null;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintLocation()
     */
    @Override
    public Point getHintLocation() {
        // nie potrzebne
        return null;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintStickyComponent()
     */
    @Override
    public Component getHintStickyComponent() {
        // nie potrzebne
        return null;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintModal()
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // Non-modal, fixed-size, decorated window; addProduct opens its own picker modally on top
        // of this editor.
        return false;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintResizable()
     */
    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintUndecorated()
     */
    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getFocusedComponent()
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Returning null leaves initial focus to the container.
        return null;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#setKeyboardContext()
     */
    @Override
    public void setKeyboardContext() {
        
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#clearKeyboardContext()
     */
    @Override
    public void clearKeyboardContext() {
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#onVisibilitySet(boolean)
     */
    @Override
    public void onVisibilitySet(boolean isVisible) {
        
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#cancel(boolean)
     */
    @Override
    public void cancel(boolean olderVisibleEditorAvailable) throws EVisualEditingException
    {
        // Clears the accepted flag first so isAccepted reports false once the container has
        // closed.
        locIsAccepted = false;
        if (locContainer != null) {
            locContainer.close();
        }
        locContainer = null;
        // The listeners and the table model call setters on the component during editing, so this
        // call on the component editor is what handles those direct writes.
        locSkladnik.cancelChanges();
    }

    /**
     * Jest wywołane gdy zostaje zatwierdzony skladnik
     */
    public void accept() 
    {
        // The container is closed before the form is read; the widgets remain reachable through
        // the fields, so reading them afterwards still works.
        locIsAccepted = true;
        if (locContainer != null) {
            locContainer.close();
        }
        locContainer = null; 
        
        
        // All comparisons below read the old values from the component before the setters further
        // down overwrite them; moving the logging after those setters would record nothing.
        if(locMonChangeset != null)
        {
            // nameFld is dereferenced without a null check, so accept relies on create having run;
            // the OK button that calls it only exists after create.
            if(!locSkladnik.getNazwaSkladnika().equals(nameFld.getText()))
            {
                locMonChangeset.addChange(locSkladnik.getNazwaSkladnika(), nameFld.getText() , TMonProductChangeTypes.gastroSetElementName);
            }
            
            if(onePrice != locInitOnePrice)
            {
                // Both price modes are logged as their display texts rather than as booleans, e.g.
                // switching from shared to individual logs the shared-mode text as old and the
                // individual-mode text as new.
                String newKindOfPriceId = onePrice ? Messages.getInstance().getString("TVEGastroSkladnik.Jednakowa_dla_wszystkich_produktow") : Messages.getInstance().getString("TVEGastroSkladnik.Indywidualna_dla_kazdego_produktu");
                String oldKindOfPriceId = locInitOnePrice ? Messages.getInstance().getString("TVEGastroSkladnik.Jednakowa_dla_wszystkich_produktow") : Messages.getInstance().getString("TVEGastroSkladnik.Indywidualna_dla_kazdego_produktu");
                locMonChangeset.addChange(oldKindOfPriceId, newKindOfPriceId, TMonProductChangeTypes.gastroSetPriceType);
            }
            
            // Parses the price field text; compareTo avoids false changes from formatting, so an
            // old price of 5 and a field reading 5.00 log nothing, while a field reading 6.50 logs
            // 5 to 6.50.
            if(locSkladnik.getCenaSkladnika().compareTo(TNumbersFactory.createNumber(priceFld.getText())) != 0)
            {
                INumber oldPrice = locSkladnik.getCenaSkladnika();
                INumber newPrice = TNumbersFactory.createNumber(priceFld.getText());
                locMonChangeset.addChange(oldPrice, newPrice , TMonProductChangeTypes.gastroSetElementPrice);
            }
            
            // Index -1 means the snapshot was never taken, so the combo comparison is skipped
            // instead of calling getItemAt with -1.
            if(locInitIngredientTypeIndex != -1)
            {
                if(locInitIngredientTypeIndex != ingredientTypeCombo.getSelectedIndex())
                {
                    String newName = (String)ingredientTypeCombo.getSelectedItem(); 
                    // The old value is the display text of the snapshot index, taken from the same
                    // combo, so it matches what the user saw when the form opened.
                    String oldName = (String)ingredientTypeCombo.getItemAt(locInitIngredientTypeIndex);
                    locMonChangeset.addChange(oldName, newName, TMonProductChangeTypes.gastroSetIngredientType);
                }
            }
            
            if(locInitObligatoryComboIndex != -1)
            {
                if(locInitObligatoryComboIndex != obligatoryCombo.getSelectedIndex())
                {
                    String newName = (String)obligatoryCombo.getSelectedItem();
                    // Logged under the same change type as the selection-type combo, with the
                    // obligatory combo's display texts as values.
                    String oldName = (String)obligatoryCombo.getItemAt(locInitObligatoryComboIndex);
                    locMonChangeset.addChange(oldName, newName, TMonProductChangeTypes.gastroSetIngredientType);
                }
            }
        }
        
        // The stored type is rebuilt from both combos at once, since each combo alone encodes only
        // half of the four TypSkladnika values.
        locSkladnik.setTypSkladnika(getIngredientType());
        locSkladnik.setNazwaSkladnika(nameFld.getText());
        locSkladnik.setCenaSkladnika(TNumbersFactory.createNumber(priceFld.getText()));
        // In shared mode every product gets the field's price, e.g. 12.00 typed with three
        // products sets 12.00 on each, and each product accepts its own changes.
        if(onePrice) {
            locSkladnik.setCenaSkladnika(TNumbersFactory.createNumber(priceFld.getText()));
            for(int i=0;i<locSkladnik.getListaTowarow().size();i++) {
                    locSkladnik.getListaTowarow().get(i).setCena(TNumbersFactory.createNumber(priceFld.getText()));
                    locSkladnik.getListaTowarow().get(i).acceptChanges();
            }
        } else {
            // A zero component price is how per-product mode is stored: createMainFields reopens a
            // component with zero price in individual mode, so this value must stay zero here.
            locSkladnik.setCenaSkladnika(TNumbersFactory.ZERO);
            for(int i=0;i<locSkladnik.getListaTowarow().size();i++) {
                locSkladnik.getListaTowarow().get(i).acceptChanges();
            }
        }
        // The component accepts last, after each product in its list has accepted its own changes.
        locSkladnik.acceptChanges();
    }
    
    /**
     * validate all fields, update okButton
     */
    public void validateAllFields() {
        // The local onePrice declared below is the overall validity flag and shadows the field of
        // the same name; this.onePrice is the price mode. quantity is never read from quantityFld,
        // so the quantity check sees only this initial value.
        INumber quantity = TNumbersFactory.ONE;
        INumber price = TNumbersFactory.ZERO;
        int defaultFlds = 0;
        boolean priceIteration = false;
        boolean onePrice = true;
        
        // An unparsable price makes the form invalid and leaves price at ZERO for the shared-mode
        // check below.
        try {
            price = TNumbersFactory.createNumber(priceFld.getText());
        } catch (NumberFormatException ex) {
            onePrice = false;
        }
        
        // One pass counts the products marked default and notes whether any product price is zero
        // or negative.
        for(IProduktSkladnikaZestawuEditor item : locSkladnik.getListaTowarow()) {
            if(item.isDefault()) defaultFlds++;
            if(!item.getCena().isPositive()) priceIteration = true;
        }
        
        // Shared mode needs a positive typed price, e.g. 0.00 disables OK while 4.50 passes this
        // check.
        if (this.onePrice && !price.isPositive()) {
            onePrice = false;
        }
        
        // gdy cena poszczególnych produktów nie podana
        if (!this.onePrice && priceIteration) {
            onePrice = false;
        }
        
        // gdy nie ma skladnikow 
        if (locSkladnik.getListaTowarow().size() == 0) {
            onePrice = false;
        }
        
        // The name is trimmed first, so a name made only of spaces counts as empty.
        if (nameFld.getText().trim().isEmpty()) {
            onePrice = false;
        }
        
        // Single-selection types allow at most one default product, e.g. two rows ticked as
        // default under ONE or ONE_OBLIG disable OK, while MANY and MANY_OBLIG accept any count.
        if ( (getIngredientType() == TypSkladnika.ONE || getIngredientType() == TypSkladnika.ONE_OBLIG) && defaultFlds > 1 ) {
            onePrice = false;
        }
        
        // wszystkie pola
        if (!quantity.isPositive()){
            onePrice = false;
        }
        
        // The validity flag only enables or disables OK; nothing else in the form is blocked.
        okButton.setEnabled(onePrice);
    }

    public boolean isAccepted() {
        return locIsAccepted;
    }
    
    public ISkladnikZestawuEditor getSkladnik() {
        return locSkladnik;
    }
    
    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#create(pl.com.galnolix.appbasegui.IVisualEditorContainer)
     */
    @Override
    public void create(IVisualEditorContainer container) throws EVisualEditingException {
        // The table panel must exist before the main fields, because the price field and
        // price-mode listeners call refreshTable on it.
        this.locSkladnikPanel = new IngredientPanel();
        final JPanel panel = new JPanel();
        final FlowLayout mgr = new FlowLayout(FlowLayout.CENTER, 10, 5);
        panel.setLayout(mgr);
        panel.add(locSkladnikPanel);
        locContainer = container;
        // Sections stack vertically in this order: main fields, product table, add/remove buttons,
        // OK/Cancel.
        locContainer.getContentPane().setLayout(new BoxLayout(locContainer.getContentPane(), BoxLayout.Y_AXIS));
        
        locContainer.getContentPane().add(createMainFields());
        locContainer.getContentPane().add(panel);
        locContainer.getContentPane().add(createListButtonsSection());
        locContainer.getContentPane().add(createFinishButtons());
        // No validation runs here; each initial setText in createMainFields happens before its
        // listener is attached, so OK stays disabled until the first edit triggers
        // validateAllFields.
        locContainer.setTitle(Messages.getInstance().getString("TVEGastroSkladnik.Edytor_skladnika_zestawu")); //$NON-NLS-1$
    }

    /**
     * createFinishButtons
     * @return
     */
    private Container createFinishButtons() {
        final JPanel panel = new JPanel();
        final FlowLayout mgr = new FlowLayout(FlowLayout.CENTER, 10, 10);
        panel.setLayout(mgr);
        
        // OK starts disabled and is switched only by validateAllFields, which keeps accept from
        // being reached through this button while the form is invalid.
        okButton = locUiToolkit.createIconedKeyButton(
                locProdConfig.getIconYes(),
                ButtonAlignment.ICON_ON_LEFT);
        okButton.setText(Messages.getInstance().getString("TVEGastroSkladnik.Zapisz")); //$NON-NLS-1$
        okButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                accept();
            }
        });
        okButton.setEnabled(false);
        panel.add(okButton);
        
        TIconedKeyButton cancelButton = locUiToolkit.createIconedKeyButton(
                locProdConfig.getIconCancel(),
                ButtonAlignment.ICON_ON_LEFT);
        cancelButton.setText(Messages.getInstance().getString("TVEGastroSkladnik.Anuluj")); //$NON-NLS-1$
        cancelButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Exceptions from cancel are swallowed, so the dialog gives no feedback if
                    // closing fails.
                    cancel(true);
                } catch (EVisualEditingException e1) {
                }
            }
        });
        panel.add(cancelButton);
        
        return panel;
    }
    
    /**
     * add product to actually edited skladnik zestawu
     */
    private void addProduct() {
        TVEProductList list;
        try {
            // The picker writes the chosen product into this editor's package definition; the
            // editor itself is never saved and only carries the selection back.
            final IProductEditor product = locProducts.createNewItemEditor();
            list = new TVEProductList(
                    locUiToolkit
                   , product.getPackageDef()
                   , false  
                   , locProdConfig
                   , fwdBarcodeReader
                   , fwdCatConfig
                   , fwdSupportPurchasePrice
                   , fwdIsKitchenPrinterAvailable
                   , null);
            // Blocks until the picker closes, so the lines below see the user's final choice.
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(list, true);
    
            // jesli uzytkownik nie wybral produktu
            if (product.getPackageDef().getValueAsProduct().getBarcodeCount() == 0) {
                return;
            }
            
            final IProduct productRef = product.getPackageDef().getValueAsProduct();
            
            // Only plain articles may be components; any other product type raises an error, which
            // the catch below shows to the user.
            if (productRef.getProductType() != ProductType.ARTICLE) {
                throw new ProductEditingException(Messages.getInstance().getString("TVEGastroSkladnik.Produkt_bedacy_skladnikem_musi_byc_zwyklym_towarem_nie_moze_byc_opakowaniem_prepaidem_winietka")); //$NON-NLS-1$
            }
            
            // The new entry starts with quantity one, the product's price1 as its price and the
            // VAT rate converted to an integer, and it accepts its own changes before being added.
            final IProduktSkladnikaZestawuEditor obj = new TProduktSkladnikaZestawuEditor();
            obj.setTowarId(productRef.getId());
            obj.setNazwa(productRef.getName());
            obj.setIlosc(TNumbersFactory.ONE);
            obj.setCena(productRef.getPrice1(true));
            obj.setStawkaVat(productRef.getVatRate().getNumericValue().asInteger());
            obj.acceptChanges();
            
            if(locMonChangeset != null)
            {
                locMonChangeset.addChange("", productRef.getName(), TMonProductChangeTypes.gastroSetElementAddProduct);                
            }
            
            // After adding, the table is refreshed and the form revalidated, since a first product
            // can make a form with an empty list valid.
            locSkladnik.addTowar(obj);
            locSkladnikPanel.refreshTable();
            this.validateAllFields();
        } catch (ProductEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), e.getMessage(), e); //$NON-NLS-1$
        }
    }
        
    /**
     * createMainFields
     * @return
     */
    private Container createMainFields() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // SpringLayout grid of label/field pairs, arranged by makeCompactGrid below.
        final JPanel fldsPanel = new JPanel();
        fldsPanel.setLayout(new SpringLayout());
        
        nameFld = new JTextField();
        nameFld.setHorizontalAlignment(JTextField.LEFT);
        if (locSkladnik.getNazwaSkladnika() != null) {
            nameFld.setText(locSkladnik.getNazwaSkladnika());
        }
        nameFld.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { validateAllFields(); }
            public void removeUpdate(DocumentEvent e) { validateAllFields(); }
            public void changedUpdate(DocumentEvent e) {  validateAllFields(); }
          });
            
        quantityFld = locUiToolkit.createDefaultNumberField(2, 10);
        quantityFld.setFont(locProdConfig.getTextFieldFont());
        if (locSkladnik.getIloscSkladnika() != null) {
            quantityFld.setText(locSkladnik.getIloscSkladnika().toStringFormatted("0.00")); //$NON-NLS-1$
        } else {
            quantityFld.setText("1.00"); //$NON-NLS-1$
        }
        quantityFld.setHorizontalAlignment(JTextField.RIGHT);
        quantityFld.setVerifyInputWhenFocusTarget(true);
        quantityFld.setEditable(true);
        quantityFld.setFocusable(true);
        quantityFld.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { validateAllFields(); }
            public void removeUpdate(DocumentEvent e) { validateAllFields(); }
            public void changedUpdate(DocumentEvent e) {  validateAllFields(); }
          });
        
        priceFld = locUiToolkit.createDefaultNumberField(2, 10);
        priceFld.setFont(locProdConfig.getTextFieldFont());
        if (locSkladnik.getCenaSkladnika() != null) {
            priceFld.setText(locSkladnik.getCenaSkladnika().toStringFormatted("0.00")); //$NON-NLS-1$
        } else {
            priceFld.setText("0.00"); //$NON-NLS-1$
        }
        priceFld.setHorizontalAlignment(JTextField.RIGHT);
        priceFld.setVerifyInputWhenFocusTarget(true);
        priceFld.setEditable(true);
        priceFld.setFocusable(true);
        // The price listener also refreshes the table because column 2 shows the raw price field
        // text in shared mode, so each keystroke appears in every row.
        priceFld.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { locSkladnikPanel.refreshTable(); validateAllFields(); }
            public void removeUpdate(DocumentEvent e) { locSkladnikPanel.refreshTable(); validateAllFields(); }
            public void changedUpdate(DocumentEvent e) {  locSkladnikPanel.refreshTable(); validateAllFields(); }
          });
        
        // The price mode is derived from the stored price: a non-zero price such as 8.00 opens in
        // shared mode, while zero or null opens in per-product mode.
        if (locSkladnik.getCenaSkladnika() != null && !locSkladnik.getCenaSkladnika().isZero()) {  
            onePrice = true;
        } else {
            onePrice = false;
        } 
        
        locInitOnePrice = onePrice;
        
        String[] priceTypeStrings = {Messages.getInstance().getString("TVEGastroSkladnik.Jednakowa_dla_wszystkich_produktow"), Messages.getInstance().getString("TVEGastroSkladnik.Indywidualna_dla_kazdego_produktu")}; //$NON-NLS-1$ //$NON-NLS-2$
        priceTypeCombo = new JComboBox(priceTypeStrings);

        // The price field is editable only in shared mode; in per-product mode the prices are
        // edited in the table.
        if (onePrice) {
            priceTypeCombo.setSelectedIndex(0);
            priceFld.setEnabled(true);
        } else {
            priceTypeCombo.setSelectedIndex(1);
            priceFld.setEnabled(false);
        }
        
        priceTypeCombo.setFont(locProdConfig.getTextFieldFont());
        priceTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 0 is shared mode: the field is refilled from the stored component price,
                // which is 0.00 when the component came from per-product mode, so the user must
                // type a price before validation passes, and every product's price-from-product
                // flag is cleared.
                if (((JComboBox) e.getSource()).getSelectedIndex() == 0) {
                    priceFld.setText(locSkladnik.getCenaSkladnika().toStringFormatted("0.00")); //$NON-NLS-1$
                    priceFld.setEnabled(true);
                    onePrice = true;
                    for(int i=0;i<locSkladnik.getListaTowarow().size();i++) {
                        locSkladnik.getListaTowarow().get(i).setPriceFromProduct(false);
                    }
                } else {
                    // Per-product mode shows 0.00 and locks the field; the setText calls fire the
                    // price listener, which already refreshes and validates before the lines below
                    // run.
                    priceFld.setText("0.00"); //$NON-NLS-1$
                    priceFld.setEnabled(false);
                    onePrice = false;
                }
                // koniecznie ta linijka.. dzięki niej zmienia się blokada pola przy cenie karty
                locSkladnikPanel.refreshTable();
                // Type and mixed-price flag are written into the component immediately, ahead of
                // accept.
                locSkladnik.setTypSkladnika(getIngredientType());
                locSkladnik.setRozneCenyTowarowWSkladniku(!onePrice);
                validateAllFields();
            }
        });
        
        // Index 0 means single selection and index 1 multiple selection;
        // getIngredientTypeComboIndex and getIngredientType must keep the same mapping.
        final String[] ingredientTypeStrings = {Messages.getInstance().getString("TVEGastroSkladnik.Jednego_produktu"), Messages.getInstance().getString("TVEGastroSkladnik.Wielu_produktow")}; //$NON-NLS-1$ //$NON-NLS-2$
        ingredientTypeCombo = new JComboBox(ingredientTypeStrings);
        ingredientTypeCombo.setSelectedIndex(getIngredientTypeComboIndex(locSkladnik.getTypSkladnika()));
        locInitIngredientTypeIndex = getIngredientTypeComboIndex(locSkladnik.getTypSkladnika());
        ingredientTypeCombo.setFont(locProdConfig.getTextFieldFont());
        // Unlike the obligatory combo, this listener only revalidates and leaves the component's
        // type to be written by accept or the other listeners.
        ingredientTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                validateAllFields();
            }
        });
        
        final String[] obligatoryStrings = {Messages.getInstance().getString("TVEGastroSkladnik.Obowiazkowy"), Messages.getInstance().getString("TVEGastroSkladnik.Opcjonalny")}; //$NON-NLS-1$ //$NON-NLS-2$
        obligatoryCombo = new JComboBox(obligatoryStrings);
        obligatoryCombo.setSelectedIndex(getObligatoryComboIndex(locSkladnik.getTypSkladnika()));
        locInitObligatoryComboIndex = getObligatoryComboIndex(locSkladnik.getTypSkladnika());
        obligatoryCombo.setFont(locProdConfig.getTextFieldFont());
        // Writes the combined type into the component at once, then revalidates against the new
        // single/multiple rule.
        obligatoryCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locSkladnik.setTypSkladnika(getIngredientType());
                validateAllFields();
            }
        });
        
        final JLabel nameLbl = new JLabel(Messages.getInstance().getString("TVEGastroSkladnik.Nazwa") + ":");  //$NON-NLS-1$//$NON-NLS-2$
        nameLbl.setFont(locProdConfig.getLabelFont());
        
        final JLabel quantityLbl = new JLabel(Messages.getInstance().getString("TVEGastroSkladnik.Ilosc") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        quantityLbl.setFont(locProdConfig.getLabelFont());
        
        final JLabel priceLbl = new JLabel(Messages.getInstance().getString("TVEGastroSkladnik.Cena") + ":");  //$NON-NLS-1$//$NON-NLS-2$
        priceLbl.setFont(locProdConfig.getLabelFont());
        
        final JLabel priceTypeLbl = new JLabel(Messages.getInstance().getString("TVEGastroSkladnik.TypCeny") + ":");  //$NON-NLS-1$//$NON-NLS-2$
        priceTypeLbl.setFont(locProdConfig.getLabelFont());
        
        final JLabel ingredientTypeLbl = new JLabel(Messages.getInstance().getString("TVEGastroSkladnik.Zezwalaj_na_wybor") + ":");  //$NON-NLS-1$//$NON-NLS-2$
        ingredientTypeLbl.setFont(locProdConfig.getLabelFont());
        
        final JLabel obligatoryLbl = new JLabel(Messages.getInstance().getString("TVEGastroSkladnik.Wybor_skladnika") + ":");  //$NON-NLS-1$//$NON-NLS-2$
        obligatoryLbl.setFont(locProdConfig.getLabelFont());
        
        
        
        fldsPanel.add(nameLbl);
        fldsPanel.add(nameFld);
        
        fldsPanel.add(priceTypeLbl);
        fldsPanel.add(priceTypeCombo);
        
        
        fldsPanel.add(priceLbl);
        fldsPanel.add(priceFld);
        
        fldsPanel.add(ingredientTypeLbl);
        fldsPanel.add(ingredientTypeCombo);
        
        fldsPanel.add(obligatoryLbl);
        fldsPanel.add(obligatoryCombo);
        
        // Rows are derived from the component count, so five label/field pairs give five rows;
        // adding a widget without its label would break the two-column grid.
        TSpringUtilities.makeCompactGrid(
                  fldsPanel
                , fldsPanel.getComponentCount()/2 //rows
                , 2    // columns
                , 10, 10 // initialX, initialY
                , 10  //xPad
                , 5); //yPad
        
        final JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
        JLabel bufferFld = new JLabel(Messages.getInstance().getString("TVEGastroSkladnik.Wykaz_produktow") + ":");//$NON-NLS-1$ //$NON-NLS-2$
        headerPanel.add(bufferFld);
        
        
        panel.add(fldsPanel);
        panel.add(headerPanel);
        
        return panel;
    }

    /**
     * createListButtonsSection
     * @return
     */
    private Container createListButtonsSection() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        final JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
        
        final TIconedKeyButton addBtn = locUiToolkit.createIconedKeyButton(
                locProdConfig.getIconAdd(),
                ButtonAlignment.ICON_ON_LEFT);
        addBtn.setText(Messages.getInstance().getString("TVEGastroSkladnik.Dodaj_produkt")); //$NON-NLS-1$
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addProduct();
            }
        });
        
        final TIconedKeyButton removeBtn = locUiToolkit.createIconedKeyButton(
                locProdConfig.getIconRemove(),
                ButtonAlignment.ICON_ON_LEFT);
        removeBtn.setText(Messages.getInstance().getString("TVEGastroSkladnik.Usun_produkt")); //$NON-NLS-1$
        removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Guards against no selection (-1) and against the trailing add row, which is the
                // last model row and maps to no product.
                final int row = locSkladnikPanel.getTable().getSelectedRow();
                if ( (row > -1) && (row < (locSkladnikPanel.getModel().getRowCount() - 1)) ) {
                    if(locMonChangeset != null)
                    {
                        // Column 1 holds the product name, so the log records the removed product
                        // by name with an empty new value.
                        locMonChangeset.addChange((String) locSkladnikPanel.getModel().getValueAt(row, 1), "", TMonProductChangeTypes.gastroSetElementDelProduct);                        
                    }
                    
                    locSkladnik.deleteTowar(row);
                    locSkladnikPanel.refreshTable();
                }
                
                // Revalidates even when nothing was removed, which is harmless because validation
                // only sets OK's state.
                validateAllFields();
            }
        });
        
        buttonsPanel.add(addBtn);
        buttonsPanel.add(removeBtn);
        panel.add(buttonsPanel);
        
        return panel;
    }
    
    /**
     * get combo box index based on ingredientionality given
     * 
     * @param ingredient
     * @return
     */
    private int getIngredientTypeComboIndex(final TypSkladnika ingredient) {
        // Maps the four types onto the selection combo: ONE_OBLIG and ONE give 0, MANY_OBLIG and
        // MANY give 1.
        int res = 0;
        switch (ingredient) {
        case ONE_OBLIG: res = 0; break;
        case MANY_OBLIG: res = 1; break;
        case ONE: res = 0; break;
        case MANY: res = 1; break;
        }
        return res;
    }
    
    /**
     * get combo box index based on obligatory parameter of the ingredient given
     * 
     * @param ingredient
     * @return
     */
    private int getObligatoryComboIndex(final TypSkladnika ingredient) {
        // Maps the types onto the obligatory combo: the two OBLIG types give 0, ONE and MANY give
        // 1.
        int res = 0;
        switch (ingredient) {
        case ONE_OBLIG: res = 0; break;
        case MANY_OBLIG: res = 0; break;
        case ONE: res = 1; break;
        case MANY: res = 1; break;
        }
        return res;
    }
    
    /**
     * get ingredient type ingredient type based on combo boxes settings
     * 
     * @return
     */
    private TypSkladnika getIngredientType() {
        // Inverse of the two index mappings: the pair (selection, obligatory) of (0,0), (1,0),
        // (0,1) and (1,1) gives ONE_OBLIG, MANY_OBLIG, ONE and MANY.
        final int ingredientTypeIndex = ingredientTypeCombo.getSelectedIndex();
        final int obligatoryComboIndex = obligatoryCombo.getSelectedIndex();
             
        if (ingredientTypeIndex == 0 && obligatoryComboIndex == 0) {
            return TypSkladnika.ONE_OBLIG;
        } else if (ingredientTypeIndex == 1 && obligatoryComboIndex == 0) {
            return TypSkladnika.MANY_OBLIG;
        } else if (ingredientTypeIndex == 0 && obligatoryComboIndex == 1) {
            return TypSkladnika.ONE;
        } else if (ingredientTypeIndex == 1 && obligatoryComboIndex == 1) {
            return TypSkladnika.MANY;
        } 
        
        // Reached only for indices outside 0 and 1, such as -1 when a combo has no selection.
        return TypSkladnika.ONE_OBLIG;
    }
    
    //##########################################################################
    /**
     * IngredientPanel
     */
    private class IngredientPanel extends JPanel 
    {
        
        /**
         * Shows the component's products plus one extra trailing row that stands for "add
         * product"; the model reads the enclosing editor's component and onePrice directly rather
         * than holding its own copy.
         */
        private IngredientPanel.IngredientTableModel model;
        private JTable table;
        /** L.p. Nazwa Cena Ilość Domyślny Cena z karty*/
        private final String[] COLUMNS = {
                Messages.getInstance().getString("TVEGastroSkladnik.Lp"), Messages.getInstance().getString("TVEGastroSkladnik.Nazwa"), Messages.getInstance().getString("TVEGastroSkladnik.Cena"), Messages.getInstance().getString("TVEGastroSkladnik.Ilosc"), Messages.getInstance().getString("TVEGastroSkladnik.Domyslny"), Messages.getInstance().getString("TVEGastroSkladnik.Cena_z_karty") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        };
        /**
         * One width per column in COLUMNS order; the two arrays must keep the same length, as
         * createTable indexes both by the same counter.
         */
        private final int[] WIDTHS = {50, 250, 70, 70, 70, 70};
        private final int width;
        
        /**
         * Right alignment is used for the numeric price and quantity columns, and centring for the
         * position number.
         */
        private final TableCellRenderer rightAligningCellRenderer = new DefaultTableCellRenderer() {
            {
                setHorizontalAlignment(JLabel.RIGHT);
            }
        };
        private final TableCellRenderer centerAligningCellRenderer = new DefaultTableCellRenderer() {
            {
                setHorizontalAlignment(JLabel.CENTER);
            }
        };
        
        /**
         * Constructor
         */
        IngredientPanel() {
            super();
            
            // Width must be computed before setSize, because createScrollPanel sizes the scroll
            // pane from this panel's current size.
            width = calculateWidth();
            
            setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            setSize(new Dimension(width, TABLE_HEIGHT));
            setMinimumSize(new Dimension(width, TABLE_HEIGHT));
            setMaximumSize(new Dimension(width, TABLE_HEIGHT));
            setPreferredSize(new Dimension(width, TABLE_HEIGHT));
            // Passing this works only because setSize has already run, so the scroll pane gets 580
            // by 200 rather than 0 by 0.
            add(createScrollPanel(this));
        }
        
        /**
         * @param parent
         * @return
         */
        private Container createScrollPanel(final Container parent) {
            final JPanel panel = new JPanel();
            final FlowLayout mgr = new FlowLayout(FlowLayout.LEFT, 0, 0);
            panel.setLayout(mgr);
            JScrollPane scrollPane = new JScrollPane(createTable());
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            // A 30-pixel-wide scroll bar that is always shown.
            scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(30, Integer.MAX_VALUE));
            scrollPane.setMinimumSize(new Dimension(parent.getWidth(), parent.getHeight()));
            scrollPane.setMaximumSize(new Dimension(parent.getWidth(), parent.getHeight()));
            scrollPane.setPreferredSize(new Dimension(parent.getWidth(), parent.getHeight()));
            scrollPane.setSize(new Dimension(parent.getWidth(), parent.getHeight()));
            panel.add(scrollPane);
            return panel;
        }
        
        private Container createTable() {
            model = new IngredientTableModel();
            
            // Selected cells are painted blue on white text and all others white on black,
            // overriding the look-and-feel colours.
            table = new JTable(model) {

                /*
                 * (non-Javadoc)
                 * @see javax.swing.JTable#prepareRenderer(javax.swing.table.TableCellRenderer, int, int)
                 */
                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    //  color selected cell
                    if (isCellSelected(row, column)) {
                       c.setBackground(Color.BLUE);
                       c.setForeground(Color.WHITE);
                    } else {
                       c.setBackground(Color.WHITE);
                       c.setForeground(Color.BLACK);
                    }
                    return c;
                }
            };
            
            for (int i = 0; i < WIDTHS.length; i++) {
                table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
            }
            
            table.getColumnModel().getColumn(0).setCellRenderer(centerAligningCellRenderer); // position
            table.getColumnModel().getColumn(2).setCellRenderer(rightAligningCellRenderer);  // price
            table.getColumnModel().getColumn(3).setCellRenderer(rightAligningCellRenderer);  // quantity
            
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A double click counts only when the selected row is the trailing add row; with two
            // products the row count is 3, so only row 2 opens the picker.
            table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    final JTable table =(JTable) me.getSource();
                    int selectedRow = table.getSelectedRow();
                    int rowCount = table.getRowCount() - 1;
                    
                    if ((me.getClickCount() == 2) && (selectedRow == rowCount)) {
                        addProduct();
                    }
                }
            });
            
            // tak to juz pozostalo..
            RowFilter<Object, Object> rf = null;
            rf = new RowFilter<Object, Object>() {
                 public boolean include(javax.swing.RowFilter.Entry<? extends Object, ? extends Object> entry)
                {
                     return true;
                }
            };
            
            // The table's sorter is set to null, so view row indices equal model indices; the
            // remove button, the double-click handler and isCellEditable all rely on that.
            final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
            sorter.setRowFilter(rf);
            table.setRowSorter(null);
            
            return table;
        }
        
        /**
         * With the given widths the sum is 50 + 250 + 4 × 70 = 580 pixels.
         */
        private int calculateWidth() {
            int width = 0;
            for (int i = 0; i < WIDTHS.length; i++) {
                width += WIDTHS[i];
            }
            return width;
        }
        
        JTable getTable() {
            return table;
        }
        
        AbstractTableModel getModel() {
            return model;
        }
        
        void refreshTable() {
            // A full data-changed event makes JTable read every value again, which is how column 2
            // picks up a new price field text or a switched price mode.
            model.fireTableDataChanged();            
        }
        
        //##########################################################################
        /**
         * IngredientTableModel
         */
        private class IngredientTableModel extends AbstractTableModel {

            /*
             * (non-Javadoc)
             * @see javax.swing.table.AbstractTableModel#getColumnCount()
             */
            @Override
            public int getColumnCount() {
                return COLUMNS.length;
            }

            /*
             * (non-Javadoc)
             * @see javax.swing.table.AbstractTableModel#getRowCount()
             */
            @Override
            public int getRowCount() {
                // dodaj produkt
                return locSkladnik.getListaTowarow().size() + 1;
            }

            /*
             * (non-Javadoc)
             * @see javax.swing.table.AbstractTableModel#getColumnName(int)
             */
            @Override
            public String getColumnName(int columnIndex) {
                return COLUMNS[columnIndex];
            }

            /*
             * (non-Javadoc)
             * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
             */
            public Object getValueAt(int rowIndex, int columnIndex) 
            {
                Object obj = null;
                try {
                    switch (columnIndex) {
                    case 0:
                        // ostatnie wykropkowane
                        if (rowIndex == getRowCount() - 1) {
                            // The trailing row shows "..." as its position and empty or false
                            // values elsewhere.
                            obj = "..."; //$NON-NLS-1$
                        } else {
                            obj = (rowIndex + 1);
                        }
                        break;
                    case 1:
                        if (rowIndex == getRowCount() - 1) {
                            obj = ""; //$NON-NLS-1$
                        } else {
                            obj = locSkladnik.getListaTowarow().get(rowIndex).getNazwa();
                        }
                        break;
                    case 2:
                        if (rowIndex == getRowCount() - 1) {
                            obj = ""; //$NON-NLS-1$
                        } else {
                            if(onePrice) {
                                // In shared mode the row shows the unparsed field text, so what is
                                // typed appears unchanged, e.g. 12.5, until accept writes it to
                                // the products.
                                obj = priceFld.getText();
                            } else {
                                obj = locSkladnik.getListaTowarow().get(rowIndex).getCena().toStringFormatted("0.00"); //$NON-NLS-1$
                            }
                        }
                        break;
                    case 3:
                        if (rowIndex == getRowCount() - 1) {
                            obj = ""; //$NON-NLS-1$
                        } else {
                            // Quantity is shown with three decimals, while the prices use two.
                            obj = locSkladnik.getListaTowarow().get(rowIndex).getIlosc().toStringFormatted("0.000"); //$NON-NLS-1$
                        }
                        break;
                    case 4:
                        if (rowIndex == getRowCount() - 1) {
                            obj = Boolean.FALSE;
                        } else {
                            obj = locSkladnik.getListaTowarow().get(rowIndex).isDefault();
                        }
                        break;
                    case 5:
                        if (rowIndex == getRowCount() - 1) {
                            obj = Boolean.FALSE;
                        } else {
                            // Reports whether the row takes its price from the product;
                            // shared-mode switching clears this flag on every row.
                            obj = new Boolean(locSkladnik.getListaTowarow().get(rowIndex).isPriceFromProduct());
                        }
                        break;
                    }
                } catch (Exception e) { // nic. obiekt bedzie null
                }
                return obj;
            }

            /**
             * The column class is taken from row 0, so with products present column 0 is Integer
             * and columns 4 and 5 are Boolean, which JTable shows as checkboxes; with an empty
             * list row 0 is the add row, whose values are a String and FALSE.
             */
            public Class<?> getColumnClass(int columnIndex) {
                Class<?> result = Object.class;
                if ((columnIndex >= 0) && (columnIndex < getColumnCount())) {
                    Object obj = getValueAt(0, columnIndex);
                    if (obj != null) {
                        result = obj.getClass();
                    }
                }
                return result;
            }

            /*
             * (non-Javadoc)
             * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
             */
            public boolean isCellEditable(int rowIndex, int columnIndex) 
            {
                // The trailing add row and anything past it are read-only, so the model never
                // writes into a list index that does not exist.
                if (rowIndex >= (table.getRowCount() - 1)) {
                    return false;
                }
                
                boolean editable = true;
                switch (columnIndex) {
                case 0: editable = false; break;
                case 1: editable = false; break;
                // Price and price-from-product cells can be edited only in per-product mode; in
                // shared mode the price comes from the field above.
                case 2: editable = !onePrice; break;
                case 3: editable = true; break;
                case 4: editable = true; break;
                case 5: editable = !onePrice; break;
                default: editable = false; break;
                }
                return editable;
            }

            /*
             * (non-Javadoc)
             * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
             */
            public void setValueAt(Object value, int rowIndex, int columnIndex) 
            {
                if (value != null) {
                    switch (columnIndex) {
                    case 2:
                        try {
                            // Columns 2 and 3 report String as their class, so the default editor
                            // hands back text and this cast holds; zero, negative or unparsable
                            // input is dropped without any message.
                            final INumber price = TNumbersFactory.createNumber((String) value);
                            if (price.isPositive()) {
                                locSkladnik.getListaTowarow().get(rowIndex).setCena(price);
                                fireTableCellUpdated(rowIndex, columnIndex);
                                validateAllFields();
                            }
                        } catch (NumberFormatException e) {
                        }
                        break;
                    case 3:
                        try {
                            final INumber quantity = TNumbersFactory.createNumber((String) value);
                            if (quantity.isPositive()) {
                                locSkladnik.getListaTowarow().get(rowIndex).setIlosc(quantity);
                                fireTableCellUpdated(rowIndex, columnIndex);
                                validateAllFields();
                            }
                        } catch (NumberFormatException e) {
                        }
                        break;
                    case 4:
                        if (value instanceof Boolean) {
                            // Ticking the default box revalidates right away, so a second default
                            // under a single-selection type disables OK at once.
                            locSkladnik.getListaTowarow().get(rowIndex).setDefault((Boolean) value);
                            fireTableCellUpdated(rowIndex, columnIndex);
                            validateAllFields();
                        }
                        break;
                    case 5:
                        if (value instanceof Boolean) {
                            // Changes to this flag are stored on the product row; the price shown
                            // in column 2 is not changed here.
                            locSkladnik.getListaTowarow().get(rowIndex).setPriceFromProduct((Boolean) value);
                            fireTableCellUpdated(rowIndex, columnIndex);
                            validateAllFields();
                        }
                        break;
                    }
                }
            }
        }
    }
}
