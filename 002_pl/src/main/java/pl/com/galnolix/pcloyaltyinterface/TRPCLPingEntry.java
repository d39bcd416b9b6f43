/*
 * Builds a ping reply from an XML element: it reads the serverVersion and licenseInfo texts, then
 * scans the parameterItems children for two flags and wraps them in TRPCLParams. The result is a
 * holder whose values are set once in the constructor and read through its three getters.
 */
package pl.com.galnolix.pcloyaltyinterface;

import org.xml.sax.Attributes;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLPingEntry {

	private String serverInfo = null;
	private String licenseInfo = null;
	private TRPCLParams params = null;
	
	public TRPCLPingEntry( String pServerInfo, String pLicenseInfo, TRPCLParams pParams )
	{
		serverInfo = pServerInfo;
		licenseInfo = pLicenseInfo;
		params = pParams;
	}
	
	static TRPCLPingEntry createFromXML( IXMLElement pPingEntryElement )
	{
		//pobranie parametrów
		String lServerInfo = pPingEntryElement.
			getSubelementValueNoThrow( "serverVersion" );
		
		String lLicenseInfo = pPingEntryElement.
			getSubelementValueNoThrow( "licenseInfo" );

		// These are the defaults when parameterItems is absent or lacks a key: phone off, email
		// on.
		boolean lUsePhone = false;
		boolean lUseEmail = true;
		
		if( pPingEntryElement.hasSubelement( "parameterItems" ) )
		{
			try
			{
				IXMLElement[] lParametersElement = pPingEntryElement.
					getSubelement( "parameterItems" ).getSubelements();
				for( IXMLElement lElement : lParametersElement )
				{
					Attributes lAttributesTab = lElement.getAttributes();

					String lKey = lAttributesTab.getValue( "name" );
					String lValue = lAttributesTab.getValue( "value" );
					if( ( lKey != null )&&( lValue != null ) )
					{
						if( lKey.equals( "KlientLojIdEmail" ) )
						{
							// Only the exact value "1" turns a flag on, and any other text such as
							// "0" or "true" turns it off. If a key repeats, the later child wins.
							lUseEmail = lValue.equals( "1" );
						}

						if( lKey.equals( "KlientLojIdPhone" ) )
						{
							lUsePhone = lValue.equals( "1" );
						}
					}
				}
			}catch( Exception lEx )
			{
				// Any failure inside the loop is printed and swallowed. Flags already read are
				// kept, and the rest stay at their defaults.
				lEx.printStackTrace();
			}
		}	
			
			
		TRPCLParams lParams = new TRPCLParams( lUsePhone, lUseEmail );
		
		return new TRPCLPingEntry( lServerInfo, lLicenseInfo, lParams );
	}
	
	public String getServerInfo()
	{
		return serverInfo;
	}

	public String getLicenseInfo()
	{
		return licenseInfo;
	}

	public TRPCLParams getParams()
	{
		return params;
	}	
}
