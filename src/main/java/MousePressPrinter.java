/*
 * A mouse listener that prints each mouse-press event to standard output and keeps a reference to
 * an EventPanel.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MousePressPrinter extends MouseAdapter {
final EventPanel eventPanel;
	MousePressPrinter(EventPanel eP) {
	eventPanel = eP;
	}

	@Override
		public void mousePressed(MouseEvent me) {
			System.out.println(me);
	}
}
