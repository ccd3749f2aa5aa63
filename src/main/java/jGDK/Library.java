package jGDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The records read from the definition file model.def. Each line is "class:", "neuro:",
 * "prop:" or "symbol:" with name=value pairs: class and neuro lines start a record, prop lines
 * add a parameter to it, and a symbol line gives its drawing scheme as a list of numbers.
 */
public class Library {

    /**
     * Records in file order; getRecord returns the first match.
     */
    public Vector database = new Vector();

    /** Reads model.def from the classpath, beside this class. */
    public Library() throws IOException {
        InputStream in = Library.class.getResourceAsStream("model.def");
        if (in == null)
            throw new IOException("model.def not found");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read gives -1 at the end of the stream, and never 0 for a non-empty buffer.
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        in.close();
        // Decoded as UTF-8 whatever the platform charset is.
        read(out.toString("UTF-8"));
    }

    public Library(String text) {
        read(text);
    }

    public Record getRecord(String sort, String id) {
        for (int a = 0; a < database.size(); a++) {
            Record r = (Record) database.get(a);
            // A null id never matches, even a record without an id.
            if (r.sort.equals(sort) && id != null && id.equals(r.getInfoAbout("id")))
                return r;
        }
        return null;
    }

    /**
     * Tokens are gathered until the end of the line; the line's kind then decides what they
     * become.
     */
    private void read(String text) {
        F0Automaton f = new F0Automaton(text);
        Record record = null;
        String line = null;
        Hashtable values = new Hashtable();
        Vector numbers = new Vector();
        while (true) {
            int t = f.nextToken();
            if (t == F0Automaton.ID_CLASS) {
                line = f.tokenMaster.data;
            } else if (t == F0Automaton.ID_VARIABLE) {
                values.put(f.tokenMaster.data, f.tokenSlave.data);
            } else if (t == F0Automaton.ID_WORD) {
                // A word that is not a whole number throws NumberFormatException.
                numbers.add(Integer.valueOf(f.tokenMaster.data));
            } else if (t == F0Automaton.ID_EOL || t == F0Automaton.ID_EOF) {
                if ("class".equals(line) || "neuro".equals(line)) {
                    record = new Record(line);
                    record.info.putAll(values);
                    database.add(record);
                } else if ("prop".equals(line)) {
                    // Prop and symbol lines attach to the last class or neuro record, so one must
                    // come before them.
                    record.parameters.add(typed(values));
                } else if ("symbol".equals(line)) {
                    int[] scheme = new int[numbers.size()];
                    for (int a = 0; a < scheme.length; a++)
                        scheme[a] = ((Integer) numbers.get(a)).intValue();
                    // Numbers are kept in written order. For example "symbol:" with words 1 2 3
                    // gives {1, 2, 3}.
                    record.info.put("symbol", scheme);
                }
                // Reset after every line so nothing carries into the next; an empty line or a line
                // of unknown kind only resets.
                line = null;
                values = new Hashtable();
                numbers = new Vector();
                // EOF is handled like an end of line first, so a last line without a newline is
                // still stored.
                if (t == F0Automaton.ID_EOF)
                    return;
            } else if (t == F0Automaton.ID_ERROR) {
                throw new IllegalArgumentException("model.def: error in line " + f.lineNo);
            }
        }
    }

    /** def, min and max become Integer, Float or String by the parameter's type; flags Integer. */
    private static Hashtable typed(Hashtable values) {
        String[] keys = {"def", "min", "max"};
        for (int a = 0; a < keys.length; a++)
            if (values.containsKey(keys[a]))
                values.put(keys[a], GenotypeParser.value((String) values.get("type"), (String) values.get(keys[a])));
        if (values.containsKey("flags"))
            values.put("flags", Integer.valueOf((String) values.get("flags")));
        return values;
    }
}
