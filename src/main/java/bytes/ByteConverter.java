package bytes;

public final class ByteConverter {

    private ByteConverter() {
    }

    /**
     * The 8 bytes of the value, most significant first. Backups store digests of these bytes, so
     * the order must stay the same.
     */
    public static byte[] toBytes(long value) {
        byte[] result = new byte[8];
        for (int i = 7; i >= 0; i--) {
            result[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        return result;
    }
}
