/*
 * Creates connectors and documents. A document takes the connector's loader when created, so
 * connect must succeed first.
 */
package pl.com.galnolix.utilities.openoffice;

import pl.com.galnolix.eventlog.IEventJournal;

public class TOoUtilitiesFactory {

    static public IOoConnector createOoConnector( final IEventJournal Log ) {
        return new  TOoConnector( Log );
    }

    static public IOoDocument createOoDocument ( IOoConnector Connector ){
       return new TOoDocument ( Connector.getComponentLoader() );
    }


}
