package fi.evveno.jvg;

import fi.evveno.util.DataCompression;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a Macintosh PICT (version 2) file and plays the picture as drawing calls, with the
 * picture frame's top-left at 0,0. Pixel images are drawn with drawImage, QuickDraw shapes,
 * colours and text with the matching Graphics calls, and other opcodes are skipped.
 */
public class PICTReader extends VectorImageProducer {

    private final int HEADER_SIZE       = 512;
    // the picture size word, the frame and the version opcode and number
    private final int OPCODES_START     = HEADER_SIZE + 2 + 8 + 4;

    private final int OP_VERSION        = 0x11;
    private final int VERSION_2         = 0x02FF;
    private final int OP_END_PIC        = 0xFF;

    // Data sizes of opcodes 0x00-0x2F: REGION for a region, WORD_COUNT for a word of length and
    // that many bytes, VARIABLE for a pixel pattern, which can't be skipped.
    private final int REGION            = -1;
    private final int WORD_COUNT        = -2;
    private final int VARIABLE          = -3;
    private final int[] OP_DATA_SIZES   = {
        0, REGION, 8, 2, 1, 2, 4, 4, 2, 8, 8, 4, 4, 2, 4, 4,
        8, 1, VARIABLE, VARIABLE, VARIABLE, 2, 2, 0, 0, 0, 6, 6, 0, 6, 0, 6,
        8, 4, 6, 2, WORD_COUNT, WORD_COUNT, WORD_COUNT, WORD_COUNT,
        VARIABLE, VARIABLE, VARIABLE, VARIABLE, WORD_COUNT, WORD_COUNT, WORD_COUNT, WORD_COUNT };

    private byte[]      pictData;
    private Rectangle   frame = new Rectangle();

    // QuickDraw state while playing
    private Graphics    drawGraphics;
    private Component   drawComponent;
    private Color       fgColor;
    private Color       bkColor;
    private Point       pen;
    private Point       textLoc;
    private Point       ovSize;
    private Rectangle   lastRect;
    private Polygon     lastPoly;
    private int         fontNumber;
    private int         fontFace;
    private int         fontSize;

    public int getWidth() {
        return frame.width;
    }

    public int getHeight() {
        return frame.height;
    }

    public int checkImage() {
        return (pictData != null) ? ImageObserver.ALLBITS : ImageObserver.ERROR;
    }

    /**
     * Reads the file and its frame. Anything but a version 2 PICT leaves nothing to play.
     */
    public void setImageFile(String filepath) {
        pictData = null;
        frame = new Rectangle();
        try {
            File file = new File(filepath);
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();

            in = new DataInputStream(new ByteArrayInputStream(data));
            in.skipBytes(HEADER_SIZE + 2);
            frame = readRect(in);
            if (in.readUnsignedShort() == OP_VERSION && in.readUnsignedShort() == VERSION_2)
                pictData = data;
        } catch (IOException e) {
        }
    }

    public void playIt(Graphics graphics, Component component) {
        if (pictData == null)
            return;

        drawGraphics = graphics;
        drawComponent = component;
        fgColor = Color.black;
        bkColor = Color.white;
        pen = new Point(0, 0);
        textLoc = new Point(0, 0);
        ovSize = new Point(0, 0);
        lastRect = new Rectangle();
        lastPoly = new Polygon();
        fontNumber = 0;
        fontFace = 0;
        fontSize = 0;
        drawGraphics.setColor(fgColor);

        ByteArrayInputStream bytes = new ByteArrayInputStream(pictData);
        DataInputStream in = new DataInputStream(bytes);
        try {
            in.skipBytes(OPCODES_START);
            int op;
            while ((op = in.readUnsignedShort()) != OP_END_PIC) {
                playOp(op, in);
                // version 2 opcodes start on even bytes
                if ((pictData.length - bytes.available()) % 2 != 0)
                    in.readByte();
            }
        } catch (IOException e) {
            // the picture ends where its data ends or can't be followed
        }
    }

    private void playOp(int op, DataInputStream in) throws IOException {
        if (op >= 0x30 && op < 0x90) {
            playShape(op, in);
            return;
        }

        switch (op) {
        case 0x03:  // TxFont
            fontNumber = in.readShort();
            setFont();
            break;
        case 0x04:  // TxFace
            fontFace = in.readUnsignedByte();
            setFont();
            break;
        case 0x0B:  // OvSize
            ovSize = readPoint(in, 0, 0);
            break;
        case 0x0D:  // TxSize
            fontSize = in.readShort();
            setFont();
            break;
        case 0x1A:  // RGBFgCol
            fgColor = readRGB(in);
            drawGraphics.setColor(fgColor);
            break;
        case 0x1B:  // RGBBkCol
            bkColor = readRGB(in);
            break;
        case 0x20:  // Line
            pen = readPoint(in);
            lineTo(readPoint(in));
            break;
        case 0x21:  // LineFrom
            lineTo(readPoint(in));
            break;
        case 0x22:  // ShortLine
            pen = readPoint(in);
            lineTo(new Point(pen.x + in.readByte(), pen.y + in.readByte()));
            break;
        case 0x23:  // ShortLineFrom
            lineTo(new Point(pen.x + in.readByte(), pen.y + in.readByte()));
            break;
        case 0x28:  // LongText
            textLoc = readPoint(in);
            drawText(in);
            break;
        case 0x29:  // DHText
            textLoc.x += in.readUnsignedByte();
            drawText(in);
            break;
        case 0x2A:  // DVText
            textLoc.y += in.readUnsignedByte();
            drawText(in);
            break;
        case 0x2B:  // DHDVText
            textLoc.x += in.readUnsignedByte();
            textLoc.y += in.readUnsignedByte();
            drawText(in);
            break;
        case 0x90:  // BitsRect
        case 0x91:  // BitsRgn
        case 0x98:  // PackBitsRect
        case 0x99:  // PackBitsRgn
        case 0x9A:  // DirectBitsRect
        case 0x9B:  // DirectBitsRgn
            playPixels(op, in);
            break;
        default:
            skipOp(op, in);
        }
    }

    /**
     * Rects, round rects, ovals, arcs, polygons and regions (0x30-0x8F): the high nibble names the
     * shape, bit 3 the "same" shape and the low bits the verb: frame, paint, erase, invert, fill.
     */
    private void playShape(int op, DataInputStream in) throws IOException {
        int shape = op & 0xF0;
        int verb = op & 0x07;
        boolean same = (op & 0x08) != 0;
        int startAngle = 0, arcAngle = 0;

        if (shape == 0x80) {
            // regions are not drawn
            if (!same)
                in.skipBytes(in.readUnsignedShort() - 2);
            return;
        }
        if (shape == 0x70 && !same)
            lastPoly = readPoly(in);
        else if (shape != 0x70 && !same)
            lastRect = readRect(in);
        if (shape == 0x60) {
            startAngle = in.readShort();
            arcAngle = in.readShort();
        }

        // invert and the reserved verbs draw nothing
        if (verb == 3 || verb > 4)
            return;

        Rectangle r = lastRect;
        boolean framed = (verb == 0);
        if (verb == 2)
            drawGraphics.setColor(bkColor);
        switch (shape) {
        case 0x30:
            if (framed)
                drawGraphics.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            else
                drawGraphics.fillRect(r.x, r.y, r.width, r.height);
            break;
        case 0x40:
            if (framed)
                drawGraphics.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, ovSize.x, ovSize.y);
            else
                drawGraphics.fillRoundRect(r.x, r.y, r.width, r.height, ovSize.x, ovSize.y);
            break;
        case 0x50:
            if (framed)
                drawGraphics.drawOval(r.x, r.y, r.width - 1, r.height - 1);
            else
                drawGraphics.fillOval(r.x, r.y, r.width, r.height);
            break;
        case 0x60:
            // QuickDraw counts clockwise from the top, AWT counterclockwise from three o'clock
            if (framed)
                drawGraphics.drawArc(r.x, r.y, r.width - 1, r.height - 1, 90 - startAngle, -arcAngle);
            else
                drawGraphics.fillArc(r.x, r.y, r.width, r.height, 90 - startAngle, -arcAngle);
            break;
        case 0x70:
            if (framed)
                drawGraphics.drawPolyline(lastPoly.xpoints, lastPoly.ypoints, lastPoly.npoints);
            else
                drawGraphics.fillPolygon(lastPoly);
            break;
        }
        if (verb == 2)
            drawGraphics.setColor(fgColor);
    }

    /**
     * BitsRect, PackBitsRect, DirectBitsRect and their region forms: a bitmap, an indexed pixmap
     * with its colour table, or a 32-bit pixmap, drawn into its destination rectangle.
     */
    private void playPixels(int op, DataInputStream in) throws IOException {
        boolean direct = (op >= 0x9A);
        if (direct)
            in.readInt();       // baseAddr
        int rowBytes = in.readUnsignedShort();
        boolean pixMap = (rowBytes & 0x8000) != 0;
        rowBytes &= 0x3FFF;
        Rectangle bounds = readRect(in);
        int packType = 0, pixelSize = 1, cmpCount = 1;
        if (pixMap) {
            in.readShort();     // pmVersion
            packType = in.readShort();
            in.skipBytes(4 + 8 + 2);    // packSize, hRes, vRes, pixelType
            pixelSize = in.readShort();
            cmpCount = in.readShort();
            in.skipBytes(2 + 4 + 4 + 4);    // cmpSize, planeBytes, pmTable, pmReserved
        }

        // a bitmap's bits are drawn in the foreground colour on the background colour
        int[] palette = new int[256];
        palette[0] = bkColor.getRGB();
        palette[1] = fgColor.getRGB();
        if (pixMap && !direct) {
            in.readInt();       // ctSeed
            int ctFlags = in.readShort();
            int ctSize = in.readShort();
            for (int i = 0; i <= ctSize; i++) {
                int value = in.readShort();
                palette[(((ctFlags & 0x8000) != 0) ? i : value) & 0xFF] = readRGB(in).getRGB();
            }
        }

        readRect(in);           // srcRect: the whole pixmap is drawn
        Rectangle dst = readRect(in);
        in.readShort();         // mode
        if ((op & 1) != 0)
            in.skipBytes(in.readUnsignedShort() - 2);   // mask region

        int width = bounds.width;
        int height = bounds.height;
        int[] pixels = new int[width * height];
        byte[] row = new byte[rowBytes];
        boolean packed = op != 0x90 && op != 0x91 && packType != 1 && rowBytes >= 8;
        for (int y = 0; y < height; y++) {
            if (packed) {
                byte[] data = new byte[(rowBytes > 250) ? in.readUnsignedShort() : in.readUnsignedByte()];
                in.readFully(data);
                DataCompression.unpackBits(data, row, data.length);
            } else
                in.readFully(row);

            for (int x = 0; x < width; x++) {
                if (direct) {
                    // packed rows hold the components one after another, alpha first if there
                    // are four; unpacked ones hold each pixel as x, red, green, blue
                    int i = packed ? (cmpCount - 3) * width + x : 4 * x + 1;
                    int step = packed ? width : 1;
                    pixels[y * width + x] = 0xFF000000 | (row[i] & 0xFF) << 16 |
                        (row[i + step] & 0xFF) << 8 | (row[i + 2 * step] & 0xFF);
                } else {
                    int bit = x * pixelSize;
                    int index = (row[bit >> 3] & 0xFF) >> (8 - pixelSize - (bit & 7));
                    pixels[y * width + x] = palette[index & ((1 << pixelSize) - 1)];
                }
            }
        }

        drawGraphics.drawImage(Toolkit.getDefaultToolkit().createImage(
            new MemoryImageSource(width, height, pixels, 0, width)),
            dst.x, dst.y, dst.width, dst.height, drawComponent);
    }

    /**
     * Skips an opcode's data by its size in the PICT version 2 opcode table.
     */
    private void skipOp(int op, DataInputStream in) throws IOException {
        int size;
        if (op < OP_DATA_SIZES.length)
            size = OP_DATA_SIZES[op];
        else if ((op >= 0xB0 && op <= 0xCF) || (op >= 0x8000 && op <= 0x80FF))
            size = 0;
        else if (op == 0xA0)    // ShortComment
            size = 2;
        else if (op == 0xA1) {  // LongComment
            in.readShort();
            size = WORD_COUNT;
        } else if (op < 0xB0)
            size = WORD_COUNT;
        else if (op < 0x100 || op >= 0x8100)
            size = in.readInt();
        else
            size = 2 * (op >> 8);

        if (size == VARIABLE)
            throw new IOException("Can't skip opcode " + Integer.toHexString(op));
        if (size == REGION)
            size = in.readUnsignedShort() - 2;
        else if (size == WORD_COUNT)
            size = in.readUnsignedShort();
        in.skipBytes(size);
    }

    private void lineTo(Point to) {
        drawGraphics.drawLine(pen.x, pen.y, to.x, to.y);
        pen = to;
    }

    private void drawText(DataInputStream in) throws IOException {
        byte[] text = new byte[in.readUnsignedByte()];
        in.readFully(text);
        drawGraphics.drawString(new String(text, "MacRoman"), textLoc.x, textLoc.y);
    }

    /**
     * Times and New York are drawn as Serif, Courier and Monaco as Monospaced, the others as
     * SansSerif; QuickDraw's bold and italic face bits are AWT's.
     */
    private void setFont() {
        String name = "SansSerif";
        if (fontNumber == 20 || fontNumber == 2)
            name = "Serif";
        else if (fontNumber == 22 || fontNumber == 4)
            name = "Monospaced";
        drawGraphics.setFont(new Font(name, fontFace & (Font.BOLD | Font.ITALIC),
                                      (fontSize > 0) ? fontSize : 12));
    }

    private Color readRGB(DataInputStream in) throws IOException {
        return new Color(in.readUnsignedShort() >> 8, in.readUnsignedShort() >> 8,
                         in.readUnsignedShort() >> 8);
    }

    /**
     * A QuickDraw point, vertical first, moved so that the frame's top-left is at 0,0.
     */
    private Point readPoint(DataInputStream in) throws IOException {
        return readPoint(in, frame.x, frame.y);
    }

    private Point readPoint(DataInputStream in, int originX, int originY) throws IOException {
        int v = in.readShort();
        return new Point(in.readShort() - originX, v - originY);
    }

    /**
     * A QuickDraw rectangle: top, left, bottom, right.
     */
    private Rectangle readRect(DataInputStream in) throws IOException {
        Point topLeft = readPoint(in);
        Point bottomRight = readPoint(in);
        return new Rectangle(topLeft.x, topLeft.y, bottomRight.x - topLeft.x,
                             bottomRight.y - topLeft.y);
    }

    private Polygon readPoly(DataInputStream in) throws IOException {
        int points = (in.readUnsignedShort() - 10) / 4;
        readRect(in);           // bounding box
        Polygon poly = new Polygon();
        for (int i = 0; i < points; i++) {
            Point p = readPoint(in);
            poly.addPoint(p.x, p.y);
        }
        return poly;
    }
}
