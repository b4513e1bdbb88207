import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EventPanelClosure4 extends MouseAdapter {
final EventPanel eventPanel;
	EventPanelClosure4(EventPanel eP) {
	eventPanel = eP;
	}

	@Override
		public void mousePressed(MouseEvent me) {
			System.out.println(me);
	}
}
