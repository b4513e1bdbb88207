/**
 * Entry point: loads the native GATE_Database library, then constructs a Kiosk.
 */
public class StartPoint
{	
	public static void main(String[] args)
	{	
		System.loadLibrary("GATE_Database");
		Kiosk kiosk = new Kiosk();
	}
}
