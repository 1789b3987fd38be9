package app.codec;

/**
 * Stands where the code's hidden strings are turned back into text. No decoding is done here: each
 * array comes back as its bytes in hex digits, which keeps different arrays apart without showing
 * what they hold. An empty array gives "".
 */
public final class StringCodec {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringCodec() {
    }

    public static String decode(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }
}
