import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs the program as a user does: in a scratch folder under target/ with config.txt and G/ copied
 * there, against the ticket host stand-in started in this JVM, through StartPoint.main.
 */
class StationDriver {

	/**
	 * config.txt, G/ and stubs/ are read from here; the default is two folders up.
	 */
	static final File BASE = new File(System.getProperty("kiosk.basedir", "../.."));
	static KioskHost host;

	/** Writes config.txt (the shipped one, with MODE and the KEY=value overrides) and G/ into dir. */
	static void prepare(File dir, String mode, String... overrides) throws Exception {
		Files.createDirectories(new File(dir, "G").toPath());
		try (Stream<Path> art = Files.list(new File(BASE, "G").toPath())) {
			for (Path p : art.collect(Collectors.toList()))
				Files.copy(p, new File(dir, "G/" + p.getFileName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.copy(new File(BASE, "config.txt").toPath(), new File(dir, "config.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// MODE is written first; each override is split at its first "=", so "A=B=C" sets A to
		// "B=C".
		config(dir, "MODE", mode);
		for (String o : overrides)
			config(dir, o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
	}

	static void config(File dir, String key, String value) throws Exception {
		Path p = new File(dir, "config.txt").toPath();
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(p))
			lines.add(line.startsWith(key + " =") ? key + " = " + value : line);
		Files.write(p, lines);
	}

	static void config(String key, String value) throws Exception {
		// The working folder, where the program under test runs.
		config(new File("."), key, value);
	}

	static void startHost() throws Exception {
		// One host per JVM, on port 443, started only once.
		if (host == null)
			host = KioskHost.start(new File(BASE, "stubs/kiosk-host.txt"), new File(BASE, "stubs/kiosk-host.jks"), 443);
	}

	/** Starts the program in this JVM's working folder, as the start command does. */
	static void start(String mode, String... overrides) throws Exception {
		prepare(new File("."), mode, overrides);
		startHost();
		StartPoint.main(new String[0]);
		// An empty task returns only after the events queued during startup have run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs a step while the ticket host does not answer the given states. */
	static void unanswered(Step step, String... states) throws Exception {
		// The finally block clears every unanswered state, not only those added here.
		java.util.Collections.addAll(host.down, states);
		try {
			step.run();
		} finally {
			host.down.clear();
		}
	}

	static void edt(Runnable r) throws Exception {
		// Runs on the event thread and waits; an exception comes back wrapped in
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object target, String name) {
		try {
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void click(AbstractButton b) throws Exception {
		edt(b::doClick);
	}

	/** Types into a field and presses Enter, as a keyboard or a scanner does. */
	static void enter(JTextField field, String text) throws Exception {
		edt(() -> {
			field.setText(text);
			// Fires the field's action listeners as Enter would.
			field.postActionEvent();
		});
	}

	static void type(String kioskField, String text) throws Exception {
		JTextField f = get(Kiosk.class, kioskField);
		edt(() -> f.setText(text));
	}

	static String message() throws Exception {
		return ((JLabel) get(Kiosk.class, "message")).getText();
	}

	static EventPanel panel() {
		return get(Kiosk.class, "event_panel");
	}

	static Instance instance() {
		// The first action listener on the search box is the Instance.
		return (Instance) Kiosk.searchBox.getActionListeners()[0];
	}

	static void command(String cmd) throws Exception {
		edt(() -> instance().actionPerformed(new ActionEvent(Kiosk.searchBox, ActionEvent.ACTION_PERFORMED, cmd)));
	}

	/** Clicks the + button of a ticket type shown on the screen, n times. */
	static void add(String eid, int n) throws Exception {
		// Only types with a button on screen can be added; a scrolled-off type throws.
		for (AbstractButton b : panel().Buttons)
			if (b.getActionCommand().equals(eid)) {
				for (int i = 0; i < n; i++)
					click(b);
				return;
			}
		throw new AssertionError("no + button for " + eid);
	}

	static int quantity(String eid) {
		Instance in = instance();
		for (int row = 0; row < in.GetRows(); row++)
			if (in.GetEvent(row, 0).equals(eid))
				return (Integer) in.GetEvent(row, 1);
		throw new AssertionError("no ticket type " + eid);
	}

	/** Types a cash amount; the change follows each key. */
	static void typeCash(String amount) throws Exception {
		JTextField field = panel().cash_amount;
		edt(() -> {
			field.setText(amount);
			// The key release makes the change amount recompute.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
		});
	}

	/** Cash, the amount, Go. */
	static void cash(String amount) throws Exception {
		click(panel().cash);
		typeCash(amount);
		click(panel().go);
	}

	static void clear() throws Exception {
		command("RESET");
	}

	static void login(String box, String tickets, String login, String password) throws Exception {
		type("box", box);
		type("ticket", tickets);
		type("login", login);
		enter(get(Kiosk.class, "password"), password);
	}

	static String ticketCount() throws Exception {
		return ((JLabel) get(Kiosk.class, "ticket_count")).getText();
	}

	/**
	 * Skips disposed windows and returns null when no title starts with titleStart.
	 */
	static JFrame window(String titleStart) {
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isDisplayable() && ((JFrame) w).getTitle().startsWith(titleStart))
				return (JFrame) w;
		return null;
	}

	/** The History window that is open, through its buttons' listener. */
	static History history() {
		for (AbstractButton b : find(window("Ticket History Lookup"), AbstractButton.class))
			for (java.awt.event.ActionListener l : b.getActionListeners())
				if (l instanceof History)
					return (History) l;
		throw new AssertionError("no History window");
	}

	/**
	 * Depth-first, in the order the components were added.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	/** Runs this class's main in a new JVM in folder dir (its output in dir/out.txt); gives its exit code. */
	static int child(File dir, String action) throws Exception {
		startHost();
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String p : new String[] { "java.library.path", "jdk.net.hosts.file", "javax.net.ssl.trustStore" })
			cmd.add("-D" + p + "=" + System.getProperty(p));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// The child runs this class's main, not the program's.
		cmd.add("StationDriver");
		cmd.add(action);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "out.txt")).start();
		// A child that runs past 60 seconds is killed and reported as −1.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			return -1;
		}
		return p.exitValue();
	}

	/** In a child JVM: starts the program, then sells and logs out, or closes its window. */
	public static void main(String[] args) throws Exception {
		StartPoint.main(new String[0]);
		if (args[0].equals("logout")) {
			// Cash box 1 with 100 tickets, the count c_ sees reduced to 97.
			login("1", "100", "clerk@ticketvendor.example", "secret");
			add("101", 2);
			cash("100");
			System.out.println(message());
			click(panel().print_button);
			click(get(Kiosk.class, "login_button"));
		}
		else {
			System.out.println("STOCK=" + ticketCount());
			Frame frame = window(Kiosk.GetMode() == Kiosk.KIOSK ? "Kiosk" : "Box Office");
			edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		}
		// If the program has not ended by itself within 20 seconds, exit code 99 shows that.
		Thread.sleep(20000);
		System.exit(99);
	}
}
