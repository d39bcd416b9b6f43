/*
 * A panel that pairs a date text field with a drop-down button. Pressing the button opens a modal
 * calendar editor seeded with the field's parsed value, then copies the calendar's value back into
 * the field once the dialog closes. setDate, setIDateTime and getDateTime pass values straight to
 * and from the field. An invalid year, month and day is replaced by the factory default.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDatePicker extends JPanel {

	static final long serialVersionUID = 1L;

	private TDateTimeEditField date = null;

	private TIconedKeyButton btn = null;

	/** lokalna deklaracja UiToolkit */
	private IUiToolkit locUiToolkit = null;

	/** konstruktor */
	public TDatePicker() {
		// SpringLayout is needed because makeCompactGrid in the other constructor positions the
		// children with spring constraints.
		super(new SpringLayout());
	}

	/** Kontruktor */
	public TDatePicker(IUiToolkit prmUiToolkit) {
		this();
		this.locUiToolkit = prmUiToolkit;
		// The message callback is a no-op, so when the field's verifier rejects text it restores
		// the last valid value without telling the user.
		date = new TDateTimeEditField(new TDateTimeEditField.IDisplayMessage() {
			public void displayMessage(String title, String msg) {
			}
		});
		// The field starts with the factory's default value, the same one setDate falls back to.
		IDateTime localDateTime = TDateTimeFactory.createDateTime();
		date.setDateTime(localDateTime);

		btn = locUiToolkit.createIconedKeyButtonWithScale(TCommonIconResource.CURSOR_DOWN, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 35);
		btn.setBorder(BorderFactory.createEmptyBorder());
		btn.setBackground(Color.WHITE);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TVECalendar cal = null;
				try {
					cal = new TVECalendar(locUiToolkit, getDateTime());
				} catch (EInvalidDateTimeException ex) {
				}
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(cal, true);
				date.setDateTime(cal.getDateTime());
			}
		});
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		date.setBorder(BorderFactory.createEmptyBorder());
		date.setColumns(6);
		add(date);
		add(btn);
		// The grid is laid out as one row with one column per child, here the field and the
		// button, with no padding.
		TSpringUtilities.makeCompactGrid(this, 1, this.getComponentCount(), 0, 0, 0, 0);
	}

	/** Zwraca datę w obiekcie IDateTime */
	public IDateTime getDateTime() throws EInvalidDateTimeException {
		// The field parses its current text with its date pattern and throws if the text does not
		// form a valid date.
		return date.getDateTime();
	}

	/**
	 * Ustawia datę
	 * @param paramYear Rok
	 * @param paramMonth miesiąc
	 * @param paramDay dzień miesiąca
	 */

	public void setDate(int paramYear, int paramMonth, int paramDay) {
		try {
			date.setDateTime(TDateTimeFactory.createDateTime(paramYear, paramMonth, paramDay));
		} catch (EInvalidDateTimeException e) {
			date.setDateTime(TDateTimeFactory.createDateTime());
		}
	}

	/**
	 * Ustawia datę na datę z obiektu IDateTime
	 */
	public void setIDateTime(IDateTime idt) {
		date.setDateTime(idt);
	}

	/** Metoda zaległa. Do nie stosowania, używamy setIDateTime */
	@Deprecated
	public void setText(String arg0) {
		date.setText(arg0);
	}

}
