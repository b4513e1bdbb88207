/*
 * Builds and prints a sales receipt for one reference number, choosing the layout from the
 * PAPER_TYPE config value. The constructor loads the receipt rows from Interaction.GetReceipt and
 * drops three header rows. For STANDARD paper it then places absolutely positioned labels on the
 * panel. The Printable callback either paints that panel or fetches the rows again and draws them
 * straight onto a rotated Graphics2D. The no-argument print method sets orientation and paper from
 * config, logs printer attributes to a file and submits the job, which calls the callback once per
 * copy. Each method reads PAPER_TYPE afresh, so all of them see whatever the config holds at call
 * time.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Class to print a Receipt
 *
 */
public class Receipt extends JPanel implements Printable {
	/**
	 * Receipt rows as tab-separated strings, with the constructor's three header rows already
	 * removed; the Printable callback works from its own freshly fetched list instead of this
	 * field.
	 */
	Vector<String> DATA;
	String fullname;
	/**
	 * Number of pages the Printable reports. Page indices from 0 up to COPIES-1 exist, so a value
	 * of 0 prints nothing.
	 */
	int COPIES = 0;
	/**
	 * Kept so that print can fetch the same receipt rows again and print the reference as text.
	 */
	Long l_RREF;
	/**
	 * Formats amounts with a dollar sign and two decimals, so 12.5 becomes "$12.50" and -3 becomes
	 * "-$3.00".
	 */
	private DecimalFormat df; 
	/** passes in datapacket and creates receipt
	 * @param RREF : RREF of the sales data to be printed.
	 * @param copies : number of copies to print.
	 */
	@SuppressWarnings("unchecked")
	public Receipt(long RREF, int copies) {
		// With a null layout manager, each label keeps the exact bounds given by its setBounds
		// call below.
		super(null);
		COPIES=copies; // number of copies to print.
		l_RREF = RREF; // store RREF being printed.
		df = new DecimalFormat("$0.00");
		// GetReceipt must return at least three rows, in this order: a field-description row, a
		// row whose first tab field is the purchaser name, and a total row. The three removals
		// below rely on that order.
		DATA = Interaction.GetReceipt(RREF);
		DATA.remove(0); // remove description of data fields.
		// Read after the first removal, so index 0 is now the second row as returned.
		String name = DATA.get(0).split("\t")[0];
		DATA.remove(0); // remove username and fullname fields.
		DATA.remove(0); // remove total amount field.
		int height = 15; // set start height for adding to receipt (defined as rectangle from start position, by specified x and y dimensions)
		String paper_type = Interaction.GetConfig("PAPER_TYPE");		
		String s_x1 = Interaction.GetConfig("X1");
		// Integer.parseInt throws NumberFormatException if X1, Y1, X2 or Y2 is not an integer, so
		// construction fails for every paper type, including those that never use these values.
		int x1 = Integer.parseInt(s_x1);
		String s_y1 = Interaction.GetConfig("Y1");
		int y1 = Integer.parseInt(s_y1);
		String s_x2 = Interaction.GetConfig("X2");
		int x2 = Integer.parseInt(s_x2);
		String s_y2 = Interaction.GetConfig("Y2");
		int y2 = Integer.parseInt(s_y2);
		if (paper_type.compareTo("BOCA")==0){ // add padding to upper and left hand side of receipt
			// setBounds takes x, y, width and height, so X2 and Y2 act as a width and a height, as
			// they do in the setImageableArea calls in print(). A BOCA panel gets no labels; its
			// content is drawn in the Printable callback.
			setBounds(x1, y1, x2, y2);
		}
		if (paper_type.compareTo("STANDARD")==0){ 
			JLabel title = new JLabel(Interaction.GetConfig("TITLE")+" "+Interaction.GetConfig("YEAR")+": "+RREF, SwingConstants.LEFT);
			Font title_font = new Font("SansSerif", Font.BOLD, 10);
			title.setFont(title_font);
			title.setBounds(5, 0, 180, 20);
			add(title);
			JLabel purchaser = new JLabel(name, SwingConstants.RIGHT);
			Font purchaser_font = new Font("SansSerif", Font.BOLD, 10);
			purchaser.setFont(purchaser_font);
			purchaser.setBounds(180, 0, 190, 20);
			add(purchaser);
			JLabel signature = new JLabel("Signature: ____________________________________________", SwingConstants.LEFT);
			Font signature_font = new Font("SansSerif", Font.BOLD, 10);
			signature.setFont(signature_font);
			signature.setBounds(40, 115, 340, 20);
			add(signature);
			// Counts the detail rows seen since the last transaction row. Detail rows come before
			// their transaction row in DATA, and that transaction's date and location are moved
			// back up beside them.
			int detail_rows = 0;
			for (int i=0; i < DATA.size(); i++) {
				String [] line = DATA.get(i).split("\t");
				// A non-integer second field throws NumberFormatException. Any nonzero value marks
				// a detail row, which uses the second, third and fourth fields.
				if (Integer.parseInt(line[1])==0) { // if hours == 0 then write transaction data
					JLabel date = new JLabel(line[0]);
					date.setBorder(null);
					Font date_font = new Font(null, Font.PLAIN, 8);
					date.setFont(date_font);
					// Worked case: two detail rows drawn at heights 15 and 23 leave height at 31
					// here, so the date goes to 31-16=15 and the location to 31-8=23, level with
					// those rows. With no detail rows, the date sits at height and the location 8
					// below it.
					date.setBounds(5, height-detail_rows*8, 100, 12);
					date.setOpaque(false);
					add(date);
					JLabel location = new JLabel(line[4]+"/"+line[3]);
					location.setBorder(null);
					Font location_font = new Font(null, Font.PLAIN, 8);
					location.setFont(location_font);
					location.setBounds(5, height-(detail_rows-1)*8, 100, 12);
					location.setOpaque(false);
					add(location);
					// A negative amount in the seventh field appends the third field in brackets,
					// and the label below then reads Refunded.
					JLabel desc = new JLabel(line[5]+" "+line[7]+((Double.parseDouble(line[6])>=0)?"":" ["+line[2]+"]"));
					desc.setBorder(null);
					Font desc_font = new Font(null, Font.PLAIN, 10);
					desc.setFont(desc_font);
					desc.setBounds(120, height, 130, 10);
					desc.setOpaque(false);
					add(desc);
					JLabel tpaid = new JLabel((Double.parseDouble(line[6])>=0)?"Total Paid":"Refunded", SwingConstants.RIGHT);
					tpaid.setBorder(null);
					Font tpaid_font = new Font(null, Font.BOLD, 10);
					tpaid.setFont(tpaid_font);
					tpaid.setBounds(250, height, 70, 10);
					tpaid.setOpaque(false);
					add(tpaid);
					JLabel amount = new JLabel(df.format(Double.parseDouble(line[6])), SwingConstants.RIGHT);
					amount.setBorder(null);
					Font amount_font = new Font(null, Font.BOLD, 10);
					amount.setFont(amount_font);
					amount.setBounds(320, height, 50, 10);
					amount.setOpaque(false);
					add(amount);
					// Together with the shared step of 8 at the end of the loop, a transaction row
					// advances height by 18 and a detail row by 8.
					height+=10;
					detail_rows = 0;
				}
				else { // if hours > 0 then write comments data.
					detail_rows+=1;
					JLabel quant = new JLabel(line[1], SwingConstants.RIGHT);
					quant.setBorder(null);
					Font quant_font = new Font(null, Font.PLAIN, 10);
					quant.setFont(quant_font);
					quant.setBounds(80, height, 30, 10);
					quant.setOpaque(false);
					add(quant);
					JLabel desc = new JLabel(line[2]);
					desc.setBorder(null);
					Font desc_font = new Font(null, Font.PLAIN, 10);
					desc.setFont(desc_font);
					desc.setBounds(120, height, 130, 10);
					desc.setOpaque(false);
					add(desc);
					JLabel amount = new JLabel(df.format(Double.parseDouble(line[3])), SwingConstants.RIGHT);
					amount.setBorder(null);
					Font amount_font = new Font(null, Font.PLAIN, 10);
					amount.setFont(amount_font);
					amount.setBounds(250, height, 70, 10);
					amount.setOpaque(false);
					add(amount);
				}
				height+=8;
			}
			// The vertical year comes from the Kiosk preferences, while the title uses the YEAR
			// config value, so the two are read from different sources.
			JLabel year_v = new JLabel(Kiosk.DATABASE_MARSHALL.GetPreference("YEAR"), SwingConstants.RIGHT);
			year_v.setUI(new VerticalLabelUI(false));			
			Font year_v_font = new Font(null, Font.PLAIN, 12);
			year_v.setFont(year_v_font);
			year_v.setBounds(370, 10, 15, 50);
			add(year_v);
			// 394 by 131 matches the STANDARD imageable area that print() sets as 131 wide and 394
			// tall, once LANDSCAPE orientation swaps the axes.
			setBounds(0,0,394,131); // set default size of receipt.
		}
	}
	@Override
	/** renders the receipt into a printable object for printing
	 */
	public int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {
		
		// The print system calls this with page 0, 1, 2 and so on until NO_SUCH_PAGE comes back.
		// With COPIES at 2, pages 0 and 1 are printed and page 2 ends the job.
		if (page > COPIES-1) return Printable.NO_SUCH_PAGE;
		
		String paper_type = Interaction.GetConfig("PAPER_TYPE");		
		
		// STANDARD is simply printed as shown on the display.
		if (paper_type.compareTo("STANDARD")==0){
			Graphics2D g2d = (Graphics2D)g;
			// The Graphics origin starts at the paper corner; moving it to the imageable origin
			// keeps the painted panel inside the configured margins.
			g2d.translate(pf.getImageableX(), pf.getImageableY());
			printAll(g);
			return Printable.PAGE_EXISTS;
		}
		if (paper_type.compareTo("THERMAL")==0){
			// For THERMAL the constructor added no labels to the panel, so this paints only the
			// panel itself. The code then continues into the HENGSTLER/THERMAL drawing below.
			printAll(g);
		}
		// The rows are fetched again on every page call rather than read from the DATA field, and
		// the same three header rows are dropped as in the constructor.
		long RREF = l_RREF;
		String s_RREF = l_RREF.toString();
		df = new DecimalFormat("$0.00");
		// extract basic kiosk info, and the information about the transaction, and its associated hours and comments.
		Vector<String> DATA = Interaction.GetReceipt(RREF);
		DATA.remove(0); // remove description of data fields.
		String name = DATA.get(0).split("\t")[0];
		DATA.remove(0); // remove username and fullname fields.
		DATA.remove(0); // remove total amount field.
		
			if (paper_type.compareTo("BOCA")==0){
				
				Double d_x1 = new Double(pf.getImageableX());
				Integer i_x1 = d_x1.intValue();
				Double d_y1 = new Double(pf.getImageableY());
				Integer i_y1 = d_y1.intValue();
				Double d_x2 = new Double(pf.getImageableWidth());
				Integer i_x2 = d_x2.intValue();
				Double d_y2 = new Double(pf.getImageableHeight());
				Integer i_y2 = d_y2.intValue();
				
				// print receipt as a series of highly customized lines ...
				
				// the receipt image is rotated 90 degrees and translated a page width across,
				// so the top of the original receipt image is aligned with the left of the paper.
				
				// setup imageable parameters of area for printing: 4 columns and 8 rows.
				int A = i_x1.intValue()+i_x2.intValue();
				// Columns come from the imageable rectangle by integer quarters. With imageable x
				// 10 and width 200: A=210, B=160, C=110, D=60, E=10. Rows work the same way in
				// eighths, so y 20 and height 400 give R1=70 and R8=420.
				int B = i_x1.intValue()+3*(i_x2.intValue()/4);
				int C = i_x1.intValue()+2*(i_x2.intValue()/4);
				int D = i_x1.intValue()+1*(i_x2.intValue()/4);
				
				int E = i_x1.intValue();
				
				int R0 = i_y1.intValue();
				int R1 = i_y1.intValue()+1*(i_y2.intValue()/8);
				int R2 = i_y1.intValue()+2*(i_y2.intValue()/8);
				int R3 = i_y1.intValue()+3*(i_y2.intValue()/8);
				int R4 = i_y1.intValue()+4*(i_y2.intValue()/8);
				int R5 = i_y1.intValue()+5*(i_y2.intValue()/8);
				int R6 = i_y1.intValue()+6*(i_y2.intValue()/8);
				int R7 = i_y1.intValue()+7*(i_y2.intValue()/8);
				int R8 = i_y1.intValue()+i_y2.intValue();
				
				int num = 12;
				
				Graphics2D g2 = (Graphics2D)g;
				
				String title_str = Interaction.GetConfig("TITLE");
				int title_row = R0+5; 
				int title_col = D-20;
				int rref_row = R3+10;
				int rref_col = D-20;
				int name_row = R6; 
				int name_col = D-20;
				String tax_line = Interaction.GetConfig("TAX_ID_LINE");
				int tax_row = R0+5; 
				int tax_col = D;
				String extra_line_top = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_TOP_LINE");
				int extop_row = R0+5; 
				int extop_col = C;
				String extra_line_middle = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_MIDDLE_LINE");
				int exmid_row = R0+5; 
				int exmid_col = C+10;
				String extra_line_bottom = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_BOTTOM_LINE");
				int exbot_row = R0+5; 
				int exbot_col = C+20;
				String footer_line_top = Interaction.GetConfig("RECEIPT_PAGE_FOOTER_MESSAGE_TOP_LINE");
				int footop_row = R0+5; 
				int footop_col = B+10;
				String footer_line_bottom = Interaction.GetConfig("RECEIPT_PAGE_FOOTER_MESSAGE_BOTTOM_LINE");
				int foobot_row = R0+5; 
				int foobot_col = B+20;
				
				// After this translate and rotate, a point (x, y) lands at device position (A+E-y,
				// x): x runs down the paper and y runs leftward from A+E. With A+E=220, the title
				// at (10, 23) appears at device (197, 10).
				g2.translate(A+E, 0);
				g2.rotate(Math.PI / 2); // rotate to landscape format.
				g2.setFont(new Font("Serif", Font.BOLD, 10));
				// These header positions are fixed numbers and do not scale with the imageable
				// area.
				g2.drawString(title_str, 10, 23);
				g2.drawString(s_RREF, 205, 23);
				g2.drawString(name, 270, 23);
				g2.setFont(new Font("Serif", Font.PLAIN, 10));
				
				int height = 0;
				int detail_rows = 0;
				// only lines with at least 7 fields are printed; at most 8 detail rows follow each transaction.
				for (int i=0; i < DATA.size(); i++) {
					String [] line = DATA.get(i).split("\t");
					// Only rows with at least seven tab fields are drawn or advance height;
					// shorter rows are skipped completely.
					if (line.length > 6) {
						if (Integer.parseInt(line[1])==0) { // if hours == 0 then write transaction data
							// num is 12, so the date is drawn at D+height-24 and the rest of the
							// transaction line at D+height-12.
							g2.drawString(line[0], 10, D+height-num-12);	// the date, a line above its transaction
							// Padding with 17 spaces before taking the first 12 characters keeps
							// substring from throwing on short names; "bob" becomes "bob" followed
							// by nine spaces, and longer names are cut to 12 characters.
							String loginname = line[3]+"                 ";
							g2.drawString(line[4]+"/"+loginname.substring(0,12)+((Double.parseDouble(line[6])>=0)?"":" "+line[2]), 10, D+height-num); 
							g2.drawString(line[5], 145, D+height-num); 
							g2.drawString(line[7], 180, D+height-num);
							g2.setFont(new Font("Serif", Font.BOLD, 10));
							g2.drawString((Double.parseDouble(line[6])>=0)?"Total Paid":"Refunded", 240, D+height-num);
							// The amount is printed as raw field text after "$", not through df,
							// so "12.5" prints as "$12.5".
							g2.drawString("$"+line[6], 295, D+height-num);
							g2.setFont(new Font("Serif", Font.PLAIN, 10));
							height+=15;
							detail_rows = 0;
						}
						else { // if hours > 0 then write comments data.
							// At most 8 detail rows after each transaction are drawn. Further
							// detail rows are not drawn, but height still grows by 10 for each
							// one.
							if (detail_rows < 8) {
								detail_rows+=1;
								g2.drawString(line[1], 120, D+height-27);
								g2.drawString(line[2], 145, D+height-27);
								g2.drawString(df.format(Double.parseDouble(line[3])), 295, D+height-27);
							}
						}
						height+=10;
					}
				}
				g2.drawString("SIGNATURE:    ___________________________________________", 10, 145);
			}
			if (paper_type.compareTo("TICKETSTOCK")==0){ // simply print with specified margins.
				
				Double d_x1 = new Double(pf.getImageableX());
				Integer i_x1 = d_x1.intValue();
				Double d_y1 = new Double(pf.getImageableY());
				Integer i_y1 = d_y1.intValue();
				Double d_x2 = new Double(pf.getImageableWidth());
				Integer i_x2 = d_x2.intValue();
				Double d_y2 = new Double(pf.getImageableHeight());
				Integer i_y2 = d_y2.intValue();
				
				// print receipt as a series of highly customized lines ...
				
				// setup imageable parameters of area for printing: 4 columns and 8 rows.
				int A = i_x1.intValue()+i_x2.intValue();
				int B = i_x1.intValue()+3*(i_x2.intValue()/4);
				int C = i_x1.intValue()+2*(i_x2.intValue()/4);
				int D = i_x1.intValue()+1*(i_x2.intValue()/4);
				
				int E = i_x1.intValue();
				
				int R0 = i_y1.intValue();
				int R1 = i_y1.intValue()+1*(i_y2.intValue()/8);
				int R2 = i_y1.intValue()+2*(i_y2.intValue()/8);
				int R3 = i_y1.intValue()+3*(i_y2.intValue()/8);
				int R4 = i_y1.intValue()+4*(i_y2.intValue()/8);
				int R5 = i_y1.intValue()+5*(i_y2.intValue()/8);
				int R6 = i_y1.intValue()+6*(i_y2.intValue()/8);
				int R7 = i_y1.intValue()+7*(i_y2.intValue()/8);
				int R8 = i_y1.intValue()+i_y2.intValue();
				
				Graphics2D g2 = (Graphics2D)g;
				
				String title_str = Interaction.GetConfig("TITLE");
				int title_row = R0+5; 
				int title_col = D-20;
				int rref_row = R3+10;
				int rref_col = D-20;
				int name_row = R6; 
				int name_col = D-20;
				String tax_line = Interaction.GetConfig("TAX_ID_LINE");
				int tax_row = R0+5; 
				int tax_col = D;
				String extra_line_top = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_TOP_LINE");
				int extop_row = R0+5; 
				int extop_col = C;
				String extra_line_middle = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_MIDDLE_LINE");
				int exmid_row = R0+5; 
				int exmid_col = C+10;
				String extra_line_bottom = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_BOTTOM_LINE");
				int exbot_row = R0+5; 
				int exbot_col = C+20;
				String footer_line_top = Interaction.GetConfig("RECEIPT_PAGE_FOOTER_MESSAGE_TOP_LINE");
				int footop_row = R0+5; 
				int footop_col = B+10;
				String footer_line_bottom = Interaction.GetConfig("RECEIPT_PAGE_FOOTER_MESSAGE_BOTTOM_LINE");
				int foobot_row = R0+5; 
				int foobot_col = B+20;
				
				// Drawn before the translate and rotate, so the rectangle outlines the imageable
				// area in unrotated page coordinates.
				Rectangle2D outline = new Rectangle2D.Double(d_x1.doubleValue(), d_y1.doubleValue(), d_x2.doubleValue(), d_y2.doubleValue());
				g2.draw(outline);
				
				
				g2.translate(A+E, 0);
				g2.rotate(Math.PI / 2); // rotate to landscape format.
				g2.setFont(new Font("Serif", Font.BOLD, 14));
				// In the rotated space the R values act as positions down the paper, and D-20 is
				// the distance leftward from A+E.
				g2.drawString(title_str, title_row, title_col);
				g2.drawString(s_RREF, rref_row, rref_col);
				g2.drawString(name, name_row, name_col);
				g2.setFont(new Font("Serif", Font.PLAIN, 10));
				
				int height = 0;
				int detail_rows = 0;
				for (int i=0; i < DATA.size(); i++) {
					String [] line = DATA.get(i).split("\t");
						if (Integer.parseInt(line[1])==0) { // if hours == 0 then write transaction data
							// Worked case: detail rows at heights 0 and 10 leave height at 20 for
							// the transaction, so the date is at D+20-18 = D+2 and the location at
							// D+20-9 = D+11.
							g2.drawString(line[0], R0+5, D+(height-detail_rows*9));
							String loginname = line[3]+"                 ";
							g2.drawString(line[4]+"/"+loginname.substring(0,12)+((Double.parseDouble(line[6])>=0)?"":" "+line[2]), R0+5, D+height-(detail_rows-1)*9); 
							g2.drawString(line[5], R3, D+height); 
							g2.drawString(line[7], R4-5, D+height);
							g2.setFont(new Font("Serif", Font.BOLD, 10));
							g2.drawString((Double.parseDouble(line[6])>=0)?"Total Paid":"Refunded", R6, D+height);
							g2.drawString("$"+line[6], R7, D+height);
							g2.setFont(new Font("Serif", Font.PLAIN, 10));
							height+=15;
							detail_rows = 0;
						}
						else { // if hours > 0 then write comments data.
								detail_rows+=1;
								// Detail rows share their columns with transaction rows: quantity
								// at R2+28, description at R3 and amount at R6.
								g2.drawString(line[1], R2+28, D+height);
								g2.drawString(line[2], R3, D+height);
								g2.drawString(df.format(Double.parseDouble(line[3])), R6, D+height);
						}
						height+=10;
				}
				// A y of A-10 maps to device x (A+E)-(A-10) = E+10, which places the signature 10
				// units inside the left edge of the imageable area.
				g2.drawString("SIGNATURE:    ___________________________________________", R1, A-10);
			}
			
			if ((paper_type.compareTo("HENGSTLER")==0)||(paper_type.compareTo("THERMAL")==0)){ // simply print with specified margins.
				
				Double d_x1 = new Double(pf.getImageableX());
				Integer i_x1 = d_x1.intValue();
				Double d_y1 = new Double(pf.getImageableY());
				Integer i_y1 = d_y1.intValue();
				Double d_x2 = new Double(pf.getImageableWidth());
				Integer i_x2 = d_x2.intValue();
				Double d_y2 = new Double(pf.getImageableHeight());
				Integer i_y2 = d_y2.intValue();
				
				// print receipt as a series of highly customized lines ...
				
				// setup imageable parameters of area for printing: 4 columns and 8 rows.
				int A = i_x1.intValue()+i_x2.intValue();
				int B = i_x1.intValue()+3*(i_x2.intValue()/4);
				int C = i_x1.intValue()+2*(i_x2.intValue()/4);
				int D = i_x1.intValue()+1*(i_x2.intValue()/4);
				
				int E = i_x1.intValue();
				
				int R0 = i_y1.intValue();
				int R1 = i_y1.intValue()+1*(i_y2.intValue()/8);
				int R2 = i_y1.intValue()+2*(i_y2.intValue()/8);
				int R3 = i_y1.intValue()+3*(i_y2.intValue()/8);
				int R4 = i_y1.intValue()+4*(i_y2.intValue()/8);
				int R5 = i_y1.intValue()+5*(i_y2.intValue()/8);
				int R6 = i_y1.intValue()+6*(i_y2.intValue()/8);
				int R7 = i_y1.intValue()+7*(i_y2.intValue()/8);
				int R8 = i_y1.intValue()+i_y2.intValue();
				
				Graphics2D g2 = (Graphics2D)g;
				
				String title_str = Interaction.GetConfig("TITLE");
				// A 25-character title is cut to its first 17 characters plus "...", which gives
				// exactly 20.
				title_str = resizeString(title_str, 20);
				int title_row = R0+5;
				int title_col = D-20;
				int rref_row = R3+10;
				int rref_col = D-20;
				// A reference longer than 10 digits keeps its first 7 digits followed by "...".
				s_RREF = resizeString(s_RREF, 10);
				int name_row = R5;
				int name_col = D-20;
				String tax_line = Interaction.GetConfig("TAX_ID_LINE");
				int tax_row = R0+5; 
				int tax_col = D;
				String extra_line_top = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_TOP_LINE");
				int extop_row = R0+5; 
				int extop_col = C;
				String extra_line_middle = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_MIDDLE_LINE");
				int exmid_row = R0+5; 
				int exmid_col = C+10;
				String extra_line_bottom = Interaction.GetConfig("RECEIPT_PAGE_EXTRA_MESSAGE_BOTTOM_LINE");
				int exbot_row = R0+5; 
				int exbot_col = C+20;
				String footer_line_top = Interaction.GetConfig("RECEIPT_PAGE_FOOTER_MESSAGE_TOP_LINE");
				int footop_row = R0+5; 
				int footop_col = B+10;
				String footer_line_bottom = Interaction.GetConfig("RECEIPT_PAGE_FOOTER_MESSAGE_BOTTOM_LINE");
				int foobot_row = R0+5; 
				int foobot_col = B+20;
				
				Rectangle2D outline = new Rectangle2D.Double(d_x1.doubleValue(), d_y1.doubleValue(), d_x2.doubleValue(), d_y2.doubleValue());
				g2.draw(outline);
				
				g2.translate(A+E,0);
				g2.rotate(Math.PI / 2); // rotate to landscape format.
				g2.setFont(new Font("Serif", Font.BOLD, 14));
				g2.drawString(title_str, title_row, title_col);
				// print the RREF and associated name.
				g2.drawString(s_RREF, rref_row, rref_col);
				g2.drawString(name, name_row, name_col);
				g2.setFont(new Font("Serif", Font.PLAIN, 10));
				
				int height = 0;
				int detail_rows = 0;
				for (int i=0; i < DATA.size(); i++) {
					String [] line = DATA.get(i).split("\t");
					if (Integer.parseInt(line[1])==0) { // if hours == 0 then write transaction data
						g2.drawString(line[0], R0+5, D+(height-detail_rows*9));
						String loginname = line[3]+"                 ";
						g2.drawString(line[4]+"/"+loginname.substring(0,12)+((Double.parseDouble(line[6])>=0)?"":" "+line[2]), R0+5, D+height-(detail_rows-1)*9); 
						g2.drawString(line[5], R3, D+height); 
						g2.setFont(new Font("Serif", Font.BOLD, 10));
						g2.drawString((Double.parseDouble(line[6])>=0)?"Total Paid":"Refunded", R5, D+height);
						g2.drawString("$"+line[6], R6, D+height);
						g2.setFont(new Font("Serif", Font.PLAIN, 10));
						// The tax line is drawn once per transaction at
						// D+height-(detail_rows+1)*9, one 9-unit step above the date; with no
						// detail rows and height 0, the date is at D and the tax line at D-9.
						g2.drawString(tax_line, tax_row, tax_col+(height-(detail_rows+1)*9));
						
						height+=15;
						detail_rows = 0;
					}
					else { // if hours > 0 then write comments data.
						detail_rows+=1;
						g2.drawString(line[1], R2+28, D+height);
						g2.drawString(line[2], R3, D+height);
						g2.drawString(df.format(Double.parseDouble(line[3])), R5, D+height);
					}
					height+=10;
				}
				g2.setFont(new Font("Serif", Font.ITALIC, 9));
				// These thresholds count every row left after the header removal, detail rows
				// included. With 2 rows the message lines, footer and logo are all drawn; with 5
				// only the footer and logo; with 10 none of them.
				if (DATA.size()<=3) {
					g2.drawString(extra_line_top, extop_row, extop_col);
					g2.drawString(extra_line_middle, exmid_row, exmid_col);
					g2.drawString(extra_line_bottom, exbot_row, exbot_col);
				}
				if (DATA.size()<=6) {
					g2.drawString(footer_line_top, footop_row, footop_col);
					g2.drawString(footer_line_bottom, foobot_row, foobot_col);
				}
				if (DATA.size()<=9) {
					BufferedImage img = null;
				      try {
				         // The relative "G/" path resolves against the working directory. An
				         // IOException is ignored, which leaves img null.
				         img = ImageIO.read(new File("G/"+Interaction.GetConfig("RECEIPT_PAGE_LOGO_FILENAME")));
				      }
				      catch (IOException e) {
				      }
					// The image is placed at R5 down the paper and B-30 leftward in the rotated
					// space, with no ImageObserver.
					g2.drawImage(img, R5, B-30, null);
				}
			}
		// Every paper type that gets this far reports a page. A type matched by none of the
		// branches above, such as DISPLAY_RECTANGLE, gets a page on which this method draws
		// nothing.
		return Printable.PAGE_EXISTS;
	}
	/**
	 * Uses a Java Printer Job object to print the paint the internal receipt (to a specifed paper size)
	 */
	public void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		// A new PageFormat is portrait by default, so only the LANDSCAPE setting for STANDARD
		// changes it.
		PageFormat format = new PageFormat();
		String paper_type = Interaction.GetConfig("PAPER_TYPE");
		if (paper_type.compareTo("THERMAL")==0){
			format.setOrientation(PageFormat.PORTRAIT);
		}
		if (paper_type.compareTo("DISPLAY_RECTANGLE")==0){
			format.setOrientation(PageFormat.PORTRAIT);
		}
		if (paper_type.compareTo("HENGSTLER")==0){
			format.setOrientation(PageFormat.PORTRAIT);
		}
		
		// In LANDSCAPE the PageFormat reports the paper's imageable height as its width, so the
		// 131 by 394 area set below appears as 394 wide and 131 tall, the panel's size.
		if (paper_type.compareTo("STANDARD")==0){
			format.setOrientation(PageFormat.LANDSCAPE);
		}
		if (paper_type.compareTo("TICKETSTOCK")==0){
			format.setOrientation(PageFormat.PORTRAIT);
		}
		if (paper_type.compareTo("BOCA")==0){
			format.setOrientation(PageFormat.PORTRAIT);
		}
		
		Paper paper = new Paper();
		String s_px = Interaction.GetConfig("PX");
		// All six values are parsed for every paper type, including STANDARD, which ignores them.
		// A non-integer throws NumberFormatException here, before any logging or printing.
		int px = Integer.parseInt(s_px);
		String s_py = Interaction.GetConfig("PY");
		int py = Integer.parseInt(s_py);
		String s_x1 = Interaction.GetConfig("X1");
		int x1 = Integer.parseInt(s_x1);
		String s_y1 = Interaction.GetConfig("Y1");
		int y1 = Integer.parseInt(s_y1);
		String s_x2 = Interaction.GetConfig("X2");
		int x2 = Integer.parseInt(s_x2);
		String s_y2 = Interaction.GetConfig("Y2");
		int y2 = Integer.parseInt(s_y2);
		if (paper_type.compareTo("THERMAL")==0){
		// A PX of 0 keeps the default Paper size, and only the imageable area, given as x, y,
		// width and height, is applied.
		if (px != 0) paper.setSize(px, py);
			paper.setImageableArea(x1, y1, x2, y2);
		}
		else if (paper_type.compareTo("BOCA")==0){
			if (px != 0) paper.setSize(px, py);
				paper.setImageableArea(x1, y1, x2, y2);
		}
		else if (paper_type.compareTo("DISPLAY_RECTANGLE")==0){
				// DISPLAY_RECTANGLE never changes the paper size, whatever PX holds.
				paper.setImageableArea(x1, y1, x2, y2);
		}
		else if (paper_type.compareTo("HENGSTLER")==0){
			if (px != 0) paper.setSize(px, py);
				paper.setImageableArea(x1, y1, x2, y2);
		}
		else if (paper_type.compareTo("TICKETSTOCK")==0){
			if (px != 0) paper.setSize(px, py);
				paper.setImageableArea(x1, y1, x2, y2);
		}
		else if (paper_type.compareTo("STANDARD")==0){
			paper.setImageableArea(5, 5, 131, 394);
		}
		format.setPaper(paper);	
		
		// Tells the job to get its pages from the Printable callback, laid out with this format.
		job.setPrintable(this, format);
		// Appends to printer_log.txt in the working directory, and try-with-resources closes the
		// stream. Any exception inside, including a null print service or a bad config value, is
		// caught at the end and only printed, so the receipt is then not printed.
		try (PrintStream s = new PrintStream(new FileOutputStream("printer_log.txt", true))) {
			s.println("--------------------------");
			s.println("is cancelled=" + job.isCancelled());
			PrintService serv = job.getPrintService();
			// Takes a snapshot of the printer attributes before the job. Only three attribute
			// types get a value with a newline; any other leaves its name unterminated, so the
			// next entry continues on the same line.
			Attribute[] attributes = serv.getAttributes().toArray();
			for (int i=0;i<attributes.length;i++) {
				s.print("name=[" + attributes[i].getName() + "]=");
				if (attributes [i] instanceof javax.print.attribute.standard.PrinterName) {
					s.println(((javax.print.attribute.standard.PrinterName) attributes [i]).getValue());
				}
				if (attributes [i] instanceof javax.print.attribute.standard.PrinterIsAcceptingJobs) {
					s.println(((javax.print.attribute.standard.PrinterIsAcceptingJobs) attributes [i]).getValue());
				}
				if (attributes [i] instanceof javax.print.attribute.standard.QueuedJobCount) {
					s.println(((javax.print.attribute.standard.QueuedJobCount) attributes [i]).getValue());
				}
			}
			
			String s_printdebug = Interaction.GetConfig("PRINTDEBUG");
			// A non-integer PRINTDEBUG throws here, and the outer catch then skips job.print
			// entirely.
			int printdebug = Integer.parseInt(s_printdebug);	
			
			try {
				
				// Lets an operator adjust the page format by hand. pageDialog returns the original
				// format if the dialog is cancelled.
				if (printdebug == 1)
					job.setPrintable(this, job.pageDialog(format));
				job.print();
			} catch (PrinterException e) {
				// A PrinterException is reported without stopping the second attribute snapshot
				// below.
				e.printStackTrace();
			}
			// The second snapshot, taken after the job, lets the log compare cancel state and
			// queue count with the values before printing.
			s.println("is cancelled=" + job.isCancelled());
			serv = job.getPrintService();
			attributes = serv.getAttributes().toArray();
			for (int i=0;i<attributes.length;i++) {
				s.print("name=[" + attributes[i].getName() + "]=");
				if (attributes [i] instanceof javax.print.attribute.standard.PrinterName) {
					s.println(((javax.print.attribute.standard.PrinterName) attributes [i]).getValue());
				}
				if (attributes [i] instanceof javax.print.attribute.standard.PrinterIsAcceptingJobs) {
					s.println(((javax.print.attribute.standard.PrinterIsAcceptingJobs) attributes [i]).getValue());
				}
				if (attributes [i] instanceof javax.print.attribute.standard.QueuedJobCount) {
					s.println(((javax.print.attribute.standard.QueuedJobCount) attributes [i]).getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * A string longer than maxlength is cut to its first maxlength-3 characters plus "...", so the
	 * result is exactly maxlength long; "ABCDEFGHIJKL" with 10 gives "ABCDEFG...". Shorter or
	 * equal strings come back unchanged. Truncation needs maxlength of at least 3, and a null
	 * string throws NullPointerException.
	 */
	public static String resizeString(String lable, int maxlength){
		int begin=0;
		int end=maxlength-3;		
		String dots="...";
		if(lable.length()> maxlength){
			String newLable = lable.substring(begin, end);
			newLable=newLable+dots;
			return newLable;
		}
		return lable;		
	}
}
