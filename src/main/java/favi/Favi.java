/*
 * Applet that builds a Framstick model from a genotype and shows it in a split pane, with Tazo on
 * top and Symbol below, plus a styled log pane and menus for information, credits and the genotype
 * text. The genotype comes first from a file at the DB_URL parameter, parsed for tagged name,
 * author, info and genotype fields. Failing that, it comes from the genotype, name, author and
 * info parameters. init either builds everything straight into the applet or, when a button
 * parameter is set, shows only a button whose click builds the same components into a new window.
 * createAll runs setup in a fixed order, log pane first, and every stage reports through append.
 */
package favi;

import jGDK.ErrManager;
import jGDK.Framstick;
import jGDK.GenotypeParser;
import jGDK.I18N;
import jGDK.Library;
import jGDK.Message;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessControlException;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class Favi extends JApplet implements ActionListener {
  Vector wynik;
  Button pushIt = null;
  private String buttonName = null;
  Tazo tazo = null;
  Symbol symbol = null;
  Framstick fram = null;
  JTextPane jTP = null;
  /**
   * Log styles indexed by message status: 0 italic orange, 1 yellow, 2 the bold 12-point Arial
   * base the others copy, 3 dark red.
   */
  SimpleAttributeSet[] attrs = null;
  JSplitPane jSP1 = null;
  JScrollPane jScrollP = null;
  URL codeBase;
  /**
   * Built lazily by makeInfo and nulled when the button window closes, so the next build makes a
   * fresh one.
   */
  JFrame infoFrame = null;
  JFrame aboutFrame = null;
  JMenuBar jMB = null;
  JMenuItem infoMenu = null;
  JMenuItem aboutMenu = null;
  F0Viewer editor = null;
  /**
   * Creates one Library and hands the same instance to Framstick, GenotypeParser and Symbol; if
   * construction fails they all get null and the error is logged in style 3. Messages queued in
   * ErrManager by then are echoed to stdout and the log, each with its own status as style, and
   * the queue is cleared so the later drains in createAll show only newer messages.
   */
  private void initJGDK() {
    new ErrManager();
    Library zbiory = null;
    append("Favi", I18N.getMessage("InitJGDK"), 2);
    try
    {
      zbiory = new Library();
    } catch (Exception zm) {
      System.err.println(I18N.getMessage("Error") + zm.getLocalizedMessage());
      append("Init", zm.getLocalizedMessage(), 3);
    }
    Framstick.library = zbiory;
    GenotypeParser.library = zbiory;
    Symbol.library = zbiory;
    for (int x = 0; x < ErrManager.msg.size(); x++)
    {
      System.out.println(((Message) ErrManager.msg.get(x)).description);
      append("Init", ((Message) ErrManager.msg.get(x)).description, ((Message) ErrManager.msg.get(x)).status);
    }
    ErrManager.msg.clear();
  }
  /**
   * Keeps a text pane already made by init, so text logged before this call survives, then
   * rebuilds the styles and wraps the pane in the scroll pane that makeInfo puts in the
   * information window.
   */
  private void makePanel() {
    if (jTP == null) jTP = new JTextPane();
    attrs = new SimpleAttributeSet[4];
    attrs[2] = new SimpleAttributeSet();
    StyleConstants.setFontFamily(attrs[2], "Arial");
    StyleConstants.setFontSize(attrs[2], 12);
    StyleConstants.setBold(attrs[2], true);

    // Each derived style copies the base, so it keeps font, size and bold and changes only what
    // follows.
    attrs[0] = new SimpleAttributeSet(attrs[2]);
    StyleConstants.setItalic(attrs[0], true);
    StyleConstants.setForeground(attrs[0], Color.orange);

    attrs[1] = new SimpleAttributeSet(attrs[2]);
    StyleConstants.setForeground(attrs[1], Color.yellow);

    attrs[3] = new SimpleAttributeSet(attrs[2]);
    StyleConstants.setForeground(attrs[3], new Color(164, 20, 70));

    jScrollP = new JScrollPane();
    jScrollP.setMinimumSize(new Dimension(50, 21));
    jScrollP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    jTP.setBackground(new Color(100, 100, 250));
    jTP.setPreferredSize(new Dimension(200, 300));
    jTP.setToolTipText("");
    jTP.setEditable(false);
    jScrollP.getViewport().add(jTP, null);
  }
  /**
   * Needs jScrollP from makePanel. The menu holds Information then About; createAll later inserts
   * the genotype item at index 1, between them. Frames are built only when null.
   */
  private void makeInfo() {

    jMB = new JMenuBar();
    infoMenu = new JMenuItem(I18N.getMessage("Information"));
    infoMenu.addActionListener(this);
    jMB.add(infoMenu);
    aboutMenu = new JMenuItem(I18N.getMessage("About"));
    aboutMenu.addActionListener(this);
    jMB.add(aboutMenu);
    if (infoFrame == null) {
      infoFrame = new JFrame(I18N.getMessage("Information"));
      infoFrame.getContentPane().add(jScrollP);
      infoFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      infoFrame.pack();
      infoFrame.setSize(400, 200);
    }
    //PaRaMeTeRs
    if (aboutFrame == null) {
      aboutFrame = new JFrame(I18N.getMessage("About"));
      JTextPane tp = new JTextPane();
      tp.setEditable(false);
      // The credits text lists each row from getParameterInfo as name - type - description.
      String[][] s = getParameterInfo();
      String ss = I18N.getMessage("FaviTitle") + "\n(C) 2003, 2004\n\n";
      ss += I18N.getMessage("authors") + " Alex Sample, Robin Example, Casey Demo, Jordan Test\n";
      ss += I18N.getMessage("mentor") + " Morgan Example, Taylor Sample\n\n\n";
      ss += I18N.getMessage("Params") + ":\n";
      for (int i = 0;i < s.length;i++) {
        ss += "   " + s[i][0] + " - " + s[i][1] + " - " + s[i][2] + "\n";
      }
      tp.setText(ss);
      aboutFrame.getContentPane().add(tp);
      aboutFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      aboutFrame.setResizable(false);
      aboutFrame.pack();
    }
  }
  /**
   * Returns name, author, info and genotype parsed from the file at address. Returns null when the
   * address is null or malformed, the connection cannot be opened, or nothing was read; createAll
   * then falls back to applet parameters.
   */
  String[] downloadGen(String address) {
    if (address == null) {
      System.err.println("The download address is null!");
      return null;
    }
    BufferedReader in = null;
    String input = new String("");
    URL u = null;
    // An absolute address is tried first; otherwise it is resolved against the applet's code base,
    // so a bare file name loads relative to the applet.
    try {
      u = new URL(address);
    } catch (MalformedURLException mue) {
      try {
        u = new URL(getCodeBase(), address);
      } catch (MalformedURLException mue2) {
        System.err.println(mue2.getLocalizedMessage());
        append("Init", I18N.getMessage("DownloadFile"), 3);
        return null;
      }
    }
    System.out.println("URL:" + u + "\nHOST:" + u.getHost() + "\nFILE:" + u.getFile());
    URLConnection uc = null;
    try {
      uc = u.openConnection();
    } catch (IOException ioe) {
      System.err.println(ioe.getLocalizedMessage());
      append("Init", I18N.getMessage("DownloadFile"), 3);
      return null;
    }
    // A failure here only logs; in stays null, input stays empty and the method returns null
    // below.
    try {
      in = new BufferedReader(
          new InputStreamReader(uc.getInputStream()));
    }
    catch (IOException zm)
    {
      System.out.println(I18N.getMessage("Error") + ": " + I18N.getMessage("DownloadFile"));
      System.out.println(zm.getLocalizedMessage());
      append("Init", I18N.getMessage("DownloadFile"), 3);
    }
    catch(AccessControlException zm)
    {
      System.out.println(I18N.getMessage("Error") + ": " + I18N.getMessage("DownloadFile"));
      System.out.println(zm.getLocalizedMessage());
      append("Init", I18N.getMessage("DownloadFile"), 3);
    }
    if (in != null) {
      String inputLine;
      // On a read error the lines already read are kept and still parsed.
      try {
        while ((inputLine = in.readLine()) != null) {
          input += (inputLine + "\n");
        }
      }
      catch (IOException expt) {
        System.err.println(I18N.getMessage("Error") + ": " + expt.getLocalizedMessage());
        append("Init", expt.getLocalizedMessage(), 3);
      }
      finally {
        try {
          in.close();
        } catch (IOException expt) {
        }
      }
    }
    if (input.equalsIgnoreCase(""))
      return null;
    // Defaults for any field whose tag is absent; the genotype default is the string //0.
    String[] tab = new String[] {
        I18N.getMessage("unknownName"), I18N.getMessage("unknownAuthor"),
        I18N.getMessage("noInfo"), "//0"};
    // Splitting on both angle brackets makes each tag name its own token and the text between tags
    // the next one: <FRED-NAME>Foo</FRED-NAME> yields FRED-NAME, Foo, /FRED-NAME, so nextToken
    // reads the value.
    StringTokenizer st = new StringTokenizer(input, "<>");
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.equalsIgnoreCase("FRED-NAME")) {
        tab[0] = st.nextToken();
      } else if (token.equalsIgnoreCase("FRED-AUTHOR")) {
        tab[1] = st.nextToken();
      } else if (token.equalsIgnoreCase("FRED-INFO")) {
        tab[2] = st.nextToken();
      } else if (token.equalsIgnoreCase("FRED-NOTES")) {
        // Notes are appended to the info field, so an info tag that comes after the notes replaces
        // them.
        tab[2] += "\n\nNotes:\n" + st.nextToken();
      } else if (token.toUpperCase().startsWith("!--FRED_GEN")) {
        // For a token such as !--FRED_GENabc~def--, tildes become newlines (same length, so
        // indices hold), then the 11-character prefix and the last two characters are cut, giving
        // abc, a newline, def.
        tab[3] = token.replace('~', '\n').substring(11, token.length() - 2);
      }
    }
    return tab;
  }
  /**
   * Steps run in an order each relies on: append needs makePanel's styles and pane, makeInfo needs
   * its scroll pane, and the genotype item is inserted after makeInfo's two items. Used by init
   * and by each button click, replacing the fields it sets.
   */
  private void createAll() {
    jSP1 = new JSplitPane();
    makePanel();
    initJGDK();
    makeInfo();
    JLabel l;
    JMenuItem m;
    String at = getParameter("DB_URL");
    String[] tab = downloadGen(at);
    // A Framstick is made even when no source exists, so fram is set after every call.
    fram = new Framstick();
    if (tab != null)
    {
      fram.name = tab[0];
      fram.author = tab[1];
      fram.info = tab[2];
      fram.genotype = tab[3];
      // The model is rebuilt only after all four fields are set.
      fram.rebuildModel();
      append("Favi", I18N.getMessage("LoadModel"), 2);
      append(I18N.getMessage("NAME"), fram.name, 1);
      append(I18N.getMessage("AUTHOR"), fram.author, 1);
      append(I18N.getMessage("INFO"), fram.info, 1);
      // Each message is logged with its status as the style index, then the queue is cleared.
      for (int x = 0; x < ErrManager.msg.size(); x++)
      {
        System.out.println(((Message) ErrManager.msg.get(x)).description);
        append("Parser", ((Message) ErrManager.msg.get(x)).description, ((Message) ErrManager.msg.get(x)).status);
      }
      ErrManager.msg.clear();
      tazo = new Tazo(fram);
      symbol = new Symbol(fram);
      jSP1.add(tazo, JSplitPane.TOP);
      jSP1.add(symbol, JSplitPane.BOTTOM);
      jSP1.setContinuousLayout(true);
      m = new JMenuItem(I18N.getMessage("f0Genotype"));
      m.setActionCommand("geno");
      m.addActionListener(this);
      jMB.add(m, 1);
    }
    else
    {
      // Fallback source: the genotype parameter, with each tilde turned into a line break; name
      // and author default to the localized Unknown, info to a dash.
      at = getParameter("genotype");
      if (at != null)
      {
        at = at.replace('~', '\n');
        fram.genotype = at;
        at = getParameter("name");
        fram.name = (at != null) ? at : I18N.getMessage("Unknown");
        at = getParameter("author");
        fram.author = (at != null) ? at : I18N.getMessage("Unknown");
        at = getParameter("info");
        fram.info = (at != null) ? at : "-";
        fram.rebuildModel();
        append("Favi", I18N.getMessage("LoadModel"), 2);
        append(I18N.getMessage("NAME"), fram.name, 1);
        append(I18N.getMessage("AUTHOR"), fram.author, 1);
        append(I18N.getMessage("INFO"), fram.info, 1);
        for (int x = 0; x < ErrManager.msg.size(); x++)
        {
          System.out.println(((Message) ErrManager.msg.get(x)).description);
          append("Parser", ((Message) ErrManager.msg.get(x)).description, ((Message) ErrManager.msg.get(x)).status);
        }
        ErrManager.msg.clear();
        tazo = new Tazo(fram);
        symbol = new Symbol(fram);
        jSP1.add(tazo, JSplitPane.TOP);
        jSP1.add(symbol, JSplitPane.BOTTOM);
        jSP1.setContinuousLayout(true);
        m = new JMenuItem(I18N.getMessage("f0Genotype"));
        m.setActionCommand("geno");
        m.addActionListener(this);
        jMB.add(m, 1);
      }
      else
      {
        // With no source both halves show the download message and no genotype menu item is added.
        l = new JLabel(I18N.getMessage("DownloadFile"));
        jSP1.add(l, JSplitPane.TOP);
        l = new JLabel(I18N.getMessage("DownloadFile"));
        jSP1.add(l, JSplitPane.BOTTOM);
        jSP1.setContinuousLayout(true);
      }
    }
  }
  /**
   * Fills the container with four AWT labels in a flow layout giving the running Java version and
   * the one needed.
   */
  private void makeLabels(Container cp, String ver) {
    cp.setLayout(new FlowLayout());
    Label l = new Label();
    l.setText("You have java version " + ver);
    cp.add(l);
    l = new Label();
    l.setText("You should have java version 1.2 or newer");
    cp.add(l);
    l = new Label();
    l.setText("You can download it from:");
    cp.add(l);
    l = new Label();
    l.setText("www.java.sun.com");
    cp.add(l);
  }
  public void init() {
    // obsluga bledu java versiona Favi potrzebuje co najmniej 1.2
    String ver = System.getProperty("java.version");
    // Reads the first three characters as a number: 1.8.0_292 gives 1.8 and passes, 1.1.8 gives
    // 1.1 and fails.
    float zm = Float.valueOf(ver.substring(0, 3)).floatValue();
    if (zm < 1.2) {
      // Wider than 100 pixels, the notice goes into the applet itself, otherwise into a separate
      // window; either way nothing else is built.
      if (getSize().width > 100) {
        makeLabels(getContentPane(), ver);
      } else {
        JFrame f = new JFrame("Error");
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        makeLabels(f.getContentPane(), ver);
        f.setResizable(false);
        f.pack();
        f.show();
      }
      return;
    }

    // Styles are made here as well as in makePanel because append can run below, when the language
    // file is missing, before createAll exists.
    attrs = new SimpleAttributeSet[4];
    attrs[2] = new SimpleAttributeSet();
    StyleConstants.setFontFamily(attrs[2], "Arial");
    StyleConstants.setFontSize(attrs[2], 12);
    StyleConstants.setBold(attrs[2], true);

    attrs[0] = new SimpleAttributeSet(attrs[2]);
    StyleConstants.setItalic(attrs[0], true);
    StyleConstants.setForeground(attrs[0], Color.orange);

    attrs[1] = new SimpleAttributeSet(attrs[2]);
    StyleConstants.setForeground(attrs[1], Color.yellow);

    attrs[3] = new SimpleAttributeSet(attrs[2]);
    StyleConstants.setForeground(attrs[3], new Color(164, 20, 70));
    /**
     * L10N
     */
    String language = getParameter("language");
    String country = getParameter("country");

    // Created before the I18N setup so the fallback message has a pane; makePanel keeps this
    // instance.
    jTP = new JTextPane();
    try {
      // A missing country parameter becomes an empty string; a missing resource bundle falls back
      // to US English.
      new I18N(language, country != null ? country : "");
    } catch (MissingResourceException e) {
      this.append("Favi", "There was no language file for your country - using US english.", 1);
      new I18N("en", "US");
    }
    String buttonName = getParameter("button");
    /**
     * Button
     */
    if ( (buttonName != null) && (!buttonName.equalsIgnoreCase(""))) {
      pushIt = new Button(buttonName);
      pushIt.addActionListener(this);
      this.getContentPane().add(pushIt);
    } else {
      createAll();
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(jMB, BorderLayout.NORTH);
      getContentPane().add(jSP1, BorderLayout.CENTER);
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // Half the screen in each direction, offset by a quarter: on 1920x1080 it starts at 480,270
      // and is 960x540.
      getContentPane().setBounds(d.width / 4, d.height / 4, d.width * 2 / 4, d.height * 2 / 4);
      jSP1.setResizeWeight(0.7); // the proportional location of button mode needs a laid out pane
    }
  }

  /**
   * @param text
   *          String - text we want to append
   * @param attr
   *          int - number of SimpleAttributeSet to use on this text
   */
  public void append(String author, String text, int attr) {
    // Any index outside 0 to 3, such as 5 or -1, falls back to the italic orange style 0. Text
    // always goes at the end, so the log grows downward.
    if ( (attr < 0) || (attr > 3)) {
      attr = 0;
    }
    try {
      jTP.getStyledDocument().insertString(jTP.getStyledDocument().getLength(),
                                            author + ": " + text + "\n", attrs[attr]);
    }
    catch (BadLocationException ble) {
      System.err.println(I18N.getMessage("Error") + ": " + I18N.getMessage("CouldInsert"));
    }
  }

  /**
   * Checks each source in turn rather than stopping at the first match: the button builds a new
   * viewer window, the menu items show the info and credits frames, and the genotype item opens
   * one shared F0Viewer.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(pushIt)) {
      // The button is relabeled and disabled while createAll runs; its label is restored once the
      // window is shown, but it stays disabled until the window closes.
      String butit = pushIt.getLabel();
      pushIt.setLabel(I18N.getMessage("Loading"));
      pushIt.setEnabled(false);
      JFrame f = new JFrame();
      f.setTitle(I18N.getMessage("FaviTitle"));
      createAll();
      f.setJMenuBar(jMB);
      f.getContentPane().add(jSP1);
      if (fram != null) f.setTitle("Favi 2.0 - " + fram.name);
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      f.setBounds(d.width / 4, d.height / 4, d.width * 2 / 4, d.height * 2 / 4);
      f.addWindowListener(new WindowAdapter()
      {
        // Detaches and drops what createAll built and disposes the editor and side windows, so the
        // next click rebuilds from scratch; only then is the button re-enabled. jTP is not
        // cleared, so log text accumulates across sessions.
        public void windowClosing(WindowEvent e)
        {
          if (f != null)
          {
            if (editor != null)
            {
              editor.dispose();
              editor = null;
            }
            if (jMB != null) f.remove(jMB);
            if (jSP1 != null)
            {
              if (tazo != null) jSP1.remove(tazo);
              if (symbol != null) jSP1.remove(symbol);
              f.remove(jSP1);
            }
          }
          wynik = null;
          tazo = null;
          symbol = null;
          fram = null;
          jSP1 = null;
          jScrollP = null;
          codeBase = null;
          if (infoFrame != null)
          {
            infoFrame.dispose();
            infoFrame = null;
          }
          if (aboutFrame != null)
          {
            aboutFrame.dispose();
            aboutFrame = null;
          }
          jMB = null;
          infoMenu = null;
          aboutMenu = null;
          if (f != null) f.dispose();
          pushIt.setEnabled(true);
        }
      }
      );
      f.show();
      jSP1.setDividerLocation(0.7);
      pushIt.setLabel(butit);
    }
    if (e.getSource().equals(infoMenu))
    {
      infoFrame.show();
    }
    if (e.getSource().equals(aboutMenu))
    {
      aboutFrame.show();
    }
    // Only the genotype menu item sets this command. The viewer is made once and reused; window
    // close drops it so a new model gets a new viewer.
    if (e.getActionCommand().equalsIgnoreCase("geno")) {
      if (editor == null) {
        editor = new F0Viewer(fram);
        editor.initDocument();
        editor.setSize(350, 400);
      }
      editor.show();
    }
  }

  public void start() {
  }

  public void stop() {
  }

  public String getAppletInfo()
  {
    return I18N.getMessage("InfoTitle") + "\n" +
    I18N.getMessage("InfoAuthor") + "\n" +
    I18N.getMessage("InfoInfo");
  }

  /**
   * Rows of name, type and description; the credits window prints each row.
   */
  public String[][] getParameterInfo()
  {
    String[][] info = {
        {"DB_URL", I18N.getMessage("string"), I18N.getMessage("FramURL")},
        {"genotype", I18N.getMessage("string"), I18N.getMessage("FramGen")},
        {"name", I18N.getMessage("string"), I18N.getMessage("FramName") +
        " " + I18N.getMessage("Unknown")},
        {"author", I18N.getMessage("string"), I18N.getMessage("AuthorsName")},
        {"info", I18N.getMessage("string"), I18N.getMessage("ParamInfo")},
        {"language", I18N.getMessage("string"), I18N.getMessage("ParamLang")},
        {"country", I18N.getMessage("string"), I18N.getMessage("ParamCountry")},
    };
    return info;
  }

  /**
   * Resolves filename against the code base, fetched into codeBase on first use; returns null if
   * the result is malformed.
   */
  protected URL getURL(String filename) {
    URL url = null;
    if (codeBase == null) codeBase = this.getCodeBase();
    try {
      url = new URL(codeBase, filename);
    } catch (MalformedURLException e) {
      System.err.println(e.getLocalizedMessage());
    }
    return url;
  }
}
