package app.util2;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class allows to encrypte and decrypt a byte array using a symmetric key
 */
public class AesCipher {

  /**
   * Encrypt some data with AES
   * @param data the data to encrypt
   * @param key the symmetric AES key
   * @return the encrypted data
   * @throws UnsupportedEncodingException
   */
  public static byte[] encrypt(byte[] data, byte[] key) throws UnsupportedEncodingException {
    return crypt(data, key, Cipher.ENCRYPT_MODE);
  }

  /**
   * Encrypt some data with AES and encode result with base64
   * @param data the data to encrypt
   * @param key the symmetric AES key
   * @return the encrypted data encoded with base64
   */
  public static String encryptToBase64(String data, String key) {
    try {
      byte[] encryptedBytes = encrypt(data.getBytes("UTF-8"), key.getBytes("UTF-8"));
      return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Decrypt some data with AES
   * @param data the data to decrypt
   * @param key the symmetric AES key
   * @return the decrypted data
   * @throws UnsupportedEncodingException
   */
  public static byte[] decrypt(byte[] data, byte[] key) throws UnsupportedEncodingException {
    return crypt(data, key, Cipher.DECRYPT_MODE);
  }

  /**
   * Decode a base64 string and decrypt it with AES
   * @param data a base64 string to decode and decrypt
   * @param key the symmetric AES key
   * @return the decrypted data
   */
  public static String decryptBase64(String data, String key) {
    try {
      byte[] decodedBase64 = Base64.decode(data, Base64.DEFAULT);
      byte[] decryptedBytes = decrypt(decodedBase64, key.getBytes("UTF-8"));

      return new String(decryptedBytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Allows to encrypt or decrypt data depending on the cryptMode param
   * @param data the data to crypt
   * @param key the symmetric AES key
   * @param cryptMode either encrypt or decrypt mode
   * @return the result of encrytion/decryption of data
   * @throws UnsupportedEncodingException
   */
  private static byte[] crypt(byte[] data, byte[] key, int cryptMode)
      throws UnsupportedEncodingException {
    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

    byte[] iv =
        "a03oeucpl23ud8cv".getBytes("UTF-8"); // 16-byte IV
    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(cryptMode, skeySpec, ivParameterSpec);
      byte[] resultData = cipher.doFinal(data);
      return resultData;
    } catch (GeneralSecurityException e) {
      // A wrong key length, a bad padding or a damaged input ends here.
      throw new IllegalStateException(e);
    }
  }
}
