/*
 * A button that opens a modal file dialog when clicked and, if the user confirms a choice, stores
 * the chosen directory, file name and combined path. It then reports each of them to registered
 * property change listeners. The button registers itself as its own action listener, so each click
 * runs the whole dialog cycle.
 */
package fi.evveno.gui;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class FileOpenButtonBean extends Button implements Serializable, ActionListener {
    private static final String MY_BUTTON_LABEL="Open file...";

    private String filePath;
    private String fileDirectory;
    private String fileName;

    private PropertyChangeSupport changes=new PropertyChangeSupport(this);

    public static void main(String args[]) {
	Frame f=new Frame("Test FileOpenButtonBean");
	FileOpenButtonBean b=new FileOpenButtonBean();
	
	f.setLayout(new FlowLayout());
	f.add(b);
	f.setSize(250, 200);
	f.show();
    }

    public FileOpenButtonBean() {
	super(MY_BUTTON_LABEL);

	addActionListener(this);
    }

    public String getFilePath() { return filePath; }
    public String getFileDirectory() { return fileDirectory; }
    public String getFileName() { return fileName; }

    public void actionPerformed(ActionEvent e) {
	// A FileDialog needs a Frame parent, and the button is not one, so a hidden Frame is created
	// for each click.
	Frame owner=new Frame();
	FileDialog fd=new FileDialog(owner, "Open file");
	// FileDialog is modal, so show() returns only after the user picks a file or cancels.
	fd.show();
	// the dialog's answer stays readable once its windows are released
	owner.dispose();
	if(fd.getFile()==null) // user cancelled the dialog
	    return;
	fileDirectory=fd.getDirectory();
	fileName=fd.getFile();
	// No separator is inserted, so the path is the two strings joined: directory "/tmp/" and name
	// "a.gif" give "/tmp/a.gif".
	filePath=fileDirectory+fileName;

	// The old value is null, so each event fires even when the same file is chosen again;
	// listeners see directory, name and path in that order.
	changes.firePropertyChange("fileDirectory", null, fileDirectory);
	changes.firePropertyChange("fileName", null, fileName);
	changes.firePropertyChange("filePath", null, filePath);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
	changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
	changes.removePropertyChangeListener(listener);
    }
}
