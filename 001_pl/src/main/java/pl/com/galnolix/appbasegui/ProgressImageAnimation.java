package pl.com.galnolix.appbasegui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Animacja postępu (obracający się łuk) wyświetlana w oknach blokujących na czas długiej operacji.
 */
class ProgressImageAnimation {

	private static final int SIZE = 48;
	private static final int FRAME_DELAY_MS = 80;
	private static final int STEP_DEG = 30;

	static ProgressAnimationWorker createWorker() {
		return new ProgressAnimationWorker();
	}

	/**
	 * Komponent z animacją i zegar przełączający jej klatki.
	 */
	static class ProgressAnimationWorker {

		private int angle = 0;
		private final Timer timer;
		private final JComponent iconWrapper = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setStroke(new BasicStroke(5f));
				g2.setColor(Color.LIGHT_GRAY);
				g2.drawOval(4, 4, SIZE - 8, SIZE - 8);
				g2.setColor(new Color(0, 102, 204));
				g2.drawArc(4, 4, SIZE - 8, SIZE - 8, -angle, 90);
				g2.dispose();
			}
		};

		ProgressAnimationWorker() {
			iconWrapper.setPreferredSize(new Dimension(SIZE, SIZE));
			iconWrapper.setMinimumSize(new Dimension(SIZE, SIZE));
			timer = new Timer(FRAME_DELAY_MS, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					angle = (angle + STEP_DEG) % 360;
					iconWrapper.repaint();
				}
			});
		}

		Component getIconWrapper() {
			return iconWrapper;
		}

		void start() {
			timer.start();
		}

		void dispose() {
			timer.stop();
		}
	}
}
