package pl.com.galnolix.utilities.swing.cardpanels2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Konfiguracja paneli jak ja czyta i zapisuje TCpConfigTest (TCp2ConfigProviderXML): panel zapisany
 * i wczytany z powrotem zachowuje przyciski i rozmiar obszaru roboczego.
 */
class TCpConfigStartTest {

	@TempDir
	Path dir;

	@Test
	void panelSavedAndReadBackKeepsButtonsAndWorkspace() throws Exception {
		TCp2Button bread = TCp2Button.create(ICp2Button.ButtonTypeDef.Item, new Point(1, 2), new Dimension(3, 2),
				Color.BLUE, Color.WHITE, new Font("Dialog", Font.BOLD, 14), "Chleb", "1001", -65,
				ICp2Button.ImgScaleType.ButtonSizeWithAspect, 30, 30, ICp2Button.ImgSource.None, "", false, false, null);
		TCp2Panel panel = TCp2Panel.create(true, "Pieczywo", new Dimension(9, 12), new Point(0, 0), 50, "", false,
				ICp2Panel.AutoType.Manual, TCp2PanelAutoGuidelines.createDefault(null), new ICp2Button[] {bread},
				TFactoryCardPanels2.EditorType.CardPanels, true, new Dimension(600, 400), false);
		ICp2ConfigProvider provider = new TCp2ConfigProviderXML(dir.resolve("panels.xml").toString(), null);

		provider.save(new ICp2Panel[] {panel});
		ICp2Panel[] read = provider.load();

		assertEquals(1, read.length);
		assertEquals("Pieczywo", read[0].getName());
		assertEquals(new Dimension(600, 400), read[0].getPanelVisibleSize());
		assertEquals(1, read[0].getButtons().length);
		ICp2Button button = read[0].getButtons()[0];
		assertEquals("Chleb", button.getDescription());
		assertEquals("1001", button.getAction());
		assertEquals(new Point(1, 2), button.getPosGr());
		assertEquals(new Dimension(3, 2), button.getSizeGr());
		assertEquals(Color.BLUE, button.getBackground());
	}
}
