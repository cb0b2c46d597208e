/*
 * MIDlet that owns the screens and four high score stores, one per mode, and moves the display
 * between them. startApp first enforces a trial period kept in its own store, then shows the
 * loading canvas. createScreens must run before any start method or showMenu, since those
 * dereference gameScreen and menuScreen. Each start method records a mode from 0 to 3, sets the
 * same mode on the game model and shows the game screen. finishLevel later uses that mode to pick
 * the store whose lowest score the result must reach.
 */
package fixed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class MainMidlet extends javax.microedition.midlet.MIDlet
{
    /**
     * Set only by the start methods: 0 uses easyStore, 1 mediumStore, 2 hardStore and 3
     * journeyStore; finishLevel switches on it.
     */
    int mode;
    static MainMidlet instance;
    GameScreen gameScreen;
    MenuCanvas menuScreen;
    LoadingCanvas splashScreen = new LoadingCanvas(this);
    NameEntryForm resultScreen;
    ScoreStore easyStore, mediumStore, hardStore, journeyStore;
    final long hour = 3600000;
    final long day = 86400000;
    ScoreStore trialStore;

    /**
     * The MainMidlet constructor
     */
    public MainMidlet()
    {
        instance = this;
        resultScreen = new NameEntryForm(this);
        easyStore = new ScoreStore("easy");
        mediumStore = new ScoreStore("medium");
        hardStore = new ScoreStore("hard");
        journeyStore = new ScoreStore("journey");
        // Any exception from the lights call is ignored, so a failure there does not stop
        // construction.
        try{DeviceControl.setLights(0, 50);} catch(Exception e){}
    }

    /**
     * Called by the system to start up the Midlet
     */
    public void startApp()
    {

        trialStore = new ScoreStore("trial", false);
        // Trial period check: the first start time is stored, later starts compare against it
        try
        {
            // hour is a long, so hour*720 = 2,592,000,000 ms (720 hours) is computed without the
            // int overflow that value would cause. An empty store means a first start, whose time
            // is saved; any exception from the store is swallowed and startup goes on normally.
            if(trialStore.store.getNumRecords() == 0) trialStore.saveLong(System.currentTimeMillis());
            else if(System.currentTimeMillis() - trialStore.readStoredLong() > hour*720/* 30 dana */)
            {
                Form finished = new Form("Obavestenje:");
                finished.append("Test period je istekao... ");
                finished.append("Potrazite kompletnu verziju igre na wap.operator.example");
                Display.getDisplay(this).setCurrent(finished);
                try
                {
                    // The thread waits four seconds after setting the notice before exit() ends
                    // the MIDlet; the return keeps the splash screen from being set.
                    Thread.sleep(4000);
                }
                catch (Exception e){}
                exit();
                return;
            }
        }
        catch(Exception e){}

        // On a resume the screens exist already and the display keeps the one in use.
        if(gameScreen == null) Display.getDisplay(this).setCurrent(splashScreen);
    }

    // create game screens
    void createScreens()
    {
        gameScreen = new GameScreen(this);
        menuScreen = new MenuCanvas(this);
    }

    // transitions between forms
    void showMenu()
    {
        // Clearing running ends the GameScreen loop, because its run() queues itself again only
        // while the flag is set.
        gameScreen.running = false;
        Display.getDisplay(this).setCurrent(menuScreen);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void exit()
    {
        try
        {
            easyStore.store.closeRecordStore();
            mediumStore.store.closeRecordStore();
            hardStore.store.closeRecordStore();
            journeyStore.store.closeRecordStore();
        }
        catch(Exception e){}
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    void startEasy()
    {
        mode = 0;
        menuScreen.initFinished = false;
        // The model gets its mode before the game screen becomes current, so the loop started by
        // showNotify runs in that mode.
        gameScreen.game.setMode(0);
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    void startMedium()
    {
        mode = 1;
        menuScreen.initFinished = false;
        gameScreen.game.setMode(1);
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    void startHard()
    {
        mode = 2;
        menuScreen.initFinished = false;
        gameScreen.game.setMode(2);
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    void startJourney()
    {
        mode = 3;
        gameScreen.game.setMode(3);
        menuScreen.initFinished = false;
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    void finishLevel(int score)
    {
        // A mode outside 0 to 3 matches no case, leaving the display unchanged.
        switch(mode)
        {
            case 0:
                // The comparison is >=, so a score equal to the store's lowest still reaches the
                // name entry form, which gets the score, this store, an empty name field and a
                // title showing the score.
                if(score >= easyStore.getLowestScore())
                {
                    resultScreen.score = score;
                    resultScreen.scores = easyStore;
                    resultScreen.nameField.setString("");
                    resultScreen.setTitle("rezultat "+score);
                    Display.getDisplay(this).setCurrent(resultScreen);
                }
                else showMenu();
                break;
            case 1:
                if(score >= mediumStore.getLowestScore())
                {
                    resultScreen.score = score;
                    resultScreen.scores = mediumStore;
                    resultScreen.nameField.setString("");
                    resultScreen.setTitle("rezultat "+score);
                    Display.getDisplay(this).setCurrent(resultScreen);
                }
                else showMenu();
                break;
            case 2:
                if(score >= hardStore.getLowestScore())
                {
                    resultScreen.score = score;
                    resultScreen.scores = hardStore;
                    resultScreen.nameField.setString("");
                    resultScreen.setTitle("rezultat "+score);
                    Display.getDisplay(this).setCurrent(resultScreen);
                }
                else showMenu();
                break;
            case 3:
                if(score >= journeyStore.getLowestScore())
                {
                    resultScreen.score = score;
                    resultScreen.scores = journeyStore;
                    resultScreen.nameField.setString("");
                    resultScreen.setTitle("rezultat "+score);
                    Display.getDisplay(this).setCurrent(resultScreen);
                }
                else showMenu();
                break;
        }
    }
}
