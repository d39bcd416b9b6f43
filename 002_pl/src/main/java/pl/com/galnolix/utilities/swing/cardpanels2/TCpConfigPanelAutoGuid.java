/*
 * Panel for editing the auto-generation settings of the manager's current panel: pattern, layout
 * direction, sorting and spacing between generated buttons. Each control's listener writes the new
 * value into the current panel's guidelines and asks the manager to redraw that panel. It then
 * reloads all controls from the panel. refreshPanelControls raises isRefeshPending while it sets
 * control values, so the listeners, which also fire on those programmatic changes, skip writing
 * back and cannot recurse. The OK button carries only the listener supplied by the caller.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;

/**
 * Panel do definiowania parametrów generowania przycisków w trybie automatycznego tworzenia list przycisków.<br/>
 * <br/>
 * 
 */
public class TCpConfigPanelAutoGuid extends JPanel {
	private static final long serialVersionUID = 1L;
	private JLabel lblPattern;
	private JButton btnPattern;
	private JButton btnOk;
	/**
	 * Supplied by the caller and attached to the OK button when getBtnOk first builds it.
	 */
	private ActionListener btnOkListener;
	private JTextField edAgPattern;
	private JComboBox cbAgDirection;
	private JPanel pnlAutoGuid;
	private JLabel lblSaveKeys;
	private JLabel lblDistance;
	private JSpinner spAgBtnDistance;
	private TCpConfigCardPanelsManager manager;
	/**
	 * True only while refreshPanelControls pushes model values into the controls. Each listener
	 * checks it to ignore the change events those pushes raise.
	 */
	private boolean isRefeshPending = false;
	private JLabel lblSort;
	private JComboBox cbSorting;

	/**
	 * Leaves the manager and the OK listener unset and loads no panel values.
	 */
	public TCpConfigPanelAutoGuid() {
		super();
		initComponents();
	}
	
	/**
	 * 
	 * @param btnOkListener - Listener wywoływany po naciśnięciu przycisku OK && Parametry
	 */
	public TCpConfigPanelAutoGuid(TCpConfigCardPanelsManager manager, ActionListener btnOkListener) {
		// Must be assigned before initComponents, because getBtnOk attaches it while the
		// components are built. The manager is set afterwards but before the first refresh, which
		// reads the current panel through it.
		this.btnOkListener = btnOkListener;
		initComponents();
		this.manager = manager; 
		refreshPanelControls(this.manager.getCurrentPanel());
	}

	/** This method is called from within the constructor to
	 * initialize the form. */
	private void initComponents() {
		setLayout(new GroupLayout());
		add(getPnlAutoGuid(), new Constraints(new Bilateral(12, 12, 376, 376), new Bilateral(12, 12, 205, 205)));
		setSize(400, 205);
	}

	private JComboBox getCbSorting() {
		if (cbSorting == null) {
			cbSorting = new JComboBox();
			// Item order must follow the ordinal order of the Sorting enum. The handler maps an
			// index to Sorting.values()[index], and the refresh selects by ordinal.
			cbSorting.setModel(new DefaultComboBoxModel(new Object[] {
					Messages.getInstance().getString("TCpConfigPanelAutoGuid.Standardowo"), //$NON-NLS-1$
					Messages.getInstance().getString("TCpConfigPanelAutoGuid.Alfabetycznie") })); //$NON-NLS-1$
			cbSorting.setDoubleBuffered(false);
			cbSorting.setBorder(null);
			cbSorting.setBounds(10, 145, 354, 25);
			cbSorting.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					cbSortingItemStateChanged(e);
				}
			});
		}
		return cbSorting;
	}

	private JLabel getLblSort() {
		if (lblSort == null) {
			lblSort = new JLabel();
			lblSort.setText(Messages.getInstance().getString("TCpConfigPanelAutoGuid.Sortuj")); //$NON-NLS-1$
			lblSort.setBounds(8, 125, 41, 16);
		}
		return lblSort;
	}

	private JSpinner getSpAgBtnDistance() {
		if (spAgBtnDistance == null) {
			spAgBtnDistance = new JSpinner();
			// Starts at 0 with a minimum of 0, no maximum and a step of 1, so the value read back
			// is a non-negative Integer.
			spAgBtnDistance.setModel(new SpinnerNumberModel(0, 0, null, 1));
			spAgBtnDistance.setBounds(199, 102, 44, 20);
			spAgBtnDistance.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					spAgBtnDistanceChangeStateChanged(e);
				}
			});
		}
		return spAgBtnDistance;
	}

	private JLabel getLblDistance() {
		if (lblDistance == null) {
			lblDistance = new JLabel();
			lblDistance.setText(Messages.getInstance().getString("TCpConfigPanelAutoGuid.Odstep_miedzy_klawiszami")); //$NON-NLS-1$
			lblDistance.setBounds(9, 104, 188, 16);
		}
		return lblDistance;
	}

	private JLabel getLblSaveKeys() {
		if (lblSaveKeys == null) {
			lblSaveKeys = new JLabel();
			lblSaveKeys.setText(Messages.getInstance().getString("TCpConfigPanelAutoGuid.Ukladaj_klawisze")); //$NON-NLS-1$
			lblSaveKeys.setBounds(9, 51, 118, 16);
		}
		return lblSaveKeys;
	}

	private JPanel getPnlAutoGuid() {
		if (pnlAutoGuid == null) {
			pnlAutoGuid = new JPanel();
			pnlAutoGuid.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51))); //$NON-NLS-1$ //$NON-NLS-2$
			// Null layout: every child is placed by the absolute bounds set in its getter.
			pnlAutoGuid.setLayout(null);
			pnlAutoGuid.add(getLblPattern());
			pnlAutoGuid.add(getLblSaveKeys());
			pnlAutoGuid.add(getLblDistance());
			pnlAutoGuid.add(getSpAgBtnDistance());
			pnlAutoGuid.add(getBtnPattern());
			pnlAutoGuid.add(getEdAgPattern());
			pnlAutoGuid.add(getCbAgDirection());
			pnlAutoGuid.add(getLblSort());
			pnlAutoGuid.add(getCbSorting());
			pnlAutoGuid.add(getBtnOk());
		}
		return pnlAutoGuid;
	}

	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText("OK"); //$NON-NLS-1$
			btnOk.setFocusable(false);
			btnOk.setBounds(150, 173, 80, 26);
			btnOk.addActionListener(btnOkListener);
		}
		return btnOk;
	}

	private JComboBox getCbAgDirection() {
		if (cbAgDirection == null) {
			cbAgDirection = new JComboBox();
			// Same index-to-ordinal rule as the sorting combo, here with the Direction enum.
			cbAgDirection.setModel(new DefaultComboBoxModel(new Object[] {
					Messages.getInstance().getString("TCpConfigPanelAutoGuid.Rzedami"), //$NON-NLS-1$
					Messages.getInstance().getString("TCpConfigPanelAutoGuid.Kolumnami") })); //$NON-NLS-1$
			cbAgDirection.setDoubleBuffered(false);
			cbAgDirection.setBorder(null);
			cbAgDirection.setBounds(9, 70, 356, 25);
			cbAgDirection.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					cbAgDirectionItemItemStateChanged(e);
				}
			});
		}
		return cbAgDirection;
	}

	private JTextField getEdAgPattern() {
		if (edAgPattern == null) {
			edAgPattern = new JTextField();
			edAgPattern.setEditable(false);
			edAgPattern.setText("jTextField1"); //$NON-NLS-1$
			edAgPattern.setBounds(9, 26, 328, 20);
		}
		return edAgPattern;
	}

	private JButton getBtnPattern() {
		if (btnPattern == null) {
			btnPattern = new JButton();
			btnPattern.setText("..."); //$NON-NLS-1$
			btnPattern.setBounds(343, 26, 22, 20);
			btnPattern.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnPatternActionPerformed(e);
				}
			});
		}
		return btnPattern;
	}

	private JLabel getLblPattern() {
		if (lblPattern == null) {
			lblPattern = new JLabel();
			lblPattern.setText(Messages.getInstance().getString("TCpConfigPanelAutoGuid.Wzorzec_listy_klawiszy")); //$NON-NLS-1$
			lblPattern.setBounds(9, 8, 156, 16);
		}
		return lblPattern;
	}

	/**
	 * A null panel leaves the controls unchanged. The pattern field shows the pattern's toString
	 * or a "not set" message. The pattern label, button and field are enabled only for
	 * AutoType.Auto, while direction, sorting and distance stay editable for any type. The finally
	 * block clears the flag even if a getter throws, so later user edits are not ignored.
	 */
	private void refreshPanelControls(TCp2Panel panel) {
		if (panel == null) return;
		isRefeshPending = true;
		try {
			if (panel.getAutoGuidelines().getAutoPattern() != null)
				getEdAgPattern().setText(panel.getAutoGuidelines().getAutoPattern().toString());
			else
				getEdAgPattern().setText(Messages.getInstance().getString("TCpConfigPanelAutoGuid.nieustawiony")); //$NON-NLS-1$
			if (panel.getAutoType() == ICp2Panel.AutoType.Auto) {
				getLblPattern().setEnabled(true);
				getBtnPattern().setEnabled(true);
				getEdAgPattern().setEnabled(true);
			} else {
				getLblPattern().setEnabled(false);
				getBtnPattern().setEnabled(false);
				getEdAgPattern().setEnabled(false);
			}
			getCbAgDirection().setSelectedIndex(panel.getAutoGuidelines().getDirection().ordinal());
			getCbSorting().setSelectedIndex(panel.getAutoGuidelines().getSorting().ordinal());
			getSpAgBtnDistance().setValue(panel.getAutoGuidelines().getButtonDistanceGr());
		} finally {
			isRefeshPending = false;
		}
	}

	/**
	 * The cast requires the current panel's guidelines to be a TCp2PanelAutoGuidelines. The order
	 * matters: store the value, let the manager refresh the panel, then reload the controls so
	 * they show what the panel now holds.
	 */
	private void spAgBtnDistanceChangeStateChanged(ChangeEvent e) {
		if (!isRefeshPending) {
			((TCp2PanelAutoGuidelines) manager.getCurrentPanel().getAutoGuidelines()).setButtonDistanceGr((Integer) getSpAgBtnDistance().getValue());
			manager.refreshCurrentPanel();
			refreshPanelControls(manager.getCurrentPanel());
		}
	}

	/**
	 * Swing raises itemStateChanged for both the deselected item and the newly selected one, so
	 * this runs twice per user choice. Both runs read the same selected index and store the same
	 * value. Example: picking the second entry gives index 1 and stores Direction.values()[1].
	 */
	private void cbAgDirectionItemItemStateChanged(ItemEvent e) {
		if (!isRefeshPending) {
			int selectedIndex = getCbAgDirection().getSelectedIndex();
			((TCp2PanelAutoGuidelines) manager.getCurrentPanel().getAutoGuidelines()).setDirection(ICp2Panel.ICp2PanelAutoGuidelines.Direction.values()[selectedIndex]);
			manager.refreshCurrentPanel();
			refreshPanelControls(manager.getCurrentPanel());
		}
	}

	/**
	 * The manager does the pattern editing. Afterwards the controls are reloaded so the pattern
	 * field shows the new value.
	 */
	private void btnPatternActionPerformed(ActionEvent e) {
		if (!isRefeshPending) {
			manager.onBtnEditPattern();
			refreshPanelControls(manager.getCurrentPanel());
		}
	}

	/**
	 * Mirrors the direction handler, for the sorting setting.
	 */
	private void cbSortingItemStateChanged(ItemEvent e) {
		if (!isRefeshPending) {
			int selectedIndex = getCbSorting().getSelectedIndex();
			((TCp2PanelAutoGuidelines) manager.getCurrentPanel().getAutoGuidelines()).setSorting(ICp2Panel.ICp2PanelAutoGuidelines.Sorting.values()[selectedIndex]);
			manager.refreshCurrentPanel();
			refreshPanelControls(manager.getCurrentPanel());
		}
	}

}
