/*
 * Pairs a subsection with the column index its dynamic table fields read from when the page is
 * drawn; the page appends these from left to right.
 */
package pl.com.galnolix.documentprinting.devices;

import java.util.LinkedList;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

final class TDocumentPrinterBookPageSubsection {
	final int indexX;
	final IDocumentFormatSection section;
	final LinkedList<TDocumentPrinterBookPageSubsection> subsections = new LinkedList<TDocumentPrinterBookPageSubsection>();

	TDocumentPrinterBookPageSubsection(IDocumentFormatSection section, int indexX) {
		this.indexX = indexX;
		this.section = section;
	}

}
