/*
 * Drives the fred editor's MainFrame and its body, brain, model-table, property, editor and info
 * windows. It clicks buttons by their translated labels and presses the mouse on the views. setUp
 * writes CREATURE to a temporary file and opens it in a new MainFrame. tearDown clears fileChanged
 * before closing the creature, disposes every window, resets the language to English and deletes
 * the file. The event-thread rule and the paint, pixel and click helpers come from FaviTest.
 */
package fred;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SortOrder;

import favi.FaviTest;
import jGDK.Framstick;
import jGDK.I18N;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class MainFrameTest {

    /**
     * A creature file whose multi-line values sit between ~ marks. The tests expect the CREATED BY
     * line of info to become the author, Ann, and the rest to become the info text. The genotype
     * has three parts, two joints, three neurons (one on part 0, one on part 1 and one on joint 1)
     * and two connections.
     */
    static final String CREATURE = "org:\nname:Worm\ninfo:~\nA small worm\nCREATED BY: Ann~\ngenotype:~\n//0\n"
            + "p:0,0,0\np:1,0,0\np:1,1,0\nj:0,1\nj:1,2\nn:0,d=\"N\"\nn:p=1,d=\"@:p=0.4\"\nn:j=1,d=\"G\"\nc:0,1,0.5\nc:1,2\n~\n";

    MainFrame main;
    File file;

    @Rule
    public TestRule edt = FaviTest.onEdt();

    @Before
    public void setUp() throws Exception {
        file = File.createTempFile("worm", ".fred");
        Files.writeString(file.toPath(), CREATURE);
        main = MainFrame.start();
        main.open(file);
    }

    @After
    public void tearDown() {
        main.fileChanged = false;
        if (main.framstick != null) main.jCloseFile_Action.actionPerformed(null);
        for (Window w : Window.getWindows()) w.dispose();
        new I18N("en", "US");
        file.delete();
    }

    /**
     * Searches depth first through all children. A JMenu's items live in its popup menu, not among
     * its children, so the popup is searched separately.
     */
    static <T> List<T> find(Container c, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child)) found.add(kind.cast(child));
            if (child instanceof JMenu) found.addAll(find(((JMenu) child).getPopupMenu(), kind));
            if (child instanceof Container) found.addAll(find((Container) child, kind));
        }
        return found;
    }

    /** Clicks the button or menu item showing the message of that key. */
    static void click(Container c, String key) {
        for (AbstractButton b : find(c, AbstractButton.class))
            if (I18N.getMessage(key).equals(b.getText()) && !(b instanceof JMenu)) {
                b.doClick();
                return;
            }
        fail("no " + key);
    }

    static void press(Component c, int x, int y, int modifiers) {
        // Goes through dispatchEvent, so the event reaches every registered mouse listener, as a
        // real press would.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, y, 1, false));
    }

    @Test
    public void startsFromMainWithTheFileGiven() throws Exception {
        // main opens another MainFrame. It is told apart from setUp's frame by identity and by
        // having a creature loaded.
        MainFrame.main(new String[] {file.getPath()});
        MainFrame started = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof MainFrame && f != main && ((MainFrame) f).framstick != null) started = (MainFrame) f;
        assertEquals("Worm", started.framstick.getName());
        assertTrue(started.liveBody().isVisible());
    }

    @Test
    public void opensEditsSavesAndReopensTheSameCreature() throws Exception {
        Framstick f = main.framstick;
        assertEquals("Ann", f.getAuthor());
        assertEquals("A small worm", f.getInfo());
        assertEquals(3, f.getPartCount());
        assertTrue(main.jMenuFileSave.isEnabled());

        BodyFrame body = main.liveBody();
        // Marking part 2, choosing AddJoint and then clicking part 0 adds a third joint. The new
        // Sin neuron gets index 3.
        FaviTest.click(body.tazo, "Part2____");
        click(body, "AddJoint");
        FaviTest.click(body.tazo, "Part0____");
        assertEquals(3, f.getJointCount());
        BrainFrame brain = main.newBrain();
        brain.types.setSelectedItem("Sin");
        click(brain, "AddNeuron");
        assertEquals("Sin", f.getNeuroProp(3, "d"));
        assertTrue(main.fileChanged);

        // Saving clears fileChanged. Closing removes the creature, disables Save and hides the
        // body window. Reopening the saved file gives back the same genotype, name and author.
        String genotype = f.getGenotype();
        File saved = new File(file.getParent(), "saved-" + file.getName());
        main.saveTo(saved);
        assertFalse(main.fileChanged);
        main.jCloseFile_Action.actionPerformed(null);
        assertNull(main.framstick);
        assertFalse(main.jMenuFileSave.isEnabled());
        assertFalse(body.isVisible());
        main.open(saved);
        assertEquals(genotype, main.framstick.getGenotype());
        assertEquals("Worm", main.framstick.getName());
        assertEquals("Ann", main.framstick.getAuthor());
        saved.delete();
    }

    @Test
    public void bodyWindowAddsMovesAndUndoes() throws Exception {
        Framstick f = main.framstick;
        BodyFrame body = main.liveBody();
        FaviTest.paint(body.tazo);
        // With AddPart active, a press on the view adds part 3 with z equal to 0.
        click(body, "AddPart");
        press(body.tazo, body.tazo.getWidth() / 2 + 40, 30, MouseEvent.BUTTON1_MASK);
        assertEquals(4, f.getPartCount());
        assertEquals(new Float(0), f.getPartProp(3, "z"));

        FaviTest.click(body.tazo, "Part2____");
        float y = ((Float) f.getPartProp(2, "y")).floatValue();
        click(body, "Move");
        // Dragging upward from y 100 to y 60 in Move mode raises part 2's y value.
        press(body.tazo, 100, 100, MouseEvent.BUTTON1_MASK);
        body.tazo.mouseDragged(new MouseEvent(body.tazo, MouseEvent.MOUSE_DRAGGED, 0, 0, 100, 60, 1, false));
        body.tazo.mouseReleased(new MouseEvent(body.tazo, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 60, 1, false));
        assertTrue(((Float) f.getPartProp(2, "y")).floatValue() > y);

        // After Undo the creature has three parts again, and Redo brings back part 3, which is
        // then deleted.
        click(main, "Undo");
        assertEquals(3, f.getPartCount());
        click(main, "Redo");
        assertEquals(4, f.getPartCount());
        FaviTest.click(body.tazo, "Part3____");
        click(body, "Delete");
        assertEquals(3, f.getPartCount());

        float view = body.tazo.view;
        // ZoomOut raises view by 2, the same step as one wheel notch in FaviTest.
        click(body, "ZoomOut");
        assertEquals(view + 2, body.tazo.view, 0.001);
        click(main, "Details");
        click(main, "Wires");
        click(main, "Background");
        click(main, "RotationY");
        assertTrue(body.tazo.details && body.tazo.autorotation);
        click(main, "RotationS");
        assertFalse(body.tazo.autorotation);
    }

    @Test
    public void neuronsOfMarkedPartsAreListedAndRightClickDeletesThem() throws Exception {
        Framstick f = main.framstick;
        BodyFrame body = main.liveBody();
        // Marking part 1 lists only its neuron, so liczbaNeuronow is 1. A right click at y 60 hits
        // no listed neuron and deletes nothing. A right click at y 10 deletes the neuron, and the
        // G neuron moves down from index 2 to index 1.
        FaviTest.click(body.tazo, "Part1____");
        body.neuroPanel.setSize(51, 300);
        FaviTest.paint(body.neuroPanel);
        // the neuron on the marked part 1
        assertEquals(1, body.neuroPanel.liczbaNeuronow);
        press(body.neuroPanel, 10, 60, MouseEvent.BUTTON3_MASK);
        assertEquals(3, f.getNeuroCount());
        press(body.neuroPanel, 10, 10, MouseEvent.BUTTON3_MASK);
        assertEquals(2, f.getNeuroCount());
        assertEquals("G", f.getNeuroProp(1, "d"));
    }

    @Test
    public void brainWindowDeletesConnectsAndPlaces() throws Exception {
        Framstick f = main.framstick;
        click(main, "Brain");
        BrainFrame brain = main.liveBrain();
        brain.symbol.setSize(400, 400);
        int[] at = FaviTest.neuronAt(brain.symbol, 2);
        // Pressing neuron 2 marks it. Connect and a press on the same neuron add a connection from
        // neuron 2 to itself, so there are three connections.
        press(brain.symbol, at[0], at[1], MouseEvent.BUTTON1_MASK);
        assertTrue(f.elementStrongSelected("n", 2));
        click(brain, "Connect");
        press(brain.symbol, at[0], at[1], MouseEvent.BUTTON1_MASK);
        assertEquals(3, f.getConnCount());
        // Deleting neuron 2 also drops c:1,2 and the self connection, which leaves one connection.
        // Undo restores all three neurons.
        press(brain.symbol, at[0], at[1], MouseEvent.BUTTON1_MASK);
        click(brain, "Delete");
        assertEquals(2, f.getNeuroCount());
        assertEquals(1, f.getConnCount());
        click(brain, "Undo");
        assertEquals(3, f.getNeuroCount());
        // the 3D network still follows the creature after a garbage collection
        System.gc();
        brain.types.setSelectedItem("G");
        // The added neuron has index 3, so its object in the network view is named Neuron3__.
        click(brain, "AddNeuron");
        assertNotNull(brain.neuro.scene.object("Neuron3__"));
        click(main, "Animation");
        assertTrue(brain.neuro.animation);
        boolean automatic = brain.neuro.sortNeurons;
        click(main, "Placing");
        assertNotEquals(automatic, brain.neuro.sortNeurons);
    }

    @Test
    public void modelTablesSortMarkAndEdit() throws Exception {
        Framstick f = main.framstick;
        click(main, "ModelProps");
        assertTrue(main.model.isVisible());
        // Table 0 holds the parts. Table 1 is checked only for having a row sorter.
        JTable parts = find(main.model, JTable.class).get(0);
        assertNotNull(find(main.model, JTable.class).get(1).getRowSorter());
        parts.setRowSelectionInterval(2, 2);
        assertTrue(f.elementStrongSelected("p", 2));
        // Two toggles sort column 1, the x values 0, 1, 1, in descending order. View row 2 then
        // holds part 0, so selecting that row marks part 0, and editing column 4 sets that part's
        // m.
        parts.getRowSorter().toggleSortOrder(1);
        parts.getRowSorter().toggleSortOrder(1);
        assertEquals(SortOrder.DESCENDING, parts.getRowSorter().getSortKeys().get(0).getSortOrder());
        assertEquals(new Float(1), parts.getValueAt(0, 1));
        assertEquals(new Float(0), parts.getValueAt(2, 1));
        parts.setRowSelectionInterval(2, 2);
        assertTrue(f.elementStrongSelected("p", 0));
        parts.setValueAt(new Float(3), 2, 4);
        assertEquals(new Float(3), f.getPartProp(0, "m"));
        assertTrue(f.getGenotype().contains("m=3.0"));
        // a closed model window's tables no longer follow the creature
        int[] changes = {0};
        // The listener counts in a one-slot array, because a lambda cannot assign a local
        // variable.
        parts.getModel().addTableModelListener(e -> changes[0]++);
        main.model.doDefaultCloseAction();
        f.fireSignificantEditEvent();
        assertEquals(0, changes[0]);
    }

    @Test
    public void propertyWindowOpensOnRightClickAndApplies() throws Exception {
        Framstick f = main.framstick;
        BodyFrame body = main.liveBody();
        FaviTest.paint(body.tazo);
        int[] at = FaviTest.pixelOf(body.tazo, "Part1____");
        press(body.tazo, at[0], at[1], MouseEvent.BUTTON3_MASK);
        // The right click opens one property window, which is reachable through wProp.
        Prop p = (Prop) main.wProp.get();
        assertEquals(1, main.propsV.size());
        JTextField mass = null;
        // Takes the first field on tab 1 whose text is 1.0, the mass of part 1.
        for (JTextField t : find(p, JTextField.class))
            if (t.getText().equals("1.0") && mass == null && p.tabbedPane.indexOfComponent(t.getParent()) == 1) mass = t;
        mass.setText("2.5");
        click(p, "apply");
        assertEquals(new Float(2.5f), f.getPartProp(1, "m"));
        mass.setText("heavy");
        click(p, "apply");
        // Running the timer's listener directly shows queued messages now, without waiting for the
        // timer. The text "heavy" is not a number, so the propShouF message names m.
        main.messagesTimer.getActionListeners()[0].actionPerformed(null);
        assertTrue(main.messages.jTextPane1.getText().contains(I18N.getFormated("propShouF", new Object[] {"m"})));
        // a closed property window no longer follows the creature
        p.doDefaultCloseAction();
        // This change is fired after the property window is closed, so the field keeps its stale
        // text.
        f.setPartProp(1, "m", new Float(3));
        f.fireSignificantEditEvent();
        assertEquals("heavy", mass.getText());
    }

    @Test
    public void genotypeInfoMessagesHelpAboutMemoryAndLanguage() throws Exception {
        Framstick f = main.framstick;
        click(main, "Editor");
        assertTrue(main.editor.isVisible());
        // The editor shows the genotype written out again, with each part's three coordinates
        // spelled in full.
        assertTrue(find(main.editor.getContentPane(), javax.swing.JTextPane.class).get(0).getText().startsWith("//0\np: 0.0, 0.0, 0.0"));

        click(main, "Info");
        find(main.framInfo, JTextField.class).get(0).setText("Snake");
        find(main.framInfo, JTextArea.class).get(0).setText("long");
        for (JButton b : find(main.framInfo, JButton.class)) if (b.getText().equals("OK")) b.doClick();
        assertEquals("Snake", f.getName());
        assertEquals("long", f.getInfo());

        // Parts at x 0 and x 5 make joint 0 five units long. Firing the edit event puts the "too
        // long" message in the messages pane.
        f.genotype = "//0\np:\np:5\nj:0,1\n";
        f.rebuildModel();
        f.fireSignificantEditEvent();
        assertTrue(main.messages.jTextPane1.getText().contains("Joint 0 is too long"));

        click(main, "Help");
        assertTrue(find(main.help, JEditorPane.class).get(0).getPage().toString().endsWith("html/index.html"));
        click(main, "About");
        click(main, "MemUsage");
        // About and MemUsage must each leave one visible dialog, two in all.
        int dialogs = 0;
        for (Window w : Window.getWindows())
            if ((w instanceof MainFrame_AboutBox || w instanceof MemoryUsage) && w.isVisible()) dialogs++;
        assertEquals(2, dialogs);

        // Switching to Polish renames the menus and items but keeps the window toggle buttons
        // selected.
        main.setLanguage("pl");
        assertEquals("Plik", main.getJMenuBar().getMenu(0).getText());
        assertEquals("Cofnij", main.jMenuEdit.getItem(0).getText());
        assertTrue(main.jTBWindowBody.isSelected() && main.jTBWindowEditor.isSelected());
    }
}
