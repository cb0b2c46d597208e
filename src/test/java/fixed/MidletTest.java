/*
 * Checks the MIDlet's screens and record stores through the emulator. The tests cover the start-up
 * trial record, the loading screen, the sliding menu with its held keys, sound, help, starting a
 * mode, the name form for high scores, and the exit key. Each test begins from a MIDlet restarted
 * with in-memory stores. Some tests call startApp, pauseApp or finishLevel directly, as the phone
 * or the game would.
 */
package fixed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.junit.Test;

public class MidletTest
{
    MainMidlet midlet;
    MenuCanvas menu;

    @Before
    public void start() throws Exception
    {
        midlet = Emulator.start();
        menu = midlet.menuScreen;
    }

    void press(int gameAction)
    {
        // keyPressed takes device key codes, so the game action is turned into a code first.
        menu.keyPressed(menu.getKeyCode(gameAction));
    }

    @Test
    public void startRecordsTheFirstStartLoadsAndOpensTheMenu()
    {
        assertEquals(1, midlet.trialStore.getCount());
        assertTrue(System.currentTimeMillis() - midlet.trialStore.readStoredLong() < midlet.hour);
        assertEquals(47, midlet.splashScreen.loadedCount);
        assertNotNull(midlet.splashScreen.bubbleAnim12[2]);
        assertNotNull(midlet.splashScreen.chimeSound);
        assertSame(menu, Emulator.current());
    }

    @Test
    public void anExpiredTrialShowsTheNoticeAndDestroysTheMidlet() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeLong gives 8 bytes, a time 31 days in the past, and setRecord writes them over
        // record 1, the first id a record store hands out.
        new DataOutputStream(bytes).writeLong(System.currentTimeMillis() - 31 * midlet.day);
        midlet.trialStore.store.setRecord(1, bytes.toByteArray(), 0, 8);
        // startApp runs again, as when the phone resumes the MIDlet
        final Throwable[] thrown = new Throwable[1];
        // startApp runs on its own thread so that the test thread can wait for the notice
        // meanwhile. thrown carries any error back to be asserted after join.
        Thread resume = new Thread()
        {
            public void run()
            {
                try
                {
                    midlet.startApp();
                }
                catch(Throwable t)
                {
                    thrown[0] = t;
                }
            }
        };
        resume.start();
        Emulator.waitFor(Form.class);
        assertEquals("Obavestenje:", Emulator.current().getTitle());
        resume.join();
        assertNull(thrown[0]);
        assertNull(MainMidlet.instance);
    }

    @Test
    public void resumingAfterAPauseGoesBackToTheGameInPlay() throws Exception
    {
        midlet.startEasy();
        Emulator.waitFor(GameScreen.class);
        GameScreen game = midlet.gameScreen;
        midlet.pauseApp();
        midlet.startApp();
        // The pause gives the screen switch queued by startApp time to take effect.
        Thread.sleep(200);
        assertSame(game, midlet.gameScreen);
        assertSame(game, Emulator.current());
    }

    @Test
    public void aLoadingScreenHiddenMidwayGoesOnLoadingWhenShownAgain() throws Exception
    {
        final LoadingCanvas splash = new LoadingCanvas(midlet);
        Display display = Display.getDisplay(midlet);
        // hidden before its second pass runs
        display.callSerially(new Runnable()
        {
            public void run()
            {
                // Both calls run in one serial callback on the event thread, so no frame runs
                // between them.
                splash.showNotify();
                splash.hideNotify();
            }
        });
        Thread.sleep(200);
        // An unchanged menuScreen shows that the hidden canvas did not finish loading.
        assertSame(menu, midlet.menuScreen);
        display.setCurrent(splash);
        // Showing the canvas again must produce a new menuScreen within 200 × 25 ms.
        for(int i = 0; i < 200 && midlet.menuScreen == menu; i++) Thread.sleep(25);
        Emulator.waitFor(MenuCanvas.class);
        assertEquals(47, splash.loadedCount);
        assertNotNull(splash.bubbleAnim12[2]);
    }

    @Test
    public void leftAndRightSlideBetweenTheSixItemsAndStopAtBothEnds()
    {
        // Seven presses go past the last of the six items: targetOffset stops at -5 item sizes
        // going right and at 0 going left.
        for(int i = 0; i < 7; i++) press(Canvas.RIGHT);
        assertEquals(-5 * menu.menuItemSize, menu.targetOffset);
        for(int i = 0; i < 7; i++) press(Canvas.LEFT);
        assertEquals(0, menu.targetOffset);
    }

    @Test
    public void holdingUpShowsTheModesScoresHighestFirst() throws Exception
    {
        midlet.mediumStore.addEntry(25, "Ana");
        Emulator.select(menu, 1);
        press(Canvas.UP);
        assertEquals(Canvas.UP, menu.heldAction);
        // The entries alternate name and score, highest first, so 25 lands between 30 and 20.
        assertArrayEquals(new String[] {"xxxxx", "40", "+++++", "30", "Ana", "25", "xxxxx", "20"}, midlet.mediumStore.getEntries());
        // each of the table's four rows has its name and score drawn
        int[] row = new int[110 * 15];
        for(int t = 0; t < 4; t++)
        {
            menu.scoreTable.getRGB(row, 0, 110, 0, t * 15, 110, 15);
            int ink = 0;
            // Any pixel other than 0xCCCCCC counts as ink in that 15-pixel row.
            for(int i = 0; i < row.length; i++) if((row[i] & 0xFFFFFF) != 0xCCCCCC) ink++;
            assertTrue("row " + t, ink > 0);
        }
        menu.keyReleased(menu.getKeyCode(Canvas.UP));
        assertEquals(0, menu.heldAction);
    }

    @Test
    public void soundTurnsTheFourSoundsOffAndOn() throws Exception
    {
        LoadingCanvas assets = midlet.splashScreen;
        Emulator.select(menu, 4);
        press(Canvas.DOWN);
        assertFalse(menu.sound);
        // The sum checks all four gains at once: 0 after DOWN turns sound off, 40 after FIRE turns
        // it back on.
        assertEquals(0, assets.clickSound.getGain() + assets.bounceSound.getGain() + assets.popSound.getGain() + assets.chimeSound.getGain());
        press(Canvas.FIRE);
        assertTrue(menu.sound);
        assertEquals(40, assets.clickSound.getGain() + assets.bounceSound.getGain() + assets.popSound.getGain() + assets.chimeSound.getGain());
    }

    @Test
    public void helpTurnsFourPagesOnDownAndIgnoresFire() throws Exception
    {
        Emulator.select(menu, 5);
        // Each DOWN turns one page, so starting from page 0 the fourth press wraps back to it.
        int[] pages = {1, 2, 3, 0, 1};
        for(int i = 0; i < pages.length; i++)
        {
            press(Canvas.DOWN);
            assertEquals(pages[i], menu.helpPage);
        }
        press(Canvas.FIRE);
        assertEquals(1, menu.helpPage);
    }

    @Test
    public void downOnADifficultyBlinksStartAndOpensTheGameInThatMode() throws Exception
    {
        Emulator.select(menu, 2);
        press(Canvas.DOWN);
        assertTrue(menu.starting);
        Emulator.waitFor(GameScreen.class);
        assertEquals(2, midlet.mode);
        assertEquals(2, midlet.gameScreen.game.mode);
    }

    @Test
    public void aHighScoreIsNamedAndStoredALowOneGoesBackToTheMenu() throws Exception
    {
        Command ok = new Command("OK", Command.OK, 0);
        midlet.startEasy();
        // A score of 25 is high enough for the name form. 35 then pushes the table's lowest entry
        // out, and 24 is below the new lowest of 25, so it goes straight back to the menu.
        midlet.finishLevel(25);
        Emulator.waitFor(NameEntryForm.class);
        midlet.resultScreen.nameField.setString("Ana");
        midlet.resultScreen.commandAction(ok, midlet.resultScreen);
        Emulator.waitFor(MenuCanvas.class);
        midlet.startEasy();
        midlet.finishLevel(35);
        Emulator.waitFor(NameEntryForm.class);
        midlet.resultScreen.commandAction(ok, midlet.resultScreen);
        assertArrayEquals(new String[] {"xxxxx", "40", "xxxxx", "35", "+++++", "30", "Ana", "25"}, midlet.easyStore.getEntries());
        midlet.startEasy();
        Emulator.waitFor(GameScreen.class);
        midlet.finishLevel(24);
        Emulator.waitFor(MenuCanvas.class);
        assertEquals(25, midlet.easyStore.getLowestScore());
    }

    @Test
    public void theRightSoftKeyClosesTheStoresAndDestroysTheMidlet() throws Exception
    {
        menu.keyPressed(-7);
        assertNull(MainMidlet.instance);
        try
        {
            // The store must be closed by now, so reaching fail() means getNumRecords did not
            // throw.
            midlet.easyStore.store.getNumRecords();
            fail();
        }
        catch(RecordStoreNotOpenException e)
        {
        }
    }
}
