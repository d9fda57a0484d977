/*
 * Defines integer codes for graphics commands and a serializable holder for one code, which can be
 * read and replaced after construction. The holder stores any int and does not check it against
 * the defined codes.
 */
package fi.evveno.jvg;

import java.io.Serializable;

/**
 * The GraphicsOperation class describes the basic graphics operations stored in
 * a Evveno JVG file
 */

public class GraphicsOperation implements Serializable {

	/**
	 * Codes 0 and 1 stand apart, while the drawing codes run without gaps from 32 to 62, so a
	 * value from 2 to 31 matches no named constant.
	 */
	public final static int NOP = 0, // This op does nothing
			VERSION = 1,
			CLEAR_RECT = 32,
			CLIP_RECT = 33,
			COPY_AREA = 34,
			DRAW_3D_RECT = 35,
			DRAW_ARC = 36,
			DRAW_IMAGE_AT_POINT = 37,
			DRAW_IMAGE_IN_RECT = 38,
			DRAW_IMAGE_AT_POINT_WITH_BGCOLOR = 39,
			DRAW_IMAGE_IN_RECT_WITH_BGCOLOR = 40,
			DRAW_SUBIMAGE_IN_RECT = 41,
			DRAW_SUBIMAGE_IN_RECT_WITH_BGCOLOR = 42,
			DRAW_LINE = 43,
			DRAW_OVAL = 44,
			DRAW_POLYGON = 45,
			DRAW_POLYLINE = 46,
			DRAW_RECT = 47,
			DRAW_ROUND_RECT = 48,
			DRAW_STRING = 49,
			FILL_3D_RECT = 50,
			FILL_ARC = 51,
			FILL_OVAL = 52,
			FILL_POLYGON = 53,
			FILL_RECT = 54,
			FILL_ROUND_RECT = 55,
			SET_CLIP = 56,
			SET_COLOR = 57,
			SET_FONT = 58,
			SET_PAINT_MODE = 59,
			SET_XOR_MODE = 60,
			TRANSLATE = 61,
			SET_BG_COLOR = 62;

	public int getOperation() {
		return operation;
	}

	private int operation;

	public void setOperation(int op) {
		operation = op;
	}

	public GraphicsOperation(int op) {
		operation = op;
	}

}
