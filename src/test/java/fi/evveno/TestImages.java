package fi.evveno;

import fi.evveno.jis.ImageSaverInterface;
import fi.evveno.jvg.VectorImageProducer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.function.IntSupplier;

import static org.junit.Assert.assertEquals;

/**
 * Images made for the tests, and the waits and pixel reads they share.
 */
public class TestImages {

    /**
     * An opaque image with a run of one colour on the left and changing colours on the right.
     */
    public static BufferedImage sample(int width, int height) {
	BufferedImage img=new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	for(int y=0; y<height; y++)
	    for(int x=0; x<width; x++)
		img.setRGB(x, y, (x<width/2) ? 0xff0000 : (x*37)<<8 | y*50 | 0x40);
	return img;
    }

    /**
     * Saves img the way the Test* mains do, waits for the end and checks no error was set.
     */
    public static void save(ImageSaverInterface saver, Image img, File file) throws InterruptedException {
	saver.setSaveImage(img);
	saver.setSavePath(file.getPath());
	assertEquals(true, saver.saveIt());
	waitFor(saver::checkSave);
    }

    /**
     * Polls a save status as the callers of checkSave do, until 0x20 (done) or 64 (error).
     */
    public static void waitFor(IntSupplier checkSave) throws InterruptedException {
	for(int i=0; i<100 && (checkSave.getAsInt()&0xe0)==0; i++)
	    Thread.sleep(50);
	assertEquals(0x20, checkSave.getAsInt()&0xe0);
    }

    /**
     * The pixels that producer plays onto a gray image.
     */
    public static int[] play(VectorImageProducer producer, int width, int height) throws InterruptedException {
	BufferedImage target=new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	Graphics g=target.getGraphics();
	g.setColor(Color.gray);
	g.fillRect(0, 0, width, height);
	producer.playIt(g);
	return pixels(target, width, height);
    }

    /**
     * The pixels of img as ARGB values, row by row.
     */
    public static int[] pixels(Image img, int width, int height) throws InterruptedException {
	int[] pix=new int[width*height];
	PixelGrabber grabber=new PixelGrabber(img, 0, 0, width, height, pix, 0, width);
	assertEquals(true, grabber.grabPixels(5000));
	return pix;
    }
}
