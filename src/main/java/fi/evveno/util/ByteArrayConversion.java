package fi.evveno.util;

/**
 * Reads numbers stored in byte arrays.
 */
public class ByteArrayConversion {

    /**
     * The unsigned value of bytes[from..to-1], most significant byte first, as PNG stores its
     * numbers: 00 00 00 0D gives 13.
     */
    public static int bytesBEasUINT(byte[] bytes, int from, int to) {
	int value=0;
	for(int i=from; i<to; i++)
	    value=(value<<8) | (bytes[i]&0xff);
	return value;
    }
}
