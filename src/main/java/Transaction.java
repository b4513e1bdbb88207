import java.util.Vector;

public class Transaction
{
  /****************************************************
  Method       -      Constructor 
  Params       -     (1) String; transaction record
                     (2) String; customer name 
                     (3) String; first 4 digits of credit card 
                     (4) String; last 4 digits of credit card
  Returns      -     none
  ****************************************************/  
  private long RREF;
  private boolean STATUS;
  private double AMOUNT;
  private String MESSAGE;
  private String NAME;
  private String DATE;
  private String TENDER;
  private String FIRST_4;
  private String LAST_4;
  private Vector<String> EIDS; 
  private Vector<String[]> CODES;
  private Vector<String[]> SPECIAL_MESSAGES;

  public Transaction(String record, String name, String first_4, String last_4)
  {
    int firstIndex = -1;
    String temp24HourTime = "";
    String tempDate = "";
    String[] data = record.split("\t");
    NAME = name;
    // The tender comes only from the first digit: 5 is MC, 4 is VISA, 3 is AMEX, any other digit
    // gives "", and an empty string means CASH.
    TENDER = first_4.length() > 0 ? (first_4.substring(0, 1).equals("5") ? "MC" : (first_4.substring(0, 1).equals("4") ? "VISA" : (first_4.substring(0, 1).equals("3") ? "AMEX" : ""))) : "CASH"; 
    FIRST_4 = first_4;
    LAST_4 = last_4;
    EIDS = new Vector<String>();
    CODES = new Vector<String[]>();
    SPECIAL_MESSAGES = new Vector<String[]>();
    // Fields are tab-separated: RREF, status, amount, date, then one entry per item, and the last
    // field is always the message.
    if (data.length >= 4)
    {    
      // A field that is not numeric throws NumberFormatException out of the constructor.
      RREF = Long.parseLong(data[0]);
      DATE = data [3];
      firstIndex = DATE.indexOf(':');
      // Cuts out "HH:MM" around the first colon. For "03/04/2015 14:30:00" the time is "14:30" and
      // the date part is everything before "14".
      if (firstIndex > 0 && DATE.length() > firstIndex + 2)
      {
        temp24HourTime = DATE.substring(firstIndex - 2, firstIndex + 3);
        tempDate = DATE.substring(0, firstIndex - 2);
        DATE = tempDate + " " + Interaction.convertTime(temp24HourTime);
      }
      // Approved only on an exact, case-sensitive "APPROVED".
      STATUS = data[1].equals("APPROVED");
      AMOUNT = Double.parseDouble(data[2]);
      // Item entries sit at indexes 4 to length-2, so with 7 fields there are 2 items. CODES and
      // SPECIAL_MESSAGES stay index-aligned with EIDS.
      for (int i = 0; i < data.length - 5; i++)
      {
        // The EID runs from character 4 up to the first ']', and codes follow the first '='. An
        // entry without ']' throws here.
        EIDS.add(data[4 + i].substring(4, data[4 + i].indexOf("]")));                    
        String codes [] = (data[4 + i].substring(data[4 + i].indexOf("=") + 1)).split("\\|");
        CODES.add(new String[codes.length]);
        SPECIAL_MESSAGES.add(new String[codes.length]);
        for (int j = 0; j < codes.length; j++)
        { 
          // A code may carry a special message after '~'. Without one, its SPECIAL_MESSAGES slot
          // stays null.
          String[] line = codes[j].split("~");
          if(line.length >= 1)
          {
            // split always yields at least one element, so every CODES slot is filled.
            CODES.get(i)[j] = line[0];
          }
          if (line.length >= 2)
          {          
            SPECIAL_MESSAGES.get(i)[j] = line[1];
          }          
        }                
      }
      MESSAGE = data[data.length - 1];
    }
    else if (data.length >= 3)
    {
      // With three fields, DATE stays null and there are no items.
      RREF = Long.parseLong(data[0]);
      STATUS = data[1].equals("APPROVED");
      AMOUNT = 0.0;
      MESSAGE = data[data.length - 1];
    }
    else
    {
      STATUS = false;
      // With fewer than three fields, a fixed RREF of 1000000 marks a failed transmission, and
      // DATE stays null.
      RREF = 1000000;
      AMOUNT = 0.0;
      MESSAGE = "Transmission problem";
    } 
  }   
         
  /****************************************************
  Method       -      GetRREF
  Params       -     none  
  Returns      -     long; the RREF number  
  ****************************************************/
  public long GetRREF()
  {
    return RREF;
  }

  /****************************************************
  Method       -      GetStatus
  Params       -     none  
  Returns      -     boolean; the transaction status (true if approved)  
  ****************************************************/
  public boolean GetStatus()
  {
    return STATUS;
  }

  /****************************************************
  Method       -      GetAmount
  Params       -     none  
  Returns      -     double; the amount of the transaction
  ****************************************************/
  public double GetAmount()
  {
    return AMOUNT;
  }

  /****************************************************
  Method       -      GetMessage
  Params       -     none  
  Returns      -     String; the message returned for the transaction 
  ****************************************************/
  public String GetMessage()
  {
    return MESSAGE;
  }
  
  /****************************************************
  Method       -      GetName
  Params       -     none  
  Returns      -     String; name of the shopper

  ****************************************************/
  public String GetName()
  {
    return NAME;
  }

  /****************************************************
  Method       -      GetTender
  Params       -     none  
  Returns      -     String; tender type (MC, VISA, AMEX, CASH or empty)

  ****************************************************/
  public String GetTender()
  {
    return TENDER;
  }

  /****************************************************
  Method       -      GetDate
  Params       -     none  
  Returns      -     String; date and time of transaction
 
  ****************************************************/
  public String GetDate()
  {
    return DATE;
  }

  /****************************************************
  Method       -      GetFirst4
  Params       -     none 
  Returns      -     String; first four digits of the credit card number   
  ****************************************************/
  public String GetFirst4()
  {
    return FIRST_4;
  }

  /****************************************************
  Method       -      GetLast4
  Params       -     none  
  Returns      -     String; last four digits of the credit card number   
  ****************************************************/
  public String GetLast4()
  {
    return LAST_4;
  }

  /****************************************************
  Method       -      GetEIDS
  Params       -     none  
  Returns      -     Vector<String>; a vector of the EIDs of the items purchased 
  ****************************************************/
  public Vector<String> GetEIDS()
  {
    // Returns the live vector, so changes made by the caller change this transaction.
    return EIDS;
  }

  /****************************************************
  Method       -      GetCodes
  Params       -     none  
  Returns      -     Vector<String[]>; one array of codes per EID of items purchased 
  ****************************************************/
  public Vector<String[]> GetCodes()
  {
    return CODES;
  }

  /****************************************************
  Method       -      GetSpecialMessages
  Params       -     none 
  Returns      -     Vector<String[]>; one array of special messages per EID of items purchased  
  ****************************************************/
  public Vector<String[]> GetSpecialMessages()
  {
    return SPECIAL_MESSAGES;
  }

  /****************************************************
  Method       -      GetNumStock
  Params       -     none 
  Returns      -     int; total number of stock (items) purchased
  ****************************************************/
  public int GetNumStock()
  {
    int num = 0;
    // Counts codes, not EIDs: two items with 3 and 1 codes give 4.
    for (int i = 0; i < EIDS.size(); i++)
    {  
      for (int j = 0; j < CODES.get(i).length; j++)
      {
        num++;
      }
    }
    return num;
  }  
}
