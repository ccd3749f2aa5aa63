/*
 * Shows a log of messages in a read-only styled text pane, with a vertical scroll bar always
 * visible. jbInit builds the layout and four attribute sets. append adds one "source: text" line
 * in the chosen style, and clear empties the log. Closing only hides the frame, so the log
 * survives and the frame can be shown again.
 */
package fred;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

public class Messages
    extends JInternalFrame {

    /**
     * Styles by index: 2 is the base Arial 12 bold, 0 adds italic orange, 1 yellow, and 3 the
     * colour (164, 0, 82). The array is allocated again in jbInit.
     */
    SimpleAttributeSet[] attrs = new SimpleAttributeSet[4];
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextPane jTextPane1 = new JTextPane();

    public Messages() {
        super("Messages", true, true, true, false);
        setSize(300, 100);
        setLocation(100, 100);
        try {
            // Any exception from jbInit is only printed, so the frame is still created even if the
            // layout or styles are incomplete.
            jbInit();
        }
        catch (Exception e) {
            System.out.println("Error loading messages window:");
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setTitle("Messages");
        this.setMinimumSize(new Dimension(50, 50));
        this.setPreferredSize(new Dimension(456, 60));
        jScrollPane1.setMinimumSize(new Dimension(50, 21));
        jScrollPane1.setPreferredSize(new Dimension(400, 35));
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                                VERTICAL_SCROLLBAR_ALWAYS);
        jTextPane1.setBackground(new Color(100, 100, 250));
        jTextPane1.setPreferredSize(new Dimension(7, 30));
        jTextPane1.setToolTipText("");
        jTextPane1.setVerifyInputWhenFocusTarget(false);
        jTextPane1.setEditable(false);
        jTextPane1.setText("Dam");
        jTextPane1.setEditorKit(new StyledEditorKit());
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTextPane1, null);
        attrs = new SimpleAttributeSet[4];
        attrs[2] = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs[2], "Arial");
        StyleConstants.setFontSize(attrs[2], 12);
        StyleConstants.setBold(attrs[2], true);
        // Each derived set is built from a copy of attrs[2], taking its font, size and bold before
        // adding its own colour or italic.
        attrs[0] = new SimpleAttributeSet(attrs[2]);
        StyleConstants.setItalic(attrs[0], true);
        StyleConstants.setForeground(attrs[0], Color.orange);
        attrs[1] = new SimpleAttributeSet(attrs[2]);
        StyleConstants.setForeground(attrs[1], Color.yellow);
        attrs[3] = new SimpleAttributeSet(attrs[2]);
        StyleConstants.setForeground(attrs[3], new Color(164, 0, 82));
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public void clear() {
        jTextPane1.setText("");
    }

    public void append(String source, String text, int attr) {
        // An out-of-range index falls back to style 0; for example, attr 7 uses attrs[0].
        if (attr<0 || attr>3) attr = 0;
        try {
            jTextPane1.getStyledDocument().insertString(jTextPane1.
                getStyledDocument().
                getLength(), //Position
                source+(!"".equals(source) ? ": " : "")+text+"\n",
                attrs[attr]);
        }
        catch (BadLocationException ble) {
            System.err.println("Couldn't insert text.");
        }
    }

    public static void main(String[] args) {

        Messages mess = new Messages();
        mess.setSize(300, 200);

        JFrame f = new JFrame("Fred - Main Frame");
        f.setName("Fred");
        f.setSize(500, 450);
        f.getContentPane().setLayout(null);
        f.setLocation(50, 50);
        f.setVisible(true);
        f.getContentPane().add(mess);
        mess.setVisible(true);
        // The demo writes one line in each of the four styles.
        mess.append("Fred", "styl zerowy - nieokreslony",2);
        mess.append("Fred", "styl pierwszy - komunikat",1);
        mess.append("Fred", "styl drugi - warning", 0);
        mess.append("Fred", "styl trzeci - error",3);
    }

    protected void finalize()
        throws Throwable {
			System.out.println("Finalizing messages window");
        this.getContentPane().removeAll();
        attrs = null;
        jScrollPane1 = null;
        jTextPane1 = null;
        super.finalize();
    }

}
