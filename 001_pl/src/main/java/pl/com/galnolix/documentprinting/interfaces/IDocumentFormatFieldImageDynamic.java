package pl.com.galnolix.documentprinting.interfaces;

/**
 * Interfejs pola obrazu dynamicznie ustawianego
 */

public interface IDocumentFormatFieldImageDynamic extends IDocumentFormatFieldBase
{
}
