/*
 * Asks the user for one line of text in a modal dialog, with the text optionally masked. showModal
 * builds a new dialog around this panel, fills in the field and blocks until the dialog is hidden.
 * It then returns whatever the field holds, which is an empty string after Cancel. Typing Enter or
 * Escape in the field clicks OK or Cancel.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

public class TFpTextPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton okButton;
	private JPasswordField passwordField;
	/**
	 * Each showModal call replaces this dialog; the button handlers hide it to end the modal wait.
	 */
	private JDialog dlg = null;
	private JButton cancelButton;

	public TFpTextPanel() {
		initComponents();
	}

	private void initComponents() {

		GroupLayout groupLayout = new GroupLayout();
		setLayout(groupLayout);
		// The field must exist before showModal runs, because showModal uses it directly rather
		// than through the lazy getter.
		add(getPasswordField(), new Constraints(new Bilateral(12, 12, 4), new Leading(12, 12, 12)));
		add(getOkButton(), new Constraints(new Leading(98, 10, 10), new Leading(38, 12, 12)));
		add(getCancelButton(), new Constraints(new Leading(155, 10, 10), new Leading(38, 12, 12)));
		setSize(320, 112);
	}

	private JButton getCancelButton() {

		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Anuluj");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					cancelButtonActionPerformed(evt);
				}
			});
		}

		return cancelButton;
	}

	private JTextField getPasswordField() {

		if (passwordField == null) {
			passwordField = new JPasswordField();
			// This placeholder text is always overwritten by showModal before the field is shown.
			passwordField.setText("jTextField0");
			passwordField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent evt) {
					passwordFieldKeyTyped(evt);
				}
			});
		}

		return passwordField;
	}

	private JButton getOkButton() {

		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					okButtonActionPerformed(evt);
				}
			});
		}
		
		return okButton;
	}

	String showModal(String text, String title, boolean hidden) {

		dlg = new JDialog();
		
		// Swing removes the panel from any earlier parent, so the same panel can be shown again in
		// a fresh dialog.
		dlg.add(this);
		dlg.setModal(true);
		dlg.setTitle(title);
		dlg.setSize(320, 112);
		passwordField.setText(text);
		// An echo character of zero shows the text as typed, while '#' masks each character.
		passwordField.setEchoChar(hidden ? '#' : (char)0);
		dlg.setLocationRelativeTo(null);
		// On a modal dialog this call blocks until OK, Cancel or the window's close button hides
		// it. Closing the window leaves the text in place, so it is returned just as with OK.
		dlg.setVisible(true);
		dlg.dispose();

		return String.valueOf(passwordField.getPassword());
	}
	
	private void okButtonActionPerformed(ActionEvent evt) {
		dlg.setVisible(false);
	}

	private void passwordFieldKeyTyped(KeyEvent evt) {
		
		if(evt.getKeyChar() == '\n')
			okButton.doClick();
		
		// Both checks are independent. 0x1B is the Escape character, just as '\n' above is the
		// character for Enter.
		if(evt.getKeyChar() == 0x1B)
			cancelButton.doClick();
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		// Clearing the field before hiding the dialog makes showModal return an empty string.
		passwordField.setText("");
		dlg.setVisible(false);
	}
}
