/*
 * Writes sticker codes for an inclusive range of numbers to numery.txt and to standard output,
 * after a header line. Each line is a fixed prefix followed by the number in TI36Number's string
 * form.
 */
package test;

import java.io.RandomAccessFile;

import pl.com.galnolix.stela.tools.TI36Number;

/**
 * Generuje numery na naklejki.
 *
 */
public class TI36StickerGenerator {

  public static void main(String[] args) throws Exception {
    if (args.length < 2 )
      throw new Exception("Wywołanie z parametrami: <prefix> <i36_startNo> [i36_endNo] (np. M33013 BA80 BB15)");
    
    // A prefix of another length only prints a warning, and generation continues.
    if (args[0].length() != 6)
      System.out.println("Prefiks powinien mieć 6 znaków!");
    
    int n1 = TI36Number.toInt(args[1]);
    // Without a third argument the range holds 32 numbers, n1 through n1 + 31 inclusive.
    int n2 = n1 + 31;
    
    if (args.length >= 3)
      n2 = TI36Number.toInt(args[2]);
    
    RandomAccessFile raf = new RandomAccessFile("numery.txt", "rw");
    
    String line;
    // Truncates any existing numery.txt so that no old lines remain past the new end.
    raf.setLength(0);
    
    line = "kod\r\n";     
    raf.writeBytes(line);
    System.out.print(line);
    
    for (int pos = n1; pos <= n2; pos++){
                                                
      line = String.format("%s%s\r\n", 
          args[0], 
          TI36Number.toI36String(pos));
      
      raf.writeBytes(line);
      System.out.print(line);
    }
    
    raf.close();
  }

}
