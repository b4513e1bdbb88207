/*
 * A label look-and-feel that draws its icon and text turned a quarter turn, either way round. The
 * preferred size is the unturned size with width and height swapped. Paint lays the label out in a
 * turned frame, then rotates a copy of the graphics so that layout appears turned on screen.
 */
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicLabelUI;

public class VerticalLabelUI extends BasicLabelUI {

public VerticalLabelUI(boolean clockwise) {
	super();
	Clockwise = clockwise;
}

@Override public Dimension getPreferredSize(JComponent c) {
	Dimension d = super.getPreferredSize(c);
	return new Dimension(d.height, d.width);
}

@Override public void paint(Graphics g, JComponent c) {
	JLabel label = (JLabel) c;
	String text = label.getText();
	Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
	if (icon == null && text == null)
		return;

	// lay the label out as if it were turned: its width and height swap
	Insets in = c.getInsets();
	int w = c.getWidth();
	int h = c.getHeight();
	// The layout box takes the turned dimensions, offset by the insets where the rotated axes
	// start: top and right when clockwise, bottom and left otherwise.
	Rectangle view = Clockwise
		? new Rectangle(in.top, in.right, h - in.top - in.bottom, w - in.left - in.right)
		: new Rectangle(in.bottom, in.left, h - in.top - in.bottom, w - in.left - in.right);
	Rectangle iconR = new Rectangle();
	Rectangle textR = new Rectangle();
	FontMetrics metrics = label.getFontMetrics(label.getFont());
	String clipped = SwingUtilities.layoutCompoundLabel(label, metrics, text, icon,
		label.getVerticalAlignment(), label.getHorizontalAlignment(),
		label.getVerticalTextPosition(), label.getHorizontalTextPosition(),
		view, iconR, textR, label.getIconTextGap());

	Graphics2D g2 = (Graphics2D) g.create();
	if (Clockwise) {
		// The origin moves to the top-right corner and turns a quarter clockwise, so local x runs
		// down the screen.
		g2.translate(w, 0);
		g2.rotate(Math.PI / 2);
	}
	else {
		g2.translate(0, h);
		g2.rotate(-Math.PI / 2);
	}
	if (icon != null)
		icon.paintIcon(c, g2, iconR.x, iconR.y);
	if (text != null) {
		int baseline = textR.y + metrics.getAscent();
		if (label.isEnabled())
			paintEnabledText(label, g2, clipped, textR.x, baseline);
		else
			paintDisabledText(label, g2, clipped, textR.x, baseline);
	}
	g2.dispose();
}

private boolean Clockwise;


}
