package cn.jalmetia.mcity.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the text of a QR code. Cipher "DES/ECB/PKCS5Padding"; the DES key is the first 8 bytes
 * of the key string in UTF-8 (DESKeySpec); the code's text is the cipher bytes in Base64; the
 * plain text is UTF-8.
 */
public class CryptUtils {

    public static String decrypt(String data, String key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
