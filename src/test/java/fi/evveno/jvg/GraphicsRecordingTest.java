package fi.evveno.jvg;

import fi.evveno.TestImages;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GraphicsRecordingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        assertEquals(0xffff0000, played[6 * 100 + 6]);
        assertEquals(TestImages.sample(10, 8).getRGB(9, 7), played[9 * 100 + 89]);
    }

    @Test
    public void aFileThatIsNotAJvgGivesFalseAndKeepsTheRecording() throws Exception {
        GraphicsRecording recording = record();
        int[] before = TestImages.play(recording, 100, 50);

        File text = tmp.newFile("a.txt");
        Files.write(text.toPath(), "not a recording".getBytes());
        assertFalse(recording.readFromFile(text));

        File other = tmp.newFile("b.jvg");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other));
        out.writeObject("Evveno JVG");
        out.close();
        assertFalse(recording.readFromFile(other));

        assertArrayEquals(before, TestImages.play(recording, 100, 50));
    }
}
