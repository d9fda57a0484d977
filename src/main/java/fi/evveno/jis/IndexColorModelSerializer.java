package fi.evveno.jis;

import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
	IndexColorModel Serializer.
	You can serialize IndexColorModels using this.
	The writeObject method writes the indexed colors
	as three separate color banks (r/g/b).
*/

public class IndexColorModelSerializer
	implements java.io.Serializable
{
	/**
	 * Exits at once with status 0 and does nothing else.
	 */
	public static void main(String args[])
	{
		System.exit(0);
	}
	
	IndexColorModel model;
	
	public IndexColorModelSerializer() { }
	
	public IndexColorModelSerializer(IndexColorModel model)
	{
		this.model = model;
	}
	
	public IndexColorModel getModel()
	{
		return model;
	}
	
	public void setModel(IndexColorModel model)
	{
		this.model = model;
	}
	
	/**
	 * Writes red, green and blue byte arrays of map size. It then writes either an Integer
	 * transparent index or a byte alpha bank. Without a model a single null is written.
	 */
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// write IndexColorModel...
		
		if (model == null)
		{
			out.writeObject(null);
			return;
		}
		
		int colorMapSize = model.getMapSize();
		
		byte[] r = new byte[colorMapSize];
		byte[] g = new byte[colorMapSize];
		byte[] b = new byte[colorMapSize];
		
		model.getReds(r);
		out.writeObject(r);
		
		model.getGreens(g);
		out.writeObject(g);
		
		model.getBlues(b);
		out.writeObject(b);
		
		// check for alpha settings: a transparent index alone stands for the alphas only when it
		// is the one entry that is not opaque
		int notOpaque = 0;
		for (int i = 0; i < colorMapSize; i++)
			if (model.getAlpha(i) != 255)
				notOpaque++;
		if (model.getTransparentPixel() >= 0 && notOpaque == 1)
		{
			out.writeObject(new Integer(model.getTransparentPixel()));
		}
		else
		{
			// we have an alpha bank... :)
			byte[] a = new byte[colorMapSize];
			model.getAlphas(a);
			out.writeObject(a);
		}
	}
	
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		byte[] r = (byte[])in.readObject();
		if (r == null)
			return;		// written without a model
		byte[] g = (byte[])in.readObject();
		byte[] b = (byte[])in.readObject();
		
		// check for alpha settings
		Object lastBank = in.readObject();
		
		// The type of the fourth object tells the two layouts apart. Bits are fixed at 8 and the
		// map size is taken from the red array length.
		if (lastBank instanceof Integer)
		{
			// this is a transparent entry in the color table
			model = new IndexColorModel(8, r.length, r, g, b, ((Integer)lastBank).intValue());
		}
		else
		{
			// read alpha bank
			model = new IndexColorModel(8, r.length, r, g, b, (byte[])lastBank);
		}
	}
};
