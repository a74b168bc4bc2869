package com.belrevik.wolvesnightlivewallpaper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes asset names and contents. The encoding that the published assets use is not reproduced
 * here (see README.md): the assets of this project ship plain, so names and bytes pass through
 * unchanged.
 */
public class Ncdr
{
	public static String decryptName(String name)
	{
		return name;
	}

	public static byte[] decodeFile(InputStream stream) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = stream.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, read);
		}
		stream.close();
		return bytes.toByteArray();
	}
}
