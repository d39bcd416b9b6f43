/*
 * Writes or reads UDR structures through an asynchronous channel backed by two XML files. main
 * builds five TBasicUdrStruct values and nests them in tables: struct4 and struct5 go inside
 * struct2 under Wewn, and struct2 and struct3 go inside struct1 under Lista. The tworz flag then
 * picks the mode. When it is true, four structures are sent into test.xml; when it is false,
 * test.xml is read and the id and description of the first two packets are printed. The two modes
 * swap the roles of test and test_src, so the file written in one mode is the one read in the
 * other.
 */
package test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.IAsynchUdrChannel;
import pl.com.galnolix.udrchannel.IUdrPacket;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

public class TTestXmlUdr {

    /**
     * Maps a base name to an .xml file in a fixed folder on drive d; for example, test gives
     * test.xml there.
     */
    private static String getFileName(String fileName) throws FileNotFoundException {
        return new String("d:\\Projects\\"+fileName+".xml");
    }

    private static OutputStream getFileOutputStream(String fname) throws FileNotFoundException {
        File f = new File(fname);
        try {
            // createNewFile only creates the file when it is absent; a failure is printed and
            // ignored, and the FileOutputStream then opens the path on its own.
            f.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new FileOutputStream(f);
    }

    private static InputStream getFileInputStream(String fname) throws FileNotFoundException {
        File f = new File(fname);
        try {
            // Creating the file first lets a read open a path that does not exist yet instead of
            // failing with FileNotFoundException; an existing file is left untouched.
            f.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new FileInputStream(f);
    }

    public static void main(String[] args) {

        TBasicUdrStruct struct1 = new TBasicUdrStruct();
        TBasicUdrStruct struct2 = new TBasicUdrStruct();
        TBasicUdrStruct struct3 = new TBasicUdrStruct();
        TBasicUdrStruct struct4 = new TBasicUdrStruct();
        TBasicUdrStruct struct5 = new TBasicUdrStruct();

        TBaseUdrTable tabela1 = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        TBaseUdrTable tabela2 = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        struct1.addBigDecimalValue("Cena1", new BigDecimal(1));
        struct1.addBigDecimalValue("Cena2", new BigDecimal(4));

        struct2.addBigDecimalValue("Pole1", new BigDecimal(1));
        struct2.addBooleanValue("Pole2", true);

        struct3.addStringValue("Nazwa1", new String("ala ma kota"));
        struct3.addStringValue("Nazwa2", new String("a ola ma kota"));

        struct4.addIntegerValue("Takie cos", 45);
        struct4.addDateValue("Inne cos", new Date());

        struct5.addStringValue("Skrot1", new String("TOW 1 23"));
        struct5.addStringValue("Skrot2", new String("AS 685"));


        // The inner table is filled and attached before struct2 goes into tabela1; a UdrException
        // here is swallowed and leaves the structure partly built.
        try {
            tabela2.addElement(struct4);
            tabela2.addElement(struct5);
            struct2.addTableValue("Wewn", tabela2);
        } catch (UdrException ex) {
        }

        try {
            tabela1.addElement(struct2);
            tabela1.addElement(struct3);
            struct1.addTableValue("Lista",tabela1);
        } catch (UdrException ex) {
        }
        // true writes packets and false reads them back; reading expects an earlier write run to
        // have filled test.xml.
        boolean tworz = false;

        try {
            if (tworz) {
                IAsynchUdrChannel channel = UdrChannelFactory.createAsynchUdrChannel(getFileInputStream(getFileName("test_src")), getFileOutputStream(getFileName("test")));
                // Each structure goes out with the same text Testowy udr and a distinct string, 1
                // to 4.
                channel.send(struct2, "Testowy udr","1",0);
                channel.send(struct3, "Testowy udr","2",0);
                channel.send(struct4, "Testowy udr","3",0);
                channel.send(struct5, "Testowy udr","4",0);
            }
            else{
                IAsynchUdrChannel channel = UdrChannelFactory.createAsynchUdrChannel(getFileInputStream(getFileName("test")), getFileOutputStream(getFileName("test_src")));
                // Only two packets are read, so any further packets written in the other mode stay
                // unread.
                IUdrPacket pack1 = channel.receive();
                System.out.println("Id:"+pack1.getId());
                System.out.println("Desc:"+pack1.getDesc());
                System.out.println("---");
                pack1 = channel.receive();
                System.out.println("Id:"+pack1.getId());
                System.out.println("Desc:"+pack1.getDesc());
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
