/*
 * Keeps the kiosk's ticket list and current cart, and turns button, barcode-scanner, card-swipe
 * and key events into cart changes, sales and printouts. Event and tax rows arrive as string
 * vectors and are parsed into the Events and Taxes tables, which EventPanel reads back through
 * GetRows, GetEvent and GetIndex and redraws after each change. actionPerformed dispatches on the
 * action command: the payment commands check phone, email and cart, build parallel EID and
 * quantity vectors, and call Interaction.MakeKioskSale, keeping the result in the static
 * TRANSACTION that PRINT later uses. The cart survives reloads through the static string
 * DatabaseMarshall.EIDS_WITH_QTY_STRING, which GetTotal writes and setQuantityFromCurrentOrder
 * reads. SetPanel must be called before any listener method runs, because they all use
 * event_panel.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;
import java.util.Vector;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * One object serves as both action and key listener, so the buttons and the cash field share the
 * same cart table.
 */
public class Instance implements ActionListener, KeyListener {
	/**
	 * One row per event: column 2 holds a Double price, column 16 an Integer cart quantity,
	 * columns 6 to 10 tax id strings that may be empty, column 13 '~'-separated scan codes, and
	 * the rest the loaded Strings.
	 */
	private Object Events[][];
	/**
	 * Each row holds an Integer tax id, a String name and a Double rate.
	 */
	private Object Taxes[][];
	private EventPanel event_panel;
	/**
	 * Result of the latest sale. It is static, so it is shared by all instances, and PRINT reads
	 * it, which means PRINT is only meaningful after a successful sale.
	 */
	private static Transaction TRANSACTION;

	/**
	 * Passing 1 as clearOrder starts every quantity at 0 and empties the saved order string. The
	 * panel is not touched here, because SetPanel has not yet been called.
	 */
	Instance(Vector<String[]> events, Vector<String[]> taxes) {
		SetEvents(events, 1);
		SetTaxes(taxes);
	}

	/**
	 * Reloads events, filtered by the coupon through GetEvents, and taxes, then scrolls back to
	 * the first row. Only the sign of clearOrder matters: a value of 0 or less restores quantities
	 * from the saved order string, while any positive value zeroes them and also redraws the panel
	 * here.
	 */
	private void Reset(String coupon, int clearOrder) {
		INDEX = 0;
		SetEvents(Kiosk.DATABASE_MARSHALL.GetEvents(coupon), clearOrder);
		SetTaxes(Kiosk.DATABASE_MARSHALL.GetTaxes());

		if (clearOrder > 0) {
			DatabaseMarshall.EIDS_WITH_QTY_STRING = "";

			// The redraw sequence used throughout is rebuild, leave process mode, clear, then
			// update each row.
			event_panel.rebuild(this);
			event_panel.set_process_mode(false);
			event_panel.clear();
			for (int i = 0; i < Events.length; i++) {
				event_panel.update(this, i);
			}

		}
	}

	public void SetEvents(Vector<String[]> events, int clearOrder) {
		// Columns 0 to 15 are copied and column 16 is reserved for the quantity, so each input
		// array needs at least 16 entries.
		Events = new Object[events.size()][17];
		for (int i = 0; i < events.size(); i++) {
			Events[i][0] = (events.get(i)[0]); // EID
			Events[i][1] = (events.get(i)[1]); // ENAME
			// A price that is not numeric throws NumberFormatException and aborts the whole load.
			Events[i][2] = Double.parseDouble(events.get(i)[2]); // PRICE
			Events[i][3] = (events.get(i)[3]);
			Events[i][4] = (events.get(i)[4]);
			Events[i][5] = (events.get(i)[5]);
			Events[i][6] = (events.get(i)[6]);
			Events[i][7] = (events.get(i)[7]);
			Events[i][8] = (events.get(i)[8]);
			Events[i][9] = (events.get(i)[9]);
			Events[i][10] = (events.get(i)[10]);
			Events[i][11] = (events.get(i)[11]);
			Events[i][12] = (events.get(i)[12]);
			Events[i][13] = (events.get(i)[13]);
			Events[i][14] = (events.get(i)[14]);
			Events[i][15] = (events.get(i)[15]);
			
			
			
			//If this is a refresh or reset then we want to set quantities
			//to whatever was in the order that was in place when the call
			//was made. On a full Reset the quantities in the cart are not
			//kept, so the order is cleared entirely.
			if(clearOrder <= 0)
			{
				// Looks the EID up in the saved order string. For example, with "E1=2~E3=1", event
				// E1 gets 2 and an event not listed gets 0.
				Events[i][16] = setQuantityFromCurrentOrder(events.get(i)[0]); // Quantity in cart
			}
			else
			{
				// Emptying the saved string here means a later reload with clearOrder of 0 or less
				// restores no quantities.
				DatabaseMarshall.EIDS_WITH_QTY_STRING = "";
				
				Events[i][16] = 0; // Quantity in cart
			}
		}
	}

	public void SetTaxes(Vector<String[]> taxes) {
		Taxes = new Object[taxes.size()][3];
		for (int i = 0; i < taxes.size(); i++) {
			// Ids are boxed as Integer, and GetTaxName and GetTaxRate unbox them to compare
			// numerically.
			Taxes[i][0] = Integer.parseInt(taxes.get(i)[0]); // TID
			Taxes[i][1] = (taxes.get(i)[1]); // TNAME
			Taxes[i][2] = Double.parseDouble(taxes.get(i)[2]); // TRATE
		}
	}

	void SetPanel(EventPanel panel) {
		event_panel = panel;
	}

	/**
	 * The panel combines this with GetIndex to decide which rows are visible.
	 */
	int GetRows() {
		return (Events.length);
	}

	/**
	 * Maps the panel's display columns onto Events columns: 0 is the EID, 1 the quantity, 2 the
	 * name, 3 the scan codes, 4 the price and 5 the line total. Any other column returns null. For
	 * example, a quantity of 3 at 12.5 gives 37.5 in column 5.
	 */
	Object GetEvent(int row, int col) {
		Object obj = null;
		switch (col) {
		case 0:
			obj = Events[row][0]; // EID
			break;
		case 1:
			obj = Events[row][16]; // QTY
			break;
		case 2:
			obj = Events[row][1]; // NAME
			break;
		case 3:
			obj = Events[row][13]; // scan codes
			break;
		case 4:
			obj = Events[row][2]; // PRICE

			break;
		case 5:
			obj = ((Integer) Events[row][16]) * ((Double) Events[row][2]); // QTY*
			// PRICE
			break;
		}
		return (obj);
	}

	/**
	 * Returns 0 when no taxes are loaded, and throws ArrayIndexOutOfBoundsException for a row past
	 * the end of the table.
	 */
	int GetTaxId(int row) {
		if (Taxes.length > 0) {
			return ((Integer) Taxes[row][0]); // TID
		} else {
			return (0);
		}
	}

	/**
	 * Linear search by id that returns null when no tax has that id.
	 */
	String GetTaxName(int id) {
		for (int i = 0; i < Taxes.length; i++) {
			if (((Integer) Taxes[i][0]) == id) {
				return ((String) Taxes[i][1]); // TNAME
			}
		}
		return (null);
	}

	/**
	 * An unknown id gives a rate of 0.0, so GetTaxTotal also gives 0.0 for it.
	 */
	double GetTaxRate(int id) {
		for (int i = 0; i < Taxes.length; i++) {
			if (((Integer) Taxes[i][0]) == id) {
				return ((Double) Taxes[i][2]); // TRATE
			}
		}
		return (0.0);
	}

	/**
	 * Treats prices as tax-inclusive. For every event that lists this id in columns 6 to 10, the
	 * line total is truncated to whole pennies, divided by (1 + rate) to get the pre-tax part, and
	 * multiplied by the rate. Example: quantity 2 at 5.00 with rate 0.25 gives 1000 pennies, then
	 * 800, then 8.00, then 2.00 of tax.
	 */
	double GetTaxTotal(int id) {
		double total = 0.0;
		double tax_rate = GetTaxRate(id); // whatever percentage the tax
		// is
		for (int i = 0; i < Events.length; i++) {
			for (int j = 0; j < 5; j++) {
				// taxes starts at index 6

				if (((String) Events[i][6 + j]).length() > 0) {
					if (id == Integer.parseInt((String) Events[i][6 + j])) {
						// multiply with # of quantities, and truncate
						// to whole pennies

						int pennies = (int) (1.00 * ((Integer) Events[i][16]) * (Double) Events[i][2] * 100);
						total += ((pennies) / (1.0 + (tax_rate)) / 100.0) * tax_rate;
					}
				}
			}
		}

		return (total);
	}

	/**
	 * Sums quantity times price without adding tax. It also has side effects: it stores the
	 * current cart as the saved order string and empties the search box. Because the key listeners
	 * and payment checks call it, each of those calls refreshes the saved order.
	 */
	double GetTotal() {
		double total = 0.0;
		for (int i = 0; i < Events.length; i++) {
			total += ((Integer) Events[i][16]) * ((Double) Events[i][2]);
		}

		DatabaseMarshall.EIDS_WITH_QTY_STRING = GetEIDsInOrder();
		
		// clear search bar.
		if(Kiosk.searchBox != null)
		{
			Kiosk.searchBox.setText("");
		}		
		
		return (total);
	}

	
	// Builds the current order as EID=QTY pairs separated by '~'.
	String GetEIDsInOrder() {
		String temp = "";

		for (int i = 0; i < Events.length; i++) {
			if( ((Integer) Events[i][16]) > 0)
			{
					temp = temp + Events[i][0] + "=" + Events[i][16];
					if(i != Events.length-1)
					{
						temp = temp + "~";
					}
			}
		}

		return temp;
	}
	
	
	/**
	 * Counts tickets across all rows, regardless of price.
	 */
	int GetTotalQuantityCount() {
		int total = 0;
		for (int i = 0; i < Events.length; i++) {
			total += ((Integer) Events[i][16]);
		}

		return (total);
	}	
	
	// Number of distinct tax ids used by the events
	public int NumTaxes()
	{
		// The TreeSet drops duplicate ids. Events with a quantity of zero still count, and a
		// non-numeric id makes parseInt throw.
		TreeSet<Integer> taxes = new TreeSet<Integer>();

		for(int i = 0; i < Events.length; i+=1)
		{
			for(int j = 0; j < 5; j+=1)
			{
				if (((String) Events[i][6 + j]).length() > 0)
				{
					taxes.add(Integer.parseInt((String) Events[i][6 + j]));
				}
			}
		}

		return taxes.size();
	}

	// Handles button, scanner and swipe commands
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are tested in order and the first match wins. Anything unmatched falls to the
		// last branch, where it is treated as the EID of a ticket button.
		if (e.getActionCommand().equals("PRINT")) {
			// Prints the ticket for the last sale, then takes the transaction's stock count off
			// the ticket stock. A true result from DecrementTicketCount replaces the message with
			// a low-stock warning.
			Ticket ticket = new Ticket(TRANSACTION);
			ticket.print();

			Kiosk.SetMessage("Scroll up/down for more ticket types.");
			if (Kiosk.DATABASE_MARSHALL
					.DecrementTicketCount(TRANSACTION.GetNumStock()) == true) {
				Kiosk.SetMessage("Ticket Stock less than 100!");
			}

			// Print the configured number of receipts for the tender type
			// and decrement the stock count by the same amount.
			if (TRANSACTION.GetTender().equals("CASH")) {
				// A missing or non-numeric config value makes parseInt throw, and the exception is
				// swallowed, so no receipt is printed and no stock is deducted.
				try {
					int receipt_copies = Integer
							.parseInt(Interaction
									.GetConfig("PRINT_N_CASH_RECEIPTS"));
					if (receipt_copies > 0) {
						Kiosk.DATABASE_MARSHALL
								.DecrementTicketCount(receipt_copies);
						// The receipt copies use the same ticket stock, so that stock is reduced
						// by the copy count first.
						Receipt receipt = new Receipt(TRANSACTION.GetRREF(),
								receipt_copies);
						receipt.print();
					}
				} catch (Exception ex) {
				}
			} else {
				try {
					int receipt_copies = Integer
							.parseInt(Interaction
									.GetConfig("PRINT_N_CREDITCARD_RECEIPTS"));
					if (receipt_copies > 0) {
						Kiosk.DATABASE_MARSHALL
								.DecrementTicketCount(receipt_copies);
						Receipt receipt = new Receipt(TRANSACTION.GetRREF(),
								receipt_copies);
						receipt.print();
					}
				} catch (Exception ex) {
				}
			}

			event_panel.show_print_button(false);

			Kiosk.ResetPhone();
			Kiosk.ResetEmail();
			Kiosk.ResetCoupon(); // Reset the coupon after completing purchase
			// Reset with a positive value already redraws the panel, and the panel is then redrawn
			// again just below.
			Reset("", 2);
			event_panel.rebuild(this);
			event_panel.set_process_mode(false);
			event_panel.clear();
			for (int i = 0; i < Events.length; i++) {
				event_panel.update(this, i);
			}

		}

		// HISTORY PAGE
		else if (e.getActionCommand().equals("HISTORY")) {
			
			// Clears contact details, coupon and cart in the same way as RESET, then creates a
			// History object.
			event_panel.show_try_again_button(false);
	
			Kiosk.SetMessage("Scroll up/down for more ticket types.");
			Kiosk.ResetPhone();
			Kiosk.ResetEmail();
			Kiosk.ResetCoupon(); // Reset the coupon
			Reset("", 7);
			event_panel.rebuild(this);
			event_panel.set_process_mode(false);
			event_panel.clear();
			for (int i = 0; i < Events.length; i++) {
				event_panel.update(this, i);
			}				
			
			new History();

		} 
		
		// TRY AGAIN BUTTON
		else if (e.getActionCommand().equals("TRY_AGAIN")) {
			// Only re-arms the swipe input and clears the previous swipe; the cart and the pending
			// sale data are left as they are.
			event_panel.show_try_again_button(false);
			event_panel.enable_swipe(true);
			event_panel.reset_swipe();
			Kiosk.SetMessage("<html><center>Please swipe your card.</center><P><font size='4'><center>If the swipe does not work press ENTER.");
		}

		else if (e.getActionCommand().equals("FIND")) {
			// With 0, the reload keeps quantities from the saved order string, which reflects the
			// cart as of the last GetTotal call.
			Reset("", 0);
			event_panel.rebuild(this);
			event_panel.clear();
			event_panel.set_process_mode(false);
			
			// reset focus for barcode scanner
			event_panel.item_barcode.setRequestFocusEnabled(true);
			event_panel.item_barcode.requestFocusInWindow();
			event_panel.item_barcode.requestFocus();
		} else if (e.getActionCommand().equals("RESET") || e.getActionCommand().equals("CLEAR"))
		{
			
			event_panel.show_try_again_button(false);
			
			Kiosk.SetMessage("Scroll up/down for more ticket types.");
			Kiosk.ResetPhone();
			Kiosk.ResetEmail();
			Kiosk.ResetCoupon(); // Reset the coupon
			Reset("", 3);
			// The saved order string is emptied again after Reset, so nothing is restored on the
			// next reload.
			DatabaseMarshall.EIDS_WITH_QTY_STRING = "";
			event_panel.rebuild(this);
			event_panel.set_process_mode(false);
			event_panel.clear();
			for (int i = 0; i < Events.length; i++) {
				event_panel.update(this, i);
			}
		}

		else if (e.getActionCommand().equals("COUPON")) {
			// Reloads the event list for the entered coupon. Quantities come back from the saved
			// order string, and events missing from the new list drop out of the cart.
			Reset(Kiosk.GetCoupon(), 0);
			event_panel.rebuild(this);
			event_panel.clear();
			event_panel.set_process_mode(false);
		}
		
		else if (e.getActionCommand().equals("SEARCHBOX")) {
			Reset("", 0);
			event_panel.rebuild(this);
			event_panel.clear();
			event_panel.set_process_mode(false);
			
			// reset focus for barcode scanner
			event_panel.item_barcode.setRequestFocusEnabled(true);
			event_panel.item_barcode.requestFocusInWindow();
			event_panel.item_barcode.requestFocus();
		} else if (e.getActionCommand().equals("UP")) {
			// INDEX is the first visible row and cannot go below 0.
			if (INDEX > 0) {
				INDEX--;
			}
			event_panel.rebuild(this);
		} else if (e.getActionCommand().equals("DOWN")) {
			// The limit assumes four visible rows: with 10 rows, INDEX stops at 6, because 6 + 4
			// is not less than 10.
			if (INDEX + 4 < this.GetRows()) {
				INDEX++;
			}
			event_panel.rebuild(this);
		} else if (e.getActionCommand().equals("DEBITCARD")) {
			// The phone is checked when the config requires it, or when either part has been
			// typed, so a partly entered optional phone is still rejected.
			if ((Interaction.GetConfig("PHONE_NUMBER_COMPULSORY").equals("1"))
					|| (Kiosk.GetPhoneArea().length() > 0)
					|| (Kiosk.GetPhoneNumber().length() > 0)) {
				if (IsPhone(Kiosk.GetPhoneArea() + Kiosk.GetPhoneNumber()) == false) {
					Kiosk.SetMessage("Please enter a phone number.");
					return;
				}
			}

			if ((Interaction.GetConfig("EMAIL_COMPULSORY").equals("1"))
					|| (Kiosk.GetEmail().length() > 0)) {
				if (IsEmail(Kiosk.GetEmail()) == false) {
					Kiosk.SetMessage("Please enter an email address.");
					return;
				}
			}

			// A sale is refused only when both the total and the ticket count are zero or less, so
			// zero-priced tickets with a quantity can still be sold.
			if((GetTotal() <= 0.0) && (GetTotalQuantityCount() <= 0))
			{
				Kiosk.SetMessage("Please select tickets to purchase.");
			}
			else
			{
				event_panel.set_go_action("DEBITCARD_ENTERED");
				event_panel.set_process_mode(true);
				event_panel.show_debitcard(true);
				Kiosk.SetMessage("Please enter the amount in RED into the debit card machine.");
			}
		}

		else if (e.getActionCommand().equals("DEBITCARD_ENTERED")) {
			double total = GetTotal();
			double cash = total;

			if (cash < total) {
				Kiosk.SetMessage("Insufficient funds!");
			} else {
				// The two vectors are parallel: index k holds one EID and its quantity, for rows
				// whose quantity is above zero.
				Vector<String> eids = new Vector<String>();
				Vector<Integer> quantities = new Vector<Integer>();

				for (int i = 0; i < Events.length; i++) {
					if (((Integer) Events[i][16]) > 0) {
						eids.add((String) Events[i][0]);
						quantities.add((Integer) Events[i][16]);
					}
				}
				// The name, card and expiry arguments are blank for this tender type.
				TRANSACTION = Interaction.MakeKioskSale("DEBITCARD", "", "",
						"", "", Kiosk.GetEmail(), Kiosk.GetPhoneArea(),
						Kiosk.GetPhoneNumber(), eids, quantities);

				if (TRANSACTION != null && TRANSACTION.GetStatus() == true) {
					Kiosk.SetMessage("Transaction successful! Reference # "
							+ TRANSACTION.GetRREF());
					System.out.println(
							"Total: $" + String.format("%.2f", GetTotal()));
					System.out.println("Transaction successful! Reference # "
							+ TRANSACTION.GetRREF());
					System.out.println("\n");
					event_panel.show_print_button(true);

				} else {
					// A null result is reported as a communications error; otherwise the sale's
					// own message is shown.
					Kiosk.SetMessage(TRANSACTION == null ? "Communications Error:  This station needs a restart." : TRANSACTION.GetMessage());
					event_panel.show_try_again_button(true);
				}
			}
		} else if (e.getActionCommand().equals("CASH")) {
			if ((Interaction.GetConfig("PHONE_NUMBER_COMPULSORY").equals("1"))
					|| (Kiosk.GetPhoneArea().length() > 0)
					|| (Kiosk.GetPhoneNumber().length() > 0)) {
				if (IsPhone(Kiosk.GetPhoneArea() + Kiosk.GetPhoneNumber()) == false) {
					Kiosk.SetMessage("Please enter a phone number.");
					return;
				}
			}

			if ((Interaction.GetConfig("EMAIL_COMPULSORY").equals("1"))
					|| (Kiosk.GetEmail().length() > 0)) {
				if (IsEmail(Kiosk.GetEmail()) == false) {
					Kiosk.SetMessage("Please enter an email address.");
					return;
				}
			}

			if((GetTotal() <= 0.0) && (GetTotalQuantityCount() <= 0))
			{
				Kiosk.SetMessage("Please select tickets to purchase.");
			}
			else
			{
				event_panel.set_go_action("CASH_ENTERED");
				event_panel.set_process_mode(true);
				event_panel.show_cash(true);

				Kiosk.SetMessage("Please enter the cash amount.");
			}
		} else if (e.getActionCommand().equals("CASH_ENTERED")) {
			// The cash typed into the panel is compared with the untaxed cart total.
			double cash = event_panel.get_cash();
			double total = GetTotal();

			if (cash < total) { 
				Kiosk.SetMessage("Insufficient funds!");
			} else {
				Vector<String> eids = new Vector<String>();
				Vector<Integer> quantities = new Vector<Integer>();

				for (int i = 0; i < Events.length; i++) {
					if (((Integer) Events[i][16]) > 0) {
						eids.add((String) Events[i][0]);
						quantities.add((Integer) Events[i][16]);
					}
				}

				TRANSACTION = Interaction.MakeKioskSale("CASH", "", "", "", "",
						Kiosk.GetEmail(), Kiosk.GetPhoneArea(),
						Kiosk.GetPhoneNumber(), eids, quantities);

				if (TRANSACTION != null && TRANSACTION.GetStatus() == true) {
					Kiosk.SetMessage("Transaction successful! Reference # "
							+ TRANSACTION.GetRREF());
					System.out.println(
							"Total: $" + String.format("%.2f", GetTotal()));
					System.out.println("Transaction successful! Reference # "
							+ TRANSACTION.GetRREF());
					System.out.println("\n");
					event_panel.show_print_button(true);

				} else {
					Kiosk.SetMessage(TRANSACTION == null ? "Communications Error:  This station needs a restart." : TRANSACTION.GetMessage());
					event_panel.show_try_again_button(true);
				}
			}
		} else if (e.getActionCommand().equals("CREDIT_CARD")) {
			if ((Interaction.GetConfig("PHONE_NUMBER_COMPULSORY").equals("1"))
					|| (Kiosk.GetPhoneArea().length() > 0)
					|| (Kiosk.GetPhoneNumber().length() > 0)) {
				if (IsPhone(Kiosk.GetPhoneArea() + Kiosk.GetPhoneNumber()) == false) {
					Kiosk.SetMessage("Please enter a phone number.");
					return;
				}
			}

			if ((Interaction.GetConfig("EMAIL_COMPULSORY").equals("1"))
					|| (Kiosk.GetEmail().length() > 0)) {
				if (IsEmail(Kiosk.GetEmail()) == false) {
					Kiosk.SetMessage("Please enter an email address.");
					return;
				}
			}

			if((GetTotal() <= 0.0) && (GetTotalQuantityCount() <= 0))
			{
				Kiosk.SetMessage("Please select tickets to purchase.");
			}
			else
			{
				// Points the panel's go action at CARD_INFO_ENTERED, so manually typed card
				// details come back through that branch.
				event_panel.set_go_action("CARD_INFO_ENTERED");
				event_panel.set_process_mode(true);

				// remove previous card scans but keep buttons active

				event_panel.reset_swipe();

				Kiosk.SetMessage("<html><center>Please swipe your card.</center><P><font size='4'><center>If the swipe does not work press ENTER.");
			}
		}

		// Once the scanner fires a message, the scanned string is
		// compared with the '~'-separated codes of each event. On
		// the first match the quantity of that event is increased
		// and the search stops.

		else if (e.getActionCommand().equals("BARCODE_SCANNED")) {

			int found = 0; // assume initial state of false

			String ECODE = "";

			String temp = "";

			String tempcode = "";

			String delims = "[~]";

			// Both the scan and the stored codes are upper-cased and trimmed, so the match ignores
			// case and surrounding spaces. For example, codes "abc~ 123" match a scan of "ABC" or
			// "123".
			String barcode = event_panel.item_barcode.getText().toUpperCase().trim();

			// clear the scanner field
			event_panel.item_barcode.setText("");

			// The field is cleared before this check, so an empty scan still leaves the field
			// blank.
			if (barcode.length() <= 0)
				return;

			// Rows are searched in order, and the first matching row takes the scan; a code
			// repeated on a later row is never reached.
			for (int i = 0; i < Events.length; i++) {
				temp = ((String)Events[i][13]);

				if (temp.length() > 0) {
					ECODE = temp.toUpperCase();
					String[] tokens = ECODE.split(delims);

					// Reset found value to
					// false/0 before going through another
					// iteration.
					found = 0;

					for (int j = 0; j < tokens.length; j++) {
						tempcode = tokens[j].trim();
						if (tempcode.equals(barcode)) {
							found = 1;

							// Don't permit more than 20 scans
							// of the same item.
							if (((Integer) Events[i][16]) < 20) {
								Events[i][16] = ((Integer) Events[i][16]) + 1;
								event_panel.update(this, i);
								playValid();
								System.out.print("$" + String.format("%.2f", Events[i][2]) + "\t");
								System.out.println(Events[i][1]);
							} else {
								Kiosk.SetMessage("You can't scan more than 20 times.");
							}
							break; // stop checking tokens
						}
					}// end inner for
					if (found == 1) { // if tuple value is found then
										// terminate now
						break;// terminate outer for
					}
				}
			}// end outer for
		}

		// This chunk is for credit cards
		else if (e.getActionCommand().equals("CARD_INFO_ENTERED")) {
			if ((Interaction.GetConfig("PHONE_NUMBER_COMPULSORY").equals("1"))
					|| (Kiosk.GetPhoneArea().length() > 0)
					|| (Kiosk.GetPhoneNumber().length() > 0)) {
				if (IsPhone(Kiosk.GetPhoneArea() + Kiosk.GetPhoneNumber()) == false) {
					Kiosk.SetMessage("Please enter a phone number.");
					return;
				}
			}

			if ((Interaction.GetConfig("EMAIL_COMPULSORY").equals("1"))
					|| (Kiosk.GetEmail().length() > 0)) {
				if (IsEmail(Kiosk.GetEmail()) == false) {
					Kiosk.SetMessage("Please enter an email address.");
					return;
				}
			}

			if((GetTotal() <= 0.0) && (GetTotalQuantityCount() <= 0))
			{
				Kiosk.SetMessage("Please select tickets to purchase.");
			}
			else
			{
				String given = "";
				String surname = "";
				String cardnum = "";
				String exp_year = "";
				String exp_month = "";

				// When this config is "1", the card-number field takes a brand word instead of
				// digits. That word selects a fixed number, and the typed names and expiry are
				// replaced by constants.
				String deactivate_creditcard_processing = Interaction.GetConfig("DEACTIVATE_CREDITCARD_PROCESSING");

				if (deactivate_creditcard_processing.compareTo("1") == 0) {
					String card_temp = "";

					given = event_panel.get_given().toUpperCase();
					surname = event_panel.get_surname().toUpperCase();
					cardnum = event_panel.get_cardnum().toUpperCase();
					
					card_temp = cardnum;

					// Any word containing V picks the first number, so this test has to run before
					// the exact-word tests below. An unrecognised word leaves an empty number,
					// which IsCard rejects.
					if ((card_temp.indexOf("V") >= 0)
							|| (card_temp.compareTo("VISA") == 0))
					{
						cardnum = "4563960122001999";
					} else if ((card_temp.compareTo("M") == 0)
							|| (card_temp.compareTo("MC") == 0)
							|| (card_temp.compareTo("MASTERCARD") == 0)
							|| (card_temp.compareTo("MASTER") == 0))
					{
						cardnum = "5263960122001999";
					} else if ((card_temp.compareTo("A") == 0)
							|| (card_temp.compareTo("AMEX") == 0)
							|| (card_temp.compareTo("AMERICAN EXPRESS") == 0)
							|| (card_temp.compareTo("AM") == 0))
					{
						cardnum = "3763960122001999";
					} else {
						cardnum = "";
					}

					given = "Credit";
					surname = "Card";
					exp_year = "99";
					exp_month = "12";

				} else
				{
					given = event_panel.get_given();
					surname = event_panel.get_surname();
					cardnum = event_panel.get_cardnum();
					exp_month = event_panel.get_exp_month();
					exp_year = event_panel.get_exp_year();
				}

				// Checks run in order (given name, surname, card, expiry), and only the first
				// failure is shown.
				if (given.length() <= 0) 
				{
					Kiosk.SetMessage("Please enter a valid given name.");
				} else if (surname.length() <= 0) 
				{
					Kiosk.SetMessage("Please enter a valid surname.");
				}
				else if (IsCard(cardnum) == false) 
				{

					if (deactivate_creditcard_processing .compareTo("1") == 0) 
					{
						Kiosk.SetMessage("Place the actual word VISA, MC or AMEX in for the 'Credit Card Number'.");
					} else 
					{
						Kiosk.SetMessage("Please enter a valid credit card number.");
					}

				} else if (IsExpiry(exp_month, exp_year) == false) 
				{
					Kiosk.SetMessage("Please enter a valid expiry date.");
				} else
				{
					Vector<String> eids = new Vector<String>();
					Vector<Integer> quantities = new Vector<Integer>();
					for (int i = 0; i < Events.length; i++) {
						if (((Integer) Events[i][16]) > 0) {
							eids.add((String) Events[i][0]);
							quantities.add((Integer) Events[i][16]);
						}
					}
					String exp = "";
					// Builds MMYY, padding a one-digit month: month "3" with year "27" gives
					// "0327".
					if (exp_month.length() == 1)
						exp = exp + "0";
					exp = exp + exp_month;
					exp += exp_year;
					
					TRANSACTION = Interaction.MakeKioskSale("CREDITCARD",
							surname, given, cardnum, exp, Kiosk.GetEmail(),
							Kiosk.GetPhoneArea(), Kiosk.GetPhoneNumber(), eids,
							quantities);

					if (TRANSACTION != null && TRANSACTION.GetStatus() == true) {
						Kiosk.SetMessage("Transaction successful! Reference # "
								+ TRANSACTION.GetRREF());
						System.out.println(
								"Total: $" + String.format("%.2f", GetTotal()));
						System.out.println(
								"Transaction successful! Reference # "
										+ TRANSACTION.GetRREF());
						System.out.println("\n");
						event_panel.set_process_mode(false);
						event_panel.show_print_button(true);
					} else {
						Kiosk.SetMessage(TRANSACTION == null ? "Communications Error:  This station needs a restart." : TRANSACTION.GetMessage());
						event_panel.show_try_again_button(true);
					}
				}
			}
		} else if (e.getActionCommand().equals("SWIPE")) {
			String given = "";
			String surname = "";
			String cardnum = "";
			String exp_year = "";
			String exp_month = "";
			String cvv = "";

			// Reads the swipe as '^'-separated fields: card number, a SURNAME/GIVEN name, then
			// data starting with a two-digit year and a two-digit month. Fewer than three fields
			// leaves everything empty.
			String[] info = event_panel.get_swipe().split("\\^");
			if (info.length >= 3) {
				// CARDNUMBER
				if (info[0].length() >= 17) {
					// The first two characters are dropped. A field shorter than 17 leaves the
					// number empty, so IsCard fails.
					cardnum = info[0].substring(2);
				}

				// CARDNAME
				String[] fullname = info[1].split("/");
				if (fullname.length > 1) {
					given = fullname[1];
					surname = fullname[0];
				} else if (fullname.length > 0) {
					surname = fullname[0];
				}

				// EXPIRY YEAR/MONTH
				if (info[2].length() >= 4) {
					// For example, a third field starting "2712" gives year "27" and month "12".
					exp_year = info[2].substring(0, 2);
					exp_month = info[2].substring(2, 4);
				}
			}

			// If any part is missing or invalid, the parsed values are shown in the manual entry
			// form instead of being sent.
			if ((surname.length() > 0) && (IsCard(cardnum) == true)
					&& (IsExpiry(exp_month, exp_year) == true)) {
				Vector<String> eids = new Vector<String>();
				Vector<Integer> quantities = new Vector<Integer>();
				for (int i = 0; i < Events.length; i++) {
					if (((Integer) Events[i][16]) > 0) {
						eids.add((String) Events[i][0]);
						quantities.add((Integer) Events[i][16]);
					}
				}
				String exp = "";
				if (exp_month.length() == 1)
					exp = exp + "0";
				exp = exp + exp_month + exp_year;

				Kiosk.SetMessage("Processing...");

				TRANSACTION = Interaction.MakeKioskSale("CREDITCARD", surname,
						given, cardnum, exp, Kiosk.GetEmail(),
						Kiosk.GetPhoneArea(), Kiosk.GetPhoneNumber(), eids,
						quantities);

				if ((TRANSACTION != null) && (TRANSACTION.GetStatus() == true)) {
					Kiosk.SetMessage("Transaction successful! Reference # "
							+ TRANSACTION.GetRREF());
					System.out.println(
							"Total: $" + String.format("%.2f", GetTotal()));
					System.out.println("Transaction successful! Reference # "
							+ TRANSACTION.GetRREF());
					System.out.println("\n");
					event_panel.set_process_mode(false);
					event_panel.show_print_button(true);
				} else if (TRANSACTION != null) {
					Kiosk.SetMessage(TRANSACTION.GetMessage());
					event_panel.set_process_mode(false);
					event_panel.show_try_again_button(true);
				} else {
					Kiosk.SetMessage(
							"Communications Error:  This station needs a restart.");
					event_panel.set_process_mode(false);
					event_panel.show_try_again_button(true);
				}
			} else {
				// Enter details manually
				event_panel.show_card_info(surname, given, cardnum,
						exp_month + exp_year, cvv);
			}

		} else {
			// Matches the command against each EID. DIRECTION 1 adds one ticket, and any other
			// value removes one without going below zero. reset_swipe runs for every row examined,
			// up to and including the match.
			for (int i = 0; i < Events.length; i++) {
				event_panel.reset_swipe();
				if (e.getActionCommand().equals(Events[i][0])) {
						// The cap of 20 blocks only increments, so a quantity of 20 can still be
						// decreased.
						if (((Integer) Events[i][16]) < 20 || Instance.GetDirection() != 1) {
							if (Instance.GetDirection() == 1) {
								Events[i][16] = ((Integer) Events[i][16]) + 1;
							} else if (((Integer) Events[i][16]) > 0) {
								Events[i][16] = ((Integer) Events[i][16]) - 1;
							}
							event_panel.update(this, i);
						} else {
							Kiosk.SetMessage("Ticket Limit: 20. Please see the office for group tickets.");
						}

					break;
				}
			}
		}
	}

	// 1 if increment is allowed, 0 if decrement is allowed
	private static int DIRECTION = 1;

	// Return whether or not increment is allowed
	public static int GetDirection() {
		return DIRECTION;
	}

	// Set whether ticket buttons increment or decrement quantities
	public static void SetDirection(int value) {
		DIRECTION = value;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Recomputes the change as cash minus the cart total on every key event. Through GetTotal,
		// each key also rewrites the saved order string and empties the search box.
		double total = GetTotal();
		double cash = event_panel.get_cash();
		event_panel.set_change(cash - total);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		double total = GetTotal();
		double cash = event_panel.get_cash();
		event_panel.set_change(cash - total);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		double total = GetTotal();
		double cash = event_panel.get_cash();
		event_panel.set_change(cash - total);
	}

	/**
	 * Counts digits only, ignoring punctuation and spaces. For example, "(555) 123-4567" has 10
	 * digits and passes.
	 */
	boolean IsPhone(String phone) {
		int count = 0;
		for (int i = 0; i < phone.length(); i++) {
			count += (Character.isDigit(phone.charAt(i)) ? 1 : 0);
		}
		return (count >= 10);
	}

	boolean IsEmail(String email) {
		if (email.length() <= 5)
			return (false);
		else if (email.indexOf("<") >= 0)
			return (false);
		else if (email.indexOf(">") >= 0)
			return (false);
		else if (email.indexOf("!") >= 0)
			return (false);
		else if (email.indexOf("(") >= 0)
			return (false);
		else if (email.indexOf(")") >= 0)
			return (false);
		else if (email.indexOf("{") >= 0)
			return (false);
		else if (email.indexOf("}") >= 0)
			return (false);
		else if (email.indexOf(";") >= 0)
			return (false);
		else
			return ((email.indexOf("@") > 0) && (email.indexOf(".") > 0));
	}

	/**
	 * Keeps only the digits and requires 15 or 16 of them. Only when MOD10_CHECKING is "1" is the
	 * Luhn sum applied.
	 */
	boolean IsCard(String card) {
		String c = "";
		int count = 0;
		for (int i = 0; i < card.length(); i++) {
			if (Character.isDigit(card.charAt(i))) {
				count++;
				c = c + card.charAt(i);
			}
		}
		if ((count < 15) || (count > 16)) {
			return (false);
		} else if (Interaction.GetConfig("MOD10_CHECKING").equals("1") == false) {
			return (true);
		} else {
			// Luhn (mod 10) check
			count = 0;
			int sum = 0;
			int num;
			// Walks from the rightmost digit and doubles every second one, subtracting 9 above 9:
			// a doubled 8 becomes 16, then 7. The number passes when the sum ends in 0.
			for (int i = c.length() - 1; i >= 0; i--) {
				if (count % 2 == 0) {
					sum += Integer.parseInt("" + c.charAt(i));
				} else {
					num = Integer.parseInt("" + c.charAt(i));
					num = 2 * num;
					if (num > 9) {
						num -= 9;
					}
					sum += num;
				}
				count++;
			}
			return ((sum % 10) == 0);
		}
	}

	/**
	 * The two-digit year is offset by 2000 and compared with the YEAR and MONTH preferences. A
	 * card stays valid through its whole expiry month, so the current month passes and the month
	 * before fails. Any parse failure, including a missing preference, returns false.
	 */
	boolean IsExpiry(String m, String y) {
		int year, month, current_year, current_month;

		try {
			year = Integer.parseInt(y);
			month = Integer.parseInt(m);
			if ((month < 1) || (month > 12))
				return (false);

			current_year = Integer
					.parseInt(Kiosk.DATABASE_MARSHALL.GetPreference("YEAR"));
			current_month = Integer
					.parseInt(Kiosk.DATABASE_MARSHALL.GetPreference("MONTH"));

			if ((2000 + year) < current_year)
				return (false);
			else if ((2000 + year == current_year) && (month < current_month))
				return (false);
			else
				return (true);

		} catch (Exception e) {
			return (false);
		}
	}

	// Instance variable so that Event panel can know what page you're on.
	public int GetIndex() {
		return INDEX;
	}

	/**
	 * Static, so every instance shares one scroll position, and Reset puts it back to 0.
	 */
	private static int INDEX = 0;

	/**
	 * Plays ok.wav from directory G, relative to the working directory. If either is missing, it
	 * only creates the directory and plays nothing. Open and read errors are ignored.
	 */
	public static void playValid() {

		File extraDirectory = new File("G");
		File clip = new File(extraDirectory, "ok.wav");
		// If the folder or clip is missing, create the folder
		if (extraDirectory.isDirectory() == false || clip.exists() == false) {
			extraDirectory.mkdir();
		} else {
			try {
				InputStream in = new FileInputStream(clip);

				// create an audiostream from the inputstream
				AudioStream audioStream = new AudioStream(in);

				// play the audio clip with the audioplayer class
				AudioPlayer.player.start(audioStream);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}
	
	
	// This function looks for the static variable in DatabaseMarshall.java
	// which contains the list of events and quantities in string format.
	//
	// This is used for the setting of quantity values where needed so the UI
	// and internal tickets stay in sync when the order changes.
	
	public int setQuantityFromCurrentOrder(String EID) {
		// Parses "EID=QTY" pairs split on '~' and returns the first matching quantity, or 0 when
		// the string is empty or the EID is absent. For example, "E1=2~E3=1" gives 1 for E3. A
		// malformed quantity makes parseInt throw.
		String currentOrder = DatabaseMarshall.EIDS_WITH_QTY_STRING;
		
		if (currentOrder.length() > 0) {
			String items[] = new String[0];
			String parts[] = new String[0];
			
			items = currentOrder.split("~");
			
			for(int i = 0; i < items.length; i+=1)
			{
				parts = items[i].split("=");
				
				if(EID.equals(parts[0]))
				{
					return Integer.parseInt(parts[1]);
					
				}
			}
			
		}
		
		return 0;
	}
}
