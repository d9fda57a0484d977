/*
 * A canvas that shows an image loaded from a file path. It starts at 50x50 and draws a crossed-out
 * frame until the image's width and height are known. setImagePath starts loading in the
 * background with the canvas as the image observer, so the toolkit repaints it as data arrives.
 * The first paint that sees both dimensions resizes the canvas to the image, once per image, and
 * relays out the parent.
 */
package fi.evveno.gui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class ImageShowBean extends Canvas implements Serializable {
    private final int DEFAULT_WIDTH=50;
    private final int DEFAULT_HEIGHT=50;

    private String imagePath;

    /**
     * Image data and its size are not serialized; only the path and flags are.
     */
    private transient Image image;
    private transient int imageWidth;
    private transient int imageHeight;
    private boolean hasImageSize;
    private boolean doIntermediateUpdates;

    private PropertyChangeSupport changes=new PropertyChangeSupport(this);

    public static void main(String args[]) {
	Frame f=new Frame("Test ImageShowBean");
	ImageShowBean b=new ImageShowBean();
	b.setImagePath("Testimg.gif");

	f.setLayout(new FlowLayout());
	f.add(b);
	f.setSize(250, 200);
	f.show();
    }

    public ImageShowBean() {
	// -1 means "size not yet known", matching what Image.getWidth and getHeight return while
	// loading.
	imageWidth=-1;
	imageHeight=-1;

	setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

	doIntermediateUpdates=true;
    }

    public Image getImage() { return image; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String s) {
	// A null or empty path is ignored, and the current image stays.
	if(s!=null && !s.equals("")) {
	    hasImageSize=false;
	    // The new image's size is not known yet, as in the constructor.
	    imageWidth=-1;
	    imageHeight=-1;

	    imagePath=s;
	    image=getToolkit().getImage(imagePath);
	    getToolkit().prepareImage(image, -1, -1, this);

	    // Passing null as the old value makes the event fire on every accepted path.
	    changes.firePropertyChange("image", null, image);
	}
    }

    public boolean getDoIntermediateUpdates() { return doIntermediateUpdates; }
    public void setDoIntermediateUpdates(boolean doIntermediateUpdates) { this.doIntermediateUpdates=doIntermediateUpdates; }

    public void paint(Graphics g) {
	// Each paint retries until the image reports a real size.
	if(image!=null && imageWidth==-1)
	    imageWidth=image.getWidth(this);
	if(image!=null && imageHeight==-1)
	    imageHeight=image.getHeight(this);

	if(image!=null && imageWidth!=-1 && imageHeight!=-1) {
	    if(!hasImageSize) {
		setSize(imageWidth, imageHeight);
		hasImageSize=true;
		// The parent must lay out again for the new size to take effect on screen.
		getParent().doLayout();
	    }
	    g.drawImage(image, 0, 0, this);
	} else {
	    // placeholder: crossed-out frame until the image size is known
	    Dimension size=getSize();
	    // The -1 keeps lines inside the bounds: a 50x50 canvas is drawn from 0 to 49.
	    g.drawRect(0, 0, size.width-1, size.height-1);
	    g.drawLine(0, 0, size.width-1, size.height-1);
	    g.drawLine(0, size.height-1, size.width-1, 0);
	}
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
	changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
	changes.removePropertyChangeListener(listener);
    }
}
