// Stand-in for the Vserv ad SDK (ad services are not rebuilt here): it shows no ad and starts the game at once.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

	/** Set once the ad flow is over and the game may run. */
	public static boolean startMainApp;

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	/** With no ad to show, the game starts through the MIDlet's startMainApp(). */
	public void showAtStart() {
		startMainApp = true;
		((GloftGT2M) midlet).startMainApp();
	}
}
