import fi.evveno.jvg.PICTReader;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

class PRDImageShowCanvas extends Canvas {

    //given string that links image
    private String filePath;
    
    //image that is shown
    private Image myImage;

    private PICTReader pr;
    
    //takes the path of the PICT file and the size of the canvas
    public PRDImageShowCanvas(String path, int x_size, int y_size) {
	filePath = path;
	setSize(x_size, y_size);
    }
    
    /**
     * The reader is created on the first paint and kept, so repaints replay it without setting the
     * file again.
     */
    public void paint(Graphics gr) {
	if (pr == null) {
	    pr = new PICTReader();
	    pr.setImageFile(filePath);
	}
	pr.playIt(gr, this);
    }

};
