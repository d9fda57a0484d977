package fi.evveno.jis;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
	PNGImageSaver saves the given image as PNG. The pixels are collected
	as ARGB values and encoded, alpha kept, when the image is complete.
*/

public class PNGImageSaver
	extends ImageSaverInterface
	implements java.io.Serializable, ImageConsumer
{
	public static final String FORMAT_CODE			= "PNG";
	public static final String FORMAT_COMPLETE_NAME	= "Portable Network Graphics";
	public static final String FORMAT_EXTENSION		= "png";
	
	private transient FileOutputStream writeFileHandle;
	
	// 3 after dimensions, 4 properties, 8 pixels, 0x20 complete, 64 on an error
	private volatile int saveStatus;
	
	private int width;
	private int height;
	private int[] argbPixels;
	
	public String getFormatCode()
	{
		return FORMAT_CODE;
	}
	
	public String getFormatString()
	{
		return FORMAT_COMPLETE_NAME;
	}
	
	public String getFormatExtension()
	{
		return FORMAT_EXTENSION;
	}
	
	public boolean saveIt()
	{
		if (saveImage == null)
			return false;
		
		saveStatus = 0;
		
		try
		{
			writeFileHandle = new FileOutputStream(savePath);
		}
		catch (IOException e)
		{
			System.out.println("IOException occurred opening FileOutputStream : " + e);
			return false;
		}
		
		ImageProducer prod = saveImage.getSource();
		if (prod == null)
			return false;
		prod.startProduction(this);
		
		return true;
	}
	
	public int checkSave()
	{
		return saveStatus;
	}
	
	public void setProperties(Hashtable props)
	{
		saveStatus |= 4;
	}
	
	public void setHints(int hintflags)
	{
	}
	
	public void setColorModel(ColorModel model)
	{
		// each pixel is turned to ARGB by the model given with it
	}
	
	public void setDimensions(int width, int height)
	{
		this.width = width;
		this.height = height;
		argbPixels = new int[width * height];
		saveStatus |= 3;
	}
	
	public void setPixels(int x, int y, int w, int h, ColorModel model,
		byte pixels[], int off, int scansize)
	{
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
				argbPixels[(y + i) * width + x + j] =
					model.getRGB(pixels[off + i * scansize + j] & 0xff);
		saveStatus |= 8;
	}
	
	public void setPixels(int x, int y, int w, int h, ColorModel model,
		int pixels[], int off, int scansize)
	{
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
				argbPixels[(y + i) * width + x + j] =
					model.getRGB(pixels[off + i * scansize + j]);
		saveStatus |= 8;
	}
	
	public void imageComplete(int status)
	{
		// a producer sends an error to the consumers still attached when the image ends
		saveImage.getSource().removeConsumer(this);
		try
		{
			// a source that failed to load gives no pixels to write
			if (status == IMAGEERROR || status == IMAGEABORTED)
				saveStatus = 64;
			else
			{
				BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				img.setRGB(0, 0, width, height, argbPixels, 0, width);
				if (!javax.imageio.ImageIO.write(img, "png", writeFileHandle))
					saveStatus = 64;
			}
			writeFileHandle.close();
		}
		catch (IOException e)
		{
			saveStatus = 64;
		}
		saveStatus |= 0x20;
	}
}
