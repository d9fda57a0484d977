package fi.evveno.jvg;

import java.io.Serializable;

/**
 * This is the identification string and basic file structure identifier
 * for a Evveno JVG file.
 * 
 */

class EvvenoJVGIdentifier implements Serializable {
	public EvvenoJVGIdentifier() {
	}

	private String identifierString = "Evveno JVG";
	private String copyright = "Copyright 1998 Example Software Ltd";

	private String validateString = "";
	private int validateCode = 0;
}
