/*
 * Paints a custom Swing tile showing the status of one shop or point-of-sale station, drawing
 * everything itself in paintNormal instead of using the superclass look. Callers fill it through
 * setters (numbers, shop info, error-icon flags and three arrays of field descriptors), and the
 * state in btnState picks colours both from a local switch and from the StatusButtonColor manager.
 * The preferred height comes from the same per-section height and margin helpers that paintNormal
 * uses to place each section. Within this class only the constructor calls resizeBtn, so a change
 * to the field arrays does not change the size until resizeBtn is called again. A mouse listener
 * keeps pressed and hover flags that the next paint reads.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.event.MouseInputAdapter;

import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.fields.AbstractButton;

/**
 * Tile button whose whole appearance comes from paint; the superclass paint routine is never
 * invoked, so no default border, text or child drawing appears.
 */
public class StatusButton extends AbstractButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Only matters in the ERROR layout with lost minutes, where POS together with non-null
	 * shopInfo adds a large station-number box.
	 */
	public static enum BTN_STATUS_TYPE {
		SHOP, POS
	}

	/**
	 * ERROR enables error icons 1 and 2 and the lost-minutes layout, and OK hides the progress
	 * bar; each state also selects its own colours in paintNormal and in the colour manager.
	 */
	public static enum BTN_STATUS_STATE {
		ERROR, OK, MISSCONFIGURED
	}

	/**
	 * Set on mouse press and cleared on release; while true, paintNormal brightens several
	 * colours.
	 */
	private boolean isPressed = false;
	/**
	 * Set when the mouse enters and cleared when it leaves; while true, the whole drawing is
	 * scaled down around the centre.
	 */
	private boolean isDragOver = false;
	/**
	 * Drawn inside each error square at an offset of 2 pixels; drawStatusIcon skips the image when
	 * this is null but still paints the square.
	 */
	private ImageIcon iconError = TCommonIconResource.MB_EXCLAMATION.getIcon(38, true);

	/**
	 * Icons 1 and 2 are painted only in the ERROR state, while icons 3 and 4 are painted in any
	 * state.
	 */
	private boolean isActiveIcon1Error = false;
	private boolean isActiveIcon2Error = false;
	private boolean isActiveIcon3Error = false;
	private boolean isActiveIcon4Error = false;
	/**
	 * A value above zero in the ERROR state switches the top band to the lost-minutes layout;
	 * values above 999 are shown as 999.
	 */
	private int communicationLostMinutes = 0;
	private IDateTime lastSesssionSucces = null;
	private String scServerName = "";
	private BTN_STATUS_STATE btnState = BTN_STATUS_STATE.OK;
	private BTN_STATUS_TYPE btnType = BTN_STATUS_TYPE.POS;
	private String posNumber = "";
	private String applicationType = "";
	private String stockName = "";
	/**
	 * A null id is painted as an empty string in frame 1.
	 */
	private Integer stockId = null;
	private String posVersion = "";
	private String posName = "";
	private String posType = "";
	private String shopNumber = "";
	private IShopInfo shopInfo = null;
	/**
	 * Height of the top band; paintNormal uses the literal 69 as the start of frame 1, so both
	 * must change together.
	 */
	private static final int MIN_HEIGHT = 69;
	/**
	 * Preferred width used by resizeBtn; the drawing itself uses the actual bounds width.
	 */
	private int defaultWidth = 200;

	/**
	 * Field lists for the three stacked frames; a null or empty array hides its frame and adds no
	 * height.
	 */
	private ITilesElement[] fieldOnFrame1 = null;
	private ITilesElement[] fieldOnFrame2 = null;
	private ITilesElement[] fieldOnFrame3 = null;

	/**
	 * The constructor sets this to true, so the progress height is always reserved by
	 * calculateHeight even in the OK state, where the bar is not painted.
	 */
	private boolean isVisibleProgress = false;

	/**
	 * Must be non-null before the first paint, because paintNormal calls getColor on it without a
	 * check.
	 */
	private StatusButtonColor statusColorManager = null;

	/**
	 * copyMaxWidth is unboxed into an int, so passing null throws a NullPointerException.
	 */
	public StatusButton(BTN_STATUS_STATE btnState, BTN_STATUS_TYPE btnType, Integer copyMaxWidth,
			StatusButtonColor statusColorManager) {

		super.setContentAreaFilled(false);
		super.setFocusable(false);

		super.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		this.defaultWidth = copyMaxWidth;
		this.btnState = btnState;
		this.btnType = btnType;
		this.statusColorManager = statusColorManager;
		// The listener updates isPressed and isDragOver, which paintNormal reads on the next
		// paint.
		super.addMouseListener(new TMouseListenerPressed());
		this.isVisibleProgress = true;

		// Called last so the size reflects the fields set above; with all frames null the height
		// is 12 (progress) + 69 + 10 = 91.
		resizeBtn();
	}

	/**
	 * Sets only the preferred size; e.g. frames of 3, 2 and 1 fields give 48 + 36 + 2 + 16 + 2 +
	 * 12 + 69 + 10 = 195 pixels.
	 */
	public void resizeBtn() {

		int newHeight = calculateHeight();
		setPreferredSize(new Dimension(defaultWidth, newHeight));

	}

	@Override
	public void paint(Graphics g) {

		paintNormal(g);
	}

	private void paintNormal(Graphics g) {
		// The cast relies on Swing passing a Graphics2D; g and g2 are the same object, so fonts
		// set on g2 also govern g.getFontMetrics() in the line painters.
		Graphics2D g2 = (Graphics2D) g;
		// Only width and height are used as the drawing extent; the x and y position of the bounds
		// are ignored.
		Rectangle bounds = getBounds();

		// An empty hint map is built and setRenderingHints replaces all current hints with just
		// these two antialiasing settings.
		RenderingHints renderingHints = new RenderingHints(null);
		renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHints(renderingHints);

		// Top of the error-icon row, just below the 37 to 38 pixel high number boxes.
		int yErrorIconRow = 40;

		// Defaults for the local foreground colours; the switch below overrides some of them per
		// state.
		Color frameTopLeftForeground = Color.LIGHT_GRAY;
		Color frameTopLeftForeground2 = Color.LIGHT_GRAY;
		Color frameTopLeftForeground3 = Color.DARK_GRAY;

		Color frameTopLeftForeground4 = Color.LIGHT_GRAY;
		Color frameTopLeftForeground5 = Color.DARK_GRAY;

		Color frameTopLeftForeground6 = Color.LIGHT_GRAY;
		Color frameTopLeftForeground7 = Color.LIGHT_GRAY;
		Color frameTopLeftForeground8 = Color.LIGHT_GRAY;
		Color frameTopLeftForeground12 = Color.LIGHT_GRAY;

		Color frameTopLeftForeground10 = Color.LIGHT_GRAY;
		Color frameTopLeftForeground11 = Color.LIGHT_GRAY;

		Color frameTopLeftForeground13 = Color.LIGHT_GRAY;

		Color frameTopLeftForeground15 = Color.red;

		// For example, ERROR paints the left number and the minutes red and the frame-3 text cyan,
		// while OK uses green numbers and blue frame-2 and frame-3 text.
		switch (btnState) {
		case ERROR:
			frameTopLeftForeground = Color.RED;
			frameTopLeftForeground10 = Color.RED;
			frameTopLeftForeground15 = Color.YELLOW;
			frameTopLeftForeground12 = Color.CYAN;
			break;
		case OK:
			frameTopLeftForeground = Color.GREEN;
			frameTopLeftForeground10 = Color.GREEN;
			frameTopLeftForeground5 = Color.BLUE;
			frameTopLeftForeground8 = Color.ORANGE;
			frameTopLeftForeground7 = Color.ORANGE;
			frameTopLeftForeground6 = Color.ORANGE;
			frameTopLeftForeground12 = Color.BLUE;
			frameTopLeftForeground15 = Color.BLUE;
			break;
		case MISSCONFIGURED:
			frameTopLeftForeground15 = Color.BLUE;
			frameTopLeftForeground12 = Color.MAGENTA;
			break;
		default:
		}

		// Background, border and box colours come from the manager, keyed by tile element and the
		// current state.
		Color frameBackground1 = statusColorManager.getColor(TConfigScStatusTiles.TILE_ELEMENT.Background, btnState);
		Color frameBackground2 = statusColorManager.getColor(TConfigScStatusTiles.TILE_ELEMENT.BackgroundBorder, btnState);

		Color frameBackground3 = statusColorManager.getColor(TConfigScStatusTiles.TILE_ELEMENT.FrameTopRight, btnState);
		Color frameBackground4 = statusColorManager.getColor(TConfigScStatusTiles.TILE_ELEMENT.FrameTopLeft, btnState);

		Color frameBackground5 = statusColorManager.getColor(TConfigScStatusTiles.TILE_ELEMENT.Frame1, btnState);
		Color frameBackground6 = statusColorManager.getColor(TConfigScStatusTiles.TILE_ELEMENT.Frame1Border, btnState);

		Color frameBackground7 = statusColorManager.getColor(TConfigScStatusTiles.TILE_ELEMENT.Frame2, btnState);
		Color frameBackground8 = statusColorManager.getColor(TConfigScStatusTiles.TILE_ELEMENT.Frame2Border, btnState);

		// While pressed, several colours are passed through the inherited lighter helper with 20;
		// only the results assigned back to a variable change what is painted.
		if (isPressed) {
			frameTopLeftForeground = lighter(frameTopLeftForeground, 20);
			frameBackground1 = lighter(frameBackground1, 20);
			frameTopLeftForeground3 = lighter(frameTopLeftForeground3, 20);
			frameBackground2 = lighter(frameBackground2, 20);
			lighter(frameTopLeftForeground4, 20);
			frameTopLeftForeground13 = lighter(frameTopLeftForeground13, 20);
			lighter(frameTopLeftForeground5, 20);
			lighter(frameTopLeftForeground6, 20);
			lighter(frameTopLeftForeground7, 20);
			lighter(frameTopLeftForeground8, 20);

			frameTopLeftForeground12 = lighter(frameTopLeftForeground12, 20);

		}

		String frawStatusError = "";

		// Gap passed to drawStatusIcon between the right edge and the rightmost error square.
		int iconMargin = 3;

		// Example: with bounds 200 by 91 the shift is tx 5.0 and ty 2.275; it is applied after the
		// scale, so it is in scaled units.
		if (isDragOver) {
			double factor = 0.95;
			// Zmniejszenie przycisku o lokalne skalowanie
			g2.scale(factor, factor);

			// Ustawienie przesunięcia, aby zachować środek przycisku
			double tx = bounds.width * (1 - factor) / 2;
			double ty = bounds.height * (1 - factor) / 2;
			g2.translate(tx, ty);
		}

		Font font1 = new Font("Arial", Font.BOLD, 12);
		Font font2 = new Font("Arial Black", Font.ITALIC, 22);
		Font font3 = new Font("Arial", Font.ITALIC, 11);

		Font font4 = new Font("Arial Black", Font.ITALIC, 22);
		Font font5 = new Font("Arial", Font.ITALIC, 12);
		Font font6 = new Font("Arial", Font.BOLD | Font.ITALIC, 12);

		Font font7 = new Font("Arial Black", Font.ITALIC, 26);
		Font font8 = new Font("Arial", Font.ITALIC, 11);

		// Everything is sized to the full component width, so the tile stretches with its
		// container.
		int bodyWidth = bounds.width;

		// The fill covers the whole area and the 2-pixel border is inset by 1 and shrunk by 3 so
		// the stroke stays inside the bounds.
		g2.setColor(frameBackground1);
		g2.fillRoundRect(0, 0, bodyWidth, bounds.height, 15, 15);
		g2.setStroke(new BasicStroke(2.f));
		g2.setColor(frameBackground2);
		g2.drawRoundRect(1, 1, bodyWidth - 3, bounds.height - 3, 15, 15);

		// Lost-minutes layout: a right box shows the minutes, and the left box shows the shop
		// number when shopInfo is set or the station number otherwise.
		if (btnState == BTN_STATUS_STATE.ERROR && communicationLostMinutes > 0) {
			if (btnState == BTN_STATUS_STATE.ERROR && communicationLostMinutes > 0) {
				// prawa ramka

				int frameW = 70;
				// Example: a width of 200 puts the minutes box at x 140, 58 pixels wide.
				int xMargin = bodyWidth - frameW + 10;

				g2.setColor(frameBackground3);
				g2.fillRoundRect(xMargin, 1, frameW - 12, 37, 15, 15);

				g2.setColor(frameTopLeftForeground10);
				g2.setFont(font4);
				String txt = String.valueOf(communicationLostMinutes > 999 ? 999 : communicationLostMinutes);
				// calculateTextHPosition gives a horizontal offset within the passed width, so
				// xMargin is added to place the text inside the right box.
				int textX = calculateTextHPosition(txt, (frameW - 12), g2);
				g2.drawString(txt, textX + xMargin, 22);

				g2.setColor(frameTopLeftForeground11);
				g2.setFont(font8);
				String txt2 = "Czas";
				int textX3 = calculateTextHPosition(txt2, (frameW - 2), g2);
				g2.drawString(txt2, textX3 + bounds.width - frameW + 5, 33);

				// lewa ramka
				frameW = 70;

				g2.setColor(frameBackground4);
				g2.fillRoundRect(1, 1, frameW - 2, 37, 15, 15);

				g2.setColor(frameTopLeftForeground);
				g2.setFont(font2);
				// The same shopInfo test also picks the caption below, so number and caption stay
				// consistent.
				String nopText = (shopInfo != null) ? shopNumber : posNumber;
				g2.drawString(nopText, calculateTextHPosition(nopText, frameW, g2), 22);

				g2.setColor(frameTopLeftForeground2);
				g2.setFont(font3);
				String nopCaption = (shopInfo != null) ? "Nr sklepu" : "Nr kasy";
				g2.drawString(nopCaption, calculateTextHPosition(nopCaption, frameW, g2), 33);

				// nr kasy duzy
				if (shopInfo != null && btnType == BTN_STATUS_TYPE.POS) {
					// Extra box at x 80 for the station number, only when shop info is present and
					// the type is POS; text offsets 70 and 65 are hand-tuned to this box.
					g2.setColor(frameTopLeftForeground3);
					g2.fillRoundRect(80, 1, 49, 38, 15, 15);

					g2.setColor(frameTopLeftForeground10);
					g2.setFont(font7);
					nopText = posNumber;
					int w = 68;
					g2.drawString(nopText, calculateTextHPosition(nopText, w, g2) + 70, 24);

					g2.setColor(frameTopLeftForeground11);
					g2.setFont(font8);
					nopText = "Kasa";
					w = 80;
					g2.drawString(nopText, calculateTextHPosition(nopText, w, g2) + 65, 34);
				}
			}
		} else {
			// standerdowo
			int frameW = 70;
			// Normal layout: the right station-number box is painted only when posNumber is
			// non-empty, and posNumber must not be null since length() is called on it.
			int xMargin = 0;
			// prawa ramka
			if (posNumber.length() > 0) {
				xMargin = bodyWidth - frameW;
				g2.setColor(frameBackground3);
				g2.fillRoundRect(xMargin, 1, frameW - 2, 37, 15, 15);

				g2.setColor(frameTopLeftForeground10);
				g2.setFont(font4);
				String txt = posNumber;
				g2.drawString(txt, calculateTextHPosition(txt, 68, g2) + xMargin, 22);

				g2.setColor(frameTopLeftForeground11);
				g2.setFont(font8);
				String txt2 = "Nr kasy";
				g2.drawString(txt2, calculateTextHPosition(txt2, 68, g2) + xMargin, 33);
			}
			// lewa ramka
			frameW = 70;

			g2.setColor(frameBackground4);
			g2.fillRoundRect(1, 1, frameW - 2, 37, 15, 15);

			g2.setColor(frameTopLeftForeground);
			g2.setFont(font2);

			// In this layout the left box always shows shopNumber, whether or not shopInfo is set.
			String nopText = shopNumber;
			g2.drawString(nopText, calculateTextHPosition(nopText, frameW, g2), 22);

			g2.setColor(frameTopLeftForeground2);
			g2.setFont(font3);
			nopText = "Nr sklepu";
			g2.drawString(nopText, calculateTextHPosition(nopText, frameW, g2), 33);

		}

		// Indices 1 to 4 are drawn from the right edge; at width 200 the squares start at x 168,
		// 139, 110 and 81.
		int increment2 = 1;
		if (btnState == BTN_STATUS_STATE.ERROR) {
			if (isActiveIcon1Error)
				drawStatusIcon(g2, frameTopLeftForeground3, yErrorIconRow, increment2 + 0, iconMargin, true);
			if (isActiveIcon2Error) {
				drawStatusIcon(g2, frameTopLeftForeground3, yErrorIconRow, increment2 + 1, iconMargin, true);
			}
		}

		// Icons 3 and 4 are not limited to the ERROR state.
		if (isActiveIcon3Error)
			drawStatusIcon(g2, frameTopLeftForeground3, yErrorIconRow, increment2 + 2, iconMargin, true);

		if (isActiveIcon4Error)
			drawStatusIcon(g2, frameTopLeftForeground3, yErrorIconRow, increment2 + 3, iconMargin, true);

		// ramka 1
		if (isVisibleFrame(fieldOnFrame1)) {
			// Frame 1 starts right under the top band; its margin helper always returns 0.
			int marginTop = 69 + calculateFrame1MarginTop();
			g2.setStroke(new BasicStroke(1.f));
			g2.setColor(frameBackground6);
			// The border is drawn at x 4 and the fill at x 5, one pixel inside, so the fill does
			// not cover the border line.
			g2.drawRoundRect(4, marginTop, bodyWidth - 8, calculateFrame1Height(), 15, 15);

			g2.setColor(frameBackground5);
			g2.fillRoundRect(5, marginTop + 1, bodyWidth - 9, calculateFrame1Height() - 1, 15, 15);

			// First baseline 12 pixels into the frame; each painted line returns 16, matching the
			// 16 pixels per field in calculateFrame1Height.
			int lineYIncrementer = 12;

			for (ITilesElement tilesElement : fieldOnFrame1) {

				String value = "";

				// Each line's colour comes from the manager for that field type and state.
				Color color = statusColorManager.getColor(tilesElement.getType(), btnState);
				// Types not handled here stay empty; the communication time and server name are
				// filled only in frame 3.
				switch (tilesElement.getType()) {
				case POS_NAME:
					value = posName;
					break;
				case POS_TYPE:
					value = posType;
					break;
				case SHOP_SHORT_NAME:
					value = shopInfo != null ? shopInfo.getShortName() : "";
					break;
				case SHOP_TYPE:
					value = shopInfo != null ? convertRolaToString(shopInfo.getRola()) : "";
					break;
				case POS_APPLICATION_VERSION:
					// A null or empty version shows a fixed placeholder text.
					value = (posVersion != null && !posVersion.equalsIgnoreCase("")) ? posVersion : "Wersja nieznana";
					break;
				case POS_APPLICATION_TYPE:
					value = applicationType == null ? "Aplikacja niezdefiniowana" : applicationType;
					break;
				case STOCK_ID:
					// String.valueOf of either the Integer or an empty string, so a null id yields
					// an empty value.
					value = String.valueOf(stockId != null ? stockId : "");
					break;
				case STOCK_NAME:
					value = stockName != null ? stockName : "";
					break;
				case LAST_COMMUNICATION_SUCCESS:
				case SCSERVER_NAME:
				default:
					break;
				}

				lineYIncrementer += paintLineOnFrame1(g, g2, bounds, color, font6, marginTop + lineYIncrementer,
						tilesElement.getName(), value, tilesElement.getJustyfi(), tilesElement.isShowName());
			}

		}

		// ramka 2
		if (isVisibleFrame(fieldOnFrame2)) {

			// Example: with 3 fields in frame 1, frame 2 starts at 48 + 0 + 2 + 69 = 119.
			int marginTopNext = (calculateFrame1Height() + calculateFrame1MarginTop() + calculateFrame2MarginTop()) + 69;
			int marginTop = marginTopNext;

			g2.setStroke(new BasicStroke(1.f));
			g2.setColor(frameBackground8);
			g2.drawRoundRect(4, marginTop, bodyWidth - 8, calculateFrame2Height(), 15, 15);

			g2.setColor(frameBackground7);
			g2.fillRoundRect(5, marginTop + 1, bodyWidth - 9, calculateFrame2Height() - 1, 15, 15);

			// The font is set once here because paintLineOnFrame2 does not set one.
			g2.setFont(font5);

			// Every frame-2 line uses the same state colour, unlike frame 1 which asks the manager
			// per field.
			int lineYIncrementer = 16;
			for (ITilesElement tilesElement : fieldOnFrame2) {

				String value = "";
				Color color = frameTopLeftForeground15;

				// Without shopInfo every value stays empty, but each line still advances the
				// baseline by 16.
				if (shopInfo != null)
				switch (tilesElement.getType()) {
				case SHOP_SHORT_NAME:
					value = shopInfo.getShortName();
					break;
				case SHOP_CITY:
					value = shopInfo.getCity();
					break;
				case SHOP_EMAIL:
					value = shopInfo.getEmail();
					break;
				case SHOP_FAX:
					value = shopInfo.getFax();
					break;
				case SHOP_PHONE_NUMBER:
					value = shopInfo.getPhoneNumber();
					break;
				case SHOP_STREET:
					value = shopInfo.getUlicaDomLokal();
					break;
				case SHOP_ZIP_CODE:
					value = shopInfo.getZIPCode();
					break;
				case POS_NAME:
				case POS_TYPE:
				case POS_APPLICATION_VERSION:
				case POS_APPLICATION_TYPE:
				case STOCK_ID:
				case STOCK_NAME:
				case SCSERVER_NAME:
				case LAST_COMMUNICATION_SUCCESS:
				default:
					break;
				}
				lineYIncrementer += paintLineOnFrame2(g, g2, bounds, color, marginTopNext + lineYIncrementer,
						tilesElement.getName(), value, tilesElement.getJustyfi(), tilesElement.isShowName());

			}

		}

		// progress
		if (isVisibleProgress && btnState != BTN_STATUS_STATE.OK) {
			// The outline spans the full width while the filled part is a fixed 100 pixels; it is
			// painted only when the state is not OK.
			int marginTop = (calculateFrame1Height() + calculateFrame1MarginTop() + calculateFrame2MarginTop()
					+ calculateFrame2Height() + calculateProgressMarginTop()) + 69;
			g2.setStroke(new BasicStroke(1.f));

			g2.setColor(frameTopLeftForeground13);
			g2.drawRoundRect(4, marginTop, bodyWidth - 8, 11, 15, 15);

			g2.setStroke(new BasicStroke(1.f));
			g2.setColor(frameTopLeftForeground13);
			g2.fillRoundRect(4, marginTop, 100, 11, 15, 15);

		}

		// ramka 3
		if (isVisibleFrame(fieldOnFrame3)) {
			// Frame 3 has no background box; its lines are drawn straight onto the tile below the
			// progress band.
			int marginTopNext = (calculateFrame1Height() + calculateFrame1MarginTop() + calculateFrame2MarginTop()
					+ calculateFrame2Height() + calculateProgressMarginTop() + calculateProgressHeight()) + 69;

			int lineYIncrementer = 16;

			for (ITilesElement tilesElement : fieldOnFrame3) {
				String value = "";

				switch (tilesElement.getType()) {
				case LAST_COMMUNICATION_SUCCESS:
					// A null time shows a fixed placeholder; otherwise it is formatted as day,
					// month, year and time to the second.
					value = "Kasa nigdy nie pracowała";
					if (lastSesssionSucces != null)
						value = lastSesssionSucces.toStringFormatted("dd.MM.yyyy HH:mm:ss");
					break;
				case SCSERVER_NAME:
					value = "Brak danych";
					if (scServerName != null)
						value = scServerName;
					break;
				case POS_TYPE:
				case POS_NAME:
				case POS_APPLICATION_VERSION:
				case POS_APPLICATION_TYPE:
				case STOCK_ID:
				case STOCK_NAME:
				case SHOP_SHORT_NAME:
				case SHOP_ZIP_CODE:
				case SHOP_STREET:
				case SHOP_PHONE_NUMBER:
				case SHOP_EMAIL:
				case SHOP_FAX:
				case SHOP_CITY:
				case SHOP_TYPE:
				default:
					break;

				}
				// All frame-3 lines use frameTopLeftForeground12, whose value depends on the state
				// switch and the pressed state.
				lineYIncrementer += paintLineOnFrame3(g, g2, bounds, frameTopLeftForeground12, font1,
						marginTopNext + lineYIncrementer, tilesElement.getName(), value, tilesElement.getJustyfi(),
						tilesElement.isShowName());

			}

		}

	}

	/**
	 * Shared test for the painter and the height helpers, so a hidden frame adds neither drawing
	 * nor space.
	 */
	private boolean isVisibleFrame(ITilesElement[] field) {

		return field != null && field.length > 0;
	}

	/**
	 * Sums every section height and margin, plus MIN_HEIGHT and 10 pixels of bottom padding.
	 */
	private int calculateHeight() {
		int subIncreaser = 10;
		return calculateFrame1Height() + calculateFrame1MarginTop() + calculateFrame2Height()
				+ calculateFrame2MarginTop() + calculateFrame3Height() + calculateFrame3MarginTop()
				+ calculateProgressHeight() + MIN_HEIGHT + subIncreaser;
	}

	private int calculateProgressHeight() {

		if (!isVisibleProgress)
			return 0;
		else
			return 12;
	}

	private int calculateProgressMarginTop() { // margin
		if (!isVisibleProgress)
			return 0;
		else
			return 4;
	}

	/**
	 * 16 pixels per field, the same step paintLineOnFrame1 returns.
	 */
	private int calculateFrame1Height() {

		if (!isVisibleFrame(fieldOnFrame1))
			return 0;
		else
			return 16 * fieldOnFrame1.length;
	}

	/**
	 * Both branches return 0, so frame 1 sits directly under the top band.
	 */
	private int calculateFrame1MarginTop() { // margin
		if (!isVisibleFrame(fieldOnFrame1))
			return 0;
		else
			return 0;
	}

	/**
	 * Adds 4 pixels of padding to 16 per field; e.g. 2 fields give 36.
	 */
	private int calculateFrame2Height() {
		if (!isVisibleFrame(fieldOnFrame2))
			return 0;
		else
			return 2 * 2 + (16 * fieldOnFrame2.length);
	}

	private int calculateFrame2MarginTop() { // margin
		if (!isVisibleFrame(fieldOnFrame2))
			return 0;
		else
			return 2;
	}

	/**
	 * 16 pixels per field, matching the step of paintLineOnFrame3.
	 */
	private int calculateFrame3Height() {
		if (!isVisibleFrame(fieldOnFrame3))
			return 0;
		else
			return 16 * fieldOnFrame3.length;
	}

	private int calculateFrame3MarginTop() { // margin
		if (!isVisibleFrame(fieldOnFrame3))
			return 0;
		else
			return 2;
	}

	/**
	 * LEFT places the value at x 10, CENTER centres it over the full width, RIGHT puts it 10
	 * pixels from the right edge; the field name is drawn only for RIGHT and only if name and
	 * value widths sum below width minus 25, e.g. 60 + 100 < 175 at width 200.
	 */
	private int paintLineOnFrame1(Graphics g, Graphics2D g2, Rectangle bounds, Color color, Font font, int y,
			String propName, String txt, ITilesElement.ScStatusTilesFieldAlign justyfi, boolean isShowName) {

		g2.setColor(color);
		g2.setFont(font);
		int x = 0;
		switch (justyfi) {
		case LEFT:
			x = 10;
			break;
		case CENTER:
			x = calculateTextHPosition(txt, bounds.width, g2);
			break;
		case RIGHT:
			int labelWidth = g.getFontMetrics().stringWidth(txt);
			if (isShowName && ((g.getFontMetrics().stringWidth(propName) + labelWidth) < bounds.width - 25))
				g2.drawString(propName, 10, y);
			x = bounds.width - labelWidth - 10;
			break;
		}

		g2.drawString(txt, x, y);

		// The fixed return is the caller's step to the next baseline.
		return 16;
	}

	/**
	 * Same alignment rules as paintLineOnFrame1 but without setting a font, so it relies on the
	 * font the caller set last.
	 */
	private int paintLineOnFrame2(Graphics g, Graphics2D g2, Rectangle bounds, Color color, int y, String propName,
			String txt, ITilesElement.ScStatusTilesFieldAlign justyfi, boolean isShowName) {

		int dYBeforeLine = 16;

		g2.setColor(color);
		int x = 0;
		switch (justyfi) {
		case LEFT:
			x = 10;
			break;
		case CENTER:
			x = calculateTextHPosition(txt, bounds.width, g2);
			break;
		case RIGHT:
			int labelWidth = g.getFontMetrics().stringWidth(txt);
			if (isShowName && ((g.getFontMetrics().stringWidth(propName) + labelWidth) < bounds.width - 25))
				g2.drawString(propName, 10, y);
			x = bounds.width - labelWidth - 10;
			break;
		}
		g2.drawString(txt, x, y);

		y += dYBeforeLine;
		return dYBeforeLine * 1;
	}

	/**
	 * Same alignment rules as paintLineOnFrame1, with colour and font set on each call.
	 */
	private int paintLineOnFrame3(Graphics g, Graphics2D g2, Rectangle bounds, Color color, Font font, int y,
			String propName, String txt, ITilesElement.ScStatusTilesFieldAlign justyfi, boolean isShowName) {

		int x = 0;
		g2.setColor(color);
		g2.setFont(font);
		switch (justyfi) {
		case LEFT:
			x = 10;
			break;
		case CENTER:
			x = calculateTextHPosition(txt, bounds.width, g2);
			break;
		case RIGHT:
			int labelWidth = g.getFontMetrics().stringWidth(txt);
			if (isShowName && ((g.getFontMetrics().stringWidth(propName) + labelWidth) < bounds.width - 25))
				g2.drawString(propName, 10, y);
			x = bounds.width - labelWidth - 10;
			break;
		}

		g2.drawString(txt, x, y);

		return 16;
	}

	/**
	 * Draws a 27-pixel rounded square with the error icon; squares are 29 apart, leaving 2 pixels
	 * between them, counted from the right edge when reverse is true and from the left otherwise.
	 */
	private void drawStatusIcon(Graphics2D g2, Color color, int yErrorIconRow, int x2, int margin,
			boolean reverse) {
		int startX = 0;
		if (reverse) {
			// Example: width 200, margin 3 and index 2 give 200 - 3 - 58 = 139.
			startX = getBounds().width - margin - (x2 * 29);
		} else
			startX = margin + (x2 * 29);

		int startY = yErrorIconRow;

		g2.setStroke(new BasicStroke(1.f));
		g2.setColor(color);
		g2.fillRoundRect(startX, startY, 27, 27, 12, 12);

		if (iconError != null) {
			g2.drawImage(iconError.getImage(), startX + 2, startY + 2, null);
		}

	}

	/**
	 * Setters only store values; none of them repaints or calls resizeBtn.
	 */
	public void setPosNumber(String posNumber) {
		this.posNumber = posNumber;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public void setShopNumber(String shopNumber) {
		this.shopNumber = shopNumber;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public void setStockId(Integer stockId) {
		this.stockId = stockId;
	}

	public void setPosVersion(String posVersion) {
		this.posVersion = posVersion;
	}

	public void setPosName(String posName) {
		this.posName = posName;
	}

	public void setPosType(String posType) {
		this.posType = posType;
	}

	/**
	 * Press and release call invalidate(), while enter and exit only flip the hover flag that
	 * paintNormal reads on its next run.
	 */
	private class TMouseListenerPressed extends MouseInputAdapter {
		@Override
		public void mouseReleased(MouseEvent e) {
			isPressed = false;
			invalidate();
		}

		@Override
		public void mousePressed(MouseEvent e) {
			isPressed = true;
			invalidate();
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			isDragOver = true;
		}

		@Override
		public void mouseExited(MouseEvent e) {
			isDragOver = false;
		}
	}

	public void setShopInfo(IShopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}

	/**
	 * Changing the state does not change the height, since the progress space depends only on
	 * isVisibleProgress.
	 */
	public void setBtnState(BTN_STATUS_STATE btnState) {
		this.btnState = btnState;
	}

	public void setActiveIcon1Error(boolean isActiveIcon1Error) {
		this.isActiveIcon1Error = isActiveIcon1Error;
	}

	public void setActiveIcon2Error(boolean isActiveIcon2Error) {
		this.isActiveIcon2Error = isActiveIcon2Error;
	}

	public void setActiveIcon3Error(boolean isActiveIcon3Error) {
		this.isActiveIcon3Error = isActiveIcon3Error;
	}

	public void setActiveIcon4Error(boolean isActiveIcon4Error) {
		this.isActiveIcon4Error = isActiveIcon4Error;
	}

	/**
	 * Values of zero or less keep the normal top-band layout even in the ERROR state.
	 */
	public void setCommunicationLostMinute(int communicationLostMinute) {
		this.communicationLostMinutes = communicationLostMinute;
	}

	public void setTimeLastSessionSuccess(IDateTime lastSesssionSucces) {
		this.lastSesssionSucces = lastSesssionSucces;
	}

	/**
	 * Maps the known role codes 0 to 3 to names. Any other code returns an empty string.
	 */
	private String convertRolaToString(int rola) {
		if (rola == 0) {
			return "Sklep własny";
		}
		if (rola == 1) {
			return "Sklep franczyzowy";
		}
		if (rola == 2) {
			return "Magazyn centralny";
		}
		if (rola == 3) {
			return "Centrala podsieci";
		}

		return "";

	}

	/**
	 * The new field count affects the preferred height only after resizeBtn is called again.
	 */
	public void setFieldOnFrame1(ITilesElement[] fieldOnFrame1) {
		this.fieldOnFrame1 = fieldOnFrame1;
	}

	public void setFieldOnFrame2(ITilesElement[] fieldOnFrame2) {
		this.fieldOnFrame2 = fieldOnFrame2;
	}

	public void setFieldOnFrame3(ITilesElement[] fieldOnFrame3) {
		this.fieldOnFrame3 = fieldOnFrame3;
	}

	/**
	 * Takes effect in the preferred size only on the next resizeBtn call.
	 */
	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	public StatusButtonColor getStatusColorManager() {
		return statusColorManager;
	}

	/**
	 * Replacing the manager with null makes the next paint fail, since paintNormal uses it
	 * unconditionally.
	 */
	public void setStatusColorManager(StatusButtonColor statusColorManager) {
		this.statusColorManager = statusColorManager;
	}

	/**
	 * A null name makes frame 3 show its placeholder text.
	 */
	public void setScServerName(String serverName) {
		this.scServerName = serverName;
	}

}
