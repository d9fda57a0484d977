/*
 * Saves the source image as PNG at the destination path, then polls the saver every 100 ms before
 * exiting with status 0. A missing PNG implementation or an interrupted wait exits with status 1.
 */
import fi.evveno.jis.PNGImageSaver;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

//Test PNG Saver class

public class TestPNGSave {

    public static void main(String args[]) {
	if (args.length < 2) {
	    System.out.println("Usage: TestPNGSave <source image file> <dest image file>");
	    System.exit(1);
	}
	if (!(new File(args[0])).exists()) {
	    System.out.println("Source file not found!");
	    System.exit(1);
	}

	Image source = Toolkit.getDefaultToolkit().getImage(args[0]);

	// Declared before the try so the saver is still in scope after it.
	PNGImageSaver saver = null;

	// Creating the saver is where a missing PNG package shows up, as NoClassDefFoundError.
	try {
	    saver = new PNGImageSaver();
	} catch (NoClassDefFoundError e) {
	    System.out.println("PNGImageSaver not found, verify that you have a package that supports PNG!");
	    System.exit(1);
	}

	saver.setSaveImage(source);
	saver.setSavePath(args[1]);
	saver.saveIt();
	// wait until the saver reports a finished or failed save
	while (((saver.checkSave()) & 0xe0) == 0) {
	    System.out.println("Waiting for save to finish!");
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException e) {
		System.exit(1);
	    }
	}
	System.exit(0);
    }
}
