/*
 * Drives the creature download dialog end to end against a local GenotypePool HTTP server that
 * serves pool pages from a folder and is installed as the JVM's HTTP proxy. The main frame is
 * started on the Swing event thread, the dialog is found among the open windows, and waitFor polls
 * until each asynchronous download has filled the lists, table, preview or editor. The class-level
 * setup and teardown share the static pool, and teardown disposes every window the run left open.
 */
package fred;

import static org.junit.Assert.*;

import genepool.GenotypePool;

import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** URLGens against the genotype pool stand-in, reached as the program reaches the site. */
public class URLGensTest {

    static GenotypePool pool;

    @BeforeClass
    public static void startPool() throws Exception {
        // Port 0 lets the system pick a free port, which pool.port() then reads back for the proxy
        // setting.
        pool = new GenotypePool(new File("stubs/genepool/pools"), 0);
        // With these properties, HTTP requests routed through the default proxy go to the local
        // server, which answers any host and path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + pool.port());
    }

    @AfterClass
    public static void stopPool() {
        pool.stop();
        // Clearing the properties after stopping keeps later code in the same JVM from using a
        // proxy that is no longer running.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Disposing the windows lets the JVM exit once the tests end.
        for (Window w : Window.getWindows()) w.dispose();
    }

    /**
     * Checks up to 200 times at 50 ms, about ten seconds, and returns as soon as the condition
     * holds; the final assert fails with the given text on a timeout.
     */
    static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (int a = 0; a < 200 && !done.getAsBoolean(); a++)
            Thread.sleep(50);
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void downloadListsPoolsAndCreaturesAndTakesOneIntoTheEditor() throws Exception {
        // One-element arrays let the lambdas hand results back, since captured locals must be
        // effectively final.
        MainFrame[] main = {null};
        // invokeAndWait builds the frame on the event thread and guarantees main[0] is set before
        // the next step; checked exceptions are wrapped because Runnable cannot throw them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                main[0] = MainFrame.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // invokeLater returns at once, so the test thread does not wait on download() and instead
        // finds the dialog by scanning the windows.
        SwingUtilities.invokeLater(() -> main[0].download());
        URLGens[] dialog = {null};
        waitFor("the download window", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof URLGens && w.isShowing()) dialog[0] = (URLGens) w;
            return dialog[0] != null;
        });
        URLGens u = dialog[0];
        // Both checks are needed: the list size alone could be reached while downloading is still
        // true.
        waitFor("the pools", () -> u.jList1.getModel().getSize() == 2 && !u.downloading);
        assertEquals("Walkers (2)", u.jList1.getModel().getElementAt(0));

        SwingUtilities.invokeAndWait(() -> u.jList1.setSelectedIndex(0));
        waitFor("the creatures", () -> u.jTable1.getRowCount() == 2 && !u.downloading);
        assertEquals("velocity", u.jTable1.getColumnName(4));
        assertEquals("Biped", u.jTable1.getValueAt(0, 0));
        assertEquals("0.0071", u.jTable1.getValueAt(0, 4));

        // choosing another creature while the first one still downloads: both downloads' timers stop
        javax.swing.Timer[] timers = {null};
        // Both selections run in one event-thread task, so the first download's timer is captured
        // before the second selection replaces u.timer.
        SwingUtilities.invokeAndWait(() -> {
            u.jTable1.setRowSelectionInterval(0, 0);
            timers[0] = u.timer;
            u.jTable1.setRowSelectionInterval(1, 1);
        });
        waitFor("both timers to stop", () -> !timers[0].isRunning() && !u.timer.isRunning());
        assertEquals("Quadruped", u.fram.name);

        // The first toggle sorts column 0 ascending and the second descending, so row 0 moves from
        // Biped to Quadruped.
        SwingUtilities.invokeAndWait(() -> {
            u.jTable1.getRowSorter().toggleSortOrder(0);
            u.jTable1.getRowSorter().toggleSortOrder(0);
            u.jTable1.setRowSelectionInterval(0, 0);
        });
        waitFor("the preview", () -> u.fram.getPartCount() == 7 && !u.downloading);
        assertEquals("Quadruped", u.fram.name);

        SwingUtilities.invokeAndWait(() -> u.jBEdit.doClick());
        waitFor("the editor", () -> main[0].framstick != null && main[0].editor != null && main[0].editor.isShowing());
        assertEquals("Quadruped", main[0].framstick.name);
        assertEquals("Ann Walker", main[0].framstick.author);
        assertEquals("Four legs on a long back\n\nNotes:\nWalks straight", main[0].framstick.info);
        assertEquals(7, main[0].framstick.getPartCount());
        assertEquals(3, main[0].framstick.getNeuroCount());

        // Stop while the pools list still downloads leaves an empty table
        URLGens[] stopped = {null};
        // Stop is clicked in the same event-thread task that constructs the dialog, right after
        // its pools download begins.
        SwingUtilities.invokeAndWait(() -> {
            stopped[0] = new URLGens(main[0].framstick);
            stopped[0].jBStop.doClick();
        });
        assertFalse(stopped[0].downloading);
        assertEquals(0, stopped[0].jTable1.getRowCount());
    }
}
