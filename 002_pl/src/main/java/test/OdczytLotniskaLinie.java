/*
 * Converts two tab-separated text files into SQL INSERT statements written to one output file, the
 * Linie file first and the Lotniska file second. readFile splits each line into fields and echoes
 * the field count. insert then picks the statement template from that count.
 */
package test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class OdczytLotniskaLinie {

  private static File plikLotniska = new File("C:/Testy/pcmlotniska/Lotniska.txt");
  private static File plikLinie = new File("C:/Testy/pcmlotniska/Linie.txt");
  private static File plikSql = new File("C:/Testy/pcmlotniska/InsertData.sql");

  public static void main(String[] args) {
    try {
      plikSql.createNewFile();
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(plikSql)));
      insert(bw, readFile(plikLinie));
      insert(bw, readFile(plikLotniska));
      bw.flush();
      bw.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static List<String[]> readFile(File f) throws IOException{
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
    List<String[]> list = new ArrayList<String[]>();
    
    String read = "";
    while((read = br.readLine()) != null){
      // String.split drops trailing empty fields, so a line ending in a tab counts fewer fields.
      // For example, "A\tB\tC\t" gives 3 fields, and insert skips that line.
      String[] split = read.split("\t");
      list.add(split);
      System.out.println(split.length+" | "+read);
    }
    
    return list;
  }

  private static void insert(BufferedWriter bw, List<String[]> list) throws IOException {
    final String lotniskoInsert = "INSERT INTO Lotnisko(Kod,Aktywny,DutyFree,Nazwa,Kraj,Zmiana) VALUES('%s',1,%d,'%s','%s',GETDATE())";
    final String liniaInsert = "INSERT INTO LiniaLotnicza (Kod,Aktywny,Nazwa,Zmiana) VALUES('%s',1,'%s',GETDATE())";
    for (String[] arr : list) {
      String s = null;
      // One or two fields produce a LiniaLotnicza row, with an empty name when there is only one
      // field. Four fields produce a Lotnisko row, with DutyFree set to 1 when the fourth field
      // starts with "DUTY FREE". Any other count writes nothing.
      if (arr.length == 1) {
        s = String.format(liniaInsert, arr[0], "");
      } else if (arr.length == 2) {
        // Apostrophes become backticks so they cannot end the SQL string literal. In the
        // four-field case, the Kraj value is inserted unchanged.
        s = String.format(liniaInsert, arr[0], arr[1].replace("'", "`"));
      } else if (arr.length == 4) {
        s = String.format(lotniskoInsert, arr[0], (arr[3].startsWith("DUTY FREE")) ? 1 : 0, arr[1].replace("'", "`"), arr[2]);
      }
      if (s != null) {
        bw.write(s);
        bw.newLine();
      }
    }
  }
}
