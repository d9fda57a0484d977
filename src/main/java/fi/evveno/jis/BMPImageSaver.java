package fi.evveno.jis;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * ImageConsumer that writes the produced image as an uncompressed 24-bit BMP. setDimensions writes
 * the headers, setPixels fills pixBuf, and imageComplete writes the rows.
 */
public class BMPImageSaver extends ImageSaverInterface implements Serializable, ImageConsumer {
    public static final String FORMAT_CODE="BMP";
    public static final String FORMAT_COMPLETE_NAME="Windows/OS2 Bitmap";
    public static final String FORMAT_EXTENSION="bmp";
    private final byte[] TYPE_BMP_BUF={(byte) 0x42, (byte) 0x4D};
    private final int BITMAP_FILE_HDR_SIZE=14; //bytes
    private final int BITMAP_HDR_SIZE=40; //bytes
    private final int BITS_PER_PIXEL=24;
    private final int BYTES_PER_PIXEL=3;

    private FileOutputStream writeFileHandle;
    private int width;
    private int height;
    /**
     * Status bits: 3 after dimensions, 4 after properties, SINGLEPASS after pixels, 0x20 after
     * completion. Any write error, or a source that fails to load, sets it to exactly 64, replacing
     * all earlier bits.
     */
    private volatile int saveStatus;
    private int byteCount;
    private byte[] pixBuf;

    /* flag variables to make sure certain sections are only executed once */
    private boolean hdrWritten;
    private boolean imageWritten;

    // overriding parent methods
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
	if(saveImage==null)
	    return false;

	saveStatus=0;
	try {
	    writeFileHandle=new FileOutputStream(savePath);
	} catch(IOException e) {
	    System.out.println("IOException occurred opening FileOutputStream : "+e);
	    writeFileHandle=null;
	}
	if(writeFileHandle==null)
	    return false;

	// initialize some variables
	hdrWritten=false;
	imageWritten=false;

	// start image production process
	ImageProducer prod=saveImage.getSource();
	if(prod==null) {
	    try {
		writeFileHandle.close();
	    } catch(IOException e) {
	    }
	    return false;
	}
	// A true result means only that production has started. The file is written through the
	// consumer callbacks, and checkSave shows progress.
	prod.startProduction(this);
	return true;
    }

    public int checkSave() {
	return saveStatus;
    }

    // ImageConsumer interface methods
    public void setProperties(Hashtable props) {
	saveStatus|=4;
    }

    public void setHints(int flags) {
	// no hints supported
    }

    public void setColorModel(ColorModel model) {
	// no colour modes -> all samples converted to RGB value
    }

    public void setDimensions(int width, int height) {
	byte[] tmpBuf=new byte[2];
	byte[] buf=new byte[4];

	this.width=width;
	this.height=height;

	// Guards against a repeated setDimensions call writing a second header into the same file.
	if(!hdrWritten) {
	    byteCount=0;

	    // write file type header
	    try {
		writeFileHandle.write(TYPE_BMP_BUF);
	    } catch(IOException e) {
		System.out.println("Error!");
		saveStatus=64;
	    }
	    byteCount+=TYPE_BMP_BUF.length;

	    // calculate and write file size
	    int fileSize=(BYTES_PER_PIXEL*this.width+this.width%4)*this.height+BITMAP_FILE_HDR_SIZE+BITMAP_HDR_SIZE;
	    // Rows are padded to 4 bytes: for a 10x10 image the size is (3*10+2)*10+14+40 = 374 bytes.
	    uintAsLittleEndianBytes(fileSize, buf, 0, buf.length);
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=buf.length;

	    // write bitmap-file-header
	    //bfReserved1
	    uintAsLittleEndianBytes(0, tmpBuf, 0, tmpBuf.length);
	    try {
		writeFileHandle.write(tmpBuf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    //bfReserved2
	    try {
		writeFileHandle.write(tmpBuf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=2*tmpBuf.length;

	    //bfOffBits
	    uintAsLittleEndianBytes((BITMAP_FILE_HDR_SIZE+BITMAP_HDR_SIZE), buf, 0, buf.length);
	    // Pixel data starts straight after both headers, at byte 14+40 = 54.
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=buf.length;

	    // write DIB file header
	    //biSize
	    uintAsLittleEndianBytes(BITMAP_HDR_SIZE, buf, 0, buf.length);
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=buf.length;

	    //biWidth
	    uintAsLittleEndianBytes(this.width, buf, 0, buf.length);
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }

	    //biHeight
	    uintAsLittleEndianBytes(this.height, buf, 0, buf.length);
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=2*buf.length;

	    //biPlanes
	    uintAsLittleEndianBytes(1, tmpBuf, 0, tmpBuf.length);
	    try {
		writeFileHandle.write(tmpBuf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=tmpBuf.length;

	    //biBitCount
	    uintAsLittleEndianBytes(BITS_PER_PIXEL, tmpBuf, 0, tmpBuf.length);
	    try {
		writeFileHandle.write(tmpBuf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=tmpBuf.length;

	    //biCompression
	    uintAsLittleEndianBytes(0, buf, 0, buf.length);
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=buf.length;

	    //biSizeImage
	    uintAsLittleEndianBytes((this.width*BYTES_PER_PIXEL+this.width%4)*this.height, buf, 0, buf.length);
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=buf.length;

	    //biXPelsPerMeter
	    uintAsLittleEndianBytes(11700, buf, 0, buf.length);
	    // buf is not refilled before the next write, so the vertical resolution repeats this same
	    // value.
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }

	    //biYPelsPerMeter
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=2*buf.length;

	    //biClrUsed
	    uintAsLittleEndianBytes(0, buf, 0, buf.length);
	    // buf stays zero for the following write, so both colour-count fields are 0, meaning no
	    // palette.
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }

	    //biClrImportant
	    try {
		writeFileHandle.write(buf);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=2*buf.length;

	    // create pixel data buffer
	    pixBuf=new byte[BYTES_PER_PIXEL*this.width*this.height];

	    // pixBuf, created above, holds rows top-down at 3 bytes per pixel. imageComplete writes
	    // them in reverse.
	    hdrWritten=true;
	}

	saveStatus|=3;
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte pix[], int off, int scansize) {
	int pixi=0;

	for(int yy=0; yy<h; yy++) {
	    // For example, with width 10, pixel 4 of row 2 starts at (2*10+4)*3 = 72.
	    pixi=((y+yy)*width+x)*BYTES_PER_PIXEL; // byte offset of pixel x in row y+yy, 3 bytes per pixel
	    for(int xx=0; xx<w; xx++) {
		// save pixel channels in buffer (BGR order)
		int rgb=model.getRGB(pix[off+(yy*scansize)+xx]&0xff);

		// getRGB gives ARGB. The low byte (blue) goes first, then green and red, and alpha is
		// dropped. In the byte variant, &0xff turns the signed byte into a 0..255 colour-model
		// index.
		pixBuf[pixi++]=(byte) (rgb&0xFF);
		pixBuf[pixi++]=(byte) ((rgb>>8)&0xFF);
		pixBuf[pixi++]=(byte) ((rgb>>16)&0xFF);
	    }
	}

	saveStatus|=ImageConsumer.SINGLEPASS;
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int pix[], int off, int scansize) {
	int pixi=0;

	for(int yy=0; yy<h; yy++) {
	    pixi=((y+yy)*width+x)*BYTES_PER_PIXEL; // byte offset of pixel x in row y+yy, 3 bytes per pixel
	    for(int xx=0; xx<w; xx++) {
		// save pixel channels in buffer (BGR order)
		int rgb=model.getRGB(pix[off+(yy*scansize)+xx]);

		pixBuf[pixi++]=(byte) (rgb&0xFF);
		pixBuf[pixi++]=(byte) ((rgb>>8)&0xFF);
		pixBuf[pixi++]=(byte) ((rgb>>16)&0xFF);
	    }
	}

	saveStatus|=ImageConsumer.SINGLEPASS;
    }

    public void imageComplete(int status) {
	if(imageWritten) //prevent multiple calls to this function
	    return;

	// a source that failed to load or was aborted leaves no rows to write
	boolean failed=(status==IMAGEERROR || status==IMAGEABORTED);
	if(failed)
	    saveStatus=64;

	// pad each row to a multiple of 4 bytes
	int padding=width%4;
	byte[] pad=new byte[padding];

	// write image data: pixBuf[] now contains pixel data
	int x;
	// With width 10 and height 5, x starts at 4*30 = 120 and steps down by 30 to 0.
	for(x=(height-1)*width*BYTES_PER_PIXEL; x>=0 && !failed; x-=width*BYTES_PER_PIXEL) { // BMP rows are stored bottom-up
	    try {
		writeFileHandle.write(pixBuf, x, width*BYTES_PER_PIXEL);
	    } catch(IOException e) {
		saveStatus=64;
	    }
	    byteCount+=width*BYTES_PER_PIXEL;

	    if(padding!=0) {
		try {
		    writeFileHandle.write(pad);
		} catch(IOException e) {
		    saveStatus=64;
		}
		byteCount+=pad.length;
	    }
	}

	imageWritten=true;

	try {
	    writeFileHandle.close();
	} catch(IOException e) {
	    saveStatus=64;
	}
	saveStatus|=0x20;
    }

    /*
     * Writes 'number' as unsigned little-endian bytes into 'buf' from index 'start' up to 'end'.
     */
    private void uintAsLittleEndianBytes(int number, byte[] buf, int start, int end) {
	// Bits beyond (end-start) bytes are dropped. For example, 54 in a 4-byte buffer becomes
	// 54,0,0,0.
	int shift=0;
	int i;
	for(i=start; i<end; i++) {
	    buf[i]=(byte) ((number>>shift)&0xFF);
	    shift+=8;
	}
    }

    /*
     * Writes 'number' as signed little-endian bytes into 'buf' from index 'start' up to 'end'.
     */
    private void intAsLittleEndianBytes(int number, byte[] buf, int start, int end) {
	// if number's signed -> cast to unsigned and then OR it with 0x80
	if(number<0) {
	    uintAsLittleEndianBytes((int) Math.pow(2, (end-start)*8-1)-(-number), buf, start, end);
	    buf[end-1]|=0x80;
	} else {
	    uintAsLittleEndianBytes(number, buf, start, end);
	}
    }
}
