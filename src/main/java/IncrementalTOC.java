import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

//  The main class for an applet that implements a table of contents
//  with incremental loading of table items in the hierarchy.

public final class IncrementalTOC extends Applet 
{
    static private Hashtable imageDictionary = new Hashtable();
    private TreeView treeView;
    private WrappingTextPanel docPanel;
    private KSLSplitterPanel splitter;
    private Utilities utils;
    Checkbox checkbox1;
    
    void checkbox1_Action(Event event)
    {
        // Checked shows the splitter's bottom panel. init starts the box checked.
        if(checkbox1.getState())
	    splitter.showBottomPanel();
        else
	    splitter.hideBottomPanel();
    }
 
    public void init() {
	super.init();
	setLayout(new BorderLayout(0,0));
	setSize(267,500);
	setBackground(Color.white);
	checkbox1 = new Checkbox("");
	checkbox1.setBounds(0,0,267,23);
	checkbox1.setFont(new Font("Dialog", Font.PLAIN, 12));
	checkbox1.setBackground(Color.lightGray);
	add("North", checkbox1);
	checkbox1.setState(true);
	// **** end setup 


        // Now read the url stored in "contents" applet param.
	//  Will be the outermost site node directory

	String contentsFile = getParameter("contents");
	URL url;		
	try
	{
	    url = 
		new URL(getCodeBase(),
                        Utilities.encode(contentsFile));
	}
	catch (MalformedURLException e)
	{
	    System.out.println("Improper URL: "+contentsFile);
	    // On any setup failure init returns before the splitter is added, leaving only the
	    // checkbox.
	    return;
	}
	InputStream contents;
	try
    	{
	    contents = url.openStream();
	}
	catch (IOException e)
    	{
	    System.out.println("Error opening connection to "+contentsFile);
	    return;
	}
	try
	{
	    LineInputStream	inputStream = new LineInputStream(contents);
	    //read first name...
	    String aLine = inputStream.readLine().trim();
	    checkbox1.setLabel(aLine);

	    // **** Start recursive TOC processing here
	    //At this point we've set up the checkbox1 with the first line
	    //of the contents file. Can now enter recursion process.

	    parseContents(null, inputStream, true);
	}
	catch (IOException e)
	{
	    System.out.println("Error parsing contents file " + contentsFile);
	    return;
	}
	finally
	{
	    try
	    {
		contents.close();
	    }
	    catch (IOException e)
	    {
	    }
	}

	// **** Define our Divider/Splitter Panel pane

	// Instantiate it with the TreeView and the (for now)
	//  empty docPanel
	docPanel = new WrappingTextPanel() ;
	// treeView only exists after parseContents has run, so the splitter must be built after
	// parsing.
	splitter = new KSLSplitterPanel(treeView, docPanel, true);
	add("Center", splitter);
    }

    // There are no KSLSplitterPanel events
    public boolean handleEvent(Event event)
    {
	// checkbox
	if(event.target == checkbox1 &&
           event.id == Event.ACTION_EVENT)
	{
	    checkbox1_Action(event);
	    return true;
	}

	else if(event.target == treeView)
	{
	    // Selecting a node shows its documentation, which is loaded on first use.
	    if (event.id == Event.LIST_SELECT)
	    {

		TreeNode t = (TreeNode) event.arg;
		docPanel.setText(t.getDocumentation());
		return true;
	    }

	    //  treeview reports a selection, meaning a node has been selected
	    //  to open in the contents frame of this applet.
	    if(event.id == Event.ACTION_EVENT)
	    { 
		TreeNode t = treeView.getSelectedNode();
		if(t != null)
		     {
		URL theUrl = t.getUrlHTML(); 
		if(theUrl != null) {
		    String u = theUrl.toString();
		    URL newUrl;
		    int fIdx = u.indexOf(":/\\");
		    if (fIdx>=0)
		    {
			String tail = u.substring(fIdx+4);
			String head = u.substring(0, fIdx+2);
			String sUrl = head+"/"+tail;
			try
			{
			    newUrl = new URL(sUrl);
			}
			catch (MalformedURLException e)
			{
			    System.out.println("Improper URL: "+sUrl);
			    // The event counts as handled even when the rewritten URL is malformed, so it is
			    // not passed on.
			    return true;
			}
		    }
		    else
			newUrl = theUrl; 
		    AppletContext context = getAppletContext();
		    context.showDocument(newUrl, "contents_frame");
		}
		}
		return true;
	    }
	}

	return super.handleEvent(event);  // be nice and pass it along
    }

    public void resizeApplet(int width, int height)
    {
	resize(width, height); 
	// Re-lays out the children at the new size before repainting.
	invalidate();
	validate();
	layout();
	repaint();
    }

    // **** Helper functions

    private void	parseContents(TreeNode parent,
                                      LineInputStream contents,
                                      boolean firstLevel)
 	throws IOException
    {
	boolean	firstNode = true;
	TreeNode lastNode = parent;
	//if first level, create treeView and set background
		// otherwise go ahead and do rest...
	if (firstLevel) treeView = new TreeView(this);
	treeView.setBackground(Color.white);

	// Each record is six lines: name, image, link, documentation, sub-contents and directory. "("
	// starts children of the record just read, and ")" ends the current list. At this level, paths
	// are resolved against the code base only.
	while (true)
	{
	    if (contents.eof()) break;
	    String aLine = contents.readLine().trim();
	    String name;
	    if (aLine.equals("("))
	    {
		// nested list: children of the last node read
		parseContents(lastNode,contents,false);
	    }
	    else if (aLine.equals(")"))
	    {
		return;
	    }
	    else
	    {
		name = aLine;
		
		URL	urlImage = Utilities.makeURL(treeView.getApplet().getCodeBase(),
			contents.readLine().trim());
		
		    
		Image image = treeView.getImage(urlImage);

		URL	urlHTML;
		String linkToName = contents.readLine().trim();

		String testName = linkToName.toLowerCase();
		
		// Links with these schemes are taken as absolute. Any other link is resolved against the
		// code base.
		if(testName.startsWith("http:") ||
		   testName.startsWith("ftp:") ||
		   testName.startsWith("news:") ||
		   testName.startsWith("mailto:"))
		{
		    urlHTML = new URL(Utilities.encode(linkToName));
		}
		//else assume it is relative to the code base
		else
		{
		    urlHTML = Utilities.makeURL(
			       getCodeBase(), 
			       linkToName);
		}
		
		URL	urlTXT = Utilities.makeURL(getCodeBase(),
			contents.readLine().trim());
		
		
		String subContents = contents.readLine().trim();

		URL	urlSubContents = Utilities.makeURL(getCodeBase(),subContents);
		String contentsDirectory = contents.readLine().trim();
		    
		TreeNode prevNode = lastNode;

		lastNode = new TreeNode(name, image, urlHTML, urlTXT, urlSubContents,
			contentsDirectory);
		if (firstLevel) 
		{
		    if (firstNode) {
			treeView.addRoot(lastNode);
			firstNode = false;
		    } else
		    {
			// Top-level records after the first become siblings of the previous top-level record.
			// A nested "(" block never changes lastNode in this call, so the chain stays at this
			// level.
			treeView.insert(lastNode, prevNode, 1); // as sibl
		    }
		} else
		    treeView.insert(lastNode, parent, 0); // as child
	    }
	}
    }
}
