/*
 * Demo window that loads an image through a file-chooser bean, displays it, and writes it out in
 * one of five formats. Property change events form a chain: a new path from the file bean goes to
 * the image bean, and a new image from the image bean goes to the saver. The save buttons
 * therefore act on the image currently shown.
 */
import fi.evveno.gui.FileOpenButtonBean;
import fi.evveno.gui.ImageShowBean;
import fi.evveno.jis.ImageSaverObject;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Demo application for saving images in the showable image beans.
 */

public class ImageSaveApplication extends Frame implements ActionListener,
							   PropertyChangeListener {

    /**
     * Shared saver that holds the displayed image and carries out every save the buttons request.
     */
    ImageSaverObject saver;
    ImageShowBean imageBean;
    FileOpenButtonBean fileBean;
    Button quitButton;
    Button saveTIFFImageButton;
    Button saveTargaImageButton;
    Button savePICTImageButton;
    Button saveBMPImageButton;
    Button savePNGImageButton;
    
    
    public static void main(String args[]) {
	
	new ImageSaveApplication();
	
    }
    
    public ImageSaveApplication() {

	super("ImageSaveApplication");
	
	setLayout(new BorderLayout());

	// setup beans

	Panel imagePanel = new Panel();
	imagePanel.setLayout(new FlowLayout());
	add("Center", imagePanel);

	imageBean = new ImageShowBean();
	imagePanel.add(imageBean);

	Panel southPanel = new Panel();
	southPanel.setLayout(new FlowLayout());
	add("South", southPanel);

	fileBean = new FileOpenButtonBean();
	southPanel.add(fileBean);

	saveTIFFImageButton = new Button("Save TIFF");
	saveTIFFImageButton.addActionListener(this);
	southPanel.add(saveTIFFImageButton);

	saveTargaImageButton = new Button("Save Targa");
	saveTargaImageButton.addActionListener(this);
	southPanel.add(saveTargaImageButton);

	savePICTImageButton = new Button("Save PICT");
	savePICTImageButton.addActionListener(this);
	southPanel.add(savePICTImageButton);

	saveBMPImageButton = new Button("Save BMP");
	saveBMPImageButton.addActionListener(this);
	southPanel.add(saveBMPImageButton);
	
	savePNGImageButton = new Button("Save PNG");
	savePNGImageButton.addActionListener(this);
	southPanel.add(savePNGImageButton);
	
	quitButton = new Button("Quit");
	quitButton.addActionListener(this);
	southPanel.add(quitButton);

	saver = new ImageSaverObject();

	// Must run after the beans and the saver exist, since it reads from and registers on all
	// three.
	setupBeanConnections();

	setSize(550,400);
	show();
    }
    
    /**
     * Quit polls the saver every 100 ms before exiting with status 0; an interrupted sleep exits
     * with status 1 instead.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == quitButton) {
	    // wait until the saver reports a finished or failed save
	    while ((saver.checkSave() & 0xe0) == 0) {
		try {
		    Thread.sleep(100);
		} catch (InterruptedException ex) {
		    System.exit(1);
		}
	    }
	    System.exit(0);
	} else if (e.getSource() == saveTIFFImageButton) {
	    saver.saveAsTIFF();
	} else if (e.getSource() == saveTargaImageButton) {
	    saver.saveAsTarga();
	} else if (e.getSource() == savePICTImageButton) {
	    saver.saveAsPICT();
	} else if (e.getSource() == saveBMPImageButton) {
	    saver.saveAsBMP();
	} else if (e.getSource() == savePNGImageButton) {
	    // The PNG saver may be missing from the class path; catching the resulting
	    // NoClassDefFoundError keeps the window open and the other formats usable.
	    try {
		saver.saveAsPNG();
	    } catch (NoClassDefFoundError ex) {
		System.out.println("PNGImageSaver not found, verify that you have a package that supports PNG!");
	    }
	}
    }


    public void propertyChange(PropertyChangeEvent e) {
	if ((e.getSource() == fileBean) && 
	    (e.getPropertyName() == "filePath")) {
	    imageBean.setImagePath(fileBean.getFilePath());
	} else if ((e.getSource() == imageBean) &&
		   (e.getPropertyName() == "image")) {
	    saver.setSaveImage(imageBean.getImage());
	}
    }

    /**
     * Copies the current path and image across before registering listeners, so the beans start in
     * step even though no change event has fired yet.
     */
    private void setupBeanConnections() {
	imageBean.setImagePath(fileBean.getFilePath());
	fileBean.addPropertyChangeListener(this);
	saver.setSaveImage(imageBean.getImage());
	imageBean.addPropertyChangeListener(this);
    }

}
