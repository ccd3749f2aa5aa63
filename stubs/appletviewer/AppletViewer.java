// Stand-in for an applet viewer (the host of favi.Favi), since none runs on this Java: it does
// the host's part only.
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Makes the applet named by the first argument, hands it the other arguments (name=value) as its
 * parameters and the working folder as its code base, calls init and start, and shows it in a
 * window. Usage: AppletViewer favi.Favi genotype=//0~p: name=Worm
 */
public class AppletViewer implements AppletStub {

	private final Hashtable parameters = new Hashtable();
	private final URL codeBase;

	public AppletViewer(String[] args) throws MalformedURLException {
		for (int a = 1; a < args.length; a++) {
			int eq = args[a].indexOf('=');
			if (eq > 0)
				parameters.put(args[a].substring(0, eq).toLowerCase(), args[a].substring(eq + 1));
		}
		codeBase = new File(".").getAbsoluteFile().toURI().toURL();
	}

	/** Starts the applet in a window of the given size and gives the window. */
	public static JFrame show(String className, String[] args, int width, int height) throws Exception {
		AppletViewer stub = new AppletViewer(args);
		Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.setStub(stub);
		JFrame frame = new JFrame(className);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(width, height);
		frame.setVisible(true);
		// like a browser, the host lays the applet out before it starts it
		applet.init();
		applet.start();
		frame.validate();
		return frame;
	}

	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				show(args[0], args, 800, 600).setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return (String) parameters.get(name.toLowerCase()); }
	/**
	 * The JDK appletviewer supplies a context; this gives null, so Applet.showStatus would throw
	 * here.
	 */
	public AppletContext getAppletContext() { return null; }
	/**
	 * The JDK appletviewer resizes its window; this ignores the request.
	 */
	public void appletResize(int width, int height) { }
}
