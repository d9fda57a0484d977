package fi.evveno.jvg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
    VectorImageProducer is an abstract class for images that are produced
    by drawing commands. Derived classes give the size of the image,
    its status and the drawing commands in playIt.
*/

public abstract class VectorImageProducer{

    /**
        Return the height of the image.
        <b>To be implemented</b> in the derived class
        
        @return  The height of the image in pixels.
    */
    public abstract int getHeight();

    /**
        Return the width of the image.
        <b>To be implemented</b> in the derived class

        @return  The width of the image in pixels.
    */
    public abstract int getWidth();

    /**
        Make drawing commands to the Graphics object g without a component.
        
        @param g A Graphics object to draw to.
    */
    public void playIt(Graphics g) {playIt(g, null);}

    /**
        Make drawing commands to the Graphics object g.
        
        @param g A Graphics object to draw to.
        @param   o The component the drawing is made for, may be null.
    */
    public abstract void playIt(Graphics g, Component o);

    /**
        Make drawing commands to graphic context of supplied Image.
        
        @param i The Image whose Graphics context is drawn to.
        @param   o The component the drawing is made for, may be null.
    */
    public void playIt( Image i, Component o ) {
		// Image.getGraphics works only for off-screen images and throws
		// UnsupportedOperationException for others. A null Component is passed through unchanged,
		// as playIt(Graphics) does. The context made here is released after drawing.
		Graphics g = i.getGraphics();
		playIt( g, o );
		g.dispose();
	}

    /**
        Check the status of this image.
        <b>To be implemented</b> in the derived class
        
        @return  The ImageObserver flags: <code>ABORT</code>, <code>ALLBITS</code>,
        <code>ERROR</code>, <code>FRAMEBITS</code>, <code>HEIGHT</code>, 
        <code>PROPERTIES</code>, <code>SOMEBITS</code>, and <code>WIDTH</code>.
        @see java.awt.image.ImageObserver
    */
    public abstract int checkImage();

};//end class
