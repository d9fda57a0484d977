package fi.evveno.jis;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.io.Serializable;

/**
 * Saves an <code>Image</code> to a file in one of the following formats:
 *
 *	<P><BLOCKQUOTE><PRE>TIFF
 *Targa
 *PICT
 *Windows (BMP)</PRE></BLOCKQUOTE>
 */
public class ImageSaverObject implements Serializable {
    private final String STR_SAVE_IMAGE_DIAL_TITLE="Save image...";
    /**
     * Image, path and saver are transient. Only saveFormat survives serialization, so image and
     * path must be set again after deserializing.
     */
    private transient Image saveImage;
    private transient String savePath;
    private String saveFormat;

    private transient ImageSaverInterface imageSaver;

    // saving procedure methods
    /* Starts a saving process. Returns immediately, before the save is complete. Call checkSave()
     * to check the status of the save process.
     *
     * @returns 'true' if no error occurred before the sequence chosen to save with is reached (eg:
     * if there is no Image to save)
     */
    public boolean saveIt() {
	// All four values are required. An empty path is rejected here, while an empty format falls
	// through to the unknown-format return.
	if(saveImage==null || savePath==null || savePath.equals("") || saveFormat==null)
	    return false;

	// Format codes are matched case-sensitively. An unknown code returns false and leaves any
	// earlier imageSaver in place, so checkSave keeps reporting that earlier save.
	if(saveFormat.equals("TIFF"))
	    imageSaver=new TIFFImageSaver();
	else if(saveFormat.equals(TargaImageSaver.FORMAT_CODE))
	    imageSaver=new TargaImageSaver();
	else if(saveFormat.equals("PICT"))
	    imageSaver=new PICTImageSaver();
	else if(saveFormat.equals("BMP"))
	    imageSaver=new BMPImageSaver();
	else
	    return false;
	if(imageSaver!=null) {
	    imageSaver.setSaveImage(saveImage);
	    imageSaver.setSavePath(savePath);
	} else
	    return false;

	// Like the saver's own result, true means only that saving has started.
	return imageSaver.saveIt();
    }

    /* Returns the status flags of the current saving process, or 64 if no save was started.
     */
    public int checkSave() {
	// 64 is also the value BMPImageSaver sets on a write error, so callers see "never started" and
	// "failed" alike.
	if(imageSaver==null)
	    return 64;
	return imageSaver.checkSave();
    }

    /* Saves img to a file in savePath using the format specified. Returns immediately, before the
     * save is complete. Call checkSave() to check the status of the save-to-file process.
     *
     * @returns 'true' if no error occurred before the sequence chosen to save with is reached
     */
    public boolean saveToFile(Image img, String savePath, String format) {
	// All three values stay in fields, so a later saveIt call repeats this save with the same
	// image, path and format.
	this.saveImage=img;
	this.savePath=savePath;
	this.saveFormat=format;

	return saveIt();
    }

    /* Sets the image to be saved to the Image specified as argument.
     */
    public void setSaveImage(Image img) {
	saveImage=img;
    }

    /* Sets the path to save at to the argument path.
     */
    public void setSavePath(String path) {
	savePath=path;
    }

    public void setSaveFormat(String fmt) {
	saveFormat=fmt;
    }

    // procedural methods
    /* Saves 'saveImage' to a path set earlier by 'savePath' in TIFF format. Returns immediately,
     * before the save is complete. Call checkSave() to check the status of the save process.
     *
     * @returns 'true' if no error occurred before the sequence chosen to save with is reached (eg:
     * if there is no Image to save)
     */
    public boolean saveTIFF() {
	// The format-specific methods ignore saveFormat, and they also replace any earlier imageSaver.
	if(saveImage==null || savePath==null || savePath.equals(""))
	    return false;

	// create ImageSaverInterface extension
	imageSaver=new TIFFImageSaver();
	if(imageSaver!=null) {
	    imageSaver.setSaveImage(saveImage);
	    imageSaver.setSavePath(savePath);
	} else
	    return false;

	return imageSaver.saveIt();
    }

    /* Saves 'saveImage' to a path set earlier by 'savePath' in Targa format. Returns immediately,
     * before the save is complete. Call checkSave() to check the status of the save process.
     *
     * @returns 'true' if no error occurred before the sequence chosen to save with is reached (eg:
     * if there is no Image to save)
     */
    public boolean saveTarga() {
	if(saveImage==null || savePath==null || savePath.equals(""))
	    return false;

	// create ImageSaverInterface extension
	imageSaver=new TargaImageSaver();
	if(imageSaver!=null) {
	    imageSaver.setSaveImage(saveImage);
	    imageSaver.setSavePath(savePath);
	} else
	    return false;

	return imageSaver.saveIt();
    }

    /* Saves 'saveImage' to a path set earlier by 'savePath' in PICT format. Returns immediately,
     * before the save is complete. Call checkSave() to check the status of the save process.
     *
     * @returns 'true' if no error occurred before the sequence chosen to save with is reached (eg:
     * if there is no Image to save)
     */
    public boolean savePICT() {
	if(saveImage==null || savePath==null || savePath.equals(""))
	    return false;

	// create ImageSaverInterface extension
	imageSaver=new PICTImageSaver();
	if(imageSaver!=null) {
	    imageSaver.setSaveImage(saveImage);
	    imageSaver.setSavePath(savePath);
	} else
	    return false;

	return imageSaver.saveIt();
    }

    /* Saves 'saveImage' to a path set earlier by 'savePath' in Windows (BMP) format. Returns
     * immediately, before the save is complete. Call checkSave() to check the status of the save
     * process.
     *
     * @returns 'true' if no error occurred before the sequence chosen to save with is reached (eg:
     * if there is no Image to save)
     */
    public boolean saveBMP() {
	if(saveImage==null || savePath==null || savePath.equals(""))
	    return false;

	// create ImageSaverInterface extension
	imageSaver=new BMPImageSaver();
	if(imageSaver!=null) {
	    imageSaver.setSaveImage(saveImage);
	    imageSaver.setSavePath(savePath);
	} else
	    return false;

	return imageSaver.saveIt();
    }

    // handle saving procedure methods
    /* Displays a 'Save As...' dialog-box and gets the path for the file. Saves 'saveImage' to that
     * path in TIFF format.
     */
    public void saveAsTIFF() {
	// savePath is overwritten before the null check. A cancelled dialog, or having no image,
	// clears any path set earlier.
	if((savePath=getSaveAsPath())==null) //exit function
	    return;

	// start saving procedure
	saveTIFF();
    }

    /* Displays a 'Save As...' dialog-box and gets the path for the file. Saves 'saveImage' to that
     * path in Targa format.
     */
    public void saveAsTarga() {
	if((savePath=getSaveAsPath())==null) //exit function
	    return;

	// start saving procedure
	saveTarga();
    }

    /* Displays a 'Save As...' dialog-box and gets the path for the file. Saves 'saveImage' to that
     * path in PICT format.
     */
    public void saveAsPICT() {
	if((savePath=getSaveAsPath())==null) //exit function
	    return;

	// start saving procedure
	savePICT();
    }

    /* Displays a 'Save As...' dialog-box and gets the path for the file. Saves 'saveImage' to that
     * path in Windows (BMP) format.
     */
    public void saveAsBMP() {
	if((savePath=getSaveAsPath())==null) //exit function
	    return;

	// start saving procedure
	saveBMP();
    }

    // helper methods
    /* Displays a convenience 'Save As...' dialog window and returns the path specified by the user.
     *
     * @returns a <code>String</code> representing the full path for the user-specified file; <code>null</code>
     * if there is no image to save or the 'save prompt' window is cancelled by the user
     */
    private String getSaveAsPath() {
	// check initial saveImage value
	if(saveImage==null)
	    return null;

	// fire up our 'save as' dialog...
	FileDialog fd=new FileDialog(new Frame(), STR_SAVE_IMAGE_DIAL_TITLE, FileDialog.SAVE);
	// The dialog is modal, so show() blocks until the user closes it.
	fd.show();
	if(fd.getFile()==null) // user cancelled the dialog
	    return null;

	// Directory and file name are joined with no separator, relying on the directory string to end
	// with one.
	return new StringBuffer().append(fd.getDirectory()).append(fd.getFile()).toString();
    }
}
