/*
 * Tests the image savers by writing sample images to temporary files and reading them back:
 * through ImageIO, through a PICTReader played onto a gray image, or by parsing the bytes directly
 * for Targa. Each save goes through TestImages.save or waitFor, which set the image and path,
 * start the save, then poll checkSave until the 0x20 done bit or the 64 error bit appears, so a
 * file is read only after the saver reports an outcome. Other tests cover ImageSaverObject's
 * choice of format by code, the chain from ImageShowBean to a saver, the bean's resizing and the
 * bean icons.
 */
package fi.evveno.jis;

import fi.evveno.TestImages;
import fi.evveno.gui.ImageShowBean;
import fi.evveno.jvg.PICTReader;
import fi.evveno.jvg.PNGReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ImageSaverTest {
    /**
     * Gives each test a fresh directory, deleted afterwards, for the files it writes.
     */
    @Rule
    public TemporaryFolder tmp=new TemporaryFolder();

    /**
     * Reads file with ImageIO and requires every pixel, as ARGB, to equal the source's; Targa and
     * PICT output is checked by other means below.
     */
    private void assertSavedAsSource(BufferedImage source, File file) throws Exception {
	int w=source.getWidth(), h=source.getHeight();
	assertArrayEquals(TestImages.pixels(source, w, h), TestImages.pixels(ImageIO.read(file), w, h));
    }

    @Test
    public void tiffInOneOrSeveralStripsReadsBackToTheSamePixels() throws Exception {
	// 50x33 fits one strip, whose offset and size stand in the entries themselves; at 70 pixels
	// wide 39 rows fit a strip, so 70x50 has a shorter second strip
	int[][] sizes={ { 50, 33 }, { 70, 50 } };
	for(int[] size : sizes) {
	    BufferedImage source=TestImages.sample(size[0], size[1]);
	    // Names differ per size because TemporaryFolder.newFile fails on a name that already
	    // exists.
	    File file=tmp.newFile("a"+size[0]+".tif");
	    TestImages.save(new TIFFImageSaver(), source, file);
	    assertSavedAsSource(source, file);
	}
    }

    @Test
    public void bmpRowsArePaddedAndReadBackToTheSamePixels() throws Exception {
	BufferedImage source=TestImages.sample(5, 3);
	File file=tmp.newFile("a.bmp");
	TestImages.save(new BMPImageSaver(), source, file);
	byte[] data=Files.readAllBytes(file.toPath());
	// Each row of 5 pixels takes 15 bytes and is padded to 16, the next multiple of 4, so 3 rows
	// give 48 bytes after the 54-byte header: 102 in all.
	assertEquals(54+3*(5*3+1), data.length);
	// bfSize and biSizeImage count the padding
	assertEquals(data.length, (data[2]&0xff) | (data[3]&0xff)<<8);
	// biSizeImage at offset 34 must be 102-54=48, the padded pixel bytes alone; as with bfSize
	// only its low two bytes are read, which is enough for so small a file.
	assertEquals(data.length-54, (data[34]&0xff) | (data[35]&0xff)<<8);
	assertSavedAsSource(source, file);
    }

    @Test
    public void targaHasItsHeaderAndTopDownRowsOfBGR() throws Exception {
	BufferedImage source=TestImages.sample(300, 2);
	File file=tmp.newFile("a.tga");
	TestImages.save(new TargaImageSaver(), source, file);
	byte[] data=Files.readAllBytes(file.toPath());
	// An 18-byte header and 3 bytes per pixel with no row padding and no footer: 18+1800 = 1818.
	assertEquals(18+300*2*3, data.length);
	// By the Targa layout, byte 2 is image type 2 (uncompressed true colour), 12-13 the
	// little-endian width, 14 the low byte of the height, 16 the bit depth and 17 the descriptor,
	// where 32 sets the top-left origin bit.
	assertEquals(2, data[2]);
	assertEquals(300, (data[12]&0xff) | (data[13]&0xff)<<8);
	assertEquals(2, data[14]);
	assertEquals(24, data[16]);
	assertEquals(32, data[17]);
	// The last pixel of the second row: with top-down rows it starts at 18+(1*300+299)*3 = 1815,
	// and its bytes run blue, green, red, so read little-endian they rebuild the RGB value.
	int rgb=source.getRGB(299, 1)&0xffffff;
	int i=18+(300+299)*3;
	assertEquals(rgb, (data[i]&0xff) | (data[i+1]&0xff)<<8 | (data[i+2]&0xff)<<16);
    }

    @Test
    public void aSourceThatFailsToLoadIsReportedAsAnErrorAndAGoodOneIsNot() throws Exception {
	File good=tmp.newFile("good.png");
	ImageIO.write(TestImages.sample(6, 4), "png", good);
	File bad=tmp.newFile("bad.png");
	Files.write(bad.toPath(), "not an image".getBytes());
	// Each kind is built reflectively through its public no-argument constructor, so every saver
	// runs both cases on a fresh instance.
	Class[] kinds={ TIFFImageSaver.class, TargaImageSaver.class, BMPImageSaver.class, PICTImageSaver.class };
	for(Class kind : kinds) {
	    ImageSaverInterface saver=(ImageSaverInterface) kind.getDeclaredConstructor().newInstance();
	    TestImages.save(saver, Toolkit.getDefaultToolkit().createImage(good.getPath()), tmp.newFile());
	    // the file's producer ends with an error for consumers still attached
	    Thread.sleep(200);
	    assertEquals(kind.getName(), 0x20, saver.checkSave()&0xe0);

	    // A second saver gets the undecodable file; the poll stops once any of the top three
	    // status bits is set, and the result must be 0x60, done and error together, unlike the 64
	    // alone that saveToFile gives for an unknown code.
	    saver=(ImageSaverInterface) kind.getDeclaredConstructor().newInstance();
	    saver.setSaveImage(Toolkit.getDefaultToolkit().createImage(bad.getPath()));
	    saver.setSavePath(tmp.newFile().getPath());
	    assertEquals(true, saver.saveIt());
	    for(int i=0; i<100 && (saver.checkSave()&0xe0)==0; i++)
		Thread.sleep(50);
	    assertEquals(kind.getName(), 0x60, saver.checkSave()&0xe0);
	}
    }

    /**
     * Decodes a Targa file into opaque ARGB pixels, relying on the 18-byte header and top-down BGR
     * rows the previous test checks; the length check fails on any padding or footer.
     */
    private int[] targaPixels(File file, int width, int height) throws Exception {
	byte[] data=Files.readAllBytes(file.toPath());
	assertEquals(18+width*height*3, data.length);
	int[] pix=new int[width*height];
	for(int i=0, j=18; i<pix.length; i++, j+=3)
	    pix[i]=0xff000000 | (data[j]&0xff) | (data[j+1]&0xff)<<8 | (data[j+2]&0xff)<<16;
	return pix;
    }

    @Test
    public void rowsOfAnInterlacedOrOffsetGifAreSavedInTheirPlaces() throws Exception {
	// Drawing into a byte-indexed image reduces the sample to a palette, so the pixels read from
	// source are colours a GIF can hold exactly and both GIFs must reproduce them.
	BufferedImage source=new BufferedImage(20, 10, BufferedImage.TYPE_BYTE_INDEXED);
	source.getGraphics().drawImage(TestImages.sample(20, 10), 0, 0, null);
	int[] pixels=TestImages.pixels(source, 20, 10);
	// ImageIO writes GIFs interlaced, so the rows come in four passes
	File interlaced=tmp.newFile("i.gif");
	ImageIO.write(source, "gif", interlaced);
	// this 10x5 image starts at 5,3 of its 20x10 screen, so its rows are 10 pixels from x 5 and
	// none reaches the screen's end
	File offset=tmp.newFile("o.gif");
	BufferedImage part=source.getSubimage(0, 0, 10, 5);
	ImageWriter writer=ImageIO.getImageWritersByFormatName("gif").next();
	// Stream metadata sets the logical screen to 20x10 and image metadata places the 10x5 part at
	// 5,3 without interlace; the writer is driven by hand because ImageIO.write offers no way to
	// set these fields.
	IIOMetadata screen=writer.getDefaultStreamMetadata(null);
	String format=screen.getNativeMetadataFormatName();
	IIOMetadataNode root=(IIOMetadataNode) screen.getAsTree(format);
	IIOMetadataNode descriptor=(IIOMetadataNode) root.getElementsByTagName("LogicalScreenDescriptor").item(0);
	descriptor.setAttribute("logicalScreenWidth", "20");
	descriptor.setAttribute("logicalScreenHeight", "10");
	screen.setFromTree(format, root);
	IIOMetadata meta=writer.getDefaultImageMetadata(new ImageTypeSpecifier(part), null);
	format=meta.getNativeMetadataFormatName();
	root=(IIOMetadataNode) meta.getAsTree(format);
	descriptor=(IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
	descriptor.setAttribute("imageLeftPosition", "5");
	descriptor.setAttribute("imageTopPosition", "3");
	descriptor.setAttribute("interlaceFlag", "FALSE");
	meta.setFromTree(format, root);
	ImageOutputStream out=ImageIO.createImageOutputStream(offset);
	writer.setOutput(out);
	writer.write(screen, new IIOImage(part, null, meta), null);
	out.close();
	// Expected result for the offset GIF: screen pixels outside the part are opaque black, and
	// those inside copy source rows with stride 20 because part is a subimage of source at 0,0;
	// for example screen 5,3 takes pixels[0] and 14,7 takes pixels[4*20+9].
	int[] shifted=new int[20*10];
	for(int y=0; y<10; y++)
	    for(int x=0; x<20; x++)
		shifted[y*20+x]=(x<5 || x>=15 || y<3 || y>=8) ? 0xff000000 : pixels[(y-3)*20+x-5];

	File[] gifs={ interlaced, offset };
	int[][] expected={ pixels, shifted };
	for(int i=0; i<gifs.length; i++) {
	    // Savers are made anew for each GIF so no state carries over from an earlier save.
	    ImageSaverInterface[] savers={ new TargaImageSaver(), new TIFFImageSaver(), new BMPImageSaver(), new PICTImageSaver() };
	    for(ImageSaverInterface saver : savers) {
		File file=tmp.newFile();
		TestImages.save(saver, Toolkit.getDefaultToolkit().createImage(gifs[i].getPath()), file);
		int[] saved;
		// Targa is decoded by targaPixels, PICT by playing a PICTReader onto a gray image, and
		// TIFF and BMP through ImageIO.
		if(saver instanceof TargaImageSaver)
		    saved=targaPixels(file, 20, 10);
		else if(saver instanceof PICTImageSaver) {
		    PICTReader reader=new PICTReader();
		    reader.setImageFile(file.getPath());
		    saved=TestImages.play(reader, 20, 10);
		}
		else
		    saved=TestImages.pixels(ImageIO.read(file), 20, 10);
		// The message names the GIF and the format code so a failure shows which pair broke.
		assertArrayEquals(gifs[i]+" "+saver.getFormatCode(), expected[i], saved);
	    }
	}
    }

    @Test
    public void pngKeepsAlphaAndReadsBackThroughPNGReader() throws Exception {
	BufferedImage opaque=TestImages.sample(40, 6);
	// Alpha rises from 0 at x 0 to 234 at x 39 in steps of 6 while the colours come from the
	// sample, so fully transparent, translucent and nearly opaque pixels are all checked.
	BufferedImage source=new BufferedImage(40, 6, BufferedImage.TYPE_INT_ARGB);
	for(int y=0; y<6; y++)
	    for(int x=0; x<40; x++)
		source.setRGB(x, y, (x*6)<<24 | opaque.getRGB(x, y)&0xffffff);
	// loaded from a file as TestPNGSave does
	File sourceFile=tmp.newFile("source.png");
	ImageIO.write(source, "png", sourceFile);
	PNGImageSaver saver=new PNGImageSaver();
	File file=tmp.newFile("a.png");
	TestImages.save(saver, Toolkit.getDefaultToolkit().getImage(sourceFile.getPath()), file);

	PNGReader reader=new PNGReader();
	reader.setImageFile(file.getPath());
	// PNGReader must report the size stored in the saved file and give an image whose pixels,
	// alpha included, equal the source.
	assertEquals(40, reader.getWidth());
	assertEquals(6, reader.getHeight());
	assertArrayEquals(TestImages.pixels(source, 40, 6), TestImages.pixels(reader.getImage(), 40, 6));
	// the file's producer ends with an error for consumers still attached
	assertEquals(0x20, saver.checkSave()&0xe0);
    }

    @Test
    public void saveToFileChoosesTheSaverByFormatCode() throws Exception {
	BufferedImage source=TestImages.sample(8, 4);
	// Each code is paired with the byte its file must start with: 'M' of TIFF's big-endian byte
	// order mark, 0 as the Targa ID length, 'P' for PICT, 'B' of the BMP signature and 0x89
	// opening the PNG signature.
	String[] codes={ "TIFF", "Targa", "PICT", "BMP", "PNG" };
	int[] firstBytes={ 'M', 0, 'P', 'B', 0x89 };
	for(int i=0; i<codes.length; i++) {
	    ImageSaverObject saver=new ImageSaverObject();
	    File file=tmp.newFile("all."+i);
	    assertEquals(true, saver.saveToFile(source, file.getPath(), codes[i]));
	    TestImages.waitFor(saver::checkSave);
	    byte[] data=Files.readAllBytes(file.toPath());
	    // The first byte is compared unsigned because 0x89 is negative as a Java byte.
	    assertEquals(codes[i], firstBytes[i], data[0]&0xff);
	}

	// An unknown code is refused at once: saveToFile returns false and the status is exactly 64,
	// the error bit without the done bit.
	ImageSaverObject unknown=new ImageSaverObject();
	assertFalse(unknown.saveToFile(source, tmp.newFile("a.gif").getPath(), "GIF"));
	assertEquals(64, unknown.checkSave());
    }

    @Test
    public void imageShownByTheBeanIsSavedAsTheApplicationDoes() throws Exception {
	BufferedImage source=TestImages.sample(12, 7);
	File shown=tmp.newFile("shown.png");
	ImageIO.write(source, "png", shown);

	// ImageSaveApplication's chain: the bean's new image goes to the saver
	ImageShowBean bean=new ImageShowBean();
	ImageSaverObject saver=new ImageSaverObject();
	// Every property change from the bean passes its current image to the saver, so setting the
	// path is what gives the saver an image before savePICT is called.
	bean.addPropertyChangeListener(e -> saver.setSaveImage(bean.getImage()));
	bean.setImagePath(shown.getPath());

	File file=tmp.newFile("saved.pct");
	saver.setSavePath(file.getPath());
	// savePICT writes to the path set just before; the PICT is then played back at the source size
	// and compared pixel for pixel.
	assertEquals(true, saver.savePICT());
	TestImages.waitFor(saver::checkSave);
	PICTReader reader=new PICTReader();
	reader.setImageFile(file.getPath());
	assertArrayEquals(TestImages.pixels(source, 12, 7), TestImages.play(reader, 12, 7));
	assertEquals(0x20, saver.checkSave()&0xe0);
    }

    @Test
    public void beanTakesTheSizeOfEachNewImage() throws Exception {
	// ImageSaveApplication's panel holds the bean; paint is driven here as there is no display
	Panel panel=new Panel();
	ImageShowBean bean=new ImageShowBean();
	panel.add(bean);
	Graphics g=new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
	// The second image is smaller than the first, so the bean must shrink as well as grow.
	int[][] sizes={ { 97, 61 }, { 73, 45 } };
	for(int[] size : sizes) {
	    File file=tmp.newFile("shown"+size[0]+".png");
	    ImageIO.write(TestImages.sample(size[0], size[1]), "png", file);
	    bean.setImagePath(file.getPath());
	    // MediaTracker blocks until the image has loaded, so paint sees its real width and height
	    // rather than the -1 that Image reports while they are unknown.
	    MediaTracker tracker=new MediaTracker(bean);
	    tracker.addImage(bean.getImage(), 0);
	    tracker.waitForAll();
	    bean.paint(g);
	    assertEquals(new Dimension(size[0], size[1]), bean.getSize());
	}
    }

    @Test
    public void beanInfosGiveAnIconOfEachKind() throws Exception {
	Class[] beans={ ImageSaverObject.class, ImageShowBean.class };
	int[] kinds={ BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32,
		      BeanInfo.ICON_MONO_16x16, BeanInfo.ICON_MONO_32x32 };
	for(Class bean : beans) {
	    BeanInfo info=Introspector.getBeanInfo(bean);
	    // Each of the four icon kinds must give an image that loads, 16 pixels wide for the 16x16
	    // kinds and 32 for the others.
	    for(int kind : kinds) {
		Image icon=info.getIcon(kind);
		// A width and height of -1 grab the whole image, whatever its size, as RGB.
		PixelGrabber grabber=new PixelGrabber(icon, 0, 0, -1, -1, true);
		assertEquals(true, grabber.grabPixels(5000));
		assertEquals((kind==BeanInfo.ICON_COLOR_16x16 || kind==BeanInfo.ICON_MONO_16x16) ? 16 : 32,
			     grabber.getWidth());
	    }
	    // Kind 0 matches none of the four icon constants and must give null.
	    assertNull(info.getIcon(0));
	}
    }
}
