/*
 * Shows a modal date-picker dialog whose month grid is redrawn from the mutable selected date. The
 * constructors build the widgets in initialize and then call repaintdays, which fills 42 day
 * buttons with the end of the previous month, the current month and the start of the next month,
 * and records the selected day's cell in selectedbtn. The arrow buttons, the Today button and the
 * arrow keys shift selected and repaint. A cell click or Enter passes a command holding the cell
 * index and a ddMMyyyy date to quit, which stores the result for getDateTime and hides the dialog.
 * Escape hides it without setting a result.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Obsługa kalendarza w Javie
 *
 */
public class JCallendar extends JDialog implements ActionListener {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Shared colours: gray marks cells of the neighbouring months, deepgreen the weekday header
	 * text, and grass the title bar, arrow buttons and the selected day's cell.
	 */
	private static Color		gray				= new Color(100, 100, 100);
	private static Color		deepgreen			= new Color(0, 200, 0);
	private static Color		grass				= new Color(50, 200, 50);

	/**
	 * Date whose month the grid shows; navigation shifts it with addDays and subtractDays and
	 * repaintdays reads it back.
	 */
	private IDateTime			selected			= null;
	/**
	 * Date painted red wherever it appears in the grid and the target of the Today button.
	 */
	private IDateTime			today				= null;
	private JLabel				lblmonth			= null;
	private JLabel				lblyear				= null;
	JPanel						panMain				= null;
	JPanel						panNorth			= null;
	JPanel						panCenter			= null;

	/**
	 * Written only by quit and read by getDateTime; closing with Escape never touches it.
	 */
	IDateTime					returned			= null;
	String						HHmmPart			= null;

	JButton						pgdown				= null;
	JButton						pgup				= null;
	/**
	 * Index in panCenter of the cell that holds selected's day, set by repaintdays; accept and the
	 * arrow-key calculators work from it.
	 */
	private int					selectedbtn			= 0;

	/**
	 * Both dates come from the factory's no-argument call, as two separate objects.
	 */
	JCallendar() {
		super();
		this.selected = TDateTimeFactory.createDateTime();
		this.today = TDateTimeFactory.createDateTime();
		initialize();
	}

	/**
	 * The given date is stored as it is, without a copy, and navigation then works on that object.
	 */
	JCallendar(IDateTime selected) {
		super();
		this.selected = selected;
		this.today = TDateTimeFactory.createDateTime();
		initialize();
	}

	JCallendar(IDateTime selected, IDateTime today) {
		super();
		this.selected = selected;
		this.today = today;
		initialize();
	}

	private void initialize() {
		// kontrola nad wszystkim
		this.setModal(true);
		this.setTitle("Wybór daty");
		this.setBackground(Color.WHITE);
		// ustawienie rozmiaru
		setSize(new Dimension(210, 170));

		// zasadnicza plansza - główny kontener
		panMain = new JPanel(new BorderLayout());
		panMain.setPreferredSize(new Dimension(210, 170));
		panMain.setBackground(Color.WHITE);

		// panel na pokazanie miesiąca i roku
		panNorth = new JPanel(new GridBagLayout());
		// A 7 by 7 grid: components 0 to 6 are the weekday headers and 7 to 48 are 42 day cells,
		// six weeks; repaintdays and selectedbtn rely on these indices.
		panCenter = new JPanel(new GridLayout(7, 7));
		panCenter.setBackground(Color.WHITE);
		lblmonth = new JLabel("miesiąc");
		lblyear = new JLabel("rok");
		lblmonth.setBackground(grass);
		lblmonth.setBackground(grass);
		lblmonth.setForeground(Color.WHITE);
		lblyear.setForeground(Color.WHITE);
		panNorth.setBackground(grass);
		pgdown = new JButton(">");
		pgdown.setBorder(BorderFactory.createEmptyBorder());
		pgdown.setBackground(grass);
		// Moves forward one month by adding the current month's length, which keeps the day number
		// unless the next month is shorter.
		pgdown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int day = selected.getDay();
				selected.addDays(selected.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH));
				// A smaller day means the target month had no such day and the sum spilled over;
				// subtracting it lands on the target month's last day. For example, 31 January
				// plus 31 days gives 3 March, and minus 3 gives 28 February.
				if (selected.getDay() < day)
					selected.subtractDays(selected.getDay());
				repaintdays(true);
			}
		});
		// Day, header and Today buttons are made non-focusable, so keyboard focus and these key
		// bindings live on the two arrow buttons.
		addBtns(pgdown);

		pgup = new JButton("<");
		addBtns(pgup);
		pgup.setBackground(grass);
		pgup.setBorder(BorderFactory.createEmptyBorder());
		pgup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int month = selected.getMonth();
				int year = selected.getYear();
				IDateTime previous = null;
				// The first of the previous month is built only to read that month's length;
				// January wraps to December of the year before, and if creation fails selected
				// itself is used, so its own month's length applies.
				try {
					if (month == 1)
						previous = TDateTimeFactory.createDateTime(year-1, 12, 1);
					else
						previous = TDateTimeFactory.createDateTime(year, month-1, 1);
				} catch (EInvalidDateTimeException e1) {
					// nie wystąpi
					previous = selected;
					e1.printStackTrace();
				}
				// Subtracts the previous month's length, or the current day if larger, so the day
				// never passes the previous month's end. For example, 15 March minus 28 days
				// (non-leap February) gives 15 February.
				selected.subtractDays(Math.max(selected.getDay(), previous.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)));
				repaintdays(true);
			}
		});

		// With the default relative gridx the four parts are placed left to right as <, month,
		// year, >; the labels' weight of 1 against 0.25 gives them most of the spare width.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 0.25;
		cons.gridheight = 1;
		panNorth.add(pgup, cons);
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1;
		cons.gridheight = 1;
		panNorth.add(lblmonth, cons);
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1;
		cons.gridheight = 1;
		panNorth.add(lblyear, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0.25;
		cons.gridheight = 1;
		panNorth.add(pgdown, cons);
		// Weekday headers are plain labels in button form: bold, non-focusable and without
		// listeners.
		JButton newobiect = new JButton("<html><u>Pn</u></html>");
		Font f = new Font(newobiect.getFont().getFontName(), Font.BOLD, newobiect.getFont().getSize());
		newobiect.setFont(f);
		newobiect.setVerticalTextPosition(SwingConstants.CENTER);
		newobiect.setFocusable(false);
		newobiect.setBorder(BorderFactory.createEmptyBorder());
		newobiect.setBackground(Color.WHITE);
		newobiect.setForeground(deepgreen);
		panCenter.add(newobiect);
		newobiect = new JButton("<html><u>Wt</u></html>");
		newobiect.setFont(f);
		newobiect.setVerticalTextPosition(SwingConstants.CENTER);
		newobiect.setFocusable(false);
		newobiect.setBorder(BorderFactory.createEmptyBorder());
		newobiect.setBackground(Color.WHITE);
		newobiect.setForeground(deepgreen);
		panCenter.add(newobiect);
		newobiect = new JButton("<html><u>Śr</u></html>");
		newobiect.setFont(f);
		newobiect.setVerticalTextPosition(SwingConstants.CENTER);
		newobiect.setFocusable(false);
		newobiect.setBorder(BorderFactory.createEmptyBorder());
		newobiect.setBackground(Color.WHITE);
		newobiect.setForeground(deepgreen);
		panCenter.add(newobiect);
		newobiect = new JButton("<html><u>Cz</u></html>");
		newobiect.setFont(f);
		newobiect.setVerticalTextPosition(SwingConstants.CENTER);
		newobiect.setFocusable(false);
		newobiect.setBorder(BorderFactory.createEmptyBorder());
		newobiect.setBackground(Color.WHITE);
		newobiect.setForeground(deepgreen);
		panCenter.add(newobiect);
		newobiect = new JButton("<html><u>Pt</u></html>");
		newobiect.setFont(f);
		newobiect.setVerticalTextPosition(SwingConstants.CENTER);
		newobiect.setFocusable(false);
		newobiect.setBorder(BorderFactory.createEmptyBorder());
		newobiect.setBackground(Color.WHITE);
		newobiect.setForeground(deepgreen);
		panCenter.add(newobiect);
		newobiect = new JButton("<html><u>So</u></html>");
		newobiect.setFont(f);
		newobiect.setVerticalTextPosition(SwingConstants.CENTER);
		newobiect.setFocusable(false);
		newobiect.setBorder(BorderFactory.createEmptyBorder());
		newobiect.setBackground(Color.WHITE);
		newobiect.setForeground(deepgreen);
		panCenter.add(newobiect);
		newobiect = new JButton("<html><u>N</u></html>");
		newobiect.setFont(f);
		newobiect.setVerticalTextPosition(SwingConstants.CENTER);
		newobiect.setFocusable(false);
		newobiect.setBorder(BorderFactory.createEmptyBorder());
		newobiect.setBackground(Color.WHITE);
		newobiect.setForeground(deepgreen);
		panCenter.add(newobiect);
		// Initial texts and commands are just the cell index; the repaintdays call at the end of
		// initialize replaces them with real days before the dialog is shown.
		for (int i = 0; i < 42; i++) {
			final JButton locbtn = new JButton(Integer.toString(i));
			locbtn.setVerticalTextPosition(SwingConstants.CENTER);
			locbtn.setFocusable(false);
			locbtn.setBorder(BorderFactory.createEmptyBorder());
			locbtn.setBackground(Color.WHITE);
			locbtn.setActionCommand(Integer.toString(i));
			locbtn.addActionListener(this);
			locbtn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					locbtn.setBackground(Color.CYAN);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					locbtn.setBackground(Color.WHITE);
				}
			});
			panCenter.add(locbtn);
		}

		JPanel panSouth = new JPanel(new FlowLayout());
		panSouth.setBackground(Color.WHITE);
		// The label is built once from today; pressing the button puts a copy of today into
		// selected.
		JButton btnToday = new JButton("Dziś: " + today.toStringFormatted("yyyy-MM-dd"));
		btnToday.setFocusable(false);
		btnToday.setBackground(Color.WHITE);
		btnToday.setBorder(BorderFactory.createEmptyBorder());
		btnToday.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A copy, so the in-place day shifts that navigation makes on selected do not also
				// move today.
				selected = today.duplicate();
				repaintdays(true);
			}
		});
		panSouth.add(btnToday);

		panMain.add(panCenter, BorderLayout.CENTER);
		panMain.add(panNorth, BorderLayout.NORTH);
		panMain.add(panSouth, BorderLayout.SOUTH);
		add(panMain);

		repaintdays(true);
	}

	/**
	 * kalkulator wartości w górę
	 */
	int returnUp() {
		// Returns the cell one row up, seven indices lower, which handlNextSelected turns into a
		// shift of seven days back; the index may fall outside 7 to 48, as only its difference
		// from selectedbtn is used, so stepping above the top row reaches the previous month.
		if (selectedbtn <= 13)
			return selectedbtn - 7;
		else
			return selectedbtn - 7;
	}

	int returnDown() {
		// One row down, seven indices higher, meaning one week later.
		if (selectedbtn >= 42)
			return selectedbtn + 7;
		else
			return selectedbtn + 7;
	}

	int returnLeft() {
		// One cell left, meaning the day before, even across the start of a row.
		if (selectedbtn == 7)
			return selectedbtn - 1;
		else
			return selectedbtn - 1;
	}

	int returnRight() {
		// One cell right, meaning the day after.
		if (selectedbtn == 48)
			return selectedbtn + 1;
		else
			return selectedbtn + 1;
	}

	/**
	 * ustawianie przycisków dla klawiatury
	 *
	 * @param but
	 *            - przycisk, do którego podpinana jest obsługa klawiatury
	 */
	void addBtns(JButton but) {
		but.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // The codes are the AWT virtual keys: 27 Escape hides without a result, 10 Enter
                // accepts the selected cell, and 38, 40, 39 and 37 are the up, down, right and
                // left arrows.
                switch (e.getKeyCode()) {
                  case 27: setVisible(false); 
                  break; 
                  case 10: accept(); setVisible(false); 
                  break;
                  case 38: handlNextSelected(returnUp());
                  break; 
                  case 40: handlNextSelected(returnDown()); 
                  break; 
                  case 39: handlNextSelected(returnRight()); 
                  break; 
                  case 37: handlNextSelected(returnLeft()); 
                }
            }
		});
	}

	/**
	 * Adjacent cells hold consecutive dates, so the index difference equals the day difference;
	 * the repaint then moves the highlight and updates selectedbtn.
	 */
	void handlNextSelected(int b) {
		// podłączenie klawiatury
		selected.addDays(b - selectedbtn);
		repaintdays(true);
	}

	/**
	 * zwraca liczbę dnia tygodnia wg oznaczeń java.util.calendar
	 *
	 * @return numer dnia tygodnia wg java.util.calendar
	 */
	int getDayOfWeekOfFirstDay(IDateTime date) {
		// Works on a copy so the caller's date is not moved to the 1st; if setDate fails, the
		// copy's own weekday is returned unchanged.
		IDateTime copy = date.duplicate();
		try {
			copy.setDate(copy.getYear(), copy.getMonth(), 1);
		} catch (EInvalidDateTimeException e) {
			// nie powinno wystąpić
		}
		return copy.getDayInWeek();
	}

	/**
	 *
	 * sama sobie odświeża ten kalendarz.
	 *
	 * @param resetbackground
	 *            - czy resertowac kolory?
	 */
	@SuppressWarnings("unused")
	void repaintdays(boolean resetbackground) {
		//ustaw napisy z miesiącem i latem
		lblmonth.setText(selected.toStringFormatted("MMMMMMMMMMMMMMM"));
		lblyear.setText(selected.toStringFormatted("yyyy"));
		int maxInThisMonth = selected.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
		// below and up are used only for their month and year. Going back day plus 5 days lands
		// five days before the 1st, in the previous month; going forward to the month's last day
		// plus 5 lands on the 5th of the next month.
		IDateTime below = selected.duplicate();
		IDateTime up = selected.duplicate();
		below.subtractDays(below.getDay() + 5);
		up.addDays(maxInThisMonth - up.getDay() + 5);
		// Length of the previous month, the last number shown in the leading gray cells.
		int max2 = below.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
		int weekstart = this.getDayOfWeekOfFirstDay(selected);
		// Maps Sunday to 7 and lowers every other value by one; the result is the number of
		// previous-month cells placed before day 1.
		if (weekstart == Calendar.SUNDAY)
			weekstart = 7;
		else
			weekstart--;
		int i = 7;
		int selectedbackground = 0;

		// końcówka poprzedniego miesiąca
		for (i = 7; i < weekstart + 7; i++) {
			JButton lblObject = (JButton) panCenter.getComponent(i);
			int labelday = max2 - (weekstart + 7 - i - 1);

			IDateTime onthatdate = null;
			try {
				onthatdate = TDateTimeFactory.createDateTime(below.getYear(), below.getMonth(), labelday);
			} catch (EInvalidDateTimeException e) {
			}
			// The command is the cell index padded to two digits followed by eight date digits, so
			// quit can cut it at fixed positions 0 to 2 and 2 to 10.
			if (i < 10)
				lblObject.setActionCommand("0" + Integer.toString(i) + onthatdate.toStringFormatted("ddMMyyyy"));
			else
				lblObject.setActionCommand(Integer.toString(i) + onthatdate.toStringFormatted("ddMMyyyy"));
			lblObject.setForeground(gray);
			if (resetbackground)
				lblObject.setBackground(Color.WHITE);
			if ((below.getYear() == today.getYear()) && (below.getMonth() == today.getMonth()) && (labelday == today.getDay())) {
				lblObject.setForeground(Color.RED);
			}
			lblObject.setText(Integer.toString(labelday));
		}

		// dni bieżącego miesiąca
		for (int c = 0; c < maxInThisMonth; c++) {
			JButton lblObject = (JButton) panCenter.getComponent(i);
			int labelday = c + 1;
			lblObject.setForeground(Color.BLACK);
			IDateTime onthatdate = null;
			try {
				onthatdate = TDateTimeFactory.createDateTime(selected.getYear(), selected.getMonth(), labelday);
			} catch (EInvalidDateTimeException e) {
			}
			if (i < 10)
				lblObject.setActionCommand("0" + Integer.toString(i) + onthatdate.toStringFormatted("ddMMyyyy"));
			else
				lblObject.setActionCommand(Integer.toString(i) + onthatdate.toStringFormatted("ddMMyyyy"));
			if (resetbackground)
				lblObject.setBackground(Color.WHITE);
			if ((this.selected.getYear() == today.getYear()) && (this.selected.getMonth() == today.getMonth())
					&& (labelday == today.getDay())) {
				lblObject.setForeground(Color.RED);
			}
			// The highlight and selectedbtn are set only when backgrounds are reset; every call
			// shown passes true.
			if (labelday == selected.getDay() && resetbackground) {
				lblObject.setBackground(grass);
				selectedbtn = i;
			}
			i++;
			lblObject.setText(Integer.toString(c + 1));
		}
		// okres poza miesiącem
		for (int c = 1; i != 49; i++, c++) {
			JButton lblObject = (JButton) panCenter.getComponent(i);
			int labelday = c;
			IDateTime onthatdate = null;
			try {
				onthatdate = TDateTimeFactory.createDateTime(up.getYear(), up.getMonth(), labelday);
			} catch (EInvalidDateTimeException e) {
			}
			if (i < 10)
				lblObject.setActionCommand("0" + Integer.toString(i) + onthatdate.toStringFormatted("ddMMyyyy"));
			else
				lblObject.setActionCommand(Integer.toString(i) + onthatdate.toStringFormatted("ddMMyyyy"));
			if (resetbackground)
				lblObject.setBackground(Color.WHITE);
			lblObject.setForeground(gray);
			if ((up.getYear() == today.getYear()) && (up.getMonth() == today.getMonth()) && (labelday == today.getDay())) {
				lblObject.setForeground(Color.RED);
			}
			lblObject.setText(Integer.toString(c));
		}
	}

	void accept() {
		// Reuses the selected cell's command, so Enter behaves like a click on that cell.
		String s = ((JButton) panCenter.getComponent(selectedbtn)).getActionCommand();
		quit(s);
	}

	/**
	 * wszystkie komendy z działaniem kalendarza zbiegają się w tej metodzie
	 * 
	 * @param s2
	 *            - komenda przycisku: numer przycisku i data w formacie ddMMyyyy
	 */
	void quit(String s2) {
		IDateTime d = null;
		int newdate = Integer.parseInt(s2.substring(0, 2)) + 7;
		try {
			// The stored date digits are joined with selected's hour and minute, so the result
			// keeps selected's time of day; if parsing fails, d stays null.
			d = TDateTimeFactory.createDateTime("ddMMyyyyHHmm", s2.substring(2, 10)+ selected.toStringFormatted("HHmm"));
		} catch (EInvalidDateTimeException e) {
		}
		handlNextSelected(newdate);
		setVisible(false);
		returned = d;
	}

	public IDateTime getDateTime() {
		// Null until a date is picked; cancelling with Escape keeps whatever value was there
		// before.
		return returned;
	}

	/**
	 * All 42 day cells register the dialog as their listener, so a click passes that cell's
	 * command to quit.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		quit(command);
	}
}
