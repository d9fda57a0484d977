/*
 * Decodes the PNG named on the command line with verbose output, and shows it in a 550 by 500
 * ImageFrame if decoding returns an image.
 */
import fi.evveno.jvg.PNGReader;

import java.awt.Image;

public class PNGReadDemo {
    
    public static void main(String args[]) {
	if (args.length < 1) {
	    System.out.println("No image file specified!");
	    System.exit(1);
	}

	PNGReader pr = new PNGReader();
	pr.setVerbose(true);
	pr.setImageFile(args[0]);
	Image img = pr.getImage();
	if (img != null) {
	    ImageFrame frame = new ImageFrame(img);
	    frame.setSize(550, 500);
	    frame.show();
	}
    }
}
