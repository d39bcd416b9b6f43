/*
 * Times random reads from a file of fixed 450-byte text records. It picks 50,000 random record
 * numbers, orders them, then seeks to each record and parses nine integer and nine decimal fields
 * from it. Finally it prints how many records were read and the elapsed milliseconds. Every read
 * reuses one buffer, so bytes not overwritten by a short read keep earlier contents.
 */
package test;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Random;

import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TTestFileBuff {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

            try {
                String fName = "d:\\Projects\\PcmWin.Bazy\\testplikow\\bufor.dt";

                // 450 bytes is one record, read as ten-byte fields; only the first 18 fields (180
                // bytes) are parsed below.
                byte[] buffer=new byte[45*10];
                ITimeMeasure tim=TDateTimeFactory.createTimeMeasure();

                // Prefills the buffer with the repeating digits 0 to 9, so index 13 holds '3';
                // these bytes stay until the first read overwrites them.
                for (int i=0; i<buffer.length; i++) {
                    switch (i%10) {
                        case 0: buffer[i]=(byte) '0'; break;
                        case 1: buffer[i]=(byte) '1'; break;
                        case 2: buffer[i]=(byte) '2'; break;
                        case 3: buffer[i]=(byte) '3'; break;
                        case 4: buffer[i]=(byte) '4'; break;
                        case 5: buffer[i]=(byte) '5'; break;
                        case 6: buffer[i]=(byte) '6'; break;
                        case 7: buffer[i]=(byte) '7'; break;
                        case 8: buffer[i]=(byte) '8'; break;
                        case 9: buffer[i]=(byte) '9'; break;
                    }
                }

                tim = TDateTimeFactory.createTimeMeasure();
                RandomAccessFile fl = new RandomAccessFile(new File(fName),"r");
                Integer indeksy[]=new Integer[50000];

                Random rand=new Random();
                // Record numbers fall in 0..9,999,999 and may repeat, so one record can be read
                // more than once.
                for (int i=0; i<indeksy.length; i++) {
                    indeksy[i]=rand.nextInt(10000000);
                }
                // Ordered with TIntComp before tim.start, so sorting time is not part of the
                // measured reading time.
                Arrays.sort(indeksy,new TIntComp());

                System.out.println("Start odczytu");
                tim.start();
                // number of records read
                int c=0;

                for (int ip=0; ip<indeksy.length; ip++) {
                    // The long literal keeps the offset from overflowing int: 450 × 9,999,999 =
                    // 4,499,999,550, above Integer.MAX_VALUE.
                    fl.seek(450L*indeksy[ip]);
                    // Only end of file (-1) stops the loop; a partial read returns a positive
                    // count and leaves the buffer tail unchanged.
                    if (fl.read(buffer)==-1) break;
                    String str=new String(buffer,"US-ASCII");
                    
                    // Fields start every 10 bytes and the first 6 characters of each are parsed:
                    // integers at offsets 0 to 80, doubles at 90 to 170 (d1 at 90). A non-numeric
                    // field throws NumberFormatException, ending the run in the Throwable handler.
                    int ii=0;
                    int i1=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
                    int i2=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
                    int i3=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
                    int i4=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
                    int i5=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
                    int i6=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
                    int i7=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
                    int i8=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
                    int i9=Integer.parseInt(str.substring(ii, ii+6)); ii+=10;
            
                    double d1=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
                    double d2=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
                    double d3=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
                    double d4=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
                    double d5=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
                    double d6=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
                    double d7=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
                    double d8=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
                    double d9=Double.parseDouble(str.substring(ii, ii+6));  ii+=10;
            
                    c++;
                }


                fl.close(); 
                // Stopped after close, so closing the file is included in the reported time.
                tim.stop();
                System.out.println("Wczytanych rekordow: "+Integer.toString(c));
                System.out.println("Czas odczytu: "+tim.getElapsedMilisec()+" ms.");
            } catch (Throwable e) {
                e.printStackTrace();
            }

    }
    
}
