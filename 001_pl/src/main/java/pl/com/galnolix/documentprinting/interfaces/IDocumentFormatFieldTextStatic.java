package pl.com.galnolix.documentprinting.interfaces;

/**
 * Interfejs pola tekstu statycznego
 */

public interface IDocumentFormatFieldTextStatic extends IDocumentFormatFieldText
{
	// Przechowywana wartosc pola
	public String getFieldValue();

}
