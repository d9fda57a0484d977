package fi.evveno.jis;

import fi.evveno.util.DataCompression;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Macintosh PICT saver
 *
 */
public class PICTImageSaver extends ImageSaverInterface implements Serializable, ImageConsumer
{
	// Constants which describe image format
	
	public static final String	FORMAT_CODE = "PICT";
	public static final String	FORMAT_COMPLETE_NAME = "Macintosh PICT";
	public static final String	FORMAT_EXTENSION = "pct";
	
	private int	SRC_COPY;
	
	// Misc constants
	
	private final int	PICT_NULL_HEADER_SIZE = 512;
	private final int	IMAGE_RESOLUTION = 72;
	
	private final int	NBR_BYTES_IN_WORD = 2;
	private final int	NBR_BYTES_IN_LONG = 4;
	
	//PICT opcodes
	private final int	OP_CLIP_RGN = 1;
	private final int	OP_VERSION = 0x11;
	private final int	OP_DEF_HILITE = 0x1E;
	private final int	OP_V2_HEADER_OP = 0xC00;
	private final int	OP_DIRECT_BITS_RECT = 0x9A;
	private final int	OP_END_OF_PICTURE = 0xFF;
	private final int	OP_VERSION_2 = 0x2FF;
	private final int	EXT_VERSION_2_CODE = 0xFFFE;
	
	// Misc vars
	
	private FileOutputStream	writeFileHandle;
	
	private int	width;
	private int	height;
	private int	rowBytes;
	private volatile int	saveStatus;
	private int	byteCount;
	private byte	scanlineBytes [];
	private byte	packedScanlineBytes [];
	private byte	imageRows [][];
	
	// Method from ImageSaveInterface
	
	public String getFormatCode() {
		return FORMAT_CODE;
	}
	
	public String getFormatString() {
		return FORMAT_COMPLETE_NAME;
	}
	
	public String getFormatExtension() {
		return FORMAT_EXTENSION;
	}
	
	public boolean saveIt() {
		
		// With no image, false is returned before any file is opened.
		if (saveImage == null) {
			return false;
		}
		
		// Bits set later: 3 after setDimensions, 4 after setProperties, 8 after setPixels, 0x20
		// after imageComplete, and 64 on an I/O error.
		saveStatus = 0;
		
		try {
			writeFileHandle = new FileOutputStream(savePath);
		}
		catch (IOException e) {
			System.out.println ("IOException occurred opening FileOutputStream : "+e);
			writeFileHandle = null;
		}
		
		if (writeFileHandle == null) {
			return false;			// oops - file could not be opened
		}
		
		ImageProducer	sourceProd = saveImage.getSource();
		
		if (sourceProd == null) {
			return false;		// source image no source
		}
		
		// The producer may deliver pixels now or later, so true only means production has started;
		// checkSave reports progress.
		sourceProd.startProduction (this);
		return true;
	}
	
	public int	checkSave() {
		return saveStatus;
	}
	
	// ImageConsumer interface and local methods to save stuff in this format
	
	public void	setProperties (Hashtable props) {
		
		// flag that we do not have them, we do not want them, we do not care who has them
		saveStatus |= 4;
	}
	
	public void	setHints (int hintFlags) {
		// no-op
	}

	public void	setColorModel (ColorModel model) {
		// no-op
	}
	
	public void	setDimensions (int width, int height) {
		
		byte	bytes[] = new byte [NBR_BYTES_IN_WORD];
		byte	rectBytes[] = new byte [8];
		byte	longBytes[] = new byte [NBR_BYTES_IN_LONG];
		
		this.width = width;
		this.height = height;
		
		byteCount = 0;
		
		// write an empty header
		byte	emptyHeaderBytes[] = new byte [PICT_NULL_HEADER_SIZE];
		// Only the first four bytes of the 512-byte leading block are set; the rest stay zero.
		emptyHeaderBytes[0] = 0x50;
		emptyHeaderBytes[1] = 0x49;
		emptyHeaderBytes[2] = 0x43;
		emptyHeaderBytes[3] = 0x54;
		
		try {
			writeFileHandle.write (emptyHeaderBytes);
		}
		catch (IOException e) {
			// An I/O failure assigns 64, which replaces the earlier status bits; any bits ORed in
			// later are added on top of it.
			saveStatus = 64;
		}
		
		byteCount += emptyHeaderBytes.length;
		
		// set picture size to zero
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = 0;
		}
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
	
		byteCount += bytes.length;
		
		// write standard picture frame (i.e. do NOT scale image - preserve pixel dimensions)
		setIntAsBytes (0, rectBytes, 2, 4);
		setIntAsBytes (0, rectBytes, 0, 2);
		setIntAsBytes (width, rectBytes, 6, 8);
		setIntAsBytes (height, rectBytes, 4, 6);
		
		try {
			writeFileHandle.write (rectBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += rectBytes.length;
		
		// write version opcode
		setIntAsBytes (OP_VERSION, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write version 2 header
		setIntAsBytes (OP_VERSION_2, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write version extender op    
		setIntAsBytes (OP_V2_HEADER_OP, bytes, 0, bytes.length);

		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write the v2 header
		setIntAsBytes (EXT_VERSION_2_CODE, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		setIntAsBytes (0, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write image resolution
		setIntAsBytes (IMAGE_RESOLUTION, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		// write image resolution decimal amount (= 0)
		setIntAsBytes (0, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		// write image resolution
		setIntAsBytes (IMAGE_RESOLUTION, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		// write image resolution decimal amount (= 0)
		setIntAsBytes (0, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		// The four resolution words above are counted here in one step. byteCount must match every
		// byte written, because its parity decides the padding in imageComplete.
		byteCount += 4 * bytes.length;
		
		// set the source rectangle (uscaled datasize)
		try {
			writeFileHandle.write (rectBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += rectBytes.length;
		
		// write the reserved Info (= 0)
		setIntAsBytes (0, longBytes, 0, longBytes.length);
		
		try {
			writeFileHandle.write (longBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		byteCount += longBytes.length;
		
		// write default highlight color
		setIntAsBytes (OP_DEF_HILITE, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// clip area
		setIntAsBytes (OP_CLIP_RGN, bytes, 0, bytes.length);
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		// write clip region size
		setIntAsBytes (10, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		// Counts both the clip opcode and the size word.
		byteCount += 2 * bytes.length;
		
		// write clip region frame
		try {
			writeFileHandle.write (rectBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += rectBytes.length;
		
		// write op direct bits
		setIntAsBytes (OP_DIRECT_BITS_RECT, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
				
		// write op end of picture
		setIntAsBytes (OP_END_OF_PICTURE, longBytes, 0, longBytes.length);
		
		try {
			writeFileHandle.write (longBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		byteCount += longBytes.length;
		
		// write bitmap rowbytes word; set high bit to indicate pixmap
		rowBytes = 4 * width;
		setIntAsBytes (rowBytes, bytes, 0, bytes.length);
		
		bytes[0] |= (byte) 0x80;
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write bitmap destination rectangle frame
		try {
			writeFileHandle.write (rectBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += rectBytes.length;
		
		// write pixmap version (= 0)
		setIntAsBytes (0, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write pixmap pack type (= 4)
		setIntAsBytes (4, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write pixmap pack size (= 0)
		setIntAsBytes (0, longBytes, 0, longBytes.length);

		try {
			writeFileHandle.write (longBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += longBytes.length;
		
		// write pixmap resolution
		setIntAsBytes (IMAGE_RESOLUTION, bytes, 0, bytes.length);
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		// write pixmap resolution decimal amount (= 0)
		setIntAsBytes (0, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		// write pixmap resolution
		setIntAsBytes (IMAGE_RESOLUTION, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		// write pixmap resolution decimal amount (= 0)
		setIntAsBytes (0, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
			
		byteCount += 4 * bytes.length;
		
		// write pack size (= 16)
		setIntAsBytes (16, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write number of planes (= 32)
		setIntAsBytes (32, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write pixel type
		setIntAsBytes (3, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write pixel size (=8)
		setIntAsBytes (8, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// write cmp count (=0)
		setIntAsBytes (0, longBytes, 0, longBytes.length);
		
		try {
			writeFileHandle.write (longBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += longBytes.length;
		
		// write cmp size (=0)
		setIntAsBytes (0, longBytes, 0, longBytes.length);
		
		try {
			writeFileHandle.write (longBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += longBytes.length;
		
		// write plane bytes (=0)
		setIntAsBytes (0, longBytes, 0, longBytes.length);
		
		try {
			writeFileHandle.write (longBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += longBytes.length;
		
		// write color table handle - no longer used
		try {
			writeFileHandle.write (rectBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		// write reserved
		try {
			writeFileHandle.write (rectBytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		// Counts both rectangle writes above.
		byteCount += 2 * rectBytes.length;
		
		// write data copy mode (= 0 i.e. copy)
		setIntAsBytes (0, bytes, 0, bytes.length);
		
		try {
			writeFileHandle.write (bytes);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		byteCount += bytes.length;
		
		// The packed buffer takes the worst-case PackBits size, so packing a full row never runs
		// past its end.
		packedScanlineBytes = new byte [DataCompression.getPackBitsMaxDestBytes (3*this.width)];
		imageRows = new byte [this.height][3*this.width];
		
		// dimensions and color model are both handled
		saveStatus |= 3;
	}
	
	public void	setPixels (int fromX, int fromY, int width, int height, ColorModel model, byte pixels[], int offset, int scanWidth) {
		
		int	i, j, rgb;
		
		for (j = 0; j < height; j++) {
		
			// Each row is held in its own buffer, so rows may come in any order, in pieces or more
			// than once; imageComplete packs and writes them in row order.
			scanlineBytes = imageRows [fromY+j];
			
			for (i = 0; i < width; i++) {
			
				// The byte is masked with 0xFF so color indexes 128 to 255 reach the color model
				// as positive values rather than negative ones.
				rgb = model.getRGB (pixels [offset+j*scanWidth+i] & 0xFF);
				// Each scanline is held planar: all red bytes, then all green, then all blue. For
				// a width of 4, red fills 0-3, green 4-7 and blue 8-11.
				scanlineBytes [fromX+i] = (byte) ((rgb >> 16) & 0xFF);
				scanlineBytes [fromX+this.width+i] = (byte) ((rgb >> 8) & 0xFF);
				scanlineBytes [fromX+2*this.width+i] = (byte) (rgb & 0xFF);
			}
		}
		saveStatus |= 8;
	}
	
	public void	setPixels (int fromX, int fromY, int width, int height, ColorModel model, int pixels[], int offset, int scanWidth) {
		
		int	i, j, rgb;
		
		for (j = 0; j < height; j++) {
		
			scanlineBytes = imageRows [fromY+j];
			
			for (i = 0; i < width; i++) {
			
				rgb = model.getRGB (pixels[offset+j*scanWidth+i]);
				scanlineBytes[fromX+i] = (byte) ((rgb >> 16) & 0xFF);
				scanlineBytes[fromX+this.width+i] = (byte) ((rgb >> 8) & 0xFF);
				scanlineBytes[fromX+2*this.width+i] = (byte) (rgb & 0xFF);
			}
		}
		saveStatus |= 8;
	}
	
	public void	imageComplete (int imageStatus) {
		
		byte	byteBuffer [] = new byte [1];
		byte	wordBuffer [] = new byte [NBR_BYTES_IN_WORD];
		
		// Consumers still attached once the image is done are sent an error, which would write to
		// the closed file.
		saveImage.getSource().removeConsumer (this);
		
		// a source that failed to load or was aborted is reported as an error
		if (imageStatus == IMAGEERROR || imageStatus == IMAGEABORTED) {
			saveStatus = 64;
		}
		
		// pack and write the rows top to bottom; a row never delivered is black
		for (int y = 0; imageRows != null && y < imageRows.length; y++) {
			
			// compress and save the scanline
			int size = DataCompression.packBits (imageRows [y], packedScanlineBytes, imageRows [y].length);
			
			// save size in one or two bytes
			if (rowBytes > 250) {
				setIntAsBytes (size, wordBuffer, 0, wordBuffer.length);
				try {
					writeFileHandle.write (wordBuffer);
				}
				catch (IOException e) {
					saveStatus = 64;
				}
				byteCount += wordBuffer.length;
			}
			else {
				setIntAsBytes (size, byteBuffer, 0, byteBuffer.length);
				try {
					writeFileHandle.write (byteBuffer);
				}
				catch (IOException e) {
					saveStatus = 64;
				}
				byteCount += byteBuffer.length;
			}
			
			// save the scanline itself
			try {
				writeFileHandle.write (packedScanlineBytes, 0, size);
			}
			catch (IOException e) {
				saveStatus = 64;
			}
			
			byteCount += size;
		}
		imageRows = null;
		
		// pad to an even byte count
		if ((byteCount & 1) > 0) {
			byteBuffer[0] = 0;
			try {
				writeFileHandle.write (byteBuffer);
			}
			catch (IOException e) {
				saveStatus = 64;
			}
		}
		
		// end of pict -- write the code word
		setIntAsBytes (OP_END_OF_PICTURE, wordBuffer, 0, NBR_BYTES_IN_WORD);
		try {
			writeFileHandle.write (wordBuffer);
		}
		catch (IOException e) {
			saveStatus = 64;
		}
		
		if (writeFileHandle != null) {
			try {
				writeFileHandle.close();
			}
			catch (IOException e) {
				saveStatus = 64;
			}
		}
		// This runs for every imageStatus, errors included, and the file is closed either way.
		saveStatus |= 0x20;
	}
	
	/**
	 * Writes intVal big-endian into buffer[start..end-1], with the lowest byte at end-1. Bytes
	 * that do not fit are dropped. Example: 0x2FF into two bytes gives 02 FF.
	 */
	private void setIntAsBytes (int intVal, byte[] buffer, int start, int end) {
		
		// fill array with bytes from int given, big-endian
		int	byteShift = 0;
		
		for (int i=end-1; i >= start; i--, byteShift += 8) {
		
			buffer[i] = (byte) ((intVal >> byteShift) & 0xFF);
		}
	}
}
