/*
 * Gathers matching lines from every .log file in a directory tree and orders them by the timestamp
 * at the start of each line. The result goes both to the console and to a result file.
 * readLinesFromFile recursively fills the shared static TreeMap, and only after it finishes does
 * main write the map out in key order.
 */
package test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class LogFilter {

  private static final String PATTERN = "Koniec pracy programu";
  private static final String FILE_EXTEND = ".log";
  private static String[] EXCLUDE = { "FINEST", "FINER", "PLD", "WWW", "Start logu"};
  /**
   * Selects the filter: 1 keeps lines containing PATTERN, and 2 keeps lines for which isExlude
   * returns true.
   */
  private static int compateType = 1; //1 = KoniecPracy, 2 = Exlude
  private static final TreeMap<Date, String> map = new TreeMap<Date, String>(new Comparator<Date>() {
    @Override
    public int compare(Date date1, Date date2) {
      return date1.compareTo(date2);
    }
  });

  public static void main(String[] args) throws Exception {
    File dir = new File("C:/Users/Tester/Desktop/Log");
    // The result file sits inside the scanned directory, but its .txt name fails the .log check,
    // so it is never read back in.
    File result = new File("C:/Users/Tester/Desktop/Log/wynik.txt");
    result.createNewFile();
    readLinesFromFile(dir);
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(result)));
    for (String line : map.values()) {
      System.out.println(line);
      bw.append(line);
      bw.newLine();
    }
    bw.flush();
    bw.close();
  }

  private static void readLinesFromFile(File file) throws Exception {
    if (file.isFile() && file.getName().toLowerCase().endsWith(FILE_EXTEND)) {
      BufferedReader readBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      String readLine = "";
      while ((readLine = readBuffer.readLine()) != null) {
        if((compateType == 1 && readLine.contains(PATTERN)) || (compateType == 2 && isExlude(readLine))){
          // The first 23 characters must hold the timestamp: "yyyy-MM-dd HH:mm:ss.SSS" is 10 + 1 +
          // 8 + 4 = 23 characters. Lines with the same timestamp share one map key, so the line
          // read last replaces the earlier one.
          IDateTime d = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", readLine.substring(0, 23));
          map.put(d.getTime(), readLine);
        }
      }
      readBuffer.close();
    } else if (file.isDirectory()) {
      List<File> files = Arrays.asList(file.listFiles());
      // Files are visited oldest lastModified first. The map reorders lines by timestamp anyway,
      // so this order only decides which line survives a timestamp clash.
      Collections.sort(files, new Comparator<File>() {

        @Override
        public int compare(File file1, File file2) {
          return (file1.lastModified()>file2.lastModified()) ? 1 : (file1.lastModified()==file2.lastModified() ? 0 : -1);
        }
      });
      for (File f : files) {
        readLinesFromFile(f);
      }
    }
  }

  /**
   * Returns true only when the line contains none of the EXCLUDE strings; for example, a line
   * containing "FINER" gives false.
   */
  private static boolean isExlude(String line){
    for(String s : EXCLUDE){
      if(line.contains(s)){
        return false;
      }
    }
    return true;
  }

}
