/*
 * Visual editor that shows the image manager's group panel inside a container the framework passes
 * to create. The window has an explanatory text at the top, the manager panel with add and remove
 * buttons in the centre, and a close button at the bottom. The add and remove buttons are built
 * here and handed to the TVImageManager, and they are enabled only when the editor is editable.
 * Closing goes through cancel, which closes the container, forgets it and clears the keyboard
 * context. All three buttons register their virtual keys in one shared keyboard context, which
 * setKeyboardContext installs on the toolkit keyboard.
 */
package pl.com.galnolix.utilities.imagemanagement.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

public class TVEImageManagerGroup implements IVisualEditor {
    
    /**
     * Shared by the virtual keys of the add, remove and close buttons, so installing it activates
     * all three shortcuts together.
     */
    private TKbdContext locKbdContext = new TKbdContext();
    /**
     * Set by create and reset to null by cancel, so a second cancel does not close the container
     * again.
     */
    private IVisualEditorContainer locCont;
    private IUiToolkit locUiToolkit;
    private TIconedKeyButton cancelButton;
    private TVImageManager imgMan;
    private boolean isEditable = true;
   
    /**
     * The editable flag goes to the manager's list at once; the same flag later decides whether
     * the add and remove buttons are enabled.
     */
    public TVEImageManagerGroup(IUiToolkit locUiToolkit, TVImageManager imgMan, boolean isEditable) {
        this.locUiToolkit = locUiToolkit;
        this.imgMan = imgMan;
        imgMan.setListEditable(isEditable);
        this.isEditable = isEditable;
    }
        
    @Override
    public void create(IVisualEditorContainer container) throws EVisualEditingException {
       
        // Must be stored before the panels are built, because createNorthPanel reads the content
        // pane background from it.
        locCont = container;      
        
        locCont.getContentPane().setLayout(new BorderLayout());
        locCont.setTitle(Messages.getInstance().getString("TVEImageManagerGroup.Wykaz_obrazkow"));
        
        locCont.getContentPane().add(createNorthPanel(), BorderLayout.NORTH);
        locCont.getContentPane().add(createMainButtonPanel(), BorderLayout.SOUTH);
        locCont.getContentPane().add(createMainPanel(), BorderLayout.CENTER);
    }

    private JPanel createNorthPanel() {
        JTextArea textArea = new JTextArea(Messages.getInstance().getString("TVEImageManagerGroup.Na_ponizszej_liscie_znajduja_sie_obrazki_ktore_sa_zapisane_w_bazie_danych") +  
                Messages.getInstance().getString("TVEImageManagerGroup.Moga_one_zostac_uzyte_w_projektach_paneli_na_klawiszach_szybkiej_sprzedazy") +
                Messages.getInstance().getString("TVEImageManagerGroup.A_takze_w_innych_obslugiwanych_miejscach") + 
                Messages.getInstance().getString("TVEImageManagerGroup.W_tym_oknie_masz_mozliwosc_dodania_i_usuwania_obrazkow_z_dowolnej_kategorii") +
                Messages.getInstance().getString("TVEImageManagerGroup.Podczas_usuwania_pamietaj_jednak_ze_obrazki_moga_byc_juz_gdzies_uzywane"));        
        Font font = textArea.getFont();
        // The style bits are OR-ed with ITALIC, so a bold base font becomes bold italic rather
        // than plain italic.
        textArea.setFont(new Font(font.getName(), font.getStyle() | Font.ITALIC, font.getSize()));
        textArea.setForeground(Color.BLUE);
        textArea.setMargin(new Insets(5, 5, 5, 5));
        // Read-only, unfocusable and painted with the content pane background, so the text reads
        // like a label and is skipped by focus traversal.
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setBackground(locCont.getContentPane().getBackground());
        JPanel northPanel = new JPanel();
        northPanel.add(textArea);
        return northPanel;
    }

    private JPanel createMainPanel() {
       
        // A null icon is passed, so only the text set below identifies the button.
        TIconedKeyButton btnAdd = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);        
        btnAdd.setText(Messages.getInstance().getString("TVEImageManagerGroup.Dodaj_obrazki"));
        btnAdd.setEnabled(isEditable);       
        // The key definitions and key text of Btn_AddNewRule are reused, and the shortcut is
        // registered in the shared context.
        btnAdd.setVirtualKey(TCommonVirtualKeys.Btn_AddNewRule.getKeyDefinitions(), 
                locKbdContext, TCommonVirtualKeys.Btn_AddNewRule.getKeyText());
                
        TIconedKeyButton btnRemove = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT); 
        btnRemove.setText(Messages.getInstance().getString("TVEImageManagerGroup.Usun_obrazki"));
        btnRemove.setEnabled(isEditable);
        btnRemove.setVirtualKey(TCommonVirtualKeys.Btn_RemoveAllRules.getKeyDefinitions(), 
                locKbdContext, TCommonVirtualKeys.Btn_RemoveAllRules.getKeyText());
        
        /*
         * Przesłanie referencji do przycisków manager'owi obrazków 
         */
        imgMan.setTIconedKeyButton(TVImageManager.Button.btnAddImage, btnAdd);
        // Both buttons are passed to the manager before its group panel is requested on the next
        // lines.
        imgMan.setTIconedKeyButton(TVImageManager.Button.btnRemove, btnRemove);
                
        JPanel mainPanel = imgMan.getManagerGroupPanel();
        // Adds a 5-pixel empty margin on every side of the manager panel.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));        
        return mainPanel;
    }

    private JPanel createMainButtonPanel() {
        JPanel mainButtonPanel = new JPanel();
        mainButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        cancelButton = locUiToolkit.createIconedKeyButton(
                TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelButton.setText(Messages.getInstance().getString("TVEImageManagerGroup.Zamknij"));
        cancelButton.setVirtualKey(TCommonVirtualKeys.Std_Cancel.getKeyDefinitions(), locKbdContext,
                TCommonVirtualKeys.Std_Cancel.getKeyText());
        
        // A failure while closing is only logged at SEVERE level and is not shown to the user.
        cancelButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    onCancel();
                } catch (EVisualEditingException ex) {
                    locUiToolkit.getLog().logEvent(Level.SEVERE, Messages.getInstance().getString("TVEImageManagerGroup.Blad_podczas_zamykania_okna_wykazu_obrazkow"), ex);
                }                
            }
        });
        mainButtonPanel.add(cancelButton);
        return mainButtonPanel;
    }
    
    private void onCancel() throws EVisualEditingException {
        cancel(true);
    }
   
    @Override
    public void cancel(boolean force) throws EVisualEditingException {
        
        // The null check lets cancel run before create or after an earlier close; the force flag
        // does not change the behaviour.
        if(locCont != null)
            locCont.close();
        locCont = null;
        // Runs even when there was no container, so the toolkit keyboard context is cleared on
        // every cancel.
        clearKeyboardContext();
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // The close button is the component reported as focused, not the image list.
        return cancelButton;
    }

    @Override
    public Point getHintLocation() {      
        // A null location and a null size (getHintSize) leave placement and sizing to the
        // container.
        return null;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // The editor asks to be modal, non-resizable and decorated.
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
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
   
    /**
     * Visibility changes need no action here.
     */
    @Override
    public void onVisibilitySet(boolean input) {
    }
    
    @Override
    public void setKeyboardContext() {
        // Installs this editor's context so the button shortcuts respond; clearKeyboardContext
        // clears whatever context the toolkit keyboard holds at that moment.
        locUiToolkit.getKeyboard().setContext(locKbdContext);
    }

    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }
}
