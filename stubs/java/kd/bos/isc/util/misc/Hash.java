// Stand-in for the platform's hash utility: 32-bit MurmurHash2 written as unsigned digits.
package kd.bos.isc.util.misc;

import java.nio.charset.StandardCharsets;

public class Hash {

    /** The hash of the values joined by ",". */
    public static String mur2digital32(Object... values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
        int m = 0x5bd1e995;
        int h = 0x9747b28c ^ data.length;
        int i = 0;
        for (; i + 4 <= data.length; i += 4) {
            int k = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16 | (data[i + 3] & 0xff) << 24;
            k *= m;
            k ^= k >>> 24;
            k *= m;
            h = h * m ^ k;
        }
        switch (data.length - i) {
            case 3:
                h ^= (data[i + 2] & 0xff) << 16;
            case 2:
                h ^= (data[i + 1] & 0xff) << 8;
            case 1:
                h ^= data[i] & 0xff;
                h *= m;
            default:
        }
        h ^= h >>> 13;
        h *= m;
        h ^= h >>> 15;
        return Long.toString(h & 0xffffffffL);
    }
}
