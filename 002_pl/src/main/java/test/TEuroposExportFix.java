/*
 * Reads every file in an export directory as CP852 text and groups file names by a number taken
 * from each line that starts with "T". Each matching line adds its file's name once more, so a
 * file with three such lines appears three times under that number. Entries whose list size
 * exceeds checkValue are printed as the number followed by the file names; with checkValue at 0,
 * every entry prints.
 */
package test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TEuroposExportFix {

  public static void main(String[] args) throws IOException {
    String path = "C:/Runtime/posde72/archive/europossm/export";
    int checkValue = 0;
    
    HashMap<Integer, ArrayList<String>> map = new HashMap<Integer, ArrayList<String>>();
    for(File f : new File(path).listFiles()){
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f),"CP852"));
      String read = "";
      while((read = br.readLine()) !=null){
        if(read.startsWith("T")){
          
          // Characters 18 to 23 form a six-character field, which is trimmed before parsing, so "
          // 1234" yields 1234. A non-numeric field throws NumberFormatException.
          int number = Integer.parseInt(read.subSequence(18, 24).toString().trim()); 
          ArrayList<String> l = map.get(number);
          if(l==null){
            l = new ArrayList<String>();
          }
          l.add(f.getName());
          map.put(number, l);
        }
      }
    }
    HashSet<String> set = new HashSet<String>();
    for(Map.Entry<Integer, ArrayList<String>> e : map.entrySet()){
      if(e.getValue().size()>checkValue){
        String s = e.getKey().toString();
        for(String key : e.getValue()){
          s+=" "+key;
          set.add(key);
        }
        System.out.println(s);
      }
    }
  }
}
