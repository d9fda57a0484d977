/*
 * Supplies the bean's icons by mapping the four BeanInfo icon kinds to GIF files under images/.
 * Any other kind yields null.
 */
package fi.evveno.gui;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class ImageShowBeanBeanInfo extends SimpleBeanInfo {
    // Image data
    private final String IMAGE_PATH="images/";
    private final String ICON_COLOR_16x16="ImageSaverObjectIconColor16x16.gif";
    private final String ICON_COLOR_32x32="ImageSaverObjectIconColor32x32.gif";
    private final String ICON_MONO_16x16="ImageSaverObjectIconMono16x16.gif";
    private final String ICON_MONO_32x32="ImageSaverObjectIconMono32x32.gif";

    // Get the icon
    public java.awt.Image getIcon(int iconKind) {
	String imageName;

	switch(iconKind) {
	    case BeanInfo.ICON_COLOR_16x16:
		imageName=ICON_COLOR_16x16;
		break;
	    case BeanInfo.ICON_COLOR_32x32:
		imageName=ICON_COLOR_32x32;
		break;
	    case BeanInfo.ICON_MONO_16x16:
		imageName=ICON_MONO_16x16;
		break;
	    case BeanInfo.ICON_MONO_32x32:
		imageName=ICON_MONO_32x32;
		break;
	    default:
		imageName=null;
	}

	// loadImage resolves the name as a resource relative to this class, so ICON_MONO_16x16 loads
	// "images/ImageSaverObjectIconMono16x16.gif" and returns null if it is absent.
	return (imageName!=null) ? loadImage(IMAGE_PATH+imageName) : null;
    }
}
