package pl.com.galnolix.utilities.swing.cardpanels2;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.plaf.basic.BasicButtonUI;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

class TVCpButtonTest {

	@Test
	@Timeout(30)
	void focusedButtonKeepsFocusBorderAfterPaint() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in .ci/run)");
		ILookAndFeelColors colors = (ILookAndFeelColors) Proxy.newProxyInstance(ILookAndFeelColors.class.getClassLoader(),
				new Class<?>[] {ILookAndFeelColors.class}, (proxy, method, args) ->
					method.getName().equals("getButtonUI") ? new BasicButtonUI() : null);
		TCp2Button cfg = TCp2Button.create(ICp2Button.ButtonTypeDef.Item, new Point(0, 0), new Dimension(1, 1),
				Color.BLUE, Color.WHITE, new Font("Dialog", Font.BOLD, 14), "Chleb", "1001", 0,
				ICp2Button.ImgScaleType.ButtonSizeWithAspect, 30, 30, ICp2Button.ImgSource.None, "", false, false, colors);
		JButton button = new TVCpButton(cfg, null, null, true).getJButton();
		JFrame frame = new JFrame();
		try {
			EventQueue.invokeAndWait(() -> {
				frame.add(button);
				frame.setSize(200, 100);
				frame.setVisible(true);
				button.requestFocus();
			});
			while (!button.isFocusOwner())
				Thread.sleep(50);
			EventQueue.invokeAndWait(() -> {
				BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
				button.paint(image.getGraphics());
			});

			assertNotNull(button.getBorder(), "paint removed the focus border");
		} finally {
			EventQueue.invokeAndWait(frame::dispose);
		}
	}
}
