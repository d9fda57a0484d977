package fi.evveno.jis;

/**
	ImageSaverObject is an object where you can configure your image
	save settings, and store them on memory. Then, you can easily
	save them to file using the saveIt method. This class is a wrapper
	over ImageSaverInterfaces.
*/

public class ImageSaverObject
	implements java.io.Serializable
{
	// the internal ImageSaverInterface that is used for
	// saving this image
	private transient ImageSaverInterface imageSaver;
	
	// title of the "Save As..." file dialog
	private final String STR_SAVE_IMAGE_DIAL_TITLE	= "Save image...";
	
	// the image of the object
	private transient java.awt.Image saveImage;
	
	// save path...
	private transient String savePath;
	
	// the save format
	private String saveFormat;
	
	/**
	 * Only saveFormat is serialized. The image, path and saver are transient and come back null,
	 * so saveIt returns false until they are set again.
	 */
	public ImageSaverObject()
	{
	}
	
	// saves the image "saveImage" to file "savePath" with the format "saveFormat"
	public boolean saveIt()
	{
		// return if either of the required things are null
		if ((saveImage == null) || (savePath == null) || (savePath.equals("")) || (saveFormat == null))
			return false;
		
		// create the imageSaver that will be used
		if (saveFormat.equals(TIFFImageSaver.FORMAT_CODE))
			imageSaver = new TIFFImageSaver();
		else if (saveFormat.equals(TargaImageSaver.FORMAT_CODE))
			imageSaver = new TargaImageSaver();
		else if (saveFormat.equals(PICTImageSaver.FORMAT_CODE))
			imageSaver = new PICTImageSaver();
		else if (saveFormat.equals(BMPImageSaver.FORMAT_CODE))
			imageSaver = new BMPImageSaver();
		else if (saveFormat.equals(PNGImageSaver.FORMAT_CODE))
			imageSaver = new PNGImageSaver();
		else
			return false; // unknown file format
		
		// save the image
		if (imageSaver != null)
		{
			// The format has already been checked by exact, case-sensitive match, and any other
			// string returned false. The image and path must be set before saveIt is called.
			imageSaver.setSaveImage(saveImage);
			imageSaver.setSavePath(savePath);
			return imageSaver.saveIt();
		}
		else // unknown file format
			return false;
	}
	
	// checks the save status of the saver
	public int checkSave()
	{
		// Returns 64 when no saver has been created yet. Otherwise it reports the saver made by
		// the latest save call, even if that save failed.
		if (imageSaver == null)
			return 64;
		else
			return imageSaver.checkSave();
	}
	
	// saving interface for the image to file -- JWLibraries begin
		// saves the image "saveImage" to file "savePath" with file format "saveFormat"
		public boolean saveToFile(java.awt.Image saveImage, String savePath, String saveFormat)
		{
			// All three fields are overwritten, so later saveIt calls reuse this image, path and
			// format.
			this.saveImage = saveImage;
			this.savePath = savePath;
			this.saveFormat = saveFormat;
			
			return saveIt();
		}
		
		public void setSaveImage(java.awt.Image saveImage) { this.saveImage = saveImage; }
		public void setSavePath(String savePath) { this.savePath = savePath; }
		public void setSaveFormat(String saveFormat) { this.saveFormat = saveFormat; }
	// -- saving interface end
	
	// saves using a TIFFImageSaver
	public boolean saveTIFF()
	{
		// These methods ignore saveFormat and always use their own saver type. The saver is
		// replaced even when the save then fails.
		imageSaver = new TIFFImageSaver();
		return saveWithImageSaver();
	}
	
	// ..and a TargaImageSaver
	public boolean saveTarga()
	{
		imageSaver = new TargaImageSaver();
		return saveWithImageSaver();
	}
	
	// ..and a PICTImageSaver
	public boolean savePICT()
	{
		imageSaver = new PICTImageSaver();
		return saveWithImageSaver();
	}
	
	// ..and a BMPImageSaver
	public boolean saveBMP()
	{
		imageSaver = new BMPImageSaver();
		return saveWithImageSaver();
	}
	
	// ..and a PNGImageSaver
	public boolean savePNG()
	{
		imageSaver = new PNGImageSaver();
		return saveWithImageSaver();
	}
	
	// save calls that bring the "Save As..." FileDialog on -- JWLibraries begin
		public void saveAsTIFF()
		{
			// A cancelled dialog sets savePath to null, which clears any path set earlier.
			savePath = getSaveAsPath();
			if (savePath == null)
				return;
			
			saveTIFF();
		}
		
		public void saveAsTarga()
		{
			savePath = getSaveAsPath();
			if (savePath == null)
				return;
			
			saveTarga();
		}
		
		public void saveAsPICT()
		{
			savePath = getSaveAsPath();
			if (savePath == null)
				return;
			
			savePICT();
		}
		
		public void saveAsBMP()
		{
			savePath = getSaveAsPath();
			if (savePath == null)
				return;
			
			saveBMP();
		}
		
		public void saveAsPNG()
		{
			savePath = getSaveAsPath();
			if (savePath == null)
				return;
			
			savePNG();
		}
		
		// returns a path that the user has selected
		private String getSaveAsPath()
		{
			// Without an image no dialog is shown, and null is returned, so the caller does
			// nothing.
			if (saveImage == null)
				return null;
			else
			{
				// bring up the save file dialog
				java.awt.Frame owner = new java.awt.Frame();
				java.awt.FileDialog fd = new java.awt.FileDialog(
					owner, STR_SAVE_IMAGE_DIAL_TITLE,
					java.awt.FileDialog.SAVE);
				// FileDialog is modal, so this blocks until the user closes it.
				fd.show();
				owner.dispose();
				
				if (fd.getFile() == null) // user selected cancel
				{
					return null;
				}
				else
				{
					// return the selected directory and file name
					return fd.getDirectory() + fd.getFile();
				}
			}			
		}
	// -- "Save As..." functions end
	
	// calls the chosen imageSaver to do it's job -- JWLibraries begin
		public boolean saveWithImageSaver()
		{
			// Same checks as saveIt, but the format is not checked; an empty path also counts as
			// missing.
			if (imageSaver == null || saveImage == null ||
				savePath == null || savePath.equals(""))
			{
				return false;
			}
			else
			{
				// do the saving
				
				imageSaver.setSaveImage(saveImage);
				imageSaver.setSavePath(savePath);
				
				// The saver's own result is returned unchanged.
				if (!imageSaver.saveIt())
					return false;
			}
			
			return true;
		}
	// -- saving function end
}
