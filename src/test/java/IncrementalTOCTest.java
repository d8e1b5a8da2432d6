/*
 * Runs the applet end to end without a browser. start builds a fake host, a dynamic proxy that
 * serves as both AppletStub and AppletContext, runs init inside a frame, then takes the splitter
 * and the tree from the applet by component index. Tests post AWT 1.0 events at coordinates worked
 * out from TreeView's row and indent sizes. They read results back as a string of visible rows,
 * the text of the documentation area and the list of showDocument requests. brokenEntries writes a
 * temporary site and reads it through a code base that records every stream it opens.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Test;

// Runs the applet as its host does (setStub, init, events) on the example
// site, or on a small site of broken entries. Needs a display (xvfb-run).
public class IncrementalTOCTest
{
    IncrementalTOC applet = new IncrementalTOC();
    Vector shown = new Vector();	// what showDocument was asked for
    Vector streams = new Vector();	// the files opened under a tracked() code base
    /**
     * Set by start only when init added more than one component; tests that use them assume init
     * built the full view.
     */
    KSLSplitterPanel splitter;
    TreeView tree;

    void start(final URL codeBase, final String contents)
    {
	// One handler answers both stub and context calls because the proxy implements both
	// interfaces, and getAppletContext hands back that same proxy. Any other call gets null.
	InvocationHandler host = new InvocationHandler() {
	    public Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		if (name.equals("getCodeBase") || name.equals("getDocumentBase"))
		    return codeBase;
		// Only the "contents" parameter has a value; every other name gets null.
		if (name.equals("getParameter"))
		    return args[0].equals("contents") ? contents : null;
		if (name.equals("getAppletContext"))
		    return proxy;
		if (name.equals("getImage"))
		    return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
		// The URL and the target frame are kept as one string, which the double-click test
		// compares with the vector's toString.
		if (name.equals("showDocument"))
		    shown.addElement(args[0] + " " + args[1]);
		return null;
	    }
	};
	applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
	    new Class[] { AppletStub.class, AppletContext.class }, host));
	// the frame leaves the applet at the size that init gives it
	Frame frame = new Frame();
	frame.setLayout(null);
	frame.add(applet);
	applet.init();
	// addNotify and validate come after init, so the layout runs on whatever components init
	// added.
	frame.addNotify();
	frame.validate();
	// A count of one means init left only the checkbox, as with an unreadable contents file;
	// splitter and tree then stay null.
	if (applet.getComponentCount() > 1)
	{
	    splitter = (KSLSplitterPanel) applet.getComponent(1);
	    tree = (TreeView) splitter.getComponent(0);
	}
    }

    // dir as a code base whose streams are kept in streams, to see that each is closed
    URL tracked(File dir) throws Exception
    {
	// The custom handler sends every relative URL under this base through getInputStream below, so
	// each opened file lands in streams. The trailing "/" makes names resolve inside dir.
	return new URL("file", "", -1, dir.getPath() + "/", new URLStreamHandler() {
	    protected URLConnection openConnection(final URL u) {
		return new URLConnection(u) {
		    public void connect() {}
		    public InputStream getInputStream() throws IOException {
			FileInputStream in = new FileInputStream(u.getPath());
			streams.addElement(in);
			return in;
		    }
		};
	    }
	});
    }

    void startExample() throws Exception
    {
	start(new File("example").toURI().toURL(), "contents.txt");
    }

    void click(int row, int depth, int clickCount)
    {
	// depth >= 0 clicks the marker of a row at that depth, -1 the row's text
	int x = depth < 0 ? 150 : depth * TreeView.INDENT + 5;
	// For example, click(1, 0, 1) gives x = 5 and y = 25: row 1, inside the marker that spans x 0
	// to 15 at depth 0. click(3, -1, 1) gives x = 150 and y = 65, which is on the text of row 3.
	Event e = new Event(tree, 0, Event.MOUSE_DOWN, x, row * TreeView.ROW + 5, 0, 0);
	e.clickCount = clickCount;
	tree.postEvent(e);
    }

    String rows()
    {
	String s = "";
	Vector rows = tree.visibleNodes();
	for (int i = 0; i < rows.size(); i++)
	{
	    TreeNode node = (TreeNode) rows.elementAt(i);
	    // Each row adds "|" with its depth and text, as in "|0Welcome".
	    s += "|" + node.getDepth() + node.getText();
	}
	return s;
    }

    String doc()
    {
	// The splitter's second component is the WrappingTextPanel, and that panel's only child is its
	// TextArea.
	return ((TextArea) ((WrappingTextPanel) splitter.getComponent(1)).getComponent(0)).getText();
    }

    void drag(int id, int y)
    {
	// The target is the splitter itself, so mouseDown's target check passes; the splitter uses
	// only y, and x = 100 is any value.
	splitter.postEvent(new Event(splitter, 0, id, 100, y, 0, 0));
    }

    @Test
    public void startShowsTitleAndTopLevelTree() throws Exception
    {
	startExample();
	assertEquals("Example Site", applet.checkbox1.getLabel());
	assertEquals("|0Welcome|0User guide|0Reference|0Project home", rows());
	assertTrue(splitter.getComponent(1).isVisible());
	// A click on the marker of row 1 opens "User guide" one level deeper.
	click(1, 0, 1);
	assertEquals("|0Welcome|0User guide|1Installing|1Using|0Reference|0Project home", rows());
    }

    @Test
    public void startWithUnreadableContentsLeavesOnlyTheCheckbox() throws Exception
    {
	start(new File("example").toURI().toURL(), "nothing here.txt");
	assertEquals(1, applet.getComponentCount());
    }

    @Test
    public void branchLoadsSubContentsOnceAndCloses() throws Exception
    {
	startExample();
	click(2, 0, 1);
	assertEquals("|0Welcome|0User guide|0Reference|1Commands|1Options|0Project home", rows());
	// Closing and opening again shows the same two children, with no second copy.
	click(2, 0, 1);
	assertEquals("|0Welcome|0User guide|0Reference|0Project home", rows());
	click(2, 0, 1);
	assertEquals("|0Welcome|0User guide|0Reference|1Commands|1Options|0Project home", rows());
	// names in the sub-contents file resolve under its directory
	click(3, -1, 1);
	assertEquals("Commands: what each command does.\n", doc());
    }

    @Test
    public void brokenEntries() throws Exception
    {
	File site = Files.createTempDirectory("toc").toFile();
	write(site, "contents.txt", "Broken\nMissing\n\n\nmissing.txt\nsub/contents.txt\nsub\n"
	      + "Empty\n\n\nempty.txt\n\n\n");
	write(site, "empty.txt", "");
	URL base = tracked(site);
	start(base, "contents.txt");
	// a sub-contents file that cannot be opened leaves the entry closed ...
	click(0, 0, 1);
	assertEquals("|0Missing|0Empty", rows());
	// ... and so does one that fails after a record, leaving no child
	new File(site, "sub").mkdir();
	write(site, "sub/contents.txt", "Child\n\n\nchild.txt\n\n\nNews\n\nnews:x\n\n\n\n");
	click(0, 0, 1);
	assertEquals("|0Missing|0Empty", rows());
	// ... and the next open tries again
	write(site, "sub/contents.txt", "Child\n\n\nchild.txt\n\n\n");
	click(0, 0, 1);
	assertEquals("|0Missing|1Child|0Empty", rows());

	click(0, -1, 1);
	// The message holds the full URL, resolved against the tracked base.
	assertEquals("Error opening connection to " + new URL(base, "missing.txt"), doc());
	click(2, -1, 1);
	assertEquals("No documentation available", doc());
	// the documentation file is read once
	write(site, "empty.txt", "new text");
	click(0, -1, 1);
	click(2, -1, 1);
	assertEquals("No documentation available", doc());
	// every file read was closed, whether it parsed or not
	for (int i = 0; i < streams.size(); i++)
	    assertFalse(((FileInputStream) streams.elementAt(i)).getChannel().isOpen());
    }

    static void write(File dir, String name, String text) throws Exception
    {
	FileWriter out = new FileWriter(new File(dir, name));
	out.write(text);
	out.close();
    }

    @Test
    public void clickShowsDocumentationAndDoubleClickOpensPage() throws Exception
    {
	startExample();
	click(1, -1, 1);
	assertSame(tree.getSelectedNode(), tree.visibleNodes().elementAt(1));
	assertEquals("The user guide: installing the site and using it.\n", doc());
	click(0, -1, 2);
	click(3, -1, 2);
	assertEquals("[" + new File("example/welcome.html").toURI().toURL() + " contents_frame, "
		     + "http://www.example.org/ contents_frame]", shown.toString());
	// an entry with no link opens nothing
	click(2, 0, 1);
	click(4, -1, 2);
	assertEquals(2, shown.size());
    }

    @Test
    public void checkboxHidesAndShowsDocumentation() throws Exception
    {
	startExample();
	applet.checkbox1.setState(false);
	assertTrue(applet.handleEvent(new Event(applet.checkbox1, Event.ACTION_EVENT, Boolean.FALSE)));
	assertFalse(splitter.getComponent(1).isVisible());
	// With the bottom hidden, layout gives the top component the whole splitter.
	assertEquals(splitter.getSize(), tree.getSize());
	// the tree's own parts are laid out again too
	assertEquals(tree.getSize().height, tree.getComponent(0).getHeight());
	applet.checkbox1.setState(true);
	applet.handleEvent(new Event(applet.checkbox1, Event.ACTION_EVENT, Boolean.TRUE));
	assertTrue(splitter.getComponent(1).isVisible());
	assertTrue(tree.getSize().height < splitter.getSize().height);
    }

    @Test
    public void dividerDragMovesSplit() throws Exception
    {
	startExample();
	// The tree's height equals the divider's y, so 2 below it falls inside the divider's band of
	// DIVIDER pixels and mouseDown starts a drag.
	int y = tree.getSize().height + 2;
	drag(Event.MOUSE_DOWN, y);
	// mouseDrag clamps y to between 0 and height minus DIVIDER and stores it as a fraction of the
	// height. The next layout turns that fraction back into the tree's height.
	drag(Event.MOUSE_DRAG, 100);
	drag(Event.MOUSE_UP, 100);
	assertEquals(100, tree.getSize().height);
	assertEquals(100 + KSLSplitterPanel.DIVIDER, splitter.getComponent(1).getY());
	// a press away from the divider moves nothing
	drag(Event.MOUSE_DOWN, 300);
	drag(Event.MOUSE_DRAG, 200);
	assertEquals(100, tree.getSize().height);
    }

    @Test
    public void resizeAppletLaysOutAgain() throws Exception
    {
	startExample();
	applet.resizeApplet(400, 300);
	assertEquals(400, applet.getSize().width);
	assertEquals(300, applet.getSize().height);
	assertEquals(400, tree.getSize().width);
	// The checkbox and the splitter share the applet's whole height between them.
	assertEquals(300, applet.checkbox1.getHeight() + splitter.getSize().height);
    }

    @Test
    public void namesBecomeURLs() throws Exception
    {
	URL base = new URL("http://localhost/site/");
	assertNull(Utilities.makeURL(base, ""));
	assertEquals("http://localhost/site/my%20doc.txt", Utilities.makeURL(base, "my doc.txt").toString());
	// Only the space changes; colons and backslashes pass through encode as they are.
	assertEquals("file:/\\\\host\\a%20b", Utilities.encode("file:/\\\\host\\a b"));
	assertEquals("a.txt", Utilities.addBase("", "a.txt"));
	// A "/" is added because the directory does not end with one.
	assertEquals("dir/sub/a.txt", Utilities.addBase("dir/sub", "a.txt"));
    }
}
