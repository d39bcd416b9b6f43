/*
 * Prints one label chosen by the user on the system printer, using sample data. run reads the
 * "LabelPrinter" config section and opens a file chooser on a label directory. If a file was
 * picked, it loads that label format, prints it with the sample data and forces out any buffered
 * labels. Cancelling the chooser gives null, and nothing is printed. The inner TPrintData supplies
 * fixed field values, and TCanvas with showInWindow shows an image in a modal dialog.
 */
package test;

import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.labelprinting2.ELabelPrintingException;
import pl.com.galnolix.labelprinting2.ILabelFormat;
import pl.com.galnolix.labelprinting2.ILabelFormatFieldTextDynamic;
import pl.com.galnolix.labelprinting2.ILabelPrintData;
import pl.com.galnolix.labelprinting2.TLabelFileChooser;
import pl.com.galnolix.labelprinting2.TLabelFormatSaver;
import pl.com.galnolix.labelprinting2.TLabelPrintDataSample;
import pl.com.galnolix.labelprinting2.devices.TLabelPrinterSystem;

public class TTestLabelPrinting 
{
	public static void main(String[] args) throws ELabelPrintingException  {
		new TTestLabelPrinting().run();
	}

	private void run() throws ELabelPrintingException {
		
		ISIngleSectionConfigParams config = AppConfigFactory.createSingleSectionParams(
			 AppConfigFactory.createConfigParamController("c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf",
			 "LabelPrinter", ""), "LabelPrinter");
		  
  		File file = new TLabelFileChooser().showDialog("c:\\Program Files\\Galnolix\\PCMWin_7_1\\Etykiety", null);
		if (file != null) {
  			ILabelFormat labelFormat = new TLabelFormatSaver().readFromKKS( file.getAbsolutePath());
			TLabelPrinterSystem printer = new TLabelPrinterSystem(config, EventJournalFactory.createEventJournalConsole(), null);
			printer.printLabel(labelFormat, new TLabelPrintDataSample(), 18);
			// Forces output of labels that printLabel may have left in the printer's buffer.
			printer.forcePrintBufferedLabels();
		}	 
	}

	/**
	 * Canvas that paints a single image at its top-left corner; the image is fixed at
	 * construction.
	 */
	private class TCanvas extends Canvas {
		
		private static final long serialVersionUID = 1L;

		private final BufferedImage image;

		TCanvas(BufferedImage image)
		{
			this.image = image;
		}
		
		
		@Override
		public void paint(Graphics g) {
			g.drawImage(image, 0, 0, null);
		}
	}

	/**
	 * Answers the barcode, product name and first price with constants. Any other field gets the
	 * reference's own toString text, which shows on the label which field was asked for.
	 */
	private class TPrintData implements ILabelPrintData {

		@Override
		public String getTextFieldValue(ILabelFormatFieldTextDynamic.EFieldDynamicRef reference) throws ELabelPrintingException {
			if( reference == ILabelFormatFieldTextDynamic.EFieldDynamicRef.REF_PRODUCT_BARCODE)
				return "5904567890126";
			
			if( reference == ILabelFormatFieldTextDynamic.EFieldDynamicRef.REF_PRODUCT_NAME)
				return "Many people believe, that Vincent van Gogh " +
						"painted his best works during the two-year period " +
						"he spent in Provence. Here is where he painted The " +
						"Starry Night which some consider to be his greatest " +
						"work of all. However, as his artistic brilliance reached " +
						"new heights in Provence, his physical and mental health " +
						"plummeted. ";
			
			if( reference == ILabelFormatFieldTextDynamic.EFieldDynamicRef.REF_PRODUCT_PRICE_1)
				return "1234,56";
			
			return reference.toString();
		}
		
	}
	
	/**
	 * The canvas is sized to the image so that pack makes the dialog fit it exactly. Because the
	 * dialog is modal, setVisible(true) blocks until it is closed, and dispose then frees it.
	 */
	private void showInWindow(BufferedImage image) {
		
		Frame frame = new java.awt.Frame();
		Dialog dialog = new Dialog(frame);
		
		TCanvas cv = new TCanvas(image);
		cv.setSize(image.getWidth(), image.getHeight());
		dialog.add(cv);
		
		dialog.pack();
		dialog.setModal(true);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
