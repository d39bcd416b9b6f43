/*
 * Fills a 5 by 3 string grid, prints what TPcm72Connection.verifySerialization returns for it with
 * two empty strings, then prints a fixed login together with createDbPass's result for it.
 */
package test;

import pl.com.galnolix.pcm72db.TPcm72Connection;

public class TestPcm72Connection{

	public static void main(String[] args) {
		
		int wiersze=5;
		int kolumny=3;
		String sciezkaDoDll="C:\\projects\\java\\EclipseWorkspace\\Pcm72Connection\\pcmcryptdll\\Pcm72Connection.dll";
		String[][] dane = new String[wiersze][kolumny];
		for(int a=0; a<wiersze; a++)
			for(int b=0; b<kolumny; b++){
				// Each cell encodes its own indices; for example, row 2, column 1 holds NapisX2Y1.
				dane[a][b] = "NapisX"+a+"Y"+b;
			}
		System.out.println(TPcm72Connection.verifySerialization(dane,"",""));
		try{
			String login = "BECLINIC";
			System.out.println(login+"="+TPcm72Connection.createDbPass(login));
		}catch(Throwable E){
			E.printStackTrace();
		}
	}

}
