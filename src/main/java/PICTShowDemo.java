/*
 * Opens a window that renders the PICT file named on the command line on a 700 by 500 canvas,
 * packing the frame around it. With no argument it prints a message and exits with status 1.
 */
import java.awt.Canvas;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;

public class PICTShowDemo {
    private Frame mainFrame = new Frame();
    private Panel mainPanel;
    private Canvas drawCanvas;

    public static void main(String args[]) {
	if (args.length < 1) {
	    System.out.println("No image file specified!");
	    System.exit(1);
	}

	new PICTShowDemo(args[0]);
    }

    public PICTShowDemo(String path) {
	mainFrame.setLayout(new FlowLayout());

	mainPanel = new Panel();
	mainPanel.setLayout(new FlowLayout());
	mainFrame.add(mainPanel);

	drawCanvas = new PRDImageShowCanvas(path, 700, 500);
	mainPanel.add(drawCanvas);

	mainFrame.pack();
	
	mainFrame.show();
    }
}
