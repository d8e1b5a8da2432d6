import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

//  A panel that shows one component above another, with a divider
//  between them that the user drags to move the split. The bottom
//  component can be hidden, giving the top one the whole panel.

final class KSLSplitterPanel extends Panel
{
    static final int DIVIDER = 6;	// height of the divider

    private Component top;
    private Component bottom;
    private boolean bottomShown;
    private double split = 0.6;		// the divider's place, a part of the height
    private boolean dragging = false;

    public KSLSplitterPanel(Component top, Component bottom, boolean showBottom)
    {
	this.top = top;
	this.bottom = bottom;
	bottomShown = showBottom;
	setLayout(null);
	add(top);
	add(bottom);
    }

    public void showBottomPanel()
    {
	bottomShown = true;
	relayout();
    }

    public void hideBottomPanel()
    {
	bottomShown = false;
	relayout();
    }

    // Lays out this panel and the components inside it again at once.
    private void relayout()
    {
	invalidate();
	validate();
	repaint();
    }

    private int dividerY()
    {
	return (int) (getSize().height * split);
    }

    public void layout()
    {
	int width = getSize().width;
	int height = getSize().height;
	bottom.setVisible(bottomShown);
	if (bottomShown)
	{
	    int y = dividerY();
	    top.setBounds(0, 0, width, y);
	    bottom.setBounds(0, y + DIVIDER, width, height - y - DIVIDER);
	}
	else
	    top.setBounds(0, 0, width, height);
    }

    public void paint(Graphics g)
    {
	if (bottomShown)
	{
	    g.setColor(Color.lightGray);
	    g.fill3DRect(0, dividerY(), getSize().width, DIVIDER, true);
	}
    }

    // Only a drag of the divider itself is taken; events of the
    // components inside pass on to the parent.
    public boolean mouseDown(Event event, int x, int y)
    {
	dragging = event.target == this && bottomShown
	    && y >= dividerY() && y < dividerY() + DIVIDER;
	return dragging;
    }

    public boolean mouseDrag(Event event, int x, int y)
    {
	if (!dragging)
	    return false;
	int height = getSize().height;
	if (height > DIVIDER)
	    split = Math.max(0, Math.min(height - DIVIDER, y)) / (double) height;
	relayout();
	return true;
    }

    public boolean mouseUp(Event event, int x, int y)
    {
	boolean wasDragging = dragging;
	dragging = false;
	return wasDragging;
    }
}
