package fi.evveno.jis;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/** Class for main application to save images to file.
This class *can* be instantiated.
*/
public class TIFFImageSaver extends ImageSaverInterface
		implements Serializable, ImageConsumer
{
	public final static String FORMAT_CODE = "TIFF";
	public final static String FORMAT_COMPLETE_NAME = "TIFF";
	public final static String FORMAT_EXTENSION = "tif";

	private final int HEADER_SIZE = 8;
	private final int IFD_FIELD_SIZE = 12;
	private final int OFFSET_BYTE_SIZE = 4;
	private final int NEXT_IFD_OFFSET_SIZE = 4;
	private final int BITS_PER_SAMPLE_SIZE = 6;
	private final int RESOLUTION_DATA_SIZE = 8;
	private final int BYTES_PER_PIXEL = 3;
	private final int NBR_BITS_IN_BYTE = 8;

	private FileOutputStream writeFileHandle;
	/**
	 * 4 marks properties seen, 8 pixels written and 32 image complete. An error assignment of 64
	 * replaces every bit set so far, and later |= calls add bits on top of it.
	 */
	private volatile int saveStatus;	// 1 - started
							// 2 - data ready
							// 0x40 - error
	private int imageWidth;
	private int pixelDataOffset;


	public String getFormatCode() {
		return FORMAT_CODE;
	}

	public String getFormatString() {
		return FORMAT_COMPLETE_NAME;
	}

	public String getFormatExtension() {
		return FORMAT_EXTENSION;
	}

	/**
	 * True only means production was started; completion and errors show up in checkSave. False
	 * when there is no image, no open file or no producer.
	 */
	public boolean saveIt() {
		if(saveImage==null)
			return false;

		// Clears bits left by an earlier save before production starts.
		saveStatus = 0;

		try {
			writeFileHandle = new FileOutputStream(savePath);
		} catch(IOException e) {
			System.out.println(
				"IOException occurred opening FileOutputStream : "+e);
			writeFileHandle = null;
		}
		if(writeFileHandle==null)
			return false;

		ImageProducer prod = saveImage.getSource();
		if(prod==null)
			return false;
		prod.startProduction(this);

		return true;
	}

	public int checkSave() {
		return saveStatus;
	}

	public void setProperties(Hashtable props) {
		saveStatus |= 4;		// No properties implemented.
	}

	public void setHints(int hintflags) {
	}

	public void setColorModel(ColorModel model) {
		// TODO: Handle greyscale, pseudocolor images as well
	}

	/**
	 * Writes the header, the IFD and every block it points to, so the pixel data from setPixels
	 * lands exactly at first_strip_offset. No block may change size or order without redoing the
	 * offsets.
	 */
	public void setDimensions(int width, int height) {
		final int num_ifd_entries = 13;
		byte buf[];

		// Header plus the 2-byte IFD entry count, the entries and the next IFD offset
		int image_data_offset = HEADER_SIZE + 2 + (num_ifd_entries*IFD_FIELD_SIZE) +
			OFFSET_BYTE_SIZE;

		// With 13 entries, 8 + 2 + 156 + 4 = 170. Bits-per-sample sits at 170, the two resolutions
		// at 176 and 184, and the strip offset table at 192.
		int bits_per_sample_offset = image_data_offset;
		int res_offset = image_data_offset + BITS_PER_SAMPLE_SIZE;
		int res_denom_offset = res_offset + RESOLUTION_DATA_SIZE;
		int strip_offset_offset = res_denom_offset + RESOLUTION_DATA_SIZE;

		// Largest row count whose strip stays within 8192 bytes, at least 1. Width 100 gives 300
		// bytes per row: the loop stops at 28 (8400) and backs off to 27 (8100).
		int rows_per_strip=2;
		while(rows_per_strip*width*BYTES_PER_PIXEL <= 8192)
			rows_per_strip++;
		rows_per_strip--;

		// Ceiling division: height 100 at 27 rows gives 4 strips, the last one shorter.
		int num_strips = (height+rows_per_strip-1) / rows_per_strip;
		int strip_byte_count = rows_per_strip*width*BYTES_PER_PIXEL;

		int strip_byte_count_offset = strip_offset_offset +
			(num_strips*OFFSET_BYTE_SIZE);
		// Pixel data follows both tables: 192 + 16 + 16 = 224 for 4 strips.
		int first_strip_offset = strip_byte_count_offset +
			(num_strips*OFFSET_BYTE_SIZE);
		// A single strip's offset and byte count fit in the entries themselves; with more strips
		// the entries point at the tables.
		int strip_offsets_field = (num_strips==1) ? first_strip_offset : strip_offset_offset;
		int strip_byte_counts_field = (num_strips==1) ? height*width*BYTES_PER_PIXEL :
			strip_byte_count_offset;
		imageWidth = width;
		pixelDataOffset = first_strip_offset;


		// TIFF header:
		buf = new byte[10];
			// MM selects big-endian, so every multi-byte value below is written high byte first.
			buf[0] = (byte)0x4d;		// M
			buf[1] = (byte)0x4d;		// M
			buf[2] = 0;					// Byte Order
			buf[3] = 42;				//  = Magic Number
			buf[4] = 0;					// Offset of first IFD
			buf[5] = 0;					// 
			buf[6] = 0;					// 
			buf[7] = 8;					// 
			buf[8] = 0;					// # of fields in IFD
			buf[9] = (byte)num_ifd_entries;
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}


		// IFD Entries:

		// NewSubfileType
		buf = new byte[IFD_FIELD_SIZE];
			// Entries must stay in ascending tag order and number exactly num_ifd_entries; adding
			// one shifts every offset computed above.
			buf[0] = 0;		// Tag Ident
			buf[1] = (byte)254;
			buf[2] = 0;		// Type
			buf[3] = 4;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			buf[8] = 0;		// Value/Offset
			buf[9] = 0;
			buf[10] = 0;
			buf[11] = 0;
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// ImageWidth
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 0;
			buf[2] = 0;		// Type
			buf[3] = 4;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			buf[8] = 0;		// Value/Offset
			buf[9] = 0;
			buf[10] = (byte)((width>>8) & 0xff);
			buf[11] = (byte)(width & 0xff);
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}


		// ImageLength
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 1;
			buf[2] = 0;		// Type
			buf[3] = 4;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			buf[8] = 0;		// Value/Offset
			buf[9] = 0;
			buf[10] = (byte)((height>>8) & 0xff);
			buf[11] = (byte)(height & 0xff);
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// BitsPerSample
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 2;
			buf[2] = 0;		// Type
			buf[3] = 3;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 3;		// == 3
			buf[8] = 0;		// Value/Offset
			buf[9] = 0;
			buf[10] = (byte)((bits_per_sample_offset>>8) & 0xff);
			buf[11] = (byte)(bits_per_sample_offset & 0xff);
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// Compression
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 3;
			buf[2] = 0;		// Type
			buf[3] = 3;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			// A SHORT value sits in the first two bytes of the four-byte field, so bytes 10 and 11
			// stay zero.
			buf[8] = 0;		// Value/Offset
			buf[9] = 1;		// == 1 (Uncompressed)
			buf[10] = 0;
			buf[11] = 0;
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// PhotometricInterpretation
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 6;
			buf[2] = 0;		// Type
			buf[3] = 3;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			buf[8] = 0;		// Value/Offset
			buf[9] = 2;		// == 2 (RGB)
			buf[10] = 0;
			buf[11] = 0;
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}


		// StripOffsets
		buf = new byte[IFD_FIELD_SIZE];
			// The count is num_strips: one strip's offset is the value itself, more strips are
			// listed in the table written after the resolutions.
			buf[0] = 1;		// Tag Ident
			buf[1] = 17;
			buf[2] = 0;		// Type
			buf[3] = 4;
			buf[4] = (byte)((num_strips>>24) & 0xff);
			buf[5] = (byte)((num_strips>>16) & 0xff);
			buf[6] = (byte)((num_strips>>8) & 0xff);
			buf[7] = (byte)(num_strips & 0xff);
			buf[8] = 0;		// Value/Offset
			buf[9] = 0;
			buf[10] = (byte)((strip_offsets_field >> 8) & 0xff);
			buf[11] = (byte)(strip_offsets_field & 0xff);
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// SamplesPerPixel
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 21;
			buf[2] = 0;		// Type
			buf[3] = 3;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			buf[8] = 0;		// Value/Offset
			buf[9] = BYTES_PER_PIXEL;
			buf[10] = 0;
			buf[11] = 0;
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// RowsPerStrip
		buf = new byte[IFD_FIELD_SIZE];
            buf[0] = 1;     // Tag Ident
            buf[1] = 22;
            buf[2] = 0;     // Type
            buf[3] = 4;
            buf[4] = 0;     // Value Count
            buf[5] = 0;
            buf[6] = 0;
            buf[7] = 1;     // == 1
            buf[8] = (byte)((rows_per_strip>>24) & 0xff);
            buf[9] = (byte)((rows_per_strip>>16) & 0xff);
            buf[10] = (byte)((rows_per_strip>>8) & 0xff);
            buf[11] = (byte)(rows_per_strip & 0xff);
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// StripByteCounts
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 23;
			buf[2] = 0;		// Type
			buf[3] = 4;
			buf[4] = (byte)((num_strips>>24) & 0xff);
			buf[5] = (byte)((num_strips>>16) & 0xff);
			buf[6] = (byte)((num_strips>>8) & 0xff);
			buf[7] = (byte)(num_strips & 0xff);
			buf[8] = (byte)((strip_byte_counts_field>>24) & 0xff);		// Value/Offset
			buf[9] = (byte)((strip_byte_counts_field>>16) & 0xff);
			buf[10] = (byte)((strip_byte_counts_field>>8) & 0xff);
			buf[11] = (byte)(strip_byte_counts_field & 0xff);
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// XResolution
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 26;
			buf[2] = 0;		// Type
			buf[3] = 5;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			buf[8] = 0;		// Value/Offset
			buf[9] = 0;
			buf[10] = (byte)((res_offset>>8) & 0xff);
			buf[11] = (byte)(res_offset & 0xff);
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// YResolution
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 27;
			buf[2] = 0;		// Type
			buf[3] = 5;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			buf[8] = 0;		// Value/Offset
			buf[9] = 0;
			// Points at the second 8-byte rational, the repeat written below.
			buf[10] = (byte)((res_denom_offset>>8) & 0xff);
			buf[11] = (byte)(res_denom_offset & 0xff);
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}
		// ResolutionUnit
		buf = new byte[IFD_FIELD_SIZE];
			buf[0] = 1;		// Tag Ident
			buf[1] = 40;
			buf[2] = 0;		// Type
			buf[3] = 3;
			buf[4] = 0;		// Value Count
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// == 1
			buf[8] = 0;		// Value/Offset
			buf[9] = 1;		// None
			buf[10] = 0;
			buf[11] = 0;
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// Offset for next IFD = 0
		buf = new byte[NEXT_IFD_OFFSET_SIZE];
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// Bits Per Sample
		buf = new byte[BITS_PER_SAMPLE_SIZE];
			buf[0] = 0;
			buf[1] = 8;
			buf[2] = 0;
			buf[3] = 8;
			buf[4] = 0;
			buf[5] = 8;
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// Resolution:
		buf = new byte[RESOLUTION_DATA_SIZE];
			// Rational 300/1, since 1*256 + 44 = 300 over a denominator of 1.
			buf[0] = 0;
			buf[1] = 0;
			buf[2] = 1;		// 300x
			buf[3] = 44;
			buf[4] = 0;
			buf[5] = 0;
			buf[6] = 0;
			buf[7] = 1;		// (default)
		try {
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// Resolution:
		try {
			// Same buffer again for YResolution, so both axes read 300/1.
			writeFileHandle.write(buf);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// Write table with offsets for each strip
		buf = new byte[OFFSET_BYTE_SIZE];
		// One absolute offset per strip, each strip_byte_count past the previous one.
		for(int i=0, offset=first_strip_offset ; i < num_strips ; i++,
			offset+= strip_byte_count)
		{
			buf[0] = (byte)((offset>>24) & 0xff);
			buf[1] = (byte)((offset>>16) & 0xff);
			buf[2] = (byte)((offset>>8) & 0xff);
			buf[3] = (byte)(offset & 0xff);
			
			try {
				writeFileHandle.write(buf);
			} catch(IOException e) {
				saveStatus = 64;
			}
		}
		buf[0] = (byte)((strip_byte_count>>24) & 0xff);
		buf[1] = (byte)((strip_byte_count>>16) & 0xff);
		buf[2] = (byte)((strip_byte_count>>8) & 0xff);
		buf[3] = (byte)(strip_byte_count & 0xff);
		// All strips but the last are full.
		for(int i=0 ; i < num_strips-1 ; i++)
		{
			try {
				writeFileHandle.write(buf);
			} catch(IOException e) {
				saveStatus = 64;
			}
		}

		// The last strip holds the leftover rows. In the example, 100 - 3*27 = 19 rows, and 19*300
		// = 5700 bytes.
		int last_strip_byte_count = (height-((num_strips-1)*rows_per_strip))*width*BYTES_PER_PIXEL;

		buf[0] = (byte)((last_strip_byte_count>>24) & 0xff);
		buf[1] = (byte)((last_strip_byte_count>>16) & 0xff);
		buf[2] = (byte)((last_strip_byte_count>>8) & 0xff);
		buf[3] = (byte)(last_strip_byte_count & 0xff);
			
		try {
			writeFileHandle.write(buf);
			// The strips take their full size at once, so rows never delivered stay black.
			writeFileHandle.write(new byte[width*height*BYTES_PER_PIXEL]);
		} catch(IOException e) {
			saveStatus = 64;
		}

		// Bits 1 and 2 are set even after a failed write, and the 64 stays alongside them.
		saveStatus |= 3;
	}

	/**
	 * Each row goes to its place in the strips that follow first_strip_offset, so rows may come in
	 * any order or more than once.
	 */
	public void setPixels(int x, int y, int width, int height, ColorModel model,
			byte pixels[], int off, int scansize) {
		byte b_array[] = new byte[width*height*BYTES_PER_PIXEL];
		int p_index, color, shift, k;
		for(int i=0 ; i< height ; i++)
			for(int j=0 ; j< width ; j++) {
				// Byte pixels are palette indexes, masked to 0..255 before lookup.
				color = model.getRGB(pixels[off+i*scansize+j] & 0xff);
				p_index = (i*width+j)*BYTES_PER_PIXEL;
					// Blue...
				for(k=0; k<BYTES_PER_PIXEL; k++) {
					// k = 0 takes the low (blue) byte and stores it last, giving R, G, B per
					// pixel; the top byte is dropped.
					shift=k*NBR_BITS_IN_BYTE;
					b_array[p_index+BYTES_PER_PIXEL-(1+k)] =
						(byte) ((color >> shift) & 0xff);
				}
			}

		if(writeFileHandle!=null)
			try {
				for(int i=0 ; i< height ; i++) {
					writeFileHandle.getChannel().position(pixelDataOffset+
						((long)(y+i)*imageWidth+x)*BYTES_PER_PIXEL);
					writeFileHandle.write(b_array, i*width*BYTES_PER_PIXEL, width*BYTES_PER_PIXEL);
				}
			} catch(IOException e) {
				saveStatus = 64;
			}
		saveStatus |= 8;
	}

	public void setPixels(int x, int y, int width, int height, ColorModel model,
			int[] pixels, int off, int scansize) {
		byte b_array[] = new byte[width*height*BYTES_PER_PIXEL];
		int p_index, color, shift, k;
		for(int i=0 ; i< height ; i++)
			for(int j=0 ; j< width ; j++) {
				color = model.getRGB(pixels[off+i*scansize+j]);
				p_index = (i*width+j)*BYTES_PER_PIXEL;
					// Blue, Green, RED
				for(k=0; k<BYTES_PER_PIXEL; k++) {
					shift=k*NBR_BITS_IN_BYTE;
					b_array[p_index+BYTES_PER_PIXEL-(1+k)] =
						(byte) ((color >> shift) & 0xff);
				}
			}

		if(writeFileHandle!=null)
			try {
				for(int i=0 ; i< height ; i++) {
					writeFileHandle.getChannel().position(pixelDataOffset+
						((long)(y+i)*imageWidth+x)*BYTES_PER_PIXEL);
					writeFileHandle.write(b_array, i*width*BYTES_PER_PIXEL, width*BYTES_PER_PIXEL);
				}
			} catch(IOException e) {
				saveStatus = 64;
			}
		saveStatus |= 8;
	}

	/**
	 * Closes the file and marks bit 32; a source that failed to load or was aborted also sets 64.
	 */
	public void imageComplete(int status) {
		// Consumers still attached once the image is done are sent an error.
		saveImage.getSource().removeConsumer(this);
		if(status==IMAGEERROR || status==IMAGEABORTED)
			saveStatus = 64;
		if(writeFileHandle!=null)
			try {
				writeFileHandle.close();
			} catch(IOException e) {
				saveStatus = 64;
			}
		saveStatus |= 32;
	}
}
