/*
 * Describes a printable document layout: version, width, copy names, sections and page-fit flag.
 */
package pl.com.galnolix.documentprinting.interfaces;

public interface IDocumentFormat
{
	public int getFormatVersion();

	public int getWidth();

	public String[] getCopiesNames();

	public IDocumentFormatSection[] getSections();

	public boolean getFitToPageWidth();
}
