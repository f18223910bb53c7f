/*
 * Entry point of the MIDlet. startApp resumes the game directly once VservManager.startMainApp is
 * set; on its first call before that, it fills a configuration table and asks a VservManager to
 * show its start screen. startMainApp builds and initializes the GameEngine once, then resumes it
 * on every call. pauseApp pauses only after the main app has started, and destroyApp shuts sound
 * down and releases the engine.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftGT2M extends MIDlet {

	private static GameEngine gameCore = null;
	static Hashtable configHashTable;
	static boolean isStartInstanceRunning;
	static MIDlet vservMidlet;

	// Starting the MainApp
    public final void startMainApp() {
        // The null check limits initialize to one run until destroyApp clears gameCore.
        if(gameCore == null){
            gameCore = new GameEngine(this, Display.getDisplay(this));
            gameCore.initialize();
        }
        gameCore.resume();
    }


    public final void pauseMainApp()
    {
        GameEngine.pause();
    }

    public final void destroyApp(boolean flag)
    {
       try {
    	   if(gameCore != null)
    	   {
    		   // Sound is shut down first because TrackPlayer.shutdown itself calls back into
    		   // GameEngine, so this must happen before the engine is released; any exception here
    		   // is swallowed.
    		   TrackPlayer.shutdown();
    		   GameEngine.release();
    	       gameCore = null;
    	   }

    }
    catch (Exception ex) { }

    }
    public final void pauseApp()
    {
        if(!VservManager.startMainApp)
        {
            return;
        } else
        {
            pauseMainApp();
            return;
        }
    }

    public void constructorMainApp()
    {
    }

    protected void startApp()
    {
        if(VservManager.startMainApp)
        {
            startMainApp();
            return;
        }
        // Stops a second VservManager from being built when startApp is called again before the
        // main app starts.
        if(isStartInstanceRunning)
        {
            return;
        } else
        {
            isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("staticAdTemplate", "staticAd_start.txt");
            configHashTable.put("zoneId", "YOUR_ZONE_ID");
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("showAds", "true");
            new VservManager(this, configHashTable).showAtStart();
            return;
        }
    }
}
