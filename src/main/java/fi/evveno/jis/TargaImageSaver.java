package fi.evveno.jis;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/** Class for main application to save images to file.
This class *can* be instantiated.
*/

public class TargaImageSaver extends ImageSaverInterface
		implements Serializable, ImageConsumer
{
	public static String FORMAT_CODE = "Targa";
	public static String FORMAT_COMPLETE_NAME = "TrueVision Targa";
	public static String FORMAT_EXTENSION = "tga";

	private static int HEADER_SIZE = 18;
	private static int IMAGE_ID_OFFSET = HEADER_SIZE;
	private static int PIXEL_DATA_SIZE = 24;
	private static int NBR_BITS_IN_BYTE = 8;

	private FileOutputStream writeFileHandle;
	private volatile int saveStatus;
	private int imageWidth;

	/**
	 * Converts the source image to Targa and polls every 100 ms until bit 32 (complete) or 64
	 * (error) shows under the 0xe0 mask.
	 */
	public static void main(String args[]) {
		if(args.length < 2) {
			System.out.println("Usage: TargaImageSaver <source image file>"+
				" <dest image file>");
			System.exit(1);
		}

		File f = new File(".");
		// The parent of "<cwd>/." is the current directory, so a relative source name is resolved
		// against it; an absolute one is used as given, as is the destination path.
		String mydir = new File(f.getAbsolutePath()).getParent();
		String loadPath = new File(args[0]).isAbsolute() ? args[0] :
			mydir+File.separator+args[0];
		Image simage = Toolkit.getDefaultToolkit().getImage(loadPath);
		TargaImageSaver saver = new TargaImageSaver();
		saver.setSaveImage(simage);
		saver.setSavePath(args[1]);
		saver.saveIt();

		while((saver.checkSave() & 0xe0)==0) {
			System.out.println("Waiting for save to finish!");
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {
				System.exit(1);
			}
		}
		System.exit(0);
	}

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
	 * saveStatus is not cleared here, so bits from an earlier save on this object stay set.
	 */
	public boolean saveIt() {
		if(saveImage==null)
			return false;

		try {
			writeFileHandle = new FileOutputStream(savePath);
		} catch(IOException e) {
			saveStatus = 64;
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

	public void setDimensions(int width, int height) {
		byte buf[];

			// Targa header

		buf = new byte[HEADER_SIZE];
			buf[0] = (byte)0;	// Size of image identification header (length of string after header)
			buf[1] = (byte)0;	// Colormap presence/absence

			buf[2] = (byte)2;	// Image type code (TrueColor)

			buf[3] = (byte)0;	// Colormap Specs: Index of first palette entry
			buf[4] = (byte)0;
			buf[5] = (byte)0;	// Number of entries in Color Palette
			buf[6] = (byte)0;
			buf[7] = (byte)0;	// Number of bits in each map element
			
			buf[8] = (byte)0;	// X Origin of Image
			buf[9] = (byte)0;
			buf[10] = (byte)0;
			buf[11] = (byte)0;

			// Targa stores values low byte first, the reverse of the TIFF saver.
			buf[12] = (byte)(width & 0xff);	// Width of Image
			buf[13] = (byte)((width>>8) & 0xff);
			buf[14] = (byte)(height & 0xff);	// Height of Image
			buf[15] = (byte)((height>>8) & 0xff);

			buf[16] = (byte)PIXEL_DATA_SIZE;	// Pixel data size (bits)
			// Bit 5 set puts the origin at the top left, so rows go out top to bottom.
			buf[17] = (byte)32;			// Image descriptor byte
		imageWidth = width;
		if(writeFileHandle!=null)
			try {
				writeFileHandle.write(buf);
				// The pixel data takes its full size at once, so rows never delivered stay black.
				writeFileHandle.write(new byte[width*height*PIXEL_DATA_SIZE/NBR_BITS_IN_BYTE]);
			} catch(IOException e) {
				saveStatus = 64;
			}

		saveStatus |= 3;
	}

	public void setPixels(int x, int y, int width, int height, ColorModel model,
			byte pixels[], int off, int scansize) {
		// 24 / 8 = 3 bytes per pixel, with no alpha.
		int bytes_per_pixel = PIXEL_DATA_SIZE/NBR_BITS_IN_BYTE;

		byte b_array[] = new byte[width*height*bytes_per_pixel];

		// k = 0 stores the low byte first, so each pixel goes out B, G, R.
		for(int i=0 ; i< height ; i++)
			for(int j=0 ; j< width ; j++) {
				// The index is masked to 0..255 before palette lookup.
				int rgb = model.getRGB(pixels[off+i*scansize+j] & 0xff);

					// Blue, Green, RED
				for(int k=0; k<bytes_per_pixel; k++)
					b_array[(i*width+j)*bytes_per_pixel+k] =
						(byte) ((rgb >> k*NBR_BITS_IN_BYTE) & 0xff);
			}

		if(writeFileHandle!=null)
			try {
				// Each row goes to its own place, so rows may come in any order or more than once.
				for(int i=0 ; i< height ; i++) {
					writeFileHandle.getChannel().position(HEADER_SIZE+
						((long)(y+i)*imageWidth+x)*bytes_per_pixel);
					writeFileHandle.write(b_array, i*width*bytes_per_pixel, width*bytes_per_pixel);
				}
			} catch(IOException e) {
				saveStatus = 64;
			}
		saveStatus |= 8;
	}

	public void setPixels(int x, int y, int width, int height, ColorModel model,
			int[] pixels, int off, int scansize) {
		int bytes_per_pixel = PIXEL_DATA_SIZE/NBR_BITS_IN_BYTE;

		byte b_array[] = new byte[width*height*bytes_per_pixel];

		for(int i=0 ; i< height ; i++)
			for(int j=0 ; j< width ; j++) {
				int rgb = model.getRGB(pixels[off+i*scansize+j]);

					// Blue, Green, RED
				for(int k=0; k<bytes_per_pixel; k++)
					b_array[(i*width+j)*bytes_per_pixel+k] =
						(byte) ((rgb >> k*NBR_BITS_IN_BYTE) & 0xff);
			}

		if(writeFileHandle!=null)
			try {
				// Each row goes to its own place, so rows may come in any order or more than once.
				for(int i=0 ; i< height ; i++) {
					writeFileHandle.getChannel().position(HEADER_SIZE+
						((long)(y+i)*imageWidth+x)*bytes_per_pixel);
					writeFileHandle.write(b_array, i*width*bytes_per_pixel, width*bytes_per_pixel);
				}
			} catch(IOException e) {
				saveStatus = 64;
			}
		saveStatus |= 8;
	}

	/**
	 * Closes the file and sets bit 32, which ends the wait in main; a source that failed to load
	 * or was aborted also sets 64.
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
