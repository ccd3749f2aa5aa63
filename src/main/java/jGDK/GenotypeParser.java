package jGDK;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns f0 genotype text into a Model: a "//0" line, then "p:", "j:", "n:" and "c:" lines of
 * values, positional ones in the record's order and name=value pairs; a positional value after a
 * named one takes the next position. A neuron's d="TYPE: values" gives its type and the type's
 * own parameters, kept in its "info" table.
 */
public class GenotypeParser {

    /**
     * Read for every class token, so it must be set before any parse.
     */
    public static Library library = null;

    private String sort;
    private String genotype;
    private boolean failed;

    /**
     * @param sort the sort of the library records that describe the element kinds ("class")
     */
    public GenotypeParser(String sort, String genotype) {
        this.sort = sort;
        this.genotype = genotype;
    }

    /** The model, or null when the text has errors; they are sent to ErrManager. */
    public Model createModel() {
        Model model = new Model();
        F0Automaton f = new F0Automaton(genotype);
        failed = false;
        Record record = null;
        Hashtable element = null;
        // line is the record's first line, used in its errors. A named value of -1 means no named
        // value yet in this record.
        int line = 1, named = -1;
        while (true) {
            int t = f.nextToken();
            switch (t) {
            case F0Automaton.ID_CLASS:
                line = f.lineNo;
                named = -1;
                record = library.getRecord(sort, f.tokenMaster.data);
                // An unknown class still gets an element, so its values are skipped without
                // further errors. Only values with no class at all before them report
                // parseOutside.
                if (record == null)
                    error(line, "parseClass", f.tokenMaster.data);
                element = new Hashtable();
                element.put("declared", new Vector());
                break;
            case F0Automaton.ID_WORD:
            case F0Automaton.ID_QUOTE:
            case F0Automaton.ID_VARIABLE:
                if (record == null) {
                    if (element == null)
                        error(f.lineNo, "parseOutside", f.tokenMaster.data);
                    break;
                }
                String name;
                String text;
                if (t == F0Automaton.ID_VARIABLE) {
                    name = f.tokenMaster.data;
                    text = f.tokenSlave.data;
                    // A named value sets the base for positional values after it.
                    named = record.getParamPos(name);
                } else {
                    // Null when the position is past the record's last parameter.
                    name = record.getParamAtPos(position(named, f.tokenMaster.offset));
                    text = f.tokenMaster.data;
                    if (name == null) {
                        error(line, "parseTooMany", record.getInfoAbout("id"), text);
                        break;
                    }
                }
                set(record, element, name, text, line);
                break;
            case F0Automaton.ID_EOL:
            case F0Automaton.ID_EOF:
                // failed covers the whole text. After the first error no element is added, but
                // parsing goes on to report further errors.
                if (record != null && !failed && !add(model, (String) record.getInfoAbout("id"), element))
                    error(line, "parseReference");
                record = null;
                element = null;
                if (t == F0Automaton.ID_EOF) {
                    // Any error makes the whole result null, even when elements were added.
                    if (failed)
                        return null;
                    model.recountCo();
                    return model;
                }
                break;
            // The format line ("//0") carries nothing to store.
            case F0Automaton.ID_FORMAT:
                break;
            default:
                // An unknown token ends the parse at once.
                error(f.lineNo, "parseSyntax");
                return null;
            }
        }
    }

    /**
     * Position of a value without a name: its place in the comma list, counted from the last named
     * value when there is one (F0Automaton counts the list anew after each '=').
     */
    private static int position(int named, int offset) {
        // With z named at position 2, the value after it (offset 1) takes position 3. With no
        // named value, the offset is the position.
        return named < 0 ? offset : named + offset;
    }

    /** Sends the message of the key, formatted with the values, as an error in the line. */
    private void error(int line, String key, Object... values) {
        failed = true;
        ErrManager.send("GenotypeParser", ErrManager.ER_ERROR, I18N.getFormated("parseLine",
                new Object[] {String.valueOf(line), I18N.getFormated(key, values)}));
    }

    /** Stores the value under its name and declares it; a neuron's d also gives its info table. */
    private void set(Record record, Hashtable element, String name, String text, int line) {
        String type = (String) record.getParamProperty(name, "type");
        if (type == null) {
            error(line, "parseParam", name, record.getInfoAbout("id"));
            return;
        }
        Object v = value(type, text);
        if (v == null) {
            error(line, "parseValue", name, text);
            return;
        }
        // Only the parser's own "n" record treats d as a type. The nested set below uses a record
        // of sort neuro, so it never looks for a type again. For d="TYPE: a=1", d is stored as
        // "TYPE" and a=1 is parsed against the TYPE record into "info".
        if (record.sort.equals(sort) && "n".equals(record.getInfoAbout("id")) && name.equals("d")) {
            String kind = text.trim();
            // Without a colon the whole text is the type and no info table is made.
            int colon = kind.indexOf(':');
            if (colon >= 0)
                kind = kind.substring(0, colon).trim();
            Record neuro = library.getRecord("neuro", kind);
            if (neuro == null) {
                error(line, "parseNeuro", kind);
                return;
            }
            v = kind;
            if (colon >= 0) {
                Hashtable info = new Hashtable();
                info.put("declared", new Vector());
                // colon was found in the trimmed text, so it is cut from the trimmed text too.
                F0Automaton f = new F0Automaton(text.trim().substring(colon + 1));
                int named = -1;
                for (int t = f.nextToken(); t != F0Automaton.ID_EOF; t = f.nextToken()) {
                    if (t == F0Automaton.ID_VARIABLE) {
                        named = neuro.getParamPos(f.tokenMaster.data);
                        set(neuro, info, f.tokenMaster.data, f.tokenSlave.data, line);
                    } else if (t == F0Automaton.ID_WORD || t == F0Automaton.ID_QUOTE) {
                        String param = neuro.getParamAtPos(position(named, f.tokenMaster.offset));
                        if (param == null)
                            error(line, "parseTooMany", kind, f.tokenMaster.data);
                        else
                            set(neuro, info, param, f.tokenMaster.data, line);
                    } else if (t != F0Automaton.ID_EOL) {
                        error(line, "parseSyntaxIn", text);
                        // A syntax error ends only this list of neuron values.
                        break;
                    }
                }
                element.put("info", info);
            }
        }
        element.put(name, v);
        Vector declared = (Vector) element.get("declared");
        // declared keeps names in first-seen order without duplicates; a repeated name only
        // overwrites the value.
        if (!declared.contains(name))
            declared.add(name);
    }

    /** The text as an Integer ("d"), a Float ("f") or a String ("s"); null when it is not one. */
    static Object value(String type, String text) {
        try {
            // Numbers are trimmed before conversion; strings, and any other type, keep their
            // spaces.
            if (type.equals("d"))
                return Integer.valueOf(text.trim());
            if (type.equals("f"))
                return Float.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return text;
    }

    private static boolean add(Model model, String id, Hashtable element) {
        if (id.equals("p")) return model.addPart(element);
        if (id.equals("j")) return model.addJoint(element);
        if (id.equals("n")) return model.addNeuron(element);
        // Any other id is taken as a connection.
        return model.addConnection(element);
    }
}
