/*
 * Drives the program in box-office mode through its Swing fields and the host object, checking
 * on-screen messages and the sales the host records. JUnit runs the tests in name order, and all
 * of them share the one program started here, so each builds on what earlier ones left. The clerk
 * login in e_job03_login stays open for the ordering, printing, history and refund tests after it,
 * and c_ reuses the folder b_'s child run wrote. Two tests launch the program in separate JVMs
 * through child() and read their out.txt. render() and barcode() turn printed tickets and receipts
 * back into images and decoded codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The box office (MODE=BOXOFFICE): one program run in this JVM, and two more in child JVMs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoxOfficeTest extends StationDriver {

	/**
	 * The same login StationDriver.main types in its child run, so sales made there can be matched
	 * on sale.login.
	 */
	static final String CLERK = "clerk@ticketvendor.example";
	/**
	 * Shared by b_ and c_: b_ prepares it and its child run leaves a local store there; c_ starts
	 * again in it without preparing, so that store is read back.
	 */
	static final File CHILD = new File("child");

	@BeforeClass
	public static void startBoxOffice() throws Exception {
		// Writes config.txt with MODE into the working folder, starts the host if needed and runs
		// StartPoint.main once for the whole class.
		start("BOXOFFICE");
	}

	@Before
	public void clearOrder() throws Exception {
		// The ticket panel stays hidden until a clerk logs in, so the RESET command is sent only
		// once an order screen exists.
		if (panel().isVisible())
			clear();
	}

	@Test
	public void a_job02_loginScreen() throws Exception {
		JFrame frame = window("Box Office v2.87");
		assertTrue(frame.isShowing());
		// Each name is a static field of Kiosk read by reflection; the assertion message names the
		// field that is not on screen.
		for (String f : new String[] { "box", "ticket", "login", "password", "login_button", "logo" })
			assertTrue(f, ((java.awt.Component) get(Kiosk.class, f)).isShowing());
		assertFalse(panel().isVisible());
		assertEquals("Please log in.", message());
		// this machine's MAC is not registered with the host: config.txt's ID is shown
		assertEquals("[BOX-01]  v2.87", find(frame, JRadioButton.class).get(0).getText());
	}

	@Test
	public void a_job02_startWithoutKeyCheckOrStationId() throws Exception {
		// the host does not answer the key check or the station ID: the station starts with config.txt's ID
		File dir = new File("child-host-down");
		prepare(dir, "BOXOFFICE");
		// The child's main ends with System.exit(99) after a 20 s sleep, so exit code 0 means the
		// program itself ended the JVM after its window closed; a hang past 60 s gives -1.
		unanswered(() -> assertEquals(0, child(dir, "close")), "VALIDATEKEY", "GETID");
		// out.txt holds the child's stdout and stderr together, so the program's own GetConfig
		// line can be searched.
		assertTrue(Files.readString(new File(dir, "out.txt").toPath()).contains("GetConfig: local get,  ID = BOX-01"));
	}

	@Test
	public void b_job05_logoutEndsTheProgram() throws Exception {
		prepare(CHILD, "BOXOFFICE");
		// Counting first lets the new sale be found by index, whatever sales earlier tests left in
		// the host.
		int sales = host.sales.size();
		// The child logs in with cashbox 1 and 100 tickets, sells two 101 tickets for 100 cash,
		// prints and clicks the login button; exit code 1 comes from the program ending on that
		// logout.
		assertEquals(1, child(CHILD, "logout"));
		assertEquals(sales + 1, host.sales.size());
		KioskHost.Sale sale = host.sales.get(sales);
		assertEquals(CLERK, sale.login);
		assertEquals("1", sale.cashbox);
		// The child prints message() right after its cash sale, so the reference number the host
		// gave that sale appears in out.txt.
		assertTrue(Files.readString(new File(CHILD, "out.txt").toPath()).contains("Transaction successful! Reference # " + sale.rref));
	}

	@Test
	public void c_job22_closeKeepsTheStore() throws Exception {
		// the same folder as the logged-out run: its stock count (100 at login, less 2 tickets and a receipt) is kept
		assertEquals(0, child(CHILD, "close"));
		// The "close" branch of StationDriver.main prints the ticket_count label as STOCK=...
		// before closing the window.
		assertTrue(Files.readString(new File(CHILD, "out.txt").toPath()).contains("STOCK=97"));
	}

	@Test
	public void d_job04_balanceSheet() throws Exception {
		// Box "BS" with an empty ticket count brings up the clerk's balance sheet instead of an
		// order screen.
		login("BS", "", CLERK, "secret");
		assertEquals("Balance Sheet", message());
		JTextArea sheet = null;
		// Takes the last showing window that holds a text area, which is where the sheet is
		// written.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && !find((JFrame) w, JTextArea.class).isEmpty())
				sheet = find((JFrame) w, JTextArea.class).get(0);
		assertNotNull(sheet);
		String text = sheet.getText();
		assertTrue(text, text.startsWith("Balance sheet for Pat Clerk (" + CLERK + ")"));
		// $50.00 and two Adult tickets are the child run's sale in b_ (two 101 tickets at $25); no
		// other sale exists for this clerk yet.
		assertTrue(text, text.contains("CASH:\t$50.00\t - \t$0.00\t = \t$50.00"));
		assertTrue(text, text.contains("Adult:\t2\t - \t0\t = \t2"));
		assertTrue(text, text.contains("TOTAL:\t2\t - \t0\t = \t2"));
		// The login field is emptied once the sheet is shown, ready for the next login.
		assertEquals("", ((JTextField) get(Kiosk.class, "login")).getText());
	}

	/**
	 * Used in e_ after each successful login, so the next login in that test starts from the login
	 * screen again.
	 */
	static void logoutUnanswered() throws Exception {
		unanswered(() -> click(get(Kiosk.class, "login_button")), "LOGOUT");
		// The logout gets no answer, yet the login screen returns and, unlike the child run in b_,
		// the JVM keeps going.
		assertEquals("Transmission error 1.", message());
		assertTrue(((java.awt.Component) get(Kiosk.class, "login")).isShowing());	// the station stays
	}

	@Test
	public void e_job03_hostNotAnswering() throws Exception {
		// One login step reused for each host state that is left unanswered below.
		Step clerk = () -> login("3", "50", CLERK, "secret");
		// With AUTHENTICATE unanswered, the login fails with a transmission error and the login
		// field is emptied.
		unanswered(clerk, "AUTHENTICATE");
		assertEquals("Transmission error 1.", message());
		assertEquals("", ((JTextField) get(Kiosk.class, "login")).getText());

		// no coupons, or no token to ask for them: the login goes on without coupons
		unanswered(clerk, "GETCOUPONS");
		assertEquals("Login Success", message());
		// With GETCOUPONS unanswered the login still succeeds, but the coupon list stays empty.
		assertEquals(0, Kiosk.coupon.getItemCount());
		// Logging out again lets the next unanswered login start from the login screen.
		logoutUnanswered();
		unanswered(clerk, "GETSECURETOKENIKEY");
		assertEquals("Login Success", message());
		// With GETSECURETOKENIKEY unanswered the list ends up with one item, against four after a
		// fully answered login.
		assertEquals(1, Kiosk.coupon.getItemCount());
		logoutUnanswered();
	}

	@Test
	public void e_job03_login() throws Exception {
		// A wrong password leaves both the login and password fields empty, checked below.
		login("3", "50", CLERK, "wrong");
		assertEquals("Invalid login or password.", message());
		assertEquals("", ((JTextField) get(Kiosk.class, "login")).getText());
		assertEquals(0, ((javax.swing.JPasswordField) get(Kiosk.class, "password")).getPassword().length);

		login("3", "50", CLERK, "secret");
		assertEquals("Login Success", message());
		// The box and ticket fields typed at login are kept as the CASHBOX and TICKET_COUNT
		// preferences in the local store, and the count label shows the same 50.
		assertEquals("3", Kiosk.DATABASE_MARSHALL.GetPreference("CASHBOX"));
		assertEquals("50", Kiosk.DATABASE_MARSHALL.GetPreference("TICKET_COUNT"));
		assertEquals("50", ticketCount());
		assertTrue(panel().isShowing());
		assertTrue(panel().cash.isShowing());
		assertTrue(panel().debitcard.isShowing());
		assertTrue(panel().history.isShowing());
		assertTrue(Kiosk.searchBox.isShowing());
		assertEquals(4, Kiosk.coupon.getItemCount());	// each coupon once, after the logins and logouts before
		assertEquals("SUMMER", Kiosk.coupon.getItemAt(1));
		assertFalse(((JTextField) get(Kiosk.class, "login")).isShowing());
	}

	@Test
	public void f_job08_searchTicketTypes() throws Exception {
		add("103", 1);
		// The search term is set on the field first; the find button then rebuilds the rows.
		edt(() -> Kiosk.searchBox.setText("tour"));
		click(get(Kiosk.class, "find_button"));
		assertEquals("103", instance().GetEvent(0, 0));	// chosen types first
		assertEquals("106", instance().GetEvent(1, 0));	// then the matches
		assertEquals("Guided Tour", panel().Names.get(1).getText());
		// The quantity chosen before the search survives the reordering of the rows.
		assertEquals(1, quantity("103"));
	}

	@Test
	public void g_job09_coupon() throws Exception {
		edt(() -> Kiosk.coupon.setSelectedItem("SUMMER"));	// $5 off
		// Row 0 is 101 at $25 (see the last line of this test), so $5 off gives 20.
		assertEquals(20.0, (Double) instance().GetEvent(0, 4), 0.001);
		assertEquals("$ 20.00 ea", panel().Prices.get(0).getText());
		edt(() -> Kiosk.coupon.setSelectedItem("FAMILY"));	// 20% off
		assertEquals(10.0, (Double) instance().GetEvent(1, 4), 0.001);
		edt(() -> Kiosk.coupon.setSelectedItem("STAFF"));	// $10 a ticket
		assertEquals(10.0, (Double) instance().GetEvent(3, 4), 0.001);

		edt(() -> Kiosk.coupon.setSelectedItem("SUMMER"));
		add("101", 2);
		// Two 101 tickets at the SUMMER price: 2 × 20 = 40, paid exactly in cash below.
		assertEquals("$ 40.00", panel().total.getText());
		int sales = host.sales.size();
		cash("40");
		KioskHost.Sale sale = host.sales.get(sales);
		assertEquals("SUMMER", sale.coupon);
		// Cashbox 3 comes from the login in e_job03_login.
		assertEquals("3", sale.cashbox);
		assertEquals(40.0, sale.amount, 0.001);
		command("PRINT");
		// The PRINT command ends the sale and drops the coupon, so prices return to the base $25.
		assertEquals("", Kiosk.GetCoupon());
		assertEquals(25.0, (Double) instance().GetEvent(0, 4), 0.001);
	}

	@Test
	public void h_job10_cashSale() throws Exception {
		click(panel().cash);
		// Cash with no tickets chosen is refused before any amount is asked for.
		assertEquals("Please select tickets to purchase.", message());

		add("101", 2);
		click(panel().cash);
		assertEquals("Please enter the cash amount.", message());
		// The total is 2 × $25 = $50, so 40 in cash shows change of -$10 and Go refuses the sale
		// without reaching the host.
		typeCash("40");
		assertEquals("-$ 10.00", panel().change_amount.getText());
		int sales = host.sales.size();
		click(panel().go);
		assertEquals("Insufficient funds!", message());
		assertEquals(sales, host.sales.size());

		// 60 − 50 gives $10 change, and Go now goes through.
		typeCash("60");
		assertEquals("$ 10.00", panel().change_amount.getText());
		click(panel().go);
		KioskHost.Sale sale = host.sales.get(sales);
		assertEquals("Transaction successful! Reference # " + sale.rref, message());
		assertEquals("CASH", sale.tender);
		assertEquals(CLERK, sale.login);
		// The sale's amount is the order total, not the 60 handed over.
		assertEquals(50.0, sale.amount, 0.001);
		assertEquals(2, sale.tickets.size());
		assertTrue(panel().print_button.isVisible());
		command("PRINT");

		// the host does not answer the sale
		add("101", 1);
		unanswered(() -> cash("25"), "MAKE_A_SALE");
		assertEquals("Communications Error:  This station needs a restart.", message());
		// Still only one sale more than before: the unanswered sale never reached the host's list.
		assertEquals(sales + 1, host.sales.size());
		assertTrue(panel().try_again_button.isVisible());
	}

	@Test
	public void i_job12_debitSale() throws Exception {
		add("103", 1);
		// Debit asks for no amount; Go sends the sale at once for the shown total.
		click(panel().debitcard);
		assertEquals("Please enter the amount in RED into the debit card machine.", message());
		int sales = host.sales.size();
		click(panel().go);
		KioskHost.Sale sale = host.sales.get(sales);
		assertEquals("Transaction successful! Reference # " + sale.rref, message());
		assertEquals("DEBIT", sale.tender);
		// One 103 ticket costs $18, the same price the kiosk tests see (two for $36).
		assertEquals(18.0, sale.amount, 0.001);
		command("PRINT");

		add("103", 1);
		click(panel().debitcard);
		unanswered(() -> click(panel().go), "MAKE_A_SALE");
		assertEquals("Communications Error:  This station needs a restart.", message());
		assertTrue(panel().try_again_button.isVisible());
	}


	/**
	 * Filled by render(): cleared when it starts, then one image per page printed; n_ compares
	 * pages.get(0) across several renders.
	 */
	static final List<java.awt.image.BufferedImage> pages = new java.util.ArrayList<java.awt.image.BufferedImage>();

	/** Builds a Printable on a paper type and renders its pages into images (kept in pages) until it has no more; gives the number of pages. */
	static int render(java.util.concurrent.Callable<java.awt.print.Printable> build, String paper) throws Exception {
		// Set before build.call() and put back to STANDARD in the finally block, even when an
		// assertion fails mid-render.
		config("PAPER_TYPE", paper);
		try {
			java.awt.print.Printable p = build.call();
			java.awt.print.PageFormat pf = new java.awt.print.PageFormat();
			java.awt.print.Paper sheet = new java.awt.print.Paper();
			// A default Paper is 612 × 792 points, the size of each image below, so one pixel
			// stands for one point; the imageable area is 131 × 394 points at 5,5.
			sheet.setImageableArea(5, 5, 131, 394);
			pf.setPaper(sheet);
			int page = 0;
			pages.clear();
			while (true) {
				// Each page gets a fresh white image, so the ink check sees only that page's
				// drawing.
				java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(612, 792, java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = img.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 612, 792);
				g.setColor(Color.BLACK);
				int[] result = new int[1];
				// A final copy of the page index for the lambda, since page changes each pass.
				final int n = page;
				// Printing runs on the event thread; the checked PrinterException cannot leave a
				// Runnable and is rethrown unchecked.
				edt(() -> {
					try {
						result[0] = p.print(g, pf, n);
					} catch (java.awt.print.PrinterException e) {
						throw new IllegalStateException(e);
					}
				});
				// The first index with no page is the page count: pages 0, 1 and 2 printed, then 3
				// gives NO_SUCH_PAGE and 3 is returned.
				if (result[0] == java.awt.print.Printable.NO_SUCH_PAGE)
					return page;
				// The scan stops at the first non-white pixel; a page with none fails the
				// assertion below.
				boolean ink = false;
				for (int x = 0; x < 612 && !ink; x++)
					for (int y = 0; y < 792 && !ink; y++)
						ink = img.getRGB(x, y) != Color.WHITE.getRGB();
				assertTrue("page " + page + " on " + paper + " is blank", ink);
				pages.add(img);
				page++;
			}
		} finally {
			config("PAPER_TYPE", "STANDARD");
		}
	}

	/** The Code 128 barcode in an image file, read back. */
	static String barcode(File jpg) throws Exception {
		// The image's pixels feed a ZXing luminance source; HybridBinarizer thresholds it and
		// Code128Reader throws if it finds no barcode.
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(jpg);
		int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		com.google.zxing.BinaryBitmap bits = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
			new com.google.zxing.RGBLuminanceSource(img.getWidth(), img.getHeight(), rgb)));
		return new com.google.zxing.oned.Code128Reader().decode(bits).getText();
	}

	@Test
	public void j_job14_printTicketsAndReceipts() throws Exception {
		add("101", 2);
		add("102", 1);
		cash("100");
		// The sale is read before printing, so its codes and reference number stay available for
		// the renders below.
		Transaction sale = get(Instance.class, "TRANSACTION");
		int stock = Integer.parseInt(ticketCount());
		click(panel().print_button);
		// three tickets and one cash receipt, from a stock below 100
		assertEquals(String.valueOf(stock - 4), ticketCount());
		assertEquals(String.valueOf(stock - 4), Kiosk.DATABASE_MARSHALL.GetPreference("TICKET_COUNT"));
		assertEquals("Ticket Stock less than 100!", message());
		assertEquals(0, quantity("101"));
		assertEquals("$ 0.00", panel().total.getText());
		assertFalse(panel().print_button.isVisible());

		// the pages that went to the printer: one ticket a code, each with its barcode
		for (String paper : new String[] { "STANDARD", "THERMAL" }) {
			// One page per ticket code: two 101 tickets and one 102 give 3.
			assertEquals(3, render(() -> new Ticket(sale), paper));
			for (String[] codes : sale.GetCodes())
				for (String code : codes) {
					// Each code's ticket image is written as TICKETS/H<code>.jpg; deleting it,
					// with the delete asserted, makes the next paper type's render write the files
					// anew.
					File jpg = new File("TICKETS/H" + code + ".jpg");
					assertEquals(code, barcode(jpg));
					assertTrue(jpg.delete());
				}
			// The receipt of this cash sale fits on a single page on both paper types.
			assertEquals(1, render(() -> new Receipt(sale.GetRREF(), 1), paper));
		}
	}

	@Test
	public void k_job16_testTicket() throws Exception {
		int stock = Integer.parseInt(ticketCount());
		// The test button prints one test ticket, taking one from the stock count.
		click(get(Kiosk.class, "test"));
		assertEquals(String.valueOf(stock - 1), ticketCount());
		click(find(window("Box Office"), JRadioButton.class).get(0));	// the version label
		assertEquals(String.valueOf(stock - 2), ticketCount());
		// The no-argument Ticket is the test ticket, one page on either paper type.
		assertEquals(1, render(Ticket::new, "STANDARD"));
		assertEquals(1, render(Ticket::new, "THERMAL"));
	}

	/** Opens History, types a reference number and finds it; gives the rows' code labels. */
	static List<JLabel> findInHistory(long rref) throws Exception {
		// Opens History only if its window is not already there, so consecutive searches reuse the
		// same window.
		if (window("Ticket History Lookup") == null)
			click(panel().history);
		History h = history();
		edt(() -> ((JTextField) get(h, "rref")).setText(String.valueOf(rref)));
		click(get(h, "find"));
		// The code labels of the rows found, read from the History object by reflection.
		return get(h, "result_codes");
	}

	static void tick(String... codes) throws Exception {
		Vector<JCheckBox> boxes = get(history(), "result_check_boxes");
		// Check box names start with the code and a tab, so code 12 does not also tick a box for
		// code 123.
		for (JCheckBox box : boxes)
			for (String code : codes)
				if (box.getName().startsWith(code + "\t"))
					edt(() -> box.setSelected(true));
	}

	/**
	 * A whole sale without a printer: the PRINT command closes the order, and the new host sale is
	 * found by its index.
	 */
	static KioskHost.Sale sell(String eid, int n) throws Exception {
		add(eid, n);
		int sales = host.sales.size();
		// 500 in cash covers any order these tests make.
		cash("500");
		command("PRINT");
		return host.sales.get(sales);
	}

	@Test
	public void l_job17_historyLookup() throws Exception {
		KioskHost.Sale sale = sell("102", 3);
		sale.tickets.get(1).state = 1;		// redeemed at the gate
		sale.tickets.get(2).state = 2;		// refunded
		List<JLabel> codes = findInHistory(sale.rref);
		assertEquals(3, codes.size());
		assertEquals(sale.tickets.get(0).code, codes.get(0).getText());
		// The row colours follow ticket state: 0 gives (0,102,0), 1 gives (153,0,0), 2 gives
		// (0,0,102).
		assertEquals(new Color(0, 102, 0), codes.get(0).getForeground());
		assertEquals(new Color(153, 0, 0), codes.get(1).getForeground());
		assertEquals(new Color(0, 0, 102), codes.get(2).getForeground());
		// 102 is the Child type, as the kiosk scroll test also shows.
		assertEquals("Child", ((List<JLabel>) get(history(), "result_ticket_names")).get(0).getText());
		click(get(history(), "cancel"));

		KioskHost.Sale last = sell("103", 2);
		click(panel().history);
		// The last-transaction button lists the latest sale without typing a reference number.
		click(get(history(), "last_transaction"));
		List<JLabel> lastCodes = get(history(), "result_codes");
		assertEquals(2, lastCodes.size());
		// Both rows belong to the one sale, so the second row's reference number is the sale's.
		assertEquals(String.valueOf(last.rref), ((List<JLabel>) get(history(), "result_rrefs")).get(1).getText());
		click(get(history(), "cancel"));
	}

	@Test
	public void m_job18_reprintReceipts() throws Exception {
		KioskHost.Sale first = sell("101", 2);
		KioskHost.Sale second = sell("103", 1);
		findInHistory(first.rref);
		tick(first.tickets.get(0).code, first.tickets.get(1).code);
		History h = history();
		int stock = Integer.parseInt(ticketCount());
		click(get(h, "print"));		// one sale ticked: one receipt
		assertEquals(String.valueOf(stock - 1), ticketCount());
		// Search again keeps the window; emptying the reference number leaves a search by seller,
		// which finds both sales of this clerk.
		click(get(h, "search_again"));
		edt(() -> ((JTextField) get(h, "rref")).setText(""));
		edt(() -> ((JTextField) get(h, "seller")).setText(CLERK));
		click(get(h, "find"));
		// Ticking codes from two sales prints two receipts, so the stock ends 3 below the count
		// read before the first print.
		tick(first.tickets.get(0).code, first.tickets.get(1).code, second.tickets.get(0).code);
		click(get(h, "print"));		// two sales ticked: two receipts
		assertEquals(String.valueOf(stock - 3), ticketCount());
		click(get(h, "cancel"));
	}

	@Test
	public void n_job19_refundTickets() throws Exception {
		KioskHost.Sale sale = sell("101", 2);
		findInHistory(sale.rref);
		History h = history();
		// With nothing ticked, the refund fails and reports that no tickets were selected.
		click(get(h, "refund"));
		assertEquals("Refund Status: Failed", ((JLabel) get(h, "message")).getText());
		assertEquals("You did not select any tickets to refund.", ((JLabel) get(h, "description")).getText());
		click(get(h, "done"));

		findInHistory(sale.rref);
		tick(sale.tickets.get(1).code);
		// The reason kept with the refund is the letter before " - ", "B" here.
		edt(() -> ((javax.swing.JComboBox) get(history(), "reason")).setSelectedItem("B - Event cancelled"));
		click(get(history(), "refund"));
		assertEquals("Refund Status: REFUNDED", ((JLabel) get(history(), "message")).getText());
		// One 101 ticket refunded gives back its $25.
		assertEquals("1 ticket(s), $25.00 returned.", ((JLabel) get(history(), "description")).getText());
		assertEquals(0, sale.tickets.get(0).state);
		// Only the ticked ticket changes to state 2; the other stays at 0.
		assertEquals(2, sale.tickets.get(1).state);
		assertEquals("B", sale.refunds.get(0).reason);
		assertEquals("3", sale.refunds.get(0).cashbox);
		click(get(history(), "done"));

		// its receipt on BOCA paper: the sale's date and the refund's each on their own line
		String date = sale.date;
		// Three renders of the same receipt: as sold, with only the sale's date changed, and with
		// only the refund's date changed.
		render(() -> new Receipt(sale.rref, 1), "BOCA");
		java.awt.image.BufferedImage both = pages.get(0);
		sale.date = "1999-09-09 09:09:09";
		render(() -> new Receipt(sale.rref, 1), "BOCA");
		java.awt.image.BufferedImage saleDated = pages.get(0);
		// The sale's date is restored first, so the third render differs from the first only in
		// the refund's date.
		sale.date = date;
		sale.refunds.get(0).date = "1999-09-09 09:09:09";
		render(() -> new Receipt(sale.rref, 1), "BOCA");
		java.awt.image.BufferedImage refundDated = pages.get(0);
		// Counts pixels changed by each date; if the two dates shared a line, some pixel would
		// change under both, so bothChanged must stay 0.
		int saleChanged = 0, refundChanged = 0, bothChanged = 0;
		for (int x = 0; x < both.getWidth(); x++)
			for (int y = 0; y < both.getHeight(); y++) {
				boolean s = both.getRGB(x, y) != saleDated.getRGB(x, y), r = both.getRGB(x, y) != refundDated.getRGB(x, y);
				saleChanged += s ? 1 : 0;
				refundChanged += r ? 1 : 0;
				bothChanged += s && r ? 1 : 0;
			}
		assertTrue(saleChanged > 0 && refundChanged > 0);
		assertEquals(0, bothChanged);
	}
}
