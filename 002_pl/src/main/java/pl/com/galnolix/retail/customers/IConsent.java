package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * A customer consent record that can be read, have its status changed, and be serialized to a Udr
 * structure.
 */
public interface IConsent 
{
    /**
     * Returns consent id.
     * @return consent id.
     */
    public UdrIdentifier getConsentId();
    
    /**
     * Returns consent text.
     * @return consent text.
     */
    public String getConsentText();
    
    /**
     * Returns consent status.
     * @return consent status.
     */
    public int getStatus();
    
    /**
     * Set consent status.
     */
    public void setStatus(int status);
    
    /**
     * Returns if consent is active.
     * @return if consent is active.
     */
    public boolean isActive();
    
    /**
     * Returns consent version.
     * @return consent version.
     */
    public String getVersion();
    
    /**
     * Returns consent name.
     * @return consent name.
     */
    public String getConsentName();
    
    /**
     * Returns if this is required consent.
     * @return if this is required consent.
     */
    public boolean isRequired();
    
    /**
     * Returns time as string.
     * @return time as text.
     */
    public String getTimeAsString();
    
    /**
     * Serializes the consent into a Udr structure, so a status set by setStatus is part of what is
     * sent.
     */
    public UdrStruct asUdr();
}
