/*
 * Exercises the genotype model: parsing text into parts, joints, neurons and connections, writing
 * it back, edits with undo and redo, marks, property defaults, validity messages, coordinate
 * recounting, listeners and localized messages. Before each test, setUp installs an ErrManager, an
 * I18N with empty language and country, and one Library shared by Framstick and GenotypeParser.
 * Parse and edit messages collect in the static ErrManager.msg list, which messages() joins so
 * assertions can search the text.
 */
package jGDK;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class FramstickTest {

    /** The genotype of fred.Prop.main. */
    static final String PROP_MAIN = "//0\n" + "p:0,0,0,ing=1\n" + "p:x=10,y=0,z=0,ing=0.5\n"
            + "p:2,0,0,ing=0.1\n" + "p:1,1,0,ing=0\n"
            + "j:0,1,dx=0.1,dy=0.2,dz=0.3,rx=0.1,ry=0.2,rz=0.3,stam=0.1,rotstif=0.2,stif=0.3\n" + "\n"
            + "j:1,3\n" + "j:2,1\n" + "n:3,d=\"|:p=0.772672,r=0.333333\"\n" + "n:0,d=\"@:p=0.475\"\n"
            + "n:p=1,d=\"N:in=0.199,1.22,1.44,0.32\"\n" + "n:1,d=\"Sin:f0=0.1\"\n" + "c:0,1,0.3";
    /** The genotype of fred.Model.main. */
    static final String MODEL_MAIN = "//0\n" + "p:\n" + "p:\n" + "p:\n" + "j:0,1\n";

    @Before
    public void setUp() throws Exception {
        // The same Library must go to both Framstick and GenotypeParser, so the properties the
        // model reads match those the parser accepts.
        new ErrManager();
        new I18N("", "");
        Library library = new Library();
        Framstick.setLibrary(library);
        GenotypeParser.library = library;
    }

    /**
     * Fails the test at once if the text does not rebuild, so callers always receive a populated
     * model.
     */
    static Framstick parsed(String genotype) {
        Framstick f = new Framstick();
        f.genotype = genotype;
        assertTrue(f.rebuildModel());
        return f;
    }

    /**
     * Joins each message's description, one per line; gives an empty string when the list is
     * empty.
     */
    static String messages() {
        StringBuffer s = new StringBuffer();
        for (int a = 0; a < ErrManager.msg.size(); a++)
            s.append(((Message) ErrManager.msg.get(a)).description).append('\n');
        return s.toString();
    }

    @Test
    public void genotypesParseAndWriteBackToTheSameModel() {
        // PROP_MAIN holds 4 p lines, 3 j lines, 4 n lines and 1 c line; the blank line between
        // joints adds nothing.
        Framstick f = parsed(PROP_MAIN);
        assertEquals("", messages());
        assertEquals(4, f.getPartCount());
        assertEquals(3, f.getJointCount());
        assertEquals(4, f.getNeuroCount());
        assertEquals(1, f.getConnCount());
        // positional values after a named one take the next positions
        Hashtable info = (Hashtable) f.getNeuroProp(2, "info");
        assertEquals(new Float(0.199f), info.get("in"));
        assertEquals(new Float(0.32f), info.get("s"));
        // In "n:3,d=\"|:...\"" the leading positional 3 is the part p, and d keeps only the class
        // name before the colon.
        assertEquals("|", f.getNeuroProp(0, "d"));
        assertEquals(new Integer(3), f.getNeuroProp(0, "p"));
        // The third positional value of "c:0,1,0.3" is the weight w.
        assertEquals(new Float(0.3f), f.getConnProp(0, "w"));
        // the joint's own dx places its second part
        assertEquals(new Float(0.1f), f.getPartProp(1, "x"));

        // Writing, reparsing and writing again must give identical text, even though the written
        // form differs from the hand-written input.
        String text = f.getGenotype();
        Framstick again = parsed(text);
        assertEquals(text, again.getGenotype());
        assertEquals("", messages());

        Framstick small = parsed(MODEL_MAIN);
        // The writer puts a space after each colon and comma, so "p:" comes back as "p: " and
        // "j:0,1" as "j: 0, 1".
        assertEquals("//0\np: \np: \np: \nj: 0, 1\n", small.getGenotype());
        assertEquals(small.getGenotype(), parsed(small.getGenotype()).getGenotype());
    }

    @Test
    public void toStringWritesTheCreatureRecord() {
        Framstick f = parsed(MODEL_MAIN);
        f.setName("Worm");
        f.setAuthor("Ann");
        f.setInfo("long");
        // Info and the "CREATED BY:" author line share one block closed by "~", and the genotype
        // sits between "genotype:~" and "~".
        assertEquals("org:\nname:Worm\ninfo:~\nlong\nCREATED BY: Ann~\ngenotype:~\n" + f.getGenotype() + "~\n",
                f.toString());
    }

    @Test
    public void parseErrorsKeepTheOldModelAndNameTheLine() {
        Framstick f = parsed(MODEL_MAIN);
        String[] bad = {"//0\np:\nq:1\n", "//0\np:mass=2\n", "//0\np:x=abc\n", "//0\np:1,2,3,4,5,6,7,8\n",
                "//0\np:\nj:0,1\n", "//0\np:\nn:d=\"Xyz\"\n", "//0\np:\nn:d=\"N:1,2,3,4,5\"\n"};
        for (int a = 0; a < bad.length; a++) {
            ErrManager.msg.clear();
            f.genotype = bad[a];
            assertFalse(bad[a], f.rebuildModel());
            assertTrue(bad[a] + messages(), messages().contains("line " + (bad[a].startsWith("//0\np:\n") ? 3 : 2)));
            // Three parts remain from MODEL_MAIN, so a failed rebuild keeps the previous model.
            assertEquals(3, f.getPartCount());
        }
        f.genotype = "//0\n# a comment\np:\n\np:1\n";
        assertTrue(f.rebuildModel());
        assertEquals(2, f.getPartCount());
        ErrManager.msg.clear();
        f.genotype = "//0\n# a comment\np:\nq:1\n";
        assertFalse(f.rebuildModel());
        assertTrue(messages(), messages().startsWith("line 4: unknown class q"));
        // rebuildModel reparses the same bad text, now reporting in Polish.
        new I18N("pl", "");
        ErrManager.msg.clear();
        assertFalse(f.rebuildModel());
        assertTrue(messages(), messages().startsWith("wiersz 4: nieznana klasa q"));
    }

    @Test
    public void addRemoveAndUndoRedo() {
        Framstick f = parsed(PROP_MAIN);
        String before = f.getGenotype();
        // The new part gets index 4; addJoint(9, 0) and addConnection(40, 0) fail because part 9
        // and neuron 40 do not exist.
        assertTrue(f.addPart(1, 2, 3));
        assertTrue(f.addJoint(4, 0));
        assertFalse(f.addJoint(9, 0));
        assertTrue(f.addNeuron("G"));
        assertTrue(f.addConnection(4, 0));
        assertFalse(f.addConnection(40, 0));
        assertEquals(5, f.getPartCount());
        // Index 0 is "//0", 1 to 5 are the parts, 6 to 8 the original joints, so index 9 is the
        // new joint.
        assertEquals("j: 4, 0", f.getGenotype().split("\n")[9]);

        // removing part 1 takes its joints, the neurons on it and on them, and their connections
        f.removePart(1);
        assertEquals(4, f.getPartCount());
        assertEquals(1, f.getJointCount());
        // All three original joints touch part 1, so only joint "4, 0" survives, and part 4 is
        // renumbered to 3.
        assertEquals(new Integer(3), f.getJointProp(0, "p1"));
        assertEquals(new Integer(2), f.getNeuroProp(0, "p"));
        assertEquals(3, f.getNeuroCount());
        assertEquals(2, f.getConnCount());
        // Neuron G was number 4; after neurons 2 and 3 on part 1 are removed it becomes 2, and its
        // connection follows it.
        assertEquals(new Integer(2), f.getConnProp(1, "n"));
        // a number past the last element removes nothing and leaves the undo history alone
        assertFalse(f.removeNeuron(f.getNeuroCount()));
        assertFalse(f.removePart(f.getPartCount()));
        assertFalse(f.removeJoint(f.getJointCount()));
        assertFalse(f.removeConnection(f.getConnCount()));
        assertEquals(3, f.getNeuroCount());

        // Undo restores the removed part and everything taken with it, giving 5 parts again.
        assertTrue(f.undo());
        assertEquals(5, f.getPartCount());
        assertTrue(f.redo());
        assertEquals(4, f.getPartCount());
        while (f.undo());
        assertEquals(before, f.getGenotype());
        assertFalse(f.undo());
        // A new edit after undoing discards the redo history.
        f.addNeuron("N");
        assertFalse(f.redo());
    }

    @Test
    public void marksSelectStronglyAndWhatHangsOnWeakly() {
        Framstick f = parsed(PROP_MAIN);
        // Part 1 is marked strongly; joints 0 and 2 touching it and neurons 2 and 3 placed on it
        // become weakly selected.
        assertTrue(f.markPart(1));
        assertTrue(f.elementStrongSelected("p", 1));
        assertTrue(f.elementWeakSelected("j", 0));
        assertTrue(f.elementWeakSelected("j", 2));
        assertTrue(f.elementWeakSelected("n", 2));
        assertTrue(f.elementWeakSelected("n", 3));
        // Neuron 0 sits on part 3, which is not marked yet.
        assertFalse(f.elementWeakSelected("n", 0));
        // After marking part 3 and unmarking part 1, joint 0 (parts 0 and 1) loses its weak mark
        // while neuron 0 on part 3 gains one.
        f.markPart(3);
        f.unmarkPart(1);
        // joint 1 still hangs on the marked part 3
        assertTrue(f.elementWeakSelected("j", 1));
        assertFalse(f.elementWeakSelected("j", 0));
        assertTrue(f.elementWeakSelected("n", 0));
        // Only parts 0 to 3 exist, so marking part 4 fails.
        assertFalse(f.markPart(4));
        // Connection 0 links neurons 0 and 1, so marking neuron 1 weakly selects it and unmarking
        // clears it.
        f.markNeuron(1);
        assertTrue(f.elementWeakSelected("c", 0));
        f.unmarkNeuron(1);
        assertFalse(f.elementWeakSelected("c", 0));
    }

    @Test
    public void propertiesFallBackToLibraryDefaults() {
        Framstick f = parsed(PROP_MAIN);
        // Part 0 sets no m, so the getter gives the library default 1 while partPropExists reports
        // false.
        assertEquals(new Float(1), f.getPartProp(0, "m"));
        assertFalse(f.partPropExists(0, "m"));
        f.setPartProp(0, "m", new Float(2));
        // An explicit value is written as a named property after the positional coordinates;
        // deleting it restores the default.
        assertTrue(f.getGenotype().contains("p: 0.0, 0.0, 0.0, m=2.0, ing=1.0"));
        f.delPartProp(0, "m");
        assertEquals(new Float(1), f.getPartProp(0, "m"));
        assertEquals(new Integer(-1), f.getNeuroProp(0, "j"));

        // Neither set takes effect (dx stays 0.1), and each adds one message, hence the count of
        // 2.
        f.setJointProp(0, "dx", new Float(2.5f));
        f.setJointProp(0, "p2", new Integer(7));
        assertEquals(new Float(0.1f), f.getJointProp(0, "dx"));
        assertEquals(2, ErrManager.msg.size());
        // Changing the class rewrites the neuron's d text in the "G: " form.
        f.setNeuroProp(0, "d", "G");
        assertTrue(f.getGenotype().contains("d=\"G: "));
    }

    @Test
    public void validityReportsLongJointsAndSeparatedParts() {
        // Joint 0 spans parts at x=0 and x=5, so it is 5.0 long against the 2.0 limit; part 2 has
        // no joint and is separated, unlike the jointed part 1.
        Framstick f = parsed("//0\np:\np:5,0,0\np:1\nj:0,1\n");
        String m = messages();
        assertTrue(m, m.contains("Joint 0 is too long: 5.0 (the longest allowed is 2.0)"));
        assertTrue(m, m.contains("Part 2 is separated"));
        assertFalse(m, m.contains("Part 1 is separated"));
    }

    @Test
    public void movingPartsAndRecountingCoordinates() {
        // Joint dx and dy add up along the chain: part 2 gets x = 1 + 1 = 2 and y = 0.5.
        Framstick f = parsed("//0\np:\np:\np:\nj:0,1,dx=1\nj:1,2,dx=1,dy=0.5\n");
        assertEquals(new Float(2), f.getPartProp(2, "x"));
        assertEquals(new Float(0.5f), f.getPartProp(2, "y"));
        // Moving part 0 by 1 in x shifts the chain after a recount, so part 2 goes from x = 2 to
        // 3.
        f.translatePartCoords(0, 1, 0, 0);
        f.recountCoordinates();
        assertEquals(new Float(3), f.getPartProp(2, "x"));
        // moving a second part frees it from its joint's dx
        f.translatePartCoords(2, 0, 1, 0);
        assertEquals(new Float(0), f.getJointProp(1, "dx"));
        assertTrue(messages().contains("Joint 1 no longer fixes"));
        f.recountCoordinates();
        assertEquals(new Float(1.5f), f.getPartProp(2, "y"));
    }

    @Test
    public void listenersAreToldOfEditsAndMarks() {
        Framstick f = parsed(MODEL_MAIN);
        // count[0] counts significant edits and count[1] mark changes.
        final int[] count = new int[2];
        FramstickListener l = new FramstickListener() {
            public void significantEdit(FramstickEvent e) { count[0]++; }
            public void markChanged(FramstickEvent e) { count[1]++; }
        };
        f.addFramstickListener(l);
        f.fireSignificantEditEvent();
        f.fireMarkChangedEvent();
        f.removeFramstickListener(l);
        f.fireSignificantEditEvent();
        // The edit fired after removal is not counted, leaving exactly one of each.
        assertArrayEquals(new int[] {1, 1}, count);
    }

    @Test
    public void languageIsChosenFromTheBundles() {
        // Each construction switches the global language that getMessage reads.
        new I18N("pl", "PL");
        assertEquals("Cofnij", I18N.getMessage("Undo"));
        new I18N("en", "US");
        assertEquals("Undo", I18N.getMessage("Undo"));
        try {
            // With no bundle for "xx", construction throws MissingResourceException.
            new I18N("xx", "");
            fail();
        } catch (java.util.MissingResourceException e) {
        }
    }
}
