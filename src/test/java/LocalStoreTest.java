/*
 * Checks the local store behind Kiosk.DATABASE_MARSHALL in kiosk mode: preferences survive a close
 * and reopen, ticket types are refreshed from the host at each open, and a store written under one
 * key reads back empty under another. restart() swaps the static store for a new one, so code
 * reading Kiosk.DATABASE_MARSHALL afterwards sees the reopened store. The last test reopens with
 * KEY, leaving the store as it found it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The local store in DAT/: DatabaseMarshall over the GATE_Database library. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalStoreTest extends StationDriver {

	static final String KEY = "DEMO-7Q4X-2K9P";

	@BeforeClass
	public static void startKiosk() throws Exception {
		start("KIOSK");
	}

	/** Closes the store and opens it again, as a restart of the program does. */
	static DatabaseMarshall restart(String key) {
		Kiosk.DATABASE_MARSHALL.Close();
		Kiosk.DATABASE_MARSHALL = new DatabaseMarshall(key);
		return Kiosk.DATABASE_MARSHALL;
	}

	@Test
	public void job20_keptAcrossRestartAndRefreshedFromTheHost() throws Exception {
		DatabaseMarshall store = Kiosk.DATABASE_MARSHALL;
		store.SetPreference("TICKET_COUNT", "240");
		store.SetPreference("CASHBOX", "7");
		store.SetPreference("LAST_RREF", "1234");
		// 240 less 5 gives the 235 read back after the restart.
		edt(() -> Kiosk.DATABASE_MARSHALL.DecrementTicketCount(5));

		// The host's first type and its list are changed before the restart and restored in the
		// finally block, so only this reopen sees $27.50 and no 106.
		String[] adult = host.events.get(0).clone();
		host.events.get(0)[2] = "27.50";
		host.events.get(0)[11] = "2026-06-01 12:30:00";
		String[] tour = host.events.remove(5);
		try {
			store = restart(KEY);
		} finally {
			host.events.set(0, adult);
			host.events.add(tour);
		}
		assertEquals("235", store.GetPreference("TICKET_COUNT"));
		assertEquals("7", store.GetPreference("CASHBOX"));
		assertEquals("1234", store.GetPreference("LAST_RREF"));
		assertEquals("27.50", store.GetPrice("101"));
		assertTrue(store.GetStartDate("101"), store.GetStartDate("101").endsWith("  12:30 pm"));
		assertNull(store.GetBoxName("106"));

		// A second reopen against the restored host brings back $25.00 and Guided Tour, while the
		// ticket count stays 235.
		store = restart(KEY);
		assertEquals("25.00", store.GetPrice("101"));
		assertEquals("Guided Tour", store.GetBoxName("106"));
		assertEquals("235", store.GetPreference("TICKET_COUNT"));
	}

	@Test
	public void job20_kioskShowsNoCouponPrices() throws Exception {
		// A coupon code passed in kiosk mode leaves the price at the base $25.00.
		assertEquals("25.00", Kiosk.DATABASE_MARSHALL.GetEvents("SUMMER").get(0)[2]);
	}

	@Test
	public void storeReadsBackOnlyWithItsKey() throws Exception {
		Kiosk.DATABASE_MARSHALL.SetPreference("TICKET_COUNT", "310");
		// The 310 written under KEY reads back empty under another key; a value written under that
		// key reads back with it.
		assertEquals("", restart("ANOTHER-KEY").GetPreference("TICKET_COUNT"));
		Kiosk.DATABASE_MARSHALL.SetPreference("TICKET_COUNT", "90");
		assertEquals("90", restart("ANOTHER-KEY").GetPreference("TICKET_COUNT"));
		restart(KEY);
	}
}
