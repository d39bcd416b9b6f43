/*
 * Builds a Swing panel for the product-picking workflow action and drives the selection dialog.
 * Pressing the select button registers a temporary change listener on the action and calls
 * doAction, which calls back into selectProduct here. That method opens a card-panels editor as a
 * modal dialog, and pressing an item in it sets the product by barcode. The resulting change fills
 * the name and price labels, switches the status icon, and the dialog is then closed. The
 * constructor must supply the toolkit, icons and configs before create runs, since create uses
 * them directly.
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

public class TWorkflowActionProductUi implements IWorkflowActionUi {

    private JLabel locLblNazwa=null;
    private JLabel locNazwa=null;
    private JLabel locLblCena=null;
    private JLabel locCena=null;
    private TIconedKeyButton selectBtn=null;
    private IUiToolkit locUiToolkit=null;
    private IVirtualIcon locSelectIcon=null;
    private IWorkflowActionProduct locAction=null;
    private IVEProductListConfig locListCfg=null;
    private IVECategoryListConfig locListCatCfg=null;
    private IWorkflowActionUiContainer locCont=null;
    private IVirtualIcon locOkIcon=null;
    private IVirtualIcon locWaitIcon=null;
    private JLabel locStatusLbl=null;
    private boolean barcodeWithLetters=false;
    /**
     * Holds the dialog editor that is currently open, or null; selectProduct sets it, and the item
     * listener clears it after closing the dialog.
     */
    private TLocVEPanel locVePan=null;
    /**
     * Holds the card-panels layout XML; an empty string makes selectProduct fall back to the
     * default grouped configuration.
     */
    private String locPanXml="";

    @Override
    public JPanel  create(IWorkflowActionUiContainer locCont)throws Exception {
        // Stored for TLocChangeLstener, which calls validate on this container after changing the
        // labels, so create must run before any product change is reported.
        this.locCont = locCont;
    
        JPanel panCli=new JPanel(new GridBagLayout());        
        // The button cell is column 0, row 0, spanning three rows; weightx 0 keeps it at its
        // 140-pixel width while the value columns grow.
        GridBagConstraints cs0=createCs(GridBagConstraints.BOTH,0,0,0.0,1.00,GridBagConstraints.WEST,new Insets(10,10,10,10),0,0,1,3);
        {            selectBtn=locUiToolkit.createIconedKeyButtonWithScale(locSelectIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP,90);
                selectBtn.setFont(locListCfg.getLabelFont());
                selectBtn.setPreferredSize(new Dimension(140,90));
                selectBtn.setMinimumSize(new Dimension(140,90));

                selectBtn.setText("Wybór towaru");
                // The listener lives only for this click: it is added before doAction and removed
                // after doAction returns, so the labels update only for selections made in the
                // dialog opened here. Any exception is printed to standard error.
                selectBtn.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {                        
                    try {
                        TLocChangeLstener locLs=new TLocChangeLstener();
                        locAction.addChangeListener(locLs);
                        locAction.doAction(new TLocProductActionUi(barcodeWithLetters));
                        locAction.removeChangeListener(locLs);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }}
                });
            panCli.add(selectBtn,cs0);
        }      
        
        GridBagConstraints csx=createCs(GridBagConstraints.BOTH,0,0,0.0,1.00,GridBagConstraints.WEST,new Insets(10,10,10,10),1,0,1,1);
        {
            locLblNazwa=new JLabel("Nazwa towaru:");
            locLblNazwa.setFont(locListCfg.getTextFieldFont());
            panCli.add(locLblNazwa,csx);
        }

        // weightx 1.0 on the value cells in column 2 lets them take the extra horizontal space.
        GridBagConstraints csxx=createCs(GridBagConstraints.BOTH,0,0,1.0,1.00,GridBagConstraints.WEST,new Insets(10,10,10,10),2,0,1,1);
        {
            locNazwa=new JLabel("");
            locNazwa.setFont(locListCfg.getTextFieldFont());
            panCli.add(locNazwa,csxx);
        }       

        
        GridBagConstraints csx1=createCs(GridBagConstraints.BOTH,0,0,0.0,1.00,GridBagConstraints.WEST,new Insets(10,10,10,10),1,1,1,1);
        {
            locLblCena=new JLabel("Cena:");
            locLblCena.setFont(locListCfg.getTextFieldFont());
            panCli.add(locLblCena,csx1);
        }

        GridBagConstraints csxx1=createCs(GridBagConstraints.BOTH,0,0,1.0,1.00,GridBagConstraints.WEST,new Insets(10,10,10,10),2,1,1,1);
        {
            locCena=new JLabel("");
            locCena.setFont(locListCfg.getTextFieldFont());
            panCli.add(locCena,csxx1);
        }

        // The status icon starts as the wait icon, and TLocChangeLstener replaces it with the ok
        // icon once a product is chosen.
        locStatusLbl=new JLabel();
        locStatusLbl.setIcon(locWaitIcon.getIcon(100, false));
        // Column 3, spanning three rows like the button, so the icon sits at the right edge.
        GridBagConstraints csx2=createCs(GridBagConstraints.BOTH,0,0,0.0,1.00,GridBagConstraints.WEST,new Insets(10,10,10,10),3,0,1,3);
        {
            panCli.add(locStatusLbl,csx2);
        }


        panCli.setBackground(Color.white);
        // Setting both the preferred and maximum size to 700 by 100 caps the panel wherever the
        // parent layout respects maximum size.
        panCli.setPreferredSize(new Dimension(700,100));
        panCli.setMaximumSize(new Dimension(700,100));
        panCli.setBorder(BorderFactory.createLineBorder(Color.blue) );
       
       
        return panCli;
    }
        
    public TWorkflowActionProductUi(IWorkflowActionProduct locAction, IUiToolkit locUiToolkit,IVirtualIcon locSelectIcon,
            IVEProductListConfig locListCfg,IVECategoryListConfig locListCatCfg,IVirtualIcon locWaitIcon,IVirtualIcon locOkIcon
            ,boolean barcodeWithLetters,String locPanXml){
        this.locUiToolkit=locUiToolkit;
        this.locSelectIcon=locSelectIcon;
        this.locAction=locAction;
        this.locListCfg=locListCfg;
        this.locListCatCfg=locListCatCfg;
        this.locWaitIcon=locWaitIcon;
        this.locOkIcon=locOkIcon;
        this.barcodeWithLetters=barcodeWithLetters;
        this.locPanXml=locPanXml;
     }
    
    /**
     * The parameter order differs from GridBagConstraints' own constructor, because gridx, gridy,
     * gridwidth and gridheight come last. For example, cs0 passes 0,0,1,3, giving column 0, row 0,
     * one column wide and three rows tall.
     */
    private GridBagConstraints createCs(int fill, int ipadx, int ipady,double weightx, double weighty, int anchor, Insets insets,int gridx,int gridy,int gridwidth,int gridheigth){
        GridBagConstraints cs=new GridBagConstraints();
        cs.fill=fill;
        cs.ipadx=ipadx;
        cs.ipady=ipady;
        cs.weightx=weightx;
        cs.weighty=weighty;
        cs.anchor=anchor;
        cs.insets=insets;
        cs.gridx=gridx;
        cs.gridy=gridy;
        cs.gridwidth=gridwidth;
        cs.gridheight=gridheigth;
        return cs;
    }

  
    /**
     * Adapts the card-panels JPanel to IVisualEditor so the toolkit can show it as a dialog, with
     * hints of modal, not resizable and 800 by 600.
     */
    private class TLocVEPanel implements IVisualEditor{
        private IVisualEditorContainer locCont=null;  
        private JPanel locPan=null;
         TLocVEPanel(JPanel locPan) {
             this.locPan=locPan;
         }

         /**
          * Closes the dialog only if create has already attached the editor to a container; before
          * that it does nothing.
          */
         public void cancel(boolean arg0) throws EVisualEditingException {
             if(locCont!=null)
                 locCont.close();
         }

         public void clearKeyboardContext() {
         }

         /**
          * Wraps the given panel in the centre of a BorderLayout so that it fills the container's
          * content pane.
          */
         public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
           
             this.locCont = locCont;
             JPanel panel=new JPanel(new BorderLayout());
             panel.add(locPan,BorderLayout.CENTER);
             this.locCont.getContentPane().add(panel);
           
         }

         public Component getFocusedComponent() throws EVisualEditingException {
             return null;
         }

         public Point getHintLocation() {
             return null;
         }

         public boolean getHintModal() throws EVisualEditingException {
             return true;
         }

         public boolean getHintResizable() throws EVisualEditingException {
             return false;
         }

         public Dimension getHintSize() throws EVisualEditingException {
             return new Dimension(800,600);         
         }

         public Component getHintStickyComponent() {
             return null;
         }

         public boolean getHintUndecorated() {
             return false;
         }

         public void onVisibilitySet(boolean arg0) {
         }

         public void setKeyboardContext() {
         }
          
     };
     


    
     /**
      * Runs for each product change while it is registered. It writes the product name and the
      * getPrice1(true) value formatted with the pattern "0.00", swaps the status icon to the ok
      * icon and revalidates the container.
      */
     private class TLocChangeLstener implements IWorkflowActionProduct.ProductValueChangeListener{
        public void notifyChange(IProduct prod) {
            locNazwa.setText(prod.getName());
            locCena.setText(prod.getPrice1(true).toStringFormatted("0.00"));
            locStatusLbl.setIcon(locOkIcon.getIcon(100, false));
            locCont.validate();
        }
    }
     
    private class TLocProductActionUi implements IWorkflowActionProduct.IWorkflowActionProductUi{
          public TLocProductActionUi(boolean barcodeWithLetters){
             
         }
        /**
         * Chooses the card-panels config, builds the panels over the product list definition of
         * the given property with the listeners below, and shows them as a modal dialog. Only
         * ECp2Exception is caught here; it is printed and shown as an error message.
         */
        public void selectProduct(IPropertyProductDef l_property) {
            Object inputValue=null;

            ICp2ConfigProvider cfg=null;

            // A non-empty locPanXml is parsed as the layout; otherwise the default group
            // configuration is used.
            if(locPanXml.length()>0)
                cfg =TFactoryCardPanels2.createConfigProviderXML(locPanXml);
            else
                cfg=TFactoryCardPanels2.createConfigProviderDefaultGroups(15,20,3,2);

            TLocActionListener locListener=new TLocActionListener(l_property);
            TLocPermProv locPermProv=new TLocPermProv();
            TLocPriceList locPriceListener= new TLocPriceList();
            try {
                ICp2CardPanels cpp = TFactoryCardPanels2.createCardPanels(cfg, locListener,
                        l_property.getProductListEditor().getListDefinition(),
                        locPriceListener, false, "", "", "", locPermProv,
                        locUiToolkit.getLog());
                // Kept in locVePan so that TLocActionListener can close this dialog after a pick.
                locVePan=new TLocVEPanel(cpp.getJPanel());
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locVePan,true);

            } catch (ECp2Exception e2) {
                e2.printStackTrace();
                locUiToolkit.showErrorMessage("Błąd", e2.getMessage());
            }
       }
     } 

    /**
     * Reports a fixed price level of 1 to the card panels.
     */
    private class TLocPriceList implements ICp2PriceLevelListener{

        public int getPriceLevel() {
            return 1;
        }
        
    }
    /**
     * Allows every card-panels operation, whatever op is asked for.
     */
    private class TLocPermProv implements ICp2PermissionProvider{

        public boolean isOperationAllowed(ICp2Operations op) {
            return true;
        }
        
    }

    private class TLocActionListener implements ICp2ActionListener {
        private IPropertyProductDef locProp;

        public TLocActionListener(IPropertyProductDef l_arop){
            this.locProp=l_arop;
        }
        /**
         * The pressed item's value is used as a barcode. After setValueByBarcode returns, the
         * dialog is closed and locVePan cleared, even if no product matched the barcode. If the
         * lookup throws, the exception is printed and the dialog stays open.
         */
        public void onItemButtonPressed(String l_value) {
            try {
                locProp.setValueByBarcode(l_value);                
                if(locVePan!=null){
                    locVePan.cancel(true);
                    locVePan=null;
                }
            } catch (Exception e) {
                 e.printStackTrace();
            } 
        }
     };
    

}
