/*
 * Shows and edits the auto-guideline settings of the manager's current keyboard panel: a read-only
 * button-list pattern with an edit button, a combo box for direction and a spinner for spacing
 * between buttons. Every control is built lazily by its getter, and initComponents pulls them all
 * in through getJPanel4. refreshPanelControls copies a panel's values into the controls while
 * isRefeshPending is set, so the listeners skip changes made by code. Each user change writes to
 * the current panel's auto guidelines, calls manager.refreshCurrentPanel, then refreshes the
 * controls.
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
 * Panel obsługi konfiguracji układu prowadnic klawiatury dynamicznej --
 * autoprowadnice.
 */
public class TCpConfigPanelAutoGuid extends JPanel {
	/**
	 * Each control field below stays null until its getter first runs; getJPanel4 calls every
	 * getter, so all are built once initComponents has run.
	 */
	private static final long serialVersionUID = 1L;
	private JLabel jLabel4;
	private JButton jButton3;
	private JTextField edAgPattern;
	private JComboBox cbAgDirection;
	private JPanel jPanel4;
	private JLabel jLabel5;
	private JLabel jLabel8;
	private JSpinner spAgBtnDistance;
	// Dodatkowe pola pomocnicze
	private TCpConfigCardPanelsManager manager;
	// Flaga operacji update (blokuje reakcje na zmiane stanow kontrolek i ich
	// value)
	private boolean isRefeshPending = false;

	/**
	 * Konstruktor
	 */
	public TCpConfigPanelAutoGuid() {
		// Builds the controls only; with no panel to copy, they keep the defaults set in their
		// getters.
		initComponents();
	}

	/**
	 * Konstruktor
	 * 
	 * @param manager
	 *            instancja menedżera panelu konfiguracji
	 */
	public TCpConfigPanelAutoGuid(TCpConfigCardPanelsManager manager) {
		initComponents();

		// The event handlers read and write the manager's current panel, so this must be set
		// before the user can change any control.
		this.manager = manager;

		// Wypełnij kontrolki wartościami bieżącego panelu
		refreshPanelControls(this.manager.getCurrentPanel());
	}

	/**
	 * Zainicjalizuj kontrolki
	 */
	private void initComponents() {
		setLayout(new GroupLayout());
		// The inner panel gets 12-pixel margins on each side: 12+260+12=284 wide and 12+134+12=158
		// high, which matches the setSize call below.
		add(getJPanel4(), new Constraints(new Bilateral(12, 12, 260, 260),
				new Bilateral(12, 12, 134, 134)));
		setSize(284, 158);
	}

	/**
	 * @return the spAgBtnDistance
	 */
	private JSpinner getSpAgBtnDistance() {
		if (spAgBtnDistance == null) {
			spAgBtnDistance = new JSpinner();
			// Minimum 0, no maximum (null), step 1, start 0. The spinner therefore cannot go
			// negative, and its value is read back as an Integer.
			spAgBtnDistance.setModel(new SpinnerNumberModel(Integer.valueOf(0),
					Integer.valueOf(0), null, Integer.valueOf(1)));
			// Absolute bounds apply because jPanel4 has a null layout.
			spAgBtnDistance.setBounds(200, 108, 44, 20);
			// This fires on every value change, including setValue inside refreshPanelControls;
			// the handler's isRefeshPending check keeps those changes from being written back.
			spAgBtnDistance.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					spAgBtnDistanceChangeStateChanged(e);
				}
			});
		}
		return spAgBtnDistance;
	}

	/**
	 * @return the jLabel8
	 */
	private JLabel getJLabel8() {
		if (jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setText("Odstęp między klawiszami (gr.):");
			jLabel8.setBounds(11, 110, 188, 16);
		}
		return jLabel8;
	}

	/**
	 * @return the jLabel5
	 */
	private JLabel getJLabel5() {
		if (jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("Układaj klawisze:");
			jLabel5.setBounds(11, 57, 118, 16);
		}
		return jLabel5;
	}

	/**
	 * @return the jPanel4
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jPanel4 = new JPanel();
			jPanel4.setBorder(BorderFactory.createTitledBorder(null, "",
					TitledBorder.LEADING,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			// With no layout manager, each child is placed only by its own setBounds call.
			jPanel4.setLayout(null);
			jPanel4.add(getJLabel5());
			jPanel4.add(getJLabel8());
			jPanel4.add(getSpAgBtnDistance());
			jPanel4.add(getCbAgDirection());
			jPanel4.add(getEdAgPattern());
			jPanel4.add(getJLabel4());
			jPanel4.add(getJButton3());
		}
		return jPanel4;
	}

	/**
	 * @return the cbAgDirection
	 */
	private JComboBox getCbAgDirection() {
		if (cbAgDirection == null) {
			cbAgDirection = new JComboBox();
			// Item order must follow the Direction enum's ordinal order. refreshPanelControls
			// selects by ordinal and the handler maps the index back through values(), so index 1
			// ("Kolumnami") stands for values()[1].
			cbAgDirection.setModel(new DefaultComboBoxModel(new Object[] { "Rzędami", "Kolumnami" }));
			cbAgDirection.setDoubleBuffered(false);
			cbAgDirection.setBorder(null);
			cbAgDirection.setBounds(10, 76, 233, 25);
			// Programmatic setSelectedIndex during a refresh also fires this listener, and the
			// handler returns early while isRefeshPending is true.
			cbAgDirection.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					cbAgDirectionItemItemStateChanged(e);
				}
			});
		}
		return cbAgDirection;
	}

	/**
	 * @return the edAgPattern
	 */
	private JTextField getEdAgPattern() {
		if (edAgPattern == null) {
			edAgPattern = new JTextField();
			// The user cannot type here; the text changes only through refreshPanelControls, for
			// example after editing through the "..." button.
			edAgPattern.setEditable(false);
			// Overwritten by refreshPanelControls whenever a non-null panel is passed in.
			edAgPattern.setText("jTextField1");
			edAgPattern.setBounds(9, 32, 206, 20);
		}
		return edAgPattern;
	}

	/**
	 * @return the jButton3
	 */
	private JButton getJButton3() {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("...");
			jButton3.setBounds(220, 32, 22, 20);
			// The handler delegates editing to manager.onBtnEditPattern and then reloads the
			// controls, so the pattern text shows the result.
			jButton3.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jButton3ActionActionPerformed(e);
				}
			});
		}
		return jButton3;
	}

	/**
	 * @return the jLabel4
	 */
	private JLabel getJLabel4() {
		if (jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Wzorzec listy klawiszy:");
			jLabel4.setBounds(9, 8, 156, 16);
		}
		return jLabel4;
	}

	/**
	 * Nadaj wartości panelu
	 */
	private void refreshPanelControls(TCp2Panel panel) {
		// A null panel leaves every control as it was, and the flag is never touched.
		if (panel == null)
			return;
		
		// Blokuj obslugę zdarzeń
		isRefeshPending = true;
		// The finally block clears the flag even if a getter in the body throws, so later user
		// changes still reach the handlers.
		try {
			// Wzorzec listy klawiszy
			if (panel.getAutoGuidelines().getAutoPattern() != null)
				getEdAgPattern().setText(
						panel.getAutoGuidelines().getAutoPattern().toString());
			else
				getEdAgPattern().setText("<nieustawiony>");

			// Parametry dynamicznego układu przycisków
			if (panel.getAutoType() == ICp2Panel.AutoType.Auto) {
				// Only the pattern label, field and button depend on the Auto type; the direction
				// combo and the spacing spinner stay enabled in both branches.
				getJLabel4().setEnabled(true);
				getJButton3().setEnabled(true);
				getEdAgPattern().setEnabled(true);
			} else {
				// For any AutoType other than Auto, the pattern controls are greyed out but still
				// show the stored pattern text.
				getJLabel4().setEnabled(false);
				getJButton3().setEnabled(false);
				getEdAgPattern().setEnabled(false);
			}

			// Dynamiczny układ przycisków
			getCbAgDirection().setSelectedIndex(
					panel.getAutoGuidelines().getDirection().ordinal());

			// Odstęp między klawiszami
			getSpAgBtnDistance().setValue(panel.getAutoGuidelines().getButtonDistanceGr());
		} finally {
			// Odblokuj obsługę zdarzeń
			isRefeshPending = false;
		}
	}

	/**
	 * Zdarzenie zmiany odległości między klawiszami
	 */
	private void spAgBtnDistanceChangeStateChanged(ChangeEvent e) {
		// Czy możliwa obsługa
		if (isRefeshPending)
			return;

		// Zmień wartość
		((TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines()).setButtonDistanceGr((Integer) getSpAgBtnDistance().getValue());
		
		// Nadaj parametry klawiaturze
		manager.refreshCurrentPanel();

		// Aktualizuj wartości panelu
		refreshPanelControls(manager.getCurrentPanel());
	}

	/**
	 * Zdarzenie zmiany sposobu układania klawiszy
	 */
	private void cbAgDirectionItemItemStateChanged(ItemEvent e) {
		// Czy możliwa obsługa
		if (isRefeshPending)
			return;

		// Pobierz indeks zaznaczonego elementu
		int index = getCbAgDirection().getSelectedIndex();
		((TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines()).setDirection(ICp2Panel.ICp2PanelAutoGuidelines.Direction.values()[index]);
		
		// Nadaj parametry klawiaturze
		manager.refreshCurrentPanel();

		// Aktualizuj wartości panelu
		refreshPanelControls(manager.getCurrentPanel());
	}

	/**
	 * Zdarzenie kliknięcia na przycisku edycji wzorca listy przycisków
	 */
	private void jButton3ActionActionPerformed(ActionEvent e) {
		// Czy możliwa obsługa
		if (isRefeshPending)
			return;

		// Edytuj
		manager.onBtnEditPattern();

		// Aktualizuj wartości panelu
		refreshPanelControls(manager.getCurrentPanel());
	}
}
