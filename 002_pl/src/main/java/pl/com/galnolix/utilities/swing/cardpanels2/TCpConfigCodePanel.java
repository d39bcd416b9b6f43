/*
 * Modal single-line text editor. showModal puts this panel into a new modal dialog owned by the
 * manager's dialog, fills the field with the given text and blocks until OK or Cancel hides the
 * dialog, then returns whatever the field holds. Cancel, Escape and closing the window all write
 * the passed-in text back first, so in those cases the caller gets its original value. OK can
 * optionally require a positive integer.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

/**
 * Edytor znakowy<br/>
 * <br/>
 * 
 */
public class TCpConfigCodePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton btnOk;
	private JTextField edCode;
	private JDialog dlg = null;
	private TCpConfigCardPanelsManager manager = null;
	/**
	 * Text passed to the last showModal call, written back into the field on cancel.
	 */
	private String orgText;
	private JButton btnCancel;
	/**
	 * When true, OK closes the dialog only if the text parses as an int of at least 1.
	 */
	private boolean locValidateAsInt = false;

	public TCpConfigCodePanel() {
		super();
		initComponents();
	}

	public void setValidateAsInt(boolean locValidateAsInt) {
		this.locValidateAsInt = locValidateAsInt;
	}

	/** This method is called from within the constructor to
	 * initialize the form. */
	private void initComponents() {
		setLayout(new GroupLayout());
		add(getBtnCancel(), new Constraints(new Leading(155, 12, 12), new Bilateral(38, 12, 26)));
		add(getBtnOk(), new Constraints(new Leading(98, 12, 12), new Bilateral(38, 12, 26)));
		add(getEdCode(), new Constraints(new Bilateral(12, 12, 4), new Leading(12, 44, 44)));
		setSize(316, 76);
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(Messages.getInstance().getString("TCpConfigCodePanel.Anuluj")); //$NON-NLS-1$
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnCancelActionPerformed(e);
				}
			});
		}
		return btnCancel;
	}

	private JTextField getEdCode() {
		if (edCode == null) {
			edCode = new JTextField();
			edCode.setText("jTextField0"); //$NON-NLS-1$
			edCode.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					edCodeKeyTyped(e);
				}
			});
		}
		return edCode;
	}

	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText(Messages.getInstance().getString("TCpConfigCodePanel.OK")); //$NON-NLS-1$
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnOkActionPerformed(e);
				}
			});
		}
		return btnOk;
	}

	/**
	 * Because the dialog is modal, setVisible(true) returns only after a handler hides it. The
	 * later pack() replaces the size set just before it with the preferred size. Example: called
	 * with "12" and then cancelled, it returns "12".
	 */
	String showModal(String text, String format, TCpConfigCardPanelsManager manager) {
		this.manager = manager;
		this.orgText = text;
		dlg = new JDialog(manager.getJDialog());
		dlg.add(this);
		dlg.setModal(true);
		dlg.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				btnCancelActionPerformed(null);
			}
		});
		dlg.setTitle(format);
		dlg.setSize(getSize());
		edCode.setText(text);
		dlg.setLocationRelativeTo(manager.getJDialog());
		dlg.pack();
		dlg.setVisible(true);
		dlg.dispose();
		return edCode.getText();
	}

	/**
	 * With validation on, "0" or "-3" fail the range check, while "abc" or "" throw
	 * NumberFormatException. Each case shows an error through the manager and returns early,
	 * leaving the dialog open for correction.
	 */
	private void btnOkActionPerformed(ActionEvent e) {
		if (locValidateAsInt) {
			String text = getEdCode().getText();
			try{
				int val = Integer.parseInt(text);
				if (val < 1) {
					manager.showError(Messages.getInstance().getString("TCpConfigCodePanel.Niepoprawny_numer_stolika_Numer_stolika_musi_byc_wiekszy_od_zera")); //$NON-NLS-1$
					return;
				}
			} catch(NumberFormatException ex) {
				manager.showError(Messages.getInstance().getString("TCpConfigCodePanel.Niepoprawny_numer_stolika_Numer_stolika_musi_byc_liczba")); //$NON-NLS-1$
				return;
			}
		}
		dlg.setVisible(false);
	}
	
	/**
	 * Enter and character 27 (Escape) go through doClick, so keyboard input takes the same path as
	 * the mouse, including validation. Both buttons already exist here, because initComponents
	 * builds them before the field.
	 */
	private void edCodeKeyTyped(KeyEvent e) {
		if (e.getKeyChar() == '\n')
			btnOk.doClick();
		if (e.getKeyChar() == (char)27)
			btnCancel.doClick();
	}

	private void btnCancelActionPerformed(ActionEvent e) {
		edCode.setText(orgText);
		dlg.setVisible(false);
	}

}
