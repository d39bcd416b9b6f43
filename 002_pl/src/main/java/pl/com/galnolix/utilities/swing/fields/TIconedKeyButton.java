/*
 * Builds a Swing button whose HTML label can carry a keyboard hint beside or below the caption,
 * and which can be bound to keys in a keyboard context. Changes to the caption, the hint, the hint
 * placement or the enabled state all go back through setText. setText rebuilds the whole label
 * from the stored bare caption and the hint. setVirtualKey records the context, key definitions
 * and action, and setEnabled re-registers that action, or a do-nothing one when disabled, for the
 * same keys.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IKeyboardContext;

public class TIconedKeyButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Bare caption without HTML, kept so the label can be rebuilt whenever hint, placement or
	 * enabled state change.
	 */
	private String text = "";
    private String locKeyText = "";
    /**
     * Set only by the constructors that take isWithHintText; while false the key hint is never
     * shown.
     */
    private boolean locIsKeyInfoOnButton = false;
    
    /**
     * These three stay null until a setVirtualKey call, and until then setEnabled leaves the
     * keyboard context untouched.
     */
    private IKeyboardContext lastKeyboardContext = null;
    private IKeyDefinition[] lastKeyDefinitions = null;
    private IExternalAction    lastAction = null;
    
    private boolean isColorFromLaf = false;
    private boolean isBtnTextOnTop = false;
    
    public static enum ButtonAlignment { 
        ICON_ON_LEFT, 
        ICON_ON_TOP 
    }
    
    /**
     * ICON_ON_LEFT left-aligns the content; ICON_ON_TOP puts the text centred below the icon; null
     * keeps JButton's defaults.
     */
    public TIconedKeyButton(ImageIcon newIcon, boolean isWithHintText, ButtonAlignment newButtonAlignment){
        super(newIcon);
        locIsKeyInfoOnButton = isWithHintText;
        if ( newButtonAlignment != null ) {
            switch( newButtonAlignment ){
                case ICON_ON_LEFT: 
                    setHorizontalAlignment(SwingConstants.LEFT);
                    break;
                case ICON_ON_TOP: 
                    setVerticalTextPosition(SwingConstants.BOTTOM);
                    setHorizontalTextPosition(SwingConstants.CENTER);
                    break;
                default:
                    break;
            }
        }
    }
    
    public TIconedKeyButton(String newText, boolean isWithHintText){
        super();
        locIsKeyInfoOnButton = isWithHintText;
        setText(newText);
    }
    
    /**
     * The key hint stays off for buttons built here.
     */
    public TIconedKeyButton(String newText, ImageIcon newIcon) {
        super(newIcon);
        setText(newText);
    }
    
    /**
     * The font colour comes from isEnabled() at call time, and the tags are skipped if colours
     * come from the look and feel. Example with the hint on, hint "F2" and caption "Pay": the hint
     * comes first, then "Pay"; if the text is on top, "Pay" comes first, then a line break, then
     * "F2". An empty hint gives only the caption.
     */
    @Override
    public void setText(String newText){
        String _locPrefix = "<HTML><p align=\"center\">";
        String _locAlterStart = "";
        String _locAlterEnd = "";
        
        if(! isColorFromLaf){
            if (isEnabled()){
            	_locAlterStart="<font color=\"#303030\"> ";
            	_locAlterEnd  ="<font color=\"#303030\"> ";
            } else {
            	_locAlterStart="<font color=\"#A0A0A0\"> ";
            	_locAlterEnd  ="<font color=\"#A0A0A0\"> ";
            }
        }
        text = newText;
        if (locIsKeyInfoOnButton) {
            if (locKeyText.length() != 0 ) {
                if(isBtnTextOnTop){
                    super.setText(_locPrefix + _locAlterEnd + newText + _locAlterStart + "<br>"+ locKeyText);
                } else {
                    super.setText(_locPrefix + _locAlterStart + locKeyText + _locAlterEnd + newText);
                }
            }   else {
                super.setText(_locPrefix + _locAlterEnd + newText);
            }
        } else {
            super.setText(_locPrefix + _locAlterEnd + newText);
        }
    }
    
    /**
     * Only has an effect when the hint is shown and not empty, since only that branch of setText
     * reads isBtnTextOnTop.
     */
    public void setBtnTextOnTop(boolean newIsBtnTextOnTop){
        isBtnTextOnTop = newIsBtnTextOnTop;
        // text is null only after setText(null); then the label waits for the next setText.
        if (text != null){
            setText(text);
        }
    }
    
    /**
     * The action clicks only when keyCode equals KeyEvent.KEY_RELEASED and returns true in every
     * case. It is registered only if the button is enabled now; otherwise a later setEnabled(true)
     * registers it.
     */
    public void setVirtualKey(IKeyDefinition[] keyDefinition, final IKeyboardContext keyboardContext, String newLocKeyText){
        lastKeyboardContext = keyboardContext;
        lastKeyDefinitions = keyDefinition;
        locKeyText = newLocKeyText;
        setText(text);
        
        lastAction = new IExternalAction(){
            public boolean executeAction( Component component, int keyCode, KeyEvent keyEvent ){
                if ( keyCode == KeyEvent.KEY_RELEASED ){
                    doClick();
                }
                return true;
            }
        };
        if ( isEnabled() ){
            keyboardContext.addAction( keyDefinition, lastAction );
        }
    }
    
    /**
     * Same as above, but the caller supplies the action.
     */
    public void setVirtualKey(
        IKeyDefinition[] keyDefinition, 
        IKeyboardContext keyboardContext, 
        IExternalAction newAction,
        String newLocKeyText
    ){
        lastAction = newAction;
        lastKeyboardContext = keyboardContext;
        lastKeyDefinitions = keyDefinition;
        locKeyText = newLocKeyText;
        setText(text);
        if ( isEnabled() ){
            keyboardContext.addAction( keyDefinition, newAction );
        }
    }
    
    public void setVirtualKeyText(String newLocKeyText){
        locKeyText = newLocKeyText;
        setText(text);
    }

    /**
     * Rerunning setText recolours the label for the new state. When disabled, the same keys get an
     * action that does nothing and returns true instead of the stored one.
     */
    @Override
    public void setEnabled( boolean isEnable ){
        super.setEnabled( isEnable );
        setText(text);
        if (lastKeyboardContext != null){
            if ( isEnable ){
                lastKeyboardContext.addAction( lastKeyDefinitions, lastAction );
            } else {
                IExternalAction _locInternalAction = new IExternalAction(){
                    public boolean executeAction( Component component, int keyCode, KeyEvent keyEvent ){
                        return true;
                    }
                };
                lastKeyboardContext.addAction( lastKeyDefinitions, _locInternalAction );
            }
        }
    }
    
    /**
     * Only stores the flag; the current label keeps its colour tags until the next setText.
     */
    public void setColorFromLaf(boolean newIsColorFromLaf){
        isColorFromLaf = newIsColorFromLaf;
    }
    
    @Override
    public void paint( Graphics g ){
        super.paint( g );
    }
    
}
