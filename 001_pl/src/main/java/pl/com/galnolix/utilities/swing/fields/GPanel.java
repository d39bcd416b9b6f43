/*
 * When the panel is opaque and a second color is set, it paints a top-to-bottom gradient from the
 * background color to that color. Otherwise it paints like a plain JPanel.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel painted with a vertical gradient between two background colors
 */
public class GPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null means no gradient, only the plain background.
	 */
	private Color bgColor2 = null;

	public GPanel() {
	}

	public GPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public GPanel(LayoutManager layout) {
		super(layout);
	}

	public GPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public GPanel(LayoutManager layout, Color bgColor1, Color bgColor2) {
		super(layout);
		setBackground(bgColor1);
		setBackground2(bgColor2);
	}

	/**
	 * Set second color
	 * @param color color
	 */
	public void setBackground2(Color color) {
		bgColor2 = color;
		// Repaints only when visible; from another thread the repaint is queued on the event
		// dispatch thread through invokeLater.
		if (isVisible()) {
			if (EventQueue.isDispatchThread())
				repaint();
			else
				EventQueue.invokeLater(new Runnable() {

					@Override
					public void run() {
						repaint();
					}
				});
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque() && bgColor2 != null) {
			int width = getWidth();
			int height = getHeight();
			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(new GradientPaint(0, 0, getBackground(), 0, height, bgColor2));
			g2d.fillRect(0, 0, width, height);
			// Opacity is cleared for the super call so it does not fill the background over the
			// gradient, then restored so Swing still treats the panel as opaque.
			setOpaque(false);

			super.paintComponent(g);

			setOpaque(true);
		} else {
			super.paintComponent(g);
		}
	}
}
