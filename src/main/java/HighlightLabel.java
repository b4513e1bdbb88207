/*
 * A transparent JLabel that first fills a rectangle of its colour behind exactly the width of its
 * text, then lets JLabel draw the text over it.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class HighlightLabel extends JLabel {

public HighlightLabel(Color col){
	super();
	this.setOpaque(false);
	Col = col;
}

public HighlightLabel(String text, Color col) {
	super(text);
	this.setOpaque(false);
	Col = col;
}

public HighlightLabel(String text, Color col, int horizontalAlignment){
	super(text, horizontalAlignment);
	this.setOpaque(false);
	Col = col;
}

@Override protected void paintComponent(Graphics g) {
	FontMetrics metrics = this.getToolkit().getFontMetrics(this.getFont());
	// The box always starts 2 pixels from the top, whatever the vertical alignment.
	int start_y = 2;
	int len = metrics.stringWidth(this.getText());
	// RIGHT puts the box against the right edge, CENTER halves the spare width (a width of 200 and
	// text of 120 give 40), and any other alignment starts at 0.
	int start_x = this.getHorizontalAlignment() == SwingConstants.RIGHT?this.getWidth() - len:this.getHorizontalAlignment() == SwingConstants.CENTER?(this.getWidth() - len) / 2:0;
	int height = metrics.getHeight();
	g.setColor(Col);
	g.fillRect(start_x, start_y, len, height);
	// Painting the fill first keeps the text on top of it.
	super.paintComponent(g);
}

private Color Col;


}
