/*
 * Keeps five tables under the DAT directory (preferences, reason codes, events, taxes and coupons)
 * through native record calls that identify each table by the number register returns. The
 * constructor registers each table, stores its number by name in REGISTRATION_NUMBERS, defines its
 * columns and opens it with KEY. Reasons, events and taxes are cleared and reloaded from
 * Interaction, and coupons are rebuilt from the events' PROMO_CODE column. Every later method
 * looks its table up by name in that map, so it must run after the constructor and before Close
 * unregisters the tables.
 */
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class DatabaseMarshall {
/**
 * Creates DAT and TICKETS if missing, then loads the tables in a fixed order. The events block
 * must come before the coupons block, because coupons are read from the local events array filled
 * there.
 */
public DatabaseMarshall(String key){
	if (!DATA_DIRECTORY.isDirectory()){
		DATA_DIRECTORY.mkdirs();
	}
	if (!TICKETS_DIRECTORY.isDirectory()){
		TICKETS_DIRECTORY.mkdirs();
	}
	// The same KEY is passed to every open call, including the reopen in ClearTable.
	KEY = key;
	
	REGISTRATION_NUMBERS = new HashMap<String,Integer>();	
	{
		String fn = DATA_DIRECTORY+"/PREFS";
		int pn = register(fn);
		REGISTRATION_NUMBERS.put("PREFS", pn);	
		// Only the KEY column is flagged as indexed; the VAL column is not.
		boolean[] indexed = {true,false};
		String[] s = new String[PREFS_TABLE_WIDTH];
		s[0] = "KEY";
		s[1] = "VAL";
		define(REGISTRATION_NUMBERS.get("PREFS"), indexed,s);
		open(REGISTRATION_NUMBERS.get("PREFS"),KEY,true);
		// SetDefaultPreference writes a row only when the name is absent, and SetPreference only
		// updates an existing row, so every name must be defaulted before it is set.
		SetDefaultPreference("IKEY","");
		// IKEY, YEAR and MONTH are overwritten from config on each construction, while
		// TICKET_COUNT, CASHBOX and LAST_RREF only get empty defaults and keep any stored value.
		SetPreference("IKEY",Interaction.GetConfig("IKEY"));
		SetDefaultPreference("YEAR","");
		SetPreference("YEAR",Interaction.GetConfig("YEAR"));
		SetDefaultPreference("MONTH","");
		SetPreference("MONTH",Interaction.GetConfig("MONTH"));
		SetDefaultPreference("TICKET_COUNT","");
		SetDefaultPreference("CASHBOX","");
		SetDefaultPreference("LAST_RREF","");
	}
	
	{
		String fn = DATA_DIRECTORY+"/REASONS";
		int pn = register(fn);
		REGISTRATION_NUMBERS.put("REASONS", pn);	
		boolean[] indexed = {true,false};
		String[] s = new String[REASONS_TABLE_WIDTH];
		s[0] = "CODE";
		s[1] = "DESC";
		define(REGISTRATION_NUMBERS.get("REASONS"), indexed,s);
		open(REGISTRATION_NUMBERS.get("REASONS"),KEY,true);
		
		Vector<String> reasons = Interaction.GetReasonCodes();
		// Clearing deletes the table's data and index files, so after reloading the table holds
		// only the current reason codes.
		ClearTable("REASONS");
		int reasons_reg = REGISTRATION_NUMBERS.get("REASONS");
		for (int i = 0; i< reasons.size(); i++){
			// Each reason string is split on tabs into CODE and DESC; for example "R1\tRefund"
			// becomes {"R1","Refund"}.
			write(reasons_reg, reasons.get(i).split("\t"));
		}
	}
	
	// Declared outside the block so the coupons block below can read the same event rows.
	String[][] events;
	{
		String fn = DATA_DIRECTORY+"/EVENTS";
		int pn = register(fn);
		REGISTRATION_NUMBERS.put("EVENTS", pn);	
		// EID and PROMO_CODE are the only indexed columns.
		boolean[] indexed = {true, false, false, true, false, false, //EID NAME PRICE PROMO_CODE EMAXENROL EORDER
				false, false, false, false, false, //ETAXID1 ETAXID2 ETAXID3 ETAXID4 ETAXID5
				false, false, //ESTARTTIME EENDTIME
				false, false, //ECODE EENABLED
				false //ELOCATION
				};
		String[] s = new String[EVENTS_TABLE_WIDTH];
		s[0] = "EID"; s[1] = "NAME"; s[2] = "PRICE"; s[3]="PROMO_CODE"; s[4] ="EMAXENROL"; s[5] = "EORDER";
		s[6] = "ETAXID1"; s[7] = "ETAXID2"; s[8] = "ETAXID3"; s[9] = "ETAXID4"; s[10] = "ETAXID5";
		s[11] = "ESTARTTIME"; s[12] = "EENDTIME";
		s[13] = "ECODE"; s[14] = "EENABLED";
		s[15] = "ELOCATION";
		define(REGISTRATION_NUMBERS.get("EVENTS"), indexed,s);
		open(REGISTRATION_NUMBERS.get("EVENTS"),KEY,true);
		// Rows are written as returned, so each must follow the 16-column order named above.
		events = Interaction.GetEvents();
		ClearTable("EVENTS");
		int events_reg = REGISTRATION_NUMBERS.get("EVENTS");
		for (int i = 0; i < events.length; i++){
			write(events_reg, events[i]);
		}
	}
	
	{
		String fn = DATA_DIRECTORY+"/TAXES";
		int pn = register(fn);
		REGISTRATION_NUMBERS.put("TAXES", pn);	
		boolean[] indexed = {true,false, false};
		String[] s = new String[TAX_TABLE_WIDTH];
		s[0] = "TAX_ID";
		s[1] = "DISPLAY_NAME";
		s[2] = "RATE";
		define(REGISTRATION_NUMBERS.get("TAXES"), indexed,s);
		open(REGISTRATION_NUMBERS.get("TAXES"),KEY,true);
		String[][] taxes = Interaction.GetTaxes();
		ClearTable("TAXES");
		int taxes_reg = REGISTRATION_NUMBERS.get("TAXES");
		for (int i = 0; i < taxes.length; i++){
			write(taxes_reg, taxes[i]);
		}
	}
	
	{
		String fn = DATA_DIRECTORY+"/COUPONS";
		int pn = register(fn);
		REGISTRATION_NUMBERS.put("COUPONS", pn);	
		boolean[] indexed = {true};
		String[] s = new String[COUPON_TABLE_WIDTH];
		s[0] = "COUPON";
		define(REGISTRATION_NUMBERS.get("COUPONS"), indexed,s);
		open(REGISTRATION_NUMBERS.get("COUPONS"),KEY,true);
		ClearTable("COUPONS");
		int coupons_reg = REGISTRATION_NUMBERS.get("COUPONS");
		// Each event's PROMO_CODE is split on "~" and each part becomes one row, with DEFAULT in
		// any case stored as an empty string; for example "DEFAULT~SPRING" gives rows "" and
		// "SPRING". A code listed on two events is written twice.
		for (int i = 0; i < events.length; i++){
			String[] coupons = events[i][3].split("~");
			for (int j = 0; j < coupons.length; j++){
				String[] rec = new String[1];
				rec[0] = coupons[j].toUpperCase().equals("DEFAULT")?"":coupons[j];
				write(coupons_reg, rec);
			}
		}
	}
}

/**
 * Closes and unregisters every table number held in the map; the map itself still holds the
 * numbers afterwards.
 */
public void Close(){
	Integer[] ids = {};
	ids = REGISTRATION_NUMBERS.values().toArray(ids);
	for (int i = 0; i < ids.length; i++){
		close(ids[i]);
		unregister(ids[i]);
	}
}

/**
 * Overwrites the row at the position getPos reports for the name; it never inserts a new row.
 */
public void SetPreference(String name, String val){
	int reg = REGISTRATION_NUMBERS.get("PREFS");
	int pos = getPos(reg,name);
	String[] record = new String[2];
	record[0] = name;
	record[1] = val;
	updateRecord(reg,pos,record);
}

public String GetPreference(String name){
	int reg = REGISTRATION_NUMBERS.get("PREFS");
	String[] record = getRecord(reg, name);
	// A missing preference reads as an empty string.
	return record==null?"":record[1];
}

/**
 * Returns false without changing anything when the stored count does not parse, which includes the
 * empty default. Otherwise it stores count minus amount, shows it on the Kiosk, and reports
 * whether the count before the decrement was under 100; for example, a count of 120 and an amount
 * of 30 stores 90 and returns false.
 */
public boolean DecrementTicketCount(int amount){
	int num = 0;
	try{
		num = Integer.parseInt(GetPreference("TICKET_COUNT"));
	}
	catch(Exception e){
		return false;
	}
	SetPreference("TICKET_COUNT",Integer.toString(num-amount));
	Kiosk.SetTicketCount(GetPreference("TICKET_COUNT"));
	return num < 100;
}

/**
 * Searches for a row with this name, and writes name and val as a new row only when find returns
 * no positions, so an existing value is kept.
 */
public void SetDefaultPreference(String name, String val){
	int reg = REGISTRATION_NUMBERS.get("PREFS");
	String[] record = new String[2];
	boolean[] like = new boolean[2];
	record[0] = name;
	like[0] = false;
	record[1] = "";
	like[1] = false;
	int[] results = find(reg,like,record);
	
	record[0] = name;
	record[1] = val;
	if (results.length > 0); else write(reg, record);
}

/**
 * Throws NullPointerException when unboxing if the name is not a key in REGISTRATION_NUMBERS.
 * Errors while deleting or creating files are printed, not thrown, and the table is reopened under
 * the same number either way.
 */
public void ClearTable(String table_name){
	int reg = REGISTRATION_NUMBERS.get(table_name);
	close(reg);
	
	File fdat = new File(DATA_DIRECTORY+"/"+table_name+".dat");
	File fidx = new File(DATA_DIRECTORY+"/"+table_name+".idx");
	try {
		fdat.delete();
		fidx.delete();
		fdat.createNewFile();
		fidx.createNewFile();
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	open(reg,KEY,true);
}

public String GetBoxName(String eid){
	int reg = REGISTRATION_NUMBERS.get("EVENTS");
	String[] rec = getRecord(reg, eid);
	// Column 1 is NAME; the getters below use 2 for PRICE, 13 for ECODE and 15 for ELOCATION, and
	// all of them return null for an unknown EID.
	return rec == null?null:rec[1];
}
public String GetPrice(String eid){
	int reg = REGISTRATION_NUMBERS.get("EVENTS");
	String[] rec = getRecord(reg, eid);
	return rec == null?null:rec[2];
}
public String GetTax(String eid, int id){
	int reg = REGISTRATION_NUMBERS.get("EVENTS");
	String[] rec = getRecord(reg, eid);
	// id is an offset from column 6, so ids 0 to 4 select ETAXID1 to ETAXID5; for example, id 2
	// reads rec[8].
	return rec == null?null:rec[6+id];
}
public String GetCode(String eid){
	int reg = REGISTRATION_NUMBERS.get("EVENTS");
	String[] rec = getRecord(reg, eid);
	return rec == null?null:rec[13];
}
public String GetLocation(String eid){
	int reg = REGISTRATION_NUMBERS.get("EVENTS");
	String[] rec = getRecord(reg, eid);
	return rec == null?null:rec[15];
}

/**
 * Reads ESTARTTIME by character position: year at 0 to 3, month at 5 to 6, day at 8 to 9 and time
 * at 11 to 15. An unparsable month falls back to January, but the substring calls outside the try
 * throw when the string is shorter than 16 characters.
 */
public String GetStartDate(String eid){
	int reg = REGISTRATION_NUMBERS.get("EVENTS");
	String[] rec = getRecord(reg, eid);
	if (rec != null){
		String d = rec[11];
		int m = 0;
		try{ m = Integer.parseInt(d.substring(5, 7))-1;}
		catch(Exception e){ System.err.println("Start date is broken."); m = 0;}
		return MONTHS[m]+" "+d.substring(8, 10)+", "+d.substring(0,4)+"  "+Interaction.convertTime(d.substring(11, 16));
	}
	else{
		return null;
	}
}
/**
 * Same layout as the start date but without the time, so only the first 10 characters are read.
 */
public String GetEndDate(String eid){
	int reg = REGISTRATION_NUMBERS.get("EVENTS");
	String[] rec = getRecord(reg, eid);
	if (rec != null){
		String d = rec[12];
		int m = 0;
		try{ m = Integer.parseInt(d.substring(5, 7))-1;}
		catch(Exception e){ System.err.println("End date is broken."); m = 0;}
		return MONTHS[m]+" "+d.substring(8, 10)+", "+d.substring(0,4);
	}
	else{
		return null;
	}
}

/**
 * Returns every event exactly once, split across three passes over the same positions. The first
 * pass takes events whose EID occurs in EIDS_WITH_QTY_STRING and whose name does not contain the
 * search text. The second takes events whose name contains the search text. The third takes the
 * remaining events. With no search text, the quantity events come first and all others follow.
 */
public Vector<String[]> GetEvents(String coupon){
	
	long id 								= 0;
	
	// Throws on a null coupon; uppercasing means the codes in Interaction.myCOUPONS must be upper
	// case to match.
	coupon									= coupon.toUpperCase();
	
	String CouponCodeName					= "";
	String DiscountType						= "";
	String s_DollarDiscount					= "0.00";
	String s_PercentDiscount				= "0.0";
	String s_AbsolutePrice					= "0.00";
	String EID								= "";
	String s_regularPrice					= "0.00";
	String eName							= "";
	String searchString						= "";

	Vector<String[]> ret 					= new Vector<String[]>();
	int reg 								= REGISTRATION_NUMBERS.get("EVENTS");
	String[] search 						= new String[EVENTS_TABLE_WIDTH];
	boolean[] like 							= new boolean[EVENTS_TABLE_WIDTH];
		
	
	for (int i = 0; i < EVENTS_TABLE_WIDTH; i++){
		search[i] 							= ""; 
		like[i] 							= false;
	}
	
	// A search with every field empty is how this class lists all rows of a table.
	int[] pos = find(reg,like,search);
		
	searchString							= "";
	String[] record;

	// A null search box or blank text means no name filter; uppercasing both sides makes the name
	// match case-insensitive.
	if (Kiosk.searchBox != null){
		if (!isNullOrEmpty(Kiosk.searchBox.getText())){
			searchString					= Kiosk.searchBox.getText().toUpperCase();
		}
	}		
		
	for (int i = 0; i < pos.length; i++){
		record 								= getRecord(reg, pos[i]);
			if (searchString.length() > 0 && (eName = record[1].toUpperCase()).indexOf(searchString) != -1){
				continue;
			}
		// Membership is a substring test, so an EID contained within a longer listed EID also
		// counts.
		if (EIDS_WITH_QTY_STRING.indexOf(record[0]) != -1){
			ret.add(record);
			if (coupon.length() > 0){	
				if (Kiosk.GetMode() == Kiosk.BOXOFFICE){		// a coupon was entered and the station is in box office mode, so apply the adjustment.
					// Every coupon row whose code equals the entered coupon reprices record[2]; if
					// several rows match, each applies to the price left by the one before.
					for(int c = 0; c < Interaction.myCOUPONS.length; c++){
						DiscountType 	= Interaction.myCOUPONS[c][1];
						CouponCodeName 	= Interaction.myCOUPONS[c][0];
						s_DollarDiscount= Interaction.myCOUPONS[c][5];
						s_PercentDiscount= Interaction.myCOUPONS[c][3];
						s_AbsolutePrice = Interaction.myCOUPONS[c][4];
						EID 			= record[0];
						s_regularPrice 	= record[2];
						
						if (coupon.equals(CouponCodeName)){
							record[2] 	= discountedPrice(CouponCodeName, EID, s_regularPrice, s_DollarDiscount, s_PercentDiscount, s_AbsolutePrice, DiscountType, id);
						}
					}
				}
			}
		}
	}

	for (int i = 0; i < pos.length; i++){
		record 								= getRecord(reg, pos[i]);
			if (searchString.length() > 0 && (eName = record[1].toUpperCase()).indexOf(searchString) != -1){
				if (searchString.length() > 0){
					ret.add(record);
					if (coupon.length() > 0){
						if (Kiosk.GetMode() == Kiosk.BOXOFFICE){		// a coupon was entered and the station is in box office mode, so apply the adjustment.
							for(int c = 0; c < Interaction.myCOUPONS.length; c++){
								DiscountType 	= Interaction.myCOUPONS[c][1];
								CouponCodeName 	= Interaction.myCOUPONS[c][0];
								s_DollarDiscount= Interaction.myCOUPONS[c][5];
								s_PercentDiscount= Interaction.myCOUPONS[c][3];
								s_AbsolutePrice = Interaction.myCOUPONS[c][4];
								EID 			= record[0];
								s_regularPrice 	= record[2];
								
								if (coupon.equals(CouponCodeName)){
									record[2] 	= discountedPrice(CouponCodeName, EID, s_regularPrice, s_DollarDiscount, s_PercentDiscount, s_AbsolutePrice, DiscountType, id);
								}
							}
						}
					}
				}
			}
	}

	for (int i = 0; i < pos.length; i++){
		record 								= getRecord(reg, pos[i]);
			if (searchString.length() <= 0 || (eName = record[1].toUpperCase()).indexOf(searchString) == -1){

				// Takes events that the first pass skipped, so events whose EID is listed but
				// whose name matches have already been added in the second pass.
				if (EIDS_WITH_QTY_STRING.indexOf(record[0]) == -1){
					ret.add(record);
					if (coupon.length() > 0){	
						if (Kiosk.GetMode() == Kiosk.BOXOFFICE){		// a coupon was entered and the station is in box office mode, so apply the adjustment.
							for(int c = 0; c < Interaction.myCOUPONS.length; c++){
								DiscountType 	= Interaction.myCOUPONS[c][1];
								CouponCodeName 	= Interaction.myCOUPONS[c][0];
								s_DollarDiscount= Interaction.myCOUPONS[c][5];
								s_PercentDiscount= Interaction.myCOUPONS[c][3];
								s_AbsolutePrice = Interaction.myCOUPONS[c][4];
								EID 			= record[0];
								s_regularPrice 	= record[2];
								if (coupon.equals(CouponCodeName)){
									record[2] 	= discountedPrice(CouponCodeName, EID, s_regularPrice, s_DollarDiscount, s_PercentDiscount, s_AbsolutePrice, DiscountType, id);
								}
							}
						}
					}
				}
			}
	}
	
	return ret;
}


/**
 * Returns every tax row as raw TAX_ID, DISPLAY_NAME and RATE arrays, in the order find gives their
 * positions.
 */
public Vector<String[]> GetTaxes(){
	Vector<String[]> ret = new Vector<String[]>();
	int reg = REGISTRATION_NUMBERS.get("TAXES");
	String[] search = new String[TAX_TABLE_WIDTH];
	boolean[] like = new boolean[TAX_TABLE_WIDTH];
	for (int i = 0; i < TAX_TABLE_WIDTH; i++){
		search[i] = ""; like[i] = false;
	}
	int[] pos = find(reg,like,search);
	for (int i = 0; i < pos.length; i++){
		ret.add(getRecord(reg, pos[i]));
	}
	return ret;
}

public Vector<String> GetCoupons(){
	Vector<String> ret = new Vector<String>();
	return ret;
}

public Vector<String> GetReasons(){
	Vector<String> ret = new Vector<String>();
	int reg = REGISTRATION_NUMBERS.get("REASONS");
	String[] search = new String[REASONS_TABLE_WIDTH];
	boolean[] like = new boolean[REASONS_TABLE_WIDTH];
	for (int i = 0; i < REASONS_TABLE_WIDTH; i++){
		search[i] = ""; like[i] = false;
	}
	int[] pos = find(reg,like,search);
	for (int i = 0; i < pos.length; i++){
		String[] rec = getRecord(reg, pos[i]);
		// Each reason is shown as its code and description joined by " - ".
		ret.add(rec[0]+" - "+rec[1]);
	}
	return ret;
}

/**
 * Every operation below takes the number returned by register; positions from find feed getRecord,
 * and positions from getPos feed updateRecord.
 */
private static native int register(String filename);
private static native boolean unregister(int reg);
private static native boolean define(int reg, boolean[] indexed, String[] fieldNames);
private static native boolean open(int reg, String key, boolean create);
private static native boolean close(int reg);
private static native int write(int reg, String[] record);
private static native String[] getRecord(int reg, int pos);
private static native String[] getRecord(int reg,String eid);
private static native int getPos(int reg,String keyVal);
private static native int[] find(int reg, boolean[] like, String[] search);
private static native boolean deleteRecord(int reg, int pos);
private static native boolean updateRecord(int reg, int pos, String[] record);
private static native int numRecs(int reg);

/**
 * Creates the .dat, .idx and .str files if absent and returns true even when they already existed;
 * it returns false only when file creation throws.
 */
private static boolean exists(String name) {
	File d = new File(name+".dat");
	File i = new File(name+".idx");
	File s = new File(name+".str");
	
	try {
		d.createNewFile();
		i.createNewFile();
		s.createNewFile();
		return true;
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	}
}

/**
 * Index 0 is January, which is why the date methods subtract 1 from the parsed month.
 */
private String[] MONTHS = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
private HashMap<String,Integer> REGISTRATION_NUMBERS;
public String KEY;
/**
 * Both paths are relative to the working directory.
 */
private static File DATA_DIRECTORY = new File("DAT");
private static File TICKETS_DIRECTORY = new File("TICKETS");

/**
 * Each width sizes its table's column-name array and matches the length of the indexed flags
 * passed to define.
 */
public static final int EVENTS_TABLE_WIDTH=16;
public static final int TAX_TABLE_WIDTH=3;
public static final int PREFS_TABLE_WIDTH=2;
public static final int COUPON_TABLE_WIDTH=1;
public static final int REASONS_TABLE_WIDTH=2;

/**
 * Strings that contain only whitespace count as empty.
 */
public static boolean isNullOrEmpty(String str) {
    if(str != null && !str.trim().isEmpty())
        return false;
    return true;
}

/**
 * GetEvents uses substring search on this string to pick the events listed in its first pass.
 */
public static String EIDS_WITH_QTY_STRING = "";


/******************************************************************************************************************
Name:			discountedPrice
Purpose:		allows coupons to be useable for events in the Kiosk GUI display
******************************************************************************************************************/
private static String discountedPrice(String couponCode, String EID, String s_regularPrice, String s_DollarDiscount, String s_PercentDiscount, String s_AbsolutePrice, String DiscountType, long id){

// Returns the new price as String.valueOf of a double, so 15 comes back as "15.0". Type codes are
// case-sensitive, and an unparsable amount throws NumberFormatException to the caller.
double regular_price, discount_price, percent_discount, new_price;

	if (DiscountType.equals("D")){
		regular_price = Double.parseDouble(s_regularPrice);						//regular price into a double from a string
		discount_price = Double.parseDouble(s_DollarDiscount);					//discount into a double
		// No floor is applied, so a dollar discount larger than the price gives a negative price;
		// for example, 20.00 minus 5 gives "15.0".
		new_price = regular_price - discount_price;								//subtract off the discount to give the new price
		return (String.valueOf(new_price));										//return the new price
	}
	else if (DiscountType.equals("P")){
		regular_price = Double.parseDouble(s_regularPrice);						//regular price into a double from a string
		percent_discount = Double.parseDouble(s_PercentDiscount);				//discount into a double
		// For example, a price of 20 with a percent of 25 gives 20 minus 5, which is "15.0".
		new_price = (regular_price - ((regular_price * percent_discount)/100));	//find percentage of and subtract off the discount rate
		return (String.valueOf(new_price));										//return the new price
	}
	else if (DiscountType.equals("A")){											//Absolute Price
		new_price = Double.parseDouble(s_AbsolutePrice);						//Get the new price into the variable.
		return (String.valueOf(new_price));										//return the new price
	}
	else{
		return (s_regularPrice);												//couldn't find discount type, just pass on the regular price...
	}
}

	
}
