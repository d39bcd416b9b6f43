/*
 * Modal picker that lets the user choose one string from a given list in a combo box, with OK and
 * Cancel buttons. showModal fills the combo, preselects the entry equal to the given text, then
 * blocks on the modal dialog until a button hides it. OK keeps the current choice, while Cancel
 * first restores the entry of the starting text. In both cases showModal then reads the combo's
 * index back into the items array.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

public class TCpConfigPanelsListPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private JComboBox jComboBox0;
	private JDialog dlg = null;
	private JButton btnCancel;
	private JButton btnOk;
	private TCpConfigCardPanelsManager manager = null;
	/**
	 * Text that was selected when the dialog opened; Cancel reselects it.
	 */
	private String orgText;
	
	public TCpConfigPanelsListPanel()
	{
		super();
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GroupLayout());
		add(getBtnOk(), new Constraints(new Leading(98, 10, 10), new Leading(38, 12, 12)));
		add(getBtnCancel(), new Constraints(new Leading(155, 10, 10), new Leading(38, 12, 12)));
		add(getJComboBox0(), new Constraints(new Leading(12, 296, 12, 12), new Leading(7, 12, 12)));
		setSize(320, 112);
	}

	private JComboBox getJComboBox0()
	{
		if (jComboBox0 == null)
		{
			jComboBox0 = new JComboBox();
			jComboBox0.setDoubleBuffered(false);
			jComboBox0.setBorder(null);
		}
		return jComboBox0;
	}

	private JButton getBtnCancel()
	{
		if (btnCancel == null)
		{
			btnCancel = new JButton();
			btnCancel.setText("Anuluj");
			btnCancel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					jButton1ActionActionPerformed(e);
				}
			});
		}
		return btnCancel;
	}

	private JButton getBtnOk()
	{
		if (btnOk == null)
		{
			btnOk = new JButton();
			btnOk.setText("OK");
			btnOk.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					jButton0ActionActionPerformed(e);
				}
			});
		}
		return btnOk;
	}
	
	/**
	 * Returns the item at the combo's selected index once the modal dialog is hidden. When selText
	 * matches no entry, the selection stays where the new DefaultComboBoxModel put it, which is
	 * the first item of a non-empty array. The window's close box hides the dialog without running
	 * either handler, so the current choice is returned.
	 */
	String showModal(String[] items, String selText, String title, TCpConfigCardPanelsManager manager)
	{
		this.manager = manager;
		orgText = selText;
		
		dlg = new JDialog();
		dlg.add(this);
		dlg.setModal(true);
		dlg.setTitle(title);
		// The dialog takes the panel's fixed 320 by 112 size set in initComponents.
		dlg.setSize(this.getSize());
		
		getJComboBox0().setModel(new DefaultComboBoxModel(items));
		setSelectedIndex(selText);
		dlg.setLocationRelativeTo(null);
		// Because the dialog is modal, this call blocks until OK or Cancel calls
		// setVisible(false).
		dlg.setVisible(true);
		dlg.dispose();
		return items[getJComboBox0().getSelectedIndex()];
	}
	
	void setSelectedIndex(String text)
	{
		// Scans every entry without stopping at a match, so with duplicate strings the last one
		// wins; a null text matches nothing and leaves the selection unchanged.
		for (int i = 0; i < getJComboBox0().getModel().getSize(); ++i)
		{
			if ( ((String)((String)getJComboBox0().getModel().getElementAt(i))).equals(text) )
			{
				getJComboBox0().setSelectedIndex(i);
			}
		}
	}
	
	private void jButton0ActionActionPerformed(ActionEvent e)
	{
		dlg.setVisible(false);
	}
	
	private void jButton1ActionActionPerformed(ActionEvent e)
	{
		setSelectedIndex(orgText);
		dlg.setVisible(false);
	}
}
