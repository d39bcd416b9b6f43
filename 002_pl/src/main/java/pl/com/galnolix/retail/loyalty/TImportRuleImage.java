/*
 * Pairs an image name with a saved flag that may also be unknown.
 */
package pl.com.galnolix.retail.loyalty;

public class TImportRuleImage {
    /**
     * Null means unknown, which the one-argument constructor leaves in place.
     */
    private Boolean isSaved = null;
    private String name = "";

    public TImportRuleImage( String name, boolean isSaved ) {
        this.name = name;
        this.isSaved = isSaved;
    }

    public TImportRuleImage( String name ) { this.name = name; }

    public String getName() {return name;}

    /**
     * When the flag is null, both isSaved() and isNotSaved() return false.
     */
    public boolean isSaved() {
        if ( isSaved != null && isSaved == true )
            return true;
        else
            return false;
    }

    public boolean isNotSaved() {
        if ( isSaved != null && isSaved == false )
            return true;
        else
            return false;
    }
}
