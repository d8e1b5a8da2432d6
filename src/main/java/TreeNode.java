import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class TreeNode
{
    //Data model
    TreeNode	sibling;
    TreeNode	child;
    TreeNode	parent;

    URL			urlHTML;
    URL			urlDocumentation;
    URL			urlContents;
    String		baseDirectory;
    String		text;
    String		documentation;
    Image		image;

    //Other view data
    int			depth = -1;
    boolean		isExpanded = false;
    boolean		contentsLoaded = false;
    boolean		documentationLoaded = false;
    int			numberOfChildren;

    private Utilities utils;

    // TreeNode constructor. When a new TreeView is to be displayed, TreeNodes are instantiated
    // out of one-level lists using this constructor. Recursively processed as the tree is
    // selectively opened and closed
    
    /** Each TreeNode is assigned an image, two url's of interest,
      * a text label to print next to the image, and subContents which is a URL
      * for a file having a list structure that specifies the subtree of nodes associated with 
      * the present level -- this is for recursive tree downloading.
      * 
      * Parsing such a contents file produces a (subtree) set of these tree nodes that
      * store the (subtree) content of the contents file
      */
    
    public  TreeNode(			// Parameters
    		String	text, 
    		Image 	image, 
    		URL 	urlHTML, 
    		URL 	urlDocumentation,
    		URL 	urlContents,
    		String 	contentsDirectory)
    {
    	this.text = text;				// for TreeView to draw itself
		sibling = null;					// The presently instantiated TreeNode has no 
		child = null;					// children or siblings
		this.image = image;				// and it has an image
		this.urlHTML = urlHTML;
		this.urlDocumentation = urlDocumentation;
		this.urlContents = urlContents; // at this level of contents
		numberOfChildren = 0;
		this.baseDirectory = contentsDirectory; //location of node's url's
    }
    

    void	setDepth(int depth)
    {
    	this.depth = depth;
    }


    public int	getDepth()
    {
    	return depth;
    }
    
    // **** Tree states and helper functions

    public boolean	isExpanded()
    {
    	return isExpanded;
    }

    public boolean	isExpandable()
    {
	// A node with a sub-contents URL counts as expandable before it has any children.
	return ((child != null) || (urlContents != null));
    }

    public void expand( TreeView treeView)
    {
	if (isExpandable())
	{
	    // The sub-contents file is fetched only on the first successful expand. If opening or
	    // parsing fails, contentsLoaded and isExpanded stay false and the children that it read
	    // are dropped, so the next expand tries again.
	    if ((urlContents != null) && (!contentsLoaded))
	    {
		InputStream contents;
		try
		{
		    contents = urlContents.openStream();
		}
		catch (IOException e)
		{
		    System.out.println("Error opening connection to "+urlContents.toString());
		    return;
		}
		// the last child before parsing, so a failed parse can drop what it inserted
		TreeNode lastChild = child;
		while ((lastChild != null) && (lastChild.sibling != null))
		    lastChild = lastChild.sibling;
		try
		{
		    // read and parse the lower-level contents file into
		    // children of this node
		    parseContents(treeView,this,new LineInputStream(contents));
		}
		catch (IOException e)
		{
		    System.out.println("Error parsing contents file "+urlContents.toString());
		    if (lastChild == null)
			child = null;
		    else
			lastChild.sibling = null;
		    try
		    {
			contents.close();
		    }
		    catch (IOException e2)
		    {
		    }
		    return;
		}
		// Marked loaded before closing, so a failed close does not cause a reload.
		contentsLoaded = true;
		try
		{
		    contents.close();
		}
		catch (IOException e)
		{
		    System.out.println("Error closing contents file "+urlContents.toString());
		}
	    }
	    isExpanded = true;
	}
    } 
    public void	collapse()
    {
	// Collapsing only clears the flag; loaded children stay in place.
	isExpanded = false;
    }
    public void	toggle(TreeView treeView)
    {
    	if (isExpanded)
    		collapse();
    	else if (isExpandable())
    		expand(treeView);
    }

    // **** Access methods

    public Image getImage()
    {
	return image;
    }
 
    public  String getText()
    {
	return text; 
    }

    public  String getDocumentation()
    {
	// The result is cached. Open and read errors are returned as text without caching, so the next
	// call retries.
	if (documentationLoaded != true)
	{
	    documentation = "";
	    if (urlDocumentation != null)
	    {
		InputStream docStream;
		try
		{
		    docStream = urlDocumentation.openStream();
		}
		catch (IOException e)
		{
		    return "Error opening connection to "+urlDocumentation.toString();
		}

		try
		{
		    // read the whole documentation file
		    documentation = Utilities.readInputStreamAsString(docStream);
		    // An empty file and a missing URL both show "No documentation available".
		    if (documentation.length() == 0)
		    {
			documentation = "No documentation available";
		    }
		}
		catch (IOException e)
		{
		    try
		    {
			docStream.close();
		    }
		    catch (IOException e2)
		    {
		    }
		    return "Error reading documentation file "+urlDocumentation.toString();
		}
		documentationLoaded = true;
		try
		{
		    docStream.close();
		}
		catch(IOException e)
		{
		}
	    }
	    else
	    {
		documentationLoaded = true;
		documentation = "No documentation available";
	    }
	}
	return documentation; 
    }

    public  URL getUrlHTML()
    {
	return urlHTML; 
    }

    public  URL getUrlDocumentation()
    {
	return urlDocumentation; 
    }

    public  URL getUrlContents()
    {
	return urlContents; 
    }



    public String getBaseDirectory()
    {
	return baseDirectory;
    }

    // **** Helper methods

    private void	parseContents(
    		TreeView 		treeView,
    		TreeNode 		parent,
    		LineInputStream contents)
    	throws IOException
    {
    	// Starting with the parent means a "(" before any record nests its children under the
    	// parent itself.
    	TreeNode lastNode = parent; 

    	while (true)
    	{
    		
    		if (contents.eof()) break;
    		String aLine = contents.readLine().trim();
		
    		if (aLine.equals("("))
    		{
    			// nested list: children of the last node read
    			parseContents(treeView,lastNode,contents);
    		}
    		else if (aLine.equals(")"))
    		{
    			return;
    		}
		    else
    		{
    			URL codeBase = treeView.getApplet().getCodeBase();

    			// Read a Node out of the subtree
    			
    			// Line 1 -- The name that will appear in TOC
    			String 	name;
    			name = aLine;
 		    		    
    			// Line 2 -- The base directory file name for the image
    			String	sImage = contents.readLine().trim();
    			
    			// Instantiate a url for the image
    			//  Build a fully qualified name for the image
    			
    			URL	urlImage = Utilities.makeURL(
    					codeBase, Utilities.addBase(baseDirectory, sImage));
    			
    			// Line3
    			String		linkToName = contents.readLine().trim();
    			// A blank link, documentation or sub-contents line leaves that URL null. The image
    			// line is always resolved.
    			URL			urlHTML = null;

    			if(linkToName.length() > 0)
    			{
    				String testName = linkToName.toLowerCase();
    				
    				if(testName.startsWith("http:") ||
    						testName.startsWith("ftp:") ||
    						testName.startsWith("news:") ||
    						testName.startsWith("mailto:"))
    				{
    					// Take the fully qualified name as is
    					urlHTML = new URL(Utilities.encode(linkToName)); 
    				}
    				else
    				{
    					// Must qualify the html file name with the base directory
    					urlHTML = Utilities.makeURL(codeBase, Utilities.addBase(baseDirectory, linkToName));
    				}
    			}

    			// Line4				    
    			String 		documentation = contents.readLine().trim();
    			URL			urlDocumentation = null;
    			
    			if(documentation.length() > 0)
    				urlDocumentation = Utilities.makeURL(
    						codeBase, Utilities.addBase(baseDirectory, documentation));
    			
    			// Line5
    			String		subContents = contents.readLine().trim();
    			URL			urlSubContents = null;
    			
    			if(subContents.length() > 0)
    				urlSubContents = Utilities.makeURL(
    						codeBase, Utilities.addBase(baseDirectory, subContents));

    			// Line6

    			String contentsDirectory = contents.readLine().trim();
    			// A non-blank directory is qualified by this node's base directory, so each level
    			// builds on its parent's directory. A blank line stays empty.
    			if(contentsDirectory.length() > 0)
    				contentsDirectory = Utilities.addBase(baseDirectory, contentsDirectory);

    			Image image = treeView.getImage(urlImage);

    			lastNode = new TreeNode(name, image, urlHTML, urlDocumentation, 
    					urlSubContents, contentsDirectory);
    			// Inserted under parent. Nested "(" blocks recurse with the last record as their
    			// parent.
    			treeView.insert(lastNode, parent, 0); // as a child of parent
    		}
    	}
    }
}
