package fi.evveno.jvg;

import fi.evveno.jis.ImageSerializer;
import fi.evveno.jis.ImageSerializerVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Vector;

/**
 *  A recording of Graphics calls, made by RecorderGraphics.
 *  It replays the calls onto any Graphics and is saved as a .jvg file.
 *
 *  The file holds, as serialized objects, an EvvenoJVGIdentifier, a
 *  JVGHeader, an ImageSerializerVector with the drawn images and the
 *  Vector of operations, in which each image is replaced by its index
 *  in the ImageSerializerVector.
 */

public class GraphicsRecording extends VectorImageProducer {

    /**
     *  The version of the .jvg format written.
     */
    private static final String JVG_VERSION = "1.0";

    /**
     *  The operations in the order they were recorded. Each is a Vector
     *  with a GraphicsOperation and the arguments RecorderGraphics gave it.
     */
    private Vector operations = new Vector();

    private boolean verbose;

    /**
     *  The header that a recording writes into its files.
     */
    static class RecordingHeader extends JVGHeader {
        RecordingHeader() {
            idJVGVersion = JVG_VERSION;
            creator = GraphicsRecording.class.getName();
            javaVersion = System.getProperty("java.version");
            javaVendor = System.getProperty("java.vendor");
            javaVendorURL = System.getProperty("java.vendor.url");
            osName = System.getProperty("os.name");
            osArch = System.getProperty("os.arch");
            osVersion = System.getProperty("os.version");
            creationTime = new Date();
        }
    }

    /**
     *  Add an operation to the recording. The caller reuses its Vector,
     *  so a copy is kept.
     */
    public void addOperation(Vector op) {
        operations.addElement(op.clone());
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     *  A recording has no size of its own: -1, as for an image whose
     *  size is not known.
     */
    public int getWidth() {
        return -1;
    }

    public int getHeight() {
        return -1;
    }

    /**
     *  Every recorded operation is there to be played.
     */
    public int checkImage() {
        return ImageObserver.ALLBITS;
    }

    /**
     *  Replay the operations onto g. Images are drawn with o as observer.
     */
    public void playIt(Graphics g, Component o) {
        for (int i = 0; i < operations.size(); i++) {
            Vector op = (Vector) operations.elementAt(i);
            Object arg = (op.size() > 1) ? op.elementAt(1) : null;
            Object arg2 = (op.size() > 2) ? op.elementAt(2) : null;
            Rectangle r = (arg instanceof Rectangle) ? (Rectangle) arg : null;
            Point p = (arg2 instanceof Point) ? (Point) arg2 : null;

            switch (((GraphicsOperation) op.elementAt(0)).getOperation()) {
            case GraphicsOperation.TRANSLATE:
                g.translate(((Point) arg).x, ((Point) arg).y);
                break;
            case GraphicsOperation.SET_COLOR:
                g.setColor((Color) arg);
                break;
            case GraphicsOperation.SET_PAINT_MODE:
                g.setPaintMode();
                break;
            case GraphicsOperation.SET_XOR_MODE:
                g.setXORMode((Color) arg);
                break;
            case GraphicsOperation.SET_FONT:
                g.setFont((Font) arg);
                break;
            case GraphicsOperation.SET_CLIP:
                g.setClip(r.x, r.y, r.width, r.height);
                break;
            case GraphicsOperation.CLIP_RECT:
                g.clipRect(r.x, r.y, r.width, r.height);
                break;
            case GraphicsOperation.COPY_AREA:
                g.copyArea(r.x, r.y, r.width, r.height, p.x, p.y);
                break;
            case GraphicsOperation.DRAW_LINE:
                g.drawLine(((Point) arg).x, ((Point) arg).y, p.x, p.y);
                break;
            case GraphicsOperation.FILL_RECT:
                g.fillRect(r.x, r.y, r.width, r.height);
                break;
            case GraphicsOperation.DRAW_RECT:
                g.drawRect(r.x, r.y, r.width, r.height);
                break;
            case GraphicsOperation.CLEAR_RECT:
                g.clearRect(r.x, r.y, r.width, r.height);
                break;
            case GraphicsOperation.DRAW_ROUND_RECT:
                g.drawRoundRect(r.x, r.y, r.width, r.height,
                        ((Dimension) arg2).width, ((Dimension) arg2).height);
                break;
            case GraphicsOperation.FILL_ROUND_RECT:
                g.fillRoundRect(r.x, r.y, r.width, r.height,
                        ((Dimension) arg2).width, ((Dimension) arg2).height);
                break;
            case GraphicsOperation.DRAW_3D_RECT:
                g.draw3DRect(r.x, r.y, r.width, r.height, ((Boolean) arg2).booleanValue());
                break;
            case GraphicsOperation.FILL_3D_RECT:
                g.fill3DRect(r.x, r.y, r.width, r.height, ((Boolean) arg2).booleanValue());
                break;
            case GraphicsOperation.DRAW_OVAL:
                g.drawOval(r.x, r.y, r.width, r.height);
                break;
            case GraphicsOperation.FILL_OVAL:
                g.fillOval(r.x, r.y, r.width, r.height);
                break;
            // the angles are kept in one Point: x the start, y the arc
            case GraphicsOperation.DRAW_ARC:
                g.drawArc(r.x, r.y, r.width, r.height, p.x, p.y);
                break;
            case GraphicsOperation.FILL_ARC:
                g.fillArc(r.x, r.y, r.width, r.height, p.x, p.y);
                break;
            case GraphicsOperation.DRAW_POLYLINE:
                g.drawPolyline(((Polygon) arg).xpoints, ((Polygon) arg).ypoints,
                        ((Polygon) arg).npoints);
                break;
            case GraphicsOperation.DRAW_POLYGON:
                g.drawPolygon((Polygon) arg);
                break;
            case GraphicsOperation.FILL_POLYGON:
                g.fillPolygon((Polygon) arg);
                break;
            case GraphicsOperation.DRAW_STRING:
                g.drawString((String) arg, p.x, p.y);
                break;
            case GraphicsOperation.DRAW_IMAGE_AT_POINT:
                g.drawImage((Image) arg, p.x, p.y, o);
                break;
            case GraphicsOperation.DRAW_IMAGE_IN_RECT:
                r = (Rectangle) arg2;
                g.drawImage((Image) arg, r.x, r.y, r.width, r.height, o);
                break;
            case GraphicsOperation.DRAW_IMAGE_AT_POINT_WITH_BGCOLOR:
                g.drawImage((Image) arg, p.x, p.y, (Color) op.elementAt(3), o);
                break;
            case GraphicsOperation.DRAW_IMAGE_IN_RECT_WITH_BGCOLOR:
                r = (Rectangle) arg2;
                g.drawImage((Image) arg, r.x, r.y, r.width, r.height,
                        (Color) op.elementAt(3), o);
                break;
            // the source rectangle comes before the destination
            case GraphicsOperation.DRAW_SUBIMAGE_IN_RECT:
            case GraphicsOperation.DRAW_SUBIMAGE_IN_RECT_WITH_BGCOLOR:
                Rectangle s = (Rectangle) arg2;
                Rectangle d = (Rectangle) op.elementAt(3);
                Color bgcolor = (op.size() > 4) ? (Color) op.elementAt(4) : null;
                g.drawImage((Image) arg, d.x, d.y, d.x + d.width, d.y + d.height,
                        s.x, s.y, s.x + s.width, s.y + s.height, bgcolor, o);
                break;
            }
        }
    }

    /**
     *  Save the recording into file. The drawn images are written
     *  through ImageSerializer.
     *
     *  @return true when the file was written.
     */
    public boolean saveToFile(File file) {
        Vector drawnImages = new Vector();
        ImageSerializerVector images = new ImageSerializerVector(10);
        Vector savedOperations = new Vector(operations.size());

        for (int i = 0; i < operations.size(); i++) {
            Vector op = (Vector) ((Vector) operations.elementAt(i)).clone();
            // java.awt.Image is not Serializable: the image gives way to its index
            if (op.size() > 1 && op.elementAt(1) instanceof Image) {
                Image img = (Image) op.elementAt(1);
                if (!drawnImages.contains(img)) {
                    drawnImages.addElement(img);
                    images.addElement(new ImageSerializer(img));
                }
                op.setElementAt(new Integer(drawnImages.indexOf(img)), 1);
            }
            savedOperations.addElement(op);
        }

        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(new EvvenoJVGIdentifier());
            out.writeObject(new RecordingHeader());
            out.writeObject(images);
            out.writeObject(savedOperations);
            out.close();
        } catch (IOException e) {
            System.out.println("Error saving " + file + ": " + e);
            return false;
        }
        return true;
    }

    /**
     *  Read the recording from a .jvg file. A file that can't be read
     *  leaves the recording as it was.
     *
     *  @return true when the file was read.
     */
    public boolean readFromFile(File file) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                if (!(in.readObject() instanceof EvvenoJVGIdentifier)) {
                    if (verbose)
                        System.out.println(file + " is not a JVG file!");
                    return false;
                }

                JVGHeader header = (JVGHeader) in.readObject();
                if (verbose)
                    System.out.println("JVG version " + header.idJVGVersion +
                            ", creator: " + header.creator +
                            ", created: " + header.creationTime +
                            ", Java: " + header.javaVersion + " " + header.javaVendor +
                            " " + header.javaVendorURL +
                            ", OS: " + header.osName + " " + header.osVersion +
                            " " + header.osArch);

                ImageSerializerVector images = (ImageSerializerVector) in.readObject();
                Vector readOperations = (Vector) in.readObject();
                for (int i = 0; i < readOperations.size(); i++) {
                    Vector op = (Vector) readOperations.elementAt(i);
                    if (op.size() > 1 && op.elementAt(1) instanceof Integer) {
                        int index = ((Integer) op.elementAt(1)).intValue();
                        op.setElementAt(((ImageSerializer) images.elementAt(index)).getImage(), 1);
                    }
                }
                operations = readOperations;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            if (verbose)
                System.out.println("Error reading " + file + ": " + e);
            return false;
        }
        return true;
    }
}
