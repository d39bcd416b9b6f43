/*
 * Standalone launcher that opens the card panels configuration editor on an XML configuration
 * file, using colors taken from the plain Swing look and feel.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

public class TCpConfigTest
{
	public static void main(String[] args) throws ECp2Exception
	{
		String folder = "c:\\Projects\\Java\\PcPos7.baza\\cardPanels\\";
		// The configuration is read from panels.xml inside the same folder that is passed to the
		// editor below.
		String xmlFile = folder + "panels.xml";
		
		ILookAndFeelColors colors = new TStdLookAndFeelColors();
		ICp2ConfigProvider configProvider = new TCp2ConfigProviderXML(xmlFile, colors);
		// The editor opens in CardPanels mode and is given the full screen size.
		TFactoryCardPanels2.showCardPanelsConfigDialog(configProvider, folder,
				TFactoryCardPanels2.EditorType.CardPanels, Toolkit.getDefaultToolkit().getScreenSize(), colors);
	}

	/**
	 * Kolory standardowego wyglądu Swing (bez WebLaF).
	 */
	private static class TStdLookAndFeelColors implements ILookAndFeelColors {
		/**
		 * Each color comes from the current UIManager defaults table, which returns null for a key
		 * the active look and feel does not define. Top and bottom pairs share one key, so buttons
		 * and tabs get flat colors.
		 */
		public Color getBackPanelColor() { return UIManager.getColor("Panel.background"); }
		public Color getTabbedPaneBg() { return UIManager.getColor("TabbedPane.background"); }
		public Color getTabbedPaneSelectedTopBg() { return UIManager.getColor("TabbedPane.selected"); }
		public Color getTabbedPaneSelectedBottomBg() { return UIManager.getColor("TabbedPane.selected"); }
		public Color getTabbedPaneTabBorder() { return UIManager.getColor("TabbedPane.darkShadow"); }
		public Color getTabbedPaneContentBorder() { return UIManager.getColor("TabbedPane.darkShadow"); }
		/**
		 * Creates a new BasicButtonUI instance on each call, so buttons do not share one UI
		 * object.
		 */
		public BasicButtonUI getButtonUI() { return new BasicButtonUI(); }
		public Color getButtonBottomBgColor() { return UIManager.getColor("Button.background"); }
		public Color getButtonTopBgColor() { return UIManager.getColor("Button.background"); }
		public Color getButtonTopSelectedBgColor() { return UIManager.getColor("Button.select"); }
		public Color getButtonBottomSelectedBgColor() { return UIManager.getColor("Button.select"); }
		public Color getButtonTextColor() { return UIManager.getColor("Button.foreground"); }
		public Color getButtonDescColor() { return UIManager.getColor("Button.foreground"); }
		public Color getButtonShineColor() { return UIManager.getColor("Button.highlight"); }
		/**
		 * Returns false, telling callers that WebLaF is not in use.
		 */
		public boolean isWebLaF() { return false; }
	}
}
