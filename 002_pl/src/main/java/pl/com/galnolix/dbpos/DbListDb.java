/*
 * Swing panel that lets the user pick one database name from a combo box and pass the choice to
 * the main frame through setDbName. SetDbList fills the combo. Save, Enter in the combo and Cancel
 * all end in setDbName. Each of them also disposes of the enclosing window, found by walking up
 * the parent chain, except a save with nothing selected. That save stores an empty name and shows
 * an error dialog, and the window stays open.
 */
package pl.com.galnolix.dbpos;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class DbListDb extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton btnSave;
	private JButton btnExit;
	private JComboBox comboLista;
	private JLabel lbNameBase;
	private ActionListener closeListener;
	private TDbposMainFrame panel;
	
	
	public DbListDb(ActionListener actionListener, TDbposMainFrame panel) {
		super(new BorderLayout());
		this.panel = panel; 
		closeListener = actionListener;
		
		lbNameBase = new JLabel(Messages.getInstance().getString(
				"DbListDb.Wybierz_baze")); //$NON-NLS-1$
		comboLista = new JComboBox();
		comboLista.setPreferredSize(new Dimension(200, 25));
		comboLista.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		btnSave = new JButton(Messages.getInstance().getString(
				"DbListDb.Zapisz")); //$NON-NLS-1$
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		comboLista.addKeyListener(new KeyAdapter() {
			/**
			 * Enter na liscie zapisuje wybrana baze.
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				// Only Enter triggers save, which then applies the same selection check as the
				// Save button.
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)) {
					save();
				}
			}
		});
		
		btnExit = new JButton(Messages.getInstance().getString(
				"DbListDb.Anuluj")); //$NON-NLS-1$
		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel sets the name to empty before closing, so the frame is left with no
				// chosen database.
				DbListDb.this.panel.setDbName("");
				final Window parent = getParentWindow(
						DbListDb.this);
				if (parent != null)
					parent.dispose();
			}
		});
		
		
		createLayout();
		setEnabled();
	}

	private void save() {
		// The index is -1 when nothing is selected, for example while the combo model is still
		// empty.
		if (comboLista.getSelectedIndex() >=0) {
			String name = comboLista.getSelectedItem().toString();
			panel.setDbName(name);
			final Window parent = getParentWindow(this);
			if (parent != null)
				parent.dispose();
		} else {
			panel.setDbName("");
			showMessageDialog(
							Messages.getInstance().getString(
									"DbListDb.Nie_wybrales_bazy"), //$NON-NLS-1$
							true); 
			
		}
	}

	private void createLayout() {
		JPanel panelA = new JPanel(new SpringLayout());
		
		panelA.add(lbNameBase);
		panelA.add(comboLista);
		
		
		// Lays out one row by two columns, with 10 px initial offsets and 10 px gaps between the
		// label and the combo.
		TSpringUtilities.makeCompactGrid(panelA, 1, 2, 10, 10, 10, 10);
	
		JPanel panelB = new JPanel(new FlowLayout());
		panelB.add(btnSave);
		panelB.add(btnExit);
		
		// The left-aligned FlowLayout keeps the grid at its preferred size instead of stretching
		// it across the center area.
		JPanel panelC = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelC.add(panelA);
		
		add(panelC, BorderLayout.CENTER);
		add(panelB, BorderLayout.SOUTH);
	}

	/* zwraca okno rodzica komponentu ---------------------------------------- */
	private Window getParentWindow(Component c) {
		// Recurses up getParent until a Window is found, and returns null for a component not yet
		// inside any window.
		if (c != null) {
			if (c instanceof Window)
				return (Window) c;
			else
				return getParentWindow(c.getParent());
		} else
			return null;
	}

	private void setEnabled() {
		btnSave.setEnabled(true);
	}
	
	public void SetDbList(ArrayList<String> dbList) {
		// An empty list leaves the previous model in place. A non-empty list replaces it, and its
		// first element becomes the selection.
		if (dbList.size() > 0) {
			comboLista.setModel(new DefaultComboBoxModel(dbList.toArray()));
		}
	}
	
	private void showMessageDialog(String msg, boolean error) {
		// The window found for this panel parents the dialog. With a null parent, JOptionPane
		// falls back to its default frame.
		JOptionPane.showMessageDialog(getParentWindow(this), msg, "",
				error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}
}
