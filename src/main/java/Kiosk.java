/*
 * Builds and runs a fixed 1024 by 768 undecorated Swing window in one of two configured modes: a
 * kiosk that shows the event panel and asks for a phone number, or a box office that first asks
 * for a cash box number, a ticket count, a login and a password. The constructor reads the mode,
 * creates the shared DatabaseMarshall and Instance, then calls CreateScreen. CreateScreen places
 * every control by absolute bounds and hides the ones the current mode does not use. The LOGIN and
 * LOGOUT branches of actionPerformed swap the visible controls through ShowLogin and
 * ShowBoxOffice. Static getters and setters let other classes read the phone, email and coupon
 * entries and change the message, the ticket count and which controls are enabled.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;


/**
 * Handles only the LOGIN, LOGOUT and TEST commands. The search box, find button and coupon list
 * send their commands to INSTANCE instead.
 */
public class Kiosk implements ActionListener {

    //
    //  GUI Instance
    //
    private JFrame            frame;
    /**
     * Public and static so other classes use the same marshall. The window listener closes it when
     * the window is closing.
     */
    public static DatabaseMarshall DATABASE_MARSHALL;
    /**
     * Built from the marshall's event and tax lists before CreateScreen runs. It receives the
     * SEARCHBOX, FIND and COUPON commands and is linked to the event panel.
     */
    private Instance          INSTANCE;

    // Global variables

    public static final String VERSION  = "v2.87";
    /**
     * Public so other classes can read the search text. It stays hidden and disabled until
     * ShowBoxOffice(true) runs after a successful login.
     */
    public static JTextField searchBox;
    /**
     * This widget field and the others below it are static and are assigned in CreateScreen (test
     * in the constructor). Every static helper below therefore needs a Kiosk to have been
     * constructed first, or it meets a null field.
     */
    private static JTextField login;
    private static JLabel login_label;
    private static JPasswordField password;
    private static JLabel password_label;
    private static JButton login_button;
    private static JLabel box_label;
    private static JLabel balance_label;
    private static JFrame balance_window;
    private static JTextArea textarea;
    private static JTextField box;
    private static JLabel ticket_label;
    private static JTextField ticket;
    private static JLabel email_label;
    private static JLabel email_star;
    private static JTextField email;
    private static JLabel phone_label;
    private static JLabel phone_star;
    private static JTextField phone_area;
    private static JTextField phone_number;
    private static JLabel coupon_label;
    /**
     * Public so other classes can read or change the selection. After ShowBoxOffice rebuilds the
     * list, item 0 is always the empty string.
     */
    public static JComboBox coupon;
    private static EventPanel event_panel;
    private static JLabel message;
    private static JPanel ticket_bg_panel;
    private static JLabel logo;
    private static JButton test;
    private static JButton find_button;
    private static JLabel ticket_count;

    /**
     * Holds KIOSK (0) or BOXOFFICE (1) and is set once in the constructor. Every mode-dependent
     * visibility choice in the constructor and CreateScreen reads it.
     */
    private static int MODE;    	

    /**
     * The order of steps matters. The mode must be known before the frame title and the test
     * button are set up. The marshall and INSTANCE must exist before CreateScreen, which reads a
     * preference from the marshall and hands INSTANCE to listeners and the event panel.
     */
    public Kiosk() {
 
            // Get Mode
            String mode = Interaction.GetConfig ("MODE");
            // Only the exact strings KIOSK and BOXOFFICE are accepted. Any other value prints a
            // note and ends the process with status 0 before a window exists.
            if (mode.equals("KIOSK")) {
                MODE = KIOSK;
            }
            else if (mode.equals("BOXOFFICE")) {
                MODE = BOXOFFICE;
            }
            else {
                System.out.println ("Invalid configuration mode.");
                System.exit (0);
            }
            // The title starts with a word chosen by MODE, followed by VERSION and some spacing.
            frame = new JFrame ((MODE==KIOSK?"Kiosk ":"Box Office ") + VERSION + "                  www.ticketvendor.example");
            // The windowClosing handler below closes the marshall and calls System.exit. Closing
            // the window therefore ends the program instead of only disposing the frame.
            frame.setDefaultCloseOperation (javax.swing.JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener (new WindowListener () {
                public void windowActivated (WindowEvent e) { }
                public void windowClosed (WindowEvent e) { }
                public void windowClosing (WindowEvent e) {
                    // Close must run first because System.exit does not return.
                    DATABASE_MARSHALL.Close ();
                    System.exit(0);
                }
                public void windowDeactivated (WindowEvent e) { }
                public void windowDeiconified (WindowEvent e) { }
                public void windowIconified (WindowEvent e) { }
                public void windowOpened (WindowEvent e) { }
            });

            //  Back Ground
            frame.setResizable (false);
            // These are the design size; every bound in CreateScreen is an absolute coordinate
            // inside this area.
            int width  = 1024;
            int height = 768;

            // setUndecorated must come before pack, because pack makes the frame displayable and
            // Swing rejects a decoration change after that.
            frame.setUndecorated (true);
            frame.pack ();
            // Insets are read after pack so they are real values. They are added so the usable
            // area stays 1024 by 768; with zero insets on every side the frame is exactly that
            // size.
            Insets insets = frame.getInsets ();
            frame.setSize (width  + insets.right  + insets.left,
                           height + insets.top    + insets.bottom);
            // Centres the frame on the screen. A 1920 by 1080 screen gives a location of (448,
            // 156). A screen smaller than 1024 by 768 gives negative coordinates; for example, 800
            // by 600 gives (-112, -84).
            Dimension screen_size = Toolkit.getDefaultToolkit ().getScreenSize ();
            frame.setLocation ((screen_size.width  - width)  / 2,
                               (screen_size.height - height) / 2);

            //  Test
            test = new JButton (but_test_a_01);
            // The test button is made here, not in CreateScreen, and CreateScreen adds it to the
            // panel. It uses the A artwork, which ShowConnect later swaps with the B set.
            test.setBounds (848, 574, but_test_a_01.getIconWidth (),but_test_a_01.getIconHeight ());
            test.setActionCommand ("TEST");
            // It is visible and usable only in box office mode. The version radio button also
            // sends TEST, so a test print can still be triggered in kiosk mode.
            test.setVisible(MODE == BOXOFFICE);
            test.setEnabled (MODE == BOXOFFICE);
            test.setBorder (null);
            test.setContentAreaFilled (false);
            test.setPressedIcon (but_test_a_03);
            test.setSelectedIcon (but_test_a_01);
            test.addActionListener (this);

            //
            //  Setup Database Marshall!
            //
            Interaction.ValidateToken ();
            // The marshall is constructed with the IKEY configuration value, and only after
            // ValidateToken has returned.
            DATABASE_MARSHALL = new DatabaseMarshall (Interaction.GetConfig ("IKEY"));
            INSTANCE = new Instance (DATABASE_MARSHALL.GetEvents (""), DATABASE_MARSHALL.GetTaxes ());
            CreateScreen ();

            // Show gui
            frame.setVisible (true);
            frame.toFront ();

    }


    //  Create Screen
    //
    private void CreateScreen () {

            // Server ID and version
            JRadioButton version = new JRadioButton ("[" + Interaction.GetIDfromServer () + "]  " + VERSION);
            // A null font name gives the default logical font. The version text sits at x 900, to
            // the right of the ticket count at x 860.
            Font  version_font = new Font (null, Font.BOLD, 14);
            version.setFont (version_font);
            version.setBounds (900,5, 200,20);
            // An icon with zero width and height replaces the radio circle, so the button shows
            // only the server ID and the version text.
            version.setIcon (new Icon () {
                public void paintIcon (Component c, Graphics g, int x, int y) { }
                public int getIconWidth () { return 0; }
                public int getIconHeight () { return 0; }
            });
            // This is the same command as the test button, so clicking the version text prints a
            // test ticket and decrements the count by one in either mode.
            version.setActionCommand ("TEST");
            version.addActionListener (this);
	
            //  Box - No
            box_label = new JLabel (word_box);
            // The box number controls start visible only in box office mode, and ShowLogin toggles
            // them later.
            box_label.setVisible (MODE == BOXOFFICE);
            box_label.setEnabled (MODE == BOXOFFICE);
            box_label.setBounds (27, 32, word_box.getIconWidth (), word_box.getIconHeight ());

            // Each image field takes the Image of its artwork, and its bounds use that artwork's
            // icon size. The field's size therefore follows the artwork file.
            box = new ImageTextField (field_box_no.getImage ());
            // The 3 pixel empty border keeps the typed text off the edges of the artwork.
            box.setBorder (new EmptyBorder (new Insets (3, 3, 3, 3)));
            Font box_font = new Font ("SansSerif", Font.PLAIN, 30);
            box.setForeground (new Color (51, 51, 51));
            box.setFont (box_font);
            box.setVisible (MODE == BOXOFFICE);
            box.setEnabled (MODE == BOXOFFICE);
            box.setBounds (27, 54, field_box_no.getIconWidth (), field_box_no.getIconHeight ());

            //  Ticket - No
            ticket_label = new JLabel (word_ticket);
            ticket_label.setVisible (MODE == BOXOFFICE); 
            ticket_label.setEnabled (MODE == BOXOFFICE);
            ticket_label.setBounds (129, 32, word_ticket.getIconWidth (), word_ticket.getIconHeight ());
	
	   // Display Ticket Count
	   ticket_count = new JLabel (DATABASE_MARSHALL.GetPreference ("TICKET_COUNT")); 
	   // The label above shows the stored TICKET_COUNT preference, which needs DATABASE_MARSHALL
	   // from the constructor. SetTicketCount replaces its text later.
	   Font ticket_count_font = new Font (null, Font.BOLD, 14);
	   ticket_count.setFont (ticket_count_font);
	   ticket_count.setBounds (860,5, 100,20);

            ticket= new ImageTextField (field_ticket_no.getImage ());
            ticket.setBorder (new EmptyBorder (new Insets (3, 3, 3, 3)));
            Font ticket_font = new Font ("SansSerif", Font.PLAIN, 30);
            ticket.setForeground (new Color (51, 51, 51));
            ticket.setFont (ticket_font);
            ticket.setVisible (MODE == BOXOFFICE);
            ticket.setEnabled (MODE == BOXOFFICE);
            ticket.setBounds (129, 54, field_ticket_no.getIconWidth (), field_ticket_no.getIconHeight ());

            //  Login - Email
            login_label = new JLabel (word_email_login);
            Font login_label_font = new Font (null, Font.BOLD, 18);
            login_label.setFont (login_label_font);
            login_label.setVisible (MODE == BOXOFFICE);
            login_label.setEnabled (MODE == BOXOFFICE);
            // The email login label and field share x 289 with the text above the field. This
            // pattern of a label at y 32 over a field at y 54 repeats across the top row.
            login_label.setBounds (289, 32, word_email_login.getIconWidth (), word_email_login.getIconHeight ());

            login = new ImageTextField (field_email_login.getImage ());
            login.setBorder (new EmptyBorder (new Insets (3, 3, 3, 3)));
            Font login_font = new Font ("SansSerif", Font.PLAIN, 30);
            login.setForeground (new Color (51, 51, 51));
            login.setFont (login_font);
            login.setVisible (MODE == BOXOFFICE);
            login.setEnabled (MODE == BOXOFFICE);
            login.setBounds (289, 54, field_email_login.getIconWidth (), field_email_login.getIconHeight ());

            //  Login-Password
            password_label = new JLabel (word_pass);
            Font password_label_font = new Font (null, Font.BOLD, 18);
            password_label.setFont (password_label_font);
            password_label.setVisible (MODE == BOXOFFICE);
            password_label.setEnabled (MODE == BOXOFFICE);
            password_label.setBounds (628, 32, word_pass.getIconWidth (), word_pass.getIconHeight ());

            password = new ImagePasswordField (field_pass.getImage ());
            password.setBorder (new EmptyBorder (new Insets (3, 3, 3, 3)));
            Font password_font = new Font (null, Font.BOLD, 18);
            password.setFont (password_font);
            password.setVisible (MODE == BOXOFFICE);
            password.setEnabled (MODE == BOXOFFICE);
            // Pressing Enter in the password field sends LOGIN, the same as clicking the login
            // button.
            password.setActionCommand ("LOGIN");
            password.addActionListener (this);
            password.setBounds (628, 54, field_pass.getIconWidth (), field_pass.getIconHeight ());

            //  Login-Log in
            login_button = new JButton (but_login_01);
            login_button.setBounds (834, 36, but_login_01.getIconWidth (), but_login_01.getIconHeight ());
            // This one button serves both login and logout. ShowLogin swaps its artwork and its
            // action command between LOGIN and LOGOUT.
            login_button.setActionCommand ("LOGIN");
            login_button.setVisible (MODE == BOXOFFICE);
            login_button.setEnabled (MODE == BOXOFFICE);
            login_button.setBorder (null);
            login_button.setContentAreaFilled (false);
            login_button.setRolloverEnabled (true);
            login_button.setRolloverIcon (but_login_02);
            login_button.setPressedIcon (but_login_03);
            login_button.setSelectedIcon (but_login_01);
            login_button.addActionListener (this);

            String msg = "For a balance sheet by email login, enter Box #= BS,  Ticket #= blank, then your login & password.";
            balance_label = new JLabel (msg);
            balance_label.setVisible (MODE == BOXOFFICE);
            balance_label.setEnabled (MODE == BOXOFFICE); 
            // The label is 380 pixels tall and a JLabel centres its text vertically by default.
            // Starting at y 380, the text line therefore appears near y 570.
            balance_label.setBounds (55, 380, 700, 380);


            // Phone 
            phone_label = new JLabel (word_phone);
            phone_label.setVisible (MODE == KIOSK);
            phone_label.setEnabled (MODE == KIOSK);
            phone_label.setBounds (27, 32, word_phone.getIconWidth (), word_phone.getIconHeight ());

            phone_star = new JLabel (field_star);
            // The star is shown only in kiosk mode, and only when PHONE_NUMBER_COMPULSORY is
            // exactly "1".
            phone_star.setVisible (Interaction.GetConfig ("PHONE_NUMBER_COMPULSORY").equals ("1")  &&
                                   MODE == KIOSK);
            // The star's x position is the phone word's x plus its width, so it sits right after
            // the word.
            phone_star.setBounds (27 + word_phone.getIconWidth (), 32, field_star.getIconWidth (), field_star.getIconHeight ());

            // phone_number must be built before phone_area because it is passed into the area
            // field's constructor. The digit limits are 7 here and 3 for the area.
            phone_number = new LimitDigitField (field_phone_b.getImage (), 7, null);
            phone_number.setBorder (new EmptyBorder (new Insets (3, 3, 3, 3)));
            Font phone_number_font = new Font ("SansSerif", Font.PLAIN, 30);
            phone_number.setForeground (new Color (51, 51, 51));
            phone_number.setFont (phone_number_font);
            phone_number.setVisible (MODE == KIOSK);
            phone_number.setEnabled (MODE == KIOSK);
            phone_number.setBounds (108, 54, field_phone_b.getIconWidth (), field_phone_b.getIconHeight ());

            phone_area = new LimitDigitField (field_phone_a.getImage (), 3, phone_number);
            phone_area.setBorder (new EmptyBorder (new Insets (3, 3, 3, 3)));
            Font phone_area_font = new Font ("SansSerif", Font.PLAIN, 30);
            phone_area.setForeground (new Color (51, 51, 51));
            phone_area.setFont (phone_area_font);
            phone_area.setVisible (MODE == KIOSK);
            phone_area.setEnabled (MODE == KIOSK);
            phone_area.setBounds (27, 54, field_phone_a.getIconWidth (), field_phone_a.getIconHeight ());
	    
	    // Because showemail is false, the email label, star and field start hidden in both modes.
	    // The only code here that reveals them is ShowBoxOffice(true), and only when
	    // EMAIL_COMPULSORY is "1".
	    boolean showemail =false;

            //  Email Address
            email_label = new JLabel (word_email);
            email_label.setVisible (showemail);
            email_label.setEnabled (showemail);
            email_label.setBounds (279, 32, word_email.getIconWidth (), word_email.getIconHeight ());
	    
            email_star = new JLabel (field_star);
            email_star.setVisible (showemail);
            email_star.setBounds (279 + word_email.getIconWidth (), 32, field_star.getIconWidth (), field_star.getIconHeight ());

            email = new ImageTextField (field_email.getImage ());
            email.setBorder (new EmptyBorder (new Insets (3, 3, 3, 3)));
            Font email_font = new Font ("SansSerif", Font.PLAIN, 15);
            email.setForeground (new Color (51, 51, 51));
            email.setFont (email_font);
            email.setVisible (showemail);
            email.setEnabled (showemail);
            email.setBounds (279, 54, field_email.getIconWidth (), field_email.getIconHeight ());

            //  Search Box
            searchBox= new ImageTextField (searchBoxField.getImage ());
            searchBox.setBorder (new EmptyBorder (new Insets (3, 3, 3, 3)));
            Font searchBoxFont = new Font ("SansSerif", Font.PLAIN, 30);
            searchBox.setForeground (new Color (51, 51, 51));
            searchBox.setFont (searchBoxFont);
            searchBox.setVisible (false);
            searchBox.setEnabled (false);
            searchBox.setBounds (27, 54, searchBoxField.getIconWidth (), searchBoxField.getIconHeight ());
            searchBox.setActionCommand ("SEARCHBOX");
            searchBox.addActionListener (INSTANCE);

            //  Find Button
            find_button = new JButton (but_find_01);
            find_button.setBorder (null);
            find_button.setContentAreaFilled (false);
            find_button.setRolloverEnabled(true);
            find_button.setRolloverIcon (but_find_02);
            find_button.setPressedIcon (but_find_03);
            find_button.setSelectedIcon (but_find_01);
            find_button.setVisible (false);
            find_button.setEnabled (false);
            find_button.setActionCommand ("FIND");
            // The find button sends FIND to INSTANCE rather than to this class, so actionPerformed
            // here never sees it.
            find_button.addActionListener (INSTANCE);
            find_button.setBounds (215, 55,  but_find_01.getIconWidth (), but_find_01.getIconHeight ());

            //  Coupon - combobox
            coupon_label = new JLabel (word_coupon);
            coupon_label.setVisible (false);
            coupon_label.setEnabled (false);
            coupon_label.setBounds (628, 32, word_coupon.getIconWidth (), word_coupon.getIconHeight ());
           
            // The first list comes from Interaction.GetCoupons. ShowBoxOffice later replaces the
            // model with entries built from Interaction.myCOUPONS.
            coupon = new JComboBox (Interaction.GetCoupons ()); 
            Font coupon_font = new Font ("SansSerif", Font.PLAIN, 18);
            coupon.setForeground (new Color (51, 51, 51));
            coupon.setFont (coupon_font);
            coupon.setVisible (false);
            coupon.setEnabled (false);

            coupon.setActionCommand ("COUPON");
            coupon.addActionListener (INSTANCE);
            coupon.setBounds (628, 54, 200, 39);
            coupon.setBorder (new LineBorder (new Color (115, 153, 210),2));
            coupon.setBackground (Color.WHITE);
            // A BasicComboBoxUI subclass is used only to replace the arrow button with image
            // artwork for the normal, rollover and pressed states.
            coupon.setUI (new BasicComboBoxUI () {
                protected JButton createArrowButton () {
                    JButton but = new JButton (but_sel_box_01);
                    but.setBorder (null);
                    but.setContentAreaFilled (false);
                    but.setRolloverEnabled (true);
                    but.setRolloverIcon (but_sel_box_02);
                    but.setPressedIcon (but_sel_box_03);
                    but.setSelectedIcon (but_sel_box_01);
                    return but;
                }
            });

            //  Box - Message
            message = new ImageLabel ((MODE == KIOSK ? "Scroll up/down for more ticket types." : "Please log in."),
                                      bg_message_area.getImage (), 0);
            
            // If this font family is not installed, Java falls back to a default font at the same
            // style and size. The initial message depends on the mode.
            Font message_font = new Font ("MS Reference Sans Serif", Font.PLAIN, 26);
            message.setFont (message_font);
            message.setForeground (new Color (0, 0, 0));
            message.setBounds (27, 111, bg_message_area.getIconWidth (), bg_message_area.getIconHeight ());

            //  Ticket-Information(Background)
            ticket_bg_panel = new ImagePanel (bg_ticket_info.getImage ());
            // The ticket background and the event panel share the origin (27, 175). In each mode,
            // and after each login swap, only one of them is visible.
            ticket_bg_panel.setVisible (MODE == BOXOFFICE);
            ticket_bg_panel.setEnabled (MODE == BOXOFFICE);
            ticket_bg_panel.setBounds (27, 175, bg_ticket_info.getIconWidth (), bg_ticket_info.getIconHeight ());

            //  Ticket - type
            event_panel = new EventPanel (INSTANCE);
            event_panel.setBounds (27, 175, 1000, 600);
            event_panel.setVisible (MODE == KIOSK);
            event_panel.setEnabled (MODE == KIOSK);

            // EventPanel receives INSTANCE at construction, and INSTANCE receives the panel here.
            // This completes the two-way link before any command can arrive.
            INSTANCE.SetPanel (event_panel);

            //
            //  Logo
            //
            String logo_image_filename = "G/" + Interaction.GetConfig ("LOGIN_PAGE_LOGO_FILENAME");
            // The logo file name comes from configuration and is read from the G folder, the same
            // relative folder as the other artwork.
            ImageIcon logo_image = new ImageIcon (logo_image_filename);
            logo = new JLabel (logo_image);
            logo.setVisible (MODE == BOXOFFICE);
            logo.setEnabled (MODE == BOXOFFICE);
            logo.setBounds (134, 124, logo_image.getIconWidth (), logo_image.getIconHeight ());

            // A null layout makes the setBounds calls above take effect. Swing paints
            // earlier-added children on top, so where bounds overlap, the version, count and
            // message labels cover later components.
            JPanel panel = new JPanel (null);
            panel.setBounds (0, 0, 1024, 768);
            panel.setOpaque (false);
            // The logo is a child of ticket_bg_panel, so its (134, 124) is relative to that panel
            // and lands at (161, 299) on the frame. Hiding the panel in ShowLogin hides the logo
            // too.
            ticket_bg_panel.add (logo);
            panel.add (version);
            panel.add (ticket_count);
            panel.add (message);
            panel.add (ticket_bg_panel);

            panel.add (login_label);
            panel.add (password_label);
            panel.add(password);
            panel.add (box_label);
            panel.add(box);
            panel.add (ticket_label);
            panel.add (ticket);
            panel.add (login);
            panel.add (login_button);
            panel.add(balance_label);
            panel.add(coupon_label);
            panel.add(coupon);
            panel.add(event_panel);
            panel.add(test);

            panel.add(searchBox);
            panel.add(find_button);
            panel.add (email);
            panel.add (email_label);
            panel.add (email_star);
            panel.add (phone_label);
            panel.add (phone_star);
            panel.add (phone_area);
            panel.add (phone_number);

            // frame.add places the panel in the content pane's BorderLayout centre. That layout,
            // not the panel's own bounds, sizes it to fill the frame.
            frame.add(panel);
            
            if (MODE == BOXOFFICE) {
            	login.requestFocus ();
            }

    }


    //
	//  Utilities
	//
	
    public static void ResetPhone () {
        		// Clears both parts of the phone number. Callers that collect a phone number per
        		// sale would use this between entries.
        		phone_area.setText ("");
                phone_number.setText ("");
    }	
    public static void ResetEmail () {
        		// Clears only the email text and does not touch its visibility.
        		email.setText ("");
    }	
	
    public static void ResetCoupon () {
                // Selects index 0 only when myCOUPONS has rows. After ShowBoxOffice, index 0 is
                // the blank entry, so this clears the coupon choice.
                if (Interaction.myCOUPONS.length >0) {
	                coupon.setSelectedIndex (0);
                } 
    }	
    
    	
    public static String GetPhoneArea () {
            return phone_area.getText ();
    }	
		
    public static String GetPhoneNumber () {
            return phone_number.getText ();
    }	
		
    public static String GetEmail () {
            return email.getText ();
    }			
	
    public static String GetCoupon () {
            // The selected item is cast to String. An empty model returns null, and the blank
            // first entry returns an empty string.
            return (String) (coupon.getSelectedItem ());
    }
	
    private static String GetLogin () {
            // This also stores the text in LOGIN. GetLoginName therefore returns the name from the
            // latest attempt, even a failed one, until LOGOUT clears it.
            LOGIN = login.getText ();
            return LOGIN;
    }	

    private static String GetPassword () {
            // The string is built one char at a time from the array getPassword returns; for
            // example, ['a', 'b'] gives "ab".
            String pass = "";
            char ch[] = password.getPassword ();
            for (int i = 0; i < ch.length; i++) {
                    pass += ch[i];
            }
            return pass;
    }	

    private static void ResetLogin () {
            login.setText ("");
            password.setText ("");
            // The cursor goes back to the login field so the next attempt can be typed at once.
            login.requestFocus ();
    }
	
    /**
     * When cond is true, shows the cash box, ticket and login form and makes the shared button a
     * LOGIN button. When false, hides that form, including the logo inside ticket_bg_panel, and
     * turns the button into a LOGOUT button. The labels only change visibility, while the input
     * fields change both visibility and enabled state.
     */
    private static void ShowLogin (boolean cond) {
            box_label.setVisible (cond);
            box.setEnabled (cond);
            box.setVisible (cond);
            balance_label.setVisible (cond);
            ticket_label.setVisible (cond);
            ticket.setEnabled (cond);
            ticket.setVisible (cond);
            login.setEnabled (cond);
            login.setVisible (cond);
            login_label.setVisible (cond);
            password.setEnabled (cond);
            password.setVisible (cond);
            password_label.setVisible (cond);
            ticket_bg_panel.setVisible (cond);
            logo.setVisible (cond);

            if (cond) {
                    login_button.setIcon (but_login_01);
                    login_button.setRolloverIcon (but_login_02);
                    login_button.setPressedIcon (but_login_03);
                    login_button.setSelectedIcon (but_login_01);
                    login_button.setActionCommand ("LOGIN");
            }
            else {
                    login_button.setIcon (but_logout_01);
                    login_button.setRolloverIcon (but_logout_02);
                    login_button.setPressedIcon (but_logout_03);
                    login_button.setSelectedIcon (but_logout_01);
                    login_button.setActionCommand ("LOGOUT");
            }
    }	

    /**
     * When cond is true, shows the sale controls used after a box office login: phone, email (only
     * when EMAIL_COMPULSORY is "1"), event panel, coupons, search box and find button. The
     * configuration is read on each call, and the coupon list is rebuilt each time, whichever
     * value cond has.
     */
    private static void ShowBoxOffice (boolean cond) {

            phone_label.setEnabled(cond);
            phone_label.setVisible(cond);
            phone_star.setVisible(cond && Interaction.GetConfig ("PHONE_NUMBER_COMPULSORY").equals ("1"));
            email_star.setVisible(cond && Interaction.GetConfig ("EMAIL_COMPULSORY").equals ("1"));
            phone_area.setEnabled(cond);
            phone_area.setVisible(cond);
            phone_number.setEnabled(cond);
            phone_number.setVisible(cond);

            email_label.setEnabled (cond && Interaction.GetConfig ("EMAIL_COMPULSORY").equals ("1"));
            email_label.setVisible (cond && Interaction.GetConfig ("EMAIL_COMPULSORY").equals ("1"));
            email.setEnabled (cond && Interaction.GetConfig ("EMAIL_COMPULSORY").equals ("1"));
            email.setVisible (cond && Interaction.GetConfig ("EMAIL_COMPULSORY").equals ("1"));

            // The event panel takes the place of ticket_bg_panel, which ShowLogin(false) hides in
            // the same LOGIN step.
            event_panel.setEnabled(cond);
            event_panel.setVisible(cond);
	
            coupon_label.setEnabled(cond);
            coupon_label.setVisible(cond);
            
            coupon.setEnabled(cond);
            coupon.setModel (new DefaultComboBoxModel ());	// the list is built anew from the login's coupons
            // Row 0 of myCOUPONS is never shown; a blank entry takes its place. For three rows,
            // the items are "", myCOUPONS[1][0] and myCOUPONS[2][0].
            for (int c=0;c<Interaction.myCOUPONS.length;c++) {
	            if (c==0) {
		            coupon.addItem("");
	            }
	            else {
		            coupon.addItem(Interaction.myCOUPONS[c][0]);
	            }
            }
            coupon.setVisible(cond);
            searchBox.setEnabled(cond);
            searchBox.setVisible(cond);
            find_button.setEnabled(cond);
            find_button.setVisible(cond);
    }

    public static void SetMessage (String msg) {
            // Replaces the message area's text. LOGIN and LOGOUT use it to show the server reply.
            message.setText (msg);
    }
	
    /**
     * Passing true disables the listed controls and passing false enables them again. Compared
     * with SetBigButtonMode, it also covers the coupon list, the test button and the login button,
     * but not the find button.
     */
    public static void SetProcessMode (boolean cond) {
		// True = Disable Controls False = Enable Controls

		phone_area.setEnabled(!cond);
		phone_number.setEnabled(!cond);
		email.setEnabled(!cond);
		coupon.setEnabled(!cond);
		test.setEnabled(!cond);
		login_button.setEnabled(!cond);

    }	

    /**
     * Passing true disables the phone, email and find controls, and false enables them. The coupon
     * list, test button and login button are left as they are.
     */
    public static void SetBigButtonMode (boolean cond) {
		// True = disables controls
		phone_area.setEnabled(!cond);
		phone_number.setEnabled(!cond);
		email.setEnabled(!cond);
		find_button.setEnabled(!cond);
	
    }
    public static int GetMode () {
            // Returns KIOSK or BOXOFFICE as set in the constructor.
            return MODE;
    }	

    public static String GetLoginName () {
            // Returns the name stored by GetLogin, or an empty string before any attempt and after
            // LOGOUT.
            return LOGIN;
    }		
	
    public static void SetTicketCount (String count) {
            // Only the label changes; the stored TICKET_COUNT preference is not written here.
            ticket_count.setText (count);
    }

	// actions

    public void actionPerformed (ActionEvent e) {
            if (e.getActionCommand ().equals ("LOGIN")) {

                    //
                    //  Login
                    //
                    DATABASE_MARSHALL.SetPreference("CASHBOX",box.getText ());
                    
                    try {
                            // Only text that parses as an int replaces TICKET_COUNT. For example,
                            // "007" stores "7", while a blank entry or " 25" throws, is ignored,
                            // and leaves the stored value unchanged.
                            int tick_count = Integer.parseInt(ticket.getText ());
                            DATABASE_MARSHALL.SetPreference("TICKET_COUNT",Integer.toString (tick_count));
                    }	
                    catch (Exception ex) {

                    }
		
                    // 
                    // Check File Ticket Count
                    //
                    DATABASE_MARSHALL.DecrementTicketCount(0);
                    

                    // Only the exact reply "Login Success" counts as success. Any other reply
                    // clears the login fields, and in both cases the reply is shown as the
                    // message.
                    String  resp = Interaction.Login (GetLogin (), GetPassword ());

                    if (resp.equals ("Login Success")) {
                            // On success the box and ticket fields are cleared before the form is
                            // hidden. The next login therefore starts empty.
                            box.setText ("");
                            ticket.setText ("");
                            ShowLogin (false);
                            ShowBoxOffice (true);
                    } else {
                            ResetLogin ();
                    }

                    SetMessage (resp);

                    return;
            }

            if (e.getActionCommand ().equals ("LOGOUT")) {
                    // LOGIN is cleared before the logout call, so GetLoginName returns an empty
                    // string from here on.
                    LOGIN = "";

                    SetMessage (Interaction.Logout () );
                    // This reverses the LOGIN swap: the form comes back, the sale controls are
                    // hidden, and the cursor returns to the login field.
                    ShowLogin (true);
                    ShowBoxOffice (false);
                    ResetLogin ();
                    return;

            }

            if (e.getActionCommand ().equals ("TEST")) {

                    // The TEST branch is reached from the test button and from the version radio
                    // button. Each press prints one new Ticket and decrements the ticket count by
                    // one.
                    Ticket test_ticket = new Ticket();
                    test_ticket.print();
					DATABASE_MARSHALL.DecrementTicketCount(1);
					
                    return;
            }

    }

    public static void ShowConnect (boolean cond) {
            // When cond is true, shows the A artwork, which is the set the constructor starts
            // with; when false, shows the B set. Only the normal, pressed and selected icons
            // change, and no rollover icon is set.
            if (cond) {
            	   test.setIcon (but_test_a_01);
                    test.setPressedIcon (but_test_a_03);
                    test.setSelectedIcon (but_test_a_01);
            }
            else {
                    test.setIcon (but_test_b_01);
                    test.setPressedIcon (but_test_b_03);
                    test.setSelectedIcon (but_test_b_01);
            }
    }	

	//
	//   Global variables
	//

    private static String SWIPE_DATA = "";

    /**
     * These are the two values MODE can hold. GetMode exposes them to other classes for
     * comparison.
     */
    public static final int KIOSK     = 0;
    public static final int BOXOFFICE = 1;

    /**
     * LOGIN is static so GetLoginName works without a Kiosk reference. GetLogin writes it, and
     * LOGOUT clears it.
     */
    private static String  LOGIN      = "";

	//
	//  Image Resource
	//
	
    static final ImageIcon  but_sel_box_01              = new ImageIcon("G/Sel_box_01.png");
    /**
     * The three select-box images are package-visible, unlike the others. They give the coupon
     * arrow button its normal, rollover and pressed looks.
     */
    static final ImageIcon  but_sel_box_02              = new ImageIcon("G/Sel_box_02.png");
    static final ImageIcon  but_sel_box_03              = new ImageIcon("G/Sel_box_03.png");

    /**
     * Every image is loaded when the class initialises, from a file path relative to the working
     * directory. A missing file gives an icon whose width and height are -1, and those values then
     * feed the setBounds calls above.
     */
    private static final ImageIcon  bg_message_area     = new ImageIcon("G/BG_Message_Area.png");
    private static final ImageIcon  bg_ticket_info      = new ImageIcon("G/Bg_Ticket_Info.png");
    private static final ImageIcon  field_email_login   = new ImageIcon("G/Field_Email_Login.png");
    private static final ImageIcon  word_email_login    = new ImageIcon("G/Word_Email.png");
    private static final ImageIcon  searchBoxField      = new ImageIcon("G/Field_Pass.png"); 
    private static final ImageIcon  field_pass          = new ImageIcon("G/Field_Pass.png"); 
    private static final ImageIcon  word_pass           = new ImageIcon("G/Word_Pass.png");
    private static final ImageIcon  field_box_no        = new ImageIcon("G/Field_Box_No.png");
    private static final ImageIcon  word_box            = new ImageIcon("G/Word_Box.png");
	
    private static final ImageIcon  field_ticket_no     = new ImageIcon("G/Field_Ticket_No.png");
    private static final ImageIcon  word_ticket         = new ImageIcon("G/Word_Ticket.png");
    private static final ImageIcon  field_phone_a       = new ImageIcon("G/Field_Phone_A.png");
    private static final ImageIcon  field_phone_b       = new ImageIcon("G/Field_Phone_B.png");
    private static final ImageIcon  word_phone          = new ImageIcon("G/Word_Phone.png");

    private static final ImageIcon  field_email         = new ImageIcon("G/Field_Email.png");
    private static final ImageIcon  word_email          = new ImageIcon("G/Word_Email_02.png");
	
    private static final ImageIcon  word_coupon       = new ImageIcon("G/Word_Coupon.png");
    private static final ImageIcon  but_login_01        = new ImageIcon("G/But_Login_01.png");
    private static final ImageIcon  but_login_02        = new ImageIcon("G/But_Login_02.png");

    private static final ImageIcon  but_login_03        = new ImageIcon("G/But_Login_03.png");
    private static final ImageIcon  but_logout_01       = new ImageIcon("G/But_Logout_01.png");
    private static final ImageIcon  but_logout_02       = new ImageIcon("G/But_Logout_02.png");

    private static final ImageIcon  but_logout_03       = new ImageIcon("G/But_Logout_03.png");
    private static final ImageIcon  but_find_01         = new ImageIcon("G/But_H_Find_01.png");
    private static final ImageIcon  but_find_02         = new ImageIcon("G/But_H_Find_02.png");

    private static final ImageIcon  but_find_03         = new ImageIcon("G/But_H_Find_03.png");
    /**
     * The A and B test sets are the two looks ShowConnect switches between.
     */
    private static final ImageIcon  but_test_a_01       = new ImageIcon("G/But_Test_A_01.png");
    private static final ImageIcon  but_test_a_03       = new ImageIcon("G/But_Test_A_02.png");

    private static final ImageIcon  but_test_b_01       = new ImageIcon("G/But_Test_B_01.png");
    private static final ImageIcon  but_test_b_03       = new ImageIcon("G/But_Test_B_02.png");
    /**
     * One star image serves both the phone and the email star labels.
     */
    private static final ImageIcon  field_star          = new ImageIcon("G/Star.png");

}
