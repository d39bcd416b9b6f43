package pl.com.galnolix.labelprinting2;

import pl.com.galnolix.configurable.IConfigurable;

/**
 * Interfejs drukowania etykiet / metki produktu. 
 */

public interface ILabelPrinter extends IConfigurable {

  // Funkcja drukuje etykietę
  void printLabel(ILabelFormat label, ILabelPrintData data, int times) throws ELabelPrintingException;

  // Funkcja drukuje etykietę
  void printLabel(ILabelPrintData data, int times, boolean saveParameters) throws ELabelPrintingException;

  // Funkcja zwracająca ilość etykiet oczekujących w buforze drukarki
  public int getNoOfLabelsInBuffer();

  // Funkcja wymuszająca wypchnięcie etykiet z bufora drukarki
  public void forcePrintBufferedLabels();

  // Funkcja zamykająca połączenie z drukarką / metkownicą
  public void dispose();

} // interface ILabelPrinter
