/*
 * Tests GraphicsRecording by recording drawing calls through RecorderGraphics, saving the
 * recording to a file, reading it into a new GraphicsRecording and playing both onto gray images
 * with TestImages.play, which must give equal pixels. Further tests cover clipping on replay, an
 * image that never loaded, a palette with translucent entries, empty serializers and files that
 * are not recordings.
 */
package fi.evveno.jvg;

import fi.evveno.TestImages;
import fi.evveno.jis.ImageSerializer;
import fi.evveno.jis.IndexColorModelSerializer;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GraphicsRecordingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records one call of each kind the tests replay: a filled rectangle, a line, an arc, text, an
     * image at its own size, and the same image scaled into 30x18 pixels with a green background.
     */
    private GraphicsRecording record() {
        BufferedImage image = TestImages.sample(10, 8);
        RecorderGraphics rg = new RecorderGraphics();
        rg.setColor(Color.red);
        rg.fillRect(5, 5, 30, 20);
        rg.setColor(Color.blue);
        rg.drawLine(0, 0, 99, 49);
        rg.fillArc(40, 10, 30, 30, 0, 270);
        rg.drawString("Jvg", 10, 45);
        rg.drawImage(image, 80, 2, null);
        rg.drawImage(image, 60, 30, 90, 48, 0, 0, 10, 8, Color.green, null);
        return rg.getRecording();
    }

    @Test
    public void recordingSavedAndReadBackPlaysTheSamePixels() throws Exception {
        GraphicsRecording recording = record();
        File file = tmp.newFile("a.jvg");
        assertTrue(recording.saveToFile(file));

        GraphicsRecording read = new GraphicsRecording();
        assertTrue(read.readFromFile(file));
        int[] played = TestImages.play(recording, 100, 50);
        assertArrayEquals(played, TestImages.play(read, 100, 50));
        // Pixel 6,6 lies inside the red rectangle from 5,5; pixel 89,9 is pixel 9,7 of the image
        // drawn at 80,2, and none of the other recorded calls reaches it.
        assertEquals(0xffff0000, played[6 * 100 + 6]);
        assertEquals(TestImages.sample(10, 8).getRGB(9, 7), played[9 * 100 + 89]);
    }

    /**
     * Saves rg's recording and returns a fresh GraphicsRecording read from that file, asserting
     * that both steps return true.
     */
    private GraphicsRecording savedAndRead(RecorderGraphics rg) throws Exception {
        File file = tmp.newFile();
        assertTrue(rg.getRecording().saveToFile(file));
        GraphicsRecording read = new GraphicsRecording();
        assertTrue(read.readFromFile(file));
        return read;
    }

    @Test
    public void clipRectNarrowsTheClipOnReplay() throws Exception {
        RecorderGraphics rg = new RecorderGraphics();
        // setClip 0,0,50,40 followed by clipRect 20,10,60,30 leaves the intersection x 20 to 49, y
        // 10 to 39, so 30,20 turns red while 60,20, to its right, and 30,5, above it, stay gray.
        rg.setClip(0, 0, 50, 40);
        rg.clipRect(20, 10, 60, 30);
        rg.setColor(Color.red);
        rg.fillRect(0, 0, 100, 50);
        int[] played = TestImages.play(savedAndRead(rg), 100, 50);
        assertEquals(0xffff0000, played[20 * 100 + 30]);
        assertEquals(Color.gray.getRGB(), played[20 * 100 + 60]);
        assertEquals(Color.gray.getRGB(), played[5 * 100 + 30]);
    }

    @Test
    public void anImageThatFailedToLoadIsLeftOutAndTheRestReadsBack() throws Exception {
        // ImgRecordingTest started where its images are missing
        RecorderGraphics rg = new RecorderGraphics();
        // The path names no file in the temporary folder, so the image never loads; the fill
        // recorded after it must still be saved, read and replayed.
        rg.drawImage(Toolkit.getDefaultToolkit().createImage(new File(tmp.getRoot(), "missing.gif").getPath()), 0, 0, null);
        rg.setColor(Color.red);
        rg.fillRect(5, 5, 30, 20);
        assertEquals(0xffff0000, TestImages.play(savedAndRead(rg), 100, 50)[6 * 100 + 6]);
    }

    @Test
    public void aPaletteWithTranslucentEntriesKeepsItsAlphas() throws Exception {
        // entry 0 is transparent, 1 half covers and 2 is opaque
        IndexColorModel model = new IndexColorModel(8, 3, new byte[] { 0, (byte) 255, 0 }, new byte[3],
                new byte[] { 0, 0, (byte) 255 }, new byte[] { 0, (byte) 128, (byte) 255 });
        BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_BYTE_INDEXED, model);
        image.getRaster().setSamples(0, 0, 3, 1, 0, new int[] { 0, 1, 2 });
        RecorderGraphics rg = new RecorderGraphics();
        rg.drawImage(image, 0, 0, null);
        // The live recording and the read-back copy are both played over gray, where each alpha
        // blends differently, so equal pixels show that the alphas survived the save.
        assertArrayEquals(TestImages.play(rg.getRecording(), 3, 1), TestImages.play(savedAndRead(rg), 3, 1));
    }

    @Test
    public void serializersWithNoModelOrImageReadBackEmpty() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Serializers made with the no-argument constructor hold no model or image; after a round
        // trip through object streams getModel and getImage must give null.
        out.writeObject(new IndexColorModelSerializer());
        out.writeObject(new ImageSerializer());
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertNull(((IndexColorModelSerializer) in.readObject()).getModel());
        assertNull(((ImageSerializer) in.readObject()).getImage());
    }

    @Test
    public void aFileThatIsNotAJvgGivesFalseAndKeepsTheRecording() throws Exception {
        GraphicsRecording recording = record();
        int[] before = TestImages.play(recording, 100, 50);

        File text = tmp.newFile("a.txt");
        Files.write(text.toPath(), "not a recording".getBytes());
        // A plain text file is not an object stream at all; the second file is one, holding only a
        // String with nothing after it, and both reads must return false.
        assertFalse(recording.readFromFile(text));

        File other = tmp.newFile("b.jvg");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other));
        out.writeObject("Evveno JVG");
        out.close();
        assertFalse(recording.readFromFile(other));

        // After both failed reads the recording still plays the same pixels as before.
        assertArrayEquals(before, TestImages.play(recording, 100, 50));
    }
}
