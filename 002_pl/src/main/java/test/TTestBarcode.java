/*
 * Builds an EAN-13 barcode from a digit string, prints its text and its stripe pattern, and
 * exports it as an image. It then shows a second barcode of the EAN_13A2 type as a Swing component
 * in a window. Any exception along the way is only printed.
 */
package test;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JFrame;

import pl.com.galnolix.bcdencode.IBarcode1D;
import pl.com.galnolix.bcdencode.TBarcodeDef;
import pl.com.galnolix.bcdencode.TBcdEncodeFactory;

public class TTestBarcode {

	public static void main(String[] args) {

		try {
			IBarcode1D barcode1d = TBcdEncodeFactory.createBarcode(TBarcodeDef.Barcode1DType.ID_EAN_13, "4902505270595");
			
			System.out.println("Kod: " + barcode1d.getBcdText());
			System.out.println("StripesCount: " + barcode1d.getStripesCount());

			String sPaski = "";
			
			// Each stripe index from 0 to getStripesCount()-1 adds one character, and any stripe
			// value other than 1 is written as "0".
			for(int i = 0; i < barcode1d.getStripesCount(); i++) {
				if(barcode1d.getStripe(i) == 1)
					sPaski += "1";
				else
					sPaski += "0";
			}
			
			System.out.println("Paski: " + sPaski);
			barcode1d.exportImage("/Users/tester/Desktop/img", 1, 120, true);

			JFrame frm = new JFrame("Test kodu kreskowego");
			frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			JComponent c;
			// A space separates the main digits from the two extra digits in this code string.
			c = TBcdEncodeFactory.createBcdComponent(TBarcodeDef.Barcode1DType.ID_EAN_13A2, "490250527059 23", 60, 1, true, Color.BLACK, Color.WHITE);

			frm.getContentPane().add(c);
			frm.pack();
			frm.setVisible(true);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
