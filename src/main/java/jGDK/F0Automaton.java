package jGDK;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class F0Automaton {

    // Коды результатов разбора для нового токена.
    // -1 : ошибка
    // 0  : пустой токен
    // 1  : конец строки (EOL)
    // 2  : конец файла (EOF)
    // 3  : имя класса или листа
    // 4  : присваивание
    // 6  : слово
    // 7  : цитата
    // 8  : комментарий
    public static final int ID_ERROR = -1;
    public static final int ID_NONE = 0;
    public static final int ID_EOL = 1;
    public static final int ID_EOF = 2;
    public static final int ID_CLASS = 3;
    /**
     * Returned when a word is followed by '='; the name stays in tokenMaster and the value goes to
     * tokenSlave.
     */
    public static final int ID_VARIABLE = 4;
    public static final int ID_WORD = 6;
    public static final int ID_QUOTE = 7;
    public static final int ID_FORMAT = 8;

    /**
     * Shared by nextToken, getSection and skipLine; getSection resets its syntax table, so extra
     * rules survive a section only if they are set in addTokenizerSettings.
     */
    protected StreamTokenizer st;
    // Буфер для считываемого текста
    private Reader buffer;

    // Основные свойства токенайзера
    public int lineNo;
    /**
     * Position of the current value within a comma list: raised by each ',' that ends a token,
     * reset to zero at a line end, a class name or '=', and copied into each word or quote token.
     */
    private int offset;
    /**
     * Both tokens are reused by every nextToken call, so callers must read them before calling
     * again.
     */
    public Token tokenMaster;
    public Token tokenSlave;

    /**
     * Whichever of tokenMaster or tokenSlave the next word or quote is written into; '=' switches
     * it to tokenSlave.
     */
    private Token currentToken;

    public F0Automaton(String text) {
        buffer = new StringReader(text);
        st = new StreamTokenizer(buffer);
        initTokenizerSettings();
        tokenMaster = new Token();
        tokenSlave = new Token();
        lineNo = 1;
    }

    // Редактор не должен переопределять этот метод:
    // getSection задает собственные настройки для секции
    // и затем возвращает эти обратно
    protected void initTokenizerSettings() {

        // After resetSyntax every character is ordinary, so '#', '/', ':', '=' and ',' reach
        // nextToken as their own character codes.
        st.resetSyntax();
        // The range covers tab through space, including '\n' and '\r', but with line ends
        // significant those still come back as TT_EOL.
        st.whitespaceChars(9, 32);
        st.wordChars('a', 'z');
        st.wordChars('A', 'Z');
        // Digits are word characters and number parsing is off, so values such as 12.5 or -3
        // arrive as TT_WORD text.
        st.wordChars('0', '9');
        // Дополнительные символы, допустимые в слове
        st.wordChars('_', '_');
        st.wordChars('-', '-');
        st.wordChars('.', '.');		// для десятичной дроби
        st.wordChars('@', '@');
        st.wordChars('|', '|');

        st.quoteChar('"');

        st.eolIsSignificant(true);

        // Called last so subclass settings can override the defaults above.
        addTokenizerSettings();

    }

    // Дополнительные настройки для конкретного типа токенайзера
    protected void addTokenizerSettings() {
    }

    // Находит следующий токен и возвращает его код (см. константы выше).
    // Данные токена пишутся в tokenMaster, значение свойства после '=' -
    // в tokenSlave.
    public int nextToken() {

        // Both tokens are cleared first, so a code returned without filling a token leaves its
        // data null.
        tokenMaster.type = ID_NONE;
        tokenSlave.type = ID_NONE;
        tokenMaster.data = null;
        tokenSlave.data = null;
        currentToken = tokenMaster;

        // Letters of characters allowed next: '/' comment, 'W' word, 'E' end of line or file, 'Q'
        // quote; later sets add ':', '=' and ','. Example: for "name = value" it goes "/WEQ", then
        // ":=,E" after name, "WQ" after '=', ",E" after value.
        String possible = "/WEQ"; // возможные символы
        // Set by '=' so the first value word is joined with the words, ':' and '=' that follow.
        boolean afterEQ = false;

        try {
            while (true) {
                switch (st.nextToken()) {
                    case StreamTokenizer.TT_EOF:
                        // EOF while a value is still required is an error; with nothing read it
                        // gives ID_EOF; otherwise it is pushed back so the finished token is
                        // returned now and ID_EOF on the next call.
                        if (possible.indexOf('E') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        } else if (tokenMaster.type == ID_NONE) {
                            tokenMaster.type = ID_EOF;
                            return tokenMaster.type;
                        } else {
                            st.pushBack();
                            return tokenMaster.type;
                        }
                    case StreamTokenizer.TT_EOL:
                        if (possible.indexOf('E') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        } else if (tokenMaster.type == ID_NONE) {
                            tokenMaster.type = ID_EOL;
                            offset = 0;
                            // Line ends pushed back below arrive here on the next call, so each
                            // line end is counted once.
                            lineNo++;
                            return tokenMaster.type;
                        } else {
                            st.pushBack();
                            return tokenMaster.type;
                        }
                    case StreamTokenizer.TT_WORD:
                        if (possible.indexOf('W') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        // A word after '=' is the value, so only ',' or a line end may follow;
                        // otherwise ':' can make it a class name or '=' a property name.
                        if (tokenMaster.type == ID_VARIABLE) {
                            possible = ",E";
                        } else {
                            possible = ":=,E";
                        }
                        currentToken.type = ID_WORD;
                        currentToken.data = new String(st.sval);
                        currentToken.offset = offset;

                        // Glues the following tokens on without the whitespace between them: for
                        // "x = a b:c" the value becomes "ab:c" with type ID_QUOTE, while a single
                        // word keeps ID_WORD.
                        if (afterEQ) {
                            boolean more = true;
                            while (more) {
                                switch (st.nextToken()) {
                                    case StreamTokenizer.TT_WORD:
                                        currentToken.data += st.sval;
                                        currentToken.type = ID_QUOTE;
                                        break;
                                    case StreamTokenizer.TT_NUMBER:
                                        currentToken.data += st.nval;
                                        currentToken.type = ID_QUOTE;
                                        break;
                                    case ':':
                                    case '=':
                                        currentToken.data += (char) st.ttype;
                                        currentToken.type = ID_QUOTE;
                                        break;
                                    default:
                                        more = false;
                                        // The token that ends the value is returned to the stream
                                        // for the outer loop.
                                        st.pushBack();
                                        break;
                                }
                            }
                            afterEQ = false;
                        }
                        break;
                    // A quoted string is taken whole and may stand as a name or a value;
                    // afterwards only ',' or a line end may follow.
                    case '"':
                        if (possible.indexOf('Q') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        currentToken.type = ID_QUOTE;
                        currentToken.data = new String(st.sval);
                        currentToken.offset = offset;
                        possible = ",E";
                        afterEQ = false;
                        break;
                    case '#': // комментарий до конца строки
                        if (tokenMaster.type == ID_NONE) {
                            // skipLine consumes the line end and counts the line, so lineNo is not
                            // advanced again here.
                            skipLine();
                            tokenMaster.type = ID_EOL;
                            offset = 0;
                            return tokenMaster.type;
                        }
                        // после начатого токена '#' обрабатывается как конец строки
                        if (possible.indexOf('E') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        // The next call meets the '#' with no token started, skips the comment and
                        // reports ID_EOL.
                        st.pushBack();
                        return tokenMaster.type;
                    case '/':
                        // '/' is in the allowed set only before any token has started.
                        if (possible.indexOf('/') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        int character = st.nextToken();
                        // Since && binds tighter than ||, the word is read only when the second
                        // character is '/' or '*'.
                        if (character != '/' && character != '*' ||
                                st.nextToken() != StreamTokenizer.TT_WORD) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        // Example: "// note text" yields ID_FORMAT with data "note", and skipLine
                        // drops the rest of the line.
                        tokenMaster.data = new String(st.sval);
                        if (character == '/') {
                            skipLine();
                        } else if (character == '*') {
                            while (true) {
                                // When the first token is '*' but the second is not '/', a second
                                // '*' is pushed back, as it may begin the closing "*/".
                                if (st.nextToken() == '*' && st.nextToken() == '/') {
                                    break;
                                }
                                if (st.ttype == '*') st.pushBack();

                                // незакрытый комментарий в пределах строки
                                if (st.ttype == StreamTokenizer.TT_EOL ||
                                        st.ttype == StreamTokenizer.TT_EOF) {
                                    tokenMaster.type = ID_ERROR;
                                    return tokenMaster.type;
                                }
                            }
                        }
                        // After a '//' comment the line end is already consumed, so no ID_EOL
                        // follows for that line.
                        tokenMaster.type = ID_FORMAT;
                        return tokenMaster.type;
                    case ':': // имя класса
                        if (possible.indexOf(':') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        // Reachable only right after a name word while currentToken is still
                        // tokenMaster, so the returned code is ID_CLASS.
                        currentToken.type = ID_CLASS;
                        offset = 0;
                        afterEQ = false;
                        return tokenMaster.type;
                    case '=': // присваивание свойства
                        if (possible.indexOf('=') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        // The name stays in tokenMaster and the loop goes on to read the value
                        // into tokenSlave.
                        currentToken = tokenSlave;
                        tokenMaster.type = ID_VARIABLE;
                        offset = 0;
                        possible = "WQ";
                        afterEQ = true;
                        break;
                    case ',': // листинг свойств
                        if (possible.indexOf(',') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        if (tokenMaster.type == ID_NONE) {
                            break;
                        } else {
                            // Example: "a, b, c" gives offsets 0, 1 and 2, and the line end after
                            // c resets it to 0.
                            offset++;
                            return tokenMaster.type;
                        }

                    // Any other ordinary character becomes a one-character word, after which only
                    // ':', ',' or a line end may follow.
                    default:
                        if (possible.indexOf('W') == -1) {
                            tokenMaster.type = ID_ERROR;
                            return tokenMaster.type;
                        }
                        currentToken.type = ID_WORD;
                        currentToken.data = String.valueOf((char) st.ttype);
                        currentToken.offset = offset;
                        possible = ":,E";
                        break;

                }
            }
        } catch (IOException ioEx) {
            // A read failure ends the call with ID_ERROR, whatever the tokens hold.
            tokenMaster.type = ID_ERROR;
            return tokenMaster.type;
        }

    }

    // Метод возвращает секцию в зависимости от следующего символа:
    // (~ или newline) ; парсит и пишет ее содержимое
    public String getSection() {

        StringBuffer sectionContents = new StringBuffer();

        // Only '\n' and '\r' are whitespace and no word or quote characters are set, so every
        // other character, spaces included, comes back one at a time.
        st.resetSyntax();
        st.whitespaceChars('\n', '\n');
        st.whitespaceChars('\r', '\r');
        st.eolIsSignificant(true);

        try {
            // A leading '~' opens a section that may span lines and ends at the next '~' or EOF.
            if (st.nextToken() == '~') {
                // Секция, ограниченная символами ~
                while (true) {
                    if (st.nextToken() == '~' ||
                            st.ttype == StreamTokenizer.TT_EOF)
                        break;
                    // TT_EOL equals '\n', so each line end, a "\r\n" pair included, is appended as
                    // one newline.
                    if (st.ttype == StreamTokenizer.TT_EOL)
                        lineNo++;
                    // A backslash makes the next character literal, so "\~" adds a '~' instead of
                    // closing the section.
                    if (st.ttype == '\\')
                        st.nextToken();
                    sectionContents.append((char) st.ttype);
                }
            } else {
                // Секция до конца строки
                lineNo++;
                while (true) {
                    if (st.ttype == StreamTokenizer.TT_EOF ||
                            st.ttype == StreamTokenizer.TT_EOL)
                        break;
                    if (st.ttype == '\\')
                        st.nextToken();
                    sectionContents.append((char) st.ttype);
                    st.nextToken();
                }
            }
            // Reapplies the normal nextToken syntax, including subclass additions.
            initTokenizerSettings();
        } catch (IOException ioEx) {
            return "";
        }
        // Surrounding whitespace is trimmed, so "~ a ~" gives "a".
        return sectionContents.toString().trim();
    }

    /**
     * Consumes input up to and including the next line end and counts that line; at EOF it stops
     * but still raises lineNo.
     */
    protected void skipLine() {
        try {
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                if (st.ttype == StreamTokenizer.TT_EOL) break;
            }
            lineNo++;
        } catch (IOException ex) {
        }
    }

    /**
     * Returns null instead of throwing when text is not a decimal integer, null included: "12"
     * gives 12, "1.5" gives null.
     */
    protected Integer parseInt(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns null when the text is not a valid float: "2.5" gives 2.5, "abc" gives null.
     */
    protected Float parseFloat(String text) {
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
