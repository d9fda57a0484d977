package fi.evveno.jis;

import java.awt.image.DirectColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes the model as five Integer objects in a fixed order: pixel size, then the alpha, red,
 * green and blue masks. readObject reads them back in that same order. Without a model a single
 * null is written.
 */
public class DirectColorModelSerializer
	implements java.io.Serializable
{
	DirectColorModel model;
	
	public DirectColorModelSerializer() { }
	
	public DirectColorModelSerializer(DirectColorModel model)
	{
		this.model = model;
	}
	
	public DirectColorModel getModel()
	{
		return model;
	}
	
	public void setModel(DirectColorModel model)
	{
		this.model = model;
	}
	
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// write DirectColorModel...
		
		if (model == null)
		{
			out.writeObject(null);
			return;
		}
		
		// Any change to this order or count must be matched in readObject.
		out.writeObject(new Integer(model.getPixelSize()));
		out.writeObject(new Integer(model.getAlphaMask()));
		out.writeObject(new Integer(model.getRedMask()));
		out.writeObject(new Integer(model.getGreenMask()));
		out.writeObject(new Integer(model.getBlueMask()));
	}
	
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// read DirectColorModel...
		
		Object first = in.readObject();
		if (first == null)
			return;		// written without a model
		int pixelSize = ((Integer)first).intValue();
		int alphaMask = ((Integer)in.readObject()).intValue();
		int redMask = ((Integer)in.readObject()).intValue();
		int greenMask = ((Integer)in.readObject()).intValue();
		int blueMask = ((Integer)in.readObject()).intValue();
		
		// An alpha mask of 0 means the model has no alpha, so the constructor without an alpha
		// mask is used.
		if (alphaMask == 0)
			model = new DirectColorModel(pixelSize, redMask, greenMask, blueMask);
		else
			model = new DirectColorModel(pixelSize, redMask, greenMask, blueMask, alphaMask);
	}
};
