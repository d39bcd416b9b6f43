/*
 * Edits one line of text in a modal Swing dialog and returns the result. showModal puts the panel
 * in a new modal JDialog, fills the field with the given text and waits until the dialog is
 * hidden, then returns the field's text. Cancel restores the original text first, so a cancelled
 * edit returns the input unchanged. Enter and Escape typed in the field click OK and Cancel.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

public class TCpConfigCodePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JButton okButton;
	private JTextField codeTextField;
	private JDialog dlg = null;
	private TCpConfigCardPanelsManager manager = null;
	/**
	 * Text passed to showModal, written back into the field on Cancel.
	 */
	private String orgText;
	private JButton cancelButton;

	public TCpConfigCodePanel() {
		super();
		initComponents();
	}

	private void initComponents() {
		setLayout(new GroupLayout());
		add(getCancelButton(), new Constraints(new Leading(155, 12, 12),
				new Bilateral(38, 12, 26)));
		add(getOkButton(), new Constraints(new Leading(98, 12, 12),
				new Bilateral(38, 12, 26)));
		add(getCodeTextField(), new Constraints(new Bilateral(12, 12, 4),
				new Leading(12, 44, 44)));
		setSize(316, 76);
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Anuluj");
			cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					cancelButtonActionPerformed(e);
				}
			});

		}
		return cancelButton;
	}

	private JTextField getCodeTextField() {
		if (codeTextField == null) {
			codeTextField = new JTextField();
			codeTextField.setText("jTextField0");
			codeTextField.addKeyListener(new KeyAdapter() {

				public void keyTyped(KeyEvent e) {
					codeTextFieldKeyTyped(e);
				}
			});
		}
		return codeTextField;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButtonActionPerformed(e);
				}
			});
		}
		return okButton;
	}

	String showModal(String orgText, String title,
			TCpConfigCardPanelsManager manager) {
		this.manager = manager;
		this.orgText = orgText;

		this.dlg = new JDialog();
		this.dlg.add(this);
		this.dlg.setModal(true);
		this.dlg.setTitle(title);
		this.dlg.setSize(getSize());

		// The field already exists because the constructor built it through initComponents.
		codeTextField.setText(orgText);

		this.dlg.setLocationRelativeTo(null);
		this.dlg.pack();
		// On a modal dialog this call blocks until a button handler calls setVisible(false); only
		// then do dispose and the return run.
		this.dlg.setVisible(true);
		this.dlg.dispose();
		return codeTextField.getText();
	}

	private void okButtonActionPerformed(ActionEvent e) {
		this.dlg.setVisible(false);
	}

	private void codeTextFieldKeyTyped(KeyEvent e) {
		// keyTyped reports Enter as the character 10 and Escape as 27, the same values as VK_ENTER
		// and VK_ESCAPE, so comparing the char works.
		if (e.getKeyChar() == KeyEvent.VK_ENTER) {
			okButton.doClick();
		}
		if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
			cancelButton.doClick();
		}
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		// The text is restored before hiding, because hiding lets showModal go on and read the
		// field.
		codeTextField.setText(orgText);
		this.dlg.setVisible(false);
	}
}
