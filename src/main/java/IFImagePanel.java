import fi.evveno.jvg.GraphicsRecording;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

//This panel draws an image and/or a JVG recording to be shown in the ImageFrame

class IFImagePanel extends Panel {
    Image img;
    GraphicsRecording recording;
    public IFImagePanel(Image img) {
	this.img = img;
    }
    public IFImagePanel(GraphicsRecording gr) {
	recording = gr;
    }
    /**
     * Each constructor sets only one of the two fields, so a panel paints either its image or its
     * recording.
     */
    public void paint(Graphics gr) {
	if (img != null) gr.drawImage(img, 0, 0, this);

	if (recording != null) recording.playIt(gr, this);


    }
}
