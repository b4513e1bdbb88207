/*
 * A transparent text field that draws a fixed image at its top-left corner beneath its text.
 */
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JTextField;

public class ImageTextField extends JTextField {

public ImageTextField(Image im) {
	super();
	this.setOpaque(false);
	image = im;
}

@Override protected void paintComponent(Graphics g) {
	g.drawImage(image, 0, 0, this);
	super.paintComponent(g);
}

private Image image;


}
