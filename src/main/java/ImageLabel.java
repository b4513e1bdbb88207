/*
 * A transparent JLabel that draws its image unscaled at the top-left corner, then paints the
 * label's own text and icon over it.
 */
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;

public class ImageLabel extends JLabel {

public ImageLabel(Image im) {
	super();
	this.setOpaque(false);
	image = im;
}

public ImageLabel(String text, Image im) {
	super(text);
	this.setOpaque(false);
	image = im;
}

public ImageLabel(String text, Image im, int horizontalAlignment){
	super(text, horizontalAlignment);
	this.setOpaque(false);
	image = im;
}

@Override protected void paintComponent(Graphics g) {
	g.drawImage(image, 0, 0, this);
	super.paintComponent(g);
}

private Image image;


}
