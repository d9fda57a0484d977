package fi.evveno.jis;

import java.util.Vector;

/**
	ImageSerializerVector is a serializable Vector, meant for holding
	a number of images together in one object.
*/

public class ImageSerializerVector
	extends Vector
	implements java.io.Serializable
{
	/**
	 * Only sets the starting capacity; the elements are untyped objects.
	 */
	public ImageSerializerVector(int initialCapacity)
	{
		super(initialCapacity);
	}
}
