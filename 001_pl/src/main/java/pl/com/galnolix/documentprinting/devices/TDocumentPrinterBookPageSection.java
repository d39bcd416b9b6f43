/*
 * Holds one section placed at a row index, with its subsections in left-to-right order.
 * getTotalWidthFP sums the widths in format units and counts a negative, full-page main width as
 * zero.
 */
package pl.com.galnolix.documentprinting.devices;

import java.util.LinkedList;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

final class TDocumentPrinterBookPageSection {
	final int indexY;
	final IDocumentFormatSection section;
	final LinkedList<TDocumentPrinterBookPageSubsection> subsections = new LinkedList<TDocumentPrinterBookPageSubsection>();

	TDocumentPrinterBookPageSection(IDocumentFormatSection section, int indexY) {
		this.indexY = indexY;
		this.section = section;
	}

	int getTotalWidthFP() {
		int res = (section.getWidth() < 0 ? 0 : section.getWidth());
		for (TDocumentPrinterBookPageSubsection subsection : subsections)
			res += subsection.section.getWidth();
		return res;
	}
}
