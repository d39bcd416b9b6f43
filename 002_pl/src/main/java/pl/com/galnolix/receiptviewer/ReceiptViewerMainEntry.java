/*
 * Program entry point: it requires a configuration file path as the first argument and scans the
 * remaining arguments for the case-insensitive flag localconf. It then builds the viewer, which
 * starts the server and the UI.
 */
package pl.com.galnolix.receiptviewer;

import java.io.IOException;

public class ReceiptViewerMainEntry {

	/**
	 * @param args the command line arguments
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		
		if(args.length == 0) {
			System.out.println("Program uruchomiony bez parametrów!");
			return;
		}
		
		//wyciągnij z parametrów parametry programu
		boolean localIni = false;
		if(args.length >= 2) {
			// Starts at 1 because args[0] is always the configuration path, so a file literally
			// named localconf is not taken as the flag.
			for(int indexArgs = 1; indexArgs < args.length; indexArgs++) {
				if(args[indexArgs].compareToIgnoreCase("localconf") == 0) {
					localIni = true;
				}
			}
		}
		
		//inicjalizuj widokomat
		new TReceiptViewer(args[0], localIni);
	}
}
