/*
 * Builds and runs an undecorated 800 by 600 window for looking up sold tickets, printing receipts
 * for them and refunding them. The constructor lays out every widget once through CreateScreen.
 * Three modes then reuse that one screen by switching visibility: the search form, a result list,
 * and a refund status message. actionPerformed receives every button press and switches modes
 * through ShowSearch, ShowResults and ShowMessage. FIND and LAST_TRANSACTION then fill the list
 * through BuildResults, which reads rows from Interaction.GetHistory. Each result row keeps its
 * key and reference number in its check box name, and PRINT and REFUND read those back to act on
 * the checked rows.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * A single listener serves every button, and actionPerformed tells them apart by the action
 * command string each button is given in CreateScreen. Adding a button therefore needs both a
 * command string and a matching branch there.
 */
public class History implements ActionListener
{
    // Frame for the ticket history lookup
    private JFrame frame = new JFrame("Ticket History Lookup");
    /**
     * Root container with a null layout, so every child is placed by the absolute setBounds values
     * in CreateScreen. It covers the full 800 by 600 content area.
     */
    private JPanel panel;
    private JLabel title;

    /**
     * Captions of the search form. All of them are children of bg_panel, so they hide and show
     * with it.
     */
    private JLabel search_field,
                   seller_label,
                   rref_label,
                   code_label,
                   purchaser_label,
                   given_label,
                   surname_label,
                   tender_label,
                   cardnum_label,
                   stars_1_label,
                   stars_2_label;
    /**
     * Search inputs whose text the FIND branch passes to BuildResults. They keep their contents
     * while results are shown, so after SEARCH_AGAIN the previous values are still filled in.
     */
    private JTextField seller,
                       rref,
                       code,
                       given,
                       surname,
                       first_4,
                       last_4;
    /**
     * Tender choice. Its selected item is cast to String when FIND runs.
     */
    private JComboBox tender;

    private JPanel bg_panel,
                   result_panel,
                   message_panel;

    /**
     * Cancel stays visible in search and result modes and is hidden only by ShowMessage;
     * last_transaction and find belong to search mode, and email belongs to result mode.
     */
    private JButton cancel,
            		last_transaction,
            		find,
            		email;

    /**
     * Parallel lists with one entry per result row, in the order BuildResults adds them, so index
     * i refers to the same row in every list. ShowResults(true) empties all of them together, and
     * the PRINT and REFUND branches walk result_check_boxes by index.
     */
    private Vector<JCheckBox> result_check_boxes;
    private Vector<JLabel> result_codes;
    private Vector<JLabel> result_rrefs;
    private Vector<JLabel> result_amounts;
    private Vector<JLabel> result_tenders;
    private Vector<JLabel> result_ticket_names;
    private Vector<JLabel> result_names;

    /**
     * Result-mode controls. They stay hidden and disabled until ShowResults(true).
     */
    private JButton print,
                    search_again,
                    refund;
    private JComboBox reason;

    /**
     * ShowMessage fills message and description. Valid, redeemed and refunded form a color legend
     * that matches the row colors chosen in BuildResults.
     */
    private JLabel message,
                   description,
                   valid,
                   redeemed,
                   refunded;
    /**
     * Closes the window from the message screen. It reuses the CANCEL action command, so it runs
     * the same dispose branch as cancel.
     */
    private JButton done;

    /** Build history object **/
    public History()
    {
        // Dispose the frame when it is closed
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The size is fixed because every child uses absolute coordinates.
        frame.setResizable(false);

        // Content size in pixels. It must match the 800 by 600 bounds given to panel in
        // CreateScreen.
        int width = 800,
            height = 600;

        frame.setUndecorated(true);
        // pack makes the frame displayable, so getInsets on the next line reports the insets the
        // frame will really have.
        frame.pack();

        Insets frameInsets = frame.getInsets();
        // Grows the outer size by the insets so that the usable area stays exactly width by
        // height.
        frame.setSize(width + frameInsets.right + frameInsets.left, height + frameInsets.top + frameInsets.bottom);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the window on the screen. On a 1920 by 1080 screen it lands at (560, 240).
        frame.setLocation((screenSize.width-width)/2,(screenSize.height-height)/2);

        // Initialize remaining private members
        result_check_boxes = new Vector<JCheckBox>();
        result_codes = new Vector<JLabel>();
        result_rrefs = new Vector<JLabel>();
        result_amounts = new Vector<JLabel>();
        result_tenders = new Vector<JLabel>();
        result_ticket_names = new Vector<JLabel>();
        result_names = new Vector<JLabel>();

        // Builds every component once. Later mode switches only change visibility, so nothing is
        // rebuilt.
        CreateScreen();

        // At this point only the search mode is visible, because every result and message
        // component starts hidden in CreateScreen.
        frame.setVisible(true);
        frame.toFront();
    }


    /**
     * Create the screen once
     */
    private void CreateScreen()
    {
        // The braces after each constructor call are plain nested blocks that only group the setup
        // of the component just created.
        panel = new JPanel(null);{
            panel.setBorder(new LineBorder(new Color(153, 0, 0), 3));
            panel.setOpaque(false);
            panel.setBounds(0, 0, 800, 600);
        }

        // Tickets History Title
        title = new JLabel("TICKET HISTORY");{
            Font title_font = new Font("Verdana", Font.BOLD, 16);
            title.setFont(title_font);
            title.setForeground(new Color(153, 0, 0));
            title.setOpaque(false);
            title.setBounds(328, 12, 170, 20);
        }

        // Search mode panel image
        bg_panel = new ImagePanel(bg_history.getImage());{
            bg_panel.setBorder(null);
            bg_panel.setOpaque(false);
            bg_panel.setBounds(25, 71, bg_history.getIconWidth(), bg_history.getIconHeight());
        }

        // Result mode panel image
        result_panel = new ImagePanel(bg_history.getImage());{
            result_panel.setBorder(null);
            result_panel.setOpaque(false);
            // Starts hidden and disabled; ShowResults(true) turns it on.
            result_panel.setEnabled(false);
            result_panel.setVisible(false);
            result_panel.setBounds(25, 71, bg_history.getIconWidth(), bg_history.getIconHeight());
        }

        // Search field label
        search_field = new JLabel("SEARCH FIELDS:");{
            Font search_field_font = new Font("Verdana", Font.PLAIN, 24);
            search_field.setFont(search_field_font);
            search_field.setForeground(new Color(0, 0, 102));
            search_field.setOpaque(false);
            search_field.setBounds(17, 31, 250, 20);
            // Search-form parts are children of bg_panel, so their bounds are measured from its
            // top-left corner at (25, 71), not from the frame.
            bg_panel.add(search_field);
        }

        // Seller Label
        seller_label = new JLabel("Seller / Cashier:");{
            Font seller_label_font = new Font("Verdana", Font.PLAIN, 24);
            seller_label.setFont(seller_label_font);
            seller_label.setForeground(new Color(51, 51, 51));
            seller_label.setOpaque(false);
            seller_label.setBounds(17, 95, 250, 20);
            bg_panel.add(seller_label);
        }

        // Text Field Seller
        seller = new ImageTextField(field_seller.getImage());{
    		// The empty 3-pixel border replaces the look-and-feel border and pads the text inside
    		// the image.
    		seller.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
            Font seller_font = new Font("Verdana", Font.PLAIN, 20);
            seller.setFont(seller_font);
            seller.setForeground(new Color(51, 51, 51));
            seller.setBounds(292, 84, field_seller.getIconWidth(), field_seller.getIconHeight());
            bg_panel.add(seller);
        }

        // Ticket Reference Number Label
        rref_label = new JLabel("Ref:");{
            Font rref_label_font = new Font("Verdana", Font.PLAIN, 24);
            rref_label.setFont(rref_label_font);
            rref_label.setForeground(new Color(51, 51, 51));
            rref_label.setOpaque(false);
            rref_label.setBounds(17, 150, 250, 20);
            bg_panel.add(rref_label);
        }

        //Text Field Ticket Reference Number
        rref = new ImageTextField(field_rref.getImage());{
    		rref.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
            Font rref_font = new Font("Verdana", Font.PLAIN, 20);
            rref.setFont(rref_font);
            rref.setForeground(new Color(51, 51, 51));
            rref.setBounds(292, 140, field_rref.getIconWidth(), field_rref.getIconHeight());
            bg_panel.add(rref);
        }

        // Bar Code Label
        code_label = new JLabel("Bar Code:");{
            Font code_label_font = new Font("Verdana", Font.PLAIN, 24);
            code_label.setFont(code_label_font);
            code_label.setForeground(new Color(51, 51, 51));
            code_label.setOpaque(false);
            code_label.setBounds(17, 207, 250, 20);
            bg_panel.add(code_label);
        }

        // Text Field Bar Code
        code = new ImageTextField(field_code.getImage());{
    		code.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
            Font code_font = new Font("Verdana", Font.PLAIN, 20);
            code.setFont(code_font);
            code.setForeground(new Color(51, 51, 51));
            code.setBounds(292, 196, field_code.getIconWidth(), field_code.getIconHeight());
            bg_panel.add(code);
        }

        // Cardholder name label
        purchaser_label = new JLabel("Cardholder Name:");{
            Font purchaser_label_font = new Font("Verdana", Font.PLAIN, 24);
            purchaser_label.setFont(purchaser_label_font);
            purchaser_label.setForeground(new Color(51, 51, 51));
            purchaser_label.setOpaque(false);
            purchaser_label.setBounds(17, 283, 250, 20);
            bg_panel.add(purchaser_label);
        }

        // Given name label
        given_label = new JLabel("First Name");{
            Font given_label_font = new Font("Verdana", Font.PLAIN, 18);
            given_label.setFont(given_label_font);
            given_label.setForeground(new Color(51, 51, 51));
            given_label.setOpaque(false);
            given_label.setBounds(292, 248, 250, 20);
            bg_panel.add(given_label);
        }

        // Text Field Given name
        given = new ImageTextField(field_given.getImage());{
    		given.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
            Font given_font = new Font("Verdana", Font.PLAIN, 20);
            given.setFont(given_font);
            given.setForeground(new Color(51, 51, 51));
            given.setBounds(292, 272, field_given.getIconWidth(), field_given.getIconHeight());
            bg_panel.add(given);
        }

        // Surname label
        surname_label = new JLabel("Last Name");{
            Font surname_label_font = new Font("Verdana", Font.PLAIN, 18);
            surname_label.setFont(surname_label_font);
            surname_label.setForeground(new Color(51, 51, 51));
            surname_label.setOpaque(false);
            surname_label.setBounds(509, 248, 250, 20);
            bg_panel.add(surname_label);
        }

        // Text Field Surname
        surname = new ImageTextField(field_surname.getImage());{
    		surname.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
            Font surname_font = new Font("Verdana", Font.PLAIN, 20);
            surname.setFont(surname_font);
            surname.setForeground(new Color(51, 51, 51));
            surname.setBounds(509, 272, field_surname.getIconWidth(), field_surname.getIconHeight());
            bg_panel.add(surname);
        }

        // Tender Label
        tender_label = new JLabel("Tender:");{
            Font tender_label_font = new Font("Verdana", Font.PLAIN, 24);
            tender_label.setFont(tender_label_font);
            tender_label.setForeground(new Color(51, 51, 51));
            tender_label.setOpaque(false);
            tender_label.setBounds(17, 339, 250, 20);
            bg_panel.add(tender_label);
        }

        // Select Box Tender
        String[] tenders = {"", "AMEX", "VISA", "MC", "CASH"};
        tender = new JComboBox(tenders);{
    		tender.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
            Font tender_font = new Font("Verdana", Font.PLAIN, 20);
            tender.setFont(tender_font);
            tender.setForeground(new Color(51, 51, 51));
            tender.setBounds(292, 328, 175, 39);
            bg_panel.add(tender);
        }

        // Card Number Label
        cardnum_label = new JLabel("Card Number:");{
            Font cardnum_label_font = new Font("Verdana", Font.PLAIN, 24);
            cardnum_label.setFont(cardnum_label_font);
            cardnum_label.setForeground(new Color(51, 51, 51));
            cardnum_label.setOpaque(false);
            cardnum_label.setBounds(17, 395, 250, 20);
            bg_panel.add(cardnum_label);
        }

        // First four digits of CC
        first_4 = new ImageTextField(field_cardnum.getImage());{
    		first_4.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
            Font first_4_font = new Font("Verdana", Font.PLAIN, 20);
            first_4.setFont(first_4_font);
            first_4.setForeground(new Color(51, 51, 51));
            first_4.setBounds(292, 384, field_cardnum.getIconWidth(), field_cardnum.getIconHeight());
            bg_panel.add(first_4);
        }

        // Number of digits masked
        stars_1_label = new JLabel("****");{
            Font stars_1_label_font = new Font("Verdana", Font.PLAIN, 20);
            stars_1_label.setFont(stars_1_label_font);
            stars_1_label.setForeground(new Color(51, 51, 51));
            stars_1_label.setOpaque(false);
            stars_1_label.setBounds(390, 384, 250, 20);
            bg_panel.add(stars_1_label);
        }

        // Number of digits masked
        stars_2_label = new JLabel("****");{
            Font stars_2_label_font = new Font("Verdana", Font.PLAIN, 20);
            stars_2_label.setFont(stars_2_label_font);
            stars_2_label.setForeground(new Color(51, 51, 51));
            stars_2_label.setOpaque(false);
            stars_2_label.setBounds(488, 384, 250, 20);
            bg_panel.add(stars_2_label);
        }

        // Last four digits of CC
        last_4 = new ImageTextField(field_cardnum.getImage());{
    		last_4.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
            Font last_4_font = new Font("Verdana", Font.PLAIN, 20);
            last_4.setFont(last_4_font);
            last_4.setForeground(new Color(51, 51, 51));
            last_4.setBounds(566, 384, field_cardnum.getIconWidth(), field_cardnum.getIconHeight());
            bg_panel.add(last_4);
        }

        // Cancel button. Closes the history window
        cancel = new JButton(but_cancel_01);{
            cancel.setBorder(null);
            cancel.setContentAreaFilled(false);
            cancel.setRolloverEnabled(true);
            cancel.setRolloverIcon(but_cancel_02);
            cancel.setPressedIcon(but_cancel_03);
            cancel.setSelectedIcon(but_cancel_01);
            cancel.setActionCommand("CANCEL");
            cancel.addActionListener(this);
            cancel.setBounds(33, 552, but_cancel_01.getIconWidth(), but_cancel_01.getIconHeight());
        }

        // Last transaction button
        last_transaction = new JButton(but_last_trans_01);{
            last_transaction.setBorder(null);
            last_transaction.setContentAreaFilled(false);
            last_transaction.setRolloverEnabled(true);
            last_transaction.setRolloverIcon(but_last_trans_02);
            last_transaction.setPressedIcon(but_last_trans_03);
            last_transaction.setSelectedIcon(but_last_trans_01);
            last_transaction.setActionCommand("LAST_TRANSACTION");
            last_transaction.addActionListener(this);
            last_transaction.setBounds(434, 552, but_last_trans_01.getIconWidth(), but_last_trans_01.getIconHeight());
        }

        // Find tickets button
        find = new JButton(but_find_01);{
            find.setBorder(null);
            find.setContentAreaFilled(false);
            find.setRolloverEnabled(true);
            find.setRolloverIcon(but_find_02);
            find.setPressedIcon(but_find_03);
            find.setSelectedIcon(but_find_01);
            find.setActionCommand("FIND");
            find.addActionListener(this);
            find.setBounds(655, 552, but_find_01.getIconWidth(), but_find_01.getIconHeight());
        }

        // Print Receipt button
        print = new JButton(but_print_01);{
            print.setBorder(null);
            print.setContentAreaFilled(false);
            print.setRolloverEnabled(true);
            print.setRolloverIcon(but_print_02);
            print.setPressedIcon(but_print_03);
            print.setSelectedIcon(but_print_01);
            print.setActionCommand("PRINT");
            print.addActionListener(this);
            print.setVisible(false);
            print.setEnabled(false);
            print.setBounds(619, 23, but_print_01.getIconWidth(), but_print_01.getIconHeight());
        }
        
        // Email button
        email = new JButton(but_email_01);{
            email.setBorder(null);
            email.setContentAreaFilled(false);
            email.setRolloverEnabled(true);
            email.setRolloverIcon(but_email_02);
            email.setPressedIcon(but_email_03);
            email.setSelectedIcon(but_email_01);
            email.setActionCommand("EMAIL");
            email.addActionListener(this);
            email.setVisible(false);
            email.setEnabled(false);
            email.setBounds(519, 23, but_email_01.getIconWidth(), but_email_01.getIconHeight());
        }	

        // Seach Again button
        search_again = new JButton(but_search_again_01);{
            search_again.setBorder(null);
            search_again.setContentAreaFilled(false);
            search_again.setRolloverEnabled(true);
            search_again.setRolloverIcon(but_search_again_02);
            search_again.setPressedIcon(but_search_again_03);
            search_again.setSelectedIcon(but_search_again_01);
            search_again.setActionCommand("SEARCH_AGAIN");
            search_again.addActionListener(this);
            search_again.setVisible(false);
            search_again.setEnabled(false);
            search_again.setBounds(142, 552, but_search_again_01.getIconWidth(), but_search_again_01.getIconHeight());
        }

        // Refund button
        refund = new JButton(but_refund_01);{
            refund.setBorder(null);
            refund.setContentAreaFilled(false);
            refund.setRolloverEnabled(true);
            refund.setRolloverIcon(but_refund_02);
            refund.setPressedIcon(but_refund_03);
            refund.setSelectedIcon(but_refund_01);
            refund.setActionCommand("REFUND");
            refund.addActionListener(this);
            refund.setVisible(false);
            refund.setEnabled(false);
            refund.setBounds(665, 552, but_refund_01.getIconWidth(), but_refund_01.getIconHeight());
        }

        // Ticket is valid
        valid = new JLabel("<HTML><b>GREEN</b> - valid");{
            Font valid_font = new Font("Verdana", Font.PLAIN, 14);
            valid.setFont(valid_font);
            valid.setForeground(new Color(0, 102, 0));
            valid.setOpaque(false);
            valid.setVisible(false);
            valid.setBounds(42, 45, 150, 20);
        }

        // Ticket is redeemed
        redeemed = new JLabel("<HTML><b>RED</b> - redeemed");{
            Font redeemed_font = new Font("Verdana", Font.PLAIN, 14);
            redeemed.setFont(redeemed_font);
            redeemed.setForeground(new Color(153, 0, 0));
            redeemed.setOpaque(false);
            redeemed.setVisible(false);
            redeemed.setBounds(210, 45, 200, 20);
        }

        // Ticket is refunded
        refunded = new JLabel("<HTML><b>BLUE</b> - refunded");{
            Font refunded_font = new Font("Verdana", Font.PLAIN, 14);
            refunded.setFont(refunded_font);
            refunded.setForeground(new Color(0, 0, 102));
            refunded.setOpaque(false);
            refunded.setVisible(false);
            refunded.setBounds(400, 45, 200, 20);
        }

        // Drop down box of reasons to refund
        reason = new JComboBox(Kiosk.DATABASE_MARSHALL.GetReasons());{
            Font reason_font = new Font("SansSerif", Font.PLAIN, 18);
            reason.setForeground(new Color(51, 51, 51));
            reason.setFont(reason_font);
            reason.setOpaque(false);
            reason.setVisible(false);
            reason.setEnabled(false);
            reason.setBounds(358, 552, 300, 39);
            reason.setBorder(new LineBorder(new Color(115, 153, 210), 2));
            reason.setBackground(Color.WHITE);
            // Replacing the UI delegate lets the arrow button use the image set instead of the
            // look-and-feel arrow. The override changes only the arrow and leaves the rest of the
            // basic combo behavior as it is.
            reason.setUI(new BasicComboBoxUI() {
                @Override
                protected JButton createArrowButton() {
                    JButton but = new JButton(but_sel_box_01);{
                        but.setBorder(null);
                        but.setContentAreaFilled(false);
                        but.setRolloverEnabled(true);
                        but.setRolloverIcon(but_sel_box_02);
                        but.setPressedIcon(but_sel_box_03);
                        but.setSelectedIcon(but_sel_box_01);
                    }
                    return but;
                }
            });
        }

        // Message panel
        message_panel = new ImagePanel(bg_history.getImage());{
            message_panel.setBorder(null);
            message_panel.setOpaque(false);
            message_panel.setEnabled(false);
            message_panel.setVisible(false);
            message_panel.setBounds(25, 71, bg_history.getIconWidth(), bg_history.getIconHeight());
        }

        // Message label
        message = new JLabel();{
            Font message_font = new Font("Verdana", Font.PLAIN, 30);
            message.setFont(message_font);
            message.setForeground(new Color(51, 51, 51));
            message.setOpaque(false);
            message.setBounds(17, 31, 500, 30);
            message_panel.add(message);
        }

        // Message description
        description = new JLabel("", SwingConstants.CENTER);{
            Font description_font = new Font("Verdana", Font.PLAIN, 30);
            description.setFont(description_font);
            description.setForeground(new Color(51, 51, 51));
            description.setOpaque(false);
            description.setBounds(0, 231, bg_history.getIconWidth(), 30);
            message_panel.add(description);
        }

        // Done button
        done = new JButton(but_done_01);{
            done.setBorder(null);
            done.setContentAreaFilled(false);
            done.setRolloverEnabled(true);
            done.setRolloverIcon(but_done_02);
            done.setPressedIcon(but_done_03);
            done.setSelectedIcon(but_done_01);
            done.setActionCommand("CANCEL");
            done.addActionListener(this);
            done.setVisible(false);
            done.setEnabled(false);
            done.setBounds(142, 553, but_done_01.getIconWidth(), but_done_01.getIconHeight());
        }

        // Add to the frame
        panel.add(title);
        panel.add(bg_panel);
        panel.add(cancel);
        panel.add(last_transaction);
        panel.add(find);
        panel.add(result_panel);
        panel.add(print);
        panel.add(search_again);
        panel.add(refund);
        panel.add(reason);
        panel.add(valid);
        panel.add(redeemed);
        panel.add(refunded);
        panel.add(message_panel);
        panel.add(done);
        panel.add(email);
        
        // The root panel goes into the frame's content area, which the constructor sized to
        // exactly 800 by 600.
        frame.add(panel);
    }


    /**
     * Show the search mode
     * @param cond Enable and show search panel accordingly
     */
    public void ShowSearch(boolean cond)
    {
        // Switches only the search panel and its two buttons. Cancel and the title are left as
        // they are.
        bg_panel.setEnabled(cond); bg_panel.setVisible(cond);
        last_transaction.setEnabled(cond); last_transaction.setVisible(cond);
        find.setEnabled(cond); find.setVisible(cond);
    }


    /**
     * Show the result mode
     * @param cond Erase and Enable accordingly
     */
    public void ShowResults(boolean cond)
    {
        // Shows or hides every result-mode control together, including the color legend and the
        // email button.
        result_panel.setEnabled(cond); result_panel.setVisible(cond);
        print.setVisible(cond); print.setEnabled(cond);
        search_again.setVisible(cond); search_again.setEnabled(cond);
        refund.setVisible(cond); refund.setEnabled(cond);
        reason.setVisible(cond); reason.setEnabled(cond);
        valid.setVisible(cond); redeemed.setVisible(cond); refunded.setVisible(cond);
    	email.setEnabled(cond); email.setVisible(cond);
        
        // Clear
        if (cond)
        {
            // Clearing happens only when results are shown, so ShowResults(true) must run before
            // BuildResults; the reverse order would erase the fresh rows. Hiding with false keeps
            // the old rows until the next ShowResults(true).
            result_panel.removeAll();
            result_check_boxes.removeAllElements(); result_codes.removeAllElements(); result_rrefs.removeAllElements();
            result_amounts.removeAllElements(); result_tenders.removeAllElements(); result_ticket_names.removeAllElements();
            result_names.removeAllElements();
        }
    }


    /**
     * Show the message mode
     * @param: cond - Enable and show accordingly
     * @param: msg - String message of refund status
     * @param: desc - Fine print of the reason for the status of the refund
     */
    public void ShowMessage(boolean cond, String msg, String desc)
    {
        message_panel.setEnabled(cond); message_panel.setVisible(cond);
        // msg always gets the prefix, so ShowMessage(true, "Failed", ...) shows "Refund Status:
        // Failed". The text is set even when cond is false.
        message.setText("Refund Status: " + msg);
        description.setText(desc);
        done.setEnabled(cond); done.setVisible(cond);
        // cancel takes the opposite of cond because done takes its place on the message screen.
        cancel.setVisible(!cond); cancel.setEnabled(!cond);
        // Print shows here even though ShowResults(false) hid it just before. Pressing it prints
        // receipts for rows still checked in the hidden result list, because hiding the results
        // does not clear them.
        print.setEnabled(cond); print.setVisible(cond);
    }

    /** Look up the ticket history and fill the result panel with one row per ticket **/
    public void BuildResults(String login, String rref, String barcode, String given, String surname, String tender,
                             String first_4, String last_4)
    {
        // The search values are passed through unchanged. Each returned entry is one tab-separated
        // line.
        Vector<String> data = Interaction.GetHistory(login, rref, barcode, given, surname, tender, first_4, last_4);
        // The first two entries are dropped, so the vector must hold at least two entries ahead of
        // the rows. Every entry after them becomes one row.
        data.remove(0); data.remove(0);

        // Vertical spacing between rows in pixels. Row i sits at y = 5 + 23*i, so the fourth row
        // (i = 3) is at y = 74.
        int JUMP = 23;
        for (int i = 0; i < data.size(); i++)
        {
            // Columns: 0 key, 1 status, 2 rref, 3 price, 4 card type, 5 ticket name, 6 cardholder
            String[] line = data.get(i).split("\t");

            // Each line must split into at least seven fields, because indexes up to 6 are read
            // below. Black is the color for any status other than 0, 1 or 2.
            Color col = Color.BLACK;
            // Status 0 is green, 1 is red and 2 is blue, matching the legend labels.
            if (line[1].equals("0"))
                col = new Color(0, 102, 0);
            else if (line[1].equals("1"))
                col = new Color(153, 0, 0);
            else if (line[1].equals("2"))
                col = new Color(0, 0, 102);

            // Highlight alpha color
            Color highlight = new Color(0, 0, 0, 0);
            // Status 1 and 2 rows get a translucent tint of their color (alpha 50 of 255). Status
            // 0 and any other status keep a fully transparent highlight.
            if (line[1].equals("1"))
                highlight = new Color(153, 0, 0, 50);
            else if (line[1].equals("2"))
                highlight = new Color(0, 0, 102, 50);

            // Check boxes
            JCheckBox box = new JCheckBox();{
                // The name holds the key and the reference number separated by a tab: key "K1"
                // with rref "1042" gives "K1\t1042". After splitting, PRINT reads part 1 and
                // REFUND reads part 0, so this format must stay in step with both branches.
                box.setName(line[0] + "\t" + line[2]);
                box.setOpaque(false);
                // Every component in a row uses the same y value, 5 + JUMP*i, so the check box and
                // its six labels line up.
                box.setBounds(13, 5 + JUMP*i, 25, 25);
                result_check_boxes.add(box);
                result_panel.add(box);
            }

            JLabel rcode = new HighlightLabel(line[0], highlight);{
                Font rcode_font = new Font("Verdana", Font.BOLD, 14);
                rcode.setFont(rcode_font);
                rcode.setForeground(col);
                rcode.setOpaque(false);
                rcode.setBounds(50, 5 + JUMP*i, 80, 20);
                result_codes.add(rcode);
                result_panel.add(rcode);
            }

            JLabel rrref = new HighlightLabel(line[2], highlight);{
                Font rrref_font = new Font("Verdana", Font.PLAIN, 14);
                rrref.setFont(rrref_font);
                rrref.setForeground(col);
                rrref.setOpaque(false);
                rrref.setBounds(140, 5 + JUMP*i, 80, 20);
                result_rrefs.add(rrref);
                result_panel.add(rrref);
            }

            // The amount is shown as received, with a "$ " prefix and right alignment, so prices
            // of different lengths line up on their last digit. No number formatting is applied.
            JLabel ramount = new HighlightLabel("$ " + line[3], highlight, SwingConstants.RIGHT);{
                Font ramount_font = new Font("Verdana", Font.PLAIN, 14);
                ramount.setFont(ramount_font);
                ramount.setForeground(col);
                ramount.setOpaque(false);
                ramount.setBounds( 220, 5 + JUMP*i, 80, 20);
                result_amounts.add(ramount);
                result_panel.add(ramount);
            }

            JLabel rtender = new HighlightLabel(line[4], highlight);{
                Font rtender_font = new Font("Verdana", Font.PLAIN, 14);
                rtender.setForeground(col);
                rtender.setFont(rtender_font);
                rtender.setOpaque(false);
                rtender.setBounds(320, 5 + JUMP*i, 100, 20);
                result_tenders.add(rtender);
                result_panel.add(rtender);
            }

            JLabel rtick_name = new HighlightLabel(line[5], highlight);{
                Font rtick_name_font = new Font("Verdana", Font.BOLD, 14);
                rtick_name.setForeground(col);
                rtick_name.setFont(rtick_name_font);
                rtick_name.setOpaque(false);
                rtick_name.setBounds(420, 5 + JUMP*i, 200, 20);
                result_ticket_names.add(rtick_name);
                result_panel.add(rtick_name);
            }

            JLabel rname = new HighlightLabel(line[6], highlight);{
                Font rname_font = new Font("Verdana", Font.PLAIN, 14);
                rname.setForeground(col);
                rname.setFont(rname_font);
                rname.setOpaque(false);
                rname.setBounds(610, 5 + JUMP*i, 170, 20);
                result_names.add(rname);
                result_panel.add(rname);
            }
        }
    }

    /** Handles the pressing of a button, or selecting of a button **/
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Both cancel and done send CANCEL, so either one disposes the frame.
        if (e.getActionCommand().equals("CANCEL")) // Close the window
        {
            frame.dispose();
        }
        else if (e.getActionCommand().equals("LAST_TRANSACTION"))
        {
        	// Search controls are hidden before results are shown because some result controls sit
        	// in the same places. ShowResults(true) runs before BuildResults so that its clearing
        	// does not erase the new rows.
        	ShowSearch(false);
        	ShowResults(true);
        	// Only the reference number is set, taken from the stored LAST_RREF preference; every
        	// other search value is an empty string.
        	BuildResults("", Kiosk.DATABASE_MARSHALL.GetPreference("LAST_RREF"), "", "", "", "", "", "");
        } 
        else if (e.getActionCommand().equals("FIND")) // Do searching stuff
        {
            ShowSearch(false);
            ShowResults(true);
            // With the initial empty tender entry selected, this passes "" as the tender.
            BuildResults(seller.getText(), rref.getText(), code.getText(), given.getText(), surname.getText(),
            			(String) tender.getSelectedItem(), first_4.getText(), last_4.getText());
        }
        else if (e.getActionCommand().equals("EMAIL"))
        {
            ShowSearch(false);
            ShowResults(true);
            
            System.out.print("EMAIL to be sent request: ");
            System.out.print("rref.getText()=");
            System.out.println(rref.getText());
        }
        else if (e.getActionCommand().equals("PRINT")) // Do printing stuff
        {
            // The TreeSet drops duplicate reference numbers, so several checked tickets from one
            // sale print one receipt. It also sorts them as strings, so "105" comes before "98".
            TreeSet<String> set = new TreeSet<String>();

            for (int i = 0; i < result_check_boxes.size(); i++)
                if (result_check_boxes.get(i).isSelected())
                {
                    // Part 1 of the box name is the reference number stored by BuildResults.
                    String[] line = result_check_boxes.get(i).getName().split("\t");
                    set.add(line[1]);
                }

            Vector<String> set_v = new Vector<String>(set);
            for (int i = 0; i < set_v.size(); i++)
            {
                // Long.parseLong throws on any reference number that is not a plain integer. The
                // receipt gets the same second argument, 1, on every print.
                Receipt receipt = new Receipt(Long.parseLong(set_v.get(i)), 1);
                receipt.print();
            }

            // The count drops by the number of distinct receipts printed, not by the number of
            // checked boxes. Checking three rows from two sales lowers it by 2, and with nothing
            // checked it is called with 0.
            Kiosk.DATABASE_MARSHALL.DecrementTicketCount(set.size());
        }
        else if (e.getActionCommand().equals("SEARCH_AGAIN")) // Go back to search screen
        {
            // Old rows stay in result_panel until the next ShowResults(true) clears them.
            ShowResults(false);
            ShowSearch(true);
        }
        else if (e.getActionCommand().equals("REFUND")) // Do refunding stuff
        {
            // Unlike PRINT, this collects part 0, the key, and keeps every checked row in list
            // order without removing duplicates.
            Vector<String> codes = new Vector<String>();
            for (int i = 0; i < result_check_boxes.size(); i++)
            {
                if (result_check_boxes.get(i).isSelected())
                {
                    String[] line = result_check_boxes.get(i).getName().split("\t");
                    codes.add(line[0]);
                }
            }

            // An empty selection never reaches Interaction.Refund. A local failure message is
            // shown instead.
            if (codes.size() <= 0)
            {
                ShowSearch(false);
                ShowResults(false);
                ShowMessage(true, "Failed", "You did not select any tickets to refund.");
            }
            else
            {
                ShowSearch(false);
                ShowResults(false);
                // Only the first character of the selected reason is sent, so an entry starting
                // with "A" sends "A". A reason must be selected, and the reply must contain a tab,
                // because both ret[0] and ret[1] are read.
                String[] ret = Interaction.Refund(codes,
                			((String)(reason.getSelectedItem())).substring(0, 1)
                		).split("\t");
                // The reply's first field follows "Refund Status: " as the headline, and its
                // second field becomes the centered description.
                ShowMessage(true, ret[0], ret[1]);
            }
        }
    }

    /**
     * Static images load once, when the class loads and before any History is built, so
     * CreateScreen can use them even though they are declared last. The paths are relative, so
     * they resolve against the working directory.
     */
    private static final ImageIcon bg_history = new ImageIcon("G/BG_History.png");

    /**
     * Each button has three images: normal (01), rollover (02) and pressed (03). The normal image
     * is also set as the selected icon.
     */
    private static final ImageIcon but_cancel_01 = new ImageIcon("G/But_H_Cancel_01.png");
    private static final ImageIcon but_cancel_02 = new ImageIcon("G/But_H_Cancel_02.png");
    private static final ImageIcon but_cancel_03 = new ImageIcon("G/But_H_Cancel_03.png");

    private static final ImageIcon but_last_trans_01 = new ImageIcon("G/But_H_Last_Trans_01.png");
    private static final ImageIcon but_last_trans_02 = new ImageIcon("G/But_H_Last_Trans_02.png");
    private static final ImageIcon but_last_trans_03 = new ImageIcon("G/But_H_Last_Trans_03.png");

    private static final ImageIcon but_find_01 = new ImageIcon("G/But_H_Find_01.png");
    private static final ImageIcon but_find_02 = new ImageIcon("G/But_H_Find_02.png");
    private static final ImageIcon but_find_03 = new ImageIcon("G/But_H_Find_03.png");

    private static final ImageIcon but_email_01 = new ImageIcon("G/But_H_Email_01.png");
    private static final ImageIcon but_email_02 = new ImageIcon("G/But_H_Email_02.png");
    private static final ImageIcon but_email_03 = new ImageIcon("G/But_H_Email_03.png");

    private static final ImageIcon but_print_01 = new ImageIcon("G/But_H_Print_Receipt_01.png");
    private static final ImageIcon but_print_02 = new ImageIcon("G/But_H_Print_Receipt_02.png");
    private static final ImageIcon but_print_03 = new ImageIcon("G/But_H_Print_Receipt_03.png");

    private static final ImageIcon but_search_again_01 = new ImageIcon("G/But_H_Seach_Again_01.png");
    private static final ImageIcon but_search_again_02 = new ImageIcon("G/But_H_Seach_Again_02.png");
    private static final ImageIcon but_search_again_03 = new ImageIcon("G/But_H_Seach_Again_03.png");

    private static final ImageIcon but_refund_01 = new ImageIcon("G/But_H_Refund_01.png");
    private static final ImageIcon but_refund_02 = new ImageIcon("G/But_H_Refund_02.png");
    private static final ImageIcon but_refund_03 = new ImageIcon("G/But_H_Refund_03.png");

    private static final ImageIcon but_done_01 = new ImageIcon("G/But_H_Done_01.png");
    private static final ImageIcon but_done_02 = new ImageIcon("G/But_H_Done_02.png");
    private static final ImageIcon but_done_03 = new ImageIcon("G/But_H_Done_03.png");

    private static final ImageIcon field_seller = new ImageIcon("G/Field_H_Seller.png");
    /**
     * The reference and bar code fields share one image file, as do the first and last name
     * fields, so each pair has the same size.
     */
    private static final ImageIcon field_rref = new ImageIcon("G/Field_H_Ref_and_BarCode.png");
    private static final ImageIcon field_code = new ImageIcon("G/Field_H_Ref_and_BarCode.png");
    private static final ImageIcon field_given = new ImageIcon("G/Field_H_FirstN_and_LastN.png");
    private static final ImageIcon field_surname = new ImageIcon("G/Field_H_FirstN_and_LastN.png");
    private static final ImageIcon field_cardnum = new ImageIcon("G/Field_H_Credit_Card.png");

    /**
     * Arrow images for the reason combo box, used by the createArrowButton override in
     * CreateScreen.
     */
    private static final ImageIcon but_sel_box_01 = new ImageIcon("G/Sel_box_01.png");
    private static final ImageIcon but_sel_box_02 = new ImageIcon("G/Sel_box_02.png");
    private static final ImageIcon but_sel_box_03 = new ImageIcon("G/Sel_box_03.png");

}
