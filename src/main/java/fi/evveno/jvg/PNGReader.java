/*
 * Decodes a PNG file from disk into an AWT Image, and can also paint that image at the origin of a
 * given Graphics. setImageFile must be called first. readPNGFile then opens fresh streams, and
 * readHeader checks the signature and the IHDR chunk and derives the row layout. After that,
 * readChunks inflates the IDAT data, undoes each row's filter into rawPixmap, keeps the palette
 * and converts everything to ARGB through getRGB and sample. getWidth and getHeight parse only the
 * header, while getImage and playIt run the full decode, and all decoding state is held in fields
 * shared by these calls.
 */
package fi.evveno.jvg;

import fi.evveno.util.ByteArrayConversion;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PNGReader extends VectorImageProducer {

    /**
     * The first eight bytes of the file are compared with this table one by one, and any mismatch
     * rejects the file before the header is parsed.
     */
    private final byte[] PNG_IDENTIFICATION_BYTES = { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a };

    private final int CHUNK_LENGTH_SIZE = 4;
    private final int CHUNK_TYPE_SIZE   = 4;
    private final int CHUNK_CRC_SIZE    = 4;

    /**
     * IHDR data holds a 4-byte width and a 4-byte height, then one byte each for bit depth, colour
     * type, compression, filter and interlace method: 4+4+5 = 13 bytes.
     */
    private final int IHDR_DATA_SIZE    = 13;

    private final int INFLATE_BUF_SIZE  = 512;

    /**
     * Colour type works as a bit set, where 2 marks colour and 4 marks an alpha channel, so type 6
     * is RGBA. Palette type 3 also has bit 2 set, so it is always compared as a whole value before
     * the bits are tested.
     */
    private final byte COLOR_TYPE_USE_COLOR                     = 2;
    private final byte COLOR_TYPE_PALETTE                       = 3;
    private final byte COLOR_TYPE_USE_ALPHA_CHANNEL             = 4;

    /**
     * These are the filter type codes that begin each decompressed scanline; getFltrValue undoes
     * them byte by byte.
     */
    private final byte NO_FILTERING         = 0;
    private final byte SUB_FILTER           = 1;
    private final byte UP_FILTER            = 2;
    private final byte AVERAGE_FILTER       = 3;
    private final byte PAETH_FILTER         = 4;

    /**
     * readChunks switches on the first type byte and then compares only the remaining three bytes
     * of these arrays.
     */
    private final byte[] IHDR_CHUNK_TYPE    = { 'I', 'H', 'D', 'R' };
    private final byte[] IDAT_CHUNK_TYPE    = { 'I', 'D', 'A', 'T' };
    private final byte[] IEND_CHUNK_TYPE    = { 'I', 'E', 'N', 'D' };
    private final byte[] PLTE_CHUNK_TYPE    = { 'P', 'L', 'T', 'E' };

    private File               pictureFile;
    private FileInputStream    pictureFIS;
    private BufferedInputStream pictureBIS;

    /**
     * Stays null until a full decode succeeds; getImage uses that to decide whether to decode.
     */
    private Image               pngImage;

    private boolean             verbose;

    private int                 width;
    private int                 height;

    private int                 bitDepth;
    private int                 colorType;
    private int                 compressionMethod;
    private int                 filterMethod;
    private int                 interlaceMethod;

    private int                 version;

    private Graphics            drawGraphics;
    private Component           drawComponent;

    public PNGReader() {
        verbose     = false;
        useAlpha    = false;
    }

    /**
     * Set by readHeader once a header passes all its checks, and cleared by setImageFile, so that
     * getWidth and getHeight parse the header of a newly set file.
     */
    private boolean hdrIsRead   = false;

    /**
     * Holds unfiltered scanline bytes without their filter-type bytes: height rows of rowBytes
     * bytes each.
     */
    private byte[]  rawPixmap;

    /**
     * Column and row currently being unfiltered; getFltrValue reads them to tell whether a left or
     * upper neighbour exists.
     */
    private int     pixmapX;
    private int     pixmapY;

    /**
     * bytesPerPixel is the distance back to the left neighbour during unfiltering; rowBytes is the
     * packed length of one scanline without its filter byte.
     */
    private int     bytesPerPixel;
    private int     samplesPerPixel;
    private int     rowBytes;

    /**
     * Raw PLTE chunk data, three bytes (red, green, blue) per entry.
     */
    private byte[]  palette;

    private boolean useAlpha;

    /**
     * Parses only the header when it has not been read yet. If the file cannot be opened or
     * parsed, the previous value is returned, which is initially 0.
     */
    public int getWidth() {
        if (!hdrIsRead)
            getFrame();
        return width;
    }

    public int getHeight() {
        if (!hdrIsRead)
            getFrame();
        return height;
    }

    /**
     * Runs a full decode on the first call and returns null when the file cannot be read or
     * parsed.
     */
    public Image getImage() {
        if (pngImage == null)
            readPNGFile();
        return pngImage;
    }

    public void playIt(Graphics graphics, Component component) {
        drawGraphics    = graphics;
        drawComponent   = component;

        // Decodes the file again on every call, then draws the image at 0,0 with the component as
        // its observer.
        if (readPNGFile())
            if (pngImage != null)
                drawGraphics.drawImage(pngImage, 0, 0, drawComponent);
    }

    /**
     * Reports the image as fully loaded whatever the decoding state.
     */
    public int checkImage() {
        return ImageObserver.ALLBITS;
    }

    public void setImageFile(String filepath) {
        pictureFile = new File(filepath);
        // pngImage is not cleared here, so getImage decodes only while no image has been built
        // yet.
        hdrIsRead   = false;
    }

    public void setVerbose(boolean what) {
        verbose = what;
    }

    /**
     * The argument is ignored, and the current flag is returned.
     */
    public boolean isVerbose(boolean what) {
        return verbose;
    }

    /**
     * Returns true only when the signature, the header and every chunk up to IEND have been read;
     * the streams are closed on every path.
     */
    public boolean readPNGFile() {
        if (!getInputStreams())       // Get that braw braw Streams for reading..
            return false;

        // The header has to come first, because readChunks sizes rawPixmap and steps through rows
        // using rowBytes and height, which are set there.
        if (!readHeader(pictureBIS)) {    // Get that braw braw IHDR first..
            if (verbose)
                System.out.println("Error parsing file!");
            closeInputStreams();
            return false;
        }

        if (!readChunks(pictureBIS)) {    // Get that braw braw IDATs and other.. ehm..
            closeInputStreams();
            if (verbose)
                System.out.println("Error parsing file!");
            return false;
        }

        closeInputStreams();
        if (verbose)
            System.out.println("Finished reading file!");
        return true;
    }

    // Functions for inner use
    private boolean getFrame() {
        // Opens the file, reads only the signature and IHDR, then closes it again.
        if (!getInputStreams())
            return false;
        if (!readHeader(pictureBIS)) {    // Get that braw braw IHDR first..
            if (verbose)
                System.out.println("Error parsing file!");
            closeInputStreams();
            return false;
        }
        closeInputStreams();
        return true;
    }

    /**
     * Opens a new buffered file stream on every call, and returns false when no file is set, the
     * file does not exist or opening fails.
     */
    private boolean getInputStreams() {
        if (pictureFile != null && pictureFile.exists())
            try {
                pictureFIS = new FileInputStream(pictureFile);
                pictureBIS = new BufferedInputStream(pictureFIS);
                return true;
            } catch(IOException e) { return false; }
        return false;
    }

    /**
     * The buffered stream is closed first and close failures are ignored.
     */
    private void closeInputStreams() {
        try {
            if (pictureBIS != null)
                pictureBIS.close();
            if (pictureFIS == null)
                return;
            pictureFIS.close();
        } catch(IOException e) {}
    }

    private boolean readHeader(BufferedInputStream bis) {
        // Holds the 4-byte length, 4-byte type, 13 data bytes and 4-byte CRC of the IHDR chunk,
        // which must directly follow the signature; the CRC is read but not compared.
        byte[] hdr                          = new byte[25];
        if (bis == null)
            return false;

        try {
            byte[] pngIdentificationBytes   = new byte[PNG_IDENTIFICATION_BYTES.length];

            fillByteBuf(bis, pngIdentificationBytes, 0, pngIdentificationBytes.length);

            for (int i = 0; i < pngIdentificationBytes.length; i++)
                if (pngIdentificationBytes.length > i && PNG_IDENTIFICATION_BYTES.length > i &&
                    pngIdentificationBytes[i] != PNG_IDENTIFICATION_BYTES[i]) {
                    if (verbose)
                        System.out.println("Not valid PNG file identifier!");
                    return false;
                }

            fillByteBuf(bis, hdr, 0, hdr.length);

            // The length field must equal 13, or the header is rejected.
            if (ByteArrayConversion.bytesBEasUINT(hdr, 0, CHUNK_LENGTH_SIZE) != IHDR_DATA_SIZE) {
                if (verbose)
                    System.out.println("Wrong IHDR data size!");
                return false;
            }

            for (int i = 0; i < CHUNK_TYPE_SIZE; i++)
                if (hdr[i + CHUNK_LENGTH_SIZE] != IHDR_CHUNK_TYPE[i]) {
                    if (verbose) {
                        System.out.println("File does not begin with an IHDR chunk!");
                    }
                    return false;
                }

            // Each call passes the start and end offsets of a big-endian field in hdr. Width
            // occupies bytes 8 to 11 and height 12 to 15, and the five one-byte fields follow at
            // 16 to 20.
            width               = ByteArrayConversion.bytesBEasUINT(hdr, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 4);
            height              = ByteArrayConversion.bytesBEasUINT(hdr, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 4, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 8);
            bitDepth            = ByteArrayConversion.bytesBEasUINT(hdr, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 8, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 9);
            colorType           = ByteArrayConversion.bytesBEasUINT(hdr, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 9, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 10);
            compressionMethod   = ByteArrayConversion.bytesBEasUINT(hdr, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 10, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 11);
            filterMethod        = ByteArrayConversion.bytesBEasUINT(hdr, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 11, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 12);
            interlaceMethod     = ByteArrayConversion.bytesBEasUINT(hdr, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 12, CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE + 13);

            if (verbose) {
                System.out.println("IHDR, width: " + width + ", height: " + height +
                                   ", bitDepth: " + bitDepth + ", colorType: " + colorType +
                                   ", compressionMethod: " + compressionMethod + ", filterMethod: " + filterMethod +
                                   ", interlaceMethod: " + interlaceMethod);
            }

            // The product is computed in long so the test itself cannot overflow; passing it keeps
            // width*height, used for the ARGB array, within int range.
            if (width <= 0 || height <= 0 || (long) width * (long) height * 8L > Integer.MAX_VALUE) {
                if (verbose)
                    System.out.println("Invalid image dimensions!");
                return false;
            }

            // gray has 1 sample, RGB 3, a palette index 1, gray with alpha 2 and RGBA 4
            samplesPerPixel = (colorType == COLOR_TYPE_PALETTE) ? 1 :
                1 + (colorType & COLOR_TYPE_USE_COLOR) + (colorType & COLOR_TYPE_USE_ALPHA_CHANNEL) / 4;
            // filters work on whole bytes; samples of 1, 2 and 4 bits are packed in the rows
            bytesPerPixel = Math.max(1, samplesPerPixel * bitDepth / 8);
            // Bits are rounded up to whole bytes: for width 5, gray at 2 bits, (10+7)/8 = 2 bytes.
            rowBytes = (width * samplesPerPixel * bitDepth + 7) / 8;
            useAlpha = false;
            if ((colorType & COLOR_TYPE_USE_ALPHA_CHANNEL) > 0) {
                useAlpha = true;
            }

        } catch(IOException e) {
            closeInputStreams();
            return false;
        }

        // Only reached after every check passes.
        hdrIsRead = true;
 
        return true;
    }

    /**
     * Reads chunk after chunk until IEND: each round reads length and type, handles the data by
     * type, then reads the 4 CRC bytes without checking them. Reaching end of file before IEND
     * throws in fillByteBuf and makes this return false.
     */
    private boolean readChunks(BufferedInputStream bis) {
        byte[] dataHeader               = new byte[CHUNK_LENGTH_SIZE + CHUNK_TYPE_SIZE];
        byte[] crc                      = new byte[CHUNK_CRC_SIZE];
        int chunkDataLength;

        byte[] buf                      = new byte[INFLATE_BUF_SIZE];
        byte[] outbuf                   = new byte[INFLATE_BUF_SIZE];
        boolean done                    = false;
        // True only for the first byte of the whole inflated stream; the filter bytes of later
        // rows are found by pixmapByteCounter reaching rowBytes.
        boolean rowStarted              = true;

        // A single Inflater serves all IDAT chunks because one zlib stream spans them; it is ended
        // on each exit path.
        Inflater dec                    = new Inflater();

        if (bis == null)
            return false;

        // Allocated before any IDAT arrives; pixmapCounter writes into it continuously across
        // rows.
        rawPixmap = new byte[rowBytes * height];

        pixmapY = 0;
        pixmapX = 0;

        int     pixmapByteCounter       = 0;
        int     pixmapCounter           = 0;
        byte    fltrByte                = 0;

        try {
            while (!done) {

                fillByteBuf(bis, dataHeader, 0, dataHeader.length);

                chunkDataLength = ByteArrayConversion.bytesBEasUINT(dataHeader, 0, CHUNK_LENGTH_SIZE);

                if (verbose) System.out.println("Chunk data length: " + chunkDataLength);

                // A negative length becomes an IOException, which the catch below turns into
                // false.
                if (chunkDataLength < 0)
                    throw new IOException("Invalid chunk length");

                switch(dataHeader[CHUNK_LENGTH_SIZE]) {
                case 'I':
                    if (dataHeader[CHUNK_LENGTH_SIZE + 1] == IDAT_CHUNK_TYPE[1] && dataHeader[CHUNK_LENGTH_SIZE + 2] == IDAT_CHUNK_TYPE[2] &&
                        dataHeader[CHUNK_LENGTH_SIZE + 3] == IDAT_CHUNK_TYPE[3]) {

                        if (verbose) System.out.println("IDAT chunk.");

                        // Feeds the chunk to the inflater in pieces of at most 512 bytes and
                        // drains output until it needs more input, so a 1200-byte chunk goes in as
                        // 512, 512 and 176.
                        for (int i = 0; i < chunkDataLength; i += buf.length) {
                            fillByteBuf(bis, buf, 0, Math.min(buf.length, chunkDataLength - i));

                            dec.setInput(buf, 0, Math.min(buf.length, chunkDataLength - i));

                            while (!dec.needsInput()) {
                                try {
                                    int outbufBytes = dec.inflate(outbuf);
                                    for (int j = 0; j < outbufBytes; j++) {
                                        // The first inflated byte is the filter type of row 0.
                                        if (rowStarted) {
                                            fltrByte = outbuf[j];
                                            rowStarted = false;
                                            continue;
                                        }
                                        // For example, with rowBytes 2 the inflated stream reads F
                                        // d d F d d, so every third byte resets the counters and
                                        // becomes the new row's filter.
                                        if (pixmapByteCounter == rowBytes) {
                                            // end of scanline: this byte is the next row's filter type
                                            pixmapByteCounter = 0;
                                            pixmapY++;
                                            pixmapX           = 0;
                                            fltrByte          = outbuf[j];
                                            continue;
                                        }
                                        // Bytes beyond the pixmap size are dropped.
                                        if (pixmapCounter >= rawPixmap.length)
                                            continue;
                                        // All branches unfilter one byte the same way, using the
                                        // current row's filter type and bytes already written.
                                        switch(pixmapByteCounter % bytesPerPixel) {
                                        case 0:
                                            int filteredValue = getFltrValue(fltrByte, outbuf[j] & 0xFF, rawPixmap, pixmapCounter);
                                            rawPixmap[pixmapCounter++] = (byte)(filteredValue & 0xFF);
                                            break;
                                        case 1:
                                            filteredValue = getFltrValue(fltrByte, outbuf[j] & 0xFF, rawPixmap, pixmapCounter);
                                            rawPixmap[pixmapCounter++] = (byte)(filteredValue & 0xFF);
                                            break;
                                        case 2:
                                            filteredValue = getFltrValue(fltrByte, outbuf[j] & 0xFF, rawPixmap, pixmapCounter);
                                            rawPixmap[pixmapCounter++] = (byte)(filteredValue & 0xFF);
                                            break;
                                        case 3:
                                        default:
                                            filteredValue = getFltrValue(fltrByte, outbuf[j] & 0xFF, rawPixmap, pixmapCounter);
                                            rawPixmap[pixmapCounter++] = (byte)(filteredValue & 0xFF);
                                            break;
                                        }
                                        // pixmapX advances after the last byte of a pixel, so the
                                        // next pixel's bytes see a left neighbour; at packed
                                        // depths bytesPerPixel is 1, so it counts bytes.
                                        if (pixmapByteCounter % bytesPerPixel == bytesPerPixel - 1)
                                            pixmapX++;
                                        pixmapByteCounter++;
                                    }
                                } catch(DataFormatException e) {
                                    if (verbose)
                                        System.out.println("DataFormatException: " + e);
                                    dec.end();
                                    return false;
                                }
                            }
                        }
                    } else if (dataHeader[CHUNK_LENGTH_SIZE + 1] == IEND_CHUNK_TYPE[1] && dataHeader[CHUNK_LENGTH_SIZE + 2] == IEND_CHUNK_TYPE[2] &&
                            dataHeader[CHUNK_LENGTH_SIZE + 3] == IEND_CHUNK_TYPE[3]) {
                        if (verbose) System.out.println("IEND chunk.");
                        done = true;
                    }
                    break;
                case 'P':
                    if (dataHeader[CHUNK_LENGTH_SIZE + 1] == PLTE_CHUNK_TYPE[1] && dataHeader[CHUNK_LENGTH_SIZE + 2] == PLTE_CHUNK_TYPE[2] &&
                        dataHeader[CHUNK_LENGTH_SIZE + 3] == PLTE_CHUNK_TYPE[3]) {
                        if (verbose) System.out.println("PLTE chunk.");
                        palette = new byte[chunkDataLength];
                        fillByteBuf(bis, palette, 0, chunkDataLength);
                        break;
                    }
                    // any other chunk is skipped as unknown
                default:
                    // unknown chunk.. skip its data
                    for (int i = 0; i < chunkDataLength; i += buf.length)
                        fillByteBuf(bis, buf, 0, Math.min(buf.length, chunkDataLength - i));
                    if (verbose) System.out.println("Unknown chunk: " + new String(dataHeader, CHUNK_LENGTH_SIZE, CHUNK_TYPE_SIZE));
                }
                fillByteBuf(bis, crc, 0, crc.length);
            }
        } catch(IOException e) {
            if (verbose) {
                System.out.println("IOException: " + e);
            }
            dec.end();
            closeInputStreams();
            return false;
        }
        dec.end();

        // Builds packed ARGB with alpha in the top byte, taken from the last sample when the
        // colour type has alpha and fully opaque otherwise.
        int[] pixelData = new int[width * height];

        for (int i = 0; i < width * height; i++)
            if (useAlpha)
                pixelData[i] = getRGB(i % width, i / width) | sample(i % width, i / width, samplesPerPixel - 1) << 24;
            else
                pixelData[i] = 0xFF000000 | getRGB(i % width, i / width);

        // Uses offset 0 and a scan width equal to the image width, so row y starts at index
        // y*width.
        pngImage = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, pixelData, 0, width));

        return true;
    }

    // The colour of the pixel at x, y as RGB: gray is spread to all three, a palette index looked up.
    private int getRGB(int x, int y) {
        // Each palette entry is three bytes at index*3. A missing palette or an index past its end
        // yields black.
        if (colorType == COLOR_TYPE_PALETTE) {
            int p = 3 * sample(x, y, 0);
            if (palette == null || p + 2 >= palette.length)
                return 0;
            return (palette[p] & 0xFF) << 16 | (palette[p + 1] & 0xFF) << 8 | (palette[p + 2] & 0xFF);
        }
        // Multiplying by 0x010101 copies the gray value into all three colour bytes, so 0x80
        // becomes 0x808080.
        if ((colorType & COLOR_TYPE_USE_COLOR) == 0)
            return sample(x, y, 0) * 0x010101;
        return sample(x, y, 0) << 16 | sample(x, y, 1) << 8 | sample(x, y, 2);
    }

    // Sample k of the pixel at x, y as 0..255, the high byte of a 16-bit one; a palette index as is.
    private int sample(int x, int y, int k) {
        // Worked example: at 2 bits gray with x=5, bit 10 lies in byte 1, shifted right by 8-2-2 =
        // 4 and masked with 3; a value of 2 scales to 2*255/3 = 170.
        int bit = (x * samplesPerPixel + k) * bitDepth;
        // For 16-bit samples, bit/8 lands on the first byte of the pair, which is the high byte.
        int value = rawPixmap[y * rowBytes + bit / 8] & 0xFF;
        if (bitDepth >= 8)
            return value;
        value = (value >> (8 - bitDepth - bit % 8)) & ((1 << bitDepth) - 1);
        return (colorType == COLOR_TYPE_PALETTE) ? value : value * 255 / ((1 << bitDepth) - 1);
    }

    /**
     * Applies PNG reconstruction using a (left), b (above) and c (upper-left), all read from bytes
     * already unfiltered. Each one counts as 0 in the first column or row, and the result is kept
     * to 0..255.
     */
    private int getFltrValue(int fltrCode, int value, byte[] data, int i) {
        int a;

        int posA = i - bytesPerPixel;
        if (pixmapX <= 0)
            a = 0;
        else
            a = (data[posA] & 0xFF);

        int posB = (i - rowBytes);
        int b;
        if (pixmapY <= 0)
            b = 0;
        else
            b = (data[posB] & 0xFF);

        int posC = (i - rowBytes - bytesPerPixel);
        int c;
        if ((pixmapX <= 0) || (pixmapY <= 0))
            c = 0;
        else
            c = (data[posC] & 0xFF);

        switch(fltrCode) {
        case NO_FILTERING: return value;
        case SUB_FILTER: return ((value & 0xFF) + a) & 0xFF;
        case UP_FILTER: return ((value & 0xFF) + b) & 0xFF;
        case AVERAGE_FILTER:
            // Uses the floor of the mean, so a=200 and b=101 add 150.
            return ((value & 0xFF) + (a + b) / 2) & 0xFF;
        case PAETH_FILTER:
            return ((value & 0xFF) + paethPredictor(a, b, c)) & 0xFF;

        }
        // An unknown filter code leaves the byte unchanged.
        return value;
    }

    /**
     * Returns the neighbour closest to a+b-c, preferring a on ties and then b. For a=10, b=20,
     * c=15: p=15, pa=5, pb=5, pc=0, so c is chosen.
     */
    private int paethPredictor(int a, int b, int c) {
        int p   = a + b - c;
        int pa  = Math.abs(p - a);
        int pb  = Math.abs(p - b);
        int pc  = Math.abs(p - c);

        if (pa <= pb && pa <= pc) return a;
        else if (pb <= pc) return b;
        else return c;
    }

    /**
     * A single read may return fewer bytes than asked for, so this loops until len bytes arrive
     * and throws at end of file; len 0 reads nothing.
     */
    private void fillByteBuf(InputStream is, byte[] buf, int offset, int len) throws IOException {
        int n;

        while (len > 0) {
            if ((n = is.read(buf, offset, len)) == -1)
                throw new IOException("Unexpected EOF");

            offset += n;
            len    -= n;
        }
    }

}
