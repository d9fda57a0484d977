/*
 * Wraps either a decoded image or a graphics recording in a window, with the drawing panel in the
 * center and an Exit button along the bottom. Both constructors share initFrame. The frame sets no
 * size and is not shown here, so callers must call setSize and show.
 */
import fi.evveno.jvg.GraphicsRecording;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImageFrame extends Frame implements ActionListener {

    Button exitButton;

    public ImageFrame(Image image) {
	initFrame(new IFImagePanel(image));
    }

    public ImageFrame(GraphicsRecording recording) {
	initFrame(new IFImagePanel(recording));
    }

    private void initFrame(IFImagePanel panel) {
	setLayout(new BorderLayout());

	add("Center", panel);


	Panel exitPanel = new Panel();

	add("South", exitPanel);

	exitPanel.setLayout(new FlowLayout());


	exitButton = new Button("Exit");
	exitButton.addActionListener(this);
	exitPanel.add(exitButton);
    }

    /**
     * Ends the whole process with status 0, not just this window.
     */
    public void actionPerformed(ActionEvent evt) {
	System.exit(0);
    }
}
