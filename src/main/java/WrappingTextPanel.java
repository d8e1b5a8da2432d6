import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.TextArea;

//  Shows a text wrapped to the panel's width, with a vertical scroll bar
//  when it is longer than the panel.

final class WrappingTextPanel extends Panel
{
    private TextArea textArea =
	new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);

    public WrappingTextPanel()
    {
	setLayout(new BorderLayout(0,0));
	textArea.setEditable(false);
	add("Center", textArea);
    }

    public void setText(String text)
    {
	textArea.setText(text);
	textArea.setCaretPosition(0);
    }
}
