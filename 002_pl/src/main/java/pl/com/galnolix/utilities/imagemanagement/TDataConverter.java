package pl.com.galnolix.utilities.imagemanagement;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Zamiana danych binarnych (np. obrazka) na tekst do zapisu w pliku konfiguracji i z powrotem
 * (dwie cyfry szesnastkowe na bajt).
 */
public class TDataConverter {

    public static String bytes2String(byte[] data) {
        return TTools.bytes2HexString(data);
    }

    public static byte[] string2Bytes(String text) {
        return TTools.hexString2Bytes(text.trim());
    }
}
