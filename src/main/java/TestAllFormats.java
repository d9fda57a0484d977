/*
 * Converts one source image into Targa, TIFF, PICT, BMP and PNG files in a single run, each
 * through its own ImageSaverObject. The destination argument is a base name, and each format's
 * extension is appended to it. Saves proceed in the background, so the program polls the savers
 * before exiting.
 */
import fi.evveno.jis.BMPImageSaver;
import fi.evveno.jis.ImageSaverObject;
import fi.evveno.jis.PICTImageSaver;
import fi.evveno.jis.PNGImageSaver;
import fi.evveno.jis.TIFFImageSaver;
import fi.evveno.jis.TargaImageSaver;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

public class TestAllFormats {

    public static void main(String args[]) {
	// Declared outside the try so the later wait loop can tell whether a PNG saver was created.
	ImageSaverObject savePNG = null;
	if (args.length < 2) {
	    System.out.println("Usage: ImageSaverObject <source image file> <dest image file>");
	    System.exit(1);
	}
	// For a working directory "/work", getAbsolutePath gives "/work/." and its parent is "/work",
	// where a relative source name is resolved; an absolute one is used as given.
	File currentDir = new File(".");
	String path = (new File(currentDir.getAbsolutePath())).getParent();
	Image source = Toolkit.getDefaultToolkit().getImage(new File(args[0]).isAbsolute() ? args[0] :
							    path + File.separator + args[0]);
	
	ImageSaverObject saver1 = new ImageSaverObject();
	// For a destination of "out", the file name is "out." followed by the Targa extension.
	saver1.saveToFile(source, args[1] + "." + TargaImageSaver.FORMAT_EXTENSION, 
			  TargaImageSaver.FORMAT_CODE);
    
	ImageSaverObject saver2 = new ImageSaverObject();
	saver2.saveToFile(source, args[1] + "." + TIFFImageSaver.FORMAT_EXTENSION, 
			  TIFFImageSaver.FORMAT_CODE);
	
	ImageSaverObject saver3 = new ImageSaverObject();
	saver3.saveToFile(source, args[1] + "." + PICTImageSaver.FORMAT_EXTENSION,
			  PICTImageSaver.FORMAT_CODE);
	
	ImageSaverObject saver4 = new ImageSaverObject();
	saver4.saveToFile(source, args[1] + "." + BMPImageSaver.FORMAT_EXTENSION,
			  BMPImageSaver.FORMAT_CODE);

	// A missing PNG implementation surfaces as NoClassDefFoundError; catching it lets the other
	// four formats finish.
	try {
	    savePNG = new ImageSaverObject();
	    savePNG.saveToFile(source, args[1] + "." + PNGImageSaver.FORMAT_EXTENSION,
			    PNGImageSaver.FORMAT_CODE);
	} catch (NoClassDefFoundError e) {
	    System.out.println("Unsupported format: " + e);
	}
	
	// wait until every saver reports a finished or failed save
	while (((saver1.checkSave() & 0xe0) == 0) ||
	       ((saver2.checkSave() & 0xe0) == 0) ||
	       ((saver3.checkSave() & 0xe0) == 0) ||
	       ((saver4.checkSave() & 0xe0) == 0)) {
	    System.out.println("Waiting for save to finish!");
	    try {
		Thread.sleep(100);
	    }
	    catch (InterruptedException e) {
		System.exit(1);
	    }
	}

	// PNG is waited on in its own loop, which is skipped when savePNG is null.
	while (savePNG != null && (savePNG.checkSave() & 0xe0) == 0) {
	    System.out.println("Waiting for save to finish!");
	    try {
		Thread.sleep(100);
	    }
	    catch (InterruptedException e) {
		System.exit(1);
	    }
	}

	System.exit(0);
    }
}
