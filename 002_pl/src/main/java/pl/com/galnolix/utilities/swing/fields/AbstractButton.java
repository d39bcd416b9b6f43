/*
 * Provides shared helpers for buttons that paint their own text and progress bars. They scale a
 * value, or the seconds elapsed since a date, to a pixel length, and measure and centre strings
 * with the Graphics font. They also lighten a colour, format the time elapsed since a start as a
 * short label, and word-wrap text to a width. calculateTimeProgressLength2 and calculateDiffTime
 * both compare against the current time from TDateTimeFactory.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JButton;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public abstract class AbstractButton extends JButton {
	/**
	 * Maps data from 0..dataMaxValue onto 0..lengthMaxValue, capping at lengthMaxValue, with
	 * integer division truncating; e.g. data 30, max 60, length 200 gives 100. dataMaxValue must
	 * be non-zero unless data exceeds it.
	 */
	protected int calculateTimeProgressLength(int data, int dataMaxValue,
			int lengthMaxValue) {
		int len = 0;

		if (data > dataMaxValue)
			len = lengthMaxValue;
		else
			len = data * lengthMaxValue / dataMaxValue;

		return len;
	}

	protected int calculateTimeProgressLength2(IDateTime date, int dataMaxValue,
			int lengthMaxValue) {
		IDateTime dt = TDateTimeFactory.createDateTime();

		// Whole seconds elapsed since date; a future date gives a negative value, which the
		// scaling passes through uncapped.
		int diffTime = (int) ((dt.getCalendar().getTimeInMillis() - date
				.getCalendar().getTimeInMillis()) / 1000);

		return calculateTimeProgressLength(diffTime, dataMaxValue,
				lengthMaxValue);
	}

	protected int calculateTextHPosition(String str, int dataMaxValue, Graphics g) {
		FontMetrics fm = g.getFontMetrics(g.getFont());
		Rectangle2D charBounds = fm.getStringBounds(str, g);
		// Left offset that centres str within dataMaxValue pixels; negative when the text is wider
		// than that.
		int len = (dataMaxValue - (int) charBounds.getWidth()) / 2;
		return len;
	}

	protected int calculateTextWidth(String str, Graphics g, int padding) {
		FontMetrics fm = g.getFontMetrics(g.getFont());
		Rectangle2D charBounds = fm.getStringBounds(str, g);

		return (int) charBounds.getWidth() + 2 * padding;
	}

	protected Color lighter(Color targetColor, int per) {
		int R = targetColor.getRed();
		int G = targetColor.getGreen();
		int B = targetColor.getBlue();
		// Moves each channel per percent of the way to 255, e.g. red 100 with per 50 gives 177;
		// the caps only matter for per above 100, and alpha is kept.
		R = R + ((255 - R) * per / 100);
		G = G + ((255 - G) * per / 100);
		B = B + ((255 - B) * per / 100);

		if (R > 255) {
			R = 255;
		}

		if (G > 255) {
			G = 255;
		}
		
		if (B > 255) {
			B = 255;
		}
		
		Color newColor = new Color(R, G, B,
				targetColor.getAlpha());
		return newColor;
	}

	protected String calculateDiffTime(IDateTime startTime) {
		IDateTime dt = TDateTimeFactory.createDateTime();
		long calDiff = dt.getCalendar().getTimeInMillis()
				- startTime.getCalendar().getTimeInMillis();
		// E.g. 3,725,000 ms gives 1 h, 2 min, 5 s, shown as hours and minutes; seconds are shown
		// only when under one minute.
		long hours = calDiff / (60 * 60 * 1000);
		long mins = calDiff % (60 * 60 * 1000) / (60 * 1000);
		long secs = calDiff % (60 * 1000) / (1000);

		if (hours == 0) {
			if (mins == 0) {
				return String.format("%d sek.", secs);
			} else
				return String.format("%d min.", mins);
		} else {
			return String.format("%d godz. %d min.", hours, mins);
		}
	}

	protected String[] strSplitTextToLines(String text, Graphics2D g,
			int maxWidth) {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> str = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();

		int count = TTools.countWords(text, " ");

		for (int i = 0; i < count; i++) {
			String item = TTools.selectWord(text, i, " ");
			str.add(item);
		}

		String prev = "";
		// Greedy wrap: each word is appended with a trailing space, and when the line then exceeds
		// maxWidth the text before it is emitted and the word starts a new line. A too-wide first
		// word emits an empty line first, and lines keep their trailing space.
		for (String item : str) {
			prev = sb.toString();
			sb.append(item + " ");
			final int stringWidth = g.getFontMetrics().stringWidth(
					sb.toString());
			if (stringWidth > maxWidth) {
				list.add(prev);
				sb.setLength(0);
				sb.append(item + " ");
			}

		}

		if (sb.length() > 0)
			list.add(sb.toString());

		return list.toArray(new String[list.size()]);

	}
}
