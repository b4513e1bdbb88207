/*
 * Handles the kiosk's HTTPS form posts to a remote server and reads and writes the local
 * config.txt. Each request method builds a URL-encoded body whose "state" field names the command,
 * then sends it through VectorPost, which returns the response lines, or null on any failure, and
 * updates Kiosk.ShowConnect. Most session calls send the shared static TOKEN and store the first
 * response line back into it, so each request relies on the token from the one before;
 * ValidateToken or Login must set it first. A successful Login then fetches a 24-hour token and
 * MID, and uses both to load coupons, in that order.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Interaction
{
	/**
	 * Host, directory and program name are joined into the endpoint URL that most requests below
	 * post to.
	 */
	static final String EREG_HOST = "kiosk-host.example";
	static final String SERVER_DIR = "cgi-bin";
	static final String APP_NAME = "kiosk.dll";

	/**
	 * URL-encodes one form field as UTF-8 and passes null through as null. Every Java platform
	 * must support UTF-8, so the catch only turns the checked exception into an unchecked one.
	 */
	private static String formValue(String value)
	{
		if (value == null)
			return null;
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Posts message to the fixed endpoint and returns the whole reply as one string. It returns
	 * null on NoRouteToHostException; on any other exception it returns whatever was read before
	 * the failure, often the empty string.
	 */
	private static String Post(String message)
	{
		String resp = "";
		try
		{
			URL EregURL = new URL("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME);
			URLConnection URLConn = EregURL.openConnection();
			
			// Only the connect phase is bounded; no read timeout is set, so a server that accepts
			// the connection but never answers can block the caller.
			URLConn.setConnectTimeout(1500); // attempt to connect for this many milli seconds
	            
			URLConn.setDoInput(true);
			URLConn.setDoOutput(true);

			// No charset is given, so the body is written in the platform default charset.
			OutputStreamWriter out = new OutputStreamWriter(URLConn.getOutputStream());

			out.write(message, 0, message.length() );
			out.flush();
			// The body must be complete before getInputStream, which sends the request and waits
			// for the reply.
			out.close();				

			BufferedReader in = new BufferedReader(new InputStreamReader(URLConn.getInputStream()));

			resp = "";
			String temp_buff;
			// readLine strips line terminators, so the reply lines "a" and "b" become "ab".
			for ( temp_buff = in.readLine(); temp_buff != null; temp_buff = in.readLine())
				resp += ( temp_buff );
		 
			in.close();
			Kiosk.ShowConnect( true );
		} // end try
		catch( java.net.NoRouteToHostException e) 
		{
			Kiosk.ShowConnect( false );
			System.out.println("No Route to Toronto Host");
			return null;
		}
		catch( UnknownHostException e)
		{
			Kiosk.ShowConnect( false );
			e.printStackTrace();
		}
		catch( SocketTimeoutException e)
		{
			Kiosk.ShowConnect( false );
			e.printStackTrace();
		}
		catch( SSLHandshakeException e)
		{
			Kiosk.ShowConnect( false );
			e.printStackTrace();
		}
		catch( Exception e)
		{
			Kiosk.ShowConnect( false );
			e.printStackTrace();
		}
		return resp;
	} // end private static String Post

	/**
	 * Posts message to the given URL and returns one vector element per reply line. It returns
	 * null on any exception and an empty vector when the reply has no body, so callers must check
	 * for both.
	 */
	private static Vector<String> VectorPost(String machine,String message)
	{
		Vector <String> data = new Vector<String>(0);

		try
		{
			URL EregURL = new URL(machine);
			URLConnection URLConn = EregURL.openConnection();
           
			URLConn.setConnectTimeout(1500); // attempt to connect for this many milli seconds
			            
			URLConn.setDoInput(true);
			URLConn.setDoOutput(true);

			OutputStreamWriter out = new OutputStreamWriter(URLConn.getOutputStream());

			out.write(message, 0, message.length() );
			out.flush();
			out.close();				

			BufferedReader in = new BufferedReader(new InputStreamReader(URLConn.getInputStream()));

			String temp_buff;
			for ( temp_buff = in.readLine(); temp_buff != null; temp_buff = in.readLine())
				data.add(temp_buff);
		 
			in.close();
			// The connection indicator turns on only after the whole reply has been read.
			Kiosk.ShowConnect( true );
		} // try
		catch( java.net.NoRouteToHostException e) 
		{
			Kiosk.ShowConnect( false );
			System.out.println("No Route to Host");
			return null;
		}
		catch( UnknownHostException e)
		{
			Kiosk.ShowConnect( false );
			e.printStackTrace();
			return null;
		}
		catch( SocketTimeoutException e)
		{
			Kiosk.ShowConnect( false );
			e.printStackTrace();
			return null;
		}
		catch( SSLHandshakeException e)
		{
			Kiosk.ShowConnect( false );
			e.printStackTrace();
			return null;
		}
		catch( Exception e)
		{
			Kiosk.ShowConnect( false );
			e.printStackTrace();
			return null;
		}

		return data;
	} // end private static Vector<String> VectorPost(String machine,String message)

	/**
	 * Sends the install key from config.txt and Kiosk.VERSION without its first character. Success
	 * needs exactly two reply lines, and the first becomes TOKEN. Any other reply clears TOKEN and
	 * returns false.
	 */
	public static boolean ValidateToken()
	{
		Vector<String> resp = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
                "state=VALIDATEKEY" +
                "&KEY=" + GetConfig("IKEY") +
                        "&version=" + Kiosk.VERSION.substring(1));
		if (resp != null && resp.size() == 2) {
			TOKEN = resp.get(0);
			return true;
		}
		TOKEN = "";
		return false;
	}
	
	/**
	 * Session token that the server rotates: most replies carry the next value as their first
	 * line, and failures clear it.
	 */
	static String TOKEN = "";
	
	/**
	 * Filled by a successful Login. myTOKEN and myMID come from Get24HourTokenFromEREGServer and
	 * are sent by GetCouponsFromERegServer.
	 */
	public static String myTOKEN = "";
	public static String myUSERNAME = "";
	public static String myPASSWORD = "";
	public static String myMID = "";
	
	/**
	 * Coupon rows of up to 11 columns, replaced by each successful GetCouponsFromERegServer;
	 * column 0 is matched against Kiosk.GetCoupon() in MakeKioskSale.
	 */
	public static String[][] myCOUPONS = new String[0][0];
	
	/**
	 * The server replies in one of two shapes. Two lines mean a token plus a tab-separated status
	 * line: "ok" stores the credentials and loads the 24-hour token and then the coupons, and any
	 * other status returns its second column as the message. Any other line count is read as a
	 * balance sheet of at least 27 tab fields and shown in a window. Everything else clears TOKEN
	 * and exits the process.
	 */
	public static String Login( String login, String password)
	{
		Vector<String> resp = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=AUTHENTICATE" +
				"&key=" + GetConfig("IKEY") +
				"&boxlogin=" + formValue(login) + "&boxpasswd=" + formValue(password) +
				"&version=" + Kiosk.VERSION.substring(1) +
				"&cashbox=" + Kiosk.DATABASE_MARSHALL.GetPreference("CASHBOX") +
				"&ticketcount=" + Kiosk.DATABASE_MARSHALL.GetPreference("TICKET_COUNT"));
		// Null means the transport failed, as opposed to the server rejecting the login.
		if (resp == null)
			return "Transmission error 1.";
		if (resp.size() == 2) {
			// we're on the event page, so log user in and return success
			TOKEN = resp.get(0);
			// The status line needs at least two tab-separated columns. With fewer, control falls
			// through to the failure path below.
			String[] line = resp.get(1).split("\t");

			if (line.length >= 2) {
				if (line[0].equals("ok") )
				{
					myUSERNAME = login;
					myPASSWORD = password;

					// The order matters: the coupon request sends myTOKEN and myMID, and both are
					// set by this call.
					myTOKEN = Get24HourTokenFromEREGServer();
					GetCouponsFromERegServer();

					System.out.println("Login successful for user: " + myUSERNAME);

					DatabaseMarshall.EIDS_WITH_QTY_STRING = "";
					return "Login Success";
				}

				else
				{
					return  line[1];
				}
			} // end if
		} // end if (resp.size() == 2
		else {
			// we're on the balance summary page, so display balance details
			String[] line = resp.get(0).split("\t");
			if (line.length >= 27) {
				Font font = new Font("Courier", Font.BOLD, 12);
				JTextArea textArea = new JTextArea(20, 65);
				textArea.setFont(font);
				textArea.setForeground(Color.BLUE);
				textArea.setText(line[1]); textArea.append("\n");
				textArea.append("Date: "); textArea.append(line[2]); textArea.append("\n\n");
				int k = 3;
				for (int i=0; i < 6; i++) {
					textArea.append(line[k++]); textArea.append(":\t");
					textArea.append(line[k++]); textArea.append("\t - \t");
					textArea.append(line[k++]); textArea.append("\t = \t");
					textArea.append(line[k++]); textArea.append("\n");
					// Draws the separator after the fifth row, which sets the sixth row apart from
					// the first five.
					if (i == 4)
						textArea.append("------------------------------------------------------------\n");
				}
				textArea.append("\n\n");
				// An empty value or "done" means there are no ticket-type rows; any other text is
				// parsed as an int and throws NumberFormatException if it is not numeric. Each
				// type takes four more fields, so a count of 2 reads fields 28 to 35.
				String s_num_tickettypes = line[k++];
				int n_num_tickettypes = 0;
				if (s_num_tickettypes.length() <= 0)                   {n_num_tickettypes = 0;}
				else if (s_num_tickettypes.compareTo("done") == 0) {n_num_tickettypes = 0;}
				else {n_num_tickettypes = Integer.parseInt(s_num_tickettypes);}
				for (int i=0; i < n_num_tickettypes; i++) {
					textArea.append(line[k++]); textArea.append(":\t");
					textArea.append(line[k++]); textArea.append("\t - \t");
					textArea.append(line[k++]); textArea.append("\t = \t");
					textArea.append(line[k++]); textArea.append("\n");
					// Draws the separator before the last ticket-type row; with a single row, i is
					// never -1, so no line is drawn.
					if (i == n_num_tickettypes-2)
						textArea.append("------------------------------------------------------------\n");
				} // end for
				
				textArea.setEditable(false);
				JScrollPane scrollPane = new JScrollPane(textArea);

				JFrame balance_window = new JFrame();
				balance_window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				balance_window.setContentPane(scrollPane);
				balance_window.pack();
				balance_window.setAlwaysOnTop(true);
				// show() is the older form of setVisible(true).
				balance_window.show();

				return "Balance Sheet";
			} // end if line.length>=27
		} // end else
		// Reached when a two-line reply has fewer than two status columns, or when a balance line
		// has fewer than 27 fields; System.exit then ends the JVM.
		TOKEN = "";
		
		System.out.println("Failed login attempt for [" + login +"]");		
		System.exit(1);
		
		return "Error 51: failed credentials, RESTART pgm in order to try again.";

	} // end public static String Login( String login, String password)

	/**
	 * Sends LOGOUT with the current token. A one-line reply ends the process; any other reply,
	 * including null, clears TOKEN and returns the error text.
	 */
	public static String Logout()
	{
		Vector<String> resp = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=LOGOUT" +
				"&token=" + TOKEN);
		System.out.println("logout successful! ");
		if (resp != null && resp.size() == 1) {
			TOKEN = "";
			System.exit(1);
		} // end if
		TOKEN = "";
		return "Transmission error 1.";
	} // end public static String Logout

	/**
	 * The first reply line is the new token and each later line becomes one tab-split event row,
	 * so a four-line reply gives three events. The split arrays replace the preallocated rows, so
	 * each row has as many columns as the server sent.
	 */
	public static String[][] GetEvents()
	{
		Vector<String> data = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=GETEVENTS" +
				"&token=" + TOKEN);

		if (data.size() > 0) {
			TOKEN = data.get(0);
			String[][] events = new String[data.size()-1][16];
			for (int i=1; i<data.size(); i++) {
				events[i-1] = data.get(i).split("\t");
			}
			return events;
		}
		return null;
	} // end   public static String[][] GetEvents()

	/**
	 * Posts the stored credentials and install key to a separate script and parses only the first
	 * reply line. That line is split into rows on a fixed separator and each row into tab columns.
	 * In rows with at least three columns, column 0 is "name=value" for the token and column 2 is
	 * "name=value" for a range whose first "~" part becomes myMID. The token is reset for every
	 * row, so the result comes from the last row, and it is "" if that row has fewer than three
	 * columns.
	 */
	public static String Get24HourTokenFromEREGServer()
	{		
		String user = myUSERNAME;
		String password = myPASSWORD;
		String theTokenString = "";
		String theErrorString = "";
		String token = "";

	    String payLoad = "";
	    String temp = "";
	    String tmp = "";
	    String theRange = "";
	    
	    String url1 = "https://" + EREG_HOST + "/cgi-bin/accept.cgi";

	    String param1 = "state=GETSECURETOKENIKEY" + "&FORMATSTYLE=TAB" +
				"&IKEY=" + GetConfig("IKEY") +
				"&U_PASSWORD=" + formValue(password) +
				"&U_LOGIN=" + formValue(user);
	    	  		   
	    Vector<String> tokenPayLoad = VectorPost(url1, param1);	// perform request
	    if (tokenPayLoad == null)
	    	return token;	// no answer: no token

	    // No answer returns the empty token, and Login still goes on to request coupons with it.
	    payLoad = tokenPayLoad.get(0);
	    
	    String [] rowDetail = payLoad.split("&#13;");		// split into rows
		
		for( int i = 0; i < rowDetail.length; i++ )
		{
			temp = rowDetail[i];
			String[] colDetail = temp.split("\t");			// split row into columns
			
			token = ""; theTokenString = ""; theErrorString = "Token Error";
			
			if( colDetail.length >= 3 )
			{
				theTokenString = colDetail[0];
				theErrorString = colDetail[1];
				theRange	   = colDetail[2];
				
				// populate the individual global variables
				
				String[] parts = theTokenString.split("=");
				if (parts.length==2) {
					// Example: column `TOKEN = "ab c"` splits into two parts; removing whitespace
					// gives `"abc"`, and stripping the quotes gives abc. A value that itself
					// contains "=" yields more than two parts and leaves the token "".
					temp = parts[1].replaceAll("\\s+", "");			// remove spaces
					token = temp.replaceAll("^\"|\"$", "");			// remove leading and trailing "
				}

				parts = theRange.split("=");
				if (parts.length==2) {
					temp = parts[1].replaceAll("\\s+", "");
					tmp = "";
					String[] things;
					// Example: `R = "12~34"` becomes `"12~34"` and splits into `"12` and `34"`.
					// myMID gets 12, while the printed value still has its leading quote.
					things = temp.split("~");
					if( things.length > 0 )
					{
						tmp = things[0];
						myMID = tmp.replaceAll("^\"|\"$", "");		// saves in class for later processing
						System.out.println("Currently serving MID: " + tmp);
					}
				}
			}
				
			
		} // end for
		
		System.out.println("Received a token from Get24HourTokenFromEREGServer");
		
	    return token;
		
	} // end public static String Get24HourTokenFromEREGServer()
	
	/**
	 * Needs myTOKEN and myMID from Get24HourTokenFromEREGServer. The first reply line is split
	 * into rows the same way as the token reply, and up to 11 columns of each row are copied with
	 * surrounding quotes stripped; missing columns stay null. On a null or empty reply it returns
	 * null and leaves myCOUPONS as it was.
	 */
	public static String[][] GetCouponsFromERegServer()
	{
		int COUPONS_TABLE_WIDTH = 11;
		
		String payLoad = "";
		String temp = "";
			    
		String url = "https://" + EREG_HOST + "/cgi-bin/accept.dll";

		String param = "state=GETCOUPONS" +
				"&TOKEN=" + myTOKEN +
				"&MID=" + myMID +
				"&FORMATSTYLE=TAB";

		Vector<String> data = VectorPost(url, param);

		if (data != null && data.size() > 0) {
			payLoad = data.get(0);
			String [] rowDetail = payLoad.split("&#13;");	// split into rows
			String[][] coupons = new String[rowDetail.length][COUPONS_TABLE_WIDTH];
			
			for( int i = 0; i < rowDetail.length; i++ )
			{
				temp = rowDetail[i];
				String[] colDetail = temp.split("\t");		// split into columns
				for (int c=0; c < colDetail.length && c < COUPONS_TABLE_WIDTH; c++)
					coupons[i][c] = colDetail[c].replaceAll("^\"|\"$", "");	// remove leading and trailing "
			} // end for
			
			myCOUPONS = coupons;
			
			System.out.print(coupons.length); System.out.println(" coupon(s) successfully read from MID: " + myMID);
		    return coupons;
		} // end if (data size > 0)
		
		return null;
	} // end 	public static String[][] GetCouponsFromERegServer()
	
	/**
	 * Returns the cache only when it has more than one row, so a single coupon row gives the empty
	 * 0-by-0 array, just as no rows do.
	 */
	public static String[][] GetCoupons()
	{
		if (myCOUPONS != null && myCOUPONS.length > 1)
			return myCOUPONS;
		
		String[][] coup = new String[0][0];
		return coup;
		
	} // end 	public static String[][] GetCoupons()
	
	
	/**
	 * Same token-then-rows handling as GetEvents; each row is the tab-split line, whatever its
	 * column count.
	 */
	public static String[][] GetTaxes()
	{
		Vector<String> data = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=GETTAXES" +
				"&token=" + TOKEN);

		if (data.size() > 0) {
			TOKEN = data.get(0);
			String[][] taxes = new String[data.size()-1][3];
			for (int i=1; i<data.size(); i++) {
				taxes[i-1] = data.get(i).split("\t");
			} // end for
			return taxes;
		} // end if (data.size() > 0)
		return null;
	} // end public static String[][] GetTaxes()

	/**
	 * Sends no request and always reports false.
	 */
	public static boolean CheckIn()
	{
		return false;
	} // end public static boolean CheckIn()

	/**
	 * Returns the whole reply, so index 0 is still the token line and the receipt lines start at
	 * index 1.
	 */
	public static Vector<String> GetReceipt(long RREF )
	{
		Vector<String> data = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=RECEIPT" +
				"&token=" + TOKEN +
				"&RREF=" + RREF);

		if (data.size() > 0) {
			TOKEN = data.get(0);
			return data;
		} // end if (data.size() > 0)
		return null;
	} // end public static Vector<String> GetReceipt(long RREF )

	/**
	 * A TEST post runs first, and the sale is posted only if it gets a non-empty reply; otherwise
	 * null is returned without posting. given and surname are trimmed, so both must be non-null.
	 * Success needs at least two reply lines: the second is passed to Transaction, and its RREF is
	 * saved as the LAST_RREF preference.
	 */
	public static Transaction MakeKioskSale(String tender,
			String surname, String given, String cardnum,
			String expiry, String email, String phone_area, String phone_num,
			Vector<String> eids, Vector<Integer> quantities)
	{
		int isTorontoServerAlive = 0;
				
		String post = "state=TEST";
		
		Vector<String> datac = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME, post);
		if (datac != null && datac.size() > 0 ) {
			isTorontoServerAlive = 1;
			System.out.println("Toronto is alive and listening ... ");
			
			// handle differently based on credit card or cash
			if( (given.trim().length() > 0 ) == false )
			{
				System.out.println("processing a ... Cash Person");
			}
			else
			{
				System.out.println( "processing credit card for ... " + given.trim() + " " + surname.trim() );
			}
		}
		
		else
		{
			System.out.println("Toronto server isn't responding ... " + given.trim() + " " + surname.trim());
		}

		// Kiosk mode sends an empty cash box; any other mode sends the CASHBOX preference.
		String cashBoxName = (Kiosk.GetMode() == Kiosk.KIOSK?"":Kiosk.DATABASE_MARSHALL.GetPreference("CASHBOX"));
		// a matching coupon replaces the cash box name
		for (int c=0; c<myCOUPONS.length; c++)
		{
			if (Kiosk.GetCoupon().equals(myCOUPONS[c][0]))
				cashBoxName = myCOUPONS[c][0];
		}

		post = "state=MAKE_A_SALE" +
				"&token=" + TOKEN +
				"&ID=" + GetConfig("ID") +
				"&tender=" + formValue(tender) +
				"&cashbox=" + formValue(cashBoxName) +
				"&ticketcount=" + (Kiosk.GetMode() == Kiosk.KIOSK?"":Kiosk.DATABASE_MARSHALL.GetPreference( "TICKET_COUNT" )) +
				"&cardholderfirstname="+formValue(given.trim()) + 
				"&cardholderlastname="+formValue(surname.trim()) + 
				"&cardnumber=" + formValue(cardnum) +
				"&expirydate=" + formValue(expiry) +
				"&email=" + formValue(email) +
				"&phone_area=" + formValue(phone_area) +
				"&phone_num=" + formValue(phone_num) +
				"&mode=" + (Kiosk.GetMode() == Kiosk.BOXOFFICE?"BOXOFFICE":"KIOSK");

		// eids and quantities are read in parallel, so quantities must be at least as long as
		// eids. Each id goes into the key as is: id 7 with quantity 2 adds "&EID[7]=2".
		for (int i=0; i<eids.size(); i++)
		{
			post += "&EID[" + eids.get(i) + "]=" + quantities.get(i);
		}

		if(isTorontoServerAlive == 1) 								// upload & process
		{	
			Vector<String> data = VectorPost("https://" +
					EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME, post);

			if (data != null && data.size() > 0) {
				TOKEN = data.get(0);
				if (data.size() >= 2) {
					// For a 16-digit card number, substring(0, 4) gives the first four digits and
					// substring(12) the last four. Cash sales pass "CASH" and two empty strings.
					Transaction trans = new Transaction(data.get(1),
							tender == "CREDITCARD"?given.trim() + " " + surname.trim():"CASH",
							tender == "CREDITCARD"?cardnum.substring(0, 4):"",
									tender == "CREDITCARD"?cardnum.substring(12):"");
					Kiosk.DATABASE_MARSHALL.SetPreference( "LAST_RREF", Long.toString(trans.GetRREF()) );
					
					return trans;
				} // end if (data.size() >= 2)
			} // end if (data.size() > 0)
		} // end if (isTorontoServerAlive == 1)

		return null;
	} // end public static Transaction MakeKioskSale

	/**
	 * Sends the search filters with the current token. formValue passes null through, and string
	 * concatenation then appends it as the text "null". The whole reply is returned with the token
	 * line still at index 0.
	 */
	public static Vector<String> GetHistory(String login, String rref, String barcode,
			String given, String surname, String tender, String first_4, String last_4)
	{
		Vector<String> data = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=HISTORY" +
				"&token=" + TOKEN +
				"&login=" + formValue(login) +
				"&RREF=" + formValue(rref) +
				"&barcode=" + formValue(barcode) +
				"&purchaser_firstname=" + formValue(given) +
				"&purchaser_lastname=" + formValue(surname) +
				"&tender=" + formValue(tender) +
				"&cardnumber_firstfour=" + formValue(first_4) +
				"&cardnumber_lastfour=" + formValue(last_4));

		if (data.size() > 0) {
			TOKEN = data.get(0);
			return data;
		}
		return null;
	}

	/**
	 * Drops the token line and the status line and returns the remaining reason codes. A one-line
	 * reply makes the second remove throw IndexOutOfBoundsException.
	 */
	public static Vector<String> GetReasonCodes()
	{
		Vector<String> data = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=GET_REASONCODES" +
				"&token=" + TOKEN);

		if (data.size() > 0) {
			TOKEN = data.get(0);
			data.remove(0);	// skip token
			data.remove(0);	// skip ok/not
						
			return data;
		}
		return null;
	}

	/**
	 * Encodes each barcode and joins them with "~": ["A1", "B 2"] becomes "A1~B+2". Returns the
	 * second reply line, or null if the reply has fewer lines.
	 */
	public static String Refund(Vector<String> codes, String reason)
	{
		String code_str = "";
		for (int i=0; i<codes.size(); i++) {
			if (i != 0)
				code_str += "~";
			code_str += formValue(codes.get(i));
		}
		Vector<String> data = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=REFUND" +
				"&token=" + TOKEN +
				"&barcodes=" + code_str +
				"&reasoncode=" + formValue(reason) +
				"&cashbox=" + Kiosk.DATABASE_MARSHALL.GetPreference("CASHBOX"));

		if (data.size() > 0) {
			TOKEN = data.get(0);
			if (data.size() > 1) {
				return data.get(1);
			}
		}
		return null;
	}

	/**
	 * Looks up a name case-insensitively in config.txt in the working directory. The key is the
	 * trimmed text before the first '=', and lines with no '=' or with '=' in first position are
	 * skipped. The first match wins. Example: "  ikey = abc " matches IKEY and gives "abc".
	 * Returns null if the file or the name is missing.
	 */
	public static String GetConfig(String name)
	{
		name = name.trim().toUpperCase();
		File config = new File("config.txt");
		FileInputStream fileIn = null;

		try
		{
			fileIn = new FileInputStream(config);
			Scanner scanner = new Scanner(fileIn);
			// hasNext looks for a token, so the loop stops when only whitespace is left in the
			// file.
			while ( scanner.hasNext() )
			{
				String line = scanner.nextLine();
				int equalsPos = line.indexOf('=');
				if (equalsPos > 0) {
					String cur_name = line.substring( 0, line.indexOf('=') ).trim().toUpperCase();
					if (name.equals(cur_name))
					{
						String value = line.substring(line.indexOf('=')+1).trim();
							fileIn.close();
							return value;
					} // end if
				}
			} // end while loop
			fileIn.close();
			return null;
		} // end try
		catch( FileNotFoundException e)
		{
		}
		catch( IOException e2)
		{
		}
		return null;
	} // end public static String GetConfig(String name)


	/**
	 * Finds the interface bound to the local host address and formats its hardware address as
	 * uppercase hex pairs joined by hyphens, for example "00-1A-2B-3C-4D-5E". Returns "MAC
	 * unavailable" when there is no such interface, it has no hardware address, or a lookup fails.
	 */
	public static String GetClientMACAddr()
	{
		try {

		    InetAddress ip = InetAddress.getLocalHost();

		    NetworkInterface network = NetworkInterface.getByInetAddress(ip);

		    byte[] mac = network == null ? null : network.getHardwareAddress();
		    if (mac == null) return "MAC unavailable";

		    StringBuilder sb = new StringBuilder();
		    for (int i = 0; i < mac.length; i++) {
		        // For a Byte argument, %02X adds 256 to negative values, so byte -6 prints as FA
		        // and not as a sign-extended value.
		        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
		    }
		    
		    return sb.toString();

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		return "MAC unavailable";
	} // end public static String GetClientMACAddr()

	
	/**
	 * Writer opened and closed within each ReWriteConfigFile call.
	 */
	private static PrintWriter fileOut;

	/**
	 * Rebuilds config.txt with every line whose key is ID replaced by "ID = " plus theID, keeping
	 * all other lines in order. If no ID line exists, or the file cannot be read, the ID line is
	 * appended at the end, so a missing file becomes a file with only that line. Read and write
	 * errors are silently ignored.
	 */
	public static void ReWriteConfigFile(String theID)
	{
		String name = "ID";
		ArrayList<String> filelines = new ArrayList<String>();
		boolean id_written = false;
		
		File config = new File("config.txt");
		FileInputStream fileIn = null;

		try
		{
			fileIn = new FileInputStream(config);
			Scanner scanner = new Scanner(fileIn);
			
			while ( scanner.hasNext() )
			{
				String line = scanner.nextLine();
				int equalsPos = line.indexOf('=');
				if (equalsPos > 0)
				{
					String cur_name = line.substring( 0, line.indexOf('=') ).trim().toUpperCase();
					
					if (name.equals(cur_name))
					{
						line = "ID = "; line += theID;						
						id_written = true;
					} // end if
				}
				
				filelines.add(line);
				
			} // end while loop
			fileIn.close();
		} // end try
		catch( FileNotFoundException e) {}
		catch( IOException e2) {}
		if (!id_written) filelines.add("ID = " + theID);
		
		try
		{
			fileOut = new PrintWriter( new BufferedWriter(  new FileWriter( "config.txt" ) ) );
			for( int i = 0; i < filelines.size(); i++ )
			{
				String line = filelines.get(i);
				fileOut.println( line );
			}
			fileOut.close();
		}
		catch( IOException e2) {}
	}
	
	
	/**
	 * A reply of exactly one non-blank line is written to config.txt and returned. Otherwise the
	 * ID comes from config.txt, which may be null; GetConfig is read twice in that path.
	 */
	public static String GetIDfromServer()	// sets ID to the one registered for this MAC address
	{
		Vector<String> resp = VectorPost("https://" + EREG_HOST + "/" + SERVER_DIR + "/" + APP_NAME,
				"state=GETID" +
				"&mac=" + GetClientMACAddr());
				 
				
		if (resp != null && resp.size() == 1 && resp.get(0).trim().length() > 0)
		{			
			ReWriteConfigFile(resp.get(0));
			System.out.println( Kiosk.VERSION );
			System.out.print( Kiosk.VERSION );
			System.out.print(  " GetIDfromServer: rewriting config.txt,  ID = " );
			System.out.println(resp.get(0));					
		}
		else
		{
			System.out.print( Kiosk.VERSION );
			System.out.print(  " GetConfig: local get,  ID = " );
			System.out.println(GetConfig("ID"));
			return GetConfig("ID");
		}
			
		return resp.get(0);

	} // end public static String GetIDfromServer()
	
	
	/**
	 * Turns a 24-hour "HH:MM" time into 12-hour text and returns input of any other length
	 * unchanged. Traces: "00:00" gives "12 am", "13:05" gives "1:05 pm", "12:30" gives "12:30 pm".
	 * Non-digit hours or minutes throw NumberFormatException.
	 */
	public static String convertTime(String t) {
		String hour, mins, ampm = "am";
		int h, m;
		if (t.length() != 5)
			return t;
		hour = t.substring(0, 2);
		mins = t.substring(3, 5);
		h = Integer.parseInt(hour);
		if (h >= 12) {
			h -= 12;
			ampm = "pm";
		}
		// After the subtraction, both midnight and noon leave 0, and both display as 12.
		if (h == 0)
			h = 12;
		hour = String.valueOf(h);
		m = Integer.parseInt(mins);
		// Whole hours leave the minutes out, so "09:00" gives "9 am".
		if (m == 0)
			return (hour + " " + ampm);
		return (hour + ":" + mins + " " + ampm);
		
	} // end public static String convertTime(String t)
	
	
} // end public class Interaction
