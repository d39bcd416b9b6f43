/*
 * Shows a small window for editing one product group's name and, when the group editor supports
 * it, its external identifier, and writes the result back through an IProductGroupEditor. The
 * constructor only stores keys, icons, fonts, the permission flag and optional monitoring hooks.
 * create builds the content pane in the given container and creates the keyboard context, which
 * setKeyboardContext then fills with up/down focus keys and activates, so create must run first.
 * The save button runs accept, which records monitoring data, pushes values into the group editor
 * and commits it. accept and cancel both close the window, drop the editor and container
 * references and clear the keyboard context, so each instance serves one editing session.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.product.IProductGroupEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

//------------------------------------------------------------------------------

public class TVEProductGroup implements IVisualEditor {

  //- wbudowane komponenty wejściowe

  private JTextField ExtIdTxt = null;

  //---------------------------------------
  /** Kontekst klawiatury wejściowej */
  private TKbdContext locContext;
  
   //- zasoby

  private Font locLabelFont = null;
  private Font locTextFieldFont = null;
  
 //- skróty klawiszowe

  private IVirtualKey locStdAcceptAll = null;
  private IVirtualKey locStdCancel = null;
  /**
   * The up and down keys move focus through the container's components; they are bound only when
   * setKeyboardContext runs.
   */
  private IVirtualKey locStdUP = null;
  private IVirtualKey locStdDown = null;
  
 //- ikony

  private IVirtualIcon locIconYes = null;
  /**
   * The yes icon goes on the save button and the cancel icon on the cancel button.
   */
  private IVirtualIcon locIconCancel = null;

 //- okno edytora

  private IVisualEditorContainer locCont = null;

 //- zródlo danych

  private IProductGroupEditor pgEditor = null;
  /**
   * create replaces this with a 20-column field filled from the group editor; accept reads
   * whichever instance is current.
   */
  private JTextField edTxt = new JTextField(10);

 //- kontrolki

  private TIconedKeyButton okBtn = null;
  /**
   * enableDisable never touches this button, so a user without edit rights can still close the
   * window.
   */
  private TIconedKeyButton cancelBtn = null;

 //---------------------------------------
  private final IUiToolkit locUiToolkit;
 
 // uprawnienia
  
  private boolean locIsEditable = true;
 
 // monitoring czynnosci personelu 
 
  private TMonChangeSet locMonChangeset = null; 
  /**
   * Both monitoring hooks may be null; a null hook makes accept skip that kind of record.
   */
  private IMonitoring   locMonitoring = null;
 
//------------------------------------------------------------------------------

  public TVEProductGroup(IUiToolkit uiToolkit, IProductGroupEditor pgEditor, 
        IVirtualKey stdAcceptAllKey, IVirtualKey stdCancelKey,
        IVirtualKey stdUpKey, IVirtualKey stdDownKey,
        IVirtualIcon iconYes, IVirtualIcon iconCancel,
        Font labelFont,Font textFieldFont,
        boolean isEditable,
        TMonChangeSet monChangeset,IMonitoring monitoring) {
     super();

    // Nothing visual is built here; the container and keyboard context stay null until create is
    // called.
    this.pgEditor = pgEditor;

    locStdUP=stdUpKey;
    locStdDown=stdDownKey;
    
    locStdAcceptAll = stdAcceptAllKey;
    locStdCancel = stdCancelKey;
    locUiToolkit=uiToolkit;

    locIconYes=iconYes;
    locIconCancel=iconCancel;

    locLabelFont = labelFont;
    locTextFieldFont=textFieldFont;

    // When false, accept refuses to save and create leaves the text fields read-only with save
    // disabled.
    locIsEditable=isEditable;
    locMonChangeset=monChangeset;
    locMonitoring=monitoring;
    
  }
  
//------------------------------------------------------------------------------

  private void accept() {
    
    // The permission check comes first, so a refused save writes no monitoring record and changes
    // nothing in the editor.
    if (!locIsEditable){
      showNotEditableMessage();
      return;
    }
    
    // monitoring 
    
    if (locMonChangeset!=null
        && !pgEditor.getName().equals(edTxt.getText())){
      // The old name is read from the editor before setName below, so the change holds old and new
      // values; e.g. editing "A" to "B" records ("A","B"), while an unchanged "A" records nothing.
      locMonChangeset.addChange(
          pgEditor.getName(),
          edTxt.getText(),
          TVEProductFactory.TMonProductChangeTypes.productGroupName
          );
    }
    
    // An event of type groupAdd carrying the typed name is logged for every save that passes the
    // permission check, whether or not the name changed.
    if (locMonitoring!=null){
      if ( locMonitoring!=null){
        locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
            TVEProductFactory.TMonProductOperationTypes.groupAdd,
            edTxt.getText());
      }
    }
    
    
    // setName runs outside the try, so if acceptChanges then fails the new name stays set on the
    // group editor while the window remains open.
    pgEditor.setName(edTxt.getText());
    
    try{
      
      // ExtIdTxt exists only when createExternalIdPanel ran, that is when the editor reported
      // external-id support.
      if (ExtIdTxt!=null){
        pgEditor.setExternalId(ExtIdTxt.getText());
      }

      pgEditor.acceptChanges();
      
    } catch (ProductEditingException e) {
      // On failure the error is logged and shown, and the method returns before teardown, so the
      // window, editor and keyboard context stay in place for a retry or cancel.
      locUiToolkit.getLog().logEvent(Level.SEVERE, "" , e);
      locUiToolkit.showErrorMessage(
          Messages.getInstance().getString("TVEProductGroup.Blad"),
          Messages.getInstance().getString("TVEProductGroup.Blad_podczas_zapisu_asortymentu"),
           e);
      return;
    }
  
    
    // Only a successful commit reaches this point, where the window closes before the references
    // are dropped.
    if (locCont != null) {
      locCont.close();
    }

    pgEditor = null;
    locCont = null;
    clearKeyboardContext();

  }
  //----------------------------------------------------------------------------------------------------
  //----------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------

  public void cancel(boolean byeFromButton) throws EVisualEditingException {
    // wycofaj zmiany

     pgEditor.cancelChanges();

     if (locCont != null) {
        locCont.close();
     }

     // Same teardown as accept: the editor changes are rolled back above, then references and the
     // keyboard context are cleared.
     pgEditor = null;
     locCont = null;
     clearKeyboardContext();

  }

//------------------------------------------------------------------------------

  public Dimension getHintSize() throws EVisualEditingException {
    // Always throws, so this editor never supplies a preferred size and callers must handle the
    // exception.
    throw new EVisualEditingException(Messages.getInstance().getString(""));
  }
  
  //------------------------------------------------------------------------------

  public boolean getHintModal() throws EVisualEditingException {
    // The window blocks other input until closed and keeps a fixed size, per the next hint.
    return true;
  }
  
  //------------------------------------------------------------------------------

  public boolean getHintResizable() throws EVisualEditingException {
    return false;
  }

//------------------------------------------------------------------------------

  /**
   * Pozycja okna w ktorym prezentowany jest edytor.
   */
  public Point  getHintLocation(){
    // No preferred position is given, leaving placement to the container.
    return null;
  }
  
//------------------------------------------------------------------------------

private JPanel createExternalIdPanel(String text){
  
  // A SpringLayout panel holding one label and one text field, arranged as a compact grid below.
  JPanel wExtId = new JPanel(new SpringLayout());
  
  JLabel ExtIdLbl = new JLabel(Messages.getInstance().getString("TVEProductGroup.Zewnetrzny_identyfikator"));
  // Assigns the shared field that accept and enableDisable test for null.
  ExtIdTxt = new JTextField(10);

  ExtIdLbl.setFont(locLabelFont);
  ExtIdTxt.setFont(locTextFieldFont);
  
  ExtIdTxt.setText(text);
  
  wExtId.add(ExtIdLbl);
  wExtId.add(ExtIdTxt);
  
  wExtId.setBorder(BorderFactory.createTitledBorder(""));
  
  // Two components divided by two give one row of two columns, with 10-pixel offsets and padding.
  TSpringUtilities.makeCompactGrid(wExtId,wExtId.getComponentCount()/2, 2, 
      10,10, 10,10);

  return wExtId;
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------

  public void create(IVisualEditorContainer cont) throws EVisualEditingException {
    
    
    // The container is kept so accept, cancel and the focus-key handlers can close it or move
    // focus.
    locCont = cont;
    
    // A fresh keyboard context is made here and handed to both buttons, so their shortcut keys
    // live in it; setKeyboardContext later adds the focus keys and activates it.
    locContext=new TKbdContext();
    
    //---------------------------------------
    // prezentacja edytora
    //--------------------------------------

    locCont.getContentPane().setLayout(new BorderLayout());

    // panel przycisków
    //-----------------------------------------------------------------------------
    JPanel wButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));

    // przycisk OK
    //--------------------------------------------
    okBtn=locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    // The save button answers to the accept-all key and shows that key's text.
    okBtn.setVirtualKey(
        locStdAcceptAll.getKeyDefinitions(),
        locContext,
        locStdAcceptAll.getKeyText()
        );
    okBtn.setText(Messages.getInstance().getString("TVEProductGroup.Zapisz"));
    
    okBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        accept();
      }
    });

    wButtons.add(okBtn);

    // przycisk CANCEL
    //--------------------------------------------
    
    cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    cancelBtn.setVirtualKey(
        locStdCancel.getKeyDefinitions(),
        locContext,
        locStdCancel.getKeyText()
    );
    cancelBtn.setText(Messages.getInstance().getString("TVEProductGroup.Anuluj"));
    cancelBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        try {
          // false marks that the cancel did not come from the button flag's other path; any
          // EVisualEditingException is swallowed here.
          cancel(false);
        } catch (EVisualEditingException e1) {
          }
      }
    });
    
    wButtons.add(cancelBtn);

    locCont.getContentPane().add(wButtons,BorderLayout.SOUTH);

    // dane edytora
    //-----------------------------------------------------------------------------
    JPanel wEdit    =  new JPanel(new SpringLayout());
    
    // The label is right-aligned so it sits against the text field in the grid.
    JLabel nameLbl = new JLabel(Messages.getInstance().getString("TVEProductGroup.Nazwa"), SwingConstants.RIGHT);
    edTxt = new JTextField(20);
   
    nameLbl.setFont(locLabelFont);
    edTxt.setFont(locTextFieldFont);
    // The field starts with the group's current name, which accept later compares against for
    // monitoring.
    edTxt.setText(pgEditor.getName());


    wEdit.add(nameLbl);
    wEdit.add(edTxt);
    
    // wyrównanie komponentów
    //--------------------------------------------------------------  
    
    TSpringUtilities.makeCompactGrid( wEdit,
        1, 2, 
        10,  10,        //initX, initY
        10, 10);       //xPad, yPad
    
    //------------------------------------------------------
    
    JPanel wEditAll = new JPanel(new BorderLayout());
    
    wEditAll.add(wEdit,BorderLayout.CENTER);
    
    // The external-id panel is added only when supported, which is what leaves ExtIdTxt null
    // otherwise.
    if ( pgEditor.isExternalIdSupported() ){
      wEditAll.add(createExternalIdPanel(pgEditor.getExternalId()),BorderLayout.SOUTH);
    }
    
    locCont.getContentPane().add(wEditAll,BorderLayout.CENTER);

    // The title is a fixed prefix followed by the current group name.
    locCont.setTitle(Messages.getInstance().getString("TVEProductGroup.Asortyment")+pgEditor.getName());
    
    // Applied last, after the buttons and fields exist, so the null checks in enableDisable find
    // them.
    enableDisable(locIsEditable);
  }
  
  //----------------------------------------------------------------------------------------------------

  public Component getFocusedComponent() throws EVisualEditingException {
    // Always throws, so no component is offered as the initial focus.
    throw new EVisualEditingException("");
  }
  
  //----------------------------------------------------------------------------------------------------

  public void setKeyboardContext() {

    // locContext is null until create runs, so calling this earlier registers nothing and leaves
    // the keyboard untouched.
    if (locContext!=null){
    
      locContext.addAction(locStdUP.getKeyDefinitions(), new IExternalAction() {
        public boolean executeAction(Component component, int keymap, KeyEvent ke) {
          // Focus moves only on key release, so one press-release pair moves it once; both events
          // return true.
          if (keymap==KeyEvent.KEY_RELEASED){
            onBtnUp();
          } 
          return true;
        }
      });
  
      locContext.addAction(locStdDown.getKeyDefinitions(), new IExternalAction() {
        public boolean executeAction(Component component, int keymap, KeyEvent ke) {
          if (keymap==KeyEvent.KEY_RELEASED){
            onBtnDown();
          } 
          return true;
        }
      });
      
      // The context is activated only after both focus actions are added.
      locUiToolkit.getKeyboard().setContext(locContext);      
      
    }
    
  }
  
  //----------------------------------------------------------------------------------------------------

  
  public void clearKeyboardContext() {
    // Called by accept and cancel after closing, so the keyboard stops routing keys to this
    // editor.
    locUiToolkit.getKeyboard().clearContext();
  }
//------------------------------------------------------------------------------
  /**
   * Okno edytora zmienia stan z widocznego na ukryte lub odwrotnie.
   */

  public void onVisibilitySet(boolean visible) {
  }
//------------------------------------------------------------------------------

  private void onBtnUp(){
    // Focus movement is delegated entirely to the container, which create must have set.
    locCont.prevFocus();
  }
  
//------------------------------------------------------------------------------

  private void onBtnDown(){
    locCont.nextFocus();
  }
  
 //------------------------------------------------------------------------------

  public boolean getHintUndecorated() {
    return false;
  }

//------------------------------------------------------------------------------

  public Component getHintStickyComponent() {
    return null;
  }
  
//------------------------------------------------------------------------------

  private void showNotEditableMessage(){
    // Shown by accept when the editor was built without edit rights.
    locUiToolkit.showInfoMessage(
        Messages.getInstance().getString("TVEProductGroupList.Edycja_zablokowana"), 
        Messages.getInstance().getString("TVEProductGroupList.Nie_mozna_edytowac_listy_asortymentow"));
  }

//------------------------------------------------------------------------------

  /**
   * Metoda włącza lub wyłącza edytor.
   * Wyłączenie, w przypadku braku uprawnień ->
   * edytor grup asortymentowych ma zablokować zmiany na przyciskach : 
   * [ zapisz ]
   *  
   * @param enabled stan włączenia edytora
   */

  private void enableDisable(boolean enabled){
      // Each component is checked for null so this works whichever of them have been created; the
      // cancel button is deliberately left out.
      if (okBtn!=null) okBtn.setEnabled(enabled);
      if (edTxt!=null) edTxt.setEditable(enabled);
      if (ExtIdTxt!=null) ExtIdTxt.setEditable(enabled);
  }

//------------------------------------------------------------------------------
  
}

/* end of file */
