/*
 * Opens a modal dialog with two buttons that load the same web page. One opens it in the system
 * browser through Desktop, and the other loads it into the JEditorPane shown below the buttons.
 * run() builds the layout, blocks while the dialog is open, and disposes of the dialog once it
 * closes.
 */
package test;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

public class TTestBrowser {
	public static void main(String[] args) {
		
		new TTestBrowser().run();
	}
	
	private void run() {
		
		JDialog dlg = new JDialog();
		
		JPanel jPanelMain = new JPanel(new BorderLayout(10, 10));
		
		JEditorPane jBrowserInternal = new JEditorPane();
		
		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		
		JButton jButtonBrowseExternal = new JButton("browse in new window");
		jPanelButtons.add(jButtonBrowseExternal);
		jButtonBrowseExternal.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					// Any Throwable is caught and printed, including a platform without Desktop
					// browsing support.
					Desktop.getDesktop().browse(new URI("http://www.tagesschau.de"));
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		});

		JButton jButtonBrowseInternal = new JButton("browse in JEditorPane");
		jPanelButtons.add(jButtonBrowseInternal);
		jButtonBrowseInternal.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					// The page loads into the embedded pane, and load failures are only printed.
					jBrowserInternal.setPage(new URL("http://www.tagesschau.de"));
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		});

		jPanelMain.add(jPanelButtons, BorderLayout.NORTH);
		jPanelMain.add(jBrowserInternal, BorderLayout.CENTER);
		
		dlg.add(jPanelMain);
		// The preferred size is set before pack, so pack gives the dialog 1200x800.
		dlg.setPreferredSize(new Dimension(1200, 800));
		dlg.pack();
		// Modality must be set before setVisible, so the call blocks until the user closes the
		// dialog and only then reaches dispose.
		dlg.setModal(true);
		dlg.setVisible(true);
		dlg.dispose();
		
	}
	
}
