/*
 * A transparent combo box that draws its image unscaled at the top-left corner, then paints the
 * normal combo on top, using a basic UI whose arrow button is a plain button labelled "U".
 */
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class ImageComboBox extends JComboBox {

public ImageComboBox(Image im) {
	super();
	set_ui();
	setOpaque(false);
	image = im;
}

public ImageComboBox(Object[] items, Image im){
	super(items);
	set_ui();
	setOpaque(false);
	image = im;
}

public ImageComboBox(Vector<Object> items, Image im){
	super(items);
	set_ui();
	this.setOpaque(false);
	image = im;
}

/**
 * Replaces the look-and-feel UI; each constructor calls this before setOpaque(false).
 */
private void set_ui(){
	this.setUI(new BasicComboBoxUI() {
	    @Override protected JButton createArrowButton() {
	        return new JButton("U");
	    }
	});
}

@Override protected void paintComponent(Graphics g) {
	g.drawImage(image, 0, 0, this);
	super.paintComponent(g);
}

private Image image;


}
