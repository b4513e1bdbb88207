/*
 * An image-backed text field whose document filter strips every non-digit, caps the length at a
 * maximum, and moves focus to a following field once the field is full.
 */
import java.awt.Image;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class LimitDigitField extends ImageTextField {

public LimitDigitField(Image im, int maxDigits, JTextField nextField) {
	super(im);
	max = maxDigits;
	next = nextField;
	((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
		@Override public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
			replace(fb, offset, 0, text, attr);
		}

		@Override public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException {
			String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
			// Room left once the replaced span is removed; e.g. max 4, length 3, replacing 1
			// character leaves 4 - (3 - 1) = 2.
			int room = max - (fb.getDocument().getLength() - length);
			if (digits.length() > room)
				digits = digits.substring(0, Math.max(room, 0));
			super.replace(fb, offset, length, digits, attr);
			// Focus moves whenever the document is full, even when this edit was trimmed to
			// nothing.
			if (next != null && fb.getDocument().getLength() >= max)
				next.requestFocusInWindow();
		}
	});
}

private int max;
private JTextField next;


}
