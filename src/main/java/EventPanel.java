/*
 * Builds and drives a Swing checkout screen: a scrollable list of at most four ticket rows with
 * add (+) buttons and up/down arrows, tax, subtotal and total labels, and input groups for cash,
 * debit card and credit card payment, plus print, clear, try-again and history buttons. Every
 * button and entry field reports to the Instance passed to the constructor as its action listener,
 * and that object reads the entries back through the getters here and switches screens through the
 * show_*, set_process_mode and clear methods. The constructor fills event_panel through
 * paint_events and lays out everything else at fixed pixel positions on a null layout, with most
 * payment controls hidden at first. Row components are kept in parallel vectors indexed by visible
 * row, so update can rewrite one row's quantity and total in place, while rebuild removes and
 * recreates them all.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class EventPanel extends JPanel
{
    /**
     * Icons are loaded once for the class from paths relative to the working directory; many
     * component bounds below take their width and height from these icons, so the images decide
     * the size of each button and field.
     */
    private static final ImageIcon		bg_ticket_info = new ImageIcon("G/Bg_Ticket_Info.png");
	private static final ImageIcon		but_add_01 = new ImageIcon("G/But_+_01.png");
	private static final ImageIcon		but_add_03 = new ImageIcon("G/But_+_02.png");
	private static final ImageIcon		but_cancel_01 = new ImageIcon("G/But_Cancel_01.png");
	private static final ImageIcon		but_cancel_02 = new ImageIcon("G/But_Cancel_02.png");
	private static final ImageIcon		but_cancel_03 = new ImageIcon("G/But_Cancel_03.png");
	private static final ImageIcon		but_cash_01 = new ImageIcon("G/But_Cash_01.png");
	private static final ImageIcon		but_cash_02 = new ImageIcon("G/But_Cash_02.png");
	private static final ImageIcon		but_cash_03 = new ImageIcon("G/But_Cash_03.png");
	private static final ImageIcon		but_debit_01 = new ImageIcon("G/But_Debit_01.png");
	private static final ImageIcon		but_debit_02 = new ImageIcon("G/But_Debit_02.png");
	private static final ImageIcon		but_debit_03 = new ImageIcon("G/But_Debit_03.png");
	private static final ImageIcon		but_CC_01 = new ImageIcon("G/But_CC_01.png");
	private static final ImageIcon		but_CC_02 = new ImageIcon("G/But_CC_02.png");
	private static final ImageIcon		but_CC_03 = new ImageIcon("G/But_CC_03.png");
	private static final ImageIcon		but_Process_01 = new ImageIcon("G/But_ProcessII_01.png");
	private static final ImageIcon		but_Process_02 = new ImageIcon("G/But_ProcessII_02.png");
	private static final ImageIcon		but_Process_03 = new ImageIcon("G/But_ProcessII_03.png");
	private static final ImageIcon		but_go_01 = new ImageIcon("G/But_Go_01.png");
	private static final ImageIcon		but_go_02 = new ImageIcon("G/But_Go_02.png");
	private static final ImageIcon		but_go_03 = new ImageIcon("G/But_Go_03.png");
	private static final ImageIcon		but_print_01 = new ImageIcon("G/But_Print_01b.png");
	private static final ImageIcon		but_print_02 = new ImageIcon("G/But_Print_02b.png");
	private static final ImageIcon		but_print_03 = new ImageIcon("G/But_Print_03b.png");
	private static final ImageIcon		but_history_01 = new ImageIcon("G/But_H_History_01.png");
	private static final ImageIcon		but_history_02 = new ImageIcon("G/But_H_History_02.png");
	private static final ImageIcon		but_history_03 = new ImageIcon("G/But_H_History_03.png");
	private static final ImageIcon		but_try_again_01 = new ImageIcon("G/But_Try_Another_CC_01.png");
	private static final ImageIcon		but_try_again_02 = new ImageIcon("G/But_Try_Another_CC_02.png");
	private static final ImageIcon		but_try_again_03 = new ImageIcon("G/But_Try_Another_CC_03.png");
	private static final ImageIcon		but_cancel_trans_01 = new ImageIcon("G/But_Cancel_Trans_01.png");
	private static final ImageIcon		but_cancel_trans_02 = new ImageIcon("G/But_Cancel_Trans_02.png");
	private static final ImageIcon		but_cancel_trans_03 = new ImageIcon("G/But_Cancel_Trans_03.png");
	private static final ImageIcon		word_given = new ImageIcon("G/Word_First_Name.png");
	private static final ImageIcon		word_surname = new ImageIcon("G/Word_Last_Name.png");
	private static final ImageIcon		word_cardnum = new ImageIcon("G/Word_CC_Number.png");
	private static final ImageIcon		word_cvv = new ImageIcon("G/Word_cvv.png");
	private static final ImageIcon		field_first = new ImageIcon("G/Field_CC_First_Last_and_Number.png");
	private static final ImageIcon		field_last = new ImageIcon("G/Field_CC_First_Last_and_Number.png");
	private static final ImageIcon		field_number = new ImageIcon("G/Field_CC_First_Last_and_Number.png");
	private static final ImageIcon		word_month = new ImageIcon("G/Word_Month.png");
	private static final ImageIcon		word_year = new ImageIcon("G/Word_Year.png");
	private static final ImageIcon		field_cvv = new ImageIcon("G/Field_Box_No.png");
	private static final ImageIcon		field_month = new ImageIcon("G/Field_Month_Year.png");
	private static final ImageIcon		field_year = new ImageIcon("G/Field_Month_Year.png");
	private static final ImageIcon		word_change = new ImageIcon("G/Word_Change.png");
	private static final ImageIcon		field_cash = new ImageIcon("G/Field_Cash.png");
	private static final ImageIcon		word_amount = new ImageIcon("G/Word_Amount.png");
	private static final ImageIcon		field_debitcard = new ImageIcon("G/Field_Cash.png");
	private static final ImageIcon		debitcard_word_amount = new ImageIcon("G/Word_Amount.png");
	private static final ImageIcon		but_arrow_down_01 = new ImageIcon("G/But_Arrow_Down_01.png");
	private static final ImageIcon		but_arrow_down_03 = new ImageIcon("G/But_Arrow_Down_02.png");
	private static final ImageIcon		but_arrow_up_01 = new ImageIcon("G/But_Arrow_Up_01.png");
	private static final ImageIcon		but_arrow_up_03 = new ImageIcon("G/But_Arrow_Up_02.png");
	private static final ImageIcon		but_sel_box_01 = new ImageIcon("G/Sel_box_01.png");
	private static final ImageIcon		but_sel_box_02 = new ImageIcon("G/Sel_box_02.png");
	private static final ImageIcon		but_sel_box_03 = new ImageIcon("G/Sel_box_03.png");
	private static final ImageIcon		barcode_image_text = new ImageIcon("G/barcode.png");
	private static final ImageIcon		field_ticket_no = new ImageIcon("G/Field_Ticket_No.png");

	/**
	 * Parallel per-row lists: entry k of Buttons, Quants, Names, Descriptions, Prices and Totals
	 * belongs to the k-th visible row (0 to 3), and paint_events appends to all six in the same
	 * loop pass, so their sizes always match.
	 */
	Vector<JButton> Buttons;
	/**
	 * Separator strips between rows; paint_events draws none above the first row, so this list
	 * holds one fewer entry than Buttons when any rows exist.
	 */
	Vector<JPanel>  Lines;
	Vector<JLabel> Quants;
	Vector<JLabel> Names;
	Vector<JLabel> Descriptions;
	Vector<JLabel> Prices;
	Vector<JLabel> Totals;

	JPanel event_panel; 	  // Scrollable panel list  (no image).

	JLabel subtotal_text;          // "Subtotal:"        (left hand side)
	JLabel subtotal;               // Total subtotal     (e.g. $ 40.07)  (right hand side)
	/**
	 * Index i in tax_texts and Taxes corresponds to INSTANCE.GetTaxId(i); update walks
	 * Taxes.size(), so the number of tax rows created in the constructor is the number it
	 * refreshes.
	 */
	Vector<JLabel> tax_texts;          // Tax name text      (left hand side)
	Vector<JLabel> Taxes;              // Various taxes      (right hand side)
	JLabel total_text;          // "Total:"           (left hand side)
	JLabel total;               // Total amount       (right hand side)

	JButton reset;              // Reset button
	JButton process;            // Credit Card button

	JButton go;                 // Go! button

	// Credit card panel
	JTextField card_swipe;      // Credit Card data field (text only, no image)
	JLabel given_name_text;     // "First Name" text
	JLabel surname_name_text;   // "Last Name" text
	JTextField card_given;      // Credit Card First Name
	JTextField card_surname;    // Credit Card Last Name
	JLabel card_num_text;       // "Number" text
	JTextField card_num;        // Credit Card Number
	JLabel card_cvv_text;       // "CVV" text
	JTextField card_cvv;        // Credit Card CVV
	JLabel exp_month_text;      // "Month" text
	JComboBox exp_month;        // Credit Card Expiration Month
	JLabel exp_year_text;       // "Year" text
	JComboBox exp_year;         // Credit Card Expiration Year

	// Cash panel
	JButton cash;               // "Cash" button
	JLabel cash_label;          // "Amount" text
	JLabel debitcard_label;     // "Amount" text (for debitcard)
	JTextField debitcard_amount;  // Amount field input (for debitcard)
	JTextField cash_amount;     // Amount field input
	JLabel change_label;        // "Change" text
	JLabel change_amount;       // change (dollars and cents)
	JLabel debit_amount;        // amount sent to card reader
	
	JButton print_button;       // Confirmation print button
	JButton clear_button;       // Clear button

	JButton try_again_button;

	JButton up_arrow;
	JButton down_arrow;

	JButton history;            // History button

	JButton debitcard;           // "DEBITCARD" button

	JPanel event_pane;          // Top Panel, background canvas

	/**
	 * Pattern "$ 0.00" gives two decimals and at least one integer digit: 5 becomes "$ 5.00", 0.5
	 * becomes "$ 0.50", and -3 becomes "-$ 3.00".
	 */
	DecimalFormat df;           // For financial data

	/**
	 * item_barcode can be configured here even though it is declared at the end of the class,
	 * because instance field initializers run before the constructor body.
	 */
	public EventPanel( Instance INSTANCE )
	{
		// ---------- ITEM BARCODE TEXT FIELD: ----------------------------------------
		Font item_barcode_font = new Font(null, Font.BOLD, 18);
		item_barcode.setFont( item_barcode_font );
		item_barcode.setBorder( new EmptyBorder( new Insets(3,3,3,3) ) );
		// An x of 6500 puts the field outside the panel's drawn area; it also starts disabled and
		// hidden, and clear() is what enables, shows and empties it, while Enter in it sends
		// BARCODE_SCANNED to INSTANCE.
		item_barcode.setBounds( 6500, 485, field_ticket_no.getIconWidth(), field_ticket_no.getIconHeight() );
		item_barcode.setEnabled( false );
		item_barcode.setVisible( false );
		item_barcode.requestFocus();
		item_barcode.setActionCommand( "BARCODE_SCANNED" );
		item_barcode.addActionListener( INSTANCE );
		add( item_barcode );

		// -----------------------------------------------------------------------

		// Make the interface panel 'transparent' (i.e. do not erase the background)
		setOpaque( false );

		df = new DecimalFormat("$ 0.00");

		// Vectors associated with the event list scrollpane:
		Buttons = new Vector<JButton>();
		Lines  = new Vector<JPanel>();
		Quants  = new Vector<JLabel>();
		Names   = new Vector<JLabel>();
		Descriptions = new Vector<JLabel>();
		Prices  = new Vector<JLabel>();
		Totals  = new Vector<JLabel>();

		tax_texts = new Vector<JLabel>();
		Taxes = new Vector<JLabel>();

		//------------------------------------------------------------
		// 'This Panel'
		this.setLayout( null );

		event_panel = new JPanel( null ); // Panel containing events (prices, buttons, etc.)
		// Height grows with the row count at 94 pixels per row, e.g. 3 rows give 282; rebuild
		// later changes only the preferred size, not these bounds.
		event_panel.setPreferredSize(new Dimension(950,INSTANCE.GetRows()*94));
		event_panel.setBounds( 0, 0, 950, INSTANCE.GetRows()*94 );		
		event_panel.setOpaque( false );

		// Paint in the scrollable event panel:
		paint_events(INSTANCE);

		//-------------------------------------------------------
		// Top panel (with backround image)
		event_pane = new ImagePanel(bg_ticket_info.getImage());
		event_pane.setBorder( null );
		event_pane.add( event_panel );
		event_pane.setBounds( 0, 0, bg_ticket_info.getIconWidth(), bg_ticket_info.getIconHeight() );
		event_pane.setOpaque( false );
		this.add( event_pane );

		//-------------------------------------------------------
		// 'Bottom Half' distinct from 'top' panel
		double total_amt = INSTANCE.GetTotal();
		double subtotal_amt = total_amt;
		double tax_total = 0.00;
		// Fixed at one, so only the tax for GetTaxId(0) gets a row; each further tax would sit 30
		// pixels lower (431, 461, ...) in the gap between the subtotal at y 401 and the total at y
		// 501.
		int num_taxes = 1;
		for( int i=0; i<num_taxes; i++ )
		{
			// --- Tax #i ---
			JLabel tax_text = new JLabel( INSTANCE.GetTaxName(INSTANCE.GetTaxId( i ) )+":", JLabel.RIGHT );
			Font tax_text_font = new Font("Tahoma", Font.PLAIN,30);
			tax_text.setFont( tax_text_font );
			tax_text.setForeground( new Color(51,51,51) );
			// Label column at x 533 and value column at x 678, the same columns used for the
			// subtotal and total lines.
			tax_text.setBounds(533, 431+i*30, 140, 30);
			tax_texts.add( tax_text );
			this.add( tax_texts.lastElement());
			double tax_amount = INSTANCE.GetTaxTotal(INSTANCE.GetTaxId( i ) );
			tax_total += tax_amount;
			subtotal_amt -= tax_amount;
			JLabel tax = new JLabel( df.format(tax_amount), JLabel.RIGHT );
			Font tax_font = new Font("Tahoma", Font.PLAIN,30);
			tax.setFont( tax_text_font );
			tax.setForeground( new Color(51,51,51) );
			tax.setBounds(678, 431+i*30, 130, 30);
			Taxes.add( tax );
			this.add( Taxes.lastElement());
		}

		// --- Subtotal ---
		subtotal_text = new JLabel( "Subtotal:", JLabel.RIGHT );
		Font subtotal_text_font = new Font("Tahoma", Font.PLAIN,30);
		subtotal_text.setFont( subtotal_text_font );
		subtotal_text.setForeground( new Color(51,51,51) );
		subtotal_text.setBounds(533, 401, 140, 30);
		this.add( subtotal_text );
		subtotal = new JLabel( df.format(subtotal_amt), JLabel.RIGHT );
		Font subtotal_font = new Font("Tahoma", Font.PLAIN,30);
		subtotal.setFont( subtotal_font );
		subtotal.setForeground( new Color(51,51,51) );
		subtotal.setBounds(678, 401, 130, 30);
		this.add( subtotal );

		// --- Total ---
		total_text = new JLabel( "Total:", JLabel.RIGHT );
		Font total_text_font = new Font("Tahoma", Font.PLAIN,30);
		total_text.setFont( total_text_font );
		total_text.setForeground( new Color(51,51,51) );
		total_text.setBounds(533, 501, 140, 30);
		this.add( total_text );
		total = new JLabel( df.format(total_amt), JLabel.RIGHT );
		Font total_font = new Font("Tahoma", Font.PLAIN,30);
		total.setFont( total_font );
		// The total is the only summary figure drawn in dark red; the subtotal and tax figures
		// stay dark grey.
		total.setForeground( new Color(153,0,0) );
		total.setBounds(678, 501, 130, 30);
		this.add( total );

		// --- Reset ---
		reset = new JButton(but_cancel_01);
		reset.setBorder( null );
		reset.setContentAreaFilled( false );
		reset.setRolloverEnabled( true );
		reset.setRolloverIcon( but_cancel_02 );
		reset.setPressedIcon( but_cancel_03 );
		reset.setSelectedIcon( but_cancel_01 );
		reset.setActionCommand( "RESET" );
		reset.addActionListener( INSTANCE );
		reset.setBounds( 821, 479, reset.getIcon().getIconWidth(), reset.getIcon().getIconHeight());
		this.add( reset );

		// --- Process Credit Card Button ---
		String cc_label = Interaction.GetConfig("CREDITCARD_BUTTON_LABEL");
		if( cc_label.compareTo("PROCESS") == 0 ) // instead of 'CREDIT CARD'
		{
			process = new JButton(but_Process_01);
			process.setBorder( null );
			process.setContentAreaFilled( false );
			process.setRolloverEnabled( true );
			process.setRolloverIcon( but_Process_02 );
			process.setPressedIcon( but_Process_03 );
			process.setSelectedIcon( but_Process_01 );
			process.setActionCommand( "CREDIT_CARD" );
			process.addActionListener( INSTANCE );
			process.setBounds( 230, 403, process.getIcon().getIconWidth(), process.getIcon().getIconHeight());
			this.add( process );
		}
		else // (create 'Credit Card' button)
		{
			process = new JButton(but_CC_01);
			process.setBorder( null );
			process.setContentAreaFilled( false );
			process.setRolloverEnabled( true );
			process.setRolloverIcon( but_CC_02 );
			process.setPressedIcon( but_CC_03 );
			process.setSelectedIcon( but_CC_01 );
			process.setActionCommand( "CREDIT_CARD" );
			process.addActionListener( INSTANCE );
			process.setBounds( 230, 403, process.getIcon().getIconWidth(), process.getIcon().getIconHeight());
			this.add( process );
		}

		// --- Credit Card panel ---
		card_swipe = new JTextField();
		card_swipe.setActionCommand( "SWIPE" );
		card_swipe.addActionListener( INSTANCE );
		Font card_swipe_font = new Font( null, Font.BOLD, 18 );
		card_swipe.setFont( card_swipe_font );
		card_swipe.setBounds( -200, -200, 200, 30 );
		card_swipe.setEnabled( false );
		this.add( card_swipe );

		// The whole credit-card entry group (name, number, CVV and expiry) is created hidden and
		// disabled; show_card_info reveals and fills it, and clear hides and empties it again.
		given_name_text = new JLabel( word_given );
		given_name_text.setBounds( 0, 399, word_given.getIconWidth(), word_given.getIconHeight() );
		given_name_text.setVisible( false );
		this.add( given_name_text );

		surname_name_text = new JLabel( word_surname );
		surname_name_text.setBounds( 250, 399, word_surname.getIconWidth(), word_surname.getIconHeight() );
		surname_name_text.setVisible( false );
		this.add( surname_name_text );

		card_given = new ImageTextField( field_first.getImage() );
		Font card_given_font = new Font( null, Font.BOLD, 18 );
		card_given.setFont( card_given_font );
		card_given.setBorder( new EmptyBorder( new Insets(3,3,3,3) ) );
		card_given.setBounds( 0,   416, field_first.getIconWidth(), field_first.getIconHeight() );
		card_given.setEnabled( false );
		card_given.setVisible( false );
		this.add( card_given );

		card_surname = new ImageTextField( field_last.getImage() );
		Font card_surname_font = new Font( null, Font.BOLD, 18 );
		card_surname.setFont( card_surname_font );
		card_surname.setBorder( new EmptyBorder( new Insets(3,3,3,3) ) );
		card_surname.setBounds( 250, 416, field_last.getIconWidth(), field_last.getIconHeight() );
		card_surname.setEnabled( false );
		card_surname.setVisible( false );
		this.add( card_surname );

		card_num_text = new JLabel( word_cardnum );
		Font card_num_text_font = new Font( null, Font.BOLD, 18 );
		card_num_text.setFont( card_num_text_font );
		card_num_text.setBounds( 0, 474, word_cardnum.getIconWidth(), word_cardnum.getIconHeight() );
		card_num_text.setVisible( false );
		this.add( card_num_text );

		card_num = new ImageTextField( field_number.getImage() );
		Font card_num_font = new Font( null, Font.BOLD, 18 );
		card_num.setFont( card_num_font );
		card_num.setBorder( new EmptyBorder( new Insets(3,3,3,3) ) );
		card_num.setBounds( 0, 492, field_number.getIconWidth(), field_number.getIconHeight() );
		card_num.setEnabled( false );
		card_num.setVisible( false );
		this.add( card_num );

		card_cvv_text = new JLabel( word_cvv );
		Font card_cvv_text_font = new Font( null, Font.BOLD, 18 );
		card_cvv_text.setFont( card_cvv_text_font );
		card_cvv_text.setBounds( 420, 474, word_cvv.getIconWidth(), word_cvv.getIconHeight() );
		card_cvv_text.setVisible( false );
		this.add( card_cvv_text );

		card_cvv = new ImageTextField( field_cvv.getImage() );
		Font cvv_font = new Font( null, Font.BOLD, 18 );
		card_cvv.setFont( cvv_font );
		card_cvv.setBorder( new EmptyBorder( new Insets(3,3,3,3) ) );
		card_cvv.setBounds( 420, 492, field_cvv.getIconWidth(), field_cvv.getIconHeight() );
		card_cvv.setEnabled( false );
		card_cvv.setVisible( false );
		this.add( card_cvv );

		exp_month_text = new JLabel( word_month );
		exp_month_text.setBounds( 250, 475, word_month.getIconWidth(), word_month.getIconHeight() );
		exp_month_text.setVisible( false );
		this.add( exp_month_text );

		exp_year_text = new JLabel( word_year );
		exp_year_text.setBounds( 339, 475, word_year.getIconWidth(), word_year.getIconHeight() );
		exp_year_text.setVisible( false );
		this.add( exp_year_text );

		// Two-digit strings let show_card_info select the month directly from the first two
		// characters of an MMYY expiry and let clear reset to "01".
		exp_month = new JComboBox( new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" } );
		Font exp_month_font = new Font( null, Font.BOLD, 18 );
		exp_month.setForeground( new Color(51,51,51) );
		exp_month.setFont( exp_month_font );
		exp_month.setBounds( 250, 492, 70, 39 );
		exp_month.setBorder( new LineBorder( new Color(115,153,210), 2 ) );
		exp_month.setBackground( Color.WHITE );
		exp_month.setEnabled( false );
		exp_month.setVisible( false );
		exp_month.setMaximumRowCount( 12 );

		// Replace the default arrow button with the image button
		exp_month.setUI( new BasicComboBoxUI()
		{
			protected JButton createArrowButton()
			{
				JButton but = new JButton( but_sel_box_01 );
				but.setBorder( null );
				but.setContentAreaFilled( false );
				but.setRolloverEnabled( true );
				but.setRolloverIcon( but_sel_box_02 );
				but.setPressedIcon( but_sel_box_03 );
				but.setSelectedIcon( but_sel_box_01 );
				return but;
			}
		} );
		this.add( exp_month );

		// The year list holds twelve consecutive two-digit years from config YEAR minus 2000, e.g.
		// YEAR=2024 gives "24" through "35"; any exception while reading or parsing keeps the
		// default 11, giving "11" through "22".
		int ye = 11;
		try{ 
			ye = Integer.parseInt(Interaction.GetConfig("YEAR"))-2000;
		}
		catch(Exception e){}

		String []years = new String[12];
		for( int i=0; i<12; i++ ){
			years[i] = Integer.toString(ye+i);
		}

		exp_year = new JComboBox( years );
		Font exp_year_font = new Font( null, Font.BOLD, 18 );
		exp_year.setForeground( new Color(51,51,51) );
		exp_year.setFont( exp_year_font );
		exp_year.setBounds( 339, 492, 70, 39 );
		exp_year.setBorder( new LineBorder( new Color(115,153,210), 2 ) );
		exp_year.setBackground( Color.WHITE );
		exp_year.setEnabled( false );
		exp_year.setVisible( false );
		exp_year.setMaximumRowCount( 12 );

		exp_year.setUI( new BasicComboBoxUI()
		{
			protected JButton createArrowButton()
			{
				JButton but = new JButton( but_sel_box_01 );
				but.setBorder( null );
				but.setContentAreaFilled( false );
				but.setRolloverEnabled( true );
				but.setRolloverIcon( but_sel_box_02 );
				but.setPressedIcon( but_sel_box_03 );
				but.setSelectedIcon( but_sel_box_01 );
				return but;
			}
		} );
		this.add( exp_year );

		// --- Debit Card Mode ---
		String enable_debitcard = Interaction.GetConfig("ENABLE_DEBIT_CARD_TRANSACTIONS");
		if( enable_debitcard.compareTo("1") == 0 )
		{
			debitcard = new JButton(but_debit_01);
			debitcard.setBorder( null );
			debitcard.setContentAreaFilled( false );
			debitcard.setRolloverEnabled( true );
			debitcard.setRolloverIcon( but_debit_02 );
			debitcard.setPressedIcon( but_debit_03 );
			debitcard.setSelectedIcon( but_debit_01 );
			debitcard.setActionCommand( "DEBITCARD" );
			debitcard.addActionListener( INSTANCE );
			// The Debit button, like Cash and History, is shown and usable only when Kiosk is in
			// BOXOFFICE mode.
			debitcard.setEnabled( Kiosk.GetMode() == Kiosk.BOXOFFICE);
			debitcard.setVisible( Kiosk.GetMode() == Kiosk.BOXOFFICE);
			debitcard.setBounds( 0, 479, debitcard.getIcon().getIconWidth(), debitcard.getIcon().getIconHeight() );
			this.add( debitcard );

			// Debit label, amount field and amount label reuse the exact bounds of cash_label,
			// cash_amount and change_amount, so the show_* methods keep at most one of the two
			// groups visible at a time.
			debitcard_label = new JLabel( debitcard_word_amount );
			debitcard_label.setBounds( 2, 425, debitcard_word_amount.getIconWidth(), debitcard_word_amount.getIconHeight() );
			debitcard_label.setEnabled( false );
			debitcard_label.setVisible( false );
			this.add( debitcard_label );

			debitcard_amount = new ImageTextField( field_debitcard.getImage() );
			Font debitcard_amount_font = new Font( null, Font.BOLD, 30 );
			debitcard_amount.setFont( debitcard_amount_font );
			debitcard_amount.setBounds( 150, 403, field_debitcard.getIconWidth(), field_debitcard.getIconHeight() );
			debitcard_amount.setBorder( new EmptyBorder( new Insets(3,3,3,3) ) ); // make image 'visible'
			debitcard_amount.setEnabled( false );
			debitcard_amount.setVisible( false );
			debitcard_amount.setActionCommand( "DEBITCARD_ENTERED" );
			debitcard_amount.addActionListener( INSTANCE );
			// Enter sends DEBITCARD_ENTERED, and INSTANCE is also the key listener, so any
			// per-keystroke handling of the amount happens there.
			debitcard_amount.addKeyListener( INSTANCE );
			this.add( debitcard_amount );

			debit_amount = new JLabel( df.format(0.0), JLabel.LEFT );
			Font debit_amount_font = new Font("Tahoma", Font.PLAIN, 30);
			debit_amount.setFont( debit_amount_font );
			debit_amount.setForeground( new Color(153,0,0) );
			debit_amount.setBounds( 150, 506, 150, 30 );
			debit_amount.setEnabled( false );
			debit_amount.setVisible( false );
			this.add( debit_amount );
		}
		else {	// debit cards off: the debit parts exist but are not on the panel
			debitcard = new JButton();
			debitcard_label = new JLabel();
			debitcard_amount = new JTextField();
		}

		// --- Cash Mode ---
		cash = new JButton(but_cash_01);
		cash.setBorder( null );
		cash.setContentAreaFilled( false );
		cash.setRolloverEnabled( true );
		cash.setRolloverIcon( but_cash_02 );
		cash.setPressedIcon( but_cash_03 );
		cash.setSelectedIcon( but_cash_01 );
		cash.setActionCommand( "CASH" );
		cash.addActionListener( INSTANCE );
		cash.setEnabled( Kiosk.GetMode() == Kiosk.BOXOFFICE);
		cash.setVisible( Kiosk.GetMode() == Kiosk.BOXOFFICE);
		cash.setBounds( 0, 403, cash.getIcon().getIconWidth(), cash.getIcon().getIconHeight() );
		this.add( cash );

		cash_label = new JLabel( word_amount );
		cash_label.setBounds( 2, 425, word_amount.getIconWidth(), word_amount.getIconHeight() );
		cash_label.setEnabled( false );
		cash_label.setVisible( false );
		this.add( cash_label );

		cash_amount = new ImageTextField( field_cash.getImage() );
		Font cash_amount_font = new Font( null, Font.BOLD, 30 );
		cash_amount.setFont( cash_amount_font );
		cash_amount.setBounds( 150, 403, field_cash.getIconWidth(), field_cash.getIconHeight() );
		cash_amount.setBorder( new EmptyBorder( new Insets(3,3,3,3) ) ); // make image 'visible'
		cash_amount.setEnabled( false );
		cash_amount.setVisible( false );
		// Enter sends CASH_ENTERED; get_cash reads the typed value back and set_change fills
		// change_amount with the result.
		cash_amount.setActionCommand( "CASH_ENTERED" );
		cash_amount.addActionListener( INSTANCE );
		cash_amount.addKeyListener( INSTANCE );
		this.add( cash_amount );

		change_label = new JLabel( word_change );
		change_label.setBounds( 2, 506, word_change.getIconWidth(), word_change.getIconHeight() );
		change_label.setEnabled( false );
		change_label.setVisible( false );
		this.add( change_label );

		change_amount = new JLabel( df.format(0.0), JLabel.LEFT );
		Font change_amount_font = new Font("Tahoma", Font.PLAIN, 30);
		change_amount.setFont( change_amount_font );
		change_amount.setForeground( new Color(153,0,0) );
		change_amount.setBounds( 150, 506, 150, 30 );
		change_amount.setEnabled( false );
		change_amount.setVisible( false );
		this.add( change_amount );

		// --- Go Button ---
		go = new JButton(but_go_01);
		go.setBorder( null );
		go.setContentAreaFilled( false );
		go.setRolloverEnabled( true );
		go.setRolloverIcon( but_go_02 );
		go.setPressedIcon( but_go_03 );
		go.setSelectedIcon( but_go_01 );
		go.setActionCommand( "GO" );
		go.addActionListener( INSTANCE );
		go.setVisible( false );
		go.setEnabled( false );
		go.setBounds( 495, 470, go.getIcon().getIconWidth(), go.getIcon().getIconHeight() );
		this.add( go );

		// --- Print Button ---
		print_button = new JButton(but_print_01);
		print_button.setBorder( null );
		print_button.setContentAreaFilled( false );
		print_button.setRolloverEnabled( true );
		print_button.setRolloverIcon( but_print_02 );
		print_button.setPressedIcon( but_print_03 );
		print_button.setSelectedIcon( but_print_01 );
		print_button.setActionCommand( "PRINT" );
		print_button.addActionListener( INSTANCE );
		print_button.setBounds( 38, 54, print_button.getIcon().getIconWidth(), but_print_02.getIconHeight() );
		print_button.setEnabled( false );
		print_button.setVisible( false );
		this.add( print_button );

		// --- Clear Button ---
		clear_button = new JButton(but_cancel_trans_01);
		clear_button.setBorder( null );
		clear_button.setActionCommand( "CLEAR" );
		clear_button.addActionListener( INSTANCE );
		clear_button.setContentAreaFilled( false );
		clear_button.setRolloverEnabled( true );
		clear_button.setRolloverIcon( but_cancel_trans_02 );
		clear_button.setPressedIcon( but_cancel_trans_03 );
		clear_button.setSelectedIcon( but_cancel_trans_01 );
		clear_button.setBounds( 20, 130, clear_button.getIcon().getIconWidth(), clear_button.getIcon().getIconHeight() );
		clear_button.setEnabled( false );
		clear_button.setVisible( false );
		this.add( clear_button );

		// --- "Try Again for the CC" Button ---
		try_again_button = new JButton(but_try_again_01);
		try_again_button.setBorder( null );
		try_again_button.setActionCommand( "TRY_AGAIN" );
		try_again_button.addActionListener( INSTANCE );
		try_again_button.setContentAreaFilled( false );
		try_again_button.setRolloverEnabled( true );
		try_again_button.setRolloverIcon( but_try_again_02 );
		try_again_button.setPressedIcon( but_try_again_03 );
		try_again_button.setSelectedIcon( but_try_again_01 );
		try_again_button.setBounds( 540, 130, try_again_button.getIcon().getIconWidth(), try_again_button.getIcon().getIconHeight() );
		try_again_button.setEnabled( false );
		try_again_button.setVisible( false );
		this.add( try_again_button );

		// --- History Button ---
		history = new JButton(but_history_01);
		history.setBorder( null );
		history.setContentAreaFilled( false );
		history.setRolloverEnabled( true );
		history.setRolloverIcon( but_history_02 );
		history.setPressedIcon( but_history_03 );
		history.setSelectedIcon( but_history_01 );
		history.setActionCommand( "HISTORY" );
		history.addActionListener( INSTANCE );
		// History is visible and enabled only in BOXOFFICE mode, the same rule clear and
		// set_process_mode reapply.
		history.setVisible( Kiosk.GetMode() == Kiosk.BOXOFFICE);
		history.setEnabled( Kiosk.GetMode() == Kiosk.BOXOFFICE);
		history.setBounds( 230, 479, history.getIcon().getIconWidth(), history.getIcon().getIconHeight() );
		this.add( history );


	}

	/**
	 * Tears down every row component and both arrows, then redraws from the current INSTANCE rows
	 * and scroll index through paint_events, which appends to the vectors and so relies on them
	 * having been emptied first.
	 */
	public void rebuild( Instance INSTANCE )
	{
		// One index serves all six lists because paint_events always adds to them together.
		for( int i=0; i<Buttons.size(); i++ )
		{
			event_panel.remove( Buttons.get(i) );
			event_panel.remove( Quants.get(i) );
			event_panel.remove( Names.get(i) );
			event_panel.remove( Descriptions.get(i) );
			event_panel.remove( Prices.get(i) );
			event_panel.remove( Totals.get(i) );
		}
		
		// Separators need their own loop since Lines is one shorter than the other lists.
		for( int i=0; i<Lines.size(); i++ )
			event_panel.remove( Lines.get(i) );

		// Clear the vectors:
		Buttons.removeAllElements();
		Lines.removeAllElements();
		Quants.removeAllElements();
		Names.removeAllElements();
		Descriptions.removeAllElements();
		Prices.removeAllElements();
		Totals.removeAllElements();

		// paint_events creates new arrow buttons on every call, so the old pair is removed here
		// first.
		event_panel.remove( up_arrow );
		event_panel.remove( down_arrow );

		// Preferred height here is 40 plus 80 per row, e.g. 3 rows give 280.
		event_panel.setPreferredSize(new Dimension(950,40+INSTANCE.GetRows()*80));

		// Paint in the contents of this panel again:
		paint_events(INSTANCE);

		repaint();
	}


	// ------------------------------------------------------------
	public void paint_events( Instance INSTANCE )
	{
		// Counts drawn rows; the loop advances it together with i and stops at four, so a page
		// never holds more than four rows.
		int drawn = 0;

		// --- Up Arrow Button ---
		up_arrow = new JButton(but_arrow_up_01);
		up_arrow.setBorder( null );
		up_arrow.setPressedIcon( but_arrow_up_03 );
		up_arrow.setSelectedIcon( but_arrow_up_01 );
		up_arrow.setActionCommand( "UP" );
		up_arrow.addActionListener( INSTANCE );
		// Up is enabled only when the list is scrolled, i.e. the index is above 0.
		up_arrow.setEnabled( INSTANCE.GetIndex()>0 );
		up_arrow.setBounds( 860, 6, up_arrow.getIcon().getIconWidth(), up_arrow.getIcon().getIconHeight() );

		event_panel.add( up_arrow );

		// --- Down Arrow Button ---
		down_arrow = new JButton(but_arrow_down_01);
		down_arrow.setBorder( null );
		down_arrow.setPressedIcon( but_arrow_down_03 );
		down_arrow.setSelectedIcon( but_arrow_down_01 );
		down_arrow.setActionCommand( "DOWN" );
		down_arrow.addActionListener( INSTANCE );
		// Down is enabled only when more than four rows exist and rows remain below the page, e.g.
		// with 6 rows index 1 gives 1+4<6 and enables it, while index 2 gives 6<6 and disables it.
		down_arrow.setEnabled( (INSTANCE.GetRows()>4) && (INSTANCE.GetIndex()+4<INSTANCE.GetRows()) );
		down_arrow.setBounds( 860, 6+300, down_arrow.getIcon().getIconWidth(), down_arrow.getIcon().getIconHeight() );

		event_panel.add( down_arrow );

		// Visible row i shows data row i+GetIndex(), e.g. index 3 puts data rows 3 to 6 on screen
		// positions 0 to 3.
		for( int i=0; (i<INSTANCE.GetRows()) && (drawn<4); i++, drawn++ )
		{
			// --- Add (+) ---
			JButton add = new JButton(but_add_01);
			add.setBorder( null );
			add.setContentAreaFilled( false );			
			add.setPressedIcon( but_add_03 );
			add.setSelectedIcon( but_add_01 );
			// Records the mouse button on press through the static Instance.SetDirection, 1 for
			// left and 0 for right; the action event of a normal click comes on release, so
			// INSTANCE can read the direction when it handles the command.
			add.addMouseListener( new MouseAdapter()
			{
				public void mousePressed( MouseEvent me )
				{
					if( SwingUtilities.isLeftMouseButton(me) )
						Instance.SetDirection( 1 );
					if( SwingUtilities.isMiddleMouseButton(me) )
					{
					}
					if( SwingUtilities.isRightMouseButton(me) )
						Instance.SetDirection( 0 );					
				}
			});
			// The row's column 0 becomes the action command, which is how INSTANCE learns which
			// row's + was pressed; the cast requires that column to hold a String.
			add.setActionCommand( (String)INSTANCE.GetEvent(i+INSTANCE.GetIndex(),0) );
			add.addActionListener( INSTANCE );
			// Rows are 94 pixels apart, e.g. the button of the third row (i=2) sits at y 6+188 =
			// 194.
			add.setBounds( 5, 6+94*i, add.getIcon().getIconWidth(), add.getIcon().getIconHeight() );
			Buttons.add( add );

			// If this is not the first button, draw a line/border segment:
			if( i != 0 ){
				// A 2-pixel white strip at the top edge of each row after the first, e.g. y 94 for
				// i=1.
				JPanel p = new JPanel(null);
				p.setBackground( Color.WHITE );
				p.setBounds( 15, 94*i, 850, 2 );
				Lines.add( p );
				event_panel.add( p );
			}

			event_panel.add( Buttons.lastElement() );

			// Event/item quantity
			JLabel event_quant = new JLabel( "" +INSTANCE.GetEvent(i+INSTANCE.GetIndex(),1), JLabel.CENTER );
			Font event_quant_font = new Font("Tahoma", Font.PLAIN, 60);
			event_quant.setFont( event_quant_font );
			event_quant.setForeground( new Color(51,51,51) );
			event_quant.setBounds( 123,0+i*94, 75, 94 );
			Quants.add(event_quant);
			event_panel.add( Quants.lastElement() );

			// Event name ("Orchestra /  Center"), description is below it
			String e_desc = "<html>";
			String edesc[] = ((String)INSTANCE.GetEvent(i+INSTANCE.GetIndex(),3)).split("\\^");
			for( int j=0; j<edesc.length; j++ )
			{
				if( j != 0 )
					e_desc += "<P>";
				e_desc += edesc[j];
			}
			JLabel event_name = new JLabel( (String)INSTANCE.GetEvent(i+INSTANCE.GetIndex(),2), JLabel.LEFT  );
			Font event_name_font = new Font("Tahoma", Font.PLAIN, 30);
			event_name.setForeground( new Color(51,51,51) );
			event_name.setFont( event_name_font );
			event_name.setBounds( 198,5+i*94, 345, 30 );
			Names.add(event_name);
			event_panel.add( Names.lastElement() );

			// Event description like 'Row 2 . Seat 15'
			JLabel event_desc = new JLabel( e_desc, JLabel.LEFT  );
			Font event_desc_font = new Font("Tahoma", Font.PLAIN, 20);
			event_desc.setForeground( new Color(51,51,51) );
			event_desc.setFont( event_desc_font );
			event_desc.setBounds( 198,35+i*94, 345, 64 );
			Descriptions.add(event_desc);
			event_panel.add( Descriptions.lastElement() );

			// Event price (single)
			JLabel event_price = new JLabel( df.format((Double)INSTANCE.GetEvent(i+INSTANCE.GetIndex(),4))+" ea", JLabel.RIGHT );
			Font event_price_font = new Font("Tahoma", Font.PLAIN, 30);
			event_price.setFont( event_price_font );
			event_price.setForeground( new Color(51,51,51) );
			event_price.setBounds( 543,5+i*94, 165, 30 );
			Prices.add(event_price);
			event_panel.add( Prices.lastElement() );

			// Event price (qty times price)
			JLabel event_total = new JLabel( df.format(((Double)INSTANCE.GetEvent(i+INSTANCE.GetIndex(),4))*((Integer)(INSTANCE.GetEvent(i+INSTANCE.GetIndex(),1)))), JLabel.RIGHT );
			Font event_total_font = new Font("Tahoma", Font.PLAIN, 30);
			event_total.setFont( event_total_font );
			event_total.setForeground( new Color(51,51,51) );
			event_total.setBounds( 708,5+i*94, 140, 30 );
			Totals.add(event_total);
			event_panel.add( Totals.lastElement() );
		}

		// Returns keyboard focus to the barcode field after every redraw.
		item_barcode.requestFocus();

		return;

	}

	// ------------------------------------------------------------
	public void update( Instance INSTANCE, int row )
	{
		// Converts the data row into its screen position, e.g. row 5 with index 3 gives 2, the
		// third visible row; rows above or below the four-row page give a delta outside 0 to 3 and
		// only the totals change.
		int delta = row - INSTANCE.GetIndex();
		if( !( (delta<4) && (delta>=0) ) )
		{
			// outside the visible range.
			// (leave GUI unchanged)

		}
		else
		{
			// update the corresponding quantity and total:
			Quants.get(delta).setText("" +INSTANCE.GetEvent(row,1));
			// Keeps the same price-times-quantity rule as paint_events so a redraw and an in-place
			// update show the same figure.
			Totals.get(delta).setText(df.format(((Integer)(INSTANCE.GetEvent(row,1)))*((Double)INSTANCE.GetEvent(row,4))));

		}

		// Update the subtotal and total:
		double total_amt = INSTANCE.GetTotal();
		// Subtotal is recomputed as in the constructor: the total minus each displayed tax, with
		// every tax label refreshed on the way.
		double subtotal_amt = total_amt;
		double tax_total = 0.00;
		for( int i=0; i<Taxes.size(); i++ )
		{
			double tax_amount = INSTANCE.GetTaxTotal(INSTANCE.GetTaxId( i ));
			tax_total += tax_amount;
			subtotal_amt -= tax_amount;
			Taxes.get(i).setText(df.format(tax_amount));
		}
		subtotal.setText(df.format(subtotal_amt));
		total.setText(df.format(total_amt));

		// Focus goes back to the barcode field whether or not a visible row changed.
		item_barcode.requestFocus();

		repaint();
		return;
	}

	// ------------------------------------------------------------
	public void set_go_action( String act )
	{
		// Replaces the command that go sends; it starts as GO and keeps whatever was set last.
		go.setActionCommand( act );
	}

	// ------------------------------------------------------------
	public String get_swipe()
	{
		// Returns the field text as typed; clear and reset_swipe empty it.
		return card_swipe.getText();
	}

	// ------------------------------------------------------------
	public String get_given()
	{
		return card_given.getText();
	}

	// ------------------------------------------------------------
	public String get_surname()
	{
		return card_surname.getText();
	}

	// ------------------------------------------------------------
	public String get_cardnum()
	{
		return card_num.getText();
	}

	// ------------------------------------------------------------
	public String get_cvv()
	{
		return card_cvv.getText();
	}

	// ------------------------------------------------------------
	public String get_exp_month()
	{
		// Always one of the listed strings: the combo is not editable and the first item is
		// selected when it is built.
		return exp_month.getSelectedItem().toString();
	}

	// ------------------------------------------------------------
	public String get_exp_year()
	{
		return exp_year.getSelectedItem().toString();
	}

	// ------------------------------------------------------------
	public double get_cash()
	{
		double amt = 0.00;
		try{
			// Unparseable or empty input yields 0.00, e.g. "20" gives 20.0 while "" or "$20" gives
			// 0.0, so callers cannot tell a blank field from an entered zero.
			amt = Double.parseDouble(cash_amount.getText());
		}
		catch(Exception e)
		{
			amt = 0.00;
		}
		return amt;
	}

	// ------------------------------------------------------------
	public double get_debitcard_amt()
	{
		double amt = 0.00;
		try{
			// Same fallback as get_cash: anything Double.parseDouble rejects reads as 0.00.
			amt = Double.parseDouble(debitcard_amount.getText());
		}
		catch(Exception e)
		{
			amt = 0.00;
		}
		return amt;
	}

	// ------------------------------------------------------------
	public void set_change( double amount )
	{
		// Formats with df, e.g. 6.5 shows "$ 6.50".
		change_amount.setText(df.format(amount));
	}

	// ------------------------------------------------------------
	public void enable_swipe( boolean cond )
	{
		// Only the enabled state changes; the field stays outside the drawn area either way.
		card_swipe.setEnabled( cond );
	}

	// ------------------------------------------------------------
	public void show_cash( boolean cond )
	{
		// Turning cash on hides and disables Process and History, shows the amount, change and Go
		// controls, and hides the debit group that shares the same bounds; false reverses each of
		// these.
		process.setVisible( !cond );
		process.setEnabled( !cond );

		history.setVisible( !cond );
		history.setEnabled( !cond );

		change_label.setVisible( cond );
		change_amount.setVisible( cond );

		cash_label.setVisible( cond );
		cash_amount.setVisible( cond );
		cash_amount.setEnabled( cond );

		debitcard_label.setVisible( !cond );
		debitcard_amount.setVisible( !cond );
		debitcard_amount.setEnabled( !cond );

		debitcard.setEnabled( !cond );
		debitcard.setVisible( !cond );

		go.setVisible( cond );
		go.setEnabled( cond );

		// Barcode scanning is paused while cash entry is up, and returns when cond is false.
		item_barcode.setEnabled( !cond );
		item_barcode.setVisible( !cond );

		// Focus is requested on the cash field even when cond is false and the field has just been
		// hidden.
		cash_amount.requestFocus();
	}

	// ------------------------------------------------------------
	public void show_debitcard( boolean cond )
	{
		// With cond true this hides both the cash group and the debit entry group along with Cash,
		// Process and History, leaving Go visible; with false all of them are shown again.
		process.setVisible( !cond );
		process.setEnabled( !cond );

		history.setVisible( !cond );
		history.setEnabled( !cond );

		cash_label.setVisible( !cond );
		change_label.setVisible( !cond );
		change_amount.setVisible( !cond );
		cash_amount.setVisible( !cond );
		cash_amount.setEnabled( !cond );

		debitcard_label.setVisible( !cond );
		debitcard_amount.setVisible( !cond );
		debitcard_amount.setEnabled( !cond );

		cash.setEnabled( !cond );
		cash.setVisible( !cond );

		go.setVisible( cond );
		go.setEnabled( cond );

		item_barcode.setEnabled( !cond );
		item_barcode.setVisible( !cond );

		// Focus goes to the debit amount field, whichever way cond is set.
		debitcard_amount.requestFocus();
	}

	// ------------------------------------------------------------
	public void show_print_button( boolean cond )
	{

		// Hide the ticket part of the Instance panel:
		event_pane.setVisible( !cond );
		// Hiding event_pane removes the ticket list and its arrows from view so the print button,
		// placed over that area, stands alone.
		event_pane.setEnabled( !cond );

		// 'Print' button
		print_button.setVisible( cond );
		// Turning print on hides every payment control and the barcode field; false shows and
		// enables them all again, including groups that were hidden before the call, such as the
		// credit-card fields.
		print_button.setEnabled( cond );

		// Enlarge buttons, if appropriate:
		Kiosk.SetBigButtonMode( cond );

		// Ones to disable:
		card_swipe.setEnabled( !cond );

		given_name_text.setVisible( !cond );
		surname_name_text.setVisible( !cond );

		card_num_text.setVisible( !cond );
		card_cvv_text.setVisible( !cond );

		card_given.setEnabled( !cond );
		card_given.setVisible( !cond );

		card_surname.setEnabled( !cond );
		card_surname.setVisible( !cond );

		card_num.setEnabled( !cond );
		card_num.setVisible( !cond );

		card_cvv.setEnabled( !cond );
		card_cvv.setVisible( !cond );

		exp_month_text.setVisible( !cond );
		exp_year_text.setVisible( !cond );
		exp_month.setEnabled( !cond );
		exp_month.setVisible( !cond );
		exp_year.setEnabled( !cond );
		exp_year.setVisible( !cond );

		process.setEnabled( !cond );
		process.setVisible( !cond );

		history.setVisible( !cond );
		history.setEnabled( !cond );

		cash.setEnabled( !cond );
		cash.setVisible( !cond );

		debitcard_label.setVisible( !cond );
		debitcard_amount.setVisible( !cond );
		debitcard_amount.setEnabled( !cond );

		debitcard.setEnabled( !cond );
		debitcard.setVisible( !cond );

		go.setEnabled( !cond );
		go.setVisible( !cond );

		cash_amount.setVisible( !cond );
		cash_amount.setEnabled( !cond );

		cash_label.setVisible( !cond );

		item_barcode.setEnabled( !cond );
		item_barcode.setVisible( !cond );

		// Reset is only disabled, so it stays drawn while the print screen is up.
		reset.setEnabled( !cond );

	}

	// ------------------------------------------------------------
	public void show_try_again_button( boolean cond )
	{

		// Hide the ticket part of the Instance panel:
		event_pane.setVisible( !cond );
		// Like the print screen, the ticket list is hidden while Clear and Try Again are shown.
		event_pane.setEnabled( !cond );

		// 'Clear' button
		clear_button.setVisible( cond );
		clear_button.setEnabled( cond );

		// 'Try Again' button
		try_again_button.setVisible( cond );
		try_again_button.setEnabled( cond );

		// Enlarge buttons, if appropriate:
		Kiosk.SetBigButtonMode( cond );

		// Ones to disable:
		card_swipe.setEnabled( !cond );

		// The credit-card fields are only disabled here, not hidden, so the entered card data
		// stays on screen.
		card_given.setEnabled( !cond );

		card_surname.setEnabled( !cond );

		card_num.setEnabled( !cond );

		card_cvv.setEnabled( !cond );

		exp_month.setEnabled( !cond );
		exp_year.setEnabled( !cond );

		go.setEnabled( !cond );

		// Process and History are turned off whatever cond is, so calling with false does not
		// bring them back; clear and set_process_mode(false) are what restore them.
		process.setEnabled( false );

		history.setVisible( false );
		history.setEnabled( false );

		item_barcode.setEnabled( !cond );
		item_barcode.setVisible( !cond );

		reset.setEnabled( !cond );

	}

	// ------------------------------------------------------------
	public void clear()
	{

		// Returns the panel to its item-scanning state: the swipe command is reset, card fields
		// are emptied and hidden, payment buttons follow the BOXOFFICE mode again and cash and
		// change values are zeroed.
		card_swipe.setActionCommand( "SWIPE" );

		given_name_text.setVisible( false );
		surname_name_text.setVisible( false );

		card_given.setText("");
		card_given.setVisible( false );

		card_surname.setText("");
		card_surname.setVisible( false );

		card_num_text.setVisible( false );
		card_num.setText("");
		card_num.setVisible( false );

		card_cvv_text.setVisible( false );
		card_cvv.setText("");
		card_cvv.setVisible( false );

		exp_month_text.setVisible( false );
		exp_year_text.setVisible( false );
		// Month goes back to "01" and year to the first listed year, the same selections the
		// combos start with.
		exp_month.setSelectedItem("01");
		exp_month.setVisible( false );
		exp_year.setSelectedIndex(0);
		exp_year.setVisible( false );

		process.setVisible( true );
		process.setEnabled( true );

		history.setVisible( Kiosk.GetMode() == Kiosk.BOXOFFICE);
		history.setEnabled( Kiosk.GetMode() == Kiosk.BOXOFFICE);

		debitcard.setEnabled( Kiosk.GetMode() == Kiosk.BOXOFFICE);
		debitcard.setVisible( Kiosk.GetMode() == Kiosk.BOXOFFICE);

		go.setVisible( false );
		go.setEnabled( false );

		cash_amount.setText("");
		change_amount.setText(df.format(0.00));

		// Restores the Process command to CREDIT_CARD and empties the swipe field.
		reset_swipe();

		cash.setEnabled( Kiosk.GetMode() == Kiosk.BOXOFFICE);
		cash.setVisible( Kiosk.GetMode() == Kiosk.BOXOFFICE);

		// Payment entry fields end disabled and hidden; only the Cash and Debit buttons return,
		// and only in BOXOFFICE mode.
		cash_amount.setEnabled( false );
		cash_amount.setVisible( false );

		debitcard.setEnabled( Kiosk.GetMode() == Kiosk.BOXOFFICE);
		debitcard.setVisible( Kiosk.GetMode() == Kiosk.BOXOFFICE);

		debitcard_amount.setEnabled( false );
		debitcard_amount.setVisible( false );

		change_label.setVisible( false );
		cash_label.setVisible( false );
		debitcard_label.setVisible( false );
		change_amount.setVisible( false );

		// Coupons: select the current coupon in the list
		for( int c=0; c<Interaction.myCOUPONS.length; c++ )
			if( Kiosk.GetCoupon().equals( Interaction.myCOUPONS[c][0] ) )
				Kiosk.coupon.setSelectedIndex( c );

		// The coupon loop just above selects, in Kiosk.coupon, the last index whose first column
		// equals Kiosk.GetCoupon(); with no match the selection is left as it was. The barcode
		// field ends enabled, visible and empty, ready for the next scan.
		item_barcode.requestFocus();
		item_barcode.setEnabled( true );
		item_barcode.setVisible( true );
		item_barcode.setText("");
		return;
	}

	// ------------------------------------------------------------
	public void show_card_info( String surname, String given_name, String cardnumber, String expiry_date, String cvv )
	{
		// Shows the credit-card entry group with the given values, pauses barcode scanning and
		// turns Go on; Process is briefly hidden here and re-enabled further down, but stays
		// hidden.
		process.setEnabled( false );
		process.setVisible( false );

		// Show the credit card panel info:
		given_name_text.setVisible( true );
		surname_name_text.setVisible( true );

		card_given.setVisible( true );
		card_given.setText(given_name);

		card_surname.setVisible( true );
		card_surname.setText(surname);

		card_num_text.setVisible( true );
		card_num.setVisible( true );
		card_num.setText(cardnumber);

		card_cvv_text.setVisible( true );
		card_cvv.setVisible( true );
		card_cvv.setText(cvv);

		exp_month_text.setVisible( true );
		exp_year_text.setVisible( true );
		exp_month.setVisible( true );
		exp_year.setVisible( true );

		// Stop item by item barcode scanning:
		item_barcode.setEnabled( false );
		item_barcode.setVisible( false );

		// Attempt to read out the actual expiry date:
		if (expiry_date.length() ==4) {
			// Only a four-character MMYY string is applied, e.g. "0726" selects month "07" and
			// year "26"; a non-editable combo ignores a value that is not in its list, so an
			// unknown year keeps the current selection.
			exp_month.setSelectedItem( expiry_date.substring(0,2) );
			exp_year.setSelectedItem( expiry_date.substring(2,4) );
		}

		// Activate credit card buttons:
		card_swipe.setEnabled( false );

		// The fields are enabled so the clerk can correct or finish what the swipe filled in.
		card_given.setEnabled( true );

		card_surname.setEnabled( true );

		card_num.setEnabled( true );

		card_cvv.setEnabled( true );

		exp_month.setEnabled( true );
		exp_year.setEnabled( true );

		process.setEnabled( true );

		go.setVisible( true );
		go.setEnabled( true );


		// Tell the clerk what to enter, depending on whether credit card processing is deactivated
		String deactivate_creditcard_processing = Interaction.GetConfig("DEACTIVATE_CREDITCARD_PROCESSING");
		// Only an exact "1" switches to the message asking for a card type word instead of a
		// number.
		if(deactivate_creditcard_processing.compareTo("1") == 0 ) {
			Kiosk.SetMessage( "Enter the string VISA, MC or AMEX for the Credit Card Number." ); // message for clerks
		}
		else {
			Kiosk.SetMessage( "Please fill in your credit card information." ); // message for clerks
		}
		
		// Focus starts on the first-name field, the first of the card fields.
		card_given.requestFocus();
	}

	// ------------------------------------------------------------
	public void show_debitcard_button( boolean cond )
	{
		// Shows and enables the Debit button together; with debit turned off in config this
		// toggles a button that is not on the panel.
		debitcard.setVisible( cond );
		debitcard.setEnabled( cond );
	}

	// ------------------------------------------------------------
	public void show_cash_button( boolean cond )
	{
		// Shows and enables the Cash button together, without checking the BOXOFFICE mode.
		cash.setVisible( cond );
		cash.setEnabled( cond );
	}

	// ------------------------------------------------------------
	public void reset_swipe()
	{
		// Gives Process back its CREDIT_CARD command, empties the swipe field and focuses it.
		process.setActionCommand( "CREDIT_CARD" );
		card_swipe.setText("");
		card_swipe.requestFocus();
	}

	// ------------------------------------------------------------
	public void set_process_mode( boolean cond )
	{
		// Set the global flag:
		Kiosk.SetProcessMode( cond );

		// ---------------------------------------------------
		// Make 'card_swipe' enabled
		// Make ticket contents buttons disabled (+ buttons)
		// Make other buttons disabled (cash, history, debit card etc.)

		card_swipe.setEnabled( cond );

		// In process mode only the swipe field accepts input: card fields, Process, Go and every
		// row + button are disabled, and History, Cash and Debit also require BOXOFFICE mode to
		// come back when cond is false.
		card_given.setEnabled( !cond );

		card_surname.setEnabled( !cond );

		card_num.setEnabled( !cond );

		card_cvv.setEnabled( !cond );

		exp_month.setEnabled( !cond );
		exp_year.setEnabled( !cond );

		process.setEnabled( !cond );

		history.setEnabled( !cond && Kiosk.GetMode() == Kiosk.BOXOFFICE);
		history.setVisible( !cond && Kiosk.GetMode() == Kiosk.BOXOFFICE);

		go.setEnabled( !cond );

        // Covers only the + buttons of the rows on screen; rebuild creates new enabled buttons, so
        // a redraw while in process mode brings them back enabled.
        for(int i=0;i<Buttons.size();i++)
			Buttons.get(i).setEnabled( !cond );

		// Cash/debitcard buttons follow the mode; the cash text box is hidden:
		cash.setEnabled( !cond && Kiosk.GetMode() == Kiosk.BOXOFFICE);
		cash.setVisible( !cond && Kiosk.GetMode() == Kiosk.BOXOFFICE);

		debitcard.setEnabled( !cond && Kiosk.GetMode() == Kiosk.BOXOFFICE);
		debitcard.setVisible( !cond && Kiosk.GetMode() == Kiosk.BOXOFFICE);

		// The cash entry group and change display are hidden whichever way cond is set.
		cash_amount.setEnabled( false );
		cash_amount.setVisible( false );

		change_label.setVisible( false );
		cash_label.setVisible( false );

		change_amount.setVisible( false );

	}

	/**
	 * Only delegates; with setOpaque(false) the default painting leaves the background unfilled.
	 */
	@Override
	protected void paintComponent( Graphics g ){
		super.paintComponent( g );
	}

	/**
	 * Field initializers run in textual order before any constructor body, so this field already
	 * exists when the constructor and paint_events use it.
	 */
	JTextField item_barcode = new ImageTextField(field_ticket_no.getImage());
	String barcode;
}
