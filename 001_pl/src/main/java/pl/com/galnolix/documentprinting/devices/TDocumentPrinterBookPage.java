/*
 * Builds one page of a printed book from format sections and paints it onto an AWT Graphics.
 * addSection records each section at its row index. For sections with subsections, it lays the
 * visible subsections out across the page width, moving to subpages when a column no longer fits.
 * drawPage then walks the recorded sections from top to bottom, moving the Graphics origin by each
 * section's size, while drawSection paints each field by type using values, images and barcodes
 * from the print data. Format sizes pass through book.fp_pp before they are compared with
 * pageSizePP.
 */
package pl.com.galnolix.documentprinting.devices;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import pl.com.galnolix.bcdencode.IBarcode1D;
import pl.com.galnolix.bcdencode.TBarcodeDef.Barcode1DType;
import pl.com.galnolix.bcdencode.TBcdEncodeFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode.Rotation;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBoxLine;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldImage;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldImageDynamic;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldLine;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldTextStatic;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.stela.tools.TTools;

/**
 * A page or continuation subpage; sections without subsections are shared by reference between a
 * page and its subpages.
 */
final class TDocumentPrinterBookPage {
	// wymagane przez stronicowanie
	final Dimension pageSizePP;
	final int pageNo;
	/**
	 * Zero on a main page; any other value makes drawSection skip the bodies of sections that do
	 * not print on subpages, and it selects the lettered page number.
	 */
	final int subPageNo;
	/**
	 * Text painted into ftCopyName fields.
	 */
	final String copyName;

	// lista sekcji
	private final LinkedList<TDocumentPrinterBookPageSection> sections = new LinkedList<TDocumentPrinterBookPageSection>();

	// strony pomocnicze, gdy nie mieści się w całości
	private final LinkedList<TDocumentPrinterBookPage> subpages = new LinkedList<TDocumentPrinterBookPage>();

	// zależności
	private final TDocumentPrinterBook book;
	/**
	 * Data source used while drawing; addSection reads its own printData argument instead.
	 */
	private final IDocumentPrintData printData;

	/**
	 * When true the page is drawn in design mode: light gray section outlines, red field frames
	 * and black bars where text sits.
	 */
	private final boolean asTemplate;

	TDocumentPrinterBookPage(Dimension pageSizePP, TDocumentPrinterBook book,
			IDocumentPrintData printData, int pageNo, int subPageNo,
			String copyName, boolean asTemplate) {
		this.pageSizePP = pageSizePP;
		this.book = book;
		this.printData = printData;
		this.pageNo = pageNo;
		this.copyName = copyName;
		this.asTemplate = asTemplate;
		this.subPageNo = subPageNo;
	}

	/**
	 * Subpages are taken in list order by addSection, so they must be added before a section
	 * overflows; otherwise subpages.get throws IndexOutOfBoundsException.
	 */
	void addSubpage(TDocumentPrinterBookPage subpage) {
		subpages.add(subpage);
	}

	/**
	 * Example: with a page width of 800 PP, a main section of 200 PP and subsections of 250 PP,
	 * columns end at 450 and 700, but 950 is not below 800, so the third column moves to
	 * subpages.get(0).
	 */
	void addSection(IDocumentFormatSection section, int indexY,
			IDocumentPrintData printData) {

		// Page receiving subsections; it only moves forward, never back to this page.
		TDocumentPrinterBookPage currentPage = this;
		// -1 means still on this page; it is incremented before each subpages.get.
		int curentSubpageIndex = -1;

		TDocumentPrinterBookPageSection currentMainSection = new TDocumentPrinterBookPageSection(
				section, indexY);
		sections.add(currentMainSection);

		// Only subpages already added receive the shared section, at the same row position as
		// here.
		if (section.getSubsections().length == 0) {
			for (TDocumentPrinterBookPage subpage : subpages) {
				subpage.sections.add(currentMainSection);
			}

		}

		if (section.getSubsections().length != 0) {
			IDocumentFormatSection leadSection = null;

			// One pass per repeated column of this section, as counted by the print data.
			for (int indexX = 0; indexX < printData
					.getSectionRepetitionX(section.getName()); indexX++) {

				for (int w = 0; w < section.getSubsections().length; w++) {
					IDocumentFormatSection subsection = section
							.getSubsections()[w];
					// The lead subsection is not placed on this page by this loop; it is
					// remembered and placed first on each subpage reached after it has been seen
					// in the array.
					if (subsection.isPageLeadSection())
						leadSection = subsection;
					else if (printData.isSubsectionVisible(subsection.getName())) {

						// The fit test uses the current page's last section, so on a subpage it
						// sums the zero-width placeholder and the columns already added there.
						if (!currentPage.isPlaceForNextSubsection(book
								.fp_pp(subsection.getWidth()))) {
							curentSubpageIndex++;
							currentPage = subpages.get(curentSubpageIndex);
							// The zero-width placeholder of the main section's height keeps the
							// subpage's row heights in step and gives addSubsection a last section
							// to attach to.
							currentPage.addSection(new TNullSection(
									currentMainSection.section.getHeight()),
									indexY, printData);

							// The lead subsection gets indexX 0, so its dynamic fields read column
							// 0.
							if (leadSection != null)
								currentPage.addSubsection(leadSection, 0);
						}

						currentPage.addSubsection(subsection, indexX);
					}
				}
			}
		}
	}

	/**
	 * Attaches to the most recently added section; on a page with no sections, sections.get(-1)
	 * throws.
	 */
	private void addSubsection(IDocumentFormatSection subsection, int indexX) {
		TDocumentPrinterBookPageSection lastSection = null;
		lastSection = sections.get(sections.size() - 1);
		lastSection.subsections
				.add(new TDocumentPrinterBookPageSubsection(subsection, indexX));
	}

	/**
	 * Sum of all section heights in PP; a page footer uses it to find the unused space below.
	 */
	int getAllSectionsHeightPP() {
		int height = 0;
		for (TDocumentPrinterBookPageSection section : sections)
			height += book.fp_pp(section.section.getHeight());
		return height;
	}

	/**
	 * Strict comparison: with a 1000 PP page and 900 PP used, 99 PP fits but 100 PP does not.
	 */
	boolean isPlaceForNextSection(int sectionHeightPP) {
		return getAllSectionsHeightPP() + sectionHeightPP < pageSizePP.height;
	}

	/**
	 * Adds the last section's total width, converted once from FP, to a width already in PP; the
	 * sum must stay strictly below the page width.
	 */
	private boolean isPlaceForNextSubsection(int subsectionWidthPP) {
		if (sections.size() == 0)
			return false;
		TDocumentPrinterBookPageSection lastSection = null;
		lastSection = sections.get(sections.size() - 1);
		return book.fp_pp(lastSection.getTotalWidthFP())
				+ subsectionWidthPP < pageSizePP.width;
	}

	/**
	 * Each section is drawn at the current origin, then its subsections from left to right.
	 * Afterwards the origin returns left by the summed widths and moves down by the main section's
	 * height alone, so the next row starts at x 0.
	 */
	void drawPage(Graphics g) {
		int overallWidth = 0;

		if (asTemplate) {// rysuj marginesy

			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(0, 0, pageSizePP.width, pageSizePP.height);

		}

		for (TDocumentPrinterBookPageSection section : sections) {
			drawSection(g, section.section, 0, section.indexY);

			// The origin moves past the main section only when columns follow it.
			if (section.subsections.size() > 0) {

				int width = book.fp_pp(section.section.getWidth());
				overallWidth += width;
				g.translate(width, 0);

				for (TDocumentPrinterBookPageSubsection subsection : section.subsections) {

					drawSection(g, subsection.section, subsection.indexX,
							section.indexY);
					width = book.fp_pp(subsection.section.getWidth());
					overallWidth += width;
					g.translate(width, 0);
				}
			}
			g.translate(-overallWidth,
					book.fp_pp(section.section.getHeight()));
			overallWidth = 0;
		}
	}

	private void drawSection(Graphics g, IDocumentFormatSection section,
			int indexX, int indexY) {

		int sectionWidthPP = section.getWidth() < 0 ? pageSizePP.width
				: book.fp_pp(section.getWidth());

		// A footer moves the origin down by the unused height; for example, a 1000 PP page with
		// 700 PP of sections shifts it by 300. The shift stays on g after this method returns.
		if (section.getSectionType() == ESectionType.PageFooter) {// stopka
			// idz na dol
			// strony
			g.translate(0, pageSizePP.height - getAllSectionsHeightPP());

			if (asTemplate) {// rysuj marginesy

				g.setColor(Color.LIGHT_GRAY);
				g.drawRect(0, 0, sectionWidthPP,
						book.fp_pp(section.getHeight()));
			}

		}

		if (asTemplate) {// rysuj marginesy
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(0, 0, sectionWidthPP,
					book.fp_pp(section.getHeight()));
		}

		// On subpages, sections that do not opt in show only their outline, and the placeholder
		// section always declines.
		if (subPageNo != 0 && !section.printSectionBodyOnSubpages())
			return;

		for (IDocumentFormatFieldBase field : section.getFields())
			switch (field.getType()) {
			case ftLine:
				if (field instanceof IDocumentFormatFieldLine)
					drawLine(g, (IDocumentFormatFieldLine) field);
				break;
			case ftBoxLine:
				if (field instanceof IDocumentFormatFieldBoxLine)
					drawBoxLine(g, (IDocumentFormatFieldBoxLine) field);
				break;
			case ftStaticText:
				if (field instanceof IDocumentFormatFieldTextStatic) {
					String fieldValue = ((IDocumentFormatFieldTextStatic) field)
							.getFieldValue();
					drawString(g, (IDocumentFormatFieldText) field, fieldValue);
				}
				break;
			case ftDynamicText:
				if (field instanceof IDocumentFormatFieldText) {
					String fieldRepeatable;
					// Table lines read the row indexY and column indexX, headers and footers read
					// row 0, and other sections read a single named field.
					if (section.getSectionType() == ESectionType.TableLine)
						fieldRepeatable = printData
								.getFieldRepeatable(section.getName(), indexY,
										indexX,
										field.getFieldDynamicReference());
					else {
						if (section.getSectionType() == ESectionType.TableHeader
								|| section.getSectionType() == ESectionType.TableFooter)
							fieldRepeatable = printData.getFieldRepeatable(
									section.getName(), 0, indexX,
									field.getFieldDynamicReference());
						else
							fieldRepeatable = printData.getField(
									section.getName(),
									field.getFieldDynamicReference());
					}

					drawString(g, (IDocumentFormatFieldText) field,
							fieldRepeatable);
				}
				break;
			case ftImage:
				if (field instanceof IDocumentFormatFieldImage) {
					drawImage(g, (IDocumentFormatFieldImage) field,
							((IDocumentFormatFieldImage) field).getImage());
				}
				break;
			case ftImageDynamic:
				if (field instanceof IDocumentFormatFieldImageDynamic) {
					Image image = (Image) printData.getImage(section.getName(),
							field.getFieldDynamicReference());
					// Missing images fall back to a bundled picture; if loading it fails, image
					// stays null and the field is skipped.
					if (image == null)
						try {
							image = new ImageIcon(
									TDocumentPrinterBookPage.class
											.getResource("/pl/com/galnolix/documentprinting/devices/no_image.png"))
									.getImage();
						} catch (Throwable t) {
							// brak obrazka no_image.png, NIC nie rób
						}

					if (image != null)
						drawImage(g, (IDocumentFormatFieldImageDynamic) field,
								image);
				}
				break;
			case ftCopyName:
				if (field instanceof IDocumentFormatFieldTextStatic) {
					drawString(g, (IDocumentFormatFieldText) field, copyName);
				}
				break;
			case ftPageNo:
				if (field instanceof IDocumentFormatFieldTextStatic) {
					String text;
					// A plain number is used only on a page with no subpages that is not itself a
					// subpage. Otherwise subPageNo 0 to 25 adds the letters A to Z, so page 3 with
					// subPageNo 2 prints 3C. From 26 up a prefix letter is added, so 27 prints
					// 3AB.
					if (subpages.size() == 0 && subPageNo == 0)
						text = String.valueOf(pageNo);
					else {
						int charsOffset = subPageNo % 26;
						int countOffset = subPageNo / 26;
						if (countOffset == 0)
							text = String.format("%d%c", pageNo, 'A'
									+ charsOffset);
						else
							text = String.format("%d%c%c", pageNo, '@'
									+ countOffset, 'A' + charsOffset);
					}
					drawString(g, (IDocumentFormatFieldText) field, text);
				}
				break;
			case ftPageCount:
				if (field instanceof IDocumentFormatFieldTextStatic) {
					// The count covers one copy, as reported by the book.
					String pageCount = new Integer(
							book.getPagesCountOfOneCopy()).toString();
					drawString(g, (IDocumentFormatFieldText) field, pageCount);
				}
				break;
			case ftBarcode:
				if (field instanceof IDocumentFormatFieldBarcode) {
					// The barcode value comes from the section's non-repeating field.
					String value = printData.getField(section.getName(),
							field.getFieldDynamicReference());
					drawBarcode(g, (IDocumentFormatFieldBarcode) field, value);
				}
				break;
			}
	}

	/**
	 * Draws nested rectangles, one pixel further inward each pass, until the frame is linePP+1
	 * outlines thick or the box collapses. For example, thickness 2 at x 10 draws outlines at 10,
	 * 11 and 12.
	 */
	private void drawBoxLine(Graphics g, IDocumentFormatFieldBoxLine boxLine) {

		Point position = book.fp_pp(boxLine.getPosition());
		Dimension size = book.fp_pp(boxLine.getSize());
		int linePP = book.fp_pp(boxLine.getThickness());
		// The anchor is applied after conversion, so its offsets are in PP.
		position = calculateByAnchor(position, size, boxLine.getAnchor());

		int x = position.x;
		int y = position.y;
		int width = size.width;
		int height = size.height;

		while (width > 0 && height > 0 && x <= position.x + linePP
				&& y <= position.y + linePP) {

			if (width < 0)
				width = 0;
			if (height < 0)
				height = 0;

			g.setColor(boxLine.getColor());
			g.drawRect(x, y, width, height);
			x++;
			y++;
			width -= 2;
			height -= 2;
		}
	}

	/**
	 * Endpoints are converted to PP, and no anchor is applied to lines.
	 */
	private void drawLine(Graphics g, IDocumentFormatFieldLine line) {
		Point point1 = book.fp_pp(line.getPosition());
		Point point2 = book.fp_pp(line.getPositionEnd());
		g.setColor(line.getColor());
		g.drawLine(point1.x, point1.y, point2.x, point2.y);
	}

	/**
	 * EAN values pass through TTools.strMax and the matching checksum helper before encoding;
	 * unknown types fall back to CODE128.
	 */
	private void drawBarcode(Graphics g, IDocumentFormatFieldBarcode barcode,
			String barcodeValue) {

		Point position = book.fp_pp(barcode.getPosition());

		String value = barcodeValue;
		Barcode1DType type;
		switch (barcode.getBcdType()) {
		case CODE128:
			type = Barcode1DType.ID_CODE_128;
			break;
		case EAN8:
			value = TTools.calculateEAN8Sum(TTools.strMax(value, 8));
			type = Barcode1DType.ID_EAN_8;
			break;
		case EAN13:
			value = TTools.calculateEAN13Sum(TTools.strMax(value, 13));
			type = Barcode1DType.ID_EAN_13;
			break;
		case CODE39:
			type = Barcode1DType.ID_CODE_39;
			break;
		default:
			type = Barcode1DType.ID_CODE_128;
			break;
		}

		Rotation rotation = barcode.getRotation();
		boolean textUnder = barcode.isEanDescriptionUnder() ? true : false;

		try {
			double barcodeStripeWidth = barcode.getStrapWidth();
			// The position is in PP, but the height and stripe width are passed in the field's own
			// units. Any exception is printed, and stripes already filled stay on the page.
			drawBarcode((Graphics2D) g,
					Double.parseDouble(Integer.toString(position.x)),
					Double.parseDouble(Integer.toString(position.y)), value,
					type,
					Double.parseDouble(Integer.toString(barcode.getHeight())),
					barcodeStripeWidth, Color.BLACK, Color.WHITE, rotation,
					textUnder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills one rectangle per stripe, in the bar colour for 1 and the space colour otherwise,
	 * stepping from (x, y) in the rotation's direction: rot0 right, rot90 up, rot180 left, rot270
	 * down. For example, three stripes of width 2.0 at rot0 from x 10 fill 10, 12 and 14.
	 */
	private void drawBarcode(Graphics2D g2, double x, double y, String value,
			Barcode1DType type, double height, double stripeWidth,
			Color barColor, Color spaceColor, Rotation rotation,
			boolean withText) throws Exception {
		IBarcode1D barcode = TBcdEncodeFactory.createBarcode(type, value);

		double tmpx = x;
		double tmpy = y;
		double width = barcode.getStripesCount() * stripeWidth;
		Rectangle2D.Double bar = null;
		// Renderowanie kodu
		for (int i = 0; i < barcode.getStripesCount(); i++) {
			if (rotation == Rotation.rot0) {
				bar = new Rectangle2D.Double(tmpx, y, stripeWidth, height);
				tmpx += stripeWidth;
			} else if (rotation == Rotation.rot90) {
				bar = new Rectangle2D.Double(tmpx, tmpy - stripeWidth, height,
						stripeWidth);
				tmpy -= stripeWidth;
			} else if (rotation == Rotation.rot180) {
				bar = new Rectangle2D.Double(tmpx - stripeWidth, tmpy - height,
						stripeWidth, height);
				tmpx -= stripeWidth;
			} else if (rotation == Rotation.rot270) {
				bar = new Rectangle2D.Double(tmpx - height, tmpy, height,
						stripeWidth);
				tmpy += stripeWidth;
			}

			if (barcode.getStripe(i) == 1) {
				// Bar
				g2.setColor(barColor);
			} else {
				// Space
				g2.setColor(spaceColor);
			}
			g2.fill(bar);
		}
		// Opis barcoda
		if (withText) {
			// The caption is laid out unrotated and centred under the bars, one font size below
			// them, then turned about (x, y) by the rotation ordinal times -90 degrees.
			Font font = new Font("Monospaced", Font.BOLD, 5);
			FontRenderContext context = g2.getFontRenderContext();
			TextLayout tl = new TextLayout(value, font, context);
			AffineTransform transform = new AffineTransform();
			transform.translate(
					x + width / 2.0 - tl.getOutline(transform).getBounds2D()
							.getWidth() / 2.0, y + height + font.getSize());
			Shape outline = tl.getOutline(transform);

			AffineTransform transformRot = new AffineTransform();
			transformRot.rotate(Math.toRadians(rotation.ordinal() * (-90)), x,
					y);
			Shape obrys = new GeneralPath(outline)
					.createTransformedShape(transformRot);
			g2.setColor(barColor);
			g2.fill(obrys);
		}

	}

	private void drawImage(Graphics g,
			IDocumentFormatFieldImageDynamic fieldImageDynamic, Image image) {
		// The image dimension is built as (width, height), so anchoring by the right or bottom
		// uses the image sizes.
		Point position = calculateByAnchor(
				book.fp_pp(fieldImageDynamic.getPosition()),
				new Dimension(image.getWidth(null), image.getHeight(null)),
				fieldImageDynamic.getAnchor());
		// The image is drawn at its natural pixel size; the field sets only its anchored position.
		g.drawImage(image,position.x,position.y,null);
	}

	/**
	 * The box is the field width in PP by the text's height. Text is trimmed one trailing
	 * character at a time until it fits, then justified. For example, centred text 80 wide in a
	 * box 100 wide starts at x+10.
	 */
	private void drawString(Graphics g, IDocumentFormatFieldText textField,
			String value) {
		int widthPP = book.fp_pp(textField.getWidth());

		Rectangle2D bounds = g.getFontMetrics(textField.getFont())
				.getStringBounds(value, g);
		Dimension size = new Dimension(widthPP, (int) bounds.getHeight());
		Point position = calculateByAnchor(
				book.fp_pp(textField.getPosition()), size,
				textField.getAnchor());
		String text = value;

		if ((int) bounds.getWidth() > widthPP)
			do {
				text = text.substring(0, text.length() - 1);
				bounds = g.getFontMetrics(textField.getFont()).getStringBounds(
						text, g);
			} while ((int) bounds.getWidth() > widthPP && text.length() > 0);

		int startX;

		switch (textField.getJustify()) {
		case Right:
			startX = position.x + size.width - (int) bounds.getWidth();
			break;
		case Left:
			startX = position.x;
			break;
		default:
			startX = position.x + (size.width - (int) bounds.getWidth()) / 2;
			break;
		}

		// position the text region of interest
		Point textPosition = new Point(startX, position.y);

		// Template mode frames the box in red, fills the text area in black, marks the raw field
		// position with a small cross, and switches to white so the text shows on the bar.
		if (asTemplate) {
			g.setColor(Color.RED);
			g.drawRect(position.x, position.y, size.width - 1, size.height);

			g.setColor(Color.BLACK);
			g.fillRect(textPosition.x, textPosition.y,
					(int) bounds.getWidth() - 1, (int) bounds.getHeight());

			Point pointText = book.fp_pp(textField.getPosition());
			g.drawLine(pointText.x - 1, pointText.y - 1, pointText.x + 1,
					pointText.y + 1);
			g.drawLine(pointText.x + 1, pointText.y - 1, pointText.x - 1,
					pointText.y + 1);
			g.setColor(Color.WHITE);
		} else {
			// Normal mode clears the box to white first, so the text prints over a clean
			// background.
			g.setColor(Color.WHITE);
			g.fillRect(position.x, position.y, size.width, size.height);
			g.setColor(textField.getColor());
		}
		g.setFont(textField.getFont());
		// The y of getStringBounds is negative, measured from the baseline, so subtracting it puts
		// the top of the text at the top of the box.
		g.drawString(text, startX, textPosition.y - (int) bounds.getY());
	}

	/**
	 * Turns an anchor point into a top-left corner; for example, atRightBottom at (100,50) with
	 * size 30×10 gives (70,40). Other anchors return the same Point unchanged.
	 */
	private Point calculateByAnchor(Point position, Dimension size,
			EDocFieldAnchorType anchor) {
		Point point;
		switch (anchor) {
		case atLeftBottom:
			point = new Point(position.x, position.y - size.height);
			break;
		case atRightTop:
			point = new Point(position.x - size.width, position.y);
			break;
		case atRightBottom:
			point = new Point(position.x - size.width, position.y - size.height);
			break;
		default:
			point = position;
			break;
		}

		return point;
	}

	/**
	 * An invisible row placeholder with no fields, zero width and Basic type; it carries only a
	 * height and hosts the subsections placed on a subpage.
	 */
	private class TNullSection implements IDocumentFormatSection {

		private final IDocumentFormatFieldBase[] fields = new IDocumentFormatFieldBase[0];
		private final IDocumentFormatSection[] subsections = new IDocumentFormatSection[0];
		private final int height;
		private final String name = "autoNullSection";

		TNullSection(int height) {
			this.height = height;
		}

		@Override
		public IDocumentFormatFieldBase[] getFields() {
			return fields;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public ESectionType getSectionType() {
			return ESectionType.Basic;
		}

		@Override
		public IDocumentFormatSection[] getSubsections() {
			return subsections;
		}

		@Override
		public int getWidth() {
			return 0;
		}

		@Override
		public boolean isPageLeadSection() {
			return false;
		}

		@Override
		public boolean printSectionBodyOnSubpages() {
			return false;
		}

		@Override
		public boolean printOddLineGreyed() {
			return false;
		}

	}

}
