package pl.com.galnolix.customerdisplay;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Klasa realizująca kontroler wyświetlacza klienta. Kontroler wyświetlacza
 * implementuje wyświetlanie komunikatów na przydzielonym sprzętowym lub
 * programowym wyświetlaczu klienta.
 * 
 * 
 */
class TDisplayController implements ICustomerDisplayController {

	private final ICustomerDisplay locDisplay; // implementacja wyświetlacza
	// klienta
	private boolean[] lineScrolling; // tablica flag włączenia przewijania
	// wiersza wyświetlacza
	private String[] lines; // tablica wierszy do prezentowania
	private String[] linesSent; // tablica wierszy wysłanych do wyświetlacza
	private JPanel viewPanel = null; // panel z widokiem kontrolera
	private JTextArea viewTextArea = null; // text area widoku

	/**
	 * Konstrukcja kontrolera wyświetlacza.
	 * 
	 * @param locDisplay
	 *            Implementacja wyświetlacza klienta do sterowania
	 */
	TDisplayController(ICustomerDisplay locDisplay) {
		super();
		this.locDisplay = locDisplay;
		lineScrolling = new boolean[locDisplay.getRowCount()];
		lines = new String[locDisplay.getRowCount()];
		linesSent = new String[locDisplay.getRowCount()];

		for (int i = 0; i < lineScrolling.length; i++) {
			lineScrolling[i] = false;
			// Each row starts as an empty string, so getLine never returns null.
			setLine(i, "");
		}
	}


	/**
	 * Wyświetla komunikaty w kolejności, w jakiej występują w tablicy.
	 * 
	 * @param messages
	 *            Tablica komunikatów
	 * 
	 * @throws ECustomerDisplayException
	 */
	public synchronized void displayMessages(ICustomerDisplayMessage[] messages) throws ECustomerDisplayException {
		for (ICustomerDisplayMessage message : messages) {
			// Rows at or past the row count are skipped; a negative row is not checked here.
			if (message.getLogicalRow() < locDisplay.getRowCount()) {
				String tmpLine;

				if (message.clearLine()) {
					setLine(message.getLogicalRow(), "");
				}

				switch (message.getJustification()) {
					case LEFT:
						tmpLine = insertLeftText(getLine(message.getLogicalRow()), message.getText());						
						break;
						
					case CENTER:
						tmpLine = insertCenterText(getLine(message.getLogicalRow()), message.getText());
						break;
						
					case RIGHT:
						tmpLine = insertRightText(getLine(message.getLogicalRow()), message.getText());
						break;
	
					default:
						tmpLine = "";
				}
	
	
				// With scrolling on, text longer than the display is kept in full and handed to
				// the device as it is.
				if (lineScrolling[message.getLogicalRow()]) {
					//	scrolling jest włączony, nie obcinaj
					//	nadmiarowego tekstu
					;
				} 
				else {
					if (tmpLine.length() > locDisplay.getColumnCount()) {
						tmpLine = tmpLine.substring(0, locDisplay.getColumnCount());
					}
				}
	
				// Each stored row is padded with spaces to the column width, so insertLeftText
				// always has the old content to keep.
				while (tmpLine.length() < locDisplay.getColumnCount()) {
					tmpLine += ' ';
				}
	
				setLine(message.getLogicalRow(), tmpLine);
			}
		}
		// Only rows that differ from what was last sent are written to the device.
		updateDisplayLines();
	}


	/**
	 * Czyści wszystkie wiersze wyświetlacza klienta
	 */
	public synchronized void clearAll() {
		for(int i=0; i<lines.length; i++) {
			lines[i] = "";
			// linesSent is reset too, so the next displayMessages resends every non-empty row
			// after the device was cleared.
			linesSent[i] = "";
		}
		locDisplay.clear();
		updateTextArea();
	}


	/**
	 * Czyści dany wiersz wyświetlacza
	 * 
	 * @param lineID	Identyfikator wiersza wyświetlacza
	 */
	public synchronized void clearLine(int lineID) {
		if(lineID < lines.length) {
			lines[lineID] = "";
			linesSent[lineID] = "";
		}
		locDisplay.clearLine(lineID);
		updateTextArea();
	}


	/**
	 * Wstawia tekst text na początek wiersza line. Dalsza część wiersza
	 * pozostaje bez zmian.
	 * 
	 * @param line
	 *            Wiersz wyświetlacza do wstawienia
	 * @param text
	 *            Tekst do wstawienia do wiersza
	 * @return Wiersz wyświetlacza po wstawieniu tekstu
	 */
	private String insertLeftText(String line, String text) {
		String resLine;

		// Text longer than the line, or an empty line, replaces the whole line; otherwise the tail
		// past the text is kept, e.g. "AB" over "xxxxx" gives "ABxxx".
		if (line.length() == 0 || line.length() < text.length()) {
			resLine = new String(text);
		} 
		else {
			resLine = text + line.substring(text.length());
		}

		return resLine;
	}


	/**
	 * Wstawia tekst na środek wiersza; tekst dłuższy niż wyświetlacz zastępuje cały wiersz
	 */
	private String insertCenterText(String line, String text) {
		String resLine = new String(line);
		if(text.length() > locDisplay.getColumnCount())
			resLine = text;
		else {
			while(resLine.length() < locDisplay.getColumnCount())
				resLine += ' ';
			// For 20 columns and a 5-character text the text starts at 10 - 2 = 8, so odd lengths
			// lean one column right of centre.
			int startCenterAt = locDisplay.getColumnCount()/2 - text.length()/2;
			resLine = resLine.substring(0, startCenterAt) + text +
					resLine.substring(startCenterAt + text.length(), locDisplay.getColumnCount());
		}
		return resLine;
	}

	
	/**
	 * Wstawia tekst na koniec wiersza; tekst dłuższy niż wyświetlacz zastępuje cały wiersz
	 */
	private String insertRightText(String line, String text) {
		String resLine = new String(line);
		if(text.length() > locDisplay.getColumnCount())
			resLine = text;
		else {
			while(resLine.length() < locDisplay.getColumnCount())
				resLine += ' ';
			// For 20 columns and a 5-character text the first 15 characters of the old line are
			// kept and the text fills columns 15 to 19.
			resLine = resLine.substring(0,
					locDisplay.getColumnCount()-text.length()) + text;
		}
		return resLine;
	}

	
	/**
	 * Zwalnianie zasobów
	 */
	public void dispose() {
		locDisplay.dispose();
	}

	
	/**
	 * Ustawia rodzaj scrollingu wiersza wyświetlacza
	 * 
	 * @param linOn
	 *            true, jeśli wiersz ma być przewijany, false, jeśli nie
	 * @param lineID
	 *            Identyfikator wiersza wyświetlacza (0...rowCount-1)
	 */
	public void setLineScrolling(boolean linOn, int lineID) {
		if (lineID < lineScrolling.length) {
			lineScrolling[lineID] = linOn;
		}
	}


	/**
	 * Metoda zwraca panel z widokiem kontrolera.
	 * 
	 * @return	Obiekt panelu z widokiem kontrolera
	 */
	public JPanel getViewPanel() {
		if(viewPanel == null) {
			viewTextArea = new JTextArea(locDisplay.getRowCount(), locDisplay.getColumnCount());
			viewTextArea.setBackground(Color.BLUE);
			viewTextArea.setForeground(Color.WHITE);
			Font font = null;
			try {
				font = TTools.createFontTTF("/pl/com/galnolix/customerdisplay/LCD.ttf");
				font = font.deriveFont(Font.PLAIN, 35);
			}
			catch(Exception e) {
				e.printStackTrace();
				font = new Font(Font.MONOSPACED, Font.BOLD, 30);
			}
			viewTextArea.setFont(font);
			viewTextArea.setEditable(false);
			viewTextArea.setFocusable(false);
			viewTextArea.setLineWrap(false);
			viewTextArea.setMargin(new Insets(5,5,5,5));
			viewPanel = new JPanel();
			viewPanel.add(viewTextArea);
		}
		return viewPanel;
	}


	private synchronized String getLine(int lineID) {
		return lines[lineID];
	}
	
	
	private synchronized void setLine(int lineID, String line) {
		lines[lineID] = line;
	}
	

	/**
	 * Wyświetla wszystko, co zostało zmienione w liniach na wyświetlaczu
	 */
	private void updateDisplayLines() {
		for (int i = 0; i < lines.length; i++) {
			String tmp = getLine(i);
			if (!tmp.equals(linesSent[i])) {
				if (tmp.length() != 0) {
					// A non-empty row is printed from column 0, relying on it being padded to full
					// width to overwrite old characters.
					locDisplay.gotoXY(0, i);
					locDisplay.print(tmp);
				} else {
					locDisplay.clearLine(i);
				}
				// The sent copy is updated after writing, so a repeated identical message does not
				// reach the device again.
				linesSent[i] = tmp;
			}
		}
		updateTextArea();
	}
	
	
	/**
	 * Odświeża podgląd wyświetlacza w wątku zdarzeń Swing
	 */
	private void updateTextArea() {
		if(viewTextArea != null) {
			final StringBuilder sb = new StringBuilder();
			for(String line : lines) {
				sb.append(line);
				sb.append('\n');
			}
			// The trailing newline is dropped so the preview shows no extra empty row.
			if(sb.toString().endsWith("\n"))
				sb.deleteCharAt(sb.length()-1);
			// The Swing text area is changed only on the event thread; the text is built first so
			// the runnable uses a fixed snapshot.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					viewTextArea.setText(TTools.convertPl(sb.toString(), 
							TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII));
				}
			});
		}
	}


	/**
	 * Implementacja zamrażania zawartości
	 */
	public synchronized ICustomerDisplayFreezeInfo freeze() {
		return new TCustomerDisplayFreezeInfo();
	}


	/**
	 * Implementacja rozmrażania uprzednio zamrożonej zawartości
	 */
	public synchronized void unFreeze(ICustomerDisplayFreezeInfo info) {
		if(info instanceof TCustomerDisplayFreezeInfo) {
			TCustomerDisplayFreezeInfo tCdfi = (TCustomerDisplayFreezeInfo)info;
			// Saved state with a different number of rows is ignored, leaving the current lines
			// unchanged.
			if(this.lines.length == tCdfi.frLines.length)
				for(int i=0; i<tCdfi.frLines.length; i++)
					this.lines[i] = tCdfi.frLines[i];
			if(this.lineScrolling.length == tCdfi.frLineScrolling.length)
				for(int i=0; i<tCdfi.frLineScrolling.length; i++)
					this.lineScrolling[i] = tCdfi.frLineScrolling[i];
			updateDisplayLines();
		}
	}


	/**
	 * Wewnętrzna klasa definiująca zamrożoną zawartość wyświetlacza klienta
	 * 
	 * 
	 */
	private class TCustomerDisplayFreezeInfo implements ICustomerDisplayFreezeInfo {
		
		private final String [] frLines;
		private final boolean [] frLineScrolling;
		
		public TCustomerDisplayFreezeInfo() {
			// Rows and scrolling flags are copied element by element, so later changes to the
			// controller do not alter the snapshot.
			frLines = new String[lines.length];
			for(int i=0; i<lines.length; i++)
				frLines[i] = lines[i];
			frLineScrolling = new boolean[lineScrolling.length];
			for(int i=0; i<lineScrolling.length; i++)
				frLineScrolling[i] = lineScrolling[i];
		}
		
		
	}

	
	
}
