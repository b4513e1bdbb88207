/*
 * A combo box look that replaces the drop-down arrow with a borderless image button. Its icons,
 * all held statically by Kiosk, change on rollover and when pressed.
 */
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

class SelectBoxUI extends  BasicComboBoxUI
{
	final Kiosk kiosk;
	
	SelectBoxUI(Kiosk kiosk) {
		this.kiosk = kiosk;
	}

	@Override
	protected JButton createArrowButton() 
	{
				
		JButton but = new JButton(Kiosk.but_sel_box_01);
		
		but.setBorder(null);
		// With no content fill, only the icon is painted, without the default button background.
		but.setContentAreaFilled(false);
		but.setRolloverEnabled(true);
		but.setRolloverIcon( Kiosk.but_sel_box_02 );
		but.setPressedIcon( Kiosk.but_sel_box_03 );
		but.setSelectedIcon( Kiosk.but_sel_box_01 );	

		return but;
	} // end protected JButton createArrowButton()

} // end class SelectBoxUI extends BasicComboBoxUI
