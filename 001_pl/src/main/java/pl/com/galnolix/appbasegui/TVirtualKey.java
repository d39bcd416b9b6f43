package pl.com.galnolix.appbasegui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Wirtualny klawisz.
 * Klasa przechowuje definicje przypisanych do wirtualnego klawisza klawiszy
 * oraz opis tego skrótu.
 *
 */
class TVirtualKey implements IVirtualKey {
    
    /**
     * Both arrays start empty rather than null, so getKeyText() can read the length without a null
     * check.
     */
    private IKeyDefinition[] locDefinition = new IKeyDefinition[0];
    /**
     * Kept apart from locDefinition so that restoreDefault() can bring back what the constructor
     * received after setKeyDefinitions() has replaced it.
     */
    private IKeyDefinition[] locDefinitionDefault = new IKeyDefinition[0];

    // Opis kombinacji klawiszy.
    private String locDescrption = "";

    // Etykieta wirtualnego klawisza.
    private String locLabel = "";
    
    // Unikalna nazwa klawisza.
    private String locName = "";
    
    @Override
    public IKeyDefinition[] getKeyDefinitions() {
        return locDefinition;
    }
    
    @Override
    public String getKeyDescription() {
        return locDescrption;
    }
    
    @Override
    public String getKeyLabel() {
        return locLabel;
    }
    
    @Override
    public String getKeyName() {
        return locName;
    }
    
    @Override
    public String getKeyText() {
        try { 
          // With no definitions bound, the text is empty rather than "[ ]".
          if(locDefinition.length==0) 
              return "";
        
          // Only the first definition is shown; any further definitions for the same virtual key
          // do not appear in the text.
          int tmpKeyCode = locDefinition[0].getKeyCode();
          
          // Modyfikatory w starym formacie, oczekiwanym przez getKeyModifiersText().
          int tmpModyfikator = 0;
          if(locDefinition[0].isAltDown())
              tmpModyfikator += InputEvent.ALT_MASK;
          if(locDefinition[0].isControlDown())
              tmpModyfikator += InputEvent.CTRL_MASK;
          if(locDefinition[0].isShiftDown())
              tmpModyfikator += InputEvent.SHIFT_MASK;

          // The modifier text is trimmed too, so an unmodified key gives "[ Esc]" with a leading
          // space inside the brackets.
          String tmpKeyText = KeyEvent.getKeyText(tmpKeyCode).trim(); 
          // replaceFirst takes a regular expression; these literals have no special characters, so
          // they match as plain text.
          tmpKeyText = tmpKeyText.replaceFirst("Escape", "Esc"); 
          tmpKeyText = tmpKeyText.replaceFirst("NumPad", "Num");
          return "[" + KeyEvent.getKeyModifiersText(tmpModyfikator).trim() + " " + tmpKeyText + "]"; 
        } catch(Throwable e) {
          e.printStackTrace();
        }
        return "";
      }
    
    @Override
    public void setKeyDefinitions(IKeyDefinition[] keyDefinition) {
        // The given array is stored as is, not copied, and the default is left unchanged.
        locDefinition = keyDefinition;
    }
    
    @Override
    public void restoreDefault() {
        // After this, both fields refer to the same array object.
        locDefinition = locDefinitionDefault;
    }
    
    @Override
    public IVirtualKey duplicate() {
        // The copy gets the current definitions as both its current and its default set, so its
        // restoreDefault() does not return to this object's default.
        return new TVirtualKey(locName, locDefinition, locDescrption, locLabel);
    }
    
    /**
     * Konstruktor.
     * Tworzy obiekt opisu wirtualnego klawisza.
     * 
     * @param pAKeyName nazwa klawisza identyfikująca obsługiwaną funkcjonalność,
     * @param pKeyDefinition tablica definicji klawiszy, na które ma
     * reagować wirtualny klawisz,
     * @param pAKeyDescription opis kombinacji klawiszy,
     * @param pAKeyLabel etykieta klawisza.
     */
    TVirtualKey(
            final String pAKeyName, 
            IKeyDefinition[] pKeyDefinition, 
            final String pAKeyDescription, 
            final String pAKeyLabel) {
      locName = pAKeyName;
      locDefinition = pKeyDefinition;
      locDefinitionDefault = pKeyDefinition;
      locDescrption = pAKeyDescription;
      locLabel = pAKeyLabel;
    }
    
  }
