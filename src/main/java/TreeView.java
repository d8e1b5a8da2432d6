import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.net.URL;
import java.util.Vector;

//  The view of the table of contents: one row for each visible TreeNode,
//  indented by depth, with an open/close marker, its image and its text.
//  A click on the marker opens or closes the node, a click on the row
//  selects it (LIST_SELECT) and a double-click asks for its page (ACTION_EVENT).

final class TreeView extends Panel
{
    static final int ROW = 20;		// height of a row
    static final int INDENT = 16;	// width of a level, and of the marker
    static final int IMAGE = 16;	// images are drawn this size

    private Applet applet;
    private TreeNode root;
    private TreeNode selected;
    private Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL);

    public TreeView(Applet applet)
    {
	this.applet = applet;
	setLayout(new BorderLayout(0,0));
	add("East", scrollbar);
    }

    public Applet getApplet()
    {
	return applet;
    }

    public Image getImage(URL url)
    {
	if (url == null)
	    return null;
	return applet.getImage(url);
    }

    public TreeNode getSelectedNode()
    {
	return selected;
    }

    public void addRoot(TreeNode node)
    {
	root = node;
	node.setDepth(0);
	repaint();
    }

    // how == 1: node becomes the next sibling of relative.
    // how == 0: node becomes the last child of relative.
    public void insert(TreeNode node, TreeNode relative, int how)
    {
	if (how == 1)
	{
	    node.parent = relative.parent;
	    node.sibling = relative.sibling;
	    relative.sibling = node;
	    node.setDepth(relative.getDepth());
	}
	else
	{
	    node.parent = relative;
	    if (relative.child == null)
		relative.child = node;
	    else
	    {
		TreeNode last = relative.child;
		while (last.sibling != null)
		    last = last.sibling;
		last.sibling = node;
	    }
	    node.setDepth(relative.getDepth() + 1);
	}
	repaint();
    }

    // The rows that show: each node of a chain, then its children if it is expanded.
    Vector visibleNodes()
    {
	Vector rows = new Vector();
	addVisible(root, rows);
	return rows;
    }

    private void addVisible(TreeNode node, Vector rows)
    {
	for (; node != null; node = node.sibling)
	{
	    rows.addElement(node);
	    if (node.isExpanded())
		addVisible(node.child, rows);
	}
    }

    public void paint(Graphics g)
    {
	Vector rows = visibleNodes();
	int shown = Math.max(1, getSize().height / ROW);
	scrollbar.setValues(scrollbar.getValue(), shown, 0, Math.max(shown, rows.size()));
	int first = scrollbar.getValue();
	int width = getSize().width - scrollbar.getSize().width;
	for (int i = first; i < rows.size(); i++)
	{
	    TreeNode node = (TreeNode) rows.elementAt(i);
	    int y = (i - first) * ROW;
	    int x = node.getDepth() * INDENT;
	    if (node == selected)
	    {
		g.setColor(new Color(204, 204, 255));
		g.fillRect(0, y, width, ROW);
	    }
	    g.setColor(Color.black);
	    if (node.isExpandable())
	    {
		// a box with "-" when open, "+" when closed
		int m = y + (ROW - 9) / 2;
		g.drawRect(x + 3, m, 8, 8);
		g.drawLine(x + 5, m + 4, x + 9, m + 4);
		if (!node.isExpanded())
		    g.drawLine(x + 7, m + 2, x + 7, m + 6);
	    }
	    x += INDENT;
	    if (node.getImage() != null)
	    {
		g.drawImage(node.getImage(), x, y + (ROW - IMAGE) / 2, IMAGE, IMAGE, this);
		x += IMAGE + 4;
	    }
	    g.drawString(node.getText(), x, y + ROW - 6);
	}
    }

    public boolean mouseDown(Event event, int x, int y)
    {
	Vector rows = visibleNodes();
	int i = y / ROW + scrollbar.getValue();
	if (i >= rows.size())
	    return false;
	TreeNode node = (TreeNode) rows.elementAt(i);
	int marker = node.getDepth() * INDENT;
	if (node.isExpandable() && x >= marker && x < marker + INDENT)
	{
	    node.toggle(this);
	    repaint();
	    return true;
	}
	selected = node;
	repaint();
	if (event.clickCount == 2)
	    postEvent(new Event(this, Event.ACTION_EVENT, node));
	else
	    postEvent(new Event(this, Event.LIST_SELECT, node));
	return true;
    }

    public boolean handleEvent(Event event)
    {
	if (event.target == scrollbar)
	{
	    repaint();
	    return true;
	}
	return super.handleEvent(event);
    }
}
