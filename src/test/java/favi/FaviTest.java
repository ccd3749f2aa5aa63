/*
 * Drives the favi viewer through its applet parameters, its Tazo view of parts and joints, and its
 * Symbol view of the neural network, using synthetic mouse and action events, and then checks the
 * Framstick model after each step. Every test runs on the event thread through the onEdt rule.
 * Each test opens its frame with favi(), and close() disposes that frame and puts I18N back to
 * English, so a language chosen in one test does not carry into the next. Hit tests depend on
 * paint(), because pixelOf and neuronAt read where objects were placed at the last paint.
 * framstick() builds a model with no window at all, which lets Tazo and Symbol be tested on their
 * own.
 */
package favi;

import static org.junit.Assert.*;

import appletviewer.AppletViewer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import jGDK.Framstick;
import jGDK.I18N;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

public class FaviTest {

    /**
     * Written with ~ where line breaks go. It has three parts, two joints, three neurons and two
     * connections. framstick() turns each ~ into \n, and the editor text checked in the first test
     * shows that the viewer reads it the same way.
     */
    static final String GENOTYPE = "//0~p:~p:1~p:1,1~j:0,1~j:1,2~n:0,d=N~n:1,d=@~n:p=1,d=G~c:0,1,0.5~c:1,0";

    JFrame frame;

    /** Runs each test on the event thread, where the program's own work on its windows runs. */
    public static TestRule onEdt() {
        // Runs the test body with invokeAndWait, so the test thread blocks until the body is done.
        // Any Throwable is kept in a one-slot array, because the lambda cannot assign a local
        // variable. It is then rethrown on the test thread, so JUnit reports the original failure
        // and not a wrapped one. MainFrameTest uses this rule too.
        return (base, description) -> new Statement() {
            public void evaluate() throws Throwable {
                Throwable[] thrown = {null};
                javax.swing.SwingUtilities.invokeAndWait(() -> {
                    try {
                        base.evaluate();
                    } catch (Throwable t) {
                        thrown[0] = t;
                    }
                });
                if (thrown[0] != null) throw thrown[0];
            }
        };
    }

    @Rule
    public TestRule edt = onEdt();

    @After
    public void close() {
        if (frame != null) frame.dispose();
        // I18N keeps its bundle in a static field, so a test that switched to Polish or another
        // language would otherwise leave that language for the tests after it.
        new I18N("en", "US");
    }

    Favi favi(String... params) throws Exception {
        // Slot 0 of the array stays null, and the given parameters start at index 1 of what
        // AppletViewer.show receives.
        String[] args = new String[params.length + 1];
        System.arraycopy(params, 0, args, 1, params.length);
        frame = AppletViewer.show("favi.Favi", args, 800, 600);
        return (Favi) frame.getContentPane().getComponent(0);
    }

    /** Paints the view once, as the screen would, so its scene knows what is drawn where. */
    public static void paint(Component c) {
        // BufferedImage throws when the width or height is zero. A view must therefore be sized,
        // either by its frame or by setSize, before it is painted here.
        c.paint(new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    /** A pixel where the named object was drawn at the last paint. */
    public static int[] pixelOf(Tazo t, String name) {
        // Scans row by row, skips the lowest 22 rows, and returns the first pixel whose scene
        // object has that exact name. fail throws, so the return after it is never reached.
        for (int y = 0; y < t.getHeight() - 22; y++)
            for (int x = 0; x < t.getWidth(); x++)
                if (t.scene.identifyObjectAt(x, y) != null && t.scene.identifyObjectAt(x, y).name.equals(name))
                    return new int[] {x, y};
        fail(name + " is not drawn");
        return null;
    }

    /** A point inside the cell of that neuron in the network view. */
    public static int[] neuronAt(Symbol s, int neuron) {
        paint(s);
        // Samples every fourth pixel. showProperties gives null off a cell, and the neuron number
        // in slot 0 on one. Because the scan runs top to bottom, the first hit lies at the cell's
        // upper-left edge, and moving 8 pixels right and down lands inside the cell.
        for (int y = 0; y < s.getHeight(); y += 4)
            for (int x = 0; x < s.getWidth(); x += 4)
                if (String.valueOf(neuron).equals(s.showProperties(x, y) == null ? null : s.showProperties(x, y)[0]))
                    return new int[] {x + 8, y + 8};
        fail("neuron " + neuron + " is not drawn");
        return null;
    }

    static void press(Component c, int[] at, int modifiers) {
        // Calls mousePressed directly and skips dispatchEvent, so the component must itself
        // implement MouseListener or the cast fails. MainFrameTest.press dispatches instead.
        MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, modifiers, at[0], at[1], 1, false);
        ((java.awt.event.MouseListener) c).mousePressed(e);
    }

    public static void click(Tazo t, String name) {
        paint(t);
        press(t, pixelOf(t, name), MouseEvent.BUTTON1_MASK);
    }

    @Test
    public void showsTheGenotypeParameterWithItsMenus() throws Exception {
        Favi f = favi("genotype=" + GENOTYPE, "name=Worm", "author=Ann");
        assertEquals(3, f.fram.getPartCount());
        assertEquals("Worm", f.fram.name);
        assertTrue(f.tazo.getWidth() > f.symbol.getWidth());
        assertEquals(3, f.jMB.getMenuCount());
        f.actionPerformed(new ActionEvent(f.infoMenu, 0, ""));
        assertTrue(f.infoFrame.isVisible());
        assertTrue(f.jTP.getText().contains("Ann"));
        f.actionPerformed(new ActionEvent(f.aboutMenu, 0, ""));
        assertTrue(((JTextPane) f.aboutFrame.getContentPane().getComponent(0)).getText().contains("DB_URL"));
        // Swing names the document's edits in the language of its locale
        java.util.Locale locale = javax.swing.UIManager.getLookAndFeelDefaults().getDefaultLocale();
        javax.swing.UIManager.getLookAndFeelDefaults().setDefaultLocale(java.util.Locale.GERMAN);
        try {
            f.actionPerformed(new ActionEvent(f.jMB.getComponent(1), 0, "geno"));
        } finally {
            javax.swing.UIManager.getLookAndFeelDefaults().setDefaultLocale(locale);
        }
        assertTrue(f.editor.isVisible());
        assertTrue(f.editor.doc.getText(0, f.editor.doc.getLength()).startsWith("//0\np:\np:1"));
        // Opening the editor leaves exactly one entry in its undo buffer.
        assertEquals(1, f.editor.undoBuffer.size());
        f.infoFrame.dispose();
        f.aboutFrame.dispose();
        f.editor.dispose();
    }

    @Test
    public void showsTheCreatureOfAPoolPage() throws Exception {
        // The pool server is stopped as soon as favi() returns, because the page is fetched while
        // the viewer starts up. The values checked below come from that one fetch.
        genepool.GenotypePool pool = new genepool.GenotypePool(new File("stubs/genepool/pools"), 0);
        Favi f = favi("DB_URL=http://127.0.0.1:" + pool.port() + "/fec/www/index.php?PAGE=genotype&POOL=2_swimmers&ID=snake.gen");
        pool.stop();
        assertEquals("Snake", f.fram.name);
        assertEquals("Cleo Wave", f.fram.author);
        assertEquals("A chain that bends in waves", f.fram.info);
        assertEquals(4, f.fram.getPartCount());
        assertEquals(5, f.fram.getNeuroCount());
        // an address that is no URL falls back to the genotype parameter
        frame.dispose();
        f = favi("DB_URL=http://[oops", "genotype=" + GENOTYPE);
        assertEquals(3, f.fram.getPartCount());
        assertTrue(f.jTP.getText().contains(I18N.getMessage("DownloadFile")));
    }

    @Test
    public void saysThereIsNoCreatureAndSpeaksTheChosenLanguage() throws Exception {
        // With no genotype there is no view. Since language=pl is in force, both the label and the
        // menu text come from the Polish bundle.
        Favi f = favi("language=pl");
        assertNull(f.tazo);
        assertEquals(I18N.getMessage("DownloadFile"), ((JLabel) f.jSP1.getComponent(f.jSP1.getComponentCount() - 1)).getText());
        assertEquals("Informacje", f.infoMenu.getText());
        frame.dispose();
        // The I18N constructor throws MissingResourceException for a language with no bundle. The
        // viewer then reports this in English.
        assertTrue(favi("language=xx").jTP.getText().contains("There was no language file"));
    }

    @Test
    public void buttonOpensTheCreatureInItsOwnWindow() throws Exception {
        // With a button parameter, no view exists until the button is pushed. The view then opens
        // in a separate frame whose title ends with the creature's name.
        Favi f = favi("button=Show", "genotype=" + GENOTYPE);
        assertNull(f.tazo);
        f.actionPerformed(new ActionEvent(f.pushIt, 0, "Show"));
        assertNotNull(f.tazo);
        JFrame own = (JFrame) javax.swing.SwingUtilities.getWindowAncestor(f.tazo);
        assertTrue(own.getTitle().endsWith(f.fram.name));
        own.dispose();
    }

    @Test
    public void clickMarksAPartOrJointAndDragAndWheelTurnAndZoom() throws Exception {
        Favi f = favi("genotype=" + GENOTYPE);
        Tazo t = f.tazo;
        // Marking part 1 weakly selects joint 0, which joins parts 0 and 1. Neurons n1 and n2 hang
        // on part 1. Clicking joint 1 afterwards drops the strong mark on part 1.
        click(t, "Part1____");
        assertTrue(f.fram.elementStrongSelected("p", 1));
        assertTrue(f.fram.elementWeakSelected("j", 0));
        assertTrue(t.description1, t.description1.startsWith("Part1: m=1.0"));
        assertEquals("Neurons: n1, n2, ", t.description2);
        click(t, "Joint1__");
        assertFalse(f.fram.elementStrongSelected("p", 1));
        assertTrue(f.fram.elementStrongSelected("j", 1));

        int[] before = pixelOf(t, "Part2____");
        // A drag 40 pixels right of the last pointer position turns the view, so part 2 is drawn
        // at a different x. One wheel notch of -1 raises view by 2.
        t.mouseDragged(new MouseEvent(t, MouseEvent.MOUSE_DRAGGED, 0, 0, t.oldx + 40, t.oldy, 1, false));
        paint(t);
        assertNotEquals(before[0], pixelOf(t, "Part2____")[0]);
        float view = t.view;
        t.dispatchEvent(new MouseWheelEvent(t, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(view + 2, t.view, 0.001);
    }

    @Test
    public void clickMarksANeuronInTheNetwork() throws Exception {
        Favi f = favi("genotype=" + GENOTYPE);
        Symbol s = f.symbol;
        int[] at = neuronAt(s, 1);
        press(s, at, MouseEvent.BUTTON1_MASK);
        assertTrue(f.fram.elementStrongSelected("n", 1));
        assertEquals(1, s.markedNeuron);
        // Worked example from GENOTYPE: c:1,0 gives neuron 1 an input from neuron 0 with the
        // default weight 1.0, and c:0,1,0.5 feeds neuron 1 into neuron 0 with weight 0.5.
        assertEquals("In : 0(w=1.0), ", s.description1);
        assertEquals("Out: 0(w=0.5), ", s.description2);
        assertArrayEquals(new String[] {"1", "n"}, s.showProperties(at[0], at[1]));
    }

    static Framstick framstick(String genotype) throws Exception {
        // The Library is read once and the same instance is given to Framstick, GenotypeParser and
        // Symbol before rebuildModel parses the genotype.
        new jGDK.ErrManager();
        jGDK.Library l = new jGDK.Library();
        Framstick.library = l;
        jGDK.GenotypeParser.library = l;
        Symbol.library = l;
        Framstick f = new Framstick();
        f.genotype = genotype.replace('~', '\n');
        f.rebuildModel();
        return f;
    }

    @Test
    public void tazoAddsAJointDeletesAndUndoes() throws Exception {
        Framstick fram = framstick(GENOTYPE);
        Tazo t = new Tazo(fram);
        t.setSize(400, 400);
        // With nothing marked, DeleteElem removes nothing, and AddJoint only reports
        // PartNotMarked. After part 0 is marked, AddJoint waits for a second part, and clicking
        // part 2 creates joint 2 from part 0 to part 2.
        t.DeleteElem();
        assertEquals(3, fram.getPartCount());
        t.AddJoint();
        assertEquals(I18N.getMessage("PartNotMarked"), t.description1);
        click(t, "Part0____");
        t.AddJoint();
        assertTrue(t.addingJoint);
        click(t, "Part2____");
        assertEquals(3, fram.getJointCount());
        assertEquals(new Integer(2), fram.getJointProp(2, "p2"));
        assertTrue(fram.elementStrongSelected("j", 2));

        // Deleting part 1 also removes joints 0 and 1, because both touch it, and neurons n1 and
        // n2, which hang on it. What remains is 2 parts, the new joint and 1 neuron.
        click(t, "Part1____");
        t.DeleteElem();
        assertEquals(2, fram.getPartCount());
        assertEquals(1, fram.getJointCount());
        assertEquals(1, fram.getNeuroCount());
        t.Undo();
        assertEquals(3, fram.getPartCount());
        t.Redo();
        assertEquals(2, fram.getPartCount());

        // the last part stays
        Framstick one = framstick("//0~p:");
        Tazo t1 = new Tazo(one);
        t1.setSize(300, 300);
        click(t1, "Part0____");
        t1.DeleteElem();
        assertEquals(1, one.getPartCount());
        assertEquals(I18N.getMessage("DelLastP"), t1.description1);
    }

    @Test
    public void symbolPlacesAddsConnectsAndDeletesNeurons() throws Exception {
        // Without c:1,0 only connection 0 remains, so a connection added later gets index 1.
        Framstick fram = framstick(GENOTYPE.replace("~c:1,0", ""));
        Symbol s = new Symbol(fram);
        s.setSize(400, 400);
        // automatic placement puts an input one column left of its receiver
        assertEquals(((Float) fram.getNeuroProp(0, "x")).floatValue() - 1, ((Float) fram.getNeuroProp(1, "x")).floatValue(), 0);
        // Manual placing puts neuron 1 at column 0, row 1.
        s.changePlacingMethod();
        assertEquals(new Float(0), fram.getNeuroProp(1, "x"));
        assertEquals(new Float(1), fram.getNeuroProp(1, "y"));

        s.symbolAddNeuron("Sin");
        assertEquals(4, fram.getNeuroCount());
        assertEquals("Sin", fram.getNeuroProp(3, "d"));
        s.symbolAddConnect();
        assertEquals(I18N.getMessage("notMarked"), s.description0);
        // Both cell points are found before any press. Marking neuron 3 and then connecting to
        // neuron 2 creates connection 1 with n=2 and i=3: the neuron clicked second receives, and
        // the marked neuron is its input.
        int[] n3 = neuronAt(s, 3), n2 = neuronAt(s, 2);
        press(s, n3, MouseEvent.BUTTON1_MASK);
        s.symbolAddConnect();
        press(s, n2, MouseEvent.BUTTON1_MASK);
        assertEquals(I18N.getMessage("connAdded"), s.description0);
        assertEquals(new Integer(2), fram.getConnProp(1, "n"));
        assertEquals(new Integer(3), fram.getConnProp(1, "i"));

        // Deleting neuron 3 also drops connection 1, which referred to it. After undo and redo, a
        // second delete with nothing marked only reports markDel.
        press(s, n3, MouseEvent.BUTTON1_MASK);
        s.symbolDelNeuron();
        assertEquals(3, fram.getNeuroCount());
        assertEquals(1, fram.getConnCount());
        s.symbolUndo();
        assertEquals(4, fram.getNeuroCount());
        s.symbolRedo();
        assertEquals(3, fram.getNeuroCount());
        s.symbolDelNeuron();
        assertEquals(I18N.getMessage("markDel"), s.description0);
    }
}
