/*
 * Keeps the syntax colouring of a genotype text up to date as it is edited. Both insertString and
 * remove let the base document change the text first, then rescan each paragraph the edit touched.
 * scanParagraph asks an F0Automaton for tokens and finds each token's text in the paragraph with
 * indexOf, starting from last_offset, then applies one of the named styles built in the
 * constructor. Colouring is replaced, not merged, because every setCharacterAttributes call passes
 * true.
 */
package favi;

import jGDK.F0Automaton;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class F0Document extends DefaultStyledDocument{

    /**
     * Style names used with addStyle and getStyle; REGULAR is the parent of the other styles the
     * constructor adds, so its font size reaches all of them.
     */
    public final static String REGULAR = "0";
    public final static String FORMAT = "1";
    public final static String NUMBER = "2";
    public final static String WORD = "3";
    public final static String VARIABLE = "4";
    public final static String QUOTE = "5";
    public final static String COMMAND = "6";
    public final static String OPERATOR = "7";
    public final static String COMMENT = "8";

    public F0Document(){
        super();

        StyleContext sc = StyleContext.getDefaultStyleContext();
        Style sc0 = sc.getStyle(StyleContext.DEFAULT_STYLE);
        Style regular = addStyle(REGULAR, sc0);
        // The monospaced family is set on the shared default style, the parent of regular, so
        // regular and every style below it resolve that family through the parent chain.
        StyleConstants.setFontFamily(sc0, "monospaced");
        StyleConstants.setFontSize(regular, 12);


        Style format = addStyle(FORMAT, regular);
        StyleConstants.setBold(format, true);
        StyleConstants.setForeground(format, new Color(0, 120, 0));

        Style number = addStyle(NUMBER, regular);
        StyleConstants.setBold(number, true);
        StyleConstants.setForeground(number, Color.black);

        Style variable = addStyle(VARIABLE, regular);
        StyleConstants.setBold(variable, true);
        StyleConstants.setForeground(variable, Color.blue);

        Style quote = addStyle(QUOTE, regular);
        StyleConstants.setForeground(quote, Color.magenta);

        Style comment = addStyle(COMMENT, regular);
        StyleConstants.setForeground(comment, new Color(0, 160, 0));
        StyleConstants.setItalic(comment, true);

        Style command = addStyle(COMMAND, regular);
        StyleConstants.setBold(command, true);
        StyleConstants.setForeground(command, Color.red);

        Style operator = addStyle(OPERATOR, regular);
        StyleConstants.setBold(operator, true);
        StyleConstants.setForeground(operator, Color.black);
    }

    /**
     * The caller's attributes are replaced by REGULAR until the scan recolours the text. Each
     * paragraph from the one holding offs to the one holding the end of the new text is then
     * rescanned; inserting "a\nb" at 0 into an empty document spans element indexes 0 to 1, so two
     * paragraphs are scanned.
     */
    public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException {

        super.insertString(offs, str, getStyle(REGULAR));

        Element root = this.getDefaultRootElement();
        int first_par_idx = root.getElementIndex(offs);
        int last_par_idx = root.getElementIndex(offs + str.length());
        for (int i = 0; i < 1 + last_par_idx - first_par_idx; i++) {
            Element par=root.getElement(first_par_idx + i);
            scanParagraph(par);
        }


    }

    /**
     * Offsets are read after the removal, so offs + len may lie past the joined text;
     * getElementIndex then gives the paragraph closest to that offset.
     */
    public void remove(int offs, int len) throws BadLocationException{
        super.remove(offs, len);

        Element root = this.getDefaultRootElement();
        int first_par_idx = root.getElementIndex(offs);
        int last_par_idx = root.getElementIndex(offs + len);
        for (int i = 0; i < 1 + last_par_idx - first_par_idx; i++) {
            Element par=root.getElement(first_par_idx + i);
            scanParagraph(par);
        }
    }





    protected void scanParagraph(Element par) throws BadLocationException {
        int par_start = par.getStartOffset();
        // The last paragraph ends one past getLength() because of the document's implicit final
        // newline, so its end is clamped: for text "ab" the end offset 3 becomes 2, keeping
        // getText in bounds.
        int par_end = par.getEndOffset() <  getLength() ?  par.getEndOffset() :  getLength();

        int par_len = par_end - par_start;
        String par_s = this.getText(par_start, par_len);
        // last_offset is a position in par_s, not in the document; each search starts there, so a
        // token whose text also occurs earlier on the line is matched at its own place.
        int last_offset = 0;
        int next_offset = 0;
        F0Automaton scanner = new F0Automaton(par_s);
        last_offset = getNotWhitespaceChar(par_s, 0);
        if (last_offset == -1) return;
        if (par_s.charAt(last_offset) == '#') { //cautious - par_s.charAt(-1) exception
            setCharacterAttributes(par_start + last_offset, par_len - last_offset, getStyle(COMMENT), true);
            return;
        }
        
        // label or format line decides how the rest of the paragraph is coloured
        int token = scanner.nextToken();
        if(token == F0Automaton.ID_CLASS) {
            last_offset = par_s.indexOf(':', last_offset);
            // COMMAND covers the paragraph start through the first ':' at or after the first
            // non-blank character, and later searches begin at that colon.
            setCharacterAttributes(par_start, last_offset + 1, getStyle(COMMAND), true);            
        } else if(token == F0Automaton.ID_FORMAT) {
            // The whole line is FORMAT first; the loop below overwrites only the tokens it
            // recognises, so text between them keeps FORMAT.
            setCharacterAttributes(par_start, par_len, getStyle(FORMAT), true);
        } else {
            setCharacterAttributes(par_start, par_len, getStyle(REGULAR), true);
            return;
        }
            
        while (true) {
            token = scanner.nextToken();
            if (token == F0Automaton.ID_EOL) {
                return;
            } 
            
            // The loop ends on an end-of-line code from nextToken or an end-of-file type in
            // tokenMaster; every other pass styles one token and moves last_offset past it.
            if(scanner.tokenMaster.type == F0Automaton.ID_EOF) return;
            switch (scanner.tokenMaster.type) {
            // An ID_VARIABLE token comes with a paired token in tokenSlave. The master gets
            // VARIABLE, and the pair gets QUOTE if its type is ID_QUOTE, otherwise REGULAR.
            case F0Automaton.ID_VARIABLE:
                String s1 = scanner.tokenMaster.data;
                next_offset = par_s.indexOf(s1, last_offset);
                setCharacterAttributes(par_start + next_offset, s1.length(), getStyle(VARIABLE), true);
                last_offset = next_offset + s1.length();
                if (scanner.tokenSlave.type == F0Automaton.ID_QUOTE) {
                    s1 = scanner.tokenSlave.data;
                    next_offset = par_s.indexOf(s1, last_offset);
                    setCharacterAttributes(par_start + next_offset, s1.length(), getStyle(QUOTE), true);
                    last_offset = next_offset + s1.length();
                    continue;
                } else {
                    s1 = scanner.tokenSlave.data;
                    next_offset = par_s.indexOf(s1, last_offset);
                    setCharacterAttributes(par_start + next_offset, s1.length(), getStyle(REGULAR), true);
                    last_offset = next_offset + s1.length();
                    continue;
                }
            // A word becomes REGULAR, which on a FORMAT line removes the format colour from it.
            case F0Automaton.ID_WORD:
                s1 = scanner.tokenMaster.data;
                next_offset = par_s.indexOf(s1, last_offset);
                setCharacterAttributes(par_start + next_offset, s1.length(), getStyle(REGULAR), true);
                last_offset = next_offset + s1.length();
                continue;
            case F0Automaton.ID_EOF:
            case F0Automaton.ID_CLASS:
            case 5:
            // Any token type without its own case, including 5, makes the rest of the paragraph
            // from last_offset REGULAR and ends the scan.
            default:
                setCharacterAttributes(par_start + last_offset, par_len - last_offset, getStyle(REGULAR), true);
                return;
            case F0Automaton.ID_QUOTE:
                s1 = scanner.tokenMaster.data;
                next_offset = par_s.indexOf(s1, last_offset);
                setCharacterAttributes(par_start + next_offset, s1.length(), getStyle(QUOTE), true);
                last_offset = next_offset + s1.length();
                // break only leaves the switch, so the loop goes on to the next token just as
                // continue would.
                break;
            }
        } 


    }

    /**
     * Returns the index of the first non-whitespace character at or after last_offset, or -1 if
     * there is none; for "  #x" from 0 it returns 2, and for a blank line -1, which makes
     * scanParagraph leave the line as it is.
     */
    private int getNotWhitespaceChar(String s, int last_offset){
        for (int i = last_offset; i < s.length(); i++){
            if ( !Character.isWhitespace(s.charAt(i) ) ){
                return i;
            }
        }
        return -1;
    }



}
