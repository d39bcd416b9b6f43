/*
 * Dialog for choosing a date period from five options: all, today, the last N days, from a date
 * until today, or a range between two dates. Picking a radio button enables only the inputs that
 * option uses. In the constructor the dialog registers itself with the KeyboardFocusManager so
 * Escape, Enter, Up and Down act on it, and onCancel removes it again. On commit it builds a
 * period for every option, closes, and then hands the selected period to the listener set through
 * setPerionSelection. Which option starts selected depends on the period type of selectPerion.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import pl.com.galnolix.utilities.datetime.IDatePeriod;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class DatePeriodDialog extends JDialogExtended implements KeyEventDispatcher {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Receives the chosen period; onCommit calls it only after the dialog has been disposed.
	 */
	public interface IPeriodSelectionListener {
		public void periodSet(IDatePeriod selectPerion);		
	}
		
	private JRadioButton all;
	private ButtonGroup buttonGroup;
	private JDateTimePicker date1;
	private JDateTimePicker date2a;
	private JDateTimePicker date2b;
	private JLabel date1Label;
	private JLabel daysLabel;
	private JSpinner daysDiff;
	private JRadioButton daysBack;
	private JRadioButton multipleDate;
	private JRadioButton singleDate;
	private JRadioButton today;
	/**
	 * When null, onCommit builds the periods but passes none on.
	 */
	private IPeriodSelectionListener perionSelection = null;
	/**
	 * Created by the factory with no arguments; only its period type is read, in create, to pick
	 * the option selected at start.
	 */
	private IDatePeriod selectPerion = TDateTimeFactory.createDateTimePeriod();

	/**
	 * Create the dialog without an owner.
	 */
	public DatePeriodDialog() {
		this(null);
	}

	/**
	 * Create the dialog; it is modal when an owner is given.
	 * 
	 * @param owner
	 *            Owner window.
	 */
	public DatePeriodDialog(Window owner) {
		super(owner);
		// Modal only with an owner; the no-argument constructor passes null, giving a modeless
		// dialog.
		if (owner != null) {
			setModal(true);
		}

		setTitle("Wybierz datę");
		// create must run before packAndCenter so the layout has components to size.
		create();
		packAndCenter();
		// Must be undone on every close path; onCancel does it, and onCommit and the title-bar
		// close button go through onCancel.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onCancel();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// While registered, this dispatcher sees key events for the whole application, not just
		// this dialog, and returning true stops further dispatch. So these four keys never reach
		// the spinner or pickers. Only KEY_PRESSED matches, so the matching key releases pass
		// through unchanged.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE && e.getID() == KeyEvent.KEY_PRESSED) {
			onCancel();
			return true;
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_PRESSED) {
			onCommit();
			return true;
		} else if (e.getKeyCode() == KeyEvent.VK_UP && e.getID() == KeyEvent.KEY_PRESSED) {
			onUp();
			return true;
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN && e.getID() == KeyEvent.KEY_PRESSED) {
			onDown();
			return true;
		}
		return false;
	}

	/**
	 * A later call replaces the earlier listener; null turns notification off.
	 */
	public void setPerionSelection(IPeriodSelectionListener listener) {
		perionSelection = listener;
	}

	/**
	 * Lays out a grid with the radio buttons in column 0, rows 0 to 4, and each option's inputs
	 * and labels in columns 1 and 2 of the same row. It ends by seeding default values and
	 * clicking the option matching selectPerion.
	 */
	private void create() {
		final JPanel panel = new JPanel(new GridBagLayout());

		buttonGroup = new ButtonGroup();
		all = new JRadioButton();
		today = new JRadioButton();
		daysBack = new JRadioButton();
		singleDate = new JRadioButton();
		multipleDate = new JRadioButton();
		daysDiff = new JSpinner();

		// Date-only pickers with their picker button hidden.
		date1 = new pl.com.galnolix.utilities.swing.fields.JDateTimePicker(JDateTimePicker.PickerType.Date);
		date2a = new pl.com.galnolix.utilities.swing.fields.JDateTimePicker(JDateTimePicker.PickerType.Date);
		date2b = new pl.com.galnolix.utilities.swing.fields.JDateTimePicker(JDateTimePicker.PickerType.Date);
		date1.getDateBtn().setVisible(false);
		date2a.getDateBtn().setVisible(false);
		date2b.getDateBtn().setVisible(false);

		date1Label = new JLabel();
		daysLabel = new JLabel();

		// A 14-point version of the default label font, used for every control and both buttons.
		Font font = new JLabel().getFont().deriveFont((float) 14.0);
		all.setFont(font);
		today.setFont(font);
		daysBack.setFont(font);
		singleDate.setFont(font);
		multipleDate.setFont(font);
		daysDiff.setFont(font);
		date1.setFont(font);
		date2a.setFont(font);
		date2b.setFont(font);
		date1Label.setFont(font);
		daysLabel.setFont(font);

		buttonGroup.add(all);
		all.setText("WSZYSTKIE");
		// Each option's listener first disables all inputs through disableSpinner, then re-enables
		// only its own. So after any click, at most the selected option's inputs are editable.
		all.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
			}
		});
		GridBagConstraints gbc_all = new GridBagConstraints();
		// Inset of 5 pixels on every side, shared by all cells.
		int ip = 5;
		gbc_all.fill = GridBagConstraints.BOTH;
		gbc_all.insets = new Insets(ip, ip, ip, ip);
		// gbc_all keeps the default relative grid position, which places it in the first cell,
		// above today in row 1.
		panel.add(all, gbc_all);

		buttonGroup.add(today);
		today.setText("DZISIEJSZE");
		today.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
			}
		});
		GridBagConstraints gbc_today = new GridBagConstraints();
		gbc_today.gridx = 0;
		gbc_today.gridy = 1;
		gbc_today.fill = GridBagConstraints.BOTH;
		gbc_today.insets = new Insets(ip, ip, ip, ip);
		panel.add(today, gbc_today);

		buttonGroup.add(daysBack);
		daysBack.setText("Z OSTATNICH");
		daysBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
				daysDiff.setEnabled(true);
			}
		});
		GridBagConstraints gbc_daysBack = new GridBagConstraints();
		gbc_daysBack.gridx = 0;
		gbc_daysBack.gridy = 2;
		gbc_daysBack.fill = GridBagConstraints.BOTH;
		gbc_daysBack.insets = new Insets(ip, ip, ip, ip);
		panel.add(daysBack, gbc_daysBack);

		buttonGroup.add(singleDate);
		singleDate.setText("OD DATY");
		singleDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
				date1.setEnabled(true);
			}
		});
		GridBagConstraints gbc_singleDate = new GridBagConstraints();
		gbc_singleDate.gridx = 0;
		gbc_singleDate.gridy = 3;
		gbc_singleDate.fill = GridBagConstraints.BOTH;
		gbc_singleDate.insets = new Insets(ip, ip, ip, ip);
		panel.add(singleDate, gbc_singleDate);

		buttonGroup.add(multipleDate);
		multipleDate.setText("Z OKRESU");
		multipleDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
				date2a.setEnabled(true);
				date2b.setEnabled(true);
			}
		});
		GridBagConstraints gbc_multipleDate = new GridBagConstraints();
		gbc_multipleDate.gridx = 0;
		gbc_multipleDate.gridy = 4;
		gbc_multipleDate.fill = GridBagConstraints.BOTH;
		gbc_multipleDate.insets = new Insets(ip, ip, ip, ip);
		panel.add(multipleDate, gbc_multipleDate);

		// Starts at 1 with minimum 0, no maximum and step 1; the value is replaced by 7 near the
		// end of create.
		daysDiff.setModel(new SpinnerNumberModel(1, 0, null, 1));
		daysDiff.setMinimumSize(new Dimension(120, 30));
		daysDiff.setPreferredSize(new Dimension(120, 30));
		GridBagConstraints gbc_spinner = new GridBagConstraints();
		gbc_spinner.gridx = 1;
		gbc_spinner.gridy = 2;
		gbc_spinner.fill = GridBagConstraints.BOTH;
		gbc_spinner.insets = new Insets(ip, ip, ip, ip);
		panel.add(daysDiff, gbc_spinner);

		date1.setMinimumSize(new Dimension(120, 30));
		date1.setPreferredSize(new Dimension(120, 30));
		GridBagConstraints gbc_date1 = new GridBagConstraints();
		gbc_date1.gridx = 1;
		gbc_date1.gridy = 3;
		gbc_date1.fill = GridBagConstraints.BOTH;
		gbc_date1.insets = new Insets(ip, ip, ip, ip);
		panel.add(date1, gbc_date1);

		date2a.setMinimumSize(new Dimension(120, 30));
		date2a.setPreferredSize(new Dimension(120, 30));
		GridBagConstraints gbc_date2a = new GridBagConstraints();
		gbc_date2a.gridx = 1;
		gbc_date2a.gridy = 4;
		gbc_date2a.fill = GridBagConstraints.BOTH;
		gbc_date2a.insets = new Insets(ip, ip, ip, ip);
		panel.add(date2a, gbc_date2a);

		date2b.setPreferredSize(new Dimension(120, 30));
		GridBagConstraints gbc_date2b = new GridBagConstraints();
		gbc_date2b.gridx = 2;
		gbc_date2b.gridy = 4;
		gbc_date2b.fill = GridBagConstraints.BOTH;
		gbc_date2b.insets = new Insets(ip, ip, ip, ip);
		panel.add(date2b, gbc_date2b);

		// Sits at column 2, row 3, after date1, so the single-date row reads option, date, label.
		date1Label.setText("DO DZISIAJ");
		GridBagConstraints gbc_lblDniTemu = new GridBagConstraints();
		gbc_lblDniTemu.gridx = 2;
		gbc_lblDniTemu.gridy = 3;
		gbc_lblDniTemu.fill = GridBagConstraints.BOTH;
		gbc_lblDniTemu.insets = new Insets(ip, ip, ip, ip);
		panel.add(date1Label, gbc_lblDniTemu);

		daysLabel.setText("DNI");
		GridBagConstraints gbc_lblDzie = new GridBagConstraints();
		gbc_lblDzie.gridx = 2;
		gbc_lblDzie.gridy = 2;
		gbc_lblDzie.fill = GridBagConstraints.BOTH;
		gbc_lblDzie.insets = new Insets(ip, ip, ip, ip);
		panel.add(daysLabel, gbc_lblDzie);

		JButton cancel = new JButton();
		// HTML text shows the shortcut key in blue after the caption.
		cancel.setText("<html>ANULUJ <font color='#1010FF'>esc</font></html>");
		cancel.setFont(font);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});

		JButton commit = new JButton();
		commit.setText("<html>WYBIERZ <font color='#1010FF'>enter</font></html>");
		commit.setFont(font);
		commit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCommit();
			}
		});

		JPanel panel_1 = new JPanel();
		panel_1.add(commit);
		panel_1.add(cancel);

		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(panel_1, BorderLayout.SOUTH);

		// Defaults are 7 days back, with date1 and date2a set to seven days before now and date2b
		// set to now. For example, if now is the 20th, the range runs from the 13th to the 20th.
		daysDiff.setValue(7);
		IDateTime date = TDateTimeFactory.createDateTime();
		date.subtractDays(7);
		date1.setDateTime(date);
		date = TDateTimeFactory.createDateTime();
		date.subtractDays(7);
		date2a.setDateTime(date);
		date2b.setDateTime(TDateTimeFactory.createDateTime());
		
		// doClick fires the action listener, so the enabling logic runs as if clicked. If the type
		// matches no case, no option is selected and every input stays enabled.
		switch (selectPerion.getPeriodType()) {
		case ALL:
			all.doClick();
			break;
		case BEGIN_AND_END:
			multipleDate.doClick();
			break;
		case DAYS_BACK:
			daysBack.doClick();
			break;
		case START_DAY:
			singleDate.doClick();
			break;
		case TODAY:
			today.doClick();
			break;
		default:
			break;
		}		
	}

	/**
	 * Disables all four inputs; callers re-enable the ones that belong to their option.
	 */
	private void disableSpinner() {
		date1.setEnabled(false);
		date2a.setEnabled(false);
		date2b.setEnabled(false);
		daysDiff.setEnabled(false);
	}

	/**
	 * The dispatcher is removed before dispose; otherwise it would keep consuming keys after the
	 * dialog closes and keep the dialog referenced.
	 */
	private void onCancel() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
		dispose();
	}

	/**
	 * All five candidates are built from the current input values before the dialog closes, with
	 * array index matching option order. The spinner value goes through its text, so 7 becomes "7"
	 * and then 7. "Today" uses the factory's no-argument period. onCancel runs before the
	 * listener, so the listener is called after dispose.
	 */
	private void onCommit() {
		IDatePeriod iperiods[] = new IDatePeriod[5];
		iperiods[0] = TDateTimeFactory.createDateTimePeriod(IDatePeriod.PeriodType.ALL);
		iperiods[1] = TDateTimeFactory.createDateTimePeriod();
		iperiods[2] = TDateTimeFactory.createDateTimePeriod(Integer.parseInt(daysDiff.getValue().toString()), IDatePeriod.PeriodType.DAYS_BACK);
		iperiods[3] = TDateTimeFactory.createDateTimePeriod(0, IDatePeriod.PeriodType.START_DAY, date1.getDateTime());
		iperiods[4] = TDateTimeFactory.createDateTimePeriod(0, IDatePeriod.PeriodType.BEGIN_AND_END, date2a.getDateTime(), date2b.getDateTime());
		onCancel();
		if (perionSelection != null) {
			// Options are tested in display order; the ButtonGroup allows at most one selected,
			// and if none is, no period is passed on.
			if (all.isSelected())
				perionSelection.periodSet(iperiods[0]);
			else if (today.isSelected())
				perionSelection.periodSet(iperiods[1]);
			else if (daysBack.isSelected())
				perionSelection.periodSet(iperiods[2]);
			else if (singleDate.isSelected())
				perionSelection.periodSet(iperiods[3]);
			else if (multipleDate.isSelected())
				perionSelection.periodSet(iperiods[4]);
		}
	}

	/**
	 * Moves the selection one row down, wrapping from multipleDate back to all; with nothing
	 * selected it does nothing.
	 */
	private void onDown() {
		if (all.isSelected())
			today.doClick();
		else if (today.isSelected())
			daysBack.doClick();
		else if (daysBack.isSelected())
			singleDate.doClick();
		else if (singleDate.isSelected())
			multipleDate.doClick();
		else if (multipleDate.isSelected())
			all.doClick();
	}

	/**
	 * Mirror of onDown: moves up one row, wrapping from all to multipleDate.
	 */
	private void onUp() {
		if (all.isSelected())
			multipleDate.doClick();
		else if (today.isSelected())
			all.doClick();
		else if (daysBack.isSelected())
			today.doClick();
		else if (singleDate.isSelected())
			daysBack.doClick();
		else if (multipleDate.isSelected())
			singleDate.doClick();
	}

}
