/*
 * Runs the editor's main window and the life of the open creature. start sets up the messages, the
 * language and the shared library before any window exists. open parses a creature file into a
 * Framstick, and adopt then makes it current: it registers the listener, builds the model window
 * and opens a body window. Body and brain windows are held through WeakReference vectors, and live
 * filters out those that were closed or collected. The listener and a 500 ms timer both move
 * ErrManager's queue into the Messages window. buildMenus runs again on each language change and
 * rebuilds the menus and the tool bar from the current window states.
 */
package fred;

import favi.F0Viewer;
import favi.Tazo;
import jGDK.ErrManager;
import jGDK.F0Automaton;
import jGDK.Framstick;
import jGDK.FramstickEvent;
import jGDK.FramstickListener;
import jGDK.GenotypeParser;
import jGDK.I18N;
import jGDK.Library;
import jGDK.Message;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * FRED's main window: menus and tool bar over a desktop that holds the body, brain, model,
 * property, messages, info and help windows of the open creature.
 */
public class MainFrame extends JFrame {

    /** The languages that message bundles are written for. */
    static final String[] LANGUAGES = {"en", "pl"};

    /**
     * The localized title without a file name; adopt and saveTo append the file name to it.
     */
    String Title;
    /**
     * Set by significant edits and by OK in the info window; cleared by adopt and by saveTo.
     */
    boolean fileChanged = false;
    /**
     * An empty name makes save ask for a file; download clears it for a creature it creates, so
     * that creature has no file yet.
     */
    String filename = "";
    String dir = "";
    /**
     * Null while no creature is open; buildMenus then disables everything that enableFile covers.
     */
    Framstick framstick = null;

    JDesktopPane jDesktop = new JDesktopPane();
    Messages messages = new Messages();
    /**
     * Created by adopt for each opened creature; showModel replaces it once the user has closed
     * it.
     */
    Model model = null;
    F0Viewer editor = null;
    Help help = null;
    JInternalFrame framInfo = null;
    JMenuItem info;
    BodyFrame body = null;
    /**
     * A WeakReference to each body window created, in creation order; its size also sets the
     * cascade offset of the next window.
     */
    Vector bodyV = new Vector();
    BrainFrame brain = null;
    Vector brainV = new Vector();
    /**
     * The latest property window, also appended to propsV with the earlier ones.
     */
    WeakReference wProp = null;
    Vector propsV = new Vector();

    CloseFileAction jCloseFile_Action;
    JMenu jMenuEdit, jMenuView, jMenuWindow;
    JMenuItem jMenuFileSave, jMenuFileSaveAs;
    JButton jToolBarSaveFile;
    JToggleButton jTBWindowBody, jTBWindowModel, jTBWindowBrain, jTBWindowEditor, jTBWindowMessages;
    JToolBar toolBar;
    /** Moves messages queued without a creature event, such as Prop's, to the Messages window. */
    Timer messagesTimer = new Timer(500, e -> showMessages());

    /** Framstick keeps its listeners weakly, so the frame holds its own here. */
    FramstickListener listener = new FramstickListener() {
        // Regenerates the genotype text from the changed creature so that an open editor reloads
        // the current text.
        public void significantEdit(FramstickEvent e) {
            fileChanged = true;
            showMessages();
            framstick.genotype = framstick.getGenotype();
            if (editor != null)
                editor.initDocument();
        }

        // A mark change alters nothing that needs saving, so it only flushes the queued messages.
        public void markChanged(FramstickEvent e) {
            showMessages();
        }
    };

    public MainFrame() {
        // Closing goes through exit, which quits only when the close action has left no creature
        // open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        getContentPane().add(jDesktop, BorderLayout.CENTER);
        // The Messages window exists before buildMenus, which reads its visibility for the
        // Messages toggle.
        messages.setBounds(0, 420, 700, 120);
        jDesktop.add(messages);
        messages.setVisible(true);
        buildMenus();
        setSize(1000, 700);
        messagesTimer.start();
    }

    /** Menus and tool bar in the current language, enabled as far as a creature is open. */
    void buildMenus() {
        // This can run again after a language change, so the title shows the file name only while
        // a creature is open.
        Title = I18N.getMessage("FredTitle");
        setTitle(framstick == null ? Title : Title + " - " + filename);
        JMenuBar bar = new JMenuBar();

        JMenu file = menu(bar, "File");
        item(file, "Open", () -> chooseFile(false));
        jMenuFileSave = item(file, "Save", () -> save());
        jMenuFileSaveAs = item(file, "SaveAs", () -> chooseFile(true));
        jCloseFile_Action = new CloseFileAction(this, I18N.getMessage("Close"), null);
        file.add(jCloseFile_Action);
        item(file, "DownloadGen", () -> download());
        item(file, "Exit", () -> exit());

        jMenuEdit = menu(bar, "Edit");
        jMenuView = menu(bar, "View");
        // Each loop pass captures its own r, so the item for RotationX passes "X" to every live
        // body view.
        String[] rotations = {"X", "Y", "Z", "R", "S"};
        for (int a = 0; a < rotations.length; a++) {
            String r = rotations[a];
            item(jMenuView, "Rotation" + r, () -> eachBody(b -> b.tazo.setAutorotation(r)));
        }
        item(jMenuView, "Details", () -> eachBody(b -> b.tazo.setDetails()));
        item(jMenuView, "Wires", () -> eachBody(b -> b.tazo.setWires()));
        item(jMenuView, "Background", () -> eachBody(b -> b.tazo.setBackground()));
        item(jMenuView, "Aquarium", () -> eachBody(b -> b.tazo.boxVisible()));
        // Placement and animation apply to all live brain windows, and each is repainted to show
        // the change.
        item(jMenuView, "Placing", () -> eachBrain(b -> {
            b.changePlacingMethod();
            b.repaint();
        }));
        item(jMenuView, "Animation", () -> eachBrain(b -> {
            b.neuro.setAnimation();
            b.repaint();
        }));

        jMenuWindow = menu(bar, "Window");
        item(jMenuWindow, "Body", () -> newBody());
        item(jMenuWindow, "ModelProps", () -> showModel(true));
        item(jMenuWindow, "Brain", () -> newBrain());
        item(jMenuWindow, "Editor", () -> showEditor());
        item(jMenuWindow, "Messages", () -> show(messages, true));
        // Kept in a field so enableFile can disable the Info item while no creature is open.
        info = item(jMenuWindow, "Info", () -> showInfo());
        item(jMenuWindow, "MemUsage", () -> {
            MemoryUsage m = new MemoryUsage(1000, false);
            m.pack();
            m.setVisible(true);
            m.start();
        });

        JMenu helpMenu = menu(bar, "Help");
        item(helpMenu, "Help", () -> {
            if (help == null || help.isClosed()) {
                help = new Help();
                jDesktop.add(help);
            }
            show(help, true);
        });
        helpMenu.add(new LanguageAction(this, I18N.getMessage("Language")));
        item(helpMenu, "About", () -> {
            MainFrame_AboutBox about = new MainFrame_AboutBox(this);
            about.pack();
            about.setLocationRelativeTo(this);
            about.setVisible(true);
        });
        setJMenuBar(bar);

        // Removes the tool bar of an earlier build so that only the rebuilt one stays in the
        // content pane.
        if (toolBar != null)
            getContentPane().remove(toolBar);
        toolBar = new JToolBar();
        JButton open = new JButton(I18N.getMessage("Open"));
        open.addActionListener(e -> chooseFile(false));
        toolBar.add(open);
        jToolBarSaveFile = new JButton(I18N.getMessage("Save"));
        jToolBarSaveFile.addActionListener(e -> save());
        toolBar.add(jToolBarSaveFile);
        toolBar.addSeparator();
        // Switching on creates a body window only when none is live; otherwise every live one is
        // shown or hidden together.
        jTBWindowBody = toggle("Body", on -> {
            if (on && liveBody() == null) newBody();
            else eachBody(b -> b.setVisible(on));
        });
        jTBWindowModel = toggle("ModelProps", on -> showModel(on));
        jTBWindowBrain = toggle("Brain", on -> {
            if (on && liveBrain() == null) newBrain();
            else eachBrain(b -> b.setVisible(on));
        });
        jTBWindowEditor = toggle("Editor", on -> {
            if (on) showEditor();
            else if (editor != null) editor.setVisible(false);
        });
        jTBWindowMessages = toggle("Messages", on -> show(messages, on));
        // The tool bar is new, so each toggle takes its state from the window it controls.
        jTBWindowMessages.setSelected(messages.isVisible());
        jTBWindowBody.setSelected(liveBody() != null && liveBody().isVisible());
        jTBWindowModel.setSelected(model != null && model.isVisible());
        jTBWindowBrain.setSelected(liveBrain() != null && liveBrain().isVisible());
        jTBWindowEditor.setSelected(editor != null && editor.isVisible());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        // Runs last because it touches items created above.
        enableFile(framstick != null);
        validate();
    }

    private JMenu menu(JMenuBar bar, String key) {
        return bar.add(new JMenu(I18N.getMessage(key)));
    }

    private JMenuItem item(JMenu menu, String key, Runnable work) {
        JMenuItem i = menu.add(new JMenuItem(I18N.getMessage(key)));
        i.addActionListener(e -> work.run());
        return i;
    }

    private JToggleButton toggle(String key, Consumer<Boolean> work) {
        JToggleButton t = new JToggleButton(I18N.getMessage(key));
        // Passes the selection state as it is after the click.
        t.addActionListener(e -> work.accept(Boolean.valueOf(t.isSelected())));
        toolBar.add(t);
        return t;
    }

    /** What CloseFileAction disables, enabled or disabled together. */
    void enableFile(boolean on) {
        // Every field here must already be built, so this is called only after buildMenus has
        // created them.
        AbstractButton[] b = {jMenuWindow, jMenuEdit, jMenuView, jTBWindowBody, jTBWindowModel, jTBWindowBrain,
                jTBWindowEditor, jTBWindowMessages, jToolBarSaveFile, jMenuFileSave, jMenuFileSaveAs, info};
        for (int a = 0; a < b.length; a++)
            b[a].setEnabled(on);
        jCloseFile_Action.setEnabled(on);
    }

    private void show(JInternalFrame f, boolean on) {
        // Frames not yet created, such as the editor or the model, are ignored.
        if (f == null) return;
        // A frame with no parent, as after the user closed it, is added to the desktop again.
        if (on && f.getParent() == null) jDesktop.add(f);
        f.setVisible(on);
        if (on) f.toFront();
    }

    /** The model tables; a window the user closed is made anew. */
    private void showModel(boolean on) {
        // A closed model window cannot be shown again, so a new one is built from the creature.
        if (on && model.isClosed()) model = new Model(framstick);
        show(model, on);
        // Keeps the tool bar in step when the call comes from the Window menu.
        jTBWindowModel.setSelected(on);
    }

    /** The body and brain windows still open, latest first. */
    private Vector live(Vector refs) {
        Vector v = new Vector();
        // Walking backwards puts the newest frame first, so liveBody and liveBrain return the
        // latest one still open. Collected references and closed frames are skipped.
        for (int a = refs.size() - 1; a >= 0; a--) {
            JInternalFrame f = (JInternalFrame) ((WeakReference) refs.get(a)).get();
            if (f != null && !f.isClosed()) v.add(f);
        }
        return v;
    }

    BodyFrame liveBody() {
        Vector v = live(bodyV);
        return v.isEmpty() ? null : (BodyFrame) v.get(0);
    }

    BrainFrame liveBrain() {
        Vector v = live(brainV);
        return v.isEmpty() ? null : (BrainFrame) v.get(0);
    }

    private void eachBody(Consumer<BodyFrame> work) {
        live(bodyV).forEach(f -> work.accept((BodyFrame) f));
    }

    private void eachBrain(Consumer<BrainFrame> work) {
        live(brainV).forEach(f -> work.accept((BrainFrame) f));
    }

    BodyFrame newBody() {
        body = new BodyFrame(this);
        bodyV.add(new WeakReference(body));
        // Cascades the windows: the third body window created opens at (40, 40), counting closed
        // ones, because bodyV is never trimmed here.
        body.setLocation(20 * (bodyV.size() - 1), 20 * (bodyV.size() - 1));
        show(body, true);
        jTBWindowBody.setSelected(true);
        return body;
    }

    BrainFrame newBrain() {
        brain = new BrainFrame(this);
        brainV.add(new WeakReference(brain));
        // Brain windows cascade the same way, starting 400 pixels to the right.
        brain.setLocation(400 + 20 * (brainV.size() - 1), 20 * (brainV.size() - 1));
        show(brain, true);
        jTBWindowBrain.setSelected(true);
        return brain;
    }

    void showEditor() {
        // A disposed editor is no longer displayable, so a new one is made.
        if (editor == null || !editor.isDisplayable()) {
            editor = new F0Viewer(framstick);
            editor.setSize(400, 450);
        }
        // Regenerates the genotype before initDocument so the editor shows the creature as it is
        // now.
        framstick.genotype = framstick.getGenotype();
        editor.initDocument();
        editor.setVisible(true);
        jTBWindowEditor.setSelected(true);
    }

    /** The property window of an element, from a view's showProperties: {number, kind}. */
    void showProperties(String[] element) {
        // A null element array is ignored.
        if (element == null) return;
        // element[0] must be numeric text, because it is parsed as the element's number.
        Prop p = new Prop(framstick, element[1], Integer.parseInt(element[0]));
        p.pack();
        jDesktop.add(p);
        p.setVisible(true);
        wProp = new WeakReference(p);
        propsV.add(wProp);
        // Flushes at once any messages queued while the property window was built.
        showMessages();
    }

    /** The creature's name, author and description, applied on OK. */
    void showInfo() {
        // Only one info window exists; the previous one is disposed first.
        if (framInfo != null) framInfo.dispose();
        framInfo = new JInternalFrame(I18N.getMessage("Info"), true, true);
        JTextField name = new JTextField(framstick.name, 20), author = new JTextField(framstick.author, 20);
        JTextArea text = new JTextArea(framstick.info, 5, 20);
        JPanel fields = new JPanel(new GridLayout(2, 2));
        fields.add(new JLabel(I18N.getMessage("NAME")));
        fields.add(name);
        fields.add(new JLabel(I18N.getMessage("AUTHOR")));
        fields.add(author);
        JButton ok = new JButton("OK");
        // Closing the window without OK leaves the creature and fileChanged as they were.
        ok.addActionListener(e -> {
            framstick.setName(name.getText());
            framstick.setAuthor(author.getText());
            framstick.setInfo(text.getText());
            fileChanged = true;
            framInfo.dispose();
        });
        framInfo.getContentPane().add(fields, BorderLayout.NORTH);
        framInfo.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        framInfo.getContentPane().add(ok, BorderLayout.SOUTH);
        framInfo.pack();
        jDesktop.add(framInfo);
        framInfo.setVisible(true);
    }

    /** Moves ErrManager's queued messages to the Messages window. */
    void showMessages() {
        // Every queued message is shown once, and a null key is shown as empty text.
        for (int a = 0; a < ErrManager.msg.size(); a++) {
            Message m = (Message) ErrManager.msg.get(a);
            messages.append(m.key == null ? "" : m.key, m.description, m.status);
        }
        // Cleared after the loop so that the next flush does not show these messages again.
        ErrManager.msg.clear();
    }

    /** Makes the creature the open one and shows its body and model windows. */
    void adopt(Framstick f) {
        framstick = f;
        // Edits in any view reach the listener from here on.
        framstick.addFramstickListener(listener);
        fileChanged = false;
        setTitle(Title + " - " + filename);
        // Each creature gets its own model window, whose undo and redo actions become the Edit
        // menu.
        model = new Model(framstick);
        model.setLocation(460, 0);
        jMenuEdit.removeAll();
        jMenuEdit.add(model.undo);
        jMenuEdit.add(model.redo);
        enableFile(true);
        newBody();
        showMessages();
    }

    /** Reads the creature record that Framstick.toString writes. */
    void open(File file) throws IOException {
        if (framstick != null) {
            // The close action may leave the creature open; in that case nothing is opened.
            jCloseFile_Action.actionPerformed(new ActionEvent(this, 0, "Close"));
            if (framstick != null) return;
        }
        Framstick f = new Framstick();
        F0Automaton text = new F0Automaton(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Parsing stops at the end of the text or at the first token error; only field tokens are
        // read, and the org field is skipped.
        for (int t = text.nextToken(); t != F0Automaton.ID_EOF && t != F0Automaton.ID_ERROR; t = text.nextToken()) {
            if (t != F0Automaton.ID_CLASS) continue;
            String field = text.tokenMaster.data;
            if (field.equals("org")) continue;
            String value = text.getSection();
            if (field.equals("name")) f.setName(value);
            else if (field.equals("genotype")) f.genotype = value;
            else if (field.equals("info")) {
                // A last line starting with "CREATED BY:" becomes the author and is cut from the
                // info. For example, "A\nCREATED BY: X" gives the author "X" and the info "A". If
                // that is the only line, last is -1 and the info becomes empty.
                int last = value.lastIndexOf('\n');
                String line = value.substring(last + 1);
                if (line.startsWith("CREATED BY:")) {
                    f.setAuthor(line.substring("CREATED BY:".length()).trim());
                    value = last < 0 ? "" : value.substring(0, last);
                }
                f.setInfo(value);
            }
        }
        // Set before adopt, which puts filename in the title.
        filename = file.getName();
        dir = file.getAbsoluteFile().getParent();
        // Runs on the fully read creature before adopt, whose windows then show it.
        f.rebuildModel();
        adopt(f);
    }

    void saveTo(File file) throws IOException {
        // Writes Framstick.toString, the same record form that open reads.
        Files.write(file.toPath(), framstick.toString().getBytes(StandardCharsets.UTF_8));
        filename = file.getName();
        dir = file.getAbsoluteFile().getParent();
        fileChanged = false;
        setTitle(Title + " - " + filename);
    }

    /** Saves to the open file, or asks for one when there is none. */
    void save() {
        if (filename == null || filename.equals("")) {
            chooseFile(true);
            return;
        }
        try {
            saveTo(new File(dir, filename));
        } catch (IOException e) {
            messages.append(I18N.getMessage("Error"), e.getLocalizedMessage(), ErrManager.ER_ERROR);
        }
    }

    private void chooseFile(boolean saving) {
        // With no directory yet, the chooser opens in its default directory.
        JFileChooser chooser = new JFileChooser(dir.equals("") ? null : dir);
        int answer = saving ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        // Cancelling the dialog leaves everything unchanged.
        if (answer != JFileChooser.APPROVE_OPTION) return;
        try {
            if (saving) saveTo(chooser.getSelectedFile());
            else open(chooser.getSelectedFile());
        } catch (IOException e) {
            messages.append(I18N.getMessage("Error"), e.getLocalizedMessage(), ErrManager.ER_ERROR);
        }
    }

    /** A genotype from a pool: into the open creature, or into a new one that is then opened. */
    void download() {
        // With no creature open, a new one is filled in; it is adopted only if it ends up with at
        // least one part, and then the editor is shown.
        Framstick f = framstick != null ? framstick : new Framstick();
        URLGens dialog = new URLGens(f);
        dialog.setVisible(true);
        if (framstick == null && f.getPartCount() > 0) {
            // The new creature has no file, so a later save asks for one.
            filename = "";
            adopt(f);
            showEditor();
        }
        showMessages();
    }

    public void dispose() {
        // Stops the flushing timer so it does not keep firing for a disposed window.
        messagesTimer.stop();
        super.dispose();
    }

    void exit() {
        // Runs the close action first, so the program quits only if the creature was closed.
        jCloseFile_Action.actionPerformed(new ActionEvent(this, 0, "Exit"));
        if (framstick == null) System.exit(0);
    }

    /** Offers the bundles' languages and sets the chosen one. */
    void languageSelect() {
        // Offers the bundle languages, with the first one preselected.
        Object choice = JOptionPane.showInputDialog(this, I18N.getMessage("Language"), I18N.getMessage("Language"),
                JOptionPane.QUESTION_MESSAGE, null, LANGUAGES, LANGUAGES[0]);
        if (choice != null) setLanguage((String) choice);
    }

    void setLanguage(String language) {
        // Switches the message language for every I18N.getMessage call that follows.
        new I18N(language, "");
        buildMenus();
        // The rebuilt Edit menu is empty, so the model's undo and redo actions are relabeled in
        // the new language and added again.
        if (model != null) {
            model.undo.putValue(javax.swing.Action.NAME, I18N.getMessage("Undo"));
            model.redo.putValue(javax.swing.Action.NAME, I18N.getMessage("Redo"));
            jMenuEdit.add(model.undo);
            jMenuEdit.add(model.redo);
        }
    }

    /** Sets up the library, messages and language, and shows the window. */
    static MainFrame start() throws IOException {
        // The library is shared with Framstick, the parser and the textures before the frame is
        // built, because the views read it, such as BrainFrame's list of neuron types.
        new I18N("", "");
        new ErrManager();
        Library library = new Library();
        Framstick.setLibrary(library);
        GenotypeParser.library = library;
        Tazo.createTextures(library);
        MainFrame frame = new MainFrame();
        frame.setVisible(true);
        return frame;
    }

    public static void main(String[] args) throws IOException {
        // The splash window stays up while the library loads and is removed before any file named
        // on the command line is opened.
        LoadWindow splash = new LoadWindow();
        splash.start();
        MainFrame frame = start();
        splash.destroy();
        // The first argument, if given, is opened as a creature file.
        if (args.length > 0) frame.open(new File(args[0]));
    }
}
