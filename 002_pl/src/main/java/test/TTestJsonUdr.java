/*
 * Builds a nested UDR structure and moves UDR packets through a JSON channel backed by files on
 * disk. The constant sending flag picks the direction. When true, obj2 is written to the test_src
 * file. When false, as set here, packets are read from test_src, their ids are printed and the
 * test file serves as output. The file helpers create any missing file first, so opening a stream
 * does not fail only because the file is absent.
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
import pl.com.galnolix.udrchannel.UdrChannelException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

public class TTestJsonUdr {
	
	/**
	 * Maps a role such as "test" or "test_src" to a .json file in one fixed directory.
	 */
	private static String getFileName( String role ) throws FileNotFoundException {
		return new String("c:\\Users\\user\\Desktop\\test\\"+role+".json");
	}
	
	/**
	 * createNewFile only creates the file when it is absent, and a failure is just printed. The
	 * FileOutputStream then opens it, which truncates any existing content.
	 */
	private static OutputStream getFileOutputStream( String name ) throws FileNotFoundException{
		File   f=new File(name);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new FileOutputStream(f);
	}
	
	/**
	 * Creating the file first means a missing source opens as an empty stream instead of throwing
	 * FileNotFoundException.
	 */
	private static InputStream getFileInputStream( String name ) throws FileNotFoundException{
		File   f=new File(name);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new FileInputStream(f);
	}
	
	
    @SuppressWarnings("deprecation")
	public static void main(String[] args) {
        TBasicUdrStruct  obj1=new TBasicUdrStruct();
        TBasicUdrStruct  obj2=new TBasicUdrStruct();
        TBasicUdrStruct  obj3=new TBasicUdrStruct();
        TBasicUdrStruct  obj4=new TBasicUdrStruct();
        TBasicUdrStruct  obj5=new TBasicUdrStruct();
        // Both tables are typed STRUCT, so each holds struct elements.
        TBaseUdrTable    lst1=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        TBaseUdrTable    lst2=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        obj1.addBigDecimalValue("Cena1", new BigDecimal(1));
        obj1.addBigDecimalValue("Cena2", new BigDecimal(4));

        obj2.addBigDecimalValue("Pole1", new BigDecimal(1));
        obj2.addBooleanValue("Pole2", new Boolean(true));

        obj3.addStringValue("Nazwa1",new String("ala ma kota"));
        obj3.addStringValue("Nazwa2",new String("a ola ma kota"));

        obj4.addIntegerValue("Takie cos", new Integer(45));
        obj4.addDateValue("Inne cos", new Date());

        obj5.addStringValue("Skrot1", new String("TOW Łąę1 23"));
        obj5.addStringValue("Skrot2", new String("AS 685"));

        // Builds the inner level first: obj4 and obj5 go into lst2, which becomes obj2's "Wewn"
        // table. A UdrException here is ignored and leaves the tree partly built.
        try {
            lst2.addElement(obj4);
            lst2.addElement(obj5);
            obj2.addTableValue("Wewn", lst2);
        } catch (UdrException e) {
        }

        // Outer level: obj2, which already holds Wewn, and obj3 go into lst1, attached to obj1 as
        // "Lista". This gives a three-level tree rooted at obj1.
        try {
            lst1.addElement(obj2);
            lst1.addElement(obj3);
            obj1.addTableValue("Lista", lst1);
        } catch (UdrException e) {
        }

		final boolean sending = false;

        try {
            // The two branches swap file roles. The sender writes test_src, which is the file the
            // receiver reads.
            if (sending) {
				UdrChannelFactory.createJsonAsynchUdrChannel(
						getFileInputStream(getFileName("test")),
						getFileOutputStream(getFileName("test_src")), false)
						.send(obj2, "Testowy udr", "1", 0);
            } else {
				IAsynchUdrChannel channel = UdrChannelFactory.createJsonAsynchUdrChannel(
						getFileInputStream(getFileName("test_src")),
						getFileOutputStream(getFileName("test")), false);
				// Two receive calls expect at least two packets in test_src; the exception
				// handling below reports a UdrChannelException together with its tag.
				IUdrPacket packet = channel.receive();
				System.out.println(packet.getId());
				IUdrPacket packet2 = channel.receive();
				System.out.println(packet2.getId());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UdrChannelException e) {
			System.out.println("Tag="+e.getTag());
			e.printStackTrace();
		}

	}
    
    
	
	
	
}
