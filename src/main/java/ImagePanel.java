/*
 * A transparent panel with no layout manager that draws a fixed image behind its normal painting.
 */
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {

public ImagePanel(Image im) {
	super(null);
	this.setOpaque(false);
	image = im;
}

@Override protected void paintComponent(Graphics g) {
	g.drawImage(image, 0, 0, this);
	super.paintComponent(g);
}

private Image image;


}
