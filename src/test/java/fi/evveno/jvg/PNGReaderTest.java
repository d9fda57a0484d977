/*
 * Round-trips grayscale, palette and 16-bit gray images through ImageIO as PNG files and checks
 * that PNGReader returns the same 9 by 5 pixels. The helper writes to a temporary file and reads
 * it back with the reader, and the one test builds each image and its expected colors together.
 */
package fi.evveno.jvg;

import fi.evveno.TestImages;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;

public class PNGReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call writes to a new file in the temporary folder, so the images of one test do not
     * overwrite each other.
     */
    private int[] read(BufferedImage image) throws Exception {
        File file = tmp.newFile();
        ImageIO.write(image, "png", file);
        PNGReader reader = new PNGReader();
        reader.setImageFile(file.getPath());
        return TestImages.pixels(reader.getImage(), 9, 5);
    }

    @Test
    public void grayPaletteAnd16BitPngsAreReadSampleBySample() throws Exception {
        // a 2-bit palette packs four pixels into a byte; gray of 8 and 16 bits gives each sample
        // to red, green and blue, the high byte of a 16-bit one
        IndexColorModel model = new IndexColorModel(2, 4, new byte[] { (byte) 255, 0, 0, (byte) 255 },
                new byte[] { 0, (byte) 255, 0, (byte) 200 }, new byte[] { 0, 0, (byte) 255, 0 });
        BufferedImage[] images = { new BufferedImage(9, 5, BufferedImage.TYPE_BYTE_BINARY, model),
                new BufferedImage(9, 5, BufferedImage.TYPE_BYTE_GRAY),
                new BufferedImage(9, 5, BufferedImage.TYPE_USHORT_GRAY) };
        // The 16-bit image stores each 8-bit value in its high byte, so its expected color is the
        // value shifted back down.
        int[] shifts = { 0, 0, 8 };
        for (int i = 0; i < images.length; i++) {
            int[] expected = new int[9 * 5];
            for (int y = 0; y < 5; y++)
                for (int x = 0; x < 9; x++) {
                    // Gray values peak at 8*28+4*5=224+20=244, which fits in a byte; at x=1, y=2
                    // the 16-bit sample is 38<<8=9728.
                    int value = (i == 0) ? (x + y) % 4 : (x * 28 + y * 5) << shifts[i];
                    images[i].getRaster().setSample(x, y, 0, value);
                    // With value 38, the expected gray is 0xff000000 | 38*0x010101 = 0xff262626,
                    // which is opaque with equal red, green and blue.
                    expected[y * 9 + x] = (i == 0) ? model.getRGB(value) : 0xff000000 | (value >> shifts[i]) * 0x010101;
                }
            assertArrayEquals(expected, read(images[i]));
        }
    }
}
