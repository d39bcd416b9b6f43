/*
 * Builds the Swing panel for a workflow step in which the user picks a product, and shows the
 * chosen product's name and price. The select button calls doAction on the workflow action with a
 * TLocProductActionUi, whose selectProduct opens a grid of card panels in a modal dialog. Pressing
 * an item there sets the product property by barcode and closes the dialog. TLocChangeLstener then
 * fills the name and price labels and swaps the wait icon for the ok icon. The constructor must
 * run first, because create reads the toolkit, icons and list config that it stores.
 */
package pl.com.galnolix.crm.workflow.actions.product;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.crm.workflow.base.IWorkflowActionUi;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IPropertyProductDef;
import pl.com.galnolix.retail.productui.IVECategoryListConfig;
import pl.com.galnolix.retail.productui.IVEProductListConfig;
import pl.com.galnolix.utilities.swing.cardpanels2.ECp2Exception;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2ActionListener;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2CardPanels;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2ConfigProvider;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PermissionProvider;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PriceLevelListener;
import pl.com.galnolix.utilities.swing.cardpanels2.TFactoryCardPanels2;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Obsluga towaru przekazanego do kontekstu
 */
public class TWorkflowActionProductUi implements IWorkflowActionUi {

    /**
     * Caption labels and value labels; the value labels start empty and TLocChangeLstener fills
     * them.
     */
    private JLabel locLblNazwa = null;
    private JLabel locNazwa = null;
    private JLabel locLblCena = null;
    private JLabel locCena = null;
    private TIconedKeyButton selectBtn = null;

    private IUiToolkit locUiToolkit = null;
    private IVirtualIcon locSelectIcon = null;
    private IWorkflowActionProduct locAction = null;

    private IVEProductListConfig locListCfg = null;
    private IVECategoryListConfig locListCatCfg = null;

    private IWorkflowActionUiContainer locCont = null;

    private IVirtualIcon locOkIcon = null;
    private IVirtualIcon locWaitIcon = null;
    private JLabel locStatusLbl = null;

    private boolean barcodeWithLetters = false;

    /**
     * Holds the editor of the open selection dialog between selectProduct and onItemButtonPressed,
     * which uses it to close the dialog and then clears it.
     */
    private TLocVEPanel locVePan = null;

    /**
     * A non-empty string selects the XML card-panel configuration; an empty one selects the
     * default groups.
     */
    private String locPanXml = "";

    private ILookAndFeelColors locLafColors = null;

    @Override
    public JPanel create(IWorkflowActionUiContainer locCont) throws Exception {
        // Kept so TLocChangeLstener can call validate on the container after it changes the
        // labels.
        this.locCont = locCont;
        JPanel pan = new JPanel(new GridBagLayout());
        // Layout: the button sits in column 0 and spans rows 0 to 2 (gridheight 3). Captions go in
        // column 1 and values in column 2, which has weightx 1.0 and so takes the spare width. The
        // status icon goes in column 3 and also spans three rows.
        GridBagConstraints gbc = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1.0, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 0, 0, 1, 3);
        // Reads locSelectIcon, locUiToolkit and locListCfg, so the constructor must have set them.
        selectBtn = this.locUiToolkit.createIconedKeyButtonWithScale(locSelectIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 90);
        selectBtn.setFont(this.locListCfg.getLabelFont());
        selectBtn.setPreferredSize(new Dimension(140, 90));
        selectBtn.setMinimumSize(new Dimension(140, 90));
        selectBtn.setText("Wybór towaru");
        selectBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // A new listener is registered only around doAction, so updates made during
                    // this click reach the labels and repeated clicks do not pile up listeners.
                    TLocChangeLstener x = new TLocChangeLstener();
                    locAction.addChangeListener(x);
                    locAction.doAction(new TLocProductActionUi(barcodeWithLetters));
                    locAction.removeChangeListener(x);
                } catch (Exception ex) {
                    // Exceptions are only printed; the labels and status icon keep their previous
                    // state.
                    ex.printStackTrace();
                }
            }
        });
        pan.add(selectBtn, gbc);

        GridBagConstraints gbc2 = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1.0, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 1, 0, 1, 1);
        locLblNazwa = new JLabel("Nazwa towaru:");
        locLblNazwa.setFont(this.locListCfg.getTextFieldFont());
        pan.add(locLblNazwa, gbc2);

        GridBagConstraints gbc3 = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1.0, 1.0, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 2, 0, 1, 1);
        locNazwa = new JLabel("");
        locNazwa.setFont(this.locListCfg.getTextFieldFont());
        pan.add(locNazwa, gbc3);

        GridBagConstraints gbc4 = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1.0, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 1, 1, 1, 1);
        locLblCena = new JLabel("Cena:");
        locLblCena.setFont(this.locListCfg.getTextFieldFont());
        pan.add(locLblCena, gbc4);

        GridBagConstraints gbc5 = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1.0, 1.0, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 2, 1, 1, 1);
        locCena = new JLabel("");
        locCena.setFont(this.locListCfg.getTextFieldFont());
        pan.add(locCena, gbc5);

        // Starts with the wait icon at size 100; TLocChangeLstener replaces it with the ok icon at
        // the same size once a product is reported.
        locStatusLbl = new JLabel();
        locStatusLbl.setIcon(locWaitIcon.getIcon(100, false));
        GridBagConstraints gbc6 = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0.0, 1.0, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 3, 0, 1, 3);
        pan.add(locStatusLbl, gbc6);

        pan.setBackground(Color.white);

        // Fixes the panel at 700 by 100, with the same value used as the maximum.
        pan.setPreferredSize(new Dimension(700, 100));
        pan.setMaximumSize(new Dimension(700, 100));
        pan.setBorder(BorderFactory.createLineBorder(Color.blue));
        return pan;
    }

    /**
     * Receives the chosen product and shows its name and price1, formatted with the pattern
     * "0.00". It then revalidates the container so the new text lays out.
     */
    private class TLocChangeLstener implements IWorkflowActionProduct.ProductValueChangeListener {

        @Override
        public void notifyChange(IProduct op) {
            locNazwa.setText(op.getName());
            locCena.setText(op.getPrice1(true).toStringFormatted("0.00"));
            locStatusLbl.setIcon(locOkIcon.getIcon(100, false));
            locCont.validate();

        }
    }

    /**
     * Product-selection UI passed to the workflow action. Its selectProduct builds and shows the
     * card-panel picker for the given property.
     */
    private class TLocProductActionUi 
            implements IWorkflowActionProduct.IWorkflowActionProductUi {
    
        public TLocProductActionUi(boolean barcodeWithLetters) {

        }

        @Override
        public void selectProduct(IPropertyProductDef x) {

            ICp2ConfigProvider cfg = null;
            // The numeric arguments of the default-groups provider are passed as they stand.
            if(locPanXml.length()>0){
                 cfg = TFactoryCardPanels2.createConfigProviderXML(
                    locPanXml,
                    locLafColors
                    );
            }else{
                cfg = TFactoryCardPanels2.createConfigProviderDefaultGroups(15, 20, 3, 2, locLafColors);
            }

            ICp2ActionListener actListener = new TLocActionListener(x);

            // This provider allows every operation, so no card-panel operation is blocked.
            ICp2PermissionProvider fakePermissionProvider = new TLocPermProv();

            ICp2PriceLevelListener priceListener = new TLocPriceList();

            ICp2CardPanels cardPanels = null;
            try {
                // The card panels list what the property's product list editor defines. Item
                // presses go to actListener, and the price level comes from TLocPriceList.
                cardPanels = TFactoryCardPanels2.createCardPanels(
                        cfg,
                        actListener,
                        x.getProductListEditor().getListDefinition(),
                        priceListener,
                        false,
                        "", "", "",
                        fakePermissionProvider,
                        locUiToolkit.getLog(),
                        TFactoryCardPanels2.EditorType.CardPanels,
                        null, null,
                        false, null,
                        locLafColors,
                        30);

                // Stored before the dialog is shown so that an item press inside the dialog can
                // find and close it.
                locVePan = new TLocVEPanel(cardPanels.getJPanel());
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locVePan, true);
            } catch (ECp2Exception ex) {
                ex.printStackTrace();
                // If building the card panels fails, the message is shown in an error dialog, no
                // picker opens and locVePan keeps its old value.
                locUiToolkit.showErrorMessage("Błąd", ex.getMessage());
            }

        }
    }

    /**
     * Always reports price level 1 to the card panels.
     */
    private class TLocPriceList implements ICp2PriceLevelListener {

        @Override
        public int getPriceLevel() {
            return 1;
        }
    }

    private class TLocPermProv implements ICp2PermissionProvider {

        @Override
        public boolean isOperationAllowed(ICp2Operations op) {

            // Przechwytywanie takich operacji jak wybor fikr, dzialów, itd
            return true;
        }
    }

    /**
     * Connects item-button presses in the picker to the product property being selected.
     */
    private class TLocActionListener implements ICp2ActionListener {

        private IPropertyProductDef locProp;

        public TLocActionListener(IPropertyProductDef x) {
            locProp = x;
        }

        @Override
        public void onItemButtonPressed(String barcode) {
            try {
                // If setting the value by barcode throws, the close below is skipped, so the
                // dialog stays open and the exception is printed.
                locProp.setValueByBarcode(barcode);
                
                // The null check skips closing when no dialog is recorded. Clearing the field
                // afterwards means a second press does not try to close the dialog again.
                if(locVePan!=null){
                    locVePan.cancel(true);
                    locVePan = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPanelButtonPressed(String panel) {
        }
    }

    /**
     * Only stores its arguments; no components exist until create is called.
     */
    public TWorkflowActionProductUi(
            IWorkflowActionProduct x,
            IUiToolkit uiTool,
            IVirtualIcon selIcon,
            IVEProductListConfig aListCfg,
            IVECategoryListConfig aListCatCfg,

            IVirtualIcon waitIcon,
            IVirtualIcon okIcon,
            boolean barcodeWithLetters,
            String panXML,
            ILookAndFeelColors lcolors
    ) {
        this.locUiToolkit = uiTool;
        this.locSelectIcon = selIcon;
        this.locAction = x;
        this.locListCfg = aListCfg;
        this.locListCatCfg = aListCatCfg;

        this.locWaitIcon = waitIcon;
        this.locOkIcon = okIcon;
        
        this.barcodeWithLetters = barcodeWithLetters;
        
        this.locPanXml = panXML;
        this.locLafColors = lcolors;
    }

    /**
     * Fills every GridBagConstraints field in one call. Each caller passes a new Insets, so no
     * constraints object shares insets with another.
     */
    private GridBagConstraints createCs(
            int afill,
            int ipadx, int ipady,
            double weightx, double weighty,
            int anchor,
            Insets insets,
            int gridx,
            int gridy,
            int gridwidth,
            int gridheight) {
        GridBagConstraints cs = new GridBagConstraints();
        cs.fill = afill;
        cs.ipadx = ipadx;
        cs.ipady = ipady;
        cs.weightx = weightx;
        cs.weighty = weighty;
        cs.anchor = anchor;
        cs.insets = insets;
        cs.gridx = gridx;
        cs.gridy = gridy;
        cs.gridwidth = gridwidth;
        cs.gridheight = gridheight;
        return cs;
    }

    /**
     * Adapts the card-panel JPanel to IVisualEditor so the toolkit can show it as a modal dialog.
     * create records the dialog container and cancel closes it.
     */
    private class TLocVEPanel implements IVisualEditor {

        private IVisualEditorContainer locCont = null;
        private JPanel locPan = null;

        TLocVEPanel(JPanel x) {
            this.locPan = x;
        }

        @Override
        public void cancel(boolean arg0) throws EVisualEditingException {
            // Before create has run there is no container, so cancel does nothing.
            if (locCont != null) {
                locCont.close();
            }
        }

        @Override
        public void clearKeyboardContext() {
        }

        @Override
        public void create(IVisualEditorContainer cont) throws EVisualEditingException {
            locCont = cont;
            JPanel pan = new JPanel(new BorderLayout());
            // The BorderLayout centre lets the card panels fill the dialog's content pane.
            pan.add(locPan, BorderLayout.CENTER);
            locCont.getContentPane().add(pan);
        }

        @Override
        public Component getFocusedComponent() throws EVisualEditingException {
            // Returns null, so no component is named to receive focus.
            return null;
        }

        @Override
        public Point getHintLocation() {
            return null;
        }

        /**
         * Together these hints ask for a modal, decorated, non-resizable dialog of 800 by 600,
         * with no location or sticky component given.
         */
        @Override
        public boolean getHintModal() throws EVisualEditingException {
            return true;
        }

        @Override
        public boolean getHintResizable() throws EVisualEditingException {
            return false;
        }

        @Override
        public Dimension getHintSize() throws EVisualEditingException {
            return new Dimension(800, 600);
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
        public void onVisibilitySet(boolean arg0) {
        }

        @Override
        public void setKeyboardContext() {
        }

    }
}
