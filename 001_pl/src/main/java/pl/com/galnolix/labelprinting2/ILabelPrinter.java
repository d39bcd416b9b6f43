package pl.com.galnolix.labelprinting2;

import pl.com.galnolix.configurable.IConfigurable;

/**
 * Printer that renders labels from a format and a data source. It may buffer labels before they
 * are output.
 */
public interface ILabelPrinter extends IConfigurable
{

	/**
	 * Drukuje etykietę o określonym formacie dla podanej liczby wydruków ze źródła danych.
	 * 
	 * @param labelFormat
	 * @param printData
	 * @param numberOfPrints
	 * @throws ELabelPrintingException
	 */
	public void printLabel(ILabelFormat labelFormat, ILabelPrintData printData, int numberOfPrints) throws ELabelPrintingException;

	/**
	 * Drukuje etykietę o formacie defaultowym dla podanej liczby wydruków ze źródła danych.
	 * 
	 * @param printData
	 * @param numberOfPrints
	 * @throws ELabelPrintingException
	 */
	public void printLabel(ILabelPrintData printData, int numberOfPrints) throws ELabelPrintingException;

	/**
	 * Zwraca liczbę etykiet w buforze wyjściowym.
	 * 
	 * @return
	 */
	public int getNoOfLabelsInBuffer();

	/**
	 * Zmusza drukarkę do natychmiastowego wydruku etykiet zbuforowanych.
	 * 
	 */
	public void forcePrintBufferedLabels();

	/**
	 * Releases the printer's resources. The printer should not be used after this call.
	 */
	public void dispose();

}
