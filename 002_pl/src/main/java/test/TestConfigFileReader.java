/*
 * Feeds one config file to TFlatConfigFileReader and echoes its callbacks. Each line starts with
 * "Linia: ", name/value pairs and bad fields follow separated by " | ", and the line ends with a
 * newline.
 */
package test;

import pl.com.galnolix.appconfig.TFlatConfigFileReader;

public class TestConfigFileReader {

	public static void main(String[] args) {
		TFlatConfigFileReader fileReader = new TFlatConfigFileReader();
		fileReader.loadFile("c:\\projects\\testcfg.txt", new TFlatConfigFileReader.FlatConfigFileFieldHandler() {

			public void endLine() {
				System.out.println("");
				
			}

			public void setField(String name, String value) {
				System.out.print("Name: " + name + ", Value: " + value + " | ");
			}

			public void signalIncorrectField(String value) {
				System.out.print("Error: " + value + " | ");
			}

			public void startNewLine() {
				System.out.print("Linia: ");
			}
			
		});
	}

}
