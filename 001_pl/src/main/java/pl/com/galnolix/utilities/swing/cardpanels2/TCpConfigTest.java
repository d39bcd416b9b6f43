package pl.com.galnolix.utilities.swing.cardpanels2;

/**
 * Manual launcher for the configuration dialog against a fixed local panels.xml and its folder.
 */
public class TCpConfigTest
{
	public static void main(String[] args) throws ECp2Exception
	{
		String folder = "c:\\Projects\\Java\\PcPos7.baza\\cardPanels\\";
		String xmlFile = folder + "panels.xml";
		
		ICp2ConfigProvider configProvider = new TCp2ConfigProviderXML(xmlFile);
		TFactoryCardPanels2.showCardPanelsConfigDialog(configProvider, folder);
	}
}
