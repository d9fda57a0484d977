package fi.evveno.jis;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
	ImageSerializer saves the given image as serialized Java data.
*/

public class ImageSerializer
	extends ImageSaverInterface
	implements java.io.Serializable
{
	public static final int NO_COMPRESSION			= 0;
	private int compression							= NO_COMPRESSION;
	
	public static final String FORMAT_CODE			= "JSI";
	public static final String FORMAT_COMPLETE_NAME	= "Java Serialized Image";
	public static final String FORMAT_EXTENSION		= "jsi";
	private int saveStatus;
	
	private java.awt.image.ColorModel imgColorModel;
	private java.awt.Rectangle imgBounds;
	private byte[] imgPixels;
	
	/**
	 * Stream layout: compression int, bounds Rectangle, color model serializer, pixel array.
	 * readObject reads these in the same order. With no image, or one whose pixels can't be had,
	 * the bounds are null and nothing follows.
	 */
	private void writeObject(java.io.ObjectOutputStream stream)
		throws java.io.IOException
	{
		stream.writeInt(compression); // the compression currently used
		
		if (saveImage == null)
		{
			stream.writeObject(null);
			return;
		}
			
		// get the image's bytes...
		
		java.awt.image.PixelGrabber grabber = new java.awt.image.PixelGrabber(
			saveImage, 0, 0, -1, -1, false);
		
		// Width and height of -1 grab the whole image. With forceRGB false the pixels keep the
		// image's own model, so the array may be byte[] or int[]. grabPixels blocks until delivery
		// ends.
		try
		{
			grabber.grabPixels();
		}
		catch (InterruptedException e)
		{
			System.err.println("Interrupted waiting for pixels!");
			Thread.currentThread().interrupt();
			throw new java.io.InterruptedIOException("Interrupted waiting for pixels!");
		}
		
		// When the ABORT bit is set the grab failed, and no image is written.
		if ((grabber.getStatus() & java.awt.image.ImageObserver.ABORT) != 0)
		{
			System.err.println("Image fetch aborted or errored.");
			stream.writeObject(null);
			return;
		}
		
		// The origin is always 0,0; only width and height are used when reading.
		imgBounds = new java.awt.Rectangle(0, 0, grabber.getWidth(), grabber.getHeight());
		stream.writeObject(imgBounds); // our image's size
		
		// ColorModel
		
		imgColorModel = grabber.getColorModel();
		
		// Only indexed and direct models are written. For any other model the pixel array comes
		// next, and readObject then throws "No ColorModel!".
		if (imgColorModel instanceof java.awt.image.IndexColorModel) // color model with indexed colors
			stream.writeObject(new IndexColorModelSerializer(
				(java.awt.image.IndexColorModel)imgColorModel)); // write the IndexColorModel
		else if (imgColorModel instanceof java.awt.image.DirectColorModel)
			stream.writeObject(new DirectColorModelSerializer(
				(java.awt.image.DirectColorModel)imgColorModel)); // write the DirectColorModel
		
		// save the image's pixels
		stream.writeObject(grabber.getPixels());
	}
	
	private void readObject(java.io.ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// The value is stored but nothing acts on it.
		compression = in.readInt(); // get the non-compressed flag
			// ...it's not used currently
		
		imgBounds = (java.awt.Rectangle)in.readObject(); // get the image bounds...
		if (imgBounds == null)
			return; // written with no image
		
		// RUN COLORMODEL READER... -- JWLibraries Begin
			Object modelSerializer = in.readObject();
			
			// The color model object must directly follow the bounds.
			if (modelSerializer instanceof IndexColorModelSerializer)
			{
				imgColorModel = ((IndexColorModelSerializer)modelSerializer).getModel();
			}
			else if (modelSerializer instanceof DirectColorModelSerializer)
			{
				imgColorModel = ((DirectColorModelSerializer)modelSerializer).getModel();
			}
			else
			{
				throw new IOException("No ColorModel!");
			}
		// -- end of RUN COLORMODEL READER...
		
		Object serPixels = in.readObject();
		
		// Offset 0 and scan width equal to image width; a 100x50 image needs 5000 entries.
		if (serPixels instanceof byte[])
		{
			byte[] pixels = (byte[])serPixels;
			
			saveImage = java.awt.Toolkit.getDefaultToolkit().createImage(
				new java.awt.image.MemoryImageSource(imgBounds.width, imgBounds.height,
				imgColorModel, pixels, 0, imgBounds.width));
		}
		else if (serPixels instanceof int[])
		{
			int[] pixels = (int[])serPixels;
			
			saveImage = java.awt.Toolkit.getDefaultToolkit().createImage(
				new java.awt.image.MemoryImageSource(imgBounds.width, imgBounds.height,
				imgColorModel, pixels, 0, imgBounds.width));
		}
		else
			throw new IOException("Invalid pixel format!");
	}
	
	public ImageSerializer() { }
	
	public ImageSerializer(java.awt.Image saveImage)
	{
		this();
		this.saveImage = saveImage;
	}
	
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
	
	// nothing to do here; the image is written when this object is serialized
	public boolean saveIt()
	{
		// Nothing is written here; the image data is written only when this object is serialized.
		return true;
	}
	
	// checks if the saver has finished saving
	public int checkSave()
	{
		// saveStatus is never assigned in this class, so this always returns 0.
		return saveStatus;
	}
	
	public java.awt.Image getImage() { return saveImage; }
	public void setImage(java.awt.Image saveImage) { this.saveImage = saveImage; }
	
	// get/set the image's compression
	public int getCompression() { return compression; }
	/**
	 * Any int is accepted and stored; only NO_COMPRESSION is defined.
	 */
	public void setCompression(int compression) { this.compression = compression; }
	
	// get the image's colormodel
	public ColorModel getColorModel() { return imgColorModel; }
	
	// get the opened image's size
	public int getImageWidth() { return (imgBounds == null) ? -1 : imgBounds.width; } 
	/**
	 * -1 until writeObject or readObject has set the bounds.
	 */
	public int getImageHeight() { return (imgBounds == null) ? -1 : imgBounds.height; }
}
