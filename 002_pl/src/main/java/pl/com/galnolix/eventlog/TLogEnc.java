package pl.com.galnolix.eventlog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Szyfrowanie/deszyfrowanie wierszy dziennika zdarzeń hasłem (AES-GCM, klucz z hasła PBKDF2).
 * Wiersz zaszyfrowany: ENC_PREFIX + Base64(iv + szyfrogram). Wiersze bez prefiksu są jawne.
 *
 */
public class TLogEnc {

    static final String ENC_PREFIX = "#ENC#";
    private static final byte[] KEY_SALT = "pl.com.galnolix.eventlog".getBytes(StandardCharsets.UTF_8);
    private static final int KEY_ITERATIONS = 10000;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();
    private SecretKeySpec key;

    /**
     * Przygotowanie do szyfrowania wierszy hasłem
     */
    public void initEncryption(String password) {
        key = createKey(password);
    }

    /**
     * Przygotowanie do deszyfrowania wierszy hasłem
     */
    public void initDecryption(String password) {
        key = createKey(password);
    }

    /**
     * Szyfruje wiersz (bez znaków końca wiersza w wyniku)
     */
    public synchronized String encryptMsg(String msg) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] enc = cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + enc.length);
            System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
            return ENC_PREFIX + Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Błąd szyfrowania wiersza dziennika", e);
        }
    }

    /**
     * Deszyfruje wiersz; wiersz jawny zwracany jest bez zmian, wiersz którego nie da się
     * odszyfrować (złe hasło) - bez zmian, z dopiskiem
     */
    public String decryptMsg(String line) {
        int pos = line.indexOf(ENC_PREFIX);
        if (pos < 0) {
            return line;
        }
        try {
            byte[] in = Base64.getDecoder().decode(line.substring(pos + ENC_PREFIX.length()).trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] dec = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return line.substring(0, pos) + new String(dec, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return line + " [nie można odszyfrować - złe hasło?]";
        }
    }

    private static SecretKeySpec createKey(String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec((password == null ? "" : password).toCharArray(), KEY_SALT,
                    KEY_ITERATIONS, 128);
            byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new SecretKeySpec(k, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Błąd tworzenia klucza", e);
        }
    }
}
