/*
 * Provides MD5 hex digests and AES-CBC with PKCS5 padding, where the IV and key are made by
 * hashing strings. The Base64 string methods call the byte methods, which hash the strings into a
 * 16-byte IV and a 32-byte key and then pass them to aesEncrypt or aesDecrypt. A round trip
 * succeeds only if both sides derive the same IV and key.
 */
package in.gov.telvolix.enterationcard;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Encodes one US-ASCII byte per char, so message.length() equals the byte count;
            // non-ASCII chars become '?' before hashing. A null message throws
            // NullPointerException.
            md.update(message.getBytes(Charset.forName("US-ASCII")), 0, message.length());
            byte[] digest = md.digest();
            // The format pads to twice the digest length, so MD5's 16 bytes give 32 hex digits and
            // keep leading zeros that BigInteger would drop. BigInteger(1, ...) reads the bytes as
            // a positive number.
            return String.format("%0" + (digest.length << 1) + "x", new BigInteger(1, digest));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the caller then gets an empty string instead of an
        // exception.
        return "";

    }

    public static String decryptBase64(String ivKey, String key, String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decBytes = Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT);
        byte[] decrypted = decryptBytes(key , key , decBytes);
        // Reads the plain bytes back as UTF-8, matching encryptBase64, which encodes the text as
        // UTF-8.
        return new String(decrypted, "UTF-8");
    }

    public static byte[] decryptBytes(String ivKey, String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest ivDigest = MessageDigest.getInstance("MD5");
        ivDigest.update(ivKey.getBytes());
        // An MD5 output is exactly one AES block, which is the IV length CBC requires.
        byte[] mIV = ivDigest.digest();  // 16

        MessageDigest keyDigest = MessageDigest.getInstance("SHA-256");
        keyDigest.update(key.getBytes());
        // A 32-byte SHA-256 digest makes the cipher AES-256. getBytes() here uses the platform
        // default charset.
        byte[] mKEY = keyDigest.digest();  // 32
        return aesDecrypt(mIV, mKEY, data);
    }

    public static byte[] aesDecrypt(byte[] iv, byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final IvParameterSpec ivSpec = new IvParameterSpec(iv);
        final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        // Creates a new Cipher on every call, so no cipher state is shared. doFinal strips the
        // PKCS5 padding, and a mismatched key or IV usually shows up as BadPaddingException.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
        return cipher.doFinal(data);
    }

    public static String encryptBase64(String ivKey, String key, String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encrypted = encryptBytes(key, key, data.getBytes("UTF-8"));
        // Base64.DEFAULT wraps long output onto several lines and adds a trailing newline.
        return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
    }


    public static byte[] encryptBytes(String ivKey, String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest ivDigest = MessageDigest.getInstance("MD5");
        ivDigest.update(ivKey.getBytes());
        byte[] mIV = ivDigest.digest();  // 16

        MessageDigest keyDigest = MessageDigest.getInstance("SHA-256");
        keyDigest.update(key.getBytes());
        byte[] mKEY = keyDigest.digest();  // 32
        return aesEncrypt(mIV, mKEY, data);
    }


    public static byte[] aesEncrypt(byte[] iv, byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final IvParameterSpec ivSpec = new IvParameterSpec(iv);
        final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Output is the input length rounded up to the next multiple of 16, and a full extra block
        // is added when the input is already a multiple. Example: 20 bytes give 32, and 16 bytes
        // also give 32.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
        return cipher.doFinal(data);
    }

}
