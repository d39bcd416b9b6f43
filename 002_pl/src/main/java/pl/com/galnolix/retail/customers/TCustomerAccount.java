/*
 * Customer account value built from a UdrStruct's AccountId, AccountName and AccountType fields;
 * duplicate copies it field by field.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TCustomerAccount implements ICustomerAccount{
    
    private UdrIdentifier locId = null;
    private int type = 0;
    private String name = "";
    
    public TCustomerAccount(final UdrStruct struct){
        // A UdrException is printed and swallowed. The field that failed and those read after it
        // keep their defaults: for example, if AccountName fails, locId is set but name stays ""
        // and type stays 0.
        try{
            locId = struct.getFieldIdentifierValue("AccountId");
            name = struct.getFieldStringValue("AccountName");
            type = struct.getFieldIntegerValue("AccountType");
        }catch (UdrException e){
            e.printStackTrace();
        }
    }
    
    /**
     * This private constructor is used by duplicate.
     */
    private TCustomerAccount(){}
    
    @Override
    public UdrIdentifier getId() {
        return locId;
    }

    @Override
    public ICustomerAccount duplicate() {
        final TCustomerAccount account = new TCustomerAccount();
        
        // This requires a non-null locId; if the constructor left it null, duplicateUdr is called
        // on null and throws NullPointerException.
        account.locId = this.locId.duplicateUdr();
        account.name = new String(this.name);
        account.type = this.type;
        return  account;
    }    

    @Override
    public Integer getAccountType() {
        // The int field is autoboxed to the Integer return type.
        return type;
    }

    @Override
    public String getAccountName() {
        return name;
    }
    
}
