/*
 * On first paint, draws a fixed scene of two images and a string through a recording graphics,
 * then saves that recording to the given file. The recording is cached, so this paint and every
 * later one only replay it.
 */
import fi.evveno.jvg.GraphicsRecording;
import fi.evveno.jvg.RecorderGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;

class ImgRecordingImagePanel extends Panel {
    String imagePath;
    GraphicsRecording recording;

    public ImgRecordingImagePanel(String imagePath) {
	this.imagePath = imagePath;
    }

    public void paint(Graphics gr) {

	if (recording == null) {
	    RecorderGraphics globj = new RecorderGraphics(gr);

	    // Both names are relative, so they resolve against the working directory.
	    Image gif = Toolkit.getDefaultToolkit().getImage("Image2.gif");
	    Image jpg = Toolkit.getDefaultToolkit().getImage("Image1.jpg");
	    globj.drawImage(jpg, 0, 0, this);
	    globj.drawImage(gif, 300, 50, 200, 150, Color.yellow, this);
	    globj.drawImage(gif, 100, 100, this);
	    globj.drawImage(jpg, 200, 250, 300, 250, this);
	    // The source rectangle 50,40 to 250,140 (200 by 100) is scaled into the destination
	    // 300,300 to 400,366 (100 by 66).
	    globj.drawImage(gif, 300, 300, 400, 366, 50, 40, 250, 140, this);
	    globj.drawImage(gif, 0, 300, 140, 400, 105, 40, 315, 140,
			    Color.green, this);


	    globj.drawString("This is a RecordingTest!", 100, 250);

	    recording = globj.getRecording();
	    recording.saveToFile(new File(imagePath));
	}

	recording.playIt(gr, this);
    }


    /**
     * Returning true keeps updates coming while the image loads; only a complete image reaches the
     * default handler, which repaints.
     */
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
	// pass the update on only once the image has fully loaded
	if((flags&ImageObserver.ALLBITS) > 0) 
	    return super.imageUpdate(img, flags, x, y, w, h);
	else
	    return true;
    }
}
