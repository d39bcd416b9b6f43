/*
 * Implements a modal date-picker dialog with a header (previous/next buttons, month and year
 * labels), a 7x7 grid and a button that jumps to today. Every navigation changes the shared
 * selected date in place and calls repaintdays. repaintdays relabels the 42 day cells with
 * trailing previous-month, current-month and leading next-month days, writes each cell's index and
 * date into its action command, and records selectedbtn. Clicking a day, or pressing Enter on a
 * header button, calls quit, which parses a command into returned for getDateTime to read after
 * the dialog hides.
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

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class JCallendar extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static Color gray = new Color(100, 100, 100);
	private static Color deepgreen = new Color(0, 200, 0);
	private static Color grass = new Color(50, 200, 50);
	/**
	 * Date being browsed; navigation mutates this object rather than replacing it, except the
	 * today button.
	 */
	private IDateTime selected = null;
	private IDateTime today = null;
	private JLabel lblmonth = null;
	private JLabel lblyear = null;
	JPanel panMain = null;
	JPanel panNorth = null;
	JPanel panCenter = null;
	/**
	 * Stays null until a day is chosen.
	 */
	IDateTime returned = null;
	String HHmmPart = null;
	JButton pgdown = null;
	JButton pgup = null;
	/**
	 * Grid component index (7..48) of the highlighted day, set by repaintdays and used as the
	 * origin for keyboard moves.
	 */
	private int selectedbtn = 0;

	JCallendar() {
		super();
		selected = TDateTimeFactory.createDateTime();
		today = TDateTimeFactory.createDateTime();
		initialize();
	}

	/**
	 * Stores the caller's object itself, so browsing changes that object's date.
	 */
	JCallendar(IDateTime selectedday) {
		super();
		selected = selectedday;
		today = TDateTimeFactory.createDateTime();
		initialize();
	}

	JCallendar(IDateTime selectedday, IDateTime today) {
		super();
		selected = selectedday;
		this.today = today;
		initialize();
	}

	private void initialize() {
		// Being modal, setVisible(true) blocks until the dialog is hidden, after which getDateTime
		// can be read.
		setModal(true);
		setTitle(Messages.getInstance().getString("JCallendar.Wybor_daty"));
		setBackground(Color.WHITE);
		setSize(new Dimension(210, 170));
		panMain = new JPanel(new BorderLayout());
		panMain.setPreferredSize(new Dimension(210, 170));
		panMain.setBackground(Color.WHITE);
		panNorth = new JPanel(new GridBagLayout());
		// 49 cells: weekday headers take indices 0-6 and day buttons 7-48; repaintdays,
		// selectedbtn and the action commands all rely on this indexing.
		panCenter = new JPanel(new GridLayout(7, 7));
		panCenter.setBackground(Color.WHITE);

		lblmonth = new JLabel(Messages.getInstance().getString("JCallendar.Miesiac"));
		lblyear = new JLabel(Messages.getInstance().getString("JCallendar.Rok"));
		lblmonth.setBackground(grass);
		lblmonth.setBackground(grass);
		lblmonth.setForeground(Color.WHITE);
		lblyear.setForeground(Color.WHITE);
		panNorth.setBackground(grass);

		pgdown = new JButton(">");
		pgdown.setBorder(BorderFactory.createEmptyBorder());
		pgdown.setBackground(grass);
		pgdown.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Moves forward by the length of the current month, so the day of month stays the
				// same unless the next month is shorter; then its last day is taken.
				int day = selected.getDay();
				selected.addDays(selected.getCalendar().getActualMaximum(
						Calendar.DAY_OF_MONTH));
				if (selected.getDay() < day)
					selected.subtractDays(selected.getDay());
				repaintdays(true);
			}

		});
		// Only the two header buttons get key handling, since the day and heading buttons are made
		// non-focusable.
		addBtns(pgdown);

		pgup = new JButton("<");
		addBtns(pgup);
		pgup.setBackground(grass);
		pgup.setBorder(BorderFactory.createEmptyBorder());

		pgup.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				int month = selected.getMonth();
				int year = selected.getYear();
				IDateTime dt = null;
				try {
					if (month == 1) {
						dt = TDateTimeFactory.createDateTime(year - 1, 12, 1);
					} else {
						dt = TDateTimeFactory.createDateTime(year,
								(month - 1), 1);
					}
				} catch (EInvalidDateTimeException e1) {
					dt = selected;
					e1.printStackTrace();
				}
				// E.g. 15 March with a 28-day February subtracts max(15, 28) = 28, giving 15
				// February; 31 March subtracts 31, giving 28 February. If building the first of
				// the previous month fails, selected's own month length is used.
				selected.subtractDays(Math.max(selected.getDay(), dt.getCalendar().getActualMaximum(
						Calendar.DAY_OF_MONTH)));
				repaintdays(true);
			}
		});
		GridBagConstraints gridconstr = new GridBagConstraints();
		gridconstr.fill = GridBagConstraints.BOTH;
		gridconstr.weightx = 0.25;
		gridconstr.gridheight = 1;
		panNorth.add(pgup, gridconstr);
		gridconstr.fill = GridBagConstraints.BOTH;
		gridconstr.weightx = 1.;
		gridconstr.gridheight = 1;
		panNorth.add(lblmonth, gridconstr);
		gridconstr.fill = GridBagConstraints.BOTH;
		gridconstr.weightx = 1.;
		gridconstr.gridheight = 1;
		panNorth.add(lblyear, gridconstr);
		gridconstr.fill = GridBagConstraints.NONE;
		gridconstr.weightx = 0.25;
		gridconstr.gridheight = 1;
		panNorth.add(pgdown, gridconstr);

		JButton pon = new JButton(Messages.getInstance().getString("JCallendar.Pn"));
		Font font = new Font(pon.getFont().getFontName(), Font.BOLD, pon
				.getFont().getSize());
		pon.setFont(font);
		pon.setVerticalTextPosition(AbstractButton.CENTER);
		pon.setFocusable(false);
		pon.setBorder(BorderFactory.createEmptyBorder());
		pon.setBackground(Color.WHITE);
		pon.setForeground(deepgreen);
		panCenter.add(pon);

		JButton wt = new JButton(Messages.getInstance().getString("JCallendar.Wt"));
		wt.setFont(font);
		wt.setVerticalTextPosition(AbstractButton.CENTER);
		wt.setFocusable(false);
		wt.setBorder(BorderFactory.createEmptyBorder());
		wt.setBackground(Color.WHITE);
		wt.setForeground(deepgreen);
		panCenter.add(wt);

		JButton sr = new JButton(Messages.getInstance().getString("JCallendar.Sr"));
		sr.setFont(font);
		sr.setVerticalTextPosition(AbstractButton.CENTER);
		sr.setFocusable(false);
		sr.setBorder(BorderFactory.createEmptyBorder());
		sr.setBackground(Color.WHITE);
		sr.setForeground(deepgreen);
		panCenter.add(sr);

		JButton cz = new JButton(Messages.getInstance().getString("JCallendar.Cz"));
		cz.setFont(font);
		cz.setVerticalTextPosition(AbstractButton.CENTER);
		cz.setFocusable(false);
		cz.setBorder(BorderFactory.createEmptyBorder());
		cz.setBackground(Color.WHITE);
		cz.setForeground(deepgreen);
		panCenter.add(cz);

		JButton pt = new JButton(Messages.getInstance().getString("JCallendar.Pt"));
		pt.setFont(font);
		pt.setVerticalTextPosition(AbstractButton.CENTER);
		pt.setFocusable(false);
		pt.setBorder(BorderFactory.createEmptyBorder());
		pt.setBackground(Color.WHITE);
		pt.setForeground(deepgreen);
		panCenter.add(pt);

		JButton sob = new JButton(Messages.getInstance().getString("JCallendar.So"));
		sob.setFont(font);
		sob.setVerticalTextPosition(AbstractButton.CENTER);
		sob.setFocusable(false);
		sob.setBorder(BorderFactory.createEmptyBorder());
		sob.setBackground(Color.WHITE);
		sob.setForeground(deepgreen);
		panCenter.add(sob);

		JButton nd = new JButton(Messages.getInstance().getString("JCallendar.N"));
		nd.setFont(font);
		nd.setVerticalTextPosition(AbstractButton.CENTER);
		nd.setFocusable(false);
		nd.setBorder(BorderFactory.createEmptyBorder());
		nd.setBackground(Color.WHITE);
		nd.setForeground(deepgreen);
		panCenter.add(nd);

		// Day buttons occupy indices 7-48; their text and action commands are placeholders until
		// repaintdays overwrites them.
		for (int n = 0; n < 42; n++) {
			final JButton locbtn = new JButton(Integer.toString(n));
			locbtn.setVerticalTextPosition(AbstractButton.CENTER);
			locbtn.setFocusable(false);
			locbtn.setBorder(BorderFactory.createEmptyBorder());
			locbtn.setBackground(Color.WHITE);
			locbtn.setActionCommand(Integer.toString(n));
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
		final JButton btnToday = new JButton("Dzi\u015b: " + today.toStringFormatted("yyyy-MM-dd"));
		btnToday.setFocusable(false);
		btnToday.setBackground(Color.WHITE);
		btnToday.setBorder(BorderFactory.createEmptyBorder());
		btnToday.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies today, so later in-place navigation cannot alter it.
				selected = today.duplicate();
				repaintdays(true);
			}
		});
		panSouth.add(btnToday);

		panMain.add(panCenter, BorderLayout.CENTER);
		panMain.add(panNorth, BorderLayout.NORTH);
		panMain.add(panSouth, BorderLayout.SOUTH);
		add(panMain);
		// Must run after all 49 cells are added, because repaintdays fetches buttons by index.
		repaintdays(true);
	}

	/**
	 * Index one row up; handlNextSelected turns the index change into a day change, so this is 7
	 * days earlier, possibly in another month.
	 */
	int returnUp() {
		if (selectedbtn <= 13) {
			return selectedbtn - 7;
		} else
			return selectedbtn - 7;
	}

	int returnDown() {
		if (selectedbtn >= 42) {
			return selectedbtn + 7;
		} else
			return selectedbtn + 7;
	}

	int returnLeft() {
		if (selectedbtn == 7) {
			return ((selectedbtn) - 1);
		} else
			return selectedbtn - 1;
	}

	int returnRight() {
		if (selectedbtn == 48) {
			return (selectedbtn + 1);
		} else
			return selectedbtn + 1;
	}

	/**
	 * Key codes are the KeyEvent constants: 27 Escape hides without setting returned, 10 Enter
	 * accepts the highlighted cell, 37-40 are the arrow keys.
	 */
	void addBtns(JButton locbtn) {
		locbtn.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent arg0) {
				switch (arg0.getKeyCode()) {
				case 27:
					setVisible(false);
					break;
				case 10:
					accept();
					setVisible(false);
					break;
				case 39:
					handlNextSelected(returnRight());
					break;
				case 37:
					handlNextSelected(returnLeft());
					break;
				case 38:
					handlNextSelected(returnUp());
					break;
				case 40:
					handlNextSelected(returnDown());
					break;

				}
			}
		});
	}

	/**
	 * Cells run in date order, so an index difference equals a day difference; e.g. moving from
	 * cell 20 to 27 adds 7 days.
	 */
	void handlNextSelected(int newbtn) {
		int diff = newbtn - selectedbtn;
		selected.addDays(diff);
		repaintdays(true);
	}

	int getDayOfWeekOfFirstDay(IDateTime dt) {
		// Works on a copy so selected keeps its day; if setDate fails, the copy's original day is
		// used.
		IDateTime dt2 = dt.duplicate();
		try {
			dt2.setDate(dt2.getYear(), dt2.getMonth(), 1);
		} catch (EInvalidDateTimeException e) {
		}
		return dt2.getDayInWeek();

	}

	void repaintdays(boolean repaint) {

		lblmonth.setText(selected.toStringFormatted("MMMMMMMMMMMMMMM"));
		lblyear.setText(selected.toStringFormatted("yyyy"));

		int actualmonthdays = selected.getCalendar().getActualMaximum(
				Calendar.DAY_OF_MONTH);

		IDateTime dt1 = selected.duplicate();
		IDateTime dt2 = selected.duplicate();
		// dt1 lands 5 days before the 1st, in the previous month, and dt2 lands on the 5th of the
		// next month; e.g. day 10 of a 31-day month adds 31 - 10 + 5 = 26 days.
		dt1.subtractDays(dt1.getDay() + 5);
		dt2.addDays(actualmonthdays - dt2.getDay() + 5);
		int prevmonthdays = dt1.getCalendar().getActualMaximum(
				Calendar.DAY_OF_MONTH);

		int startday = getDayOfWeekOfFirstDay(selected);
		int columns = 7;
		int special = 0;
		special += columns;
		int startpos = 0;
		// startpos is the count of previous-month cells before day 1: 7 when startday is 1,
		// filling the whole first day row, otherwise startday - 1.
		if (startday == 1)
			startpos = columns;
		else
			startpos = startday - 1;
		// action command: two-digit button index followed by the date as ddMMyyyy
		for (int n = special; n < startpos + columns; n++) {
			special++;
			JButton b = (JButton) panCenter.getComponent(n);
			// Counts back from the previous month's length; e.g. startpos 3 and 31 days give cells
			// 7, 8, 9 the days 29, 30, 31.
			int day = prevmonthdays - ((startpos + columns) - n - 1);
			IDateTime dt = null;
			try {
				dt = TDateTimeFactory.createDateTime(dt1.getYear(),
						dt1.getMonth(), day);
			} catch (EInvalidDateTimeException e) {
			}
			// The zero pad keeps the index two characters wide, so quit can read the index from
			// chars 0-2 and the date from chars 2-10.
			if (n < 10)
				b.setActionCommand("0" + Integer.toString(n)
						+ dt.toStringFormatted("ddMMyyyy"));
			else
				b.setActionCommand(Integer.toString(n)
						+ dt.toStringFormatted("ddMMyyyy"));
			b.setForeground(gray);
			if (repaint)
				b.setBackground(Color.WHITE);
			if ((dt1.getYear() == today.getYear())
					&& (dt1.getMonth() == today.getMonth())
					&& (day == today.getDay())) {
				b.setForeground(Color.RED);
			}
			b.setText(Integer.toString(day));
		}

		for (int n = 0; n < actualmonthdays; n++) {
			JButton b = (JButton) panCenter.getComponent(special);
			int day = n + 1;
			b.setForeground(Color.BLACK);
			IDateTime dt = null;
			try {
				dt = TDateTimeFactory.createDateTime(selected.getYear(),
						selected.getMonth(), day);
			} catch (EInvalidDateTimeException e) {
			}
			if (special < 10)
				b.setActionCommand("0" + Integer.toString(special)
						+ dt.toStringFormatted("ddMMyyyy"));
			else
				b.setActionCommand(Integer.toString(special)
						+ dt.toStringFormatted("ddMMyyyy"));
			if (repaint)
				b.setBackground(Color.WHITE);
			if ((selected.getYear() == today.getYear())
					&& (selected.getMonth() == today.getMonth())
					&& (day == today.getDay())) {
				b.setForeground(Color.RED);
			}
			// Highlighting and the update of selectedbtn happen only when repaint is true.
			if ((day == selected.getDay()) && (repaint == true)) {
				b.setBackground(grass);
				selectedbtn = special;
			}
			special++;
			b.setText(Integer.toString(n + 1));
		}

		int actly = 1;
		// Fills the remaining cells up to index 48, numbering next-month days from 1.
		for (int n = special; n != 49; n++) {
			JButton b = (JButton) panCenter.getComponent(special);
			IDateTime dt = null;
			try {
				dt = TDateTimeFactory.createDateTime(dt2.getYear(),
						dt2.getMonth(), actly);
			} catch (EInvalidDateTimeException e) {
			}
			if (special < 10)
				b.setActionCommand("0" + Integer.toString(special)
						+ dt.toStringFormatted("ddMMyyyy"));
			else
				b.setActionCommand(Integer.toString(special)
						+ dt.toStringFormatted("ddMMyyyy"));
			if (repaint)
				b.setBackground(Color.WHITE);
			b.setForeground(gray);
			if ((dt2.getYear() == today.getYear())
					&& (dt2.getMonth() == today.getMonth())
					&& (actly == today.getDay())) {
				b.setForeground(Color.RED);
			}
			special++;
			b.setText(Integer.toString(actly));
			actly++;
		}

	}

	void accept() {
		// Uses the highlighted cell's command, so Enter returns the date shown in that cell.
		JButton b = ((JButton) panCenter.getComponent(selectedbtn));
		quit(b.getActionCommand());
	}

	void quit(String actioncommand) {
		// The two-digit cell index plus 7 is passed to handlNextSelected, which moves selected by
		// that value minus selectedbtn days. The returned date joins the command's ddMMyyyy with
		// selected's hour and minute, read before that move; if parsing fails, returned becomes
		// null.
		int year = Integer.parseInt(actioncommand.substring(0, 2)) + 7;
		IDateTime dt = null;
		try {
			dt = TDateTimeFactory.createDateTime("ddMMyyyyHHmm",
					actioncommand.substring(2, 10)
							+ selected.toStringFormatted("HHmm"));
		} catch (EInvalidDateTimeException e) {
		}
		handlNextSelected(year);
		setVisible(false);
		returned = dt;
	}

	/**
	 * Null until a day is chosen.
	 */
	public IDateTime getDateTime() {
		return returned;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Day-cell clicks arrive here with the command set by repaintdays.
		quit(e.getActionCommand());
	}

}
