package app.address;

/** A hardware address, written as lower-case hex pairs joined by colons ("aa:bb:cc:dd:ee:ff"). */
public class MacAddressUtil {
    private final byte[] address;

    private MacAddressUtil(byte[] address) {
        this.address = address;
    }

    public static MacAddressUtil from(byte[] address) {
        return new MacAddressUtil(address);
    }

    /** The colon-separated form; "" for an interface without a hardware address. */
    public String format() {
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(address.length * 3);
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
