/*
 * Shows the installed service's state as one coloured panel: dark red with a "not installed" or
 * "switched off" message, or green with the logo while the service runs. The constructor loads the
 * logo, draws the current state on the constructing thread, and then starts a background poll.
 * Every 30 seconds the poll reads the state off the event thread and posts the redraw to it. Each
 * redraw replaces the whole content, because the 1x1 SpringLayout grid expects exactly one child.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import pl.com.galnolix.mplatform.TMPlatformServiceFunction;
import pl.com.galnolix.utilities.swing.fields.GPanel;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

class TMPlatformMainLocalConfPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The logo label is created once and moved into each new green view. Swing detaches it from
	 * its old parent when it is added to the new one.
	 */
	JLabel galnolix = new JLabel();

	TMPlatformMainLocalConfPanel() {
		super(new SpringLayout());
		addIcon();
		craetePanel();
		start();
	}

	public void start() {
		// The loop never ends and the thread is not a daemon, so shutdown relies on the
		// System.exit in the main frame. The service state is read on this thread and the panel
		// is rebuilt on the Swing event thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// The first re-check comes 30 seconds after construction, because the
						// constructor already drew the initial state.
						Thread.sleep(30000);
						final String state = readServiceState();
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								showServiceState(state);
							}
						});
					} catch (InterruptedException e) {
						// An interrupt is only printed and the loop carries on, so interrupting
						// the thread does not stop polling.
						e.printStackTrace();
					}
				}
			}
		}, "PCMplatformBackground");
		t.start();

	}

	private void craetePanel()  {
		showServiceState(readServiceState());
	}

	/**
	 * Runs the service queries; null means running, otherwise the text for the switched-off
	 * panel.
	 */
	private static String readServiceState() {
		// Installation is checked first, so the running query is made only for an installed
		// service.
		if (!TMPlatformServiceFunction.isServiceInstalled()) {
			return "<HTML><CENTER>Usługa <BR> niezainstalowana";
		} else if (TMPlatformServiceFunction.isServiceRunning()) {
			return null;
		} else {
			return "<HTML><CENTER>Usługa <BR> wyłączona";
		}
	}

	private void showServiceState(String notWorkingText) {
		if (notWorkingText == null) {
			// The text is empty, so the green view shows only the logo.
			createServiceWorking("");
		} else {
			createServiceNotWorking(notWorkingText);
		}
		// The grid is recomputed after each rebuild so the new single child fills the panel.
		TSpringUtilities.makeCompactGrid(this, 1, 1, 0, 0, 0, 0);
	}

	private void createServiceNotWorking(String text) {
		// Clears the previous view so the panel keeps exactly one child.
		this.removeAll();
		GPanel panel = new GPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBackground(new Color(0xC0, 0, 0));
		panel.setBackground2(new Color(0x40, 0, 0));
		JLabel serviceStop = new JLabel(text);
		serviceStop.setFont(serviceStop.getFont().deriveFont(Font.BOLD, 20));
		serviceStop.setOpaque(false);
		serviceStop.setForeground(Color.WHITE);
		GridBagConstraints gbc = new GridBagConstraints();
		// The negative top inset moves the message upward from the centre of the 300x250 panel.
		gbc.insets = new Insets(-50, 0, 0, 0);
		panel.add(serviceStop, gbc);
		add(panel);
		panel.setPreferredSize(new Dimension(300, 250));
		this.repaint();
		this.revalidate();
	}

	private void createServiceWorking(String text) {
		this.removeAll();
		GPanel panel = new GPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(new Color(0xE4, 0xFE, 0xB8));
		panel.setBackground2(new Color(0x6C, 0xa0, 0x19));
		JLabel serviceWorking = new JLabel(text);
		serviceWorking.setFont(serviceWorking.getFont().deriveFont(Font.BOLD,
				20));
		serviceWorking.setOpaque(false);
		final JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		p.setOpaque(false);
		p.add(galnolix);
		// Leaves a 50-pixel gap above the logo at the top of the green view.
		p.setBorder(BorderFactory.createEmptyBorder(50, 0, 0, 0));
		final JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		p2.setOpaque(false);
		p2.add(serviceWorking);
		panel.add(p2, BorderLayout.CENTER);
		panel.add(p, BorderLayout.NORTH);
		add(panel);
		panel.setPreferredSize(new Dimension(300, 250));
		this.repaint();
		this.revalidate();
	}

	private void addIcon() {
		try {

			URL url = this.getClass().getResource("/pl/com/galnolix/resources/pyramid.png");
			new ImageIcon(url); // load the image to a imageIcon
			URL url1 = this.getClass().getResource("/pl/com/galnolix/resources/galnolix_big.png");
			ImageIcon icon1 = new ImageIcon(url1); // load the image to a imageIcon

			galnolix.setIcon(icon1);
			galnolix.setOpaque(false);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
