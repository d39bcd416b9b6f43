/*
 * A keyboard context that feeds physical key input to a virtual keypad. The keypad constructors
 * register a TNumAction with the base context for each keypad key code that maps to a PC key. When
 * a text component is supplied, a key release appends the matching character to it, and NumC
 * deletes the last character instead. Every other event id goes to the keypad's processKeyEvent.
 * consumeTypedEvent passes typed events to the keypad unless Alt, Shift or AltGr is held. The
 * no-argument constructor registers nothing, and its typed events are never consumed.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Kontekst klawiatury przekazujący klawisze fizyczne do klawiatury wirtualnej.
 */
public class TKbdContext extends TBaseKbdContext {
    /**
     * Klawiatura wirtualna.
     */
    private final IVisualKeypad vKeyPad;
    /**
     * Pole tekstowe do uproszczonej edycji.
     */
    private final javax.swing.text.JTextComponent textField;
    
    /**
     * Konstruktor.
     */
    public TKbdContext(IVisualKeypad prmKeyPad){
        vKeyPad = prmKeyPad;
        textField = null;    
        // Called after vKeyPad is assigned because addNumPadActions reads it.
        addNumPadActions();
    }// constructor
    
    /**
     * Konstruktor z uproszczonym edytorem tekstu .
     */
    public TKbdContext(IVisualKeypad prmKeyPad, JTextComponent prmField){
        vKeyPad = prmKeyPad;
        textField = prmField;
        addNumPadActions();
    }// constructor

    /**
     * Konstruktor bez klawiatury wirtualnej.
     */
    public TKbdContext() {
        // No actions are registered here, and consumeTypedEvent returns false at its first check.
        vKeyPad = null;
        textField = null;
    }// constructor

    /**
     * Przekazuje zdarzenie do klawiatury wirtualnej, jeśli nie wciśnięto
     * modyfikatorów.
     * @param e zdarzenie klawisza
     * @param c komponent
     */
    @Override
    public boolean consumeTypedEvent(java.awt.event.KeyEvent e, Component c) {
        if(vKeyPad == null)return false;
        // Alt, Shift or AltGr combinations are left unconsumed for other handlers; Ctrl is not
        // checked, so Ctrl combinations still reach the keypad.
        if (e.isAltDown() || e.isShiftDown() || e.isAltGraphDown()) {
                return false;
        }
        // The keypad decides whether the event is consumed, and its answer is returned.
        return vKeyPad.consumeTypedEvent(e);
    }// consumeTypedEvent

    /**
     * Zarejestruj w kontekście liczbowych klawiszy dzialanie dla fizycznych
     * kombinacji.
     */
    private void addNumPadActions() { 
        try {
            // The keypad's key codes are converted to PC virtual keys; null entries in the result
            // are skipped below.
            IVirtualKey [] vkey = TCommonVirtualKeys.keypadKey2PcPosKey(vKeyPad.getUsedKeyCodes());
            for (int i=0;i<vkey.length; i++){
                if(vkey[i]!=null){
                    // All physical definitions of one key are bound to a single TNumAction holding
                    // that key, so any of them triggers the same input.
                    super.addAction(vkey[i].getKeyDefinitions(), new TNumAction(vkey[i]));
                }
            }
        }catch (Exception e) {
           // An exception stops registration; actions added before it stay registered.
           e.printStackTrace();
        }

    }//addNumPadActions

    /**
     * Przekazuje klawiaturze wirtualnej informacje o naciskaniu klawiszy.
     */
    private class TNumAction implements IExternalAction{

        /**
         * The PC virtual key this action was registered for.
         */
        private IVirtualKey keyCode;
        /**
         * Konstruktor.
         */
        TNumAction(IVirtualKey prmKeyCode){
            keyCode = prmKeyCode;
        }
        
        @Override
        public boolean executeAction(Component requester, int id, KeyEvent keyCode){
            try{	
                // With a text field, the character is entered only on KEY_RELEASED, so one press
                // edits once; other event ids fall through to the keypad.
                if(textField!=null && id == KeyEvent.KEY_RELEASED  ){
                    fastNumKeyExecuteAction();
                    return true;
                }
                else{
                    // this.keyCode is the field; the bare keyCode here is the KeyEvent parameter,
                    // which shadows it.
                    return vKeyPad.processKeyEvent(TCommonVirtualKeys.pcPosKey2KeypadKey(this.keyCode),keyCode);
                }
            }catch(Exception e){
                // Any exception is printed and the event is reported as not handled.
                e.printStackTrace();
            }
            return false;
        }
        
        private void fastNumKeyExecuteAction(){
            // 0 means no mapping. The digit and letter VK_ constants equal their ASCII characters,
            // so the cast below gives the character: VK_0 is '0' and VK_A is uppercase 'A'. The
            // punctuation constants behave the same way, VK_PERIOD being '.' and VK_SPACE a space.
            // NumDecimal and Alf_Period both give '.'.
            int charCode = 0;
            if 			(keyCode == TCommonVirtualKeys.Num0)charCode = java.awt.event.KeyEvent.VK_0;
            else if (keyCode == TCommonVirtualKeys.Num1)charCode = java.awt.event.KeyEvent.VK_1;
            else if (keyCode == TCommonVirtualKeys.Num2)charCode = java.awt.event.KeyEvent.VK_2;
            else if (keyCode == TCommonVirtualKeys.Num3)charCode = java.awt.event.KeyEvent.VK_3;
            else if (keyCode == TCommonVirtualKeys.Num4)charCode = java.awt.event.KeyEvent.VK_4;
            else if (keyCode == TCommonVirtualKeys.Num5)charCode = java.awt.event.KeyEvent.VK_5;
            else if (keyCode == TCommonVirtualKeys.Num6)charCode = java.awt.event.KeyEvent.VK_6;
            else if (keyCode == TCommonVirtualKeys.Num7)charCode = java.awt.event.KeyEvent.VK_7;
            else if (keyCode == TCommonVirtualKeys.Num8)charCode = java.awt.event.KeyEvent.VK_8;
            else if (keyCode == TCommonVirtualKeys.Num9)charCode = java.awt.event.KeyEvent.VK_9;
            else if (keyCode == TCommonVirtualKeys.NumDecimal)charCode = java.awt.event.KeyEvent.VK_PERIOD;
            else if (keyCode == TCommonVirtualKeys.Alf_A)charCode = java.awt.event.KeyEvent.VK_A;
            else if (keyCode == TCommonVirtualKeys.Alf_B)charCode = java.awt.event.KeyEvent.VK_B;
            else if (keyCode == TCommonVirtualKeys.Alf_C)charCode = java.awt.event.KeyEvent.VK_C;
            else if (keyCode == TCommonVirtualKeys.Alf_D)charCode = java.awt.event.KeyEvent.VK_D;
            else if (keyCode == TCommonVirtualKeys.Alf_E)charCode = java.awt.event.KeyEvent.VK_E;
            else if (keyCode == TCommonVirtualKeys.Alf_F)charCode = java.awt.event.KeyEvent.VK_F;
            else if (keyCode == TCommonVirtualKeys.Alf_G)charCode = java.awt.event.KeyEvent.VK_G;
            else if (keyCode == TCommonVirtualKeys.Alf_H)charCode = java.awt.event.KeyEvent.VK_H;
            else if (keyCode == TCommonVirtualKeys.Alf_I)charCode = java.awt.event.KeyEvent.VK_I;
            else if (keyCode == TCommonVirtualKeys.Alf_J)charCode = java.awt.event.KeyEvent.VK_J;
            else if (keyCode == TCommonVirtualKeys.Alf_K)charCode = java.awt.event.KeyEvent.VK_K;
            else if (keyCode == TCommonVirtualKeys.Alf_L)charCode = java.awt.event.KeyEvent.VK_L;
            else if (keyCode == TCommonVirtualKeys.Alf_M)charCode = java.awt.event.KeyEvent.VK_M;
            else if (keyCode == TCommonVirtualKeys.Alf_N)charCode = java.awt.event.KeyEvent.VK_N;
            else if (keyCode == TCommonVirtualKeys.Alf_O)charCode = java.awt.event.KeyEvent.VK_O;
            else if (keyCode == TCommonVirtualKeys.Alf_P)charCode = java.awt.event.KeyEvent.VK_P;
            else if (keyCode == TCommonVirtualKeys.Alf_Q)charCode = java.awt.event.KeyEvent.VK_Q;
            else if (keyCode == TCommonVirtualKeys.Alf_R)charCode = java.awt.event.KeyEvent.VK_R;
            else if (keyCode == TCommonVirtualKeys.Alf_S)charCode = java.awt.event.KeyEvent.VK_S;
            else if (keyCode == TCommonVirtualKeys.Alf_T)charCode = java.awt.event.KeyEvent.VK_T;
            else if (keyCode == TCommonVirtualKeys.Alf_U)charCode = java.awt.event.KeyEvent.VK_U;
            else if (keyCode == TCommonVirtualKeys.Alf_V)charCode = java.awt.event.KeyEvent.VK_V;
            else if (keyCode == TCommonVirtualKeys.Alf_W)charCode = java.awt.event.KeyEvent.VK_W;
            else if (keyCode == TCommonVirtualKeys.Alf_X)charCode = java.awt.event.KeyEvent.VK_X;
            else if (keyCode == TCommonVirtualKeys.Alf_Y)charCode = java.awt.event.KeyEvent.VK_Y;
            else if (keyCode == TCommonVirtualKeys.Alf_Z)charCode = java.awt.event.KeyEvent.VK_Z;
            else if (keyCode == TCommonVirtualKeys.Alf_Slash)charCode = java.awt.event.KeyEvent.VK_SLASH;
            else if (keyCode == TCommonVirtualKeys.Alf_Comma)charCode = java.awt.event.KeyEvent.VK_COMMA;
            else if (keyCode == TCommonVirtualKeys.Alf_Period)charCode = java.awt.event.KeyEvent.VK_PERIOD;
            else if (keyCode == TCommonVirtualKeys.Alf_Minus)charCode = java.awt.event.KeyEvent.VK_MINUS;
            else if (keyCode == TCommonVirtualKeys.Alf_Space)charCode = java.awt.event.KeyEvent.VK_SPACE;

            // Example: text "12" with Num3 becomes "123"; Alf_A appends an uppercase "A".
            if(charCode!=0 ){
                textField.setText(textField.getText()+(char)charCode);
            }
           else if (keyCode == TCommonVirtualKeys.NumC) {
                String s = textField.getText();
            	// NumC has no character, so it removes the last one: "123" becomes "12", and empty
            	// text stays unchanged.
            	if(s.length()>0)textField.setText(s.substring(0,s.length()-1));
            }
            // Repainted after every call, including keys that changed nothing.
            textField.repaint();
        }    
    }
}// TKbdContext
