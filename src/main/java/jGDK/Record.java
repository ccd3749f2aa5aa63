package jGDK;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One record of the library: an element class (sort "class": p, j, n, c) or a neuron type (sort
 * "neuro"), with its parameters in their written order.
 */
public class Record {

    public String sort;
    /** One Hashtable per parameter: id, name, type (d, f or s), def, min, max, group, flags. */
    public Vector parameters = new Vector();
    /** The record's own values: id, name, and symbol (an int[] drawing scheme) when given. */
    Hashtable info = new Hashtable();

    Record(String sort) {
        this.sort = sort;
    }

    public Object getInfoAbout(String what) {
        return info.get(what);
    }

    private Hashtable param(String id) {
        for (int a = 0; a < parameters.size(); a++)
            if (((Hashtable) parameters.get(a)).get("id").equals(id))
                return (Hashtable) parameters.get(a);
        return null;
    }

    /** A property of the parameter, or null when the parameter or the property is not there. */
    public Object getParamProperty(String param, String property) {
        Hashtable h = param(param);
        return h == null ? null : h.get(property);
    }

    /** Id of the parameter at that position, null past the last. */
    public String getParamAtPos(int pos) {
        // A negative pos throws ArrayIndexOutOfBoundsException.
        return pos < parameters.size() ? (String) ((Hashtable) parameters.get(pos)).get("id") : null;
    }

    /** Position of the parameter, -1 when the record has none of that id. */
    int getParamPos(String param) {
        // param gives null for an unknown id. indexOf(null) then yields -1, since no stored
        // parameter is null.
        return parameters.indexOf(param(param));
    }
}
