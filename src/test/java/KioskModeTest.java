/*
 * Drives the program in self-service kiosk mode with debit cards turned off, checking the ticket
 * screen, ordering, card payment, contact checks and the validation rules of Instance. The host is
 * started first and given this machine's MAC under a station ID, so the program picks that ID up
 * at start. Every test begins from a RESET order, and the rules tests call IsCard, IsExpiry,
 * IsPhone and IsEmail directly. Tests that change a config.txt key put it back in a finally block,
 * since all of them share one running program and its working folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The self-service kiosk (MODE=KIOSK). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KioskModeTest extends StationDriver {

	@BeforeClass
	public static void startKiosk() throws Exception {
		// start() calls startHost too, but that only creates the host when none exists; starting
		// it here lets the MAC mapping be put in before the program asks for its ID.
		startHost();
		host.stations.put(Interaction.GetClientMACAddr(), "KIOSK-12");
		start("KIOSK", "ENABLE_DEBIT_CARD_TRANSACTIONS=0");	// a kiosk without debit cards
	}

	@Before
	public void clearOrder() throws Exception {
		clear();
	}

	@Test
	public void job01_startsWithTicketTypesFromTheHost() throws Exception {
		JFrame frame = window("Kiosk v2.87");
		assertTrue(frame.isShowing());
		// The content pane is checked rather than the frame, whose size includes its borders.
		assertEquals(1024, frame.getContentPane().getWidth());
		assertEquals(768, frame.getContentPane().getHeight());
		// Six ticket types from the host, though the screen shows four at a time (see job06).
		assertEquals(6, instance().GetRows());
		assertEquals("Adult", instance().GetEvent(0, 2));
		assertEquals(25.0, (Double) instance().GetEvent(0, 4), 0.001);
		assertEquals("$ 25.00 ea", panel().Prices.get(0).getText());
		assertEquals("HST:", panel().tax_texts.get(0).getText());
		assertEquals("$ 0.00", panel().total.getText());
		assertTrue(panel().process.isShowing());
		// In kiosk mode the process button takes payment and the cash button stays hidden.
		assertFalse(panel().cash.isVisible());
		assertTrue(((java.awt.Component) get(Kiosk.class, "phone_area")).isShowing());
		assertTrue(((java.awt.Component) get(Kiosk.class, "phone_number")).isShowing());
		assertEquals("Scroll up/down for more ticket types.", message());
	}

	@Test
	public void job21_stationIdFromTheHostRewritesConfig() throws Exception {
		// With no readable MAC, the ID put into the host could never match, so this is checked
		// first.
		assertNotEquals("this machine's MAC could not be read", "MAC unavailable", Interaction.GetClientMACAddr());
		JRadioButton version = find(window("Kiosk"), JRadioButton.class).get(0);
		assertEquals("[KIOSK-12]  v2.87", version.getText());
		// The ID from the host is written back into config.txt, replacing the one shipped there.
		assertTrue(Files.readAllLines(new File("config.txt").toPath()).contains("ID = KIOSK-12"));
	}

	@Test
	public void job06_chooseTickets() throws Exception {
		// Two 101 tickets at $25 give $50; the $5.75 tax is inside that price, since 44.25 + 5.75
		// = 50.
		add("101", 2);
		assertEquals(2, quantity("101"));
		assertEquals("2", panel().Quants.get(0).getText());
		assertEquals("$ 50.00", panel().Totals.get(0).getText());
		assertEquals("$ 50.00", panel().total.getText());
		assertEquals("$ 5.75", panel().Taxes.get(0).getText());
		assertEquals("$ 44.25", panel().subtotal.getText());

		// a right click first counts down
		javax.swing.JButton plus = panel().Buttons.get(0);
		// The press event is dispatched straight to the button because doClick sends no mouse
		// events; the left-button press further down switches back to counting up.
		edt(() -> plus.dispatchEvent(new MouseEvent(plus, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3)));
		click(plus);
		assertEquals(1, quantity("101"));
		click(plus);
		click(plus);
		assertEquals(0, quantity("101"));	// not below 0
		edt(() -> plus.dispatchEvent(new MouseEvent(plus, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));

		// 25 clicks stop at the 20-ticket limit and show the limit message.
		add("101", 25);
		assertEquals(20, quantity("101"));
		assertEquals("Ticket Limit: 20. Please see the office for group tickets.", message());

		// six types: the arrows scroll the four that are shown
		click(panel().down_arrow);
		// One step down shows 102 at the top; a second reaches rows 2 to 5, the last four of six,
		// and disables the arrow.
		assertEquals("102", panel().Buttons.get(0).getActionCommand());
		assertEquals("Child", panel().Names.get(0).getText());
		click(panel().down_arrow);
		assertFalse(panel().down_arrow.isEnabled());
		click(panel().down_arrow);
		// The disabled arrow ignores the third click, so 103 (row 2) stays on top, and one step up
		// brings 102 back.
		assertEquals("103", panel().Buttons.get(0).getActionCommand());
		click(panel().up_arrow);
		assertEquals("102", panel().Buttons.get(0).getActionCommand());
	}

	@Test
	public void job07_scanTicketTypeBarcode() throws Exception {
		// The two codes each add one 102 and the unknown code adds nothing: 2 × $12.50 = $25.
		enter(panel().item_barcode, "c102");
		enter(panel().item_barcode, "CHILD");
		assertEquals(2, quantity("102"));
		enter(panel().item_barcode, "NO-SUCH-CODE");
		assertEquals(2, quantity("102"));
		assertEquals("$ 25.00", panel().total.getText());
	}

	@Test
	public void job11_creditCardSwipe() throws Exception {
		click(panel().process);
		assertEquals("Please select tickets to purchase.", message());

		add("103", 2);
		click(panel().process);
		assertTrue(message().contains("Please swipe your card."));
		int sales = host.sales.size();
		// A full swipe followed by Enter sends the sale at once, with no Go button.
		enter(panel().card_swipe, "%B4111111111111111^DOE/JANE^4912101000000?");
		KioskHost.Sale sale = host.sales.get(sales);
		assertEquals("Transaction successful! Reference # " + sale.rref, message());
		assertEquals("VISA", sale.tender);
		assertEquals("JANE", sale.given);
		// Two 103 tickets at $18 each give 36.
		assertEquals(36.0, sale.amount, 0.001);
		assertTrue(panel().print_button.isVisible());
	}

	/** A swipe that does not read, then the card typed in by hand. */
	static void typeCard(String number, String month, String year) throws Exception {
		// An empty swipe brings up the fields for typing the card in by hand.
		enter(panel().card_swipe, "");
		edt(() -> {
			panel().card_given.setText("Ann");
			panel().card_surname.setText("Lee");
			panel().card_num.setText(number);
			panel().exp_month.setSelectedItem(month);
			panel().exp_year.setSelectedItem(year);
		});
	}

	@Test
	public void job11_manualEntryChecksAndHostDecline() throws Exception {
		add("101", 1);
		click(panel().process);
		typeCard("4111111111111112", "06", "27");
		assertTrue(panel().card_num.isShowing());
		click(panel().go);
		// The typed number fails the local check, so nothing is sent to the host.
		assertEquals("Please enter a valid credit card number.", message());

		edt(() -> panel().card_num.setText("4111111111111111"));
		edt(() -> panel().exp_year.setSelectedItem("26"));
		edt(() -> panel().exp_month.setSelectedItem("11"));
		click(panel().go);
		// Month 11 of year 26 is refused; month 12 of year 26 is the earliest the rules test
		// accepts.
		assertEquals("Please enter a valid expiry date.", message());

		edt(() -> panel().card_given.setText(""));
		click(panel().go);
		assertEquals("Please enter a valid given name.", message());

		// without the Luhn check here, the host declines the number
		config("MOD10_CHECKING", "0");
		try {
			edt(() -> {
				panel().card_given.setText("Ann");
				panel().card_num.setText("4111111111111112");
				panel().exp_month.setSelectedItem("12");
			});
			int sales = host.sales.size();
			click(panel().go);
			assertEquals("Declined: the card number is not valid.", message());
			// A declined sale adds nothing to the host's sales.
			assertEquals(sales, host.sales.size());
			assertTrue(panel().try_again_button.isVisible());
			click(panel().try_again_button);
			assertTrue(message().contains("Please swipe your card."));
		} finally {
			config("MOD10_CHECKING", "1");
		}

		// the host does not answer the sale
		typeCard("4111111111111111", "12", "27");
		unanswered(() -> click(panel().go), "MAKE_A_SALE");
		assertEquals("Communications Error:  This station needs a restart.", message());
		assertTrue(panel().try_again_button.isVisible());
	}

	@Test
	public void job13_phoneAndEmailChecks() throws Exception {
		add("103", 1);
		// An area code of two digits is refused as a phone number.
		type("phone_area", "41");
		click(panel().process);
		assertEquals("Please enter a phone number.", message());

		type("phone_area", "416");
		type("phone_number", "5550199");
		// A filled-in email without an @ is refused even while email is optional.
		type("email", "jane(at)example");
		click(panel().process);
		assertEquals("Please enter an email address.", message());

		// An empty email passes while optional; with EMAIL_COMPULSORY at 1 the same empty field is
		// refused.
		type("email", "");
		config("EMAIL_COMPULSORY", "1");
		try {
			click(panel().process);
			assertEquals("Please enter an email address.", message());
			type("email", "jane@example.org");
			click(panel().process);
			assertTrue(message().contains("Please swipe your card."));
		} finally {
			config("EMAIL_COMPULSORY", "0");
		}
		config("PHONE_NUMBER_COMPULSORY", "1");
		try {
			// RESET also empties the phone fields (see job15), so the compulsory phone check has
			// nothing to accept.
			clear();
			add("103", 1);
			click(panel().process);
			assertEquals("Please enter a phone number.", message());
		} finally {
			config("PHONE_NUMBER_COMPULSORY", "0");
		}
	}

	@Test
	public void job15_clearTheOrder() throws Exception {
		add("101", 3);
		type("phone_area", "416");
		type("email", "jane@example.org");
		click(panel().process);
		// Reset after process: it must also re-enable process and bring back the first message.
		click(panel().reset);
		assertEquals(0, quantity("101"));
		assertEquals("$ 0.00", panel().total.getText());
		assertEquals("", Kiosk.GetPhoneArea());
		assertEquals("", Kiosk.GetEmail());
		assertEquals("Scroll up/down for more ticket types.", message());
		assertTrue(panel().process.isEnabled());
	}

	@Test
	public void rulesCardNumbers() throws Exception {
		Instance in = instance();
		assertTrue(in.IsCard("4111 1111 1111 1111"));
		// A 15-digit number passes as well as 16 digits, and spaces inside the number are allowed.
		assertTrue(in.IsCard("378282246310005"));
		assertFalse(in.IsCard("4111111111111112"));
		// 14 and 17 digits are refused whatever the check digit.
		assertFalse(in.IsCard("41111111111111"));
		assertFalse(in.IsCard("41111111111111110"));
		config("MOD10_CHECKING", "0");
		try {
			// The 16-digit number refused above fails only the Luhn check, since it passes once
			// that check is off.
			assertTrue(in.IsCard("4111111111111112"));
		} finally {
			config("MOD10_CHECKING", "1");
		}
	}

	@Test
	public void rulesExpiryAgainstConfiguredYearAndMonth() throws Exception {
		Instance in = instance();
		// Month 12 of year 26 is the earliest accepted, and a month without a leading zero is read
		// as a number.
		assertTrue(in.IsExpiry("12", "26"));
		assertTrue(in.IsExpiry("1", "27"));
		assertFalse(in.IsExpiry("11", "26"));
		assertFalse(in.IsExpiry("12", "25"));
		assertFalse(in.IsExpiry("13", "27"));
		assertFalse(in.IsExpiry("ab", "27"));
	}

	@Test
	public void rulesPhoneAndEmail() throws Exception {
		Instance in = instance();
		assertTrue(in.IsPhone("(416) 555-0199"));
		// A number without its area code is refused.
		assertFalse(in.IsPhone("555-0199"));
		assertTrue(in.IsEmail("jane@example.org"));
		// Refused though it has an @ and a dot after it.
		assertFalse(in.IsEmail("a@b.c"));
		assertFalse(in.IsEmail("jane.example.org"));
		assertFalse(in.IsEmail("jane@exampleorg"));
		assertFalse(in.IsEmail("<jane@example.org>"));
		assertFalse(in.IsEmail("jane;x@example.org"));
	}
}
