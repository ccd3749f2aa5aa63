package jGDK;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The creature's elements: parts, joints, neurons and connections, each with its property table.
 * Joints point at parts (p1, p2), neurons at a part or joint (p, j; -1 for none) and connections
 * at neurons (n, i).
 */
public class Model {

    public Vector vParts = new Vector();
    public Vector vJoints = new Vector();
    public Vector vNeurons = new Vector();
    public Vector vConnections = new Vector();

    public Model() {
    }

    /**
     * Copy for the undo buffers; the declared lists and neuron info tables are copied too, so
     * edits on one model do not reach the other.
     */
    public Model(Model m) {
        for (int a = 0; a < m.vParts.size(); a++)
            vParts.add(new Part(copied(((Part) m.vParts.get(a)).properties)));
        for (int a = 0; a < m.vJoints.size(); a++)
            vJoints.add(new Joint(copied(((Joint) m.vJoints.get(a)).properties)));
        for (int a = 0; a < m.vNeurons.size(); a++) {
            Hashtable h = copied(((Neuron) m.vNeurons.get(a)).properties);
            // Neuron info is a nested table, so it is copied one level deeper. Otherwise editing
            // it would change both models.
            if (h.get("info") instanceof Hashtable)
                h.put("info", copied((Hashtable) h.get("info")));
            vNeurons.add(new Neuron(h));
        }
        for (int a = 0; a < m.vConnections.size(); a++)
            vConnections.add(new Connection(copied(((Connection) m.vConnections.get(a)).properties)));
    }

    private static Hashtable copied(Hashtable properties) {
        // Only declared and info get their own copy; every other value is shared by both tables.
        Hashtable h = new Hashtable(properties);
        if (h.get("declared") instanceof Vector)
            h.put("declared", new Vector((Vector) h.get("declared")));
        return h;
    }

    /** Value of an integer reference, or def when the element does not hold it. */
    private static int ref(Hashtable properties, String name, int def) {
        Object o = properties.get(name);
        // Anything but an Integer counts as missing, including a String such as "2".
        return (o instanceof Integer) ? ((Integer) o).intValue() : def;
    }

    private static float coord(Hashtable properties, String name) {
        Object o = properties.get(name);
        // A missing or non-Float coordinate reads as 0.
        return (o instanceof Float) ? ((Float) o).floatValue() : 0;
    }

    private static boolean inRange(int i, Vector v) {
        return i >= 0 && i < v.size();
    }

    public boolean addPart(Hashtable properties) {
        vParts.add(new Part(properties));
        return true;
    }

    /** A joint must name two existing parts. */
    public boolean addJoint(Hashtable properties) {
        // A missing reference reads -1 and fails the range check.
        if (!inRange(ref(properties, "p1", -1), vParts) || !inRange(ref(properties, "p2", -1), vParts))
            return false;
        vJoints.add(new Joint(properties));
        return true;
    }

    /** A neuron may hang on an existing part or joint, or on none (-1). */
    public boolean addNeuron(Hashtable properties) {
        int p = ref(properties, "p", -1), j = ref(properties, "j", -1);
        // p and j may both be set; -1 or missing means none.
        if ((p != -1 && !inRange(p, vParts)) || (j != -1 && !inRange(j, vJoints)))
            return false;
        vNeurons.add(new Neuron(properties));
        return true;
    }

    /** A connection must join two existing neurons. */
    public boolean addConnection(Hashtable properties) {
        if (!inRange(ref(properties, "n", -1), vNeurons) || !inRange(ref(properties, "i", -1), vNeurons))
            return false;
        vConnections.add(new Connection(properties));
        return true;
    }

    /**
     * Drops every element in v that points at the removed index through one of names, and moves
     * references to higher indices one down. Gives the indices of the dropped elements, highest
     * first.
     */
    private static Vector unlink(Vector v, int removed, String[] names) {
        Vector dropped = new Vector();
        // Walks from the end, so the dropped indices come out highest first. Removing them in that
        // order keeps the remaining ones valid. For example, dropped [4, 1] removes 4 and then 1.
        for (int a = v.size() - 1; a >= 0; a--) {
            Hashtable h = properties((Element) v.get(a));
            boolean drop = false;
            for (int k = 0; k < names.length; k++) {
                // A dropped element still gets its other references shifted. A kept joint p1=0,
                // p2=3 becomes p2=2 when part 1 is removed.
                int r = ref(h, names[k], -1);
                if (r == removed)
                    drop = true;
                else if (r > removed)
                    h.put(names[k], new Integer(r - 1));
            }
            if (drop)
                dropped.add(new Integer(a));
        }
        return dropped;
    }

    private static Hashtable properties(Element e) {
        if (e instanceof Part) return ((Part) e).properties;
        if (e instanceof Joint) return ((Joint) e).properties;
        if (e instanceof Neuron) return ((Neuron) e).properties;
        return ((Connection) e).properties;
    }

    public void removePart(int partNo) {
        if (!inRange(partNo, vParts)) return;
        // Removed first so that unlink shifts references to the new positions.
        vParts.removeElementAt(partNo);
        Vector joints = unlink(vJoints, partNo, new String[] {"p1", "p2"});
        Vector neurons = unlink(vNeurons, partNo, new String[] {"p"});
        // Neurons go before joints. removeJoint removes neurons of its own, which would leave
        // these neuron indices stale.
        for (int a = 0; a < neurons.size(); a++)
            removeNeuron(((Integer) neurons.get(a)).intValue());
        for (int a = 0; a < joints.size(); a++)
            removeJoint(((Integer) joints.get(a)).intValue());
    }

    public void removeJoint(int jointNo) {
        if (!inRange(jointNo, vJoints)) return;
        vJoints.removeElementAt(jointNo);
        Vector neurons = unlink(vNeurons, jointNo, new String[] {"j"});
        for (int a = 0; a < neurons.size(); a++)
            removeNeuron(((Integer) neurons.get(a)).intValue());
    }

    public void removeNeuron(int neuroNo) {
        if (!inRange(neuroNo, vNeurons)) return;
        vNeurons.removeElementAt(neuroNo);
        Vector conns = unlink(vConnections, neuroNo, new String[] {"n", "i"});
        for (int a = 0; a < conns.size(); a++)
            vConnections.removeElementAt(((Integer) conns.get(a)).intValue());
    }

    public void removeConnection(int connNo) {
        if (inRange(connNo, vConnections))
            vConnections.removeElementAt(connNo);
    }

    private void select(Vector v, int no, boolean on) {
        if (!inRange(no, v)) return;
        if (on) ((Element) v.get(no)).stSelElement();
        else ((Element) v.get(no)).stDesElement();
        // Weak selection is recomputed over all elements after every change.
        weakFromStrong();
    }

    /**
     * Weak selection follows the strong one: joints and neurons at a marked part, neurons at a
     * marked joint, connections of a marked neuron.
     */
    private void weakFromStrong() {
        for (int a = 0; a < vJoints.size(); a++) {
            Joint j = (Joint) vJoints.get(a);
            setWeak(j, marked(vParts, ref(j.properties, "p1", -1)) || marked(vParts, ref(j.properties, "p2", -1)));
        }
        for (int a = 0; a < vNeurons.size(); a++) {
            Neuron n = (Neuron) vNeurons.get(a);
            setWeak(n, marked(vParts, ref(n.properties, "p", -1)) || marked(vJoints, ref(n.properties, "j", -1)));
        }
        for (int a = 0; a < vConnections.size(); a++) {
            Connection c = (Connection) vConnections.get(a);
            setWeak(c, marked(vNeurons, ref(c.properties, "n", -1)) || marked(vNeurons, ref(c.properties, "i", -1)));
        }
    }

    private static boolean marked(Vector v, int no) {
        // -1 or an index out of range counts as unmarked.
        return inRange(no, v) && ((Element) v.get(no)).stSelected;
    }

    private static void setWeak(Element e, boolean on) {
        if (on) e.weSelElement();
        else e.weDesElement();
    }

    public void markPart(int partNo) { select(vParts, partNo, true); }
    public void markJoint(int jointNo) { select(vJoints, jointNo, true); }
    public void markNeuron(int neuroNo) { select(vNeurons, neuroNo, true); }
    public void markConnection(int connNo) { select(vConnections, connNo, true); }
    public void unmarkPart(int partNo) { select(vParts, partNo, false); }
    public void unmarkJoint(int jointNo) { select(vJoints, jointNo, false); }
    public void unmarkNeuron(int neuroNo) { select(vNeurons, neuroNo, false); }
    public void unmarkConnection(int connNo) { select(vConnections, connNo, false); }

    /**
     * A joint holding its own non-zero dx places its second part at the first part moved by (dx,
     * dy, dz); joints are taken in order, so a chain of them places a chain of parts.
     */
    public void recountCo() {
        // Order matters. With joints 1→2 listed before 0→1, part 2 is placed from part 1's old
        // position.
        for (int a = 0; a < vJoints.size(); a++) {
            Hashtable j = ((Joint) vJoints.get(a)).properties;
            // Joints with dx missing or 0 are skipped even when dy or dz are set. For example, p1
            // at (1,0,0) with dx=1, dy=0.5 puts p2 at (2,0.5,0).
            if (coord(j, "dx") == 0) continue;
            // A missing p1 or p2 means part 0; an index past the list throws
            // ArrayIndexOutOfBoundsException.
            Hashtable p1 = ((Part) vParts.get(ref(j, "p1", 0))).properties;
            Hashtable p2 = ((Part) vParts.get(ref(j, "p2", 0))).properties;
            p2.put("x", new Float(coord(p1, "x") + coord(j, "dx")));
            p2.put("y", new Float(coord(p1, "y") + coord(j, "dy")));
            p2.put("z", new Float(coord(p1, "z") + coord(j, "dz")));
        }
    }
}
