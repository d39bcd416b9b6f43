/*
 * Exception that carries a display text plus an operation type and an item error, turned by
 * getPosError into a TVimanaPosError message. The text is either given directly or cut from
 * another exception's toString.
 */
package pl.com.galnolix.posvimana;

import pl.com.galnolix.posvimana.TPosVimanaTypes.TVimanaPosError.ITEM_ERROR;
import pl.com.galnolix.posvimana.TPosVimanaTypes.TVimanaPosError.OPERATON_TYPE;

public class EPOSVimanaApplication extends Exception{

    private static final long serialVersionUID = 1L;
    
    private final String message;

    /**
     * Both stay Unknown unless their setters are called before getPosError.
     */
    private OPERATON_TYPE operationType=OPERATON_TYPE.Unknown;
    private ITEM_ERROR itemError=ITEM_ERROR.Unknown;

    /**
     * 
     * @param message
     */
    public EPOSVimanaApplication(final String message) {
        this.message= message;
    }
    
    /**
     * 
     * @param e
     */
    public EPOSVimanaApplication(final Exception e){
        message= parseException(e);
    }
    
    /**
     * Ustawia typ przetwarzania operacji
     * @param operationType 
     */
    public void setOperationType(OPERATON_TYPE operationType) {
        this.operationType = operationType;
    }

    /**
     * Ustawia typ błędu związanego z operacją dla produktu
     * @param itemError 
     */
    public void setItemError(ITEM_ERROR itemError) {
        this.itemError = itemError;
    }
    
    /**
     * Keeps only the message part of e.toString(); for example "java.io.IOException: Broken pipe"
     * finds "Exception:" at index 10, starts at 10+11=21 (past the colon and space) and yields
     * "Broken pipe".
     */
    private String parseException(final Exception e){
        String out= e.toString();

        if(out.contains("Exception:")) out= out.substring(out.lastIndexOf("Exception:")+11,out.length());

        // A message-less NullPointerException has no colon, so its toString stays the bare class
        // name and is replaced with a generic internal-error text.
        if(out.equals("java.lang.NullPointerException"))
            out="Błąd wewnętrzny aplikacji.";

        return out;
    }

    /**
     * Builds a new message on each call; the exception's text goes into display2.
     */
    public TPosVimanaTypes.IPosVimanaMessage getPosError(){
        TPosVimanaTypes.TVimanaPosError out= new TPosVimanaTypes.TVimanaPosError();
        
        out.setOperationType(operationType);
        
        out.setItemError(itemError);
        
        out.setDisplay2(message);
        
        return out;
    }
    
    /**
     * Both overrides return the stored or parsed text, not the text held by Exception itself.
     */
    @Override
    public String getLocalizedMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
