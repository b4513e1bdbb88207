import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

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

	static List<String> eids(Vector<String[]> events) {
		List<String> eids = new ArrayList<String>();
		for (String[] e : events)
			eids.add(e[0]);
		return eids;
	}

	@Test
	public void job20_keptAcrossRestartAndRefreshedFromTheHost() throws Exception {
		DatabaseMarshall store = Kiosk.DATABASE_MARSHALL;
		store.SetPreference("TICKET_COUNT", "240");
		store.SetPreference("CASHBOX", "7");
		store.SetPreference("LAST_RREF", "1234");
		edt(() -> Kiosk.DATABASE_MARSHALL.DecrementTicketCount(5));

		String[] adult = host.events.get(0).clone();
		host.events.get(0)[2] = "27.50";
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
		assertNull(store.GetBoxName("106"));
		assertEquals("", store.GetTax("101", 1));
		assertEquals("Main Gate", store.GetLocation("101"));
		assertEquals("Jun 01, 2026  9 am", store.GetStartDate("101"));
		assertEquals("A - Customer request", store.GetReasons().get(0));
		assertEquals("", store.GetPreference("NO_SUCH_PREFERENCE"));

		store = restart(KEY);
		assertEquals("25.00", store.GetPrice("101"));
		assertEquals("Guided Tour", store.GetBoxName("106"));
		assertEquals("235", store.GetPreference("TICKET_COUNT"));
	}

	@Test
	public void job20_getEventsOrder() throws Exception {
		DatabaseMarshall store = Kiosk.DATABASE_MARSHALL;
		assertEquals(List.of("101", "102", "103", "104", "105", "106"), eids(store.GetEvents("")));
		DatabaseMarshall.EIDS_WITH_QTY_STRING = "104=2~";
		assertEquals(List.of("104", "101", "102", "103", "105", "106"), eids(store.GetEvents("")));
		edt(() -> Kiosk.searchBox.setText("tour"));
		try {
			assertEquals(List.of("104", "106", "101", "102", "103", "105"), eids(store.GetEvents("")));
		} finally {
			edt(() -> Kiosk.searchBox.setText(""));
			DatabaseMarshall.EIDS_WITH_QTY_STRING = "";
		}
		// a kiosk shows no coupon prices
		assertEquals("25.00", store.GetEvents("SUMMER").get(0)[2]);
	}

	@Test
	public void storeReadsBackOnlyWithItsKey() throws Exception {
		Kiosk.DATABASE_MARSHALL.SetPreference("TICKET_COUNT", "310");
		assertEquals("", restart("ANOTHER-KEY").GetPreference("TICKET_COUNT"));
		Kiosk.DATABASE_MARSHALL.SetPreference("TICKET_COUNT", "90");
		assertEquals("90", restart("ANOTHER-KEY").GetPreference("TICKET_COUNT"));
		restart(KEY);
	}
}
