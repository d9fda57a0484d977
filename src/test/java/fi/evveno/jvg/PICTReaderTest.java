/*
 * Tests PICTReader on PICT files written by PICTImageSaver, on a version 2 file built opcode by
 * opcode, on a file of zeros and a missing path, and as a source played into RecorderGraphics and
 * saved as a recording. Playback goes through TestImages.play onto a gray image, so pixels nothing
 * draws stay gray and are checked against GRAY.
 */
package fi.evveno.jvg;

import fi.evveno.TestImages;
import fi.evveno.jis.PICTImageSaver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PICTReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The background colour that TestImages.play fills first, expected wherever nothing draws.
     */
    private static final int GRAY = Color.gray.getRGB();

    private PICTReader reader(File file) {
        PICTReader reader = new PICTReader();
        reader.setImageFile(file.getPath());
        return reader;
    }

    private File savedPict(BufferedImage source) throws Exception {
        File file = tmp.newFile();
        TestImages.save(new PICTImageSaver(), source, file);
        return file;
    }

    @Test
    public void pictSavedByPICTImageSaverHasItsHeaderAndPlaysBackTheSamePixels() throws Exception {
        // 70 pixels make rows of over 250 bytes, counted in words; 5 pixels in bytes
        int[][] sizes = { { 70, 4 }, { 5, 3 } };
        for (int[] size : sizes) {
            BufferedImage source = TestImages.sample(size[0], size[1]);
            File file = savedPict(source);

            byte[] data = Files.readAllBytes(file.toPath());
            // After the 512-byte header and the 2-byte picture size, bytes 514 to 525 hold the
            // frame as top, left, bottom, right shorts, so 0,0,height,width, then the version
            // opcode 0x0011 and 0x02FF for version 2; both sizes are below 128 and fit the
            // one-byte casts.
            byte[] frameAndVersion = { 0, 0, 0, 0, 0, (byte) size[1], 0, (byte) size[0], 0, 0x11, 2, (byte) 0xFF };
            assertArrayEquals(frameAndVersion, java.util.Arrays.copyOfRange(data, 514, 526));
            // The file must have even length and end in 0xFF, the low byte of the end opcode
            // 0x00FF.
            assertEquals(0, data.length % 2);
            assertEquals(0xFF, data[data.length - 1] & 0xFF);

            PICTReader reader = reader(file);
            // checkImage must report ALLBITS once the saved file has been read.
            assertEquals(ImageObserver.ALLBITS, reader.checkImage());
            assertEquals(size[0], reader.getWidth());
            assertEquals(size[1], reader.getHeight());
            assertArrayEquals(TestImages.pixels(source, size[0], size[1]),
                              TestImages.play(reader, size[0], size[1]));
        }
    }

    /**
     * Writes a QuickDraw rectangle as four big-endian shorts; the line opcode below also uses it
     * to write its two points, each vertical first.
     */
    private void rect(DataOutputStream out, int top, int left, int bottom, int right) throws IOException {
        out.writeShort(top);
        out.writeShort(left);
        out.writeShort(bottom);
        out.writeShort(right);
    }

    /**
     * Writes a colour with 16 bits per channel, as the 0x1A opcode expects.
     */
    private void rgb(DataOutputStream out, int red, int green, int blue) throws IOException {
        out.writeShort(red);
        out.writeShort(green);
        out.writeShort(blue);
    }

    @Test
    public void vectorPictPlaysWithItsFrameAtTheOrigin() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 512 zero header bytes and a zero picture size come before the frame, the version opcodes
        // and the 0x0C00 header opcode with its 24 data bytes.
        out.write(new byte[512 + 2]);
        rect(out, 10, 20, 60, 120);                 // frame: 100 x 50 at 20,10
        out.writeShort(0x11);
        out.writeShort(0x2FF);
        out.writeShort(0xC00);
        out.write(new byte[24]);
        out.writeShort(0x1A);                       // red
        rgb(out, 0xFFFF, 0, 0);
        out.writeShort(0x31);                       // paintRect
        rect(out, 10, 20, 20, 40);
        out.writeShort(0x32);                       // eraseRect
        rect(out, 12, 22, 14, 24);
        out.writeShort(0xA1);                       // LongComment, skipped and padded
        out.writeShort(100);
        // The comment's data size is 3, and 4 bytes follow: 3 of data plus one pad byte that keeps
        // the next opcode at an even offset.
        out.writeShort(3);
        out.write(new byte[4]);
        out.writeShort(0x1A);                       // blue
        rgb(out, 0, 0, 0xFFFF);
        out.writeShort(0x20);                       // line across y 30
        rect(out, 40, 20, 40, 119);
        out.writeShort(0x51);                       // paintOval
        rect(out, 20, 70, 40, 90);
        out.writeShort(0x61);                       // paintArc from three to six o'clock
        rect(out, 10, 90, 50, 120);
        out.writeShort(90);
        out.writeShort(90);
        out.writeShort(0x28);                       // LongText, padded
        out.writeShort(55);
        out.writeShort(25);
        out.writeByte(2);
        out.writeBytes("Hi");
        // The opcode, point, count and two letters take 9 bytes, so one pad byte restores an even
        // offset before the end opcode.
        out.writeByte(0);
        out.writeShort(0xFF);
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes.toByteArray());

        int[] pixels = TestImages.play(reader(file), 100, 50);
        // The frame's corner 20,10 moves to 0,0, so each file point loses 20 across and 10 down:
        // the red rect covers x 0-19, y 0-9; the erased one x 2-3, y 2-3, left white; the line
        // lies at y 30; the oval centres on 60,20; the arc's box spans x 70-99, y 0-39 around
        // 85,20, so 92,28, below right, lies in the drawn quarter and 92,12, above, does not.
        assertEquals(Color.red.getRGB(), pixels[5 * 100 + 5]);
        assertEquals(Color.white.getRGB(), pixels[2 * 100 + 2]);
        assertEquals(Color.blue.getRGB(), pixels[30 * 100 + 10]);
        assertEquals(Color.blue.getRGB(), pixels[20 * 100 + 60]);
        assertEquals(Color.blue.getRGB(), pixels[28 * 100 + 92]);
        assertEquals(GRAY, pixels[12 * 100 + 92]);
        // The text's baseline lands at 5,45; glyph pixels depend on the font, so only some blue
        // pixel is required in the box x 5 to 24, y 33 to 45.
        boolean text = false;
        for (int y = 33; y < 46; y++)
            for (int x = 5; x < 25; x++)
                text |= pixels[y * 100 + x] == Color.blue.getRGB();
        assertTrue(text);
    }

    @Test
    public void aFileThatIsNotAPictDrawsNothing() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), new byte[600]);
        PICTReader reader = reader(file);
        // Zero bytes cannot hold the 0x0011 version opcode after the frame; the reader must report
        // ERROR and leave the gray untouched.
        assertEquals(ImageObserver.ERROR, reader.checkImage());
        for (int pixel : TestImages.play(reader, 20, 10))
            assertEquals(GRAY, pixel);
        // A path with no file behind it must also give ERROR.
        assertEquals(ImageObserver.ERROR, reader(new File(tmp.getRoot(), "missing.pct")).checkImage());
    }

    @Test
    public void pictPlayedIntoARecorderIsSavedAsJvgWithItsImage() throws Exception {
        // PICTtoJVGtest's path
        BufferedImage source = TestImages.sample(9, 6);
        RecorderGraphics recorder = new RecorderGraphics();
        ((VectorImageProducer) reader(savedPict(source))).playIt(recorder);
        File jvg = tmp.newFile("a.jvg");
        assertTrue(recorder.getRecording().saveToFile(jvg));

        GraphicsRecording read = new GraphicsRecording();
        assertTrue(read.readFromFile(jvg));
        // The recording read back must reproduce the source pixels, the embedded image included.
        assertArrayEquals(TestImages.pixels(source, 9, 6), TestImages.play(read, 9, 6));
    }
}
