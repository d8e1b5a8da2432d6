import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//  Static helpers that turn the names of a contents file into URLs
//  and read a documentation file as text.

final class Utilities
{
    // A space becomes %20; everything else stays as it is.
    static String encode(String name)
    {
	StringBuffer buffer = new StringBuffer();
	for (int i = 0; i < name.length(); i++)
	{
	    char c = name.charAt(i);
	    if (c == ' ')
		buffer.append("%20");
	    else
		buffer.append(c);
	}
	return buffer.toString();
    }

    // A blank name means the entry has none of that kind: null.
    static URL makeURL(URL base, String name) throws IOException
    {
	if (name.trim().length() == 0)
	    return null;
	return new URL(base, encode(name));
    }

    // name under directory, joined by one "/". A blank directory leaves name alone.
    static String addBase(String directory, String name)
    {
	if (directory.length() == 0)
	    return name;
	if (directory.endsWith("/"))
	    return directory + name;
	return directory + "/" + name;
    }

    static String readInputStreamAsString(InputStream in) throws IOException
    {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buffer = new byte[4096];
	int n;
	while ((n = in.read(buffer)) != -1)
	    out.write(buffer, 0, n);
	return new String(out.toByteArray());
    }
}
