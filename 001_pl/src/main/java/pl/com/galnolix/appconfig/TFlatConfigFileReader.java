package pl.com.galnolix.appconfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Klasa jest pomocna przy wczytywaniu dosc prostych plików w nieco innym formacie niz klasyczny do wczytania przez 
 * standardowe parametry konfiguracji
 *
 */
public class TFlatConfigFileReader {
	
	/**
	 * Callback set for loadFile: each non-empty line gives startNewLine, one setField per '|'
	 * field, then endLine.
	 */
	public interface FlatConfigFileFieldHandler {
		public void startNewLine(); // wywoływane na początku linii
		public void setField(String name, String value); // wywoływane na pojedynczym polu rekordu
		public void endLine(); // wywoływane na końcu linii
		public void signalIncorrectField(String fieldText); // wywołanie sygnalizujące niepoprawnie wpisane pole, opis pola jest w fieldText
	}

	public void loadFile(String file, FlatConfigFileFieldHandler fieldHandler) {
		RandomAccessFile fileHandle = null;
		File fileObject = new File(file);
		String buf = null;
		String[] tok = null;
		String[] tok1 = null;
		String name = "";
		String value = "";

		if(fileObject.exists())
		{
			try {
				fileHandle = new RandomAccessFile(fileObject, "r");
				for(;;)
				{
					buf = fileHandle.readLine();
					// A null from readLine at end of file goes through conversion before the null
					// check below.
					buf = TCharConverter.convertAscii2PlChar(buf);
					if(buf == null) break;
					
					buf = buf.trim();
					if(buf.length() == 0) continue;

					// Fields are split by '|' and each field by colon; only the first colon
					// divides name from value, so "a:b:c" gives name "a" and value "b:c". An empty
					// field passes an empty name with an empty value.
					tok = buf.split("[|]");
					
					// nowa linia danych
					fieldHandler.startNewLine();
					for(int i=0; i < tok.length; i++)
					{// pojedyncze wartości
						tok1 = tok[i].split(":");
						name = "";
						value = "";
						if(tok1.length == 1)
						{
							fieldHandler.setField(tok1[0].trim(), "");
						}
						else if(tok1.length == 2)
						{
							fieldHandler.setField(tok1[0].trim(), tok1[1].trim());
						}
						else if(tok1.length > 2)
						{	// urodzaj generyczny dla paramtrów ktore wewnątrz zawieraja znak ':' nie ma co z nimi walczyc wystarczy ze po lewej stronie jest nazwa parametru i nazwa byl bez znaków ':'
							name = tok1[0].trim();
							value = "";
							for(int k=1; k < tok1.length; k++)
							{
								if(k > 1) value = value + ":";
								
								value = value + tok1[k].trim();
							}
							fieldHandler.setField(name, value);
						}
						else
						{
							// Never reached, since split returns at least one element; empty
							// fields arrive through the single-part branch.
							fieldHandler.signalIncorrectField(tok[i]);
						}
					}
					
					fieldHandler.endLine();
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(fileHandle != null)
				{
					try {
						fileHandle.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else System.out.println("[TFlatConfigFileReader] Requested file: " + file + ", doesn't exist");
	}
}
