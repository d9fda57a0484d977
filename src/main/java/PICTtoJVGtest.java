import fi.evveno.jvg.PICTReader;
import fi.evveno.jvg.RecorderGraphics;

import java.io.File;

//PICT->JVG demo, takes two command line parameters, the name of the input pict file
//and name of the output jvg file.

public class PICTtoJVGtest {
    public static void main(String args[]) {
	if (args.length < 2) {
	    System.out.println("Usage: PICTread <name of PICT file> <name of JVG file>");
	    System.exit(1);
	}
	PICTReader pr = new PICTReader();
	pr.setImageFile(args[0]);

	// This RecorderGraphics has no target Graphics. It only collects the drawing calls the reader
	// plays into it.
	RecorderGraphics dummygraph = new RecorderGraphics();
	pr.playIt(dummygraph);
	dummygraph.getRecording().saveToFile(new File(args[1]));
	System.exit(0);
    }
}
