/*
 * Prints the tickets of a sale, one printer page per ticket code, on a Swing panel that is also a
 * Printable. The transaction constructor flattens the sale's per-event code and message arrays
 * into parallel per-ticket lists, and their length becomes the page count. The no-argument
 * constructor instead flags a one-page sample ticket. print() with no arguments builds a
 * PrinterJob and PageFormat from config values, registers this object and logs printer attributes
 * around job.print(). The job then calls print(Graphics, PageFormat, int) once per page index;
 * each call looks up that ticket's data, splits tax out of the price, and lays out labels or
 * rotated strings chosen by PAPER_TYPE.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.QueuedJobCount;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Extends JPanel so that the STANDARD and TICKETSTOCK layouts can add absolutely placed JLabels
 * and paint them with printAll. Implements Printable so that a PrinterJob can pull pages. The same
 * panel is reused for every page of a job, so the page method must drop the previous page's
 * children before adding new ones.
 */
public class Ticket extends JPanel implements Printable {

	/**
	 * Page count for the job. It starts at 0 and the transaction constructor adds one per ticket
	 * code; the sample constructor sets it to 1. The page method returns NO_SUCH_PAGE for any
	 * index at or beyond this value.
	 */
	private int NUM_TICKS = 0;
	/**
	 * Event id for each ticket, indexed by the zero-based page number. It runs parallel to CODES
	 * and MESSAGES, so entry i of all three lists describes the ticket on page i. The sample
	 * constructor leaves all three lists null, and the sample branch of the page method never
	 * reads them.
	 */
	private Vector<String> EIDS;
	private Vector<String> CODES;
	private Vector<String> MESSAGES;
	/**
	 * The sale being printed. The page method reads its reference number, buyer name, tender type,
	 * first and last card digits and sale date. It is null for the sample ticket.
	 */
	private Transaction TRANSACTION;
	/**
	 * Tax rows from the database. getTaxRate and getTaxName read column 0 as an integer id, column
	 * 1 as the display name and column 2 as a decimal rate.
	 */
	Vector<String[]> TAXES;
	
	//Testing
	private boolean TEST = false;
	
	/**
	 * Builds the one-page sample ticket used to check paper setup. TEST is set here, so the page
	 * method skips all transaction and event lookups and draws fixed sample text instead.
	 */
	public Ticket()
	{
		NUM_TICKS = 1;
		TEST = true;
		// TAXES is loaded even for the sample ticket, although only the real-ticket branches look
		// up tax rates. df formats money with a dollar sign and two decimals; for example, 12.5
		// becomes "$12.50".
		TAXES = Kiosk.DATABASE_MARSHALL.GetTaxes();
		df = new DecimalFormat("$0.00");
		//-----------------------------------------------------------------------------
		//  Paper bounds from config
			String paper_type = Interaction.GetConfig("PAPER_TYPE");
			// Each bound is parsed with Integer.parseInt, so a missing or non-integer X1, Y1, X2
			// or Y2 value throws NumberFormatException and the ticket is never built.
			String s_x1 = Interaction.GetConfig("X1");
			int x1 = Integer.parseInt(s_x1);
			String s_y1 = Interaction.GetConfig("Y1");
			int y1 = Integer.parseInt(s_y1);
			String s_x2 = Interaction.GetConfig("X2");
			int x2 = Integer.parseInt(s_x2);
			String s_y2 = Interaction.GetConfig("Y2");
			int y2 = Integer.parseInt(s_y2);
		//-----------------------------------------------------------------------------

			if (paper_type.compareTo("BOCA")==0)
				this.setBounds(x1, y1, x2, y2);
			// setBounds takes x, y, width and height, so X2 and Y2 act as a width and a height,
			// not as corner coordinates. This matches how print() passes them to
			// Paper.setImageableArea. If the paper type matches none of these checks, the panel
			// keeps its default zero bounds.
			if (paper_type.compareTo("THERMAL")==0 || paper_type.compareTo("TICKETSTOCK")==0)
				this.setBounds(x1, y1, x2, y2);
				
			// STANDARD ignores the configured bounds and uses a fixed 394 by 131 panel. That is
			// the landscape view of the 131 by 394 imageable area that print() sets for this paper
			// type.
			if (paper_type.compareTo("STANDARD")==0)
				this.setBounds(0, 0, 394, 131);
	}
	
	/**
	 * Builds one printable page for every code in the transaction.
	 */
	public Ticket(Transaction trans) 
	{
		// A null layout manager means no layout pass ever moves the labels, so each setBounds call
		// in the page method puts its label at exactly those panel coordinates.
		super(null);
		df = new DecimalFormat("$0.00");
		//Testing
		TEST = false;
		
		TAXES = Kiosk.DATABASE_MARSHALL.GetTaxes();
		
		// The three lists are indexed together: codes.get(i) holds the codes bought for event
		// eids.get(i), and messages.get(i) must have at least as many entries as that array, or
		// the inner loop throws ArrayIndexOutOfBoundsException.
		Vector<String> eids = trans.GetEIDS();
		Vector<String[]> codes = trans.GetCodes();
		Vector<String[]> messages = trans.GetSpecialMessages();
		TRANSACTION = trans;
		EIDS = new Vector<String>();
		CODES = new Vector<String>();
		MESSAGES = new Vector<String>();
		
		// Flatten the per-event code arrays into one entry per ticket
		for (int i = 0; i < eids.size(); i++)
		{
			// Example: eids [A, B] with codes [[c1, c2], [c3]] gives EIDS [A, A, B], CODES [c1,
			// c2, c3] and NUM_TICKS 3. Page 1 then prints event A with code c2. An event with an
			// empty code array adds no pages.
			for (int j = 0; j < codes.get(i).length; j++)
			{
				NUM_TICKS++;
				EIDS.add(eids.get(i));
				CODES.add(codes.get(i)[j]);
				MESSAGES.add(messages.get(i)[j]);
			}
		}
		//-----------------------------------------------------------------------------
		//  Paper bounds from config
			String paper_type = Interaction.GetConfig("PAPER_TYPE");
			String s_x1 = Interaction.GetConfig("X1");
			int x1 = Integer.parseInt(s_x1);
			String s_y1 = Interaction.GetConfig("Y1");
			int y1 = Integer.parseInt(s_y1);
			String s_x2 = Interaction.GetConfig("X2");
			int x2 = Integer.parseInt(s_x2);
			String s_y2 = Interaction.GetConfig("Y2");
			int y2 = Integer.parseInt(s_y2);
		//-----------------------------------------------------------------------------

			if (paper_type.compareTo("BOCA")==0)
				this.setBounds(x1, y1, x2, y2);
			if (paper_type.compareTo("THERMAL")==0 || paper_type.compareTo("TICKETSTOCK")==0)
				this.setBounds(x1, y1, x2, y2);
				
			if (paper_type.compareTo("STANDARD")==0)
				this.setBounds(0, 0, 394, 131);
		
	}

	/**
	 * Called by the PrinterJob with a zero-based page index. The printing system may ask for the
	 * same index more than once, so each call rebuilds the page from scratch: it clears the
	 * panel's labels, recomputes the grid from the PageFormat, and paints either through printAll
	 * or through direct drawString calls. A page is reported as existing for every index below
	 * NUM_TICKS, even when the paper type matches no branch and the page comes out blank.
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException
	{
		//------------------------
		// NOTES:
		//		To determine your paper size, print a test ticket with PAPER_TYPE DISPLAY_RECTANGLE.
		//		This draws a rectangle around the imageable area and prints its bounds.
		//		Then set that rectangle to your x1,y1,x2,y2 in the config text file.
		
		//------------------------
		// DEBUG/SPECIAL CASES
		//------------------------
		
		// Suppresses printing of tickets does not print page to the printer page 
		String suppress_printing_tickets = Interaction.GetConfig("SUPPRESS_PRINTING_TICKETS");
		// The config flag is a string compared with "1". When it is set, every index returns
		// NO_SUCH_PAGE, so the job ends with nothing printed. print() checks the same flag before
		// it even creates a job.
		if (suppress_printing_tickets.compareTo("1")==0)
		{
			return NO_SUCH_PAGE; 
		}
		
		// No More Tickets To Print
		if (page > NUM_TICKS-1)
		{
			// With NUM_TICKS 3, indexes 0, 1 and 2 print and index 3 ends the job. With no
			// tickets, NUM_TICKS - 1 is -1, so index 0 already ends it.
			return NO_SUCH_PAGE; 
		}
		
		//------------------------
		// CONFIGURATION
		//------------------------
		
		// Get paper size
		String paper_type = Interaction.GetConfig("PAPER_TYPE");
		
		//------------------------
		// TICKET PAGE
		//------------------------
		
		// Get Current Page
		Graphics2D g2d = (Graphics2D)g; 
		
		// Translate Coordinates
		// 1/72 inch (1 point)
		if (paper_type.compareTo("STANDARD")==0 || paper_type.compareTo("TICKETSTOCK")==0)
			g2d.translate(pf.getImageableX(), pf.getImageableY());
		
		
		// Clear the components of the previous page
		this.removeAll();
		
		//------------------------
		// SETUP INFO
		//------------------------
		
		// Determine locations 
		//----------
		Double d_x1 = new Double(pf.getImageableX());
		// The imageable area is given in points (1/72 inch) and is truncated to whole points for
		// the grid arithmetic. The Double objects are kept so that the outline rectangles and the
		// DISPLAY_RECTANGLE readout can use the exact values.
		Integer i_x1 = d_x1.intValue();
		String s_x1 = d_x1.toString();
		
		Double d_y1 = new Double(pf.getImageableY());
		Integer i_y1 = d_y1.intValue();
		String s_y1 = d_y1.toString();
		
		Double d_x2 = new Double(pf.getImageableWidth());
		Integer i_x2 = d_x2.intValue();
		String s_x2 = d_x2.toString();
		
		Double d_y2 = new Double(pf.getImageableHeight());
		Integer i_y2 = d_y2.intValue();
		String s_y2 = d_y2.toString();
		
		// Column
		int A = i_x1.intValue() + 1*(i_x2.intValue()/1); // right edge of page
		// Columns split the imageable width into quarters, measured from its left edge. Example: x
		// 18 and width 200 give A 218, B 168, C 118, D 68 and E 18. Integer division truncates, so
		// a width of 201 still gives quarters of 50.
		int B = i_x1.intValue() + 3*(i_x2.intValue()/4);
		int C = i_x1.intValue() + 2*(i_x2.intValue()/4);
		int D = i_x1.intValue() + 1*(i_x2.intValue()/4);
		int E = i_x1; // left edge of page
		
		// Row
		int R0 = i_y1;
		// Rows split the imageable height into eighths, measured from its top. Example: y 0 and
		// height 100 give a step of 100/8 = 12, so R1 is 12 and R7 is 84, while R8 is the full
		// 100.
		int R1 = i_y1.intValue() + 1*(i_y2.intValue()/8);
		int R2 = i_y1.intValue() + 2*(i_y2.intValue()/8);
		int R3 = i_y1.intValue() + 3*(i_y2.intValue()/8);
		int R4 = i_y1.intValue() + 4*(i_y2.intValue()/8);
		int R5 = i_y1.intValue() + 5*(i_y2.intValue()/8); 
		int R6 = i_y1.intValue() + 6*(i_y2.intValue()/8);
		int R7 = i_y1.intValue() + 7*(i_y2.intValue()/8);
		int R8 = i_y1.intValue() + i_y2.intValue();
		
	
		// Set up the parameters of the ticket --------------------------------------------------------------------------------
		
		// Default values used by the test ticket
			String rref_str;
			// These are the sample ticket's text and positions. The real-ticket branches overwrite
			// the strings they use and mostly choose their own positions; the sample TICKETSTOCK
			// and THERMAL layouts draw at exactly these row and column pairs.
			int rref_row = R0 + 5;
			int rref_col = D - 7;
			
			String name_str = "James Bond";
			int name_row = R0 + 5;
			int name_col = D + 7;
		
			String location_str = "NOT VALID";
			int location_row = R0 + 5;
			int location_col = B - 10;
		
			String message_str = "This is NOT A VALID TICKET for entry!";
			int message_row = R0 + 5;
			int message_col = B + 10;
			
			String price_str = df.format(0);
			int price_row = R6 + 12;
			int price_col = D - 5;
			
			String code_str = "XXXXX";
			int code_row = R6;
			int code_col = D + 10;
			
			String tick_name_str = "TEST TICKET";
			int tick_row = R4 + 17;
			int tick_col = C - 5;
	
			String cardnum_str = "VISA 4321 **** **** 4321";
			int card_row = R5 - 3;
			int card_col = C + 10;
			
			Date d = new Date();
			Calendar calendar = GregorianCalendar.getInstance();
			// Uses the Date getters: getDay gives 0 for Sunday to index DAYS, getMonth is
			// zero-based to index MONTHS, and getYear counts years from 1900. Calendar.HOUR is the
			// 12-hour value 0 to 11, and no AM or PM marker is added. Minutes below 10 get a
			// leading zero, so 14:07 prints as "2:07".
			String print_date_str = DAYS[d.getDay()]+" "+MONTHS[d.getMonth()]+" "+d.getDate()+", "+(1900+d.getYear())+" "+calendar.get(Calendar.HOUR)+":"+(d.getMinutes()<=9?"0":"")+d.getMinutes();
			int date_row = R5 + 8;
			int date_col = B - 10;
			
			String login_id_str = Kiosk.GetLoginName();
			int login_row = R5 + 15;
			int login_col = B;
		
		// Real-ticket layouts. Each paper type has its own independent block, and a paper type
		// that matches none of them draws nothing. BOCA is handled in a separate block after this
		// one.
		if (!TEST)
		{
			// STANDARD builds the ticket from Swing labels: a horizontal face roughly 240 points
			// wide on the left, and narrow, tall labels from x 250 onward carrying the same data
			// as a stub. The panel is then painted in one printAll call.
			if (paper_type.compareTo("STANDARD")==0)
			{
				// Get barcode image for writing on the fly
				Write128B.create(CODES.get(page),"TICKETS/");

				//---------------------------------------------------------------------------
			    // get values
			    
			    rref_str = TRANSACTION.GetRREF()+" ";
			    // All event data is fetched with the id of this page's ticket, so the same event
			    // is queried again for each of its tickets.
			    tick_name_str = Kiosk.DATABASE_MARSHALL.GetBoxName(EIDS.get(page));
			
			    String date_str = Kiosk.DATABASE_MARSHALL.GetStartDate(EIDS.get(page)) + " to " +
			    				  Kiosk.DATABASE_MARSHALL.GetEndDate(EIDS.get(page));
			    
			    String eventcode_str = Kiosk.DATABASE_MARSHALL.GetCode(EIDS.get(page));
			    
			    message_str = MESSAGES.get(page);
			    
			    location_str = Kiosk.DATABASE_MARSHALL.GetLocation(EIDS.get(page));
			
			    d = new Date();
			    print_date_str = TRANSACTION.GetDate();
			    
			    // Example: in box-office mode with config ID 3, this gives "Box Office 3"; in any
			    // other mode it gives "Kiosk 3".
			    String box_id_str = (Kiosk.GetMode()==Kiosk.BOXOFFICE?"Box Office":"Kiosk")+" "+Interaction.GetConfig("ID");
			    
			    login_id_str = Kiosk.GetLoginName();
			    
			    cardnum_str = TRANSACTION.GetTender();
			    // Any tender other than exactly "CASH" gets the masked card form: tender, first
			    // four digits, two masked groups, then the last four digits.
			    if (!cardnum_str.equals("CASH")) cardnum_str += " "+ TRANSACTION.GetFirst4() +" **** **** "+ 
															   TRANSACTION.GetLast4();
				
			    // Price with tax
			    double p = Double.parseDouble(Kiosk.DATABASE_MARSHALL.GetPrice(EIDS.get(page))); 
			    // Up to five tax slots are read for the event. A slot returned as an empty string
			    // means no tax and becomes -1 below; any other value must parse as an integer.
			    String tax_id_1 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),0);
			    String tax_id_2 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),1);
			    String tax_id_3 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),2);
			    String tax_id_4 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),3);
			    String tax_id_5 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),4);
				int id_1 = tax_id_1.length()>0?Integer.parseInt(tax_id_1):-1; 
				int id_2 = tax_id_2.length()>0?Integer.parseInt(tax_id_2):-1; 
				int id_3 = tax_id_3.length()>0?Integer.parseInt(tax_id_3):-1; 
				int id_4 = tax_id_4.length()>0?Integer.parseInt(tax_id_4):-1; 
				int id_5 = tax_id_5.length()>0?Integer.parseInt(tax_id_5):-1; 
				// The stored price already includes tax, so the divisor is 1 plus the sum of the
				// applied rates. An id that is missing from TAXES contributes a rate of 0.
				double t = 1
						 + (id_1 == -1 ? 0 : getTaxRate(id_1))
						 + (id_2 == -1 ? 0 : getTaxRate(id_2))
						 + (id_3 == -1 ? 0 : getTaxRate(id_3))
						 + (id_4 == -1 ? 0 : getTaxRate(id_4))
						 + (id_5 == -1 ? 0 : getTaxRate(id_5));
				// Pre-tax amount. Example: price 11.30 with rates 0.05 and 0.08 gives t = 1.13 and
				// subt = 10.00. The two taxes are then 0.05 × 10 = $0.50 and 0.08 × 10 = $0.80.
				double subt = p / t;
				// Example from the figures above, with tax names T1 and T2: "$11.30 ($0.50 T1,
				// $0.80 T2)". On this paper type the bracket is always appended, so an event with
				// no taxes shows "$11.30 ()".
				price_str = df.format(p)+" ("+
				(id_1 == -1 ? 
					"" 
				:   
					df.format(getTaxRate(id_1)*subt)+" "+getTaxName(id_1))+
				(id_2 == -1 ? 
					"" 
				:   
					", "+df.format(getTaxRate(id_2)*subt)+" "+getTaxName(id_2))+
				(id_3 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_3)*subt)+" "+getTaxName(id_3))+
				(id_4 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_4)*subt)+" "+getTaxName(id_4))+
				(id_5 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_5)*subt)+" "+getTaxName(id_5))+
				 ")"; 
				//---------------------------------------------------------------------------
				
				// RREF
				JLabel series = new JLabel(rref_str);
				// A null family name makes Font fall back to its default family. Every label gets
				// an explicit size and style and a fixed rectangle in panel points; text longer
				// than its rectangle is cut off by the label itself, because STANDARD does not
				// truncate with resizeString.
				java.awt.Font series_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				series.setFont(series_font);
				series.setBounds(5,0,100,15);
			    this.add(series);
			    
			    // Transaction Name
			    JLabel name = new JLabel(TRANSACTION.GetName());
				java.awt.Font name_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				name.setFont(name_font);
				name.setBounds(5,15,150,15);
			    this.add(name);	
			    
				//Price
				JLabel price = new JLabel(price_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font price_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				price.setFont(price_font);
				price.setBounds(85,0,150,15);
			    this.add(price);
			    
			    // Code
				JLabel code = new JLabel(CODES.get(page),javax.swing.SwingConstants.RIGHT);
				java.awt.Font code_font = new java.awt.Font(null,java.awt.Font.BOLD,14);
				code.setFont(code_font);
				code.setBounds(105,15,130,15);
			    this.add(code);
			    
			    // Ticket Name
			    JLabel ticket_name = new JLabel(tick_name_str,javax.swing.SwingConstants.CENTER);
				java.awt.Font ticket_name_font = new java.awt.Font(null,java.awt.Font.BOLD,18);
				ticket_name.setFont(ticket_name_font);
				ticket_name.setBounds(5,30,230,24);
			    this.add(ticket_name);
			    
			    // Date
			    JLabel ticket_date = new JLabel(date_str,javax.swing.SwingConstants.CENTER);
				java.awt.Font ticket_date_font = new java.awt.Font(null,java.awt.Font.PLAIN,14);
				ticket_date.setFont(ticket_date_font);
				ticket_date.setBounds(5,50,230,20);
			    this.add(ticket_date);
			   
			    // Horizontal Barcode
			    ImageIcon hbar = new ImageIcon("TICKETS/H"+CODES.get(page)+".jpg");
			    JLabel hbarcode = new JLabel(hbar);
			    // The label is as wide as the loaded barcode image and 20 points tall. If the
			    // image did not load, ImageIcon reports a width of -1.
			    hbarcode.setBounds(5,70,hbar.getIconWidth(),20);
			    this.add(hbarcode);
			    
			    // Card Number
			    JLabel cardnum = new JLabel(cardnum_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font cardnum_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				cardnum.setFont(cardnum_font);
				cardnum.setBounds(105,65,130,12);
			    this.add(cardnum);
			    
			    // Print Date
			    JLabel print_date = new JLabel(print_date_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font print_date_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				print_date.setFont(print_date_font);
				print_date.setBounds(125,73,110,12);
			    this.add(print_date);
			    
			    // Kiosk
			    JLabel box_id = new JLabel(box_id_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font box_id_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				box_id.setFont(box_id_font);
				box_id.setBounds(125,81,110,12);
			    this.add(box_id);
			    
			    // Login ID
			    JLabel login_id = new JLabel(login_id_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font login_id_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				login_id.setFont(login_id_font);
				login_id.setBounds(125,89,110,12);
			    this.add(login_id);

			    // Location
				JLabel location = new JLabel(location_str);
				java.awt.Font location_font = new java.awt.Font(null,java.awt.Font.BOLD,12);
				location.setFont(location_font);
				location.setBounds(5,105,230,12);
			    this.add(location);
				
			    // Ticket Desc
			    JLabel ticket_desc = new JLabel(eventcode_str);
				java.awt.Font ticket_desc_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				ticket_desc.setFont(ticket_desc_font);
				ticket_desc.setBounds(5,90,230,15);
			    this.add(ticket_desc);
				
				// Message Label
				JLabel message_label = new JLabel(message_str);
				java.awt.Font message_label_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				message_label.setFont(message_label_font);
				message_label.setBounds(5,117,230,12);
			    this.add(message_label);
			    
			    // Rotate vertical strings
				
				// Series
				JLabel series_v = new JLabel(rref_str);
				// These stub labels use VerticalLabelUI. Each one sits in a rectangle about 10
				// points wide and 100 or more points tall, so its text runs along the ticket's
				// short side.
				series_v.setUI(new VerticalLabelUI(false));
				java.awt.Font series_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
			    series_v.setFont(series_v_font);
			    series_v.setBounds(250,25,10,100);
				this.add(series_v);
				
			    // Transaction Name
			    JLabel name_v = new JLabel(TRANSACTION.GetName());
				name_v.setUI(new VerticalLabelUI(false));
				java.awt.Font name_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,7);
				name_v.setFont(name_v_font);
				name_v.setBounds(260,25,10,100);
				this.add(name_v);
				
				//Price
				JLabel price_v = new JLabel(price_str,javax.swing.SwingConstants.RIGHT);
				price_v.setUI(new VerticalLabelUI(false));
				java.awt.Font price_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,6);
				price_v.setFont(price_v_font);
				price_v.setBounds(250,0,10,125);
				this.add(price_v);
				    
				// Code
				JLabel code_v = new JLabel(CODES.get(page),javax.swing.SwingConstants.RIGHT);
				code_v.setUI(new VerticalLabelUI(false));
				java.awt.Font code_v_font = new java.awt.Font(null,java.awt.Font.BOLD,8);
				code_v.setFont(code_v_font);
				code_v.setBounds(260,0,10,125);
				this.add(code_v);
				    
				// Ticket Name
				JLabel ticket_name_v = new JLabel(tick_name_str,javax.swing.SwingConstants.CENTER);
				ticket_name_v.setUI(new VerticalLabelUI(false));
				java.awt.Font ticket_name_v_font = new java.awt.Font(null,java.awt.Font.BOLD,14);
				ticket_name_v.setFont(ticket_name_v_font);
				ticket_name_v.setBounds(265,0,25,130);
				this.add(ticket_name_v);
				// Vertical Barcode
			    JLabel hbarcode_v = new JLabel(hbar);
			    hbarcode_v.setUI(new VerticalLabelUI(false));
			    // The height comes from the horizontal image's width, so that the stub barcode
			    // label is as long as the barcode on the face.
			    hbarcode_v.setBounds(290,10,20,hbar.getIconWidth());
			    this.add(hbarcode_v);
			    // Card Number
			    JLabel cardnum_v = new JLabel(cardnum_str,javax.swing.SwingConstants.RIGHT);
			    cardnum_v.setUI(new VerticalLabelUI(false));
				java.awt.Font cardnum_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				cardnum_v.setFont(cardnum_v_font);
				cardnum_v.setBounds(310,10,10,110);
			    this.add(cardnum_v);
			    // Print Date
			    JLabel print_date_v = new JLabel(print_date_str,javax.swing.SwingConstants.RIGHT);
			    print_date_v.setUI(new VerticalLabelUI(false));
				java.awt.Font print_date_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				print_date_v.setFont(print_date_v_font);
				print_date_v.setBounds(320,10,10,110);
			    this.add(print_date_v);
			    // Kiosk
			    JLabel box_id_v = new JLabel(box_id_str,javax.swing.SwingConstants.RIGHT);
			    box_id_v.setUI(new VerticalLabelUI(false));
				java.awt.Font box_id_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				box_id_v.setFont(box_id_v_font);
				box_id_v.setBounds(330,10,10,110);
			    this.add(box_id_v);
			    // Login
			    JLabel login_id_v = new JLabel(login_id_str,javax.swing.SwingConstants.RIGHT);
			    login_id_v.setUI(new VerticalLabelUI(false));
				java.awt.Font login_id_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				login_id_v.setFont(login_id_v_font);
				login_id_v.setBounds(340,10,10,110);
			    this.add(login_id_v);
			    //------------------------
			    // Season Year
			    //------------------------
			    JLabel year_v = new JLabel(Kiosk.DATABASE_MARSHALL.GetPreference("YEAR"),javax.swing.SwingConstants.RIGHT);
			    // The season year comes from the YEAR preference rather than from the event or
			    // sale dates.
			    year_v.setUI(new VerticalLabelUI(false));
				java.awt.Font year_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,12);
				year_v.setFont(year_v_font);
				year_v.setBounds(370,10,15,50);
				this.add(year_v);
				
				// Paints the panel and every label added above onto the printer graphics. Label
				// bounds are relative to the origin that was moved to the imageable corner earlier
				// in this method.
				this.printAll(g);
			}
			// TICKETSTOCK uses the same label layout as STANDARD, with three differences: each
			// string is cut with resizeString to a character count that fits its rectangle, the
			// message comes from config, and the tax bracket appears only when a tax applies.
			if (paper_type.compareTo("TICKETSTOCK")==0)
			{
				// Get barcode image for writing on the fly
				Write128B.create(CODES.get(page),"TICKETS/");
				//---------------------------------------------------------------------------
			    // get values
			    
			    rref_str = TRANSACTION.GetRREF()+" ";
			    tick_name_str = Kiosk.DATABASE_MARSHALL.GetBoxName(EIDS.get(page));
			    String date_str = Kiosk.DATABASE_MARSHALL.GetStartDate(EIDS.get(page)) + " to " +
			    				  Kiosk.DATABASE_MARSHALL.GetEndDate(EIDS.get(page));

			    String eventcode_str = Kiosk.DATABASE_MARSHALL.GetCode(EIDS.get(page));
			    
			    // Every ticket on this paper type shows the single configured MESSAGE, not the
			    // per-ticket message collected by the constructor.
			    message_str = Interaction.GetConfig("MESSAGE");
			    
			    location_str = Kiosk.DATABASE_MARSHALL.GetLocation(EIDS.get(page));
			
			    d = new Date();
			    print_date_str = TRANSACTION.GetDate();
			    
			    String box_id_str = (Kiosk.GetMode()==Kiosk.BOXOFFICE?"Box Office":"Kiosk")+" "+Interaction.GetConfig("ID");
			    
			    login_id_str = Kiosk.GetLoginName();
			    
			    cardnum_str = TRANSACTION.GetTender();
			    if (!cardnum_str.equals("CASH")) cardnum_str += " "+ TRANSACTION.GetFirst4() +" **** **** "+
															   TRANSACTION.GetLast4();
				
			    // Price with tax
			    double p = Double.parseDouble(Kiosk.DATABASE_MARSHALL.GetPrice(EIDS.get(page))); 
			    String tax_id_1 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),0);
			    String tax_id_2 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),1);
			    String tax_id_3 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),2);
			    String tax_id_4 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),3);
			    String tax_id_5 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),4);
				int id_1 = tax_id_1.length()>0?Integer.parseInt(tax_id_1):-1; 
				int id_2 = tax_id_2.length()>0?Integer.parseInt(tax_id_2):-1; 
				int id_3 = tax_id_3.length()>0?Integer.parseInt(tax_id_3):-1; 
				int id_4 = tax_id_4.length()>0?Integer.parseInt(tax_id_4):-1; 
				int id_5 = tax_id_5.length()>0?Integer.parseInt(tax_id_5):-1; 
				double t = 1
						 + (id_1 == -1 ? 0 : getTaxRate(id_1))
						 + (id_2 == -1 ? 0 : getTaxRate(id_2))
						 + (id_3 == -1 ? 0 : getTaxRate(id_3))
						 + (id_4 == -1 ? 0 : getTaxRate(id_4))
						 + (id_5 == -1 ? 0 : getTaxRate(id_5));
				double subt = p / t;
				price_str = df.format(p);
				// The bracket is built separately so that it can be tested. With no tax ids it is
				// exactly " ()", 3 characters long, which is why it is appended below only when
				// its length exceeds 3.
				String tax_number =
				" ("+	
				(id_1 == -1 ? 
					"" 
				:   
					df.format(getTaxRate(id_1)*subt)+" "+getTaxName(id_1))+
				(id_2 == -1 ? 
					"" 
				:   
					", "+df.format(getTaxRate(id_2)*subt)+" "+getTaxName(id_2))+
				(id_3 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_3)*subt)+" "+getTaxName(id_3))+
				(id_4 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_4)*subt)+" "+getTaxName(id_4))+
				(id_5 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_5)*subt)+" "+getTaxName(id_5))+
				 ")"; 
				//---------------------------------------------------------------------------
				if (tax_number.length()>3)
					price_str = price_str+tax_number;
				
				// RREF
				JLabel series = new JLabel(resizeString(rref_str,10));
				// resizeString keeps text within a fixed number of characters. Here a reference
				// longer than 10 characters becomes its first 7 characters followed by "...".
				java.awt.Font series_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				series.setFont(series_font);
				series.setBounds(5,0,100,15);
			    this.add(series);
			    
			    // Transaction Name
			    JLabel name = new JLabel(resizeString(TRANSACTION.GetName(),19));
				java.awt.Font name_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				name.setFont(name_font);
				name.setBounds(5,15,150,15);
			    this.add(name);	
			    
				//Price
				JLabel price = new JLabel(resizeString(price_str,23),javax.swing.SwingConstants.RIGHT);
				java.awt.Font price_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				price.setFont(price_font);
				price.setBounds(85,0,150,15);
			    this.add(price);
			    
			    // Code
				JLabel code = new JLabel(resizeString(CODES.get(page),9),javax.swing.SwingConstants.RIGHT);
				java.awt.Font code_font = new java.awt.Font(null,java.awt.Font.BOLD,14);
				code.setFont(code_font);
				code.setBounds(105,15,130,15);
			    this.add(code);
			    
			    // Ticket Name
			    JLabel ticket_name = new JLabel(resizeString(tick_name_str,18),javax.swing.SwingConstants.CENTER);
				java.awt.Font ticket_name_font = new java.awt.Font(null,java.awt.Font.BOLD,18);
				ticket_name.setFont(ticket_name_font);
				ticket_name.setBounds(5,30,230,24);
			    this.add(ticket_name);
			    
			    // Date
			    JLabel ticket_date = new JLabel(resizeString(date_str,34),javax.swing.SwingConstants.CENTER);
				java.awt.Font ticket_date_font = new java.awt.Font(null,java.awt.Font.PLAIN,14);
				ticket_date.setFont(ticket_date_font);
				ticket_date.setBounds(5,50,230,20);
			    this.add(ticket_date);
			   
			    // Horizontal Barcode
			    ImageIcon hbar = new ImageIcon("TICKETS/H"+CODES.get(page)+".jpg");
			    JLabel hbarcode = new JLabel(hbar);
			    hbarcode.setBounds(5,70,hbar.getIconWidth(),20);
			    this.add(hbarcode);
			    
			    // Card Number
			    JLabel cardnum = new JLabel(resizeString(cardnum_str,26),javax.swing.SwingConstants.RIGHT);
				java.awt.Font cardnum_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				cardnum.setFont(cardnum_font);
				cardnum.setBounds(105,65,130,12);
			    this.add(cardnum);
			    
			    // Print Date
			    JLabel print_date = new JLabel(resizeString(print_date_str,28),javax.swing.SwingConstants.RIGHT);
				java.awt.Font print_date_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				print_date.setFont(print_date_font);
				print_date.setBounds(125,73,110,12);
			    this.add(print_date);
			    
			    // Kiosk
			    JLabel box_id = new JLabel(resizeString(box_id_str,26),javax.swing.SwingConstants.RIGHT);
				java.awt.Font box_id_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				box_id.setFont(box_id_font);
				box_id.setBounds(125,81,110,12);
			    this.add(box_id);
			    
			    // Login ID
			    JLabel login_id = new JLabel(resizeString(login_id_str,26),javax.swing.SwingConstants.RIGHT);
				java.awt.Font login_id_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				login_id.setFont(login_id_font);
				login_id.setBounds(125,89,110,12);
			    this.add(login_id);

			    // Location
				JLabel location = new JLabel(resizeString(location_str,15));
				java.awt.Font location_font = new java.awt.Font(null,java.awt.Font.BOLD,12);
				location.setFont(location_font);
				location.setBounds(5,105,230,12);
			    this.add(location);
				
			    // Ticket Desc
			    JLabel ticket_desc = new JLabel(resizeString(eventcode_str,46));
				java.awt.Font ticket_desc_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				ticket_desc.setFont(ticket_desc_font);
				ticket_desc.setBounds(5,90,230,15);
			    this.add(ticket_desc);
				
				// Message Label
				JLabel message_label = new JLabel(resizeString(message_str,46));
				java.awt.Font message_label_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				message_label.setFont(message_label_font);
				message_label.setBounds(5,117,230,12);
			    this.add(message_label);
			    
			    // Rotate vertical strings
				
				// Series
				JLabel series_v = new JLabel(resizeString(rref_str,10));
				series_v.setUI(new VerticalLabelUI(false));
				java.awt.Font series_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
			    series_v.setFont(series_v_font);
			    series_v.setBounds(250,25,10,100);
				this.add(series_v);
				
			    // Transaction Name
			    JLabel name_v = new JLabel(resizeString(TRANSACTION.GetName(),19));
				name_v.setUI(new VerticalLabelUI(false));
				java.awt.Font name_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,7);
				name_v.setFont(name_v_font);
				name_v.setBounds(260,25,10,100);
				this.add(name_v);
				
				//Price
				JLabel price_v = new JLabel(resizeString(price_str,23),javax.swing.SwingConstants.RIGHT);
				price_v.setUI(new VerticalLabelUI(false));
				java.awt.Font price_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,6);
				price_v.setFont(price_v_font);
				price_v.setBounds(250,0,10,125);
				this.add(price_v);
				    
				// Code
				JLabel code_v = new JLabel(resizeString(CODES.get(page),9),javax.swing.SwingConstants.RIGHT);
				code_v.setUI(new VerticalLabelUI(false));
				java.awt.Font code_v_font = new java.awt.Font(null,java.awt.Font.BOLD,8);
				code_v.setFont(code_v_font);
				code_v.setBounds(260,0,10,125);
				this.add(code_v);
				    
				// Ticket Name
				JLabel ticket_name_v = new JLabel(resizeString(tick_name_str,18),javax.swing.SwingConstants.CENTER);
				ticket_name_v.setUI(new VerticalLabelUI(false));
				java.awt.Font ticket_name_v_font = new java.awt.Font(null,java.awt.Font.BOLD,14);
				ticket_name_v.setFont(ticket_name_v_font);
				ticket_name_v.setBounds(265,0,25,130);
				this.add(ticket_name_v);
				// Vertical Barcode
			    JLabel hbarcode_v = new JLabel(hbar);
			    hbarcode_v.setUI(new VerticalLabelUI(false));
			    hbarcode_v.setBounds(290,10,20,hbar.getIconWidth());
			    this.add(hbarcode_v);
			    // Card Number
			    JLabel cardnum_v = new JLabel(resizeString(cardnum_str,26),javax.swing.SwingConstants.RIGHT);
			    cardnum_v.setUI(new VerticalLabelUI(false));
				java.awt.Font cardnum_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				cardnum_v.setFont(cardnum_v_font);
				cardnum_v.setBounds(310,10,10,110);
			    this.add(cardnum_v);
			    // Print Date
			    JLabel print_date_v = new JLabel(resizeString(print_date_str,28),javax.swing.SwingConstants.RIGHT);
			    print_date_v.setUI(new VerticalLabelUI(false));
				java.awt.Font print_date_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				print_date_v.setFont(print_date_v_font);
				print_date_v.setBounds(320,10,10,110);
			    this.add(print_date_v);
			    // Kiosk
			    JLabel box_id_v = new JLabel(resizeString(box_id_str,26),javax.swing.SwingConstants.RIGHT);
			    box_id_v.setUI(new VerticalLabelUI(false));
				java.awt.Font box_id_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				box_id_v.setFont(box_id_v_font);
				box_id_v.setBounds(330,10,10,110);
			    this.add(box_id_v);
			    // Login
			    JLabel login_id_v = new JLabel(resizeString(login_id_str,26),javax.swing.SwingConstants.RIGHT);
			    login_id_v.setUI(new VerticalLabelUI(false));
				java.awt.Font login_id_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				login_id_v.setFont(login_id_v_font);
				login_id_v.setBounds(340,10,10,110);
			    this.add(login_id_v);
			    //------------------------
			    // Season Year
			    //------------------------
			    JLabel year_v = new JLabel(Kiosk.DATABASE_MARSHALL.GetPreference("YEAR"),javax.swing.SwingConstants.RIGHT);
			    year_v.setUI(new VerticalLabelUI(false));
				java.awt.Font year_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,12);
				year_v.setFont(year_v_font);
				year_v.setBounds(370,10,15,50);
				this.add(year_v);
				
				this.printAll(g);
			}

			// HENGSTLER and THERMAL draw directly on the graphics instead of painting labels. The
			// origin is not moved to the imageable corner for these types, so the grid values
			// already include the imageable offsets. Text is drawn in fixed-width Courier after a
			// quarter-turn rotation, so that lines run along the length of the ticket.
			if (paper_type.compareTo("HENGSTLER")==0 || paper_type.compareTo("THERMAL")==0)
			{
				Graphics2D g2 = (Graphics2D) g;
				// The outline is drawn on the imageable bounds before any rotation, which shows
				// where the printer can actually print.
				Rectangle2D outline = new Rectangle2D.Double(d_x1.doubleValue(), d_y1.doubleValue(), d_x2.doubleValue(), d_y2.doubleValue());
				g2.draw(outline);
				Font f = new Font("Serif", Font.PLAIN,12);
				g2.setFont(f);	
				g2.setPaint(Color.black);
				
				// The headline is the configured TITLE rather than anything from the event record.
				String eventname_str = Interaction.GetConfig("TITLE");
				
				//---------------------------------------------------------------------------
			    // get values
				// Get barcode image for writing on the fly
				Write128B.create(CODES.get(page),"TICKETS/");

			    rref_str = TRANSACTION.GetRREF()+" ";
			    tick_name_str = Kiosk.DATABASE_MARSHALL.GetBoxName(EIDS.get(page));
			    String date_str = Kiosk.DATABASE_MARSHALL.GetStartDate(EIDS.get(page)) + " to " +
			    				  Kiosk.DATABASE_MARSHALL.GetEndDate(EIDS.get(page));
			    
			    String eventcode_str = Kiosk.DATABASE_MARSHALL.GetCode(EIDS.get(page));
			    
			    message_str = MESSAGES.get(page);
			    
			    location_str = Kiosk.DATABASE_MARSHALL.GetLocation(EIDS.get(page));	
			
			    d = new Date();
			    print_date_str = TRANSACTION.GetDate();
			    
			    String box_id_str = (Kiosk.GetMode()==Kiosk.BOXOFFICE?"Box Office":"Kiosk")+" "+Interaction.GetConfig("ID");
			    
			    login_id_str = Kiosk.GetLoginName();
			    
			    cardnum_str = TRANSACTION.GetTender();
			    if (!cardnum_str.equals("CASH")) cardnum_str += " "+ TRANSACTION.GetFirst4() +" **** **** "+ 
															   TRANSACTION.GetLast4();
				
			    // Price with tax
			    double p = Double.parseDouble(Kiosk.DATABASE_MARSHALL.GetPrice(EIDS.get(page))); 
			    String tax_id_1 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),0);
			    String tax_id_2 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),1);
			    String tax_id_3 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),2);
			    String tax_id_4 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),3);
			    String tax_id_5 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),4);
				int id_1 = tax_id_1.length()>0?Integer.parseInt(tax_id_1):-1; 
				int id_2 = tax_id_2.length()>0?Integer.parseInt(tax_id_2):-1; 
				int id_3 = tax_id_3.length()>0?Integer.parseInt(tax_id_3):-1; 
				int id_4 = tax_id_4.length()>0?Integer.parseInt(tax_id_4):-1; 
				int id_5 = tax_id_5.length()>0?Integer.parseInt(tax_id_5):-1; 
				double t = 1
						 + (id_1 == -1 ? 0 : getTaxRate(id_1))
						 + (id_2 == -1 ? 0 : getTaxRate(id_2))
						 + (id_3 == -1 ? 0 : getTaxRate(id_3))
						 + (id_4 == -1 ? 0 : getTaxRate(id_4))
						 + (id_5 == -1 ? 0 : getTaxRate(id_5));
				double subt = p / t;
				price_str = df.format(p);
				String tax_number =
				" ("+	
				(id_1 == -1 ? 
					"" 
				:   
					df.format(getTaxRate(id_1)*subt)+" "+getTaxName(id_1))+
				(id_2 == -1 ? 
					"" 
				:   
					", "+df.format(getTaxRate(id_2)*subt)+" "+getTaxName(id_2))+
				(id_3 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_3)*subt)+" "+getTaxName(id_3))+
				(id_4 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_4)*subt)+" "+getTaxName(id_4))+
				(id_5 == -1 ? 
						"" 
					:   
						", "+df.format(getTaxRate(id_5)*subt)+" "+getTaxName(id_5))+
				 ")"; 
				//---------------------------------------------------------------------------
				if (tax_number.length()>3) price_str = price_str+tax_number;

				// The code string is both drawn as text and used to name the barcode image file,
				// so the raw code is kept until the file has been read.
				code_str = CODES.get(page);
				String name = TRANSACTION.GetName();
				
				// Left-pads short ticket names to 10 characters; for example, "Adult" gets five
				// leading spaces. Longer names are left alone and then cut to 14 characters.
				if (tick_name_str.length()<10)
					for (int count=tick_name_str.length(); count<10; count++)
						tick_name_str = " "+tick_name_str;

				// Each field is cut to a character count that fits its spot in the rotated layout.
				// Strings at or under their limit pass through unchanged.
				location_str = resizeString(location_str,21);
				eventname_str = resizeString(eventname_str,25);
				rref_str = resizeString(rref_str,10);
				code_str = resizeString(code_str,40);
				tick_name_str = resizeString(tick_name_str,14);
				date_str = resizeString(date_str,26);
				message_str = resizeString(message_str,49);
				print_date_str = resizeString(print_date_str,26);
				box_id_str = resizeString(box_id_str,26);
				cardnum_str = resizeString(cardnum_str,26);
				price_str = resizeString(price_str,26);
				
				// After the earlier cut to 40, this leaves at most 9 characters. A 12-character
				// code becomes its first 6 characters followed by "...".
				code_str = resizeString(code_str,9);
				name = resizeString(name,19);
				
				// After the rotation below, the first drawString coordinate runs down the paper
				// and the second runs leftward from the translated edge, hence the row and column
				// names.
				rref_row = R0+10;
				rref_col = D; // for ticket series
				
				int pric_row = R3; // price
				int pric_col = D;

				int barcodestr_row = R6-15; // code
				int barcodestr_col = A-20;

				int datestr_row = R3; // current date
				int datestr_col = C+10;

				int boxnum_row = R3; // kiosk
				int boxnum_col = C+20;

				int tickname_row = R3; // event
				int tickname_col = C-10;
				
				int tickdesc_row = R0+10;
				int tickdesc_col = A-10;
				
				int eventname_row = R0+10;  // eventname
				int eventname_col = E+19; 
				
				int locationmsg_row = R0+10; // location
				int locationmsg_col = A-20;
				
				int transname_row = R0+10; // transaction name
				int transname_col = D+13;

				int cardnum_row = R3;
				int cardnum_col = C+30;
				
				if (cardnum_str.equals("CASH")) {
					cardnum_row = R3;
					cardnum_col = C+30;
				}
				// TAX_ID_LINE is printed verbatim under the price, at the price row and a column
				// 13 points further along.
				String tax_line = Interaction.GetConfig("TAX_ID_LINE");
				
				int tax_row = R3; // price
				int tax_col = D+13;

				
				// rotate the graphics 
				g2.translate(A+E,0);
				// After translate(A+E, 0) and a quarter turn, a drawString point (u, v) lands on
				// the device at (A+E-v, u). Example: with E 18 and A 218, a string drawn at column
				// D = 68 starts at device x 168.
				g2.rotate(Math.PI/2);
				
				// Left-pad the event name to 17 characters
				//---
				if (eventname_str.length()<17)
					for (int count=eventname_str.length(); count<17; count++)
						eventname_str = " "+eventname_str;
				//---
				
				g2.setFont(new Font("Courier",Font.BOLD,20));
								
				// Plain 12-point Courier is used for the price, tax line, card, date, kiosk and
				// buyer name. Later groups switch to bold or italic sizes before drawing.
				g2.setFont(new Font("Courier",Font.PLAIN,12));
				g2.drawString(price_str,pric_row,pric_col);
				g2.drawString(tax_line,tax_row,tax_col);
				
				
				g2.drawString(cardnum_str,cardnum_row,cardnum_col);
				g2.drawString(print_date_str,datestr_row,datestr_col);
				g2.drawString(box_id_str,boxnum_row,boxnum_col);
				g2.drawString(name,transname_row,transname_col);

				g2.setFont(new Font("Courier",Font.BOLD,22));
				g2.drawString(location_str,locationmsg_row,locationmsg_col);
				g2.drawString(eventname_str,eventname_row,eventname_col);
				
				g2.setFont(new Font("Courier",Font.ITALIC,12));
				g2.drawString(eventcode_str,tickdesc_row,tickdesc_col);
				
				g2.setFont(new Font("Courier",Font.BOLD,14));
				g2.drawString(rref_str,rref_row,rref_col);
				g2.drawString(code_str,barcodestr_row,barcodestr_col);

				g2.setFont(new Font("Courier",Font.BOLD,22));
				g2.drawString(tick_name_str,tickname_row,tickname_col);
				
				// print barcode
				
				//Read barcode image.
				BufferedImage barcode = null; 
				try { 
					// Loads the barcode image from the TICKETS folder as H plus the code plus
					// .jpg. A read failure is swallowed, which leaves barcode null.
					barcode = ImageIO.read(new File("TICKETS/H"+CODES.get(page)+".jpg")); 
				} catch (IOException e) { }
				// Rotate the image
				barcode = rotate(barcode, Math.PI/2);
				// Draw the image
				g2.drawImage(barcode, R7-5, D+1, null);
				
				// print graphic logo
				BufferedImage img = null; 
				try { 
					// The logo file name comes from RECEIPT_PAGE_LOGO_FILENAME and is read from
					// the G folder. A read failure leaves img null.
					img = ImageIO.read(new File("G/"+Interaction.GetConfig("RECEIPT_PAGE_LOGO_FILENAME"))); 
				} catch (IOException e) { }
				// Draw the image
				g2.drawImage(img, R0+10, C-15, null);
				
				// Writes a form-feed character to standard output. It does not go through the
				// printer graphics.
				System.out.print('\f');
			}
			
		}
		
		// BOCA real tickets are handled outside the block above, so this condition repeats the
		// TEST check itself. Unlike the THERMAL layout, this one uses fixed point coordinates
		// instead of the page grid, and it stacks its lines with a running baseline counter.
		if (!TEST && paper_type.compareTo("BOCA")==0)
		{
			Graphics2D g2 = (Graphics2D) g;
			Rectangle2D outline = new Rectangle2D.Double(d_x1.doubleValue(), d_y1.doubleValue(), d_x2.doubleValue(), d_y2.doubleValue());
			Font f = new Font("Serif", Font.PLAIN,10);
			g2.setFont(f);	
			g2.setPaint(Color.black);
			
			// BOCA also takes its headline from the configured TITLE.
			String eventname_str = Interaction.GetConfig("TITLE");
			
			//---------------------------------------------------------------------------
		    // get values
			// Get barcode image for writing on the fly
			Write128B.create(CODES.get(page),"TICKETS/");

		    rref_str = TRANSACTION.GetRREF()+" ";
		    tick_name_str = Kiosk.DATABASE_MARSHALL.GetBoxName(EIDS.get(page));
		    // Only the event's start date is shown on this paper type, not a start-to-end range.
		    String date_str = Kiosk.DATABASE_MARSHALL.GetStartDate(EIDS.get(page));
		    
		    Kiosk.DATABASE_MARSHALL.GetCode(EIDS.get(page));
		    
		    message_str = MESSAGES.get(page);
		    
		    location_str = Kiosk.DATABASE_MARSHALL.GetLocation(EIDS.get(page));	
		
		    d = new Date();
		    print_date_str = TRANSACTION.GetDate();
		    
		    String box_id_str = (Kiosk.GetMode()==Kiosk.BOXOFFICE?"Box Office":"Kiosk")+" "+Interaction.GetConfig("ID");
		    
		    login_id_str = Kiosk.GetLoginName();
		    
		    cardnum_str = TRANSACTION.GetTender();
		    if (!cardnum_str.equals("CASH")) cardnum_str += " "+ TRANSACTION.GetFirst4() +" **** **** "+ 
														   TRANSACTION.GetLast4();
			
		    // Price with tax
		    double p = Double.parseDouble(Kiosk.DATABASE_MARSHALL.GetPrice(EIDS.get(page))); 
		    String tax_id_1 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),0);
		    String tax_id_2 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),1);
		    String tax_id_3 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),2);
		    String tax_id_4 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),3);
		    String tax_id_5 = Kiosk.DATABASE_MARSHALL.GetTax(EIDS.get(page),4);
			int id_1 = tax_id_1.length()>0?Integer.parseInt(tax_id_1):-1; 
			int id_2 = tax_id_2.length()>0?Integer.parseInt(tax_id_2):-1; 
			int id_3 = tax_id_3.length()>0?Integer.parseInt(tax_id_3):-1; 
			int id_4 = tax_id_4.length()>0?Integer.parseInt(tax_id_4):-1; 
			int id_5 = tax_id_5.length()>0?Integer.parseInt(tax_id_5):-1; 
			double t = 1
					 + (id_1 == -1 ? 0 : getTaxRate(id_1))
					 + (id_2 == -1 ? 0 : getTaxRate(id_2))
					 + (id_3 == -1 ? 0 : getTaxRate(id_3))
					 + (id_4 == -1 ? 0 : getTaxRate(id_4))
					 + (id_5 == -1 ? 0 : getTaxRate(id_5));
			double subt = p / t;
			price_str = df.format(p);
			String tax_number =
			" ("+	
			(id_1 == -1 ? 
				"" 
			:   
				df.format(getTaxRate(id_1)*subt)+" "+getTaxName(id_1))+
			(id_2 == -1 ? 
				"" 
			:   
				", "+df.format(getTaxRate(id_2)*subt)+" "+getTaxName(id_2))+
			(id_3 == -1 ? 
					"" 
				:   
					", "+df.format(getTaxRate(id_3)*subt)+" "+getTaxName(id_3))+
			(id_4 == -1 ? 
					"" 
				:   
					", "+df.format(getTaxRate(id_4)*subt)+" "+getTaxName(id_4))+
			(id_5 == -1 ? 
					"" 
				:   
					", "+df.format(getTaxRate(id_5)*subt)+" "+getTaxName(id_5))+
			 ")"; 
			//---------------------------------------------------------------------------
			if (tax_number.length()>3) price_str = price_str+tax_number;

			code_str = CODES.get(page);
			String name = TRANSACTION.GetName();
			
			// Pads short ticket names to 10 characters in the same way as the THERMAL layout. The
			// later cut to 35 characters rarely trims names here.
			if (tick_name_str.length()<10)
				for (int count=tick_name_str.length(); count<10; count++)
					tick_name_str = " "+tick_name_str;

			// BOCA allows longer location, title and ticket-name strings than the THERMAL layout,
			// and smaller fonts make them fit.
			location_str = resizeString(location_str,60);
			eventname_str = resizeString(eventname_str,35);
			rref_str = resizeString(rref_str,10);
			code_str = resizeString(code_str,40);
			tick_name_str = resizeString(tick_name_str,35);
			date_str = resizeString(date_str,26);
			message_str = resizeString(message_str,49);
			print_date_str = resizeString(print_date_str,26);
			box_id_str = resizeString(box_id_str,26);
			cardnum_str = resizeString(cardnum_str,26);
			price_str = resizeString(price_str,26);
			
			code_str = resizeString(code_str,9);
			name = resizeString(name,19);
			
			// These fixed coordinates sit alongside the counter-based layout below, which
			// positions every line it draws with the running counter.
			int pric_row = 149; // price
			int pric_col = 67;

			int barcodestr_row = 281; // code
			int barcodestr_col = 204;

			int boxnum_row = 149; // kiosk
			int boxnum_col = 139;
			
			int locationmsg_row = 12; // location
			int locationmsg_col = 204;
			
			int transname_row = 12;
			int transname_col = 80;

			int cardnum_row = 149;
			int cardnum_col = 149;
			
			if (cardnum_str.equals("CASH")) {
				cardnum_row = R3;
				cardnum_col = C+30;
			}
			String tax_line = Interaction.GetConfig("TAX_ID_LINE");
			
			int tax_row = R3; // price
			int tax_col = D+13;
			

			// rotate the graphics
			int counter = 34;
			g2.translate(239,0);
			g2.rotate(Math.PI/2);
			
			// Left-pad the event name to 17 characters
			//---
			if (eventname_str.length()<17)
				for (int count=eventname_str.length(); count<17; count++)
					eventname_str = " "+eventname_str;
			//---
			
			//------------------
			// Event title
			//------------------
			g2.setFont(new Font("Courier",Font.BOLD,20));
			// Baselines step from 34 for the title to 44, 68, 86, 100 and 136. The barcode sits at
			// counter - 11 = 75, so its top lines up with the date row.
			g2.drawString(eventname_str,10,counter);

			//------------------
			// Location
			//------------------
			counter += 10;
			g2.setFont(new Font("Courier",Font.BOLD,9));
			g2.drawString(location_str,7,counter);
			
			//------------------
			// Ticket Name
			//------------------
			counter += 24;
			// After the cut to 35 characters, names shorter than 20 characters get 20-point bold
			// and longer ones drop to 15-point, so both fit across the ticket.
			if (tick_name_str.length()<20)
				g2.setFont(new Font("Courier",Font.BOLD,20));
			else
				g2.setFont(new Font("Courier",Font.BOLD,15));				
			g2.drawString(tick_name_str,7,counter);
			
			//------------------
			// Date - code
			//------------------
			counter += 18;
			g2.setFont(new Font("Courier",Font.ITALIC,12));
			g2.drawString(date_str,7,counter);
			// The code is drawn on the same baseline as the date, at column 170, in italic
			// 12-point.
			g2.drawString(code_str,170,counter);
			
			//------------------
			// Barcode
			//------------------
			// print bar code image
			BufferedImage barcode = null; 
			try { 
				// This layout draws the barcode image unrotated, at column 230, beside the date
				// and code line.
				barcode = ImageIO.read(new File("TICKETS/H"+CODES.get(page)+".jpg")); 
			} catch (IOException e) { }
			// Draw the image
			g2.drawImage(barcode, 230, counter-11, null);
			//------------------
			// Series
			//------------------
			counter += 14;
			g2.drawString(rref_str,7,counter);
			// The coupon text from Kiosk is printed on the reference line at column 90. It is not
			// truncated.
			g2.drawString(Kiosk.GetCoupon(),90,counter);

			//------------------
			// Message
			//------------------
			counter += 36;
			g2.setFont(new Font("Courier",Font.BOLD,12));
			g2.drawString(message_str,7,counter);
			
			// print graphic logo
			BufferedImage img = null; 
			try { 
				// The logo is drawn at fixed point (342, 23) in rotated space. A missing file
				// leaves img null.
				img = ImageIO.read(new File("G/"+Interaction.GetConfig("RECEIPT_PAGE_LOGO_FILENAME"))); 
			} catch (IOException e) { }
			// Draw the image
			g2.drawImage(img, 342, 23, null);
			
			// Writes a form feed to standard output after the BOCA page, as the THERMAL layout
			// also does.
			System.out.print('\f');
		}
		
		//Testing
		if (TEST)
		{
			//---------------------------------------------------------------------------
		    // get values
			rref_str = "1234567-1-1";
		    // Fixed sample values are shared by every sample layout below. The other sample
		    // strings come from the defaults set before the branches.
		    String date_str = "Jan 1, 2012 to Jan 1, 2012";
		    
		    code_str = "VOID TICKET";
		    
		    // The sample ticket still shows the real mode and the configured ID, so a test print
		    // identifies which station produced it.
		    String box_id_str = (Kiosk.GetMode()==Kiosk.BOXOFFICE?"Box Office":"Kiosk")+" "+Interaction.GetConfig("ID");
		    
			// TICKETSTOCK
			if (paper_type.compareTo("TICKETSTOCK")==0)
			{
				// The sample TICKETSTOCK layout draws directly instead of painting labels, and it
				// uses the default grid positions. Because the origin was already moved to the
				// imageable corner for TICKETSTOCK, the extra translation below is applied on top
				// of that offset.
				Graphics2D g2 = (Graphics2D) g;
				Rectangle2D outline = new Rectangle2D.Double(d_x1.doubleValue(), d_y1.doubleValue(), d_x2.doubleValue(), d_y2.doubleValue());
				g2.draw(outline);
				Font f = new Font("Serif", Font.PLAIN,12);
				g2.setFont(f);	
				g2.setPaint(Color.black);
				
				// print barcode image
				BufferedImage img = null; 
				try { 
					// Reads a fixed sample barcode file and draws it before the rotation, at
					// column D - 15 and row R7. If the file is missing, img stays null.
					img = ImageIO.read(new File("TICKETS/HXXXXX.jpg")); 
				} catch (IOException e) { }
				// Draw the image
				g2.drawImage(img, D-15, R7, null);
				
				// rotate the graphics 
				g2.translate(A+E,0);
				// Applies the same quarter-turn transform as the real THERMAL layout, so the
				// default row and column pairs land where real fields would go.
				g2.rotate(Math.PI/2);
				
				g2.drawString(rref_str,rref_row,rref_col);
				g2.drawString(name_str,name_row,name_col);
				
				g2.setFont(new Font("Serif", Font.BOLD,20));	
				g2.drawString(location_str,location_row,location_col);
				
				g2.setFont(new Font("Serif", Font.PLAIN,10));
				g2.drawString(message_str,message_row,message_col);
				g2.drawString(price_str,price_row,price_col);
				g2.drawString(code_str,code_row,code_col);
				
				g2.setFont(new Font("Serif", Font.BOLD,18));				
				g2.drawString(tick_name_str,tick_row,tick_col);
				
				g2.setFont(new Font("Serif", Font.PLAIN,8));
				g2.drawString(cardnum_str,card_row,card_col);
				g2.drawString(print_date_str,date_row,date_col);
				g2.drawString(login_id_str,login_row,login_col);	
			}
			// THERMAL
			if (paper_type.compareTo("HENGSTLER")==0 || paper_type.compareTo("THERMAL")==0)
			{
				// The sample THERMAL and HENGSTLER page is identical to the sample TICKETSTOCK
				// one, except that no imageable offset was applied to the origin earlier.
				Graphics2D g2 = (Graphics2D) g;
				Rectangle2D outline = new Rectangle2D.Double(d_x1.doubleValue(), d_y1.doubleValue(), d_x2.doubleValue(), d_y2.doubleValue());
				g2.draw(outline);
				Font f = new Font("Serif", Font.PLAIN,12);
				g2.setFont(f);	
				g2.setPaint(Color.black);
				
				// print barcode image
				BufferedImage img = null; 
				try { 
					img = ImageIO.read(new File("TICKETS/HXXXXX.jpg")); 
				} catch (IOException e) { }
				// Draw the image
				g2.drawImage(img, D-15, R7, null);
				
				// rotate the graphics 
				g2.translate(A+E,0);
				g2.rotate(Math.PI/2);
				
				g2.drawString(rref_str,rref_row,rref_col);
				g2.drawString(name_str,name_row,name_col);
				
				g2.setFont(new Font("Serif", Font.BOLD,20));	
				g2.drawString(location_str,location_row,location_col);
				
				g2.setFont(new Font("Serif", Font.PLAIN,10));
				g2.drawString(message_str,message_row,message_col);
				g2.drawString(price_str,price_row,price_col);
				g2.drawString(code_str,code_row,code_col);
				
				g2.setFont(new Font("Serif", Font.BOLD,18));				
				g2.drawString(tick_name_str,tick_row,tick_col);

				g2.setFont(new Font("Serif", Font.PLAIN,8));
				g2.drawString(cardnum_str,card_row,card_col);
				g2.drawString(print_date_str,date_row,date_col);
				g2.drawString(login_id_str,login_row,login_col);	
			}
			// Boca Calibration Print
			if (paper_type.compareTo("BOCA")==0)
			{
				// The BOCA calibration page draws only a box, a heading and the Kiosk version
				// string, using the same translate(239, 0) and quarter turn as real BOCA tickets.
				// The printed box shows where those fixed coordinates fall on the stock.
				Graphics2D g2 = (Graphics2D) g;
				// The box is 380 by 80 points in rotated space, starting 15 points along and 50
				// points across. It is drawn after the rotation, so it lines up with the real
				// ticket's rotated text.
				Rectangle2D outline = new Rectangle2D.Double(15, 50, 380, 80);
				g2.translate(239,0);
				g2.rotate(Math.PI/2);
				Font f = new Font("Serif", Font.PLAIN,30);
				g2.setFont(f);	
				g2.setPaint(Color.black);
				g2.draw(outline);
				g2.drawString("BOCA TEST TICKET",27,44);
				f = new Font("Serif", Font.PLAIN,10);
				g2.setFont(f);	
				// The version string is drawn at rotated x 370, near the far end of the 380-point
				// box, on the heading's baseline.
				g2.drawString(Kiosk.VERSION,370,44);
			}
			// STANDARD
			if (paper_type.compareTo("STANDARD")==0)
			{
				// RREF
				JLabel series = new JLabel(rref_str);
				// The sample STANDARD layout copies the real label layout with sample text and
				// slightly shifted stub columns. It ends in the same printAll call.
				java.awt.Font series_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				series.setFont(series_font);
				series.setBounds(5,0,100,15);
			    this.add(series);
			    
			    // Transaction Name
			    JLabel name = new JLabel("John Doe");
				java.awt.Font name_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				name.setFont(name_font);
				name.setBounds(5,15,150,15);
			    this.add(name);	
			    
				//Price
				JLabel price = new JLabel(price_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font price_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				price.setFont(price_font);
				price.setBounds(80,0,150,15);
			    this.add(price);
			    
			    // Code
				JLabel code = new JLabel("XXXXX",javax.swing.SwingConstants.RIGHT);
				java.awt.Font code_font = new java.awt.Font(null,java.awt.Font.BOLD,14);
				code.setFont(code_font);
				code.setBounds(115,15,110,15);
			    this.add(code);
			    
			    // Ticket Name
			    JLabel ticket_name = new JLabel(tick_name_str,javax.swing.SwingConstants.CENTER);
				java.awt.Font ticket_name_font = new java.awt.Font(null,java.awt.Font.BOLD,18);
				ticket_name.setFont(ticket_name_font);
				ticket_name.setBounds(5,30,230,24);
			    this.add(ticket_name);
			    
			    // Date
			    JLabel ticket_date = new JLabel(date_str,javax.swing.SwingConstants.CENTER);
				java.awt.Font ticket_date_font = new java.awt.Font(null,java.awt.Font.PLAIN,14);
				ticket_date.setFont(ticket_date_font);
				ticket_date.setBounds(5,50,230,20);
			    this.add(ticket_date);
			   
			    // Horizontal Barcode
			    ImageIcon hbar = new ImageIcon("TICKETS/HXXXXX.jpg");
			    JLabel hbarcode = new JLabel(hbar);
			    hbarcode.setBounds(5,70,hbar.getIconWidth(),20);
			    this.add(hbarcode);
			    
			    // Card Number
			    JLabel cardnum = new JLabel(cardnum_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font cardnum_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				cardnum.setFont(cardnum_font);
				cardnum.setBounds(120,65,110,12);
			    this.add(cardnum);
			    
			    // Print Date
			    JLabel print_date = new JLabel(print_date_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font print_date_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				print_date.setFont(print_date_font);
				print_date.setBounds(120,73,110,12);
			    this.add(print_date);
			    
			    // Kiosk
			    JLabel box_id = new JLabel(box_id_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font box_id_font = new java.awt.Font(null,java.awt.Font.PLAIN,9);
				box_id.setFont(box_id_font);
				box_id.setBounds(120,81,110,12);
			    this.add(box_id);
			    
			    // Login ID
			    JLabel login_id = new JLabel(login_id_str,javax.swing.SwingConstants.RIGHT);
				java.awt.Font login_id_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				login_id.setFont(login_id_font);
				login_id.setBounds(120,89,110,9);
			    this.add(login_id);

			    // Location
				JLabel location = new JLabel(location_str);
				java.awt.Font location_font = new java.awt.Font(null,java.awt.Font.BOLD,12);
				location.setFont(location_font);
				location.setBounds(5,90,230,15);
			    this.add(location);
				
			    // Ticket Desc
			    JLabel ticket_desc = new JLabel(code_str);
				java.awt.Font ticket_desc_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				ticket_desc.setFont(ticket_desc_font);
				ticket_desc.setBounds(5,105,230,12);
			    this.add(ticket_desc);
				
				// Message Label
				JLabel message_label = new JLabel(message_str);
				java.awt.Font message_label_font = new java.awt.Font(null,java.awt.Font.PLAIN,10);
				message_label.setFont(message_label_font);
				message_label.setBounds(5,117,230,12);
			    this.add(message_label);
			    
			    //-------------------------
			    // Rotate vertical strings
			    //-------------------------
				
				// Series
				JLabel series_v = new JLabel(rref_str);
				series_v.setUI(new VerticalLabelUI(false));
				java.awt.Font series_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
			    series_v.setFont(series_v_font);
			    series_v.setBounds(243,25,10,100);
				this.add(series_v);
				
			    // Transaction Name
			    JLabel name_v = new JLabel("John Doe");
				name_v.setUI(new VerticalLabelUI(false));
				java.awt.Font name_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,7);
				name_v.setFont(name_v_font);
				name_v.setBounds(253,25,10,100);
				this.add(name_v);
				
				//Price
				JLabel price_v = new JLabel(price_str,javax.swing.SwingConstants.RIGHT);
				price_v.setUI(new VerticalLabelUI(false));
				java.awt.Font price_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,6);
				price_v.setFont(price_v_font);
				price_v.setBounds(243,0,10,125);
				this.add(price_v);
				    
				// Code
				JLabel code_v = new JLabel("XXXXX",javax.swing.SwingConstants.RIGHT);
				code_v.setUI(new VerticalLabelUI(false));
				java.awt.Font code_v_font = new java.awt.Font(null,java.awt.Font.BOLD,8);
				code_v.setFont(code_v_font);
				code_v.setBounds(253,0,10,125);
				this.add(code_v);
				    
				// Ticket Name
				JLabel ticket_name_v = new JLabel(tick_name_str,javax.swing.SwingConstants.CENTER);
				ticket_name_v.setUI(new VerticalLabelUI(false));
				java.awt.Font ticket_name_v_font = new java.awt.Font(null,java.awt.Font.BOLD,14);
				ticket_name_v.setFont(ticket_name_v_font);
				ticket_name_v.setBounds(265,0,25,130);
				this.add(ticket_name_v);
				    
				// Vertical Barcode
			    JLabel hbarcode_v = new JLabel(hbar);
			    // Reuses the sample barcode icon loaded for the face. The stub copy here sits at x
			    // 340 instead of the real layout's 290.
			    hbarcode_v.setUI(new VerticalLabelUI(false));
			    hbarcode_v.setBounds(340,10,20,hbar.getIconWidth());
			    this.add(hbarcode_v);
			    // Card Number
			    JLabel cardnum_v = new JLabel(cardnum_str,javax.swing.SwingConstants.RIGHT);
			    cardnum_v.setUI(new VerticalLabelUI(false));
				java.awt.Font cardnum_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				cardnum_v.setFont(cardnum_v_font);
				cardnum_v.setBounds(310,10,10,110);
			    this.add(cardnum_v);
			    // Print Date
			    JLabel print_date_v = new JLabel(print_date_str,javax.swing.SwingConstants.RIGHT);
			    print_date_v.setUI(new VerticalLabelUI(false));
				java.awt.Font print_date_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				print_date_v.setFont(print_date_v_font);
				print_date_v.setBounds(320,10,10,110);
			    this.add(print_date_v);
			    // Kiosk
			    JLabel box_id_v = new JLabel(box_id_str,javax.swing.SwingConstants.RIGHT);
			    box_id_v.setUI(new VerticalLabelUI(false));
				java.awt.Font box_id_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				box_id_v.setFont(box_id_v_font);
				box_id_v.setBounds(330,10,10,110);
			    this.add(box_id_v);
			    // Login
			    JLabel login_id_v = new JLabel(login_id_str,javax.swing.SwingConstants.RIGHT);
			    login_id_v.setUI(new VerticalLabelUI(false));
				java.awt.Font login_id_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,8);
				login_id_v.setFont(login_id_v_font);
				login_id_v.setBounds(290,10,10,110);
			    this.add(login_id_v);
			    
			    //------------------------
			    // Season Year
			    //------------------------
			    JLabel year_v = new JLabel(Kiosk.DATABASE_MARSHALL.GetPreference("YEAR"),javax.swing.SwingConstants.RIGHT);
			    year_v.setUI(new VerticalLabelUI(false));
				java.awt.Font year_v_font = new java.awt.Font(null,java.awt.Font.PLAIN,12);
				year_v.setFont(year_v_font);
				year_v.setBounds(370,10,15,50);
				this.add(year_v);
				
				//------------------------
				// Print Panel
				//------------------------
				this.printAll(g);
			}
			// DISPLAY_RECTANGLE
			if (paper_type.compareTo("DISPLAY_RECTANGLE")==0)
			{
				// Draws the imageable rectangle and prints its x, y, width and height, so that the
				// stock's usable area can be read off a test print.
				Graphics2D g2 = (Graphics2D) g;
				Rectangle2D outline = new Rectangle2D.Double(d_x1.doubleValue(), d_y1.doubleValue(), d_x2.doubleValue(), d_y2.doubleValue());
				g2.draw(outline);
				Font f = new Font("Serif", Font.PLAIN,12);
				g2.setFont(f);	
				g2.setPaint(Color.black);
				
				// X1,Y1,X2,Y2
				s_x1 = "col points X1="+s_x1;
				// The values come from Double.toString, for example "18.0". The ".0" must be
				// dropped when copying them into config, because the constructors read X1 to Y2
				// with Integer.parseInt.
				s_y1 = "row points Y1="+s_y1;
				s_x2 = "width points X2="+s_x2;
				s_y2 = "height points Y2="+s_y2;
				g2.setFont(new Font("Serif",Font.PLAIN,24));
				g2.setPaint(Color.black);
				g2.drawString("Display",d_x1.intValue(),d_y1.intValue()+30);
				g2.setFont(new Font("Serif",Font.PLAIN,10));
				g2.drawString(s_x1,d_x1.intValue()+5,d_y1.intValue()+50);
				g2.drawString(s_y1,d_x1.intValue()+5,d_y1.intValue()+60);
				g2.drawString(s_x2,d_x1.intValue()+5,d_y1.intValue()+70);
				g2.drawString(s_y2,d_x1.intValue()+5,d_y1.intValue()+80);
			}
		}// end test ticket

		// Returned for every index below NUM_TICKS, so the job keeps asking for pages until the
		// early NO_SUCH_PAGE check ends it.
		return PAGE_EXISTS;
	}// end public method
	
	/**
	 * Sets up and runs the print job for every ticket. The job calls back into the page method
	 * once or more per page, and print() returns after job.print() completes or throws.
	 */
	public void print()
	{
		// Get parameters
		String paper_type = Interaction.GetConfig("PAPER_TYPE");
		String s_printdebug = Interaction.GetConfig("PRINTDEBUG");
		// PRINTDEBUG must be an integer, or parseInt throws before any printing starts.
		int printdebug = Integer.parseInt(s_printdebug);

		// Ticket printing can be disabled in the config
		String suppress_printing_tickets = Interaction.GetConfig("SUPPRESS_PRINTING_TICKETS");
		if (suppress_printing_tickets.compareTo("1")==0) return;
		
		//------------------------
		// PAGE FORMAT
		//------------------------

		// Default setup
		PrinterJob job = PrinterJob.getPrinterJob();
		// Begins from the default printer's default page. Orientation and paper are then
		// overridden for known paper types; unknown types keep the default orientation.
		PageFormat format = job.defaultPage();
		
		// Set orientation
		if (paper_type.compareTo("THERMAL")==0)
			format.setOrientation(PageFormat.PORTRAIT);
		
		if (paper_type.compareTo("BOCA")==0)
			format.setOrientation(PageFormat.PORTRAIT);
			
		if (paper_type.compareTo("DISPLAY_RECTANGLE")==0)
			format.setOrientation(PageFormat.PORTRAIT);
		
		if (paper_type.compareTo("HENGSTLER")==0)
			format.setOrientation(PageFormat.PORTRAIT);
			
		// TICKETSTOCK and STANDARD are printed landscape, so the panel's wide layout maps onto the
		// paper's long side. Every other known type stays portrait, and their layouts rotate the
		// graphics themselves.
		if (paper_type.compareTo("TICKETSTOCK")==0)
			format.setOrientation(PageFormat.LANDSCAPE);
		
		if (paper_type.compareTo("STANDARD")==0)
			format.setOrientation(PageFormat.LANDSCAPE);
		
		// Set paper size/imageable area
		Paper paper = new Paper();
		
		
		// PX and PY give the paper size in points. A PX of 0 keeps Paper's default size, and only
		// the imageable area is then set.
		String s_px = Interaction.GetConfig("PX");
		int px = Integer.parseInt(s_px);
		
		String s_py = Interaction.GetConfig("PY");
		int py = Integer.parseInt(s_py);
		
		// Each bound is parsed both as an int and as a double. Integer.parseInt rejects decimal
		// text such as "18.5", so even the double path for TICKETSTOCK needs whole-number config
		// values.
		String s_x1 = Interaction.GetConfig("X1");
		int x1 = Integer.parseInt(s_x1);
		double d_x1 = Double.parseDouble(s_x1);
		String s_y1 = Interaction.GetConfig("Y1");
		int y1 = Integer.parseInt(s_y1);
		double d_y1 = Double.parseDouble(s_y1);
		String s_x2 = Interaction.GetConfig("X2");
		int x2 = Integer.parseInt(s_x2);
		double d_x2 = Double.parseDouble(s_x2);
		String s_y2 = Interaction.GetConfig("Y2");
		int y2 = Integer.parseInt(s_y2);	
		double d_y2 = Double.parseDouble(s_y2);
		
		// If px is zero then do not set size
		if (paper_type.compareTo("THERMAL")==0)
		{
			// Size is in point and imageable area is in point.
			// 1 point == 1/72"
			if (px != 0)
				paper.setSize(px,py);
			// setImageableArea takes x, y, width and height in points. Example: X1 0, Y1 0, X2
			// 144, Y2 432 gives a 2 by 6 inch printable area in the paper's top-left corner.
			paper.setImageableArea(x1,y1,x2,y2);
		}
		else if (paper_type.compareTo("BOCA")==0)
		{
			// Size is in point and imageable area is in point.
			// 1 point == 1/72"
			if (px != 0)
				paper.setSize(px,py);
			paper.setImageableArea(x1,y1,x2,y2);
		}
		else if (paper_type.compareTo("DISPLAY_RECTANGLE")==0)
		{
			paper.setImageableArea(x1,y1,x2,y2);
		}
		else if (paper_type.compareTo("HENGSTLER")==0)
		{
			// Size is in point and imageable area is in point.
			// 1 point == 1/72"
			if (px != 0)
				paper.setSize(px,py);
			paper.setImageableArea(x1,y1,x2,y2);
		}
		else if (paper_type.compareTo("TICKETSTOCK")==0)
		{
			// Size is in point and imageable area is in point.
			// 1 point == 1/72"
			if (px != 0)
				paper.setSize(px,py);
			// TICKETSTOCK passes the same config values as doubles. Because they were parsed with
			// Integer.parseInt first, they are always whole numbers.
			paper.setImageableArea(d_x1,d_y1,d_x2,d_y2);
		}
		else if (paper_type.compareTo("STANDARD")==0)
		{
			// Size is in point and imageable area is in point.
			// 1 point == 1/72"
			paper.setImageableArea(5,5,131,394);
		}
		// STANDARD and TICKETSTOCK have their format passed through validatePage, which returns a
		// copy adjusted to what the printer supports. The other types pass the configured format
		// unchanged, so their imageable area is used exactly as given.
		format.setPaper(paper);	

		// Set parameters for page/ticket
		if (paper_type.compareTo("STANDARD")==0 || paper_type.compareTo("TICKETSTOCK")==0)
			job.setPrintable(this,job.validatePage(format));
		else
			job.setPrintable(this,format);
		
		// The log is opened in append mode and closed by try-with-resources. Any exception in this
		// block, including one from job setup, is printed and ends the method.
		try (PrintStream s = new PrintStream(new FileOutputStream("printer_log.txt", true))) {
			s.println("--------------------------");
			s.println("is cancelled="+job.isCancelled());
			PrintService serv = job.getPrintService();
			// Records the printer's state before printing. If no print service is available,
			// getPrintService returns null, the next call throws, and the outer catch ends the
			// method before job.print() runs.
			Attribute[] attributes = serv.getAttributes().toArray();
			for (int i=0;i<attributes.length;i++)
			{
				// Every attribute name is printed, but only the printer name, accepting-jobs state
				// and queued job count get a value and a newline. Other attributes run together on
				// one log line.
				s.print("name=["+attributes[i].getName()+"]=");
				if (attributes[i] instanceof PrinterName)
					s.println(((PrinterName)attributes[i]).getValue());
				if (attributes[i] instanceof PrinterIsAcceptingJobs)
					s.println(((PrinterIsAcceptingJobs)attributes[i]).getValue());
				if (attributes[i] instanceof QueuedJobCount)
					s.println(((QueuedJobCount)attributes[i]).getValue());
			}
			
			// Print all the tickets in the transaction
	        try {job.print();} catch (PrinterException e) {e.printStackTrace();}// thrown by print()	        
			
			// Logs the same attributes again after the job, so the log shows the cancel flag and
			// queue count both before and after printing.
			s.println("is cancelled="+job.isCancelled());
			serv = job.getPrintService();
			attributes = serv.getAttributes().toArray();
			for (int i=0;i<attributes.length;i++)
			{
				s.print("name=["+attributes[i].getName()+"]=");
				if (attributes[i] instanceof PrinterName)
					s.println(((PrinterName)attributes[i]).getValue());
				if (attributes[i] instanceof PrinterIsAcceptingJobs)
					s.println(((PrinterIsAcceptingJobs)attributes[i]).getValue());
				if (attributes[i] instanceof QueuedJobCount)
					s.println(((QueuedJobCount)attributes[i]).getValue());
			}
		} catch (Exception e) {e.printStackTrace(); 	}
		
	}

	
	//------------------------------------------------------------------------
	// Tax Calculator Application
	//------------------------------------------------------------------------
	
	public double getTaxRate(int id)
	{
		
		// Scans TAXES in order, parsing column 0 of each row. The first row whose id matches
		// supplies the rate. An unknown id gives 0.0, so its share in the tax split is $0.00.
		for (int i=0; i<TAXES.size(); i++)
		{
			if (Integer.parseInt(TAXES.get(i)[0]) == id)
				return Double.parseDouble(TAXES.get(i)[2]);
		}
		return 0.0;
	}
	
	/**
	 * Uses the same scan as getTaxRate but returns column 1. An unknown id gives an empty name,
	 * which leaves the amount followed by a bare space in the tax bracket.
	 */
	public String getTaxName(int id)
	{
		for (int i=0; i<TAXES.size(); i++)
		{
			if (Integer.parseInt(TAXES.get(i)[0]) == id)
				return TAXES.get(i)[1];
		}
		return "";
	}
	
	/**
	 * The arrays are indexed by Date.getDay (0 is Sunday) and Date.getMonth (0 is January) when
	 * the sample ticket's date string is built.
	 */
	private String[] DAYS = new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
	private String[] MONTHS = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Assigned in both constructors before any page is drawn. Every price and tax amount goes
	 * through this format.
	 */
	private DecimalFormat df;
	
	 /**
	  * Returns a new image holding the input turned by the given angle, sized to the rotated
	  * bounding box. Example: a quarter turn of a 212 by 40 image gives neww = floor(212·cos +
	  * 40·sin) = 40 and newh = 212, since cos(π/2) is only about 6e-17.
	  */
	 public static BufferedImage rotate(BufferedImage image, double angle) { 
	        double sin = Math.abs(Math.sin(angle)), cos = Math.abs(Math.cos(angle)); 
	        int w = image.getWidth(), h = image.getHeight(); 
	        // The absolute values of sin and cos give the bounding box for any angle, so it never
	        // comes out negative.
	        int neww = (int)Math.floor(w*cos+h*sin), newh = (int)Math.floor(h*cos+w*sin); 
	        GraphicsConfiguration gc = getDefaultConfiguration(); 
	        BufferedImage result = gc.createCompatibleImage(neww, newh, Transparency.TRANSLUCENT); 
	        Graphics2D g = result.createGraphics(); 
	        // Moves the drawing origin by half the size difference, then rotates about the
	        // original image's centre, which centres the rotated picture in the larger canvas.
	        g.translate((neww-w)/2, (newh-h)/2); 
	        g.rotate(angle, w/2, h/2); 
	        g.drawRenderedImage(image, null);       
	        g.dispose(); 
	        return result; 
	    } 
	    
	 /**
	  * Uses the default screen's configuration to make images compatible with the display. In a
	  * headless Java environment, getDefaultScreenDevice throws HeadlessException.
	  */
	 public static GraphicsConfiguration getDefaultConfiguration() { 
	        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
	        GraphicsDevice gd = ge.getDefaultScreenDevice(); 
	        return gd.getDefaultConfiguration(); 
	 } 
	 
	 /**
	  * Scales any image to a fixed 212 by 40 pixels without keeping its aspect ratio. type is a
	  * BufferedImage type constant, such as TYPE_INT_RGB.
	  */
	 public static  BufferedImage resizeImage(BufferedImage originalImage, int type){
		 	int IMG_WIDTH = 212;
		 	int IMG_HEIGHT = 40;
		 	BufferedImage resizedImage = new BufferedImage(IMG_WIDTH, IMG_HEIGHT, type);
		 	Graphics2D g = resizedImage.createGraphics();
		 	g.drawImage(originalImage, 0, 0, IMG_WIDTH, IMG_HEIGHT, null);
		 	g.dispose();
		 	return resizedImage;
    }
	 
	 /**
	  * Limits a string to maxlength characters by replacing its tail with three dots. Example:
	  * "ABCDEFGHIJKL" with a limit of 10 becomes "ABCDEFG...". The input must not be null, and
	  * maxlength must be at least 3 for the substring end to be valid; all calls in this file pass
	  * 9 or more.
	  */
	 public static String resizeString(String lable,int maxlength)
	 {
		 int begin = 0;
		 int end = maxlength-3;
		 String dots = "...";
		 // The test is strictly greater than, so a string of exactly maxlength characters comes
		 // back unchanged, with no dots.
		 if (lable.length()>maxlength){
		    String newLable = lable.substring(begin, end);
		    newLable = newLable + dots;
		    return newLable;
		 }
		 else 
			 return lable;
	 }

	    
}//end main ticket class
