/*
 * Reads and writes ENC files as a sequence of fixed 1055-byte records, one per parameter. Writing
 * lays out each parameter's fields, encrypts them with a TEncTools keyed by the password into a
 * digit string, and prefixes an 8-digit index. It then XORs the result with the record mask,
 * appends an XOR checksum and escapes low bytes; reading undoes these steps in reverse order.
 * openFile and closeFile share the raFile field, and each public call opens, works and closes in a
 * finally block.
 */
package pl.com.galnolix.encfile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Klasa zarz¹dzaj¹ca plikiem ENC.
 */
final class TEncFile {

	/**
	 * Odczytuje parametry z pliku ENC.
	 *
	 * @param fileName nazwa pliku.
         * @return tablica parametrów.
	 *
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
	ISerialParam[] readParams(String fileName) throws EEncCryptException {
		List<ISerialParam> retval = new ArrayList<>();
		openFile(fileName, true);
		try {
			// Records are counted by integer division, so a 2110-byte file gives 2 records,
			// trailing bytes short of a full record are ignored, and an empty file yields an empty
			// array.
			int recordCount = (int) (raFile.length() / ENC_MAGIC_RECORD_SIZE);
                        byte[] record = new byte[ENC_MAGIC_RECORD_SIZE - 2];
			raFile.seek(0);
			for (int i = 0; i < recordCount; i++) {
				// The lead and trail marker bytes are read and discarded without checking their
				// values.
				raFile.readByte();
				raFile.read(record);
				raFile.readByte();
				retval.add(parseRecord(record));
			}
		} catch (Exception e) {
			// Any failure, including an EEncCryptException from parseRecord, is wrapped again with
			// the same message, and no partial result is returned.
			throw new EEncCryptException(e.getMessage(), e);
		} finally {
			closeFile();
		}
		return retval.toArray(new ISerialParam[retval.size()]);
	}

	/**
	 * Zapisuje parametry do pliku ENC.
	 *
	 * @param params tablica parametrów.
         * @param fileName nazwa pliku.
	 *
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
        void writeParams(ISerialParam[] params, String fileName) throws EEncCryptException {
		openFile(fileName, false);
		try {
			// Truncates first so that records from a longer previous file do not remain after the
			// new ones.
			raFile.setLength(0);
			for (int i = 0; i < params.length; i++) {
				// The array index becomes the record id, so the order of params is the order of
				// records read back.
				byte[] record = createRecord(params[i], i);
				raFile.writeByte(1);    // 1 == SOH
				raFile.write(record);
				raFile.writeByte(4);    // 4 == EOT
			}
		} catch (IOException e) {
			throw new EEncCryptException(e.getMessage(), e);
		} finally {
			closeFile();
		}
	}

	/**
	 * Tworzy rekord do zapisania do pliku ENC.
	 *
	 * @param param parametr do zapisania,
	 * @param id    numer parametru.
	 *
	 * @return gotowy rekord do zapisania.
	 *
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
	private byte[] createRecord(ISerialParam param, int id) throws EEncCryptException {
		// Fields go in as name, value, group, then a '1' or '0' flag, matching the offsets 0, 100,
		// 200 and 300 that TSerialParam(byte[]) reads.
		byte[] strName = TTools.string2Bytes(param.getName(), 100);
		byte[] strValue = TTools.string2Bytes(param.getValue(), 100);
		byte[] strGroup = TTools.string2Bytes(param.getGroup(), 100);
		byte[] bProtected = {(byte) (param.isProtected() ? '1' : '0')};

		byte[] tmp = TTools.splitTables(strName, strValue, strGroup, bProtected);
		TEncTools tools = new TEncTools(true, password, "");
		String s = tools.binaryEncryptToStr(tmp, true);
		// With 100-byte fields the 301 bytes pad to 38 blocks, or 912 digits, and the 8-digit id
		// makes 920, the ENC_ORIG_RECORD_SIZE copied below.
		tmp = mrKryptuj(TTools.strLSBBytes(String.format("%08d", id) + s));

		byte[] retval = new byte[ENC_MAGIC_RECORD_SIZE - 2];
		// Byte 920 collects the XOR of bytes 0 to 919 as they are copied, before any escaping.
		retval[ENC_ORIG_RECORD_SIZE] = 0;

		for (int i = 0; i < ENC_ORIG_RECORD_SIZE; i++) {
			retval[i] = tmp[i];
			retval[ENC_ORIG_RECORD_SIZE] ^= retval[i];
		}

		// Bytes 921 to 1052 start as 0x80 and receive the escape flags: 132 bytes of 7 flag bits
		// each cover the 921 positions 0 to 920.
		for (int i = (ENC_ORIG_RECORD_SIZE + 1); i < (ENC_MAGIC_RECORD_SIZE - 2); i++) {
			retval[i] = (byte) 0x80;
		}

		// Bajty 0x00-0x0F zapisywane jako znaki '0'-'9', 'A'-'F'; bit na koñcu rekordu oznacza zamianê
		for (int i = 0; i <= ENC_ORIG_RECORD_SIZE; i++) {
			if ((retval[i] < 0) || (retval[i] > 0x0f)) {
				continue;
			}
			if (retval[i] < '\n') {
				retval[i] += '0';
			} else {
				retval[i] += 'A' - 10;
			}
			// Position i maps to flag byte i / 7 and bit i % 7; for example, position 15 sets bit
			// 1 of byte 923, and a value 0x0B there is stored as 'B'.
			int j = i / 7;
			byte b = (byte) (1 << (i - j * 7));
			retval[ENC_ORIG_RECORD_SIZE + 1 + j] |= b;
		}

		return retval;
	}

	/**
	 * Konwertuje rekord ENC do postaci obiektu {@link pl.com.galnolix.encfile.ISerialParam ISerialParam}.
	 *
	 * @param record rekord typu ENC.
	 *
	 * @return parametr programu.
	 *
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
	private ISerialParam parseRecord(byte[] record) throws EEncCryptException {
		// Unescapes positions 0 to 919 only, so the checksum byte at 920 is not read; a flagged
		// position holding anything other than '0'-'9' or 'A'-'F' throws.
		byte[] tmp = new byte[ENC_ORIG_RECORD_SIZE];
		for (int i = 0; i < ENC_ORIG_RECORD_SIZE; i++) {
			int j = i / 7;
			byte b = (byte) (1 << (i - j * 7));
			if ((record[ENC_ORIG_RECORD_SIZE + 1 + j] & b) == 0) {
				tmp[i] = record[i];
			} else if ((record[i] >= '0') && (record[i] <= '9')) {
				tmp[i] = (byte) (record[i] - '0');
			} else if ((record[i] >= 'A') && (record[i] <= 'F')) {
				tmp[i] = (byte) (record[i] - 'A' + 10);
			} else {
				throw new EEncCryptException("Błąd podczas dekodowania pliku ENC");
			}
		}
		// XOR with the same mask is its own inverse, restoring the id plus the digit string, whose
		// first 8 bytes are the record id and are dropped.
		tmp = mrKryptuj(tmp);
		tmp = TTools.subTable(tmp, 8, (tmp.length - 8));

		TEncTools tools = new TEncTools(true, password, "");
		// Zero padding from encryption stays at the end, which TSerialParam ignores because it
		// reads fixed offsets.
		tmp = tools.binaryDecryptFromStr(new String(tmp));

		return new TSerialParam(tmp);
	}

	/**
	 * Szyfrowanie / deszyfrowanie rekordu.
	 *
	 * @param data dane do szyfrowania / deszyfrowania.
	 *
	 * @return dane zaszyfrowane / odszyfrowane.
	 */
	private byte[] mrKryptuj(byte[] data) {
		// The mask length is counted up to its zero terminator on every call, and the mask
		// repeats, so byte i is XORed with mrMask[i % maskLength]; applying it twice returns the
		// input.
		int maskLength = 0;
		byte[] retval = new byte[data.length];

		while (mrMask[maskLength] != 0) {
			maskLength++;
		}

		for (int i = 0; i < data.length; i++) {
			int j = i % maskLength;
			retval[i] = (byte) (data[i] ^ mrMask[j]);
		}

		return retval;
	}

	/**
	 * Otwiera plik typu ENC. Je¿eli plik jest ju¿ otwarty, metoda nie ma efektu.
	 *
	 * @param fileName nazwa pliku.
         * @param readOnly <code>true</code> otwiera pliku tylko do odczytu.
	 *
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
	private void openFile(String fileName, boolean readOnly) throws EEncCryptException {
		// If a file is already open, the earlier handle and its mode are kept, and the new name
		// and mode are ignored.
		if (raFile != null) {
			return;
		}
		try {
			// Mode r fails if the file is missing; rws creates it and writes content and metadata
			// changes synchronously to storage.
			String acc = readOnly ? "r" : "rws";
			raFile = new RandomAccessFile(new File(fileName), acc);
		} catch (Exception e) {
			throw new EEncCryptException("Błąd otwarcia pliku \"" + fileName + "\"", e);
		}
	}

	/**
	 * Zamyka aktualnie otwarty plik ENC. Je¿eli nie by³ wczeœniej otwarty metoda
         * nie ma efektu.
	 */
	private void closeFile() {
		if (raFile != null) {
			try {
				raFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The field is reset even after a failed close, so the next openFile opens a fresh
			// handle; close errors are only printed.
			raFile = null;
		}
	}

	/**
	 * @param password has³o szyfruj¹ce.
	 */
	TEncFile(String password) {
		this.password = password;
	}

    	private final String password;

	private RandomAccessFile raFile = null;

	// Maska XOR rekordu, zakoñczona zerem
    	private static final int[] mrMask = new int[]{
        0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
        0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10,
        0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18,
        0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f, 0x20,
        0x00 };

	/**
	 * This is the full record on disk, including the two marker bytes, so the body is 1053 bytes.
	 */
	private static final int ENC_MAGIC_RECORD_SIZE = 1055;
	/**
	 * This is the length of the id plus the digit string, and it is also the index of the checksum
	 * byte.
	 */
	private static final int ENC_ORIG_RECORD_SIZE = 920;
}
