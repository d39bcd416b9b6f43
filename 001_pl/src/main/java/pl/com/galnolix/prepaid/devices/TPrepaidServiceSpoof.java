/*
 * Placeholder prepaid service that accepts configuration-time calls without doing anything:
 * logging in, logging off and disposal do nothing, it reports itself inactive, and it forbids
 * multiple sessions and product reads. Only the two operations that would need a working provider,
 * opening a session and reading products, throw EPrepaidException with a user-facing message.
 * Callers that check isActive or isReadProductsAllowed first therefore never reach those throws.
 */
package pl.com.galnolix.prepaid.devices;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;

/**
 * While configuring prepair service use this class as placeholder for
 * uinitialised prepaid servise.
 * 
 */
class TPrepaidServiceSpoof implements IPrepaidService
{
    @Override
    public String getNameUnique()
    {
        return "Spoof";
    }

    @Override
    public boolean isMultipleSessionsAllowed()
    {
        return false;
    }
    
    @Override
    public void logIn(String user, String password, String customProtocolType, int socketNo )
            throws EPrepaidException
    {
    }

    @Override
    public void logOff()
    {
    }

    @Override
    public boolean isActive()
    {
        return false;
    }

    @Override
    public IPrepaidSession createSession() throws EPrepaidException
    {
        throw new EPrepaidException( "Obsługa doładowań i zapłaty za rachunki nie jest włączona." );
    }
    
    @Override
    public void dispose()
    {
    }

    @Override
    public String[] exFuncGetNames()
    {
        return new String[0];
    }
    
    /**
     * Returns an empty string for every idExFunc, including values that match nothing in the empty
     * list from exFuncGetNames.
     */
    @Override
    public String exFuncExecute( int idExFunc ) throws EPrepaidException
    {
        return "";
    }

    @Override
    public boolean isReadProductsAllowed()
    {
        return false;
    }
    
    @Override
    public IPrepaidProducts readProducts() throws EPrepaidException
    {
        throw new EPrepaidException( "Import kodów doładowań nie jest obsługiwany" );
    }
    
}
