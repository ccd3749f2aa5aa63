/*
 * Shows a small centred dialog with a text message while something loads. The dialog is created in
 * the constructor through init but only built and shown in run, which a caller starts with
 * start(). A run with showing still false fills and shows the dialog; a run after that only
 * repaints and sleeps one second. destroy disposes the dialog and drops it.
 */
package fred;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LoadWindow extends Thread implements Runnable

{

private String title=null;
Dimension d=new Dimension();
JDialog f=null;
boolean showing=false;
boolean created=false;
private String text=null;

public LoadWindow() {

	// Default title and message used when the caller gives none.
	title="Loading...";
	text="starting up...";
	init();

}

public LoadWindow(String text) {

	this.title="Loading...";
	this.text=text;
	init();

}

public LoadWindow(String title, String text) {

	this.title=title;
	this.text=text;
	init();
}

private void init()
    {

	d=Toolkit.getDefaultToolkit().getScreenSize();
	f=new JDialog();
	// created is what lets run show anything, so run does nothing unless init has completed.
	created=true;

    }


public void run()
    {

	try {

	if (created)
	    {

		if (!showing)
		    {

			f.setTitle(title);
			JLabel l1 = new JLabel(text);

			l1.setHorizontalAlignment(SwingConstants.CENTER);
			l1.setHorizontalTextPosition(SwingConstants.CENTER);
			l1.setFont(new Font("Arial",Font.BOLD, 18));
			f.getContentPane().add(l1);

			f.setSize(200,100);


			// d is reused: the screen size is overwritten with the dialog's top-left corner.
			// Example: a 1024x768 screen gives (412, 334) for the 200x100 dialog.
			d.width = (d.width-f.getSize().width)/2;
			d.height = (d.height-f.getSize().height)/2;
			f.setLocation(d.width, d.height);

			f.show();
			showing = true;

		    }
		else
		    {

			f.repaint();

		    try {

			Thread.sleep(1000);

		    } catch (InterruptedException e) {
		    }

		    }

	    }

	    } catch (NullPointerException e) {} // in case we are catching app to destroy

    }

public void  destroy()
    {

	if (f!=null)
	    {

		f.getContentPane().removeAll();
		f.dispose();
		// f is nulled so a later run or finalize sees no dialog.
		f=null;

	    }

	System.runFinalization();

    }

public static void main(String[] args)
    {

	LoadWindow lw = new LoadWindow("Working...");
	lw.start();

    }

protected void finalize()
    throws Throwable
{
	System.out.println("Finalizing load window");
	if (f!=null)	    f.getContentPane().removeAll();
	title=null;
	d=null;
	f=null;
        text=null;
	super.finalize();
}


}
