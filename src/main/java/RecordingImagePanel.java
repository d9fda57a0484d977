/*
 * On first paint, exercises most drawing calls of a recording graphics: images, lines, area
 * copies, 3D rectangles, arcs, ovals, round rectangles, polygons, a polyline, XOR mode, clipping
 * and a derived font. The finished recording is saved to the given file and cached, so this paint
 * and every later one only replay it.
 */
import fi.evveno.jvg.GraphicsRecording;
import fi.evveno.jvg.RecorderGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;

class RecordingImagePanel extends Panel {
    String imagePath;
    GraphicsRecording recording;

    public RecordingImagePanel(String imagePath) {
	this.imagePath = imagePath;
    }

    public void paint(Graphics gr) {

	if (recording == null) {
	    RecorderGraphics globj = new RecorderGraphics(gr);

	    Image tester = Toolkit.getDefaultToolkit().getImage("Image1.jpg");
	    globj.drawImage(tester, 0, 0, 99, 99, this);
	    
	    globj.drawLine(100, 0, 199, 99);
	    
	    // Copies the 75 by 75 square at the origin 200 pixels to the right, covering x 200 to 274.
	    globj.copyArea(0, 0, 75, 75, 200, 0);
	    
	    
	    globj.setColor(Color.gray);
	    // Passing false draws the rectangle sunken rather than raised.
	    globj.fill3DRect(300, 0, 99, 99, false);
	    globj.draw3DRect(300, 0, 99, 99, false);

	    
	    globj.clearRect(340, 40, 20, 20);
	    
	    // The arc starts at -45 degrees and sweeps 135, ending at 90.
	    globj.drawArc(400, 0, 100, 100, -45, 135);
	    globj.fillArc(400, 20, 80, 80, -45, 135);
	    
	    globj.setColor(Color.black);
	    globj.drawOval(0, 100, 200, 100);
	    
	    globj.drawRoundRect(0, 100, 100, 100, 20, 40);
	    globj.fillRoundRect(20, 120, 60, 60, 10, 20);
	    
	    globj.setColor(Color.lightGray);
	    globj.fillOval(110, 140, 80, 20);
	    
	    globj.setColor(Color.red);
	    globj.drawString("This is a RecordingTest!", 230, 160);

	    globj.setColor(Color.green);
	    {
		// Polygon...
		final int[] x = new int[6];
		final int[] y = new int[6];
		x[0] = 200; x[1] = 300; x[2] = 399; x[3] = 350; x[4] = 300; x[5] = 250;
		y[0] = 150; y[1] = 100; y[2] = 150; y[3] = 199; y[4] = 175; y[5] = 199;
		globj.drawPolygon(x, y, x.length);
		
		globj.setColor(Color.blue);
		// The y array is reused, so this hexagon is the first one shifted 200 pixels right.
		x[0] = 400; x[1] = 450; x[2] = 499; x[3] = 475; x[4] = 450; x[5] = 425;
		globj.fillPolygon(x, y, x.length);
	    }

	    globj.setColor(Color.black);
	    {
		// PolyLine
		int[] x=new int[6];
		int[] y=new int[6];
		x[0]=0;x[1]=50;x[2]=99;x[3]=75;x[4]=50;x[5]=25;
		y[0]=250;y[1]=200;y[2]=250;y[3]=299;y[4]=275;y[5]=299;
		// Unlike drawPolygon, the last point is not joined back to the first.
		globj.drawPolyline(x,y,x.length);
	    }
	    
	    globj.drawRect(100, 200, 99, 99);
	    // XOR drawing flips the pixels it covers, so the two inner rectangles mix with what lies
	    // beneath until setPaintMode restores normal painting.
	    globj.setXORMode(Color.yellow);
	    globj.drawRect(100, 220, 99, 60);
	    globj.drawRect(100, 240, 99, 20);
	    
	    globj.setPaintMode();
	    globj.fillRect(120, 220, 40, 40);
	    globj.fillRect(140, 240, 40, 40);
	    
	    // With this clip, the 99 by 99 fill below shows only from 220,220 to 298,298. The clip is
	    // then widened to the whole panel so later calls are not cut.
	    globj.setClip(220, 220, 80, 80);

	    globj.fillRect(200, 200, 99, 99);

	    globj.setClip(0, 0, getSize().width, getSize().height);
	    
	    Font previousfont = globj.getFont();
	    // Keeps the current font family but switches to bold italic at 18 points.
	    Font myfont = new Font(previousfont.getName(), 
				   Font.BOLD | Font.ITALIC,
				   18);
	    globj.setFont(myfont);
	    
	    globj.drawString("Big, bold and italic string", 300, 260);
	    
	    recording = globj.getRecording();
	    recording.saveToFile(new File(imagePath));
	}

	recording.playIt(gr, this);
    }


    /**
     * Returning true for partial updates holds back repaints until the image has fully loaded.
     */
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
	// pass the update on only once the image has fully loaded
	if((flags&ImageObserver.ALLBITS) > 0) 
	    return super.imageUpdate(img, flags, x, y, w, h);
	else
	    return true;
    }
}
