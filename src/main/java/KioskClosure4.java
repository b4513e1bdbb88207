import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

class KioskClosure4 extends  BasicComboBoxUI
{
	final Kiosk kiosk;
	
	KioskClosure4(Kiosk kiosk) {
		this.kiosk = kiosk;
	}

	@Override
	protected JButton createArrowButton() 
	{
				
		JButton but = new JButton(Kiosk.but_sel_box_01);
		
		but.setBorder(null);
		but.setContentAreaFilled(false);
		but.setRolloverEnabled(true);
		but.setRolloverIcon( Kiosk.but_sel_box_02 );
		but.setPressedIcon( Kiosk.but_sel_box_03 );
		but.setSelectedIcon( Kiosk.but_sel_box_01 );	

		return but;
	} // end protected JButton createArrowButton()

} // end class KioskClosure4 extends BasicComboBoxUI
