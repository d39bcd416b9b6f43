package pl.com.galnolix.udr;

import static pl.com.galnolix.udr.UdrStruct.FieldType.STRUCT;
import static pl.com.galnolix.udr.UdrStruct.FieldType.TABLE;

import java.util.Date;
import java.util.Iterator;

import pl.com.galnolix.udr.UdrStruct.UdrStructField;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Pomocnicze metody do debugowania UdrStruct
 * 
 */
public class UdrDebug {
	
	static String newLine = "\n";
	
	/**
	 * Formatuje tekstowo zawartość pola Field ze struktury.
	 * @param indent Prefix do wiersza
	 * @param field Pole struktury które wypisać
	 * @return Linia tesktu
	 */
	private static String formatField(String indent, UdrStructField field) {
		String about = "";
		// Date values are rendered through TDateTimeFactory in the unified format rather than
		// Date.toString(), so every dump shows dates the same way.
		if (field.getValue() instanceof Date) {
			about = indent + 
					field.getName() + " " + field.getType() +     
					" v:"+TDateTimeFactory.createDateTime((Date) field.getValue()).toStringUnified();
		} else if (field.getValue() instanceof byte[]) {
			byte[] bytes2Dump = (byte[]) field.getValue();
			about = indent + 
					field.getName() + " " + field.getType() + " len: " + bytes2Dump.length ;
			int maxLenBuffer = bytes2Dump.length;
			// Byte arrays longer than 512 are cut to 512 bytes in the dump, while the " len:" part
			// still shows the full length; e.g. a 2000-byte array prints "len: 2000 v (truncated
			// to 512 b.):" followed by the first 512 bytes.
			if (maxLenBuffer > 512) {
				maxLenBuffer = 512;
				about += " v (truncated to 512 b.):";
			} else {
				about += " v:";
			}
			about += UdrFactory.byteTab2String(bytes2Dump, maxLenBuffer);
		} else {
			about = indent + 
					field.getName() + " " + field.getType() + 
		             " v:"+field.getValue();
		}
		return about;
	}
	
	
	/**
	 * Wypisuje tekstowo zawartość pola Field ze struktury.
	 * @param indent Prefix do wiersza
	 * @param field Pole struktury które wypisać
	 */
	private static void dumpField(String indent, UdrStructField field) {
		// Every field, nested ones included, is written to standard output on its own line.
		System.out.println(formatField(indent, field));
			
	}


	/**
	 * Wypisuje tekstowo zawartość tabeli UdrTable.
	 * @param table {@link UdrTable} z której zawartość wypisujemy 
	 * @param indent  Wcięcie 
	 */
	public static void dumpUdrTable(UdrTable table, String indent) {		
		// Only STRUCT and TABLE rows are walked recursively; rows of any other type are printed
		// with toString(), so a null row value throws NullPointerException.
		if (table.getTableType() == STRUCT || 
				table.getTableType() == TABLE) {
			if (table.getTableType() == STRUCT) {
				for (int row=0; row<table.getCount(); row++) {
					// In a STRUCT table every row value must be a UdrStruct, otherwise the cast
					// throws ClassCastException.
					UdrStruct struct =  (UdrStruct) table.getValue(row);
					Iterator<UdrStructField> iterator = struct.asIterator();
					while (iterator.hasNext() ) {
						UdrStructField field = iterator.next();
			
						dumpField(indent + " row " + row + " ",field);
						
						if (field.getType() == TABLE) {
							// A TABLE or STRUCT field is printed first and then its contents are
							// printed below it with five extra spaces of indent.
							dumpUdrTable((UdrTable) field.getValue(), indent + "     ");
						}
						if (field.getType() == STRUCT) {
							dumpUdrStruct((UdrStruct) field.getValue(), indent + "     ");
						}
					}
				}
			} else if (table.getTableType() == TABLE) {
				for (int row=0; row<table.getCount(); row++) {
					UdrTable t =  (UdrTable)  table.getValue(row);
					// Nested tables carry their row number in the indent prefix, so the prefix
					// grows at each nesting level.
					dumpUdrTable(t, indent + "table "+row+" :     ");
				}
			}	
		} else  {
			for (int row=0; row<table.getCount(); row++) {
				Object value =  table.getValue(row);
				System.out.println(indent + " Pole nr "+row + " " + table.getTableType() + " v: " + value.toString());
			}
		}
	}

	/**
	 * Wypisuje tekstowo zawartość struktury UdrStruct.
	 * @param struct {@link UdrStruct} z której zawartość wypisujemy 
	 * @param indent Wcięcie
	 */
	public static void dumpUdrStruct(UdrStruct struct, String indent) {
		
		
			Iterator<UdrStructField> iterator = struct.asIterator();
			while (iterator.hasNext() ) {
				UdrStructField field = iterator.next();
				
				dumpField(indent,field);
				
				if (field.getType() == TABLE) {
					dumpUdrTable((UdrTable) field.getValue(), indent + "     ");
				}
				if (field.getType() == STRUCT) {
					dumpUdrStruct((UdrStruct) field.getValue(), indent + "     ");
				}

			}
		
	}
	


	/**
	 * Porównuje dwie struktury UdrTable, wypisując ich pola parami do STD OUT.
	 * @param table {@link UdrTable} do porównania
	 * @param otherTable {@link UdrTable} do porównania
	 * @param indent Wcięcie
	 */
	public static void dumpCompareUdrTable(UdrTable table, UdrTable otherTable, String indent) {
	
			
			// Rows are taken from table.getCount() only; otherTable must have at least as many
			// rows, and each row must be a UdrStruct.
			for (int row=0; row<table.getCount(); row++) {
				UdrStruct struct =  (UdrStruct) table.getValue(row);
				UdrStruct otherStruct =  (UdrStruct) otherTable.getValue(row);
						
				Iterator<UdrStructField> iterator = struct.asIterator();
				Iterator<UdrStructField> otherIterator = otherStruct.asIterator();
					
				while (iterator.hasNext() ) {
					UdrStructField field = iterator.next();
					// The two structures are walked in step, so otherStruct must have at least as
					// many fields in the same order; a shorter one makes next() throw.
					UdrStructField otherField = otherIterator.next();
					
					// The two lines of a pair differ only in the trailing space after the row
					// number.
					dumpField(indent + row, field);
					dumpField(indent + row + " ", otherField);
					
					// Recursion follows the type of the field from the first structure; the
					// matching field of the other structure is cast to the same type.
					if (field.getType() == TABLE) {
						dumpCompareUdrTable((UdrTable) field.getValue(), (UdrTable) otherField.getValue(),indent+"     ");
					}
					if (field.getType() == STRUCT) {
						dumpCompareUdrStruct((UdrStruct) field.getValue(),(UdrStruct) otherField.getValue(), indent + "     ");
					}
				}
			}
		
	}
	
	/**
	 * Porównuje dwie UdrStruct, wypisując ich pola parami do STD OUT
	 * @param struct {@link UdrStruct} do porownania 
	 * @param otherStruct {@link UdrStruct} do porownania 
	 * @param indent Wcięcie
	 */
	public static void dumpCompareUdrStruct(UdrStruct struct, UdrStruct otherStruct, String indent) {

			Iterator<UdrStructField> iterator = struct.asIterator();
			Iterator<UdrStructField> otherIterator = otherStruct.asIterator();
				
			while (iterator.hasNext() ) {
				UdrStructField field = iterator.next();
				UdrStructField otherField = otherIterator.next();
				
				dumpField(indent,field);
				dumpField(indent,otherField);
				
				if (field.getType() == TABLE) {
					dumpCompareUdrTable((UdrTable) field.getValue(), (UdrTable) otherField.getValue(), indent + "     ");
				}
				if (field.getType() == STRUCT) {
					dumpCompareUdrStruct((UdrStruct) field.getValue(), (UdrStruct) otherField.getValue(), indent + "     ");
				}

			}
		
	}
	/**
	 * Zamienia zawartość UdrTable do String.
	 * @param table {@link UdrTable} do wypisania 
	 * @param indent Wcięcie
	 * @return Zawartość tableki do String
	 */
	public static String dumpUdrTableToString(UdrTable table, String indent) {
		String result="";
		// A null table gives an empty string, unlike dumpUdrTable, which would throw.
		if (table == null) return result;
		if (table.getTableType() == STRUCT || 
				table.getTableType() == TABLE) {
			if (table.getTableType() == STRUCT) {
				for (int row=0; row<table.getCount(); row++) {
					UdrStruct struct =  (UdrStruct) table.getValue(row);
					Iterator<UdrStructField> iterator = struct.asIterator();
					while (iterator.hasNext() ) {
						UdrStructField field = iterator.next();
			
						// Unlike formatField, this line prints the raw value, so dates and byte
						// arrays are shown with their own toString(), and the row number comes
						// before the indent.
						result +=(row+(indent+field.getName() + " " + field.getType() + 
			             " v:"+field.getValue())+newLine);
						
						if (field.getType() == TABLE) {
							result += dumpUdrTableToString((UdrTable) field.getValue(), indent + "     ");
						}
						if (field.getType() == STRUCT) {
							result += dumpUdrStructToString((UdrStruct) field.getValue(), indent + "     ");
						}
					}
				}
			} else if (table.getTableType() == TABLE) {
				for (int row=0; row<table.getCount(); row++) {
					UdrTable t =  (UdrTable)  table.getValue(row);
					// Strings are joined with +=, which copies the whole result each time; large
					// tables give quadratic cost.
					result += dumpUdrTableToString(t, indent+"table "+row+" :     ");
				}
			}	
		} else  {
			for (int row=0; row<table.getCount(); row++) {
				Object value =  table.getValue(row);
				result += (indent + " Pole nr "+row + " " + table.getTableType() + " v: " + value.toString()+newLine);
			}
		}
		return result;
	}

	/**
	 * Zamienia zawartość UdrStruct do String.
	 * @param struct {@link UdrStruct} do wypisania 
	 * @param indent Wcięcie
	 * @return Zawartość struktury w Stringu
	 */
	public static String dumpUdrStructToString(UdrStruct struct, String indent) {
		String result="";
		// A null structure gives an empty string, so nested null STRUCT fields add nothing.
		if (struct == null) return result;
		
			Iterator<UdrStructField> iterator = struct.asIterator();
			while (iterator.hasNext() ) {
				UdrStructField field = iterator.next();
				
				result +=(formatField(indent, field)+newLine);

				if (field.getType() == TABLE) {
					result +=dumpUdrTableToString((UdrTable) field.getValue(), indent + "     ");
				}
				if (field.getType() == STRUCT) {
					result +=dumpUdrStructToString((UdrStruct) field.getValue(), indent + "     ");
				}

			}
		return result;
	}

}
