package pl.com.galnolix.utilities.swing.fields;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TButtonMenuPanelTest {

	@Test
	void buttonAddedToMainLayerKeepsTheOpenSubLayerShown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TButtonMenuPanel panel = TButtonMenuPanel.create(new TButtonMenuActionContainer(null), 4,
					new Dimension(80, 40), new Font("Dialog", Font.PLAIN, 12), "main", null, false, true, "Powrót");
			panel.addButton("Raporty", null, "raporty", "Raporty", "main");
			panel.addButton("Dzienny", null, "dzienny", "Dzienny", "raporty");
			panel.getButtonByActionCommand("raporty").doClick();

			panel.addButton("Ustawienia", null, "ustawienia", "Ustawienia", "main");

			assertNotNull(panel.getButtonByActionCommand("dzienny"), "the open sub-layer was replaced by the main layer");
		});
	}
}
