/*
 * Holds a key code with Alt, Ctrl and Shift flags. It is built from a code and flags, or parsed
 * from text such as "Ctrl+Alt+Enter", with TJavaVKNames converting between key names and codes for
 * parsing and printing. equals compares all four values, and toString rebuilds the text.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.TJavaVKNames;

/**
 * Ta klasa umożliwia uniezależnienie się od klas AWT.
 */
class TKeyDefinition implements IKeyDefinition {

    /**
     * -1 means no key; it stays -1 when the parsed text holds only modifier names.
     */
    private int keyCode = -1;
    private boolean isAltDown = false;
    private boolean isControlDown = false;
    private boolean isShiftDown = false;

    private static final String CFG_NAME_ALT = "Alt";
    private static final String CFG_NAME_CTRL = "Ctrl";
    private static final String CFG_NAME_SHIFT = "Shift";

    private TJavaVKNames vkNames = new TJavaVKNames();

    /**
     * Utwórz definicję klawisza
     * @param prmKeyCode
     */
    TKeyDefinition(int prmKeyCode) {
        keyCode = prmKeyCode;
        isAltDown = false;
        isControlDown = false;
        isShiftDown = false;
    }//TKeyDefiniton

    /**
     * Utwórz klawisz z modyfikatorami
     * 
     * @param prmKeyCode
     * @param prmA
     * @param prmC
     * @param prmS
     */
    TKeyDefinition(int prmKeyCode, boolean prmA, boolean prmC, boolean prmS) {
        keyCode = prmKeyCode;
        isAltDown = prmA;
        isControlDown = prmC;
        isShiftDown = prmS;
    }//TKeyDefiniton
    
    /**
     * Definicja klawisza.
     * Format definicji - Ctrl+Alt+Enter
     * @param prmSDefinition
     */
    TKeyDefinition(String prmSDefinition) throws EKeyboardException{
        String s[] = prmSDefinition.trim().split("[+]");
        // Only blank text is rejected; "Ctrl+Alt" without a key is accepted.
        if(prmSDefinition.trim().length()==0)throw new EKeyboardException("Brak danych klawisza");
        for (String s1:s){
            // Modifier names match ignoring case, and any other token is converted to a key code,
            // so with several such tokens the last one wins. Example: "ctrl+shift+F5" sets Ctrl
            // and Shift and takes keyCode from "F5".
            if(s1.compareToIgnoreCase(CFG_NAME_ALT)==0)isAltDown=true;
            else if(s1.compareToIgnoreCase(CFG_NAME_CTRL)==0)isControlDown=true;
            else if(s1.compareToIgnoreCase(CFG_NAME_SHIFT)==0)isShiftDown=true;
            else keyCode = vkNames.cnv(s1);
        }
    }//TKeyDefiniton

    @Override
    public int getKeyCode() {
        return keyCode;
    }//getKeyCode

    @Override
    public boolean isAltDown() {
        return isAltDown;
    }//isAltDown

    @Override
    public boolean isControlDown() {
        return isControlDown;
    }//isControlDown

    @Override
    public boolean isShiftDown() {
        return isShiftDown;
    }//isShiftDown

    @Override
    public boolean equals(IKeyDefinition prmX) {
        // Any IKeyDefinition matches when its code and all three modifier flags are equal.
        if (keyCode == prmX.getKeyCode() && isAltDown == prmX.isAltDown() && isControlDown == prmX.isControlDown() && isShiftDown == prmX.isShiftDown()) {
            return true;
        } else {
            return false;
        }
    }//equals

    @Override
    public String toString() {
        try {
            // Modifiers always print in the order Alt, Ctrl, Shift, so "Ctrl+Alt+Enter" is written
            // back as "Alt+Ctrl+" followed by the key name.
            return (isAltDown ? CFG_NAME_ALT + "+" : "") + (isControlDown ? CFG_NAME_CTRL + "+" : "") + (isShiftDown ? CFG_NAME_SHIFT + "+" : "") + vkNames.cnv(keyCode);
        } catch (Exception e) {
            // A failure converting the code gives "???" instead of an exception.
            return "???";
        }
    }//toString
}//TKeyDefiniton
