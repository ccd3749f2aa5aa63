/*
 * Shows the bundled HTML help in a resizable internal frame. The constructor loads html/index.html
 * from the system class path into a read-only editor pane inside a scroll pane. It sizes the frame
 * to the screen less 300 pixels each way and centres it. Clicked links go through the listener
 * from createHyperLinkListener: frame-target links are handed to the HTML document and recorded in
 * History, and other links replace the page. main hosts the frame in a plain JFrame so it can be
 * viewed on its own.
 */
package fred;

import jGDK.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class Help
    extends JInternalFrame {

    JEditorPane html;
    /**
     * History holds visited URL strings; ppos is the current index and pcount the last used index,
     * both -1 before any navigation.
     */
    Vector History = new Vector();
    int pcount = -1;
    int ppos = -1;

    public Help() {

        setIconifiable(false);
        setMaximizable(true);
        setResizable(true);
        setClosable(true);

        JScrollPane scroller = new JScrollPane();

        URL url;
        try {
            String filename = "html/index.html";
            url = ClassLoader.getSystemResource(filename);
            String path = null;
            // If the resource is missing, html stays null and the scroller is left empty, but the
            // frame is still built and shown.
            if (url != null) {
                html = new JEditorPane(url);
                html.setEditable(false);

                html.addHyperlinkListener(createHyperLinkListener());
                html.setSize(300, 100);

                scroller.getViewport().add(html);

            }
        } catch (MalformedURLException e) {
            System.out.println("Malformed URL: " + e);
        } catch (IOException e) {
            System.out.println("IOException: " + e);
        }

        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        int cx = (int) screensize.getWidth();
        int cy = (int) screensize.getHeight();

        // Example: on a 1280x1024 screen the frame is set to 980x724.
        int x = cx - 300;
        int y = cy - 300;
        setTitle("Fred 2.1 " + I18N.getMessage("Help"));
        setSize(x, y);

        // The scroller's preferred size copies the frame size, so the pack call below keeps
        // roughly that size.
        scroller.setPreferredSize(
            new Dimension(getSize().width, getSize().height));
        getContentPane().setLayout(new BorderLayout());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(scroller, BorderLayout.CENTER);

        pack();

        // With the example above this places the frame at (150, 150); the division is already
        // integer before rounding.
        setLocation(Math.round((cx - x) / 2), Math.round((cy - y) / 2));

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    }


    public HyperlinkListener createHyperLinkListener() {
        return new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    if (e instanceof HTMLFrameHyperlinkEvent) {
                        ( (HTMLDocument) html.getDocument()).
                            processHTMLFrameHyperlinkEvent(
                            (HTMLFrameHyperlinkEvent) e);
                        // If pcount is ahead of ppos, pcount is first pulled back to ppos. Both
                        // then advance, and the URL is inserted right after the current position;
                        // Vector.add(index, …) shifts any later entries rather than replacing
                        // them.
                        if (pcount > ppos)
                            pcount = ppos;
                        ppos++;
                        pcount++;
                        History.add(ppos, e.getURL().toString());

                    }
                    else {
                        try {
                            // Non-frame links load straight into the pane; if loading fails, the
                            // error is printed and the current page stays.
                            html.setPage(e.getURL());
                        }
                        catch (IOException ioe) {
                            System.out.println("IOE: " + ioe);
                        }
                    }
                }
            }
        };
    }

    public static void main(String[] s) {
        Help h = new Help();
        JFrame f = new JFrame("Fred - Main this");
        f.setSize(h.getSize().width + 10, h.getSize().height + 30);
        f.getContentPane().setLayout(null);
        f.setLocation(50, 20);
        f.setVisible(true);
        f.getContentPane().add(h);
        h.show();
        try {
            h.setMaximum(true);
        }
        catch (PropertyVetoException ex) {
            System.out.println("Cannot resize the window");
        }

    }

}
