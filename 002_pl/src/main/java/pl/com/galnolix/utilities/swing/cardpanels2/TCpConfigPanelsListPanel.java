/*
 * Modal chooser for picking one entry from a given list of names in a combo box. showModal fills
 * the combo, preselects the entry equal to the given text and blocks until OK or Cancel hides the
 * dialog. Cancel and closing the window reselect the original text, so in those cases the returned
 * element is the one passed in.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

/**
 * Komponent wyboru panelu z listy.<br/>
 * <br/>
 * 
 */
public class TCpConfigPanelsListPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton btnOk;
	private JDialog dlg = null;
	private TCpConfigCardPanelsManager manager = null;
	/**
	 * Text passed to the last showModal call, reselected on cancel or window close.
	 */
	private String orgText;
	private JButton btnCancel;
	private JComboBox cbPanels;

	public TCpConfigPanelsListPanel() {
		super();
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form. */
	private void initComponents() {
		setLayout(new GroupLayout());
		add(getBtnOk(), new Constraints(new Leading(98, 10, 10), new Leading(38, 12, 12)));
		add(getBtnCancel(), new Constraints(new Leading(155, 10, 10), new Leading(38, 12, 12)));
		add(getCbPanels(), new Constraints(new Leading(12, 296, 12, 12), new Leading(7, 12, 12)));
		setSize(320, 112);
	}

	private JComboBox getCbPanels() {
		if (cbPanels == null) {
			cbPanels = new JComboBox();
			cbPanels.setDoubleBuffered(false);
			cbPanels.setBorder(null);
		}
		return cbPanels;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(Messages.getInstance().getString("TCpConfigPanelsListPanel.Anuluj")); //$NON-NLS-1$
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnCancelActionPerformed(e);
				}
			});
		}
		return btnCancel;
	}

	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText(Messages.getInstance().getString("TCpConfigPanelsListPanel.OK")); //$NON-NLS-1$
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnOkActionPerformed(e);
				}
			});
		}
		return btnOk;
	}

	/**
	 * listElements must hold at least one entry, because the combo's selected index is used
	 * directly as an array index. DefaultComboBoxModel selects the first element when built from a
	 * non-empty array, so a text with no match returns listElements[0].
	 */
	String showModal(String[] listElements, String text, String format, TCpConfigCardPanelsManager manager) {
		this.manager = manager;
		this.orgText = text;
		dlg = new JDialog(manager.getJDialog());
		dlg.add(this);
		dlg.setModal(true);
		dlg.setTitle(format);
		dlg.setSize(getSize());
		getCbPanels().setModel(new DefaultComboBoxModel(listElements));
		setSelectedIndex(text);
		// Closing from the title bar only restores the selection here. The dialog's default close
		// operation then hides it, which ends the modal wait.
		dlg.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setSelectedIndex(orgText);
			}
		});
		dlg.setLocationRelativeTo(manager.getJDialog());
		dlg.setVisible(true);
		dlg.dispose();
		return listElements[getCbPanels().getSelectedIndex()];
	}
	
	/**
	 * Compares every entry with equals, so with duplicates the last match wins. A null or unknown
	 * text leaves the current selection untouched.
	 */
	void setSelectedIndex(String text) {
		for(int i=0; i<getCbPanels().getModel().getSize(); i++) {
			if(((String)getCbPanels().getModel().getElementAt(i)).equals(text))
				getCbPanels().setSelectedIndex(i);
		}
	}

	private void btnOkActionPerformed(ActionEvent e) {
		dlg.setVisible(false);
	}

	private void btnCancelActionPerformed(ActionEvent e) {
		setSelectedIndex(orgText);
		dlg.setVisible(false);
	}

}
