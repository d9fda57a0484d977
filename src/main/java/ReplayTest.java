/*
 * Reads a saved graphics recording from the file named on the command line and replays it in a 550
 * by 500 ImageFrame; nothing is shown if reading fails.
 */
import fi.evveno.jvg.GraphicsRecording;

import java.io.File;

/**
 * ReplayTest test class
 */
public class ReplayTest {

    public static void main(String args[]) {
	if (args.length < 1) {
	    System.out.println("No image file specified!");
	    System.exit(1);
	}

	GraphicsRecording gr = new GraphicsRecording();
	gr.setVerbose(true);

	if (gr.readFromFile(new File(args[0]))) {
	    ImageFrame frame = new ImageFrame(gr);
	    frame.setSize(550, 500);
	    frame.show();
	}
    };


};
