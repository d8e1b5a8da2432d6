/*
 * Splits a character stream into lines ended by CR, LF or CR LF. It keeps one character of
 * lookahead in nextByte: the constructor fills it, get() hands it out and reads the next one, and
 * eof() checks it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class LineInputStream
{
    InputStreamReader myStream;
    InputStream in;

    int	nextByte;

    private final static int CR = 13;	//Carriage Return
    private final static int LF = 10;	// Line Feed
    private final static int EOF = -1;	// End of File

    
    public LineInputStream(InputStream aStream) throws IOException
    {                   
        	myStream = new InputStreamReader( aStream);           

        in = aStream;
        // Filling the lookahead here lets eof() answer correctly before the first readLine.
        nextByte = myStream.read();
    }

    public String  readLine()  throws IOException
    {
	String buffer = new String();
	int	nRead = 0;
	boolean	exitRead = false;
	int	aByte;

	do
	{
	    aByte = get();
	    if ((aByte != CR) && (aByte != LF) && (aByte != EOF))
	    {
		buffer = buffer+(char)aByte;
		nRead++;
	    }
	    else
		exitRead = true;
	}
	while (!exitRead);

	// This treats CR LF as one break, so "a\r\nb" gives "a" then "b", with no empty line between
	// them.
	if ((aByte == CR) && (peek() == LF))
	{
	    aByte = get();
	}
	return buffer;
    }

    private int	peek()
    {
	return nextByte;
    }

    private int	get() throws IOException
    {
	int	theByte = nextByte;
	nextByte = myStream.read();
	return theByte;
    }
  
    public boolean eof() throws IOException
    {
	// This is true only once the lookahead holds -1, so the final line is returned before eof
	// reports true.
	return (nextByte == EOF);
    }
}
