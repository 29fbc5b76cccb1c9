/*
 * Draws each character independently and uniformly through SecureRandom, from either the 10 digits
 * or 36 characters made of one-case letters plus digits.
 */
package kd.imc.bdm.common.util;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public class RandomString {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String DIGITS = "0123456789";

    /**
     * @param length    长度
     * @param onlyDigit 仅数字
     * @param upperCase 大写字母，否则小写字母（均含数字）
     */
    public static String nextString(int length, boolean onlyDigit, boolean upperCase) {
        String letters = upperCase ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "abcdefghijklmnopqrstuvwxyz";
        String chars = onlyDigit ? DIGITS : letters + DIGITS;
        StringBuilder sb = new StringBuilder(length);
        // A zero length gives an empty string; a negative length throws in the StringBuilder
        // constructor.
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
