/*
 * Checks CryptoUtils' AES and MD5 helpers: what aesEncrypt produces, Base64-encoded, is read back
 * by the local server's decryptWith and by aesDecrypt, a different key fails, and the Base64 form
 * round-trips with keys of any length.
 */
package in.gov.telvolix.enterationcard;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.BadPaddingException;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The encryption that every request and every stored session value rests on. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    /**
     * 32 bytes, the key length the AES calls below are given directly.
     */
    private static final String KEY = "0123456789abcdefghijklmnopqrstuv";
    /**
     * 16 bytes, one AES block, used as the IV.
     */
    private static final String IV = "fedcba9876543210";

    @Test
    public void aesEncryptGivesWhatTheServerReadsAndAesDecryptTakesItBack() throws Exception {
        byte[] sealed = CryptoUtils.aesEncrypt(IV.getBytes(), KEY.getBytes(), "getAdhaar".getBytes());
        // NO_WRAP keeps the Base64 on one line, the form the server's decryptWith is given.
        String field = Base64.encodeToString(sealed, Base64.NO_WRAP);

        assertEquals("getAdhaar", LocalServer.decryptWith(IV, KEY, field));
        // With a reversed key, decryptWith returns null rather than throwing.
        assertNull(LocalServer.decryptWith(IV, "vutsrqponmlkjihgfedcba9876543210", field));
        assertEquals("getAdhaar", new String(CryptoUtils.aesDecrypt(IV.getBytes(), KEY.getBytes(), sealed)));
    }

    @Test(expected = BadPaddingException.class)
    public void aesDecryptRefusesAnotherKey() throws Exception {
        byte[] sealed = CryptoUtils.aesEncrypt(IV.getBytes(), KEY.getBytes(), "1234567890".getBytes());
        // Decrypting with a different 32-byte key fails its padding check, so the test expects
        // BadPaddingException.
        CryptoUtils.aesDecrypt(IV.getBytes(), "0123456789abcdef0123456789abcdef".getBytes(), sealed);
    }

    @Test
    public void base64FormRoundTripsWithKeysOfAnyLength() throws Exception {
        // Takes a key of any length, so it cannot be handed to AES as-is.
        String stored = CryptoUtils.encryptBase64("seed", "a key of any length", "https://example/third.php");
        assertNotEquals("https://example/third.php", stored);
        assertEquals("https://example/third.php", CryptoUtils.decryptBase64("seed", "a key of any length", stored));
    }

    @Test
    public void md5HexIsTheLowerCaseDigest() {
        // MD5 of "abc", written as lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5Hex("abc"));
    }
}
