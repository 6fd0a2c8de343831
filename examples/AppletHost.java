/*
 * Stand-in for the browser's Java plug-in: does the browser's part for the scheduler applet and
 * no more. A frame holds the applet; its stub gives the document base (the folder holding
 * properties.config and ui.config) and the two parameters from the command line; its context
 * prints every page the applet asks the browser to open. The applet's own classes do the rest.
 *
 * Run from the repository root: java -cp target/classes examples/AppletHost.java <serverbase> <context>
 */
import com.hs.erad.client.ClientGUIApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 2)
		{
			System.err.println("usage: java -cp target/classes examples/AppletHost.java <serverbase> <context>");
			System.exit(2);
		}
		// Resolved against the working directory, hence running from the repository root; toURI
		// ends the URL with a slash only if the folder exists, so the config files resolve inside
		// it.
		URL base = new File("src/main/webapp/").toURI().toURL();
		Properties config = new Properties();
		try (InputStream in = new URL(base, "properties.config").openStream())
		{
			config.load(in);
		}
		// Map.of throws if either key is missing from properties.config (a null key) or if both
		// keys are equal, so start-up stops here.
		Map<String, String> parameters = Map.of(config.getProperty("PARAMETER.SERVERBASE.KEY"), args[0],
		    config.getProperty("PARAMETER.CONTEXT.KEY"), args[1]);

		AppletContext context = new AppletContext()
		{
			public void showDocument(URL url)
			{
				System.out.println("Browser would open: " + url);
			}

			// The target frame is ignored; every page is printed alike.
			public void showDocument(URL url, String target)
			{
				showDocument(url);
			}

			public void showStatus(String status)
			{
				System.out.println("Status: " + status);
			}

			public AudioClip getAudioClip(URL url)
			{
				return null;
			}

			public Image getImage(URL url)
			{
				return null;
			}

			public Applet getApplet(String name)
			{
				return null;
			}

			public Enumeration<Applet> getApplets()
			{
				return Collections.emptyEnumeration();
			}

			public void setStream(String key, InputStream stream)
			{
			}

			public InputStream getStream(String key)
			{
				return null;
			}

			public Iterator<String> getStreamKeys()
			{
				return Collections.emptyIterator();
			}
		};

		ClientGUIApplet applet = new ClientGUIApplet();
		applet.setStub(new AppletStub()
		{
			public boolean isActive()
			{
				return true;
			}

			public URL getDocumentBase()
			{
				return base;
			}

			public URL getCodeBase()
			{
				return base;
			}

			public String getParameter(String name)
			{
				// Any other name gives null.
				return parameters.get(name);
			}

			public AppletContext getAppletContext()
			{
				return context;
			}

			public void appletResize(int width, int height)
			{
			}
		});

		JFrame frame = new JFrame("Scheduler");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(1280, 800);
		// Shown before init(), as a browser shows the applet's area first: once init() has started
		// the applet's own threads, they change the component tree while it is being shown.
		frame.setVisible(true);
		applet.init();
		// Lays out what init added to the applet inside the frame that is already visible.
		frame.validate();
		// start follows init, in the order a browser uses.
		applet.start();
	}
}
