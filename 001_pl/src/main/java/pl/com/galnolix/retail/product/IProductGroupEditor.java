package pl.com.galnolix.retail.product;

/**
 * Editor for one product group; changes stay pending until accepted or cancelled.
 */
public interface IProductGroupEditor {

    //----------------------------------------------
    // NAME
    public String getName();

    /**
     * Pending until acceptChanges.
     */
    public void setName(String value);

    // Modify
    public void cancelChanges();

    /**
     * Throws when the changes cannot be committed.
     */
    public void acceptChanges() throws ProductEditingException;

    /**
     * True while edits are pending.
     */
    public boolean isModified();

    //----------------------------------------------
    //
    //    TNumberedConsts.consExternalId: ExternalIdField: Boolean read FExternalIdField write FExternalIdField;
    public boolean isExternalIdSupported();

    //----------------------------------------------
    //
    //    property ExternalId: String read FExternalId write FExternalId;
    public String getExternalId();

    /**
     * Only meaningful when isExternalIdSupported returns true.
     */
    public void setExternalId(String value);
}
