/*
 * Editable combo box whose drop-down list filters to the stored values that start with the typed
 * text, ignoring case. The model vector holds every known value, and keystrokes in the editor
 * field drive the filtering. keyTypedInCombo defers its work with invokeLater so it reads the text
 * after the keystroke is applied, then swaps in a filtered model and shows or hides the popup.
 * Enter adds unknown text to the vector and re-sorts it. Enter and Escape set hide_flag so the
 * next deferred pass hides the popup instead of refiltering. The right arrow completes the text to
 * the first stored value it prefixes.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TOpenComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;
	private final JTextField field;
	private final Vector<String> model = new Vector<String>();
	private boolean hide_flag = false;

	//----------------------------------------------------------------------------
	// Konstruktory
	//----------------------------------------------------------------------------

	public TOpenComboBox(List<String> values) {
		this(values.toArray(new String[values.size()]));
	}

	public TOpenComboBox(String... values) {
		setEditable(true);

		field = (JTextField)getEditor().getEditorComponent();
		// The editor takes the background colour of a default panel.
		field.setBackground( new JPanel().getBackground() );

		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped (KeyEvent e){ // Obsługa pola tekstPola
				keyTypedInCombo(e);
			}
			@Override
			public void keyPressed(KeyEvent e){
				keyPressedInCombo(e);
			}
		});

		for(int i = 0;i < values.length;i++) model.addElement(values[i]);
		setModel(new DefaultComboBoxModel(model),"");
	}

	//----------------------------------------------------------------------------
	// Ustawienia i odczyty
	//----------------------------------------------------------------------------

	public void setSelectedOrTypedItem(String string) {
		field.setText(string);
	}

	public String getSelectedOrTypedItem() {
		return field.getText();
	}

	@Override
	public Object getSelectedItem() {
		return super.getSelectedItem();
	}

	@Override
	public int getSelectedIndex() {
		return super.getSelectedIndex();
	}

	//----------------------------------------------------------------------------
	// Obsługa klawiatury
	//----------------------------------------------------------------------------

	private void keyPressedInCombo(final KeyEvent ke){
		final String txt = field.getText();
		final int key = ke.getKeyCode();

		if (key == KeyEvent.VK_ENTER) {
			if(!model.contains(txt)) {
				model.addElement(txt);
				// Natural String order is case-sensitive, so "Zebra" sorts before "apple".
				Collections.sort(model);
				// After Enter the list narrows to entries starting with the entered text, with
				// that text kept in the editor.
				setModel(getSuggestedModel(model, txt), txt);
			}
			hide_flag = true;
		}
		else if (key == KeyEvent.VK_ESCAPE) {
			hide_flag = true;
		}
		else if (key ==KeyEvent.VK_RIGHT) {
			for(int i=0;i<model.size();i++) {
				final String str = model.elementAt(i);
				// This prefix test is case-sensitive, unlike the filter, so with "Apple" stored,
				// "Ap" completes but "ap" does not.
				if (str.startsWith(txt)) {
					// Selection is cleared first so no selected item replaces the completed text.
					setSelectedIndex(-1);
					field.setText(str);
					return;
				}
			}
		}
	}

	private void keyTypedInCombo(KeyEvent ke) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				String txt = field.getText();
				if (txt.length()==0) {
					hidePopup();
					// Clearing the text restores the full list of values.
					setModel(new DefaultComboBoxModel(model), "");
				}
				else {
					DefaultComboBoxModel combo = getSuggestedModel(model, txt);
					if (combo.getSize()==0 || hide_flag) {
						hidePopup();
						// The flag is reset after one use, so only the keystroke that follows
						// Enter or Escape hides the popup.
						hide_flag = false;
					}
					else {
						setModel(combo,txt);
						showPopup();
					}
				}
			}
		});
	}

	//----------------------------------------------------------------------------
	// Metody prywatne
	//----------------------------------------------------------------------------

	private void setModel(DefaultComboBoxModel mdl, String str) {
		setModel(mdl);
		// Changing the model can put its selected item into the editor, so the selection is
		// cleared and the text is written back last.
		setSelectedIndex(-1);
		field.setText(str);
	}

	private static DefaultComboBoxModel getSuggestedModel(List<String> list, String text) {
		DefaultComboBoxModel m = new DefaultComboBoxModel();
		// Both sides are upper-cased for a case-insensitive prefix match, so "ap" matches "Apple"
		// and "APRICOT".
		text = text.toUpperCase();
		for(String s:list){
			if (s.toUpperCase().startsWith(text)) m.addElement(s);
		}
		return m;
	}
}
