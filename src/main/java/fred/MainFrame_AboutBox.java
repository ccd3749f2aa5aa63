/*
 * Builds the About dialog: the fred.gif picture on the left, styled text on the right and an OK
 * button at the bottom. The text is assembled from two parallel arrays, with str holding each
 * piece and sty naming the style for it. Pressing OK and closing the window both end in cancel,
 * which disposes the dialog.
 */
package fred;

import jGDK.I18N;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class MainFrame_AboutBox extends JDialog implements ActionListener {
    JButton button1 = new JButton();
    JLabel imageLabel = new JLabel();
    ImageIcon image1 = new ImageIcon();

    public MainFrame_AboutBox(Frame parent) {
        super(parent);
        // Window events must be enabled for processWindowEvent to receive WINDOW_CLOSING.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.setTitle(I18N.getMessage("About"));
        image1 = new ImageIcon(ClassLoader.getSystemResource("images/fred.gif"));

        imageLabel.setIcon(image1);
        imageLabel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));


        JTextPane tf = new JTextPane();
	// The pane is disabled so the text cannot be edited or selected; its background is matched to
	// the dialog.
	tf.setEnabled(false);
        tf.setBackground(this.getBackground());

        String[] str = {
            I18N.getMessage("FredTitle"),
            "\nCopyright (c) 2003, 2004",
            "\n\nwww.project.example\n\n"+I18N.getMessage("OpenSource")+"\n\n",
            ""+I18N.getMessage("authors")+"",
            "\nAuthor One\nAuthor Two\nAuthor Three\nAuthor Four\n\n",
            ""+I18N.getMessage("mentor")+"",
            "\nMentor One\nMentor Two\n"};

          // sty[i] names the style for str[i], so both arrays must have the same length; a shorter
          // sty would throw ArrayIndexOutOfBoundsException in the loop below.
          String[] sty = {"large","bold","regular","bold","regular","bold","regular"};

          StyledDocument doc = tf.getStyledDocument();

          Style def = StyleContext.getDefaultStyleContext().
                              getStyle(StyleContext.DEFAULT_STYLE);

          // regular derives from the default style, and bold and large derive from regular. The
          // font family is set on def, their common parent, so all three styles inherit SansSerif.
          Style regular = doc.addStyle("regular", def);
          StyleConstants.setFontFamily(def, "SansSerif");

          Style s = doc.addStyle("bold", regular);
          StyleConstants.setBold(s, true);

          s = doc.addStyle("large", regular);
          StyleConstants.setFontSize(s, 24);


          try {
              // Each piece goes at the current end of the document, so pieces appear in array
              // order.
              for (int i=0;i<str.length;i++)
                   doc.insertString(doc.getLength(),str[i], doc.getStyle(sty[i]));
          } catch (BadLocationException ble) {
              System.err.println("Couldn't insert text into text pane.");
          }


        tf.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(imageLabel, BorderLayout.WEST);
        this.getContentPane().add(tf, BorderLayout.EAST);
        this.getContentPane().add(button1, BorderLayout.SOUTH);
        button1.setText("OK");
        button1.addActionListener(this);
        this.setResizable(false);
    }

    protected void processWindowEvent(WindowEvent e) {
        // Closing from the title bar takes the same path as the OK button.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

    /**
     * Close the dialog
     */
    void cancel() {
        dispose();
    }

    /**
     * Close the dialog on a button event
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == button1) {
            cancel();
        }
    }

    public static void main(String[] args) {

    I18N lang = new I18N("","");

	MainFrame_AboutBox a = new MainFrame_AboutBox(null);

	// The constructor never sets a size, so pack is needed to size the dialog to its contents.
	a.pack();

	a.show();

    }


}
