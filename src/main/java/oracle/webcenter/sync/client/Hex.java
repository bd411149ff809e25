/*
 * Converts between byte arrays and hexadecimal text. toHexString writes two lower-case digits per
 * byte, and toBytes reads each pair of digits back into one byte.
 */
package oracle.webcenter.sync.client;

/**
 * Lower-case hexadecimal encoding of byte arrays (digest headers).
 */
public final class Hex {

    /**
     * The entry at index i is the digit for the 4-bit value i.
     */
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hex() {
    }

    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The right shift keeps the sign bit, so the mask is required: byte 0xAB is -85, -85
            // >> 4 is -6, and -6 & 0xf is 10, which gives 'a'.
            chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            chars[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * Either case is read; text of odd length or with a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] toBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        // An empty string passes the length check and gives an empty array.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex digit in " + hex);
            }
            // For "ab", high is 10 and low is 11, so (10 << 4) | 11 = 171, which is stored as the
            // byte -85.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
