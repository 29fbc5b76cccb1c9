/*
 * Encrypts and decrypts UTF-8 text with SM4 through Bouncy Castle. Each call builds a new Cipher
 * from the hex key, so the two methods share no cipher state.
 */
package kd.imc.bdm.lqpt.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * 乐企报文的 SM4 加解密：ECB 模式，PKCS#7 填充，密钥为 32 位十六进制，密文为 Base64
 */
public class SM4Util {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    public static String encryptEcb(String secret, String text) throws GeneralSecurityException {
        byte[] cipherBytes = cipher(Cipher.ENCRYPT_MODE, secret).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(cipherBytes);
    }

    public static String decryptEcb(String secret, String cipherText) throws GeneralSecurityException {
        // Malformed Base64 throws IllegalArgumentException before decryption; a wrong key usually
        // fails the padding check in doFinal.
        byte[] textBytes = cipher(Cipher.DECRYPT_MODE, secret).doFinal(Base64.getDecoder().decode(cipherText));
        return new String(textBytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String secret) throws GeneralSecurityException {
        // PKCS5Padding 在 16 字节分组上即 PKCS#7
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", PROVIDER);
        // The key must decode to 16 bytes, that is 32 hex characters, or init rejects it.
        cipher.init(mode, new SecretKeySpec(Hex.decode(secret), "SM4"));
        return cipher;
    }
}
