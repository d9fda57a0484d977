package fi.evveno.jvg;

import java.io.Serializable;
import java.util.Date;

public abstract class JVGHeader implements Serializable {

	public String idJVGVersion, // Version of the .jvg format
			creator,
			javaVersion, javaVendor, // e.g. Microsoft Corp.
			javaVendorURL,
			osName, // In Windows: "Windows 95"
			osArch, // in Windows: x86
			osVersion; // e.g: 4.0
	public Date creationTime;
}
