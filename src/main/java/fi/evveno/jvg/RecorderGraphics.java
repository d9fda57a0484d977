package fi.evveno.jvg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.Vector;

/**
 *  Encode a Graphics object recording.
 *  
 *  Extended from Graphics class
 */

public class RecorderGraphics extends Graphics {

    /**
     *  The name of the default font.
     */
      private final String DEFAULT_FONT_NAME = "Times";
      
    /**
     *  The initial capacity of the opVector (40).
     *
     *  @see #opVector
     */
    private final int INIT_VECTOR_CAPACITY = 40;

    /**
     *  The default increment of the opVector (20).
     *
     *  @see #opVector
     */
    private final int DEFAULT_VECTOR_INCREMENT = 20;

    /**
     *  The Graphics object to pass all calls to.
     */
    private Graphics drawGraphics;

    /**
     *  The boolean variable indicating whether the drawing routines should
     *  pass their function call also to the drawGraphics Graphics object.
     */
    private boolean doDrawing;

    /**
     *  The current clip Rectangle.
     *  Used only if drawGraphics==null
     *
     *  @see #drawGraphics
     *  @see #getClipRect()
     */
    private Rectangle curClipRect;
    
    /**
     *  The current clip Shape.
     *  Used only if drawGraphics==null
     *
     *  @see #drawGraphics
     *  @see #getClip()
     */
    private Shape curClipShape;
  
    /**
     *  The current font.
     *  Used only if drawGraphics==null
     *
     *  @see #drawGraphics
     */
    private Font curFont;

    /**
     *  Operation Vector that is used to store the object vector that is saved
     *  into the GraphicsRecording recorder object.
     */
    private Vector opVector;

    /**
     *  GraphicsRecording object that this graphics object is attached to.
     */
    private GraphicsRecording recorder;

    /**
        A simple main function for testing.
        
        @param      args The command line arguments.
    */
    public static void main( String args[] ) {
        // Only prints a fixed line; it does not create or exercise a RecorderGraphics.
        System.out.println("Hello world!\n");
    }

    /**
      *  Create RecorderGraphics object.
      */
    public RecorderGraphics( ) {
      // With no target Graphics, calls are only recorded. Queries such as getColor, getFontMetrics
      // and getClipBounds then return null.
      this( (Graphics) null );
    }
  
    /**
      *  Create RecorderGraphics object.
      */
    public RecorderGraphics( Graphics gr ) {
        // May be null; every forwarding branch below checks for that before using it.
        drawGraphics = gr;
        // Set to false here. The color, font, paint-mode, text and image calls forward only while
        // it is true. Translate, clipping, copyArea and the shape calls forward whenever
        // drawGraphics is non-null.
        doDrawing = false;
        // Each instance gets its own recording, and getRecording returns this same object for the
        // lifetime of the instance.
        recorder = new GraphicsRecording();
        // One Vector is reused by every recording method. Each clears it, fills it with an
        // operation code followed by that call's arguments, and passes it to
        // recorder.addOperation.
        opVector = new Vector();
        /* Set the font to be the default. */
        curFont = Font.decode(DEFAULT_FONT_NAME);
        
    }

    /**
      *  Return the GraphicsRecording object that is used
      *  to store the recording.
      */
    public GraphicsRecording getRecording(){
      // Operations keep accumulating in this one object for as long as this instance is used.
      return recorder;
    }

    /**
      *  Creates a copy of this Graphics object.
      *  
      *  @return     A new Graphics object that is a copy of this object.
      */
    public Graphics create(){
        // Without a target there is nothing to copy, so null is returned rather than a new
        // recorder.
        if (drawGraphics == null)
            return null;

        // The copy of the drawGraphics object is returned, since this
        // RecorderGraphics object shouldn't be used in that situation.
        return drawGraphics.create();
    }

    /**
      *  Creates a copy of this Graphics object with the given bounds.
      *  
      *  @return     A new Graphics object that is a copy of this object.
      */
    public Graphics create(int x, int y, int width, int height){
      // Graphics.create(int,int,int,int) calls create(), then translate and clipRect on that
      // result. It therefore returns null when drawGraphics is null. Otherwise the translate and
      // clip go to the copy of drawGraphics and are not recorded here.
      return super.create(x, y, width, height);
    }

    /**
      *  Translate a given Graphics object to the given x,y point.
      */
    public void translate(int x, int y){
        if (drawGraphics != null)
            drawGraphics.translate(x, y);
        // Clearing first matters because opVector is shared: without it the previous call's
        // elements would be recorded again ahead of this one's.
        opVector.removeAllElements();
        // Element 0 is always the operation code and the call's arguments follow in a fixed order;
        // that order is the record layout for this code.
        opVector.addElement( new GraphicsOperation(
                GraphicsOperation.TRANSLATE) );
        opVector.addElement( new Point( x, y ) );
        recorder.addOperation(opVector);
    }

    /**
      *  Returns the current drawing color.
      *  
      *  @return     The current drawing color.
      *  @see        java.awt.Color
      */
    public Color getColor(){
        // The color is not kept locally, so without a target this is always null, even after
        // setColor.
        if (drawGraphics == null)
            return null;
        return drawGraphics.getColor();
    }

    /**
      *  Sets the current drawing color.
      *  
      *  @param      color The color be be used for drawing. 
      *  @see        java.awt.Color
      */
    public void setColor(Color color){
        // Forwarded only when doDrawing is true; the change is recorded in either case.
        if (drawGraphics != null && doDrawing)
            drawGraphics.setColor(color);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.SET_COLOR) );
        // Vector accepts null, so a null color is recorded as a null element rather than rejected.
        opVector.addElement( color );
        recorder.addOperation(opVector);
    }

    /**
      *  Sets the paint mode to overwrite the destination with this color.
      */
    public void setPaintMode(){
        // No argument follows the operation code in this record.
        if (drawGraphics != null && doDrawing)
            drawGraphics.setPaintMode();
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.SET_PAINT_MODE) );
        recorder.addOperation(opVector);
    }

    /**
      *  Sets the paint mode to XOR mode.
      */
    public void setXORMode(Color color){
        if (drawGraphics != null && doDrawing)
            drawGraphics.setXORMode(color);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.SET_XOR_MODE) );
        opVector.addElement( color );
        recorder.addOperation(opVector);
    }

    /**
      *  Gets the current font.
      *  
      *  @return     The current font. 
      *  @see        java.awt.Font
      */
    public Font getFont(){
        // Without a target this returns the font decoded in the constructor: Font.decode("Times")
        // gives the plain style at size 12. setFont does not assign curFont.
        if (drawGraphics == null)
            return curFont;
        return drawGraphics.getFont();
    }

    /**
      *  Sets the current font.
      *  
      *  @param      font The font to be used for drawing. 
      *  @see        java.awt.Font
      */
    public void setFont(Font font){

        // Like setColor, forwarded only when doDrawing is true and recorded either way.
        if (drawGraphics != null && doDrawing)
            drawGraphics.setFont(font);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.SET_FONT) );
        opVector.addElement( font );
        recorder.addOperation(opVector);
    }

    /**
      *  Get the font metrics for the current font.
      *  
      *  @return     The current font metrics. 
      *  @see        java.awt.FontMetrics
      */
    public FontMetrics getFontMetrics() {
        // No metrics can be computed without a target, so callers must handle a null result.
        if (drawGraphics == null)
            return null;
        return drawGraphics.getFontMetrics();
    }

    /**
      *  Get the font metrics for the given font.
      *  
      *  @param      f The given font. 
      *  @return     The font metrics for the given font. 
      *  @see        java.awt.Font
      *  @see        java.awt.FontMetrics
      */
    public FontMetrics getFontMetrics(Font f){
        if (drawGraphics == null)
            return null;
        return drawGraphics.getFontMetrics(f);
    }

    /**
      *  Get the bounds of the current clip.
      *  
      *  @return     A Rectangle object specifying the current clip Rectangle. 
      *  @see        #clipRect(int, int, int, int)
      *  @see        #setClip(int, int, int, int)
      *  @see        java.awt.Rectangle
      */
    public Rectangle getClipBounds() {
        // Returns null without a target; curClipRect and curClipShape are not consulted here.
        if (drawGraphics == null)
            return null;
        return drawGraphics.getClipBounds();
    }

    /**
      *  Intersect the given rectangle with the current clip.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @see        #getClipBounds()
      *  @see        java.awt.Rectangle
      */
    public void clipRect(int x, int y, int width, int height){
        // Clip changes are forwarded whenever a target exists, regardless of doDrawing.
        if (drawGraphics != null)
            drawGraphics.clipRect(x, y, width, height);
        opVector.removeAllElements();
        // Written with the same single Rectangle as setClip(int,int,int,int), under its own code
        // so that replay intersects the clip rather than replacing it.
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.CLIP_RECT) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        recorder.addOperation(opVector);
    }

    /**
      *  Set the current clip Rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @see        #getClipBounds()
      *  @see        java.awt.Rectangle
      */
    public void setClip(int x, int y, int width, int height){
        if (drawGraphics != null)
            drawGraphics.setClip(x, y, width, height);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.SET_CLIP) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        recorder.addOperation(opVector);
    }

    /**
      *  Get the current clip Shape.
      *  
      *  @return     A Shape object specifying the current clip Shape. 
      *  @see        #setClip(Shape clip)
      *  @see        java.awt.Shape
      */
    public Shape getClip(){
        // Without a target this returns whatever setClip(Shape) last stored, or null if it was
        // never called.
        if (drawGraphics == null)
            return curClipShape;
        return drawGraphics.getClip();
    }

    /**
      *  Set the current clip Shape.
      *  
      *  @param      clip  The given Shape object.
      *  @see        #getClip()
      *  @see        java.awt.Shape
      */
    public void setClip(Shape clip){
        // Stored before forwarding so getClip can answer when drawGraphics is null.
        curClipShape = clip;
        if (drawGraphics != null)
            drawGraphics.setClip(clip);
   
        // Not added to recorder.
    }

    /**
      *  Copy an area of the current drawing surface by the given delta.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      dx  The difference in x coordinate.
      *  @param      dy  The difference in y coordinate.
      */
    public void copyArea(int x, int y, int width, int height, int dx, int dy){
        // Layout: code, the source area as a Rectangle, then the shift as a Point (x = dx, y =
        // dy).
        if (drawGraphics != null)
            drawGraphics.copyArea(x, y, width, height, dx, dy);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.COPY_AREA) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        opVector.addElement(
                new Point( dx, dy) );
        recorder.addOperation(opVector);
    }

    /**
      *  Draw a line from the point specified by the first coordinate
      *  to the point specified by the second coordinate.
      *  
      *  @param      x1   The x coordinate of the first point.
      *  @param      y1   The y coordinate of the first point.
      *  @param      x2   The x coordinate of the second point.
      *  @param      y2   The y coordinate of the second point.
      */
    public void drawLine(int x1, int y1, int x2, int y2){
        // As in every drawing method, the target is painted before the record is built. An
        // exception while recording leaves the drawing done but not recorded.
        if (drawGraphics != null)
            drawGraphics.drawLine(x1, y1, x2, y2);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_LINE) );
        opVector.addElement(
                new Point(x1, y1) );
        opVector.addElement(
                new Point(x2, y2) );
        recorder.addOperation(opVector);
    }

    /**
      *  Fill the given rectangle with current color.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      */
    public void fillRect(int x, int y, int width, int height){

        if (drawGraphics != null)
            drawGraphics.fillRect(x, y, width, height);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.FILL_RECT) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        recorder.addOperation(opVector);
    }

    /**
      *  Draw the given rectangle with current color.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      */
    public void drawRect(int x, int y, int width, int height){

        if (drawGraphics != null)
            drawGraphics.drawRect(x, y, width, height);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_RECT) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        recorder.addOperation(opVector);
    }

    /**
      *  Clear the given rectangle with current background color.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      */
    public void clearRect(int x, int y, int width, int height){

        if (drawGraphics != null)
            drawGraphics.clearRect(x, y, width, height);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.CLEAR_RECT) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        recorder.addOperation(opVector);
    }

    /**
      *  drawRoundRect( int x, int y, int width, int height, int arcWidth,
      *  int arcHeight) Draw a rounded corner rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      arcWidth   The arcWidth.
      *  @param      arcHeight  The arcHeight.
      */
    public void drawRoundRect(int x, int y, int width, int height,
            int arcWidth, int arcHeight){

        if (drawGraphics != null)
            drawGraphics.drawRoundRect(x,y,width,height,arcWidth,arcHeight);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_ROUND_RECT) );
        opVector.addElement(
                new Rectangle(x, y, width, height  ) );
        // The arc sizes follow the Rectangle as a Dimension: width = arcWidth, height = arcHeight.
        opVector.addElement(
                new Dimension(arcWidth, arcHeight) );
        recorder.addOperation(opVector);
    }

    /**
      *  Fill a rounded corner rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      arcWidth   The arcWidth.
      *  @param      arcHeight  The arcHeight.
      *  @see        #drawRoundRect(int, int, int, int, int, int)
      */
    public void fillRoundRect(int x, int y, int width, int height,
            int arcWidth, int arcHeight){
 
        if (drawGraphics != null)
            drawGraphics.fillRoundRect(x,y,width,height,arcWidth,arcHeight);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.FILL_ROUND_RECT) );
        opVector.addElement(
                new Rectangle(x, y, width, height  ) );
        opVector.addElement(
                new Dimension(arcWidth, arcHeight) );
        recorder.addOperation(opVector);
    }

    /**
      *  Draw a 3-d rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      raised  The raised flag.
      */
    public void draw3DRect(int x, int y, int width, int height,
            boolean raised){

        if (drawGraphics != null)
            drawGraphics.draw3DRect(x, y, width, height, raised);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_3D_RECT) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        // Wrapped in a Boolean because a Vector element must be an object.
        opVector.addElement(
                new Boolean(raised) );
        recorder.addOperation(opVector);
    }

    /**
      *  Fill a 3-d rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      raised  The raised flag.
      */
    public void fill3DRect(int x, int y, int width, int height,
            boolean raised){
 
        if (drawGraphics != null)
            drawGraphics.fill3DRect(x, y, width, height, raised);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.FILL_3D_RECT) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        opVector.addElement(
                new Boolean(raised) );
        recorder.addOperation(opVector);
    }

    /**
      *  Draw an oval fitting in the given rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      */
    public void drawOval(int x, int y, int width, int height){
 
        if (drawGraphics != null)
            drawGraphics.drawOval(x, y, width, height);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_OVAL) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        recorder.addOperation(opVector);
    }

    /**
      *  Fill an oval fitting in the given rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @see        #drawOval( int x, int y, int width, int height)
      */
    public void fillOval(int x, int y, int width, int height){
 
        if (drawGraphics != null)
            drawGraphics.fillOval(x, y, width, height);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.FILL_OVAL) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        recorder.addOperation(opVector);
    }

    /**
      *  Draw an arc fitting in the given rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      startAngle   The start angle of the arc.
      *  @param      arcAngle  The arc to draw angle.
      *  @see        #fillArc(int, int, int, int, int, int)
      */
    public void drawArc(int x, int y, int width, int height,
            int startAngle, int arcAngle){
 
        if (drawGraphics != null)
            drawGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_ARC) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        // Both angles are packed into one Point: x = startAngle, y = arcAngle. For example,
        // drawArc(0, 0, 50, 50, 90, 180) stores Point(90, 180).
        opVector.addElement(
                new Point(startAngle, arcAngle) );
        recorder.addOperation(opVector);
    }

    /**
      *  Fill an arc fitting in the given rectangle.
      *  
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      startAngle   The start angle of the arc.
      *  @param      arcAngle  The arc to draw angle.
      *  @see        #drawArc(int, int, int, int, int, int)
      */
    public void fillArc(int x, int y, int width, int height,
            int startAngle, int arcAngle){
 
        if (drawGraphics != null)
            drawGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.FILL_ARC) );
        opVector.addElement(
                new Rectangle(x, y, width, height) );
        opVector.addElement(
                new Point(startAngle, arcAngle) );
        recorder.addOperation(opVector);
    }

    /**
      *  Draw a polyline.
      *  
      *  @param      xPoints   The collection of x coordinates.
      *  @param      yPoints   The collection of y coordinates.
      *  @param      nPoints  The number of points.
      */
    public void drawPolyline(int xPoints[], int yPoints[], int nPoints){
 
        if (drawGraphics != null)
            drawGraphics.drawPolyline(xPoints, yPoints, nPoints);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_POLYLINE) );
        // Polygon takes its own copy of the first nPoints coordinates. A negative nPoints, or
        // arrays shorter than nPoints, throw here after the call has already been forwarded.
        opVector.addElement(
                new Polygon(xPoints, yPoints, nPoints) );
        recorder.addOperation(opVector);
    }

    /**
      *  Draw a polygon.
      *  
      *  @param      xPoints   The collection of x coordinates.
      *  @param      yPoints   The collection of y coordinates.
      *  @param      nPoints  The number of points.
      *  @see        java.awt.Polygon
      */
    public void drawPolygon(int xPoints[], int yPoints[], int nPoints){
 
        if (drawGraphics != null)
            drawGraphics.drawPolygon(xPoints, yPoints, nPoints);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_POLYGON) );
        opVector.addElement(
                new Polygon(xPoints, yPoints, nPoints) );
        recorder.addOperation(opVector);
    }

    /**
      *  Draw a polygon.
      *  
      *  @param      p   The Polygon object.
      *  @see        java.awt.Polygon
      */
    public void drawPolygon(Polygon p){
 
        if (drawGraphics != null)
            drawGraphics.drawPolygon(p);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_POLYGON) );
        // The caller's Polygon instance itself is added, where the array overload builds a new
        // one.
        opVector.addElement(p);
        recorder.addOperation(opVector);
    }

    /**
      *  Fill a polygon.
      *  
      *  @param      xPoints   The collection of x coordinates.
      *  @param      yPoints   The collection of y coordinates.
      *  @param      nPoints  The number of points.
      */
    public void fillPolygon(int xPoints[], int yPoints[], int nPoints){
 
        if (drawGraphics != null)
            drawGraphics.fillPolygon(xPoints, yPoints, nPoints);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.FILL_POLYGON) );
        opVector.addElement(
                new Polygon(xPoints, yPoints, nPoints) );
        recorder.addOperation(opVector);
    }
  
    /**
      *  Fill a polygon.
      *  
      *  @param      p   The Polygon object.
      */
    public void fillPolygon(Polygon p){
 
        if (drawGraphics != null)
            drawGraphics.fillPolygon(p);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.FILL_POLYGON) );
        // As in drawPolygon(Polygon), the caller's instance is added rather than a new Polygon.
        opVector.addElement(p);
        recorder.addOperation(opVector);
    }
  
    /**
      *  Draw a string at the given location.
      *  
      *  @param      str Text string to draw.
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      */
    public void drawString(String str, int x, int y){
 
        // Text is forwarded only when doDrawing is true, unlike the shape calls above.
        if (drawGraphics != null && doDrawing)
            drawGraphics.drawString(str, x, y);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_STRING) );
        opVector.addElement(str);
        opVector.addElement(new Point(x, y));
        recorder.addOperation(opVector);
    }

    /**
      *  Draw the text of the given iterator at the given location.
      *  This operation is not recorded.
      *  
      *  @param      iterator The text to draw.
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      */
    public void drawString(AttributedCharacterIterator iterator, int x, int y){
 
        // Nothing is recorded here. With doDrawing false or no target, this call has no effect at
        // all.
        if (drawGraphics != null && doDrawing)
            drawGraphics.drawString(iterator, x, y);
    }
  
    /**
      *  Draw characters at the given location.
      *  
      *  @param      data Characters to draw.
      *  @param      offset the offset into the data array. 
      *  @param      length the number of characters to draw. 
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      */
    public void drawChars(char data[], int offset, int length, int x, int y){
 
        if (drawGraphics != null && doDrawing)
            drawGraphics.drawChars(data, offset, length, x, y);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_STRING) );
        // Converting to a String gives the same DRAW_STRING layout as drawString, so a recording does
        // not show which method produced the text. An offset or length outside data throws here,
        // after any forwarding.
        opVector.addElement(new String(data,offset,length));
        opVector.addElement(new Point(x, y));
        recorder.addOperation(opVector);
    }

    /**
      *  Draw bytes at the given location.
      *  
      *  @param      data Bytes to draw.
      *  @param      offset the offset into the data array. 
      *  @param      length the number of characters to draw. 
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      */
    public void drawBytes(byte data[], int offset, int length, int x, int y){
 
        if (drawGraphics != null && doDrawing)
        drawGraphics.drawBytes(data, offset, length, x, y);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_STRING) );
        // Decodes with the platform default charset. An offset or length outside data throws here,
        // after any forwarding.
        opVector.addElement(new String(data,offset,length));
        opVector.addElement(new Point(x, y));
        recorder.addOperation(opVector);
    }

    /**
      *  Draw the specified image at specified location.
      *  
      *  @return A boolean indicating if image was drawn.
      *  @param      img an Image object.
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      observer   An ImageObserver object .
      */
    public boolean drawImage(Image img, int x, int y, ImageObserver observer){

        // Default return value is true.
        boolean drawn = true;
        // When the call is not forwarded, drawn keeps its default and the method reports true
        // without drawing.
        if (drawGraphics != null && doDrawing)
           drawn = drawGraphics.drawImage(img, x, y, observer);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_IMAGE_AT_POINT) );
        opVector.addElement( img );
        opVector.addElement( new Point(x, y) );
        recorder.addOperation(opVector);
        return drawn;
    }

    /**
      *  Draw specified image within specified rectangle.
      *  
      *  @return A boolean indicating if image was drawn.
      *  @param      img an Image object.
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      observer   An ImageObserver object
      */
    public boolean drawImage(Image img, int x, int y, int width, int height,
                 ImageObserver observer){

        // Default return value is true.
        boolean drawn = true;
        if (drawGraphics != null && doDrawing)
            drawn = drawGraphics.drawImage(img, x, y, width, height, observer);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_IMAGE_IN_RECT) );
        opVector.addElement( img );
        opVector.addElement( new Rectangle(x, y, width, height) );
        recorder.addOperation(opVector);
        return drawn;
    }

    /**
      *  Draw the specified image at specified location.
      *  
      *  @return A boolean indicating if image was drawn.
      *  @param      img an Image object.
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      bgcolor    The background color.
      *  @param      observer   An ImageObserver object
      */
    public boolean drawImage(Image img, int x, int y, Color bgcolor,
                 ImageObserver observer){
 
        // Default return value is true.
        boolean drawn =true;
        if (drawGraphics != null && doDrawing )
            drawn = drawGraphics.drawImage(img, x, y, bgcolor, observer);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_IMAGE_AT_POINT_WITH_BGCOLOR) );
        opVector.addElement( img );
        opVector.addElement( new Point(x, y) );
        opVector.addElement( bgcolor );
        recorder.addOperation(opVector);
        return drawn;
    }

    /**
      *  Draw specified image within specified rectangle.
      *  
      *  @return A boolean indicating if image was drawn.
      *  @param      img an Image object.
      *  @param      x   The x coordinate.
      *  @param      y   The y coordinate.
      *  @param      width   The width.
      *  @param      height  The height.
      *  @param      bgcolor    The background color.
      *  @param      observer   An ImageObserver object
      */
    public boolean drawImage(Image img, int x, int y, int width, int height,
                 Color bgcolor, ImageObserver observer){

        // Default return value is true.
        boolean drawn = true;
        if (drawGraphics != null && doDrawing)
            drawn = drawGraphics.drawImage(img, x, y, width, height, bgcolor, 
                    observer);
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_IMAGE_IN_RECT_WITH_BGCOLOR) );
        opVector.addElement( img );
        opVector.addElement( new Rectangle(x, y, width, height) );
        opVector.addElement( bgcolor );
        recorder.addOperation(opVector);
        return drawn;
    }

    /**
      *  Draw specified image.
      *  
      *  @return A boolean indicating if image was drawn.
      *  @param      img an Image object.
      *  @param      dx1   The destination x coordinate 1.
      *  @param      dy1   The destination y coordinate 1.
      *  @param      dx2   The destination x coordinate 2.
      *  @param      dy2   The destination y coordinate 2.
      *  @param      sx1   The source x coordinate 1.
      *  @param      sy1   The source y coordinate 1.
      *  @param      sx2   The source x coordinate 2.
      *  @param      sy2   The source y coordinate 2.
      *  @param      observer   An ImageObserver object
      */
    public  boolean drawImage(Image img, 
                 int dx1, int dy1, int dx2, int dy2,
                 int sx1, int sy1, int sx2, int sy2,
                 ImageObserver observer){

        // Default return value is true.
        boolean drawn = true;
        if (drawGraphics != null && doDrawing)
            drawn = drawGraphics.drawImage(img, dx1, dy1, dx2, dy2,
                    sx1, sy1, sx2, sy2, observer);
        
         opVector.removeAllElements();
         opVector.addElement(
                 new GraphicsOperation(GraphicsOperation.DRAW_SUBIMAGE_IN_RECT) );
         opVector.addElement( img );
         // Corners become x, y, width, height: sx1=10, sy1=5, sx2=30, sy2=25 gives Rectangle(10,
         // 5, 20, 20). A second corner below the first yields a negative width or height. The
         // source rectangle is stored before the destination, the reverse of the argument order.
         opVector.addElement( new Rectangle(sx1, sy1, sx2-sx1, sy2-sy1) );
         opVector.addElement( new Rectangle(dx1, dy1, dx2-dx1, dy2-dy1) );
         recorder.addOperation(opVector);
         return drawn;
    }

    /**
      *  Draw specified image.
      *  
      *  @return A boolean indicating if image was drawn.
      *  @param      img an Image object.
      *  @param      dx1   The destination x coordinate 1.
      *  @param      dy1   The destination y coordinate 1.
      *  @param      dx2   The destination x coordinate 2.
      *  @param      dy2   The destination y coordinate 2.
      *  @param      sx1   The source x coordinate 1.
      *  @param      sy1   The source y coordinate 1.
      *  @param      sx2   The source x coordinate 2.
      *  @param      sy2   The source y coordinate 2.
      *  @param      bgcolor    The background color.
      *  @param      observer   An ImageObserver object
      */
    public boolean drawImage(Image img, 
                 int dx1, int dy1, int dx2, int dy2,
                 int sx1, int sy1, int sx2, int sy2,
                 Color bgcolor, ImageObserver observer){
 
        // Default return value is true.
        boolean drawn = true;
            if (drawGraphics != null && doDrawing)
                drawn = drawGraphics.drawImage(img, dx1, dy1, dx2, dy2,
                        sx1, sy1, sx2, sy2, bgcolor, observer);
      
        opVector.removeAllElements();
        opVector.addElement(
                new GraphicsOperation(GraphicsOperation.DRAW_SUBIMAGE_IN_RECT_WITH_BGCOLOR) );
        opVector.addElement( img );
        // Same corner conversion and source-then-destination order as the method above, with
        // bgcolor appended last.
        opVector.addElement( new Rectangle(sx1, sy1, sx2-sx1, sy2-sy1) );
        opVector.addElement( new Rectangle(dx1, dy1, dx2-dx1, dy2-dy1) );
        opVector.addElement( bgcolor );
        recorder.addOperation(opVector);
        return drawn;
    }

    /**
      *  Dispose of the graphics context.
      */
    public void dispose(){    
        // Only drawGraphics is released; later calls on this object are still recorded.
        if (drawGraphics != null)
            drawGraphics.dispose();
    }

    /**
      *  Disposes this context and its contained objects when
      *  they are no longer referenced.
      */
    public void finalize() {
        // The wrapped context is finalized before the superclass finalizer runs.
        if (drawGraphics != null)
            drawGraphics.finalize();
        super.finalize();
    }
  
    /**
      *  Returns a String object representing this Graphics value.
      *  
      *  @return     A String giving the value of this graphics context.
      */
    public String toString(){
        if (drawGraphics == null)
            return "RecorderGraphics object";
        return "RecorderGraphics object using display graphics: " + drawGraphics;
    }

	/** 
	  * Returns the bounds of the current clip.
	  * @return      The clip Rectangle.
	  * @see         #getClipBounds()
	  */
	public Rectangle getClipRect(){
        // Without a target this returns curClipRect instead of asking drawGraphics.
        if (drawGraphics == null)
            return curClipRect; 
        return drawGraphics.getClipRect();
        
	}
  
}
