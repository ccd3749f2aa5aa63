package jGDK;

/**
 * One token found by F0Automaton: its code (F0Automaton.ID_*), its text and its position in a
 * comma list.
 */
public class Token {

    /**
     * Fields stay 0 or null until the automaton fills them.
     */
    public int type;
    public String data;
    public int offset;
}
