/*
 * Command-line launcher that opens a 550 by 500 window around an ImgRecordingImagePanel. Its
 * single argument is the file the panel writes its recording to, and Exit ends the process with
 * status 0.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImgRecordingTest extends Frame implements ActionListener {

    Button exitButton;

    public static void main(String args[]) {
	// Without an argument there is no output path, so the program stops with status 1.
	if (args.length < 1) {
	    System.out.println("No image file specified!");
	    System.exit(1);
	}

	new ImgRecordingTest(args[0]);
    }

    public ImgRecordingTest(String imagePath) {
	initFrame(new ImgRecordingImagePanel(imagePath));
    }

    private void initFrame(ImgRecordingImagePanel panel) {
	setLayout(new BorderLayout());

	add("Center", panel);


	Panel exitPanel = new Panel();

	add("South", exitPanel);

	exitPanel.setLayout(new FlowLayout());


	exitButton = new Button("Exit");
	exitButton.addActionListener(this);
	exitPanel.add(exitButton);

	setSize(550,500);
	show();
    }

    public void actionPerformed(ActionEvent evt) {
	System.exit(0);
    }
}
