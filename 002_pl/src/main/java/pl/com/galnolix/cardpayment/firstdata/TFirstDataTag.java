package pl.com.galnolix.cardpayment.firstdata;

import pl.com.galnolix.stela.tools.TTools;

/** 
 * Klasa implementuje obiekt elementu odpowiedzi terminala. Komunikaty odpowiedzi terminala
 * zapisywane są w formacie tagów. Obiekty klasy obsługują ten format.
 */
public class TFirstDataTag {
	
	private byte[] byteTag; //!< kod elementu odpowiedzi
	private byte[] byteLenght;
	private byte[] byteData;

	public byte[] getData() {
		return byteData;
	}

	/**
	 * @return kod elementu odpowiedzi
	 */
	public int getTag() {
		// Two-byte tags are big-endian, e.g. bytes 1A 0A give 0x1A0A = 6666.
		int result = 0;
		if (byteTag.length == 1)
			result = byteTag[0] & 0xff;
		else
			result = (byteTag[1] & 0xff) + (byteTag[0] & 0xff) * 256;
		return result;
	}

	/**
	 * @return długość wiersza opisującego element
	 */
	public int getLenght(){
		// Total encoded size in bytes: tag, length and data.
		return byteTag.length+byteLenght.length+byteData.length;
	}

	/**
	 * Zwraca wartość wiersza opisującego element
	 * 
	 * @return Wartość wiersza opisującego element
	 */
	public String getValue(){
		return TTools.convertPl(TTools.strLSBBytes(byteData), TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8);
	}

	/**
	 * Funkcja tworzy elementu na podstawie parametrów
	 * 
	 * @param aTag Kod tagu
	 * @param data Dane wiersza opisującego element
	 */
	public void createTag(String aTag, String data) { 
		byteTag = TTools.hexString2Bytes(aTag);
		// Length is the character count, stored big-endian in two bytes, e.g. 300 becomes 01 2C.
		byteLenght = new byte [2]; //starszy bajt jako pierwszy
		byteLenght[0] = (byte) (data.length() >> 8 & 0xff);
		byteLenght[1] = (byte) (data.length() >> 0 & 0xff);
		byteData = TTools.strLSBBytes(data);
	}

	/**
	 * Funkcja tworzy elementu na podstawie wiadomości odpowiedzi
	 * 
	 * @param allBytes Wiadomość odpowiedzi
	 * @param firstByteOffset Offset tagu w wiadomości odpowiedzi
	 */
	public void createTag(byte[] allBytes, int firstByteOffset){
		int tagLenght = 0;
		byte data;
		boolean onlyOneByteTag = true;

		//Sprawdzenie czy tag dwubajtowy
		data = allBytes[firstByteOffset];
		// A byte whose low five bits are all set, or the values 1A, 1B or 1C, introduces a
		// two-byte tag.
		if (((data & 0x1F) == 0x1F) || (data == 0x1A) || ((data == 0x1B) || (data == 0x1C))) {
			onlyOneByteTag = false;
		} 
		
		//Skopiowanie tagu
		if (onlyOneByteTag) {
			tagLenght += 1;
			byteTag = new byte [1];
			byteTag[0] = allBytes[firstByteOffset];
		} else {
			tagLenght += 2;
			byteTag = new byte [2];
			byteTag[0] = allBytes[firstByteOffset];
			byteTag[1] = allBytes[firstByteOffset+1];
		}
		
		//Sprawdzenie i kopiowanie pierwszego bajtu długości danych
		data = allBytes[firstByteOffset+tagLenght]; //pierwszy bajt długości
		// A length uses two bytes when its first byte has the high bit set, is zero, or the tag is
		// 1A15 or 1A16.
		if (((data & 0x80) != 0) || (data == 0) || (TTools.bytes2HexString(byteTag).equals("1A15")) || (TTools.bytes2HexString(byteTag).equals("1A16"))) {
			//Dlugość zakodowana jako dwubajtowa
			byteLenght = new byte [2];
			byteLenght[0] = allBytes[firstByteOffset+tagLenght];
			tagLenght += 1;
			byteLenght[1] = allBytes[firstByteOffset+tagLenght];
			tagLenght += 1;

			//Dlugość danych
			int dl1 = ((int) byteLenght[0] & 0xff) << 8;
			tagLenght += dl1;
			dl1 = (int) byteLenght[1] & 0xff;
			tagLenght += dl1;
		}
		else {
			//Dlugosc zakodowana jako jednobajtowa
			byteLenght = new byte [1];
			byteLenght[0] = allBytes[firstByteOffset+tagLenght];
			tagLenght += 1;

			//Dlugosc danych
			int dl1 = (int) allBytes[firstByteOffset+tagLenght-1] & 0xff;  
			tagLenght += dl1;
		}
		//Skopiowanie danych
		byteData = TTools.subTable(allBytes,  firstByteOffset+byteTag.length+byteLenght.length, tagLenght-byteTag.length-byteLenght.length);
	}

	/**
	 * Zwraca wartość elementy jako string
	 * 
	 * @return Wartość elementy jako string
	 */
	public String getValueAsString() {
		return TTools.convertPl(TTools.strLSBBytes(byteData), TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8);
	}

	/**
	 * Zwraca wartość elementy jako hex string
	 * 
	 * @return Wartość elementy jako hex string
	 */
	public String getValuesAsHexString() {
		return TTools.bytes2HexString(byteData);
	}

	/**
	 * Zwraca wartość elementu jako Int
	 * 
	 * @return Wartość elementu jako Int
	 */
	public int getValueAsNumber() {
		return TTools.bcdBytes2Int(byteData);
	}

	/**
	 * Zwraca elementu jako przetłumaczona tabela bajtów
	 * 
	 * @return element jako przetłumaczona tabela bajtów
	 */
	public byte[] getBytes() {
		return TTools.splitTables(byteTag, byteLenght, byteData);
	}

	@Override
	public String toString() {
        // Each byte is formatted as " 0xNN", giving a leading space.
        StringBuilder hexString = new StringBuilder();
        for (byte b:getBytes())
        	hexString.append(String.format(" 0x%02X", b));
		return	hexString.toString();
	}
}
