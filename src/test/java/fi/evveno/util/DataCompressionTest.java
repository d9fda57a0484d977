/*
 * Checks PackBits packing against hand-worked byte sequences, including the split of long runs and
 * literals into blocks of at most 128, and unpacks the result back to the source.
 */
package fi.evveno.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DataCompressionTest {

    private byte[] pack(byte[] source) {
	byte[] dest=new byte[DataCompression.getPackBitsMaxDestBytes(source.length)];
	int size=DataCompression.packBits(source, dest, source.length);
	byte[] packed=new byte[size];
	System.arraycopy(dest, 0, packed, 0, size);
	return packed;
    }

    @Test
    public void packBitsCodesRunsAndLiterals() {
	// a run of four, literals with a pair inside up to a run of three
	byte[] source={ 5, 5, 5, 5, 1, 2, 2, 3, 4, 4, 4 };
	// Four 5s give header 1-4=-3; the literals 1,2,2,3 give header 4-1=3; three 4s give header
	// 1-3=-2.
	assertArrayEquals(new byte[] { -3, 5, 3, 1, 2, 2, 3, -2, 4 }, pack(source));
	// a pair that starts a row is a run
	assertArrayEquals(new byte[] { -1, 7, 0, 1 }, pack(new byte[] { 7, 7, 1 }));
	// only the first length bytes are packed
	byte[] dest=new byte[4];
	assertEquals(2, DataCompression.packBits(source, dest, 3));
	// Only the first two bytes are written, and the rest of dest keeps its zeros.
	assertArrayEquals(new byte[] { -2, 5, 0, 0 }, dest);
    }

    @Test
    public void runsAndLiteralsSplitAt128AndUnpackToTheSource() {
	byte[] source=new byte[200+130];
	for(int i=200; i<source.length; i++)
	    source[i]=(byte) i;
	byte[] packed=pack(source);
	// The 200 zeros split into 128 (header -127) and 72 (header -71), followed by a literal block
	// of 128 (header 127).
	assertArrayEquals(new byte[] { -127, 0, -71, 0, 127 },
			  java.util.Arrays.copyOf(packed, 5));
	// The trailing 2 literals take a header of 1 and two bytes, so the total is 136.
	assertEquals(4+1+128+1+2, packed.length);

	byte[] unpacked=new byte[source.length];
	assertEquals(source.length, DataCompression.unpackBits(packed, unpacked, packed.length));
	assertArrayEquals(source, unpacked);
    }

    @Test
    public void unpackBitsSkipsTheNoOpHeader() {
	byte[] dest=new byte[3];
	// After skipping -128, header -1 repeats 9 twice and header 0 copies the single byte 4.
	assertEquals(3, DataCompression.unpackBits(new byte[] { -128, -1, 9, 0, 4 }, dest, 5));
	assertArrayEquals(new byte[] { 9, 9, 4 }, dest);
    }
}
