/*
 * Pins SM4Util to one key and one fixed ciphertext in both directions. The 5-byte hello pads to
 * one 16-byte block, which gives 24 Base64 characters.
 */
package kd.imc.bdm.lqpt.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SM4UtilTest {

    private static final String SECRET = "0123456789abcdeffedcba9876543210";

    /**
     * 与 OpenSSL 算出的已知结果一致
     */
    @Test
    public void matchesKnownAnswer() throws Exception {
        assertEquals("2wRdxASsDHFsReRj3InaCU==", SM4Util.encryptEcb(SECRET, "hello"));
        assertEquals("hello", SM4Util.decryptEcb(SECRET, "2wRdxASsDHFsReRj3InaCU=="));
    }
}
