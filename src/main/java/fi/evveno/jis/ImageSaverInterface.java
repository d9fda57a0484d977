package fi.evveno.jis;

import java.awt.Image;

/**
 * Base of the image savers. The caller sets the image and the path, then calls saveIt, which
 * starts the save and returns at once; checkSave tells how far the save has got.
 */
public abstract class ImageSaverInterface {
    protected Image saveImage;
    protected String savePath;

    public void setSaveImage(Image img) {
	saveImage=img;
    }

    public void setSavePath(String path) {
	savePath=path;
    }

    public abstract boolean saveIt();
    public abstract int checkSave();

    public abstract String getFormatCode();
    public abstract String getFormatString();
    public abstract String getFormatExtension();
}
