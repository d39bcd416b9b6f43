/*
 * Edits one product group's name and external id until acceptChanges or cancelChanges.
 * isHiddenOnPanels can be read here but has no setter.
 */
package pl.com.galnolix.retail.product;

public interface IProductGroupEditor {

    public String getName();

    public void setName(String name);

    public void cancelChanges();

    public void acceptChanges() throws ProductEditingException;

    public boolean isModified();

    public boolean isExternalIdSupported();

    public String getExternalId();

    public void setExternalId(String externalId);

    public boolean isHiddenOnPanels();
}
