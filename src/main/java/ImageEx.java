/*
 * Keeps an image resource's encoded bytes in memory and decodes them into an lcdui Image only when
 * needed. Callers share one decoded Image by pairing each lock with a release.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageEx
{
	private String imageName;
	private byte[] imageData;
	private Image image;
	private int refCnt;

	/**
	 * A cached Image is reused; decoding happens only when none exists yet or after the last
	 * release dropped it.
	 */
	public Image lock()
	{
		if (image != null)
		{
			refCnt++;
			return image;
		}
		image = Image.createImage(imageData, 0, imageData.length);
		refCnt++;
		return image;
	}
	
	public void release()
	{
		// The last release frees the decoded Image so a later lock rebuilds it from imageData;
		// extra releases keep the count at zero.
		if (--refCnt == 0)
			image = null;
		else
		if (refCnt < 0)
			refCnt = 0;
	}

	public static ImageEx loadImage(String imageName) throws Exception
	{
		try
		{
			Class clazz = imageName.getClass();
			InputStream is = clazz.getResourceAsStream(imageName);
			// Skipping as far as possible measures the resource length, so the stream is opened
			// again to read the bytes from the start.
			int imageSize = (int)is.skip(0x7FFFFFFF);
			is.close();
			is = clazz.getResourceAsStream(imageName);
			byte[] imageData = new byte[imageSize];
			int size = 0;
			while (size < imageSize)
			{
				int read = is.read(imageData, size, imageSize - size);
				size += read;
			}
			is.close();
			ImageEx imageEx = new ImageEx();
			imageEx.imageData = imageData;
			imageEx.imageName = imageName;
			return imageEx;
		}
		catch (IOException e)
		{
			throw e;
		}
	}
	
	public static ImageEx loadRemoteImage(String imageName) throws Exception
	{
		return loadImage(imageName);
	}
}
