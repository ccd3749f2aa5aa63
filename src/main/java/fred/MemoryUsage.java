/*
 * Shows the JVM's free, total and maximum memory in a dialog, and offers static helpers that print
 * free and total memory to standard output. The constructor lays out a 5x2 grid and starts a
 * thread named "Clock". On each cycle, if the auto toggle is selected, the thread schedules a
 * re-show and a field refresh on the event thread. It then sleeps for the period typed in text0.
 * The Refresh button and the auto cycle both end in actionPerformed, which also prints the console
 * report. Closing the window sets running to false, so the loop ends after its current sleep.
 */
package fred;

import jGDK.I18N;

import java.awt.AWTEvent;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Displays memory usage; the optional text given to refresh
 * tells what caused the memory refresh.
 */
public class MemoryUsage
    extends JDialog
    implements Runnable, ActionListener {

    /**
     * Each dialog has its own button, which refreshes its fields.
     */
    private JButton jButton = new JButton();
    /**
     * When selected, the clock thread refreshes the fields on every cycle.
     */
    private JToggleButton jToggle = new JToggleButton(I18N.getMessage("auto"));

    private JTextField text0 = new JTextField();
    private JTextField text1 = new JTextField();
    private JTextField text2 = new JTextField();
    private JTextField text3 = new JTextField();

    /**
     * r, text and nf are static, so every dialog and every static refresh call shares them.
     */
    private static Runtime r = Runtime.getRuntime();
    /**
     * Keeps the constructor's refreshTime as the fallback for a bad sleep entry.
     */
    int old;
    static String text = "";
    static NumberFormat nf = NumberFormat.getInstance();

    MemoryUsage(int refreshTime, boolean auto) {
        // With grouping on, 12345678 shows as 12,345,678 in an English locale.
        nf.setGroupingUsed(true);
        text0.setText(String.valueOf(refreshTime));
        old = refreshTime;
        setTitle(I18N.getMessage("MemUsage"));
        jButton.setText(I18N.getMessage("Refresh"));
        jButton.addActionListener(this);
        getContentPane().setLayout(new GridLayout(5, 2));
        getContentPane().add(jToggle);
        getContentPane().add(jButton);
        getContentPane().add(new JLabel(I18N.getMessage("SleepMS")));
        getContentPane().add(text0);
        getContentPane().add(new JLabel(I18N.getMessage("FreeMem")));
        getContentPane().add(text1);
        getContentPane().add(new JLabel(I18N.getMessage("TotalMem")));
        getContentPane().add(text2);
        getContentPane().add(new JLabel(I18N.getMessage("MaxMem")));
        getContentPane().add(text3);
        text1.setEditable(false);
        text2.setEditable(false);
        text3.setEditable(false);
        pack();
        start();
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jToggle.setSelected(auto);
        show();
    }

    private Thread clockThread = null;

    public void start() {
        // The null check stops a second clock thread from being started for the same dialog.
        if (clockThread == null) { // if there exist no clockThread
            clockThread = new Thread(this, "Clock"); // create one
            clockThread.start(); //start it running
        }
    }

    /**
     * Current sleep period in milliseconds, reread from text0 on every cycle.
     */
    int i = 1000;
    /**
     * volatile so that destroy, called on the event thread, is seen by the clock thread.
     */
    volatile boolean running = true;

    public void run() { //the main run method of the Clock Thread
        while (running) { // while the Clock Thread is running
            if (jToggle.isSelected()) {
                // In auto mode the dialog is shown again on every cycle before its fields are
                // refreshed, both on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        show();
                        // The null event is harmless because actionPerformed ignores its argument.
                        actionPerformed(null);
                    }
                });
            }
            try {
                try {
                    // A non-numeric or negative entry falls back to the constructor's refreshTime
                    // and is written back into the field.
                    i = Integer.parseInt(text0.getText());
                    // Example: with refreshTime 500, entering "-5" or "abc" makes i 500 and
                    // rewrites the field to "500".
                    if (i < 0) throw new NumberFormatException();
                }
                catch (NumberFormatException nfe) {
                    i = old;
                    text0.setText(String.valueOf(i));
                }
                Thread.sleep(i);
            }
            catch (InterruptedException e) {
                System.out.println("MemoryUsage->Cannot sleep more!");
                e.printStackTrace();
            }
        }
    }

    public void destroy() {
        running = false;
    }

    /**
     * Synchronized on the class, so reports from several threads do not interleave. text is reset
     * after each report, so a label set by refresh(String) applies to one report only.
     */
    private static synchronized void showMemUsage() {
        System.out.println("**********" + text + "************");
        System.out.println(I18N.getMessage("FreeMem") +
                           nf.format(r.freeMemory()));
        System.out.println(I18N.getMessage("TotalMem") + nf.format(r.totalMemory()));
        System.out.println("**********************");
        text = "";
    }

    public static void refresh() {
        showMemUsage();
    }

    /**
     * Holds the same class lock as showMemUsage, so no other caller can change text between
     * setting the label and printing it.
     */
    public static synchronized void refresh(String t) {
        text = t;
        showMemUsage();
    }

    public void actionPerformed(ActionEvent e) {
        // The fields also show maxMemory, which the console report leaves out.
        text1.setText(String.valueOf(nf.format(r.freeMemory())));
        text2.setText(String.valueOf(nf.format(r.totalMemory())));
        text3.setText(String.valueOf(nf.format(r.maxMemory())));
        showMemUsage();
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Stops the loop; clockThread is cleared so that start() would create a fresh thread.
            destroy();
            clockThread = null;
        }
        super.processWindowEvent(e);
    }

    protected void finalize()
        throws Throwable {
        this.getContentPane().removeAll();
        clockThread = null;
        jButton = null;
        jToggle = null;
        text0 = null;
        text1 = null;
        text2 = null;
        text3 = null;
        super.finalize();
    }

}
