package fi.evveno.util;

/**
 * PackBits (Macintosh run-length) coding. A header byte n of 0..127 is followed by n+1 literal
 * bytes, one of -127..-1 by a single byte repeated 1-n times; -128 is skipped.
 */
public class DataCompression {

    /**
     * The most bytes packBits can write for n source bytes: one header for each 128 literals.
     */
    public static int getPackBitsMaxDestBytes(int n) {
	return n+(n+127)/128;
    }

    /**
     * Packs the first length bytes of source into dest and returns the number of bytes written.
     */
    public static int packBits(byte[] source, byte[] dest, int length) {
	int s=0, d=0;

	while(s<length) {
	    int run=1;
	    while(s+run<length && run<128 && source[s+run]==source[s])
		run++;

	    if(run>1) {
		dest[d++]=(byte) (1-run);
		dest[d++]=source[s];
		s+=run;
	    } else {
		// literals run on until 128 bytes or the start of three equal bytes
		int start=s++;
		while(s<length && s-start<128 &&
		      !(s+2<length && source[s]==source[s+1] && source[s]==source[s+2]))
		    s++;
		dest[d++]=(byte) (s-start-1);
		System.arraycopy(source, start, dest, d, s-start);
		d+=s-start;
	    }
	}
	return d;
    }

    /**
     * Unpacks the first length bytes of source into dest and returns the number of bytes written.
     */
    public static int unpackBits(byte[] source, byte[] dest, int length) {
	int s=0, d=0;

	while(s<length) {
	    int n=source[s++];
	    if(n>=0) {
		System.arraycopy(source, s, dest, d, n+1);
		s+=n+1;
		d+=n+1;
	    } else if(n!=-128) {
		for(int i=0; i<1-n; i++)
		    dest[d++]=source[s];
		s++;
	    }
	}
	return d;
    }
}
