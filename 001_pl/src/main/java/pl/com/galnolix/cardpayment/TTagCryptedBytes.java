/*
 * Collects tags in insertion order and turns them into one encrypted byte block, or rebuilds the
 * tag list from such a block. toCryptedBytes prepends the two check bytes 0x55 0x55 to the joined
 * tag bytes and encrypts the result with a Triple DES key derived from the PIN.
 * createFromCryptedBytes decrypts with the same key derivation and checks those two bytes to
 * detect a wrong PIN. It then parses one tag after another until the data ends.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pl.com.galnolix.stela.tools.TTools;

//<editor-fold defaultstate="collapsed" desc="public class TTagCryptedBytes {">
public class TTagCryptedBytes {

    private ArrayList<TTag> aTags = new ArrayList<>();

    public void addTag(TTag tag){
        aTags.add(tag);
    }

    public TTag[] getTags(){
        return aTags.toArray(new TTag[aTags.size()]);
    }

    /**
     * Tags are written in the order they were added, and createFromCryptedBytes restores that
     * order.
     */
    public byte[] toCryptedBytes(final String PIN){
        // header bytes used to verify the PIN after decryption
        byte[] head = new byte[]{0x55, 0x55};
        byte[][] tagsBytes = new byte[aTags.size()][];
        for(int i = 0; i < aTags.size(); i++){
           tagsBytes[i] = aTags.get(i).getBytes();
        }
        byte[] body = TTools.splitTables(tagsBytes);
        byte[] plainData = TTools.splitTables(head, body);
        return crypt(plainData, PIN);
    }

    public static TTagCryptedBytes createFromCryptedBytes(final byte[] cryptedBytes, final String PIN) throws ETagException{
        TTagCryptedBytes tagCryptedBytes = new TTagCryptedBytes();
        if (cryptedBytes.length < 2) throw new ETagException("Nieprawid\u0142owa d\u0142ugo\u015b\u0107 danych odczytanych z karty");
        final byte[] data = tagCryptedBytes.decrypt(cryptedBytes, PIN);

        // Whatever decrypt returned, including the unchanged input after a failure, must start
        // with the two check bytes; otherwise the PIN is reported as wrong.
        if (data[0] != (byte)0x55 || data[1] != (byte)0x55){
            throw new ETagException("Nieprawid\u0142owy PIN do danych zapisanych na karcie");
        }
        int i = 2;
        while (i < data.length) {
            TTag tag = TTag.createReceived(data, i);
            tagCryptedBytes.addTag(tag);
            // Each parsed tag's total byte count moves the cursor to the start of the next record.
            i += tag.getBytes().length;
        }
        return tagCryptedBytes;
    }

    private byte[] crypt(final byte[] data, final String PIN){
        // An empty PIN skips encryption and returns the data as is, and decrypt does the same, so
        // both sides must use an empty PIN together. Any exception prints its stack trace and also
        // returns the data unchanged.
        if(PIN.length() == 0) return data;
        try {
            final SecretKeySpec keySpec = generateCryptoKey(PIN);
            final Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    private byte[] decrypt(final byte[] data, final String PIN){
        if(PIN.length() == 0) return data;
        try {
            final SecretKeySpec keySpec = generateCryptoKey(PIN);
            final Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * The PIN followed by fixed text is brought to 24 characters by strMinMax with '0' as fill,
     * turned into bytes, and each byte is XORed with 0xAA. This gives the 24-byte key DESede uses,
     * and the same PIN always yields the same key.
     */
    private SecretKeySpec generateCryptoKey(final String PIN) {
       final int KEY_LENGTH = 24;
       final String s = PIN + "Error using card format specification";
       final String pin = TTools.strMinMax(s, KEY_LENGTH, KEY_LENGTH, '0');
       byte[] byteKey = TTools.strLSBBytes(pin);
       for (int i = 0; i < KEY_LENGTH; i++){
           byteKey[i] = (byte)(byteKey[i] ^ 0xAA);
       }
       return new SecretKeySpec(byteKey, "DESede");
    }
}
//</editor-fold>
