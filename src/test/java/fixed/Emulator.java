package fixed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in this JVM as MicroEmulator runs it, with fresh record stores, and waits on
 * its screens.
 */
class Emulator
{
    static MainMidlet start() throws Exception
    {
        if(MainMidlet.instance != null) MainMidlet.instance.exit();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "fixed.MainMidlet"});
        waitFor(MenuCanvas.class);
        return MainMidlet.instance;
    }

    static Displayable current()
    {
        return Display.getDisplay(MainMidlet.instance).getCurrent();
    }

    static void waitFor(Class screen) throws InterruptedException
    {
        for(int i = 0; i < 200 && !screen.isInstance(current()); i++) Thread.sleep(25);
        assertTrue(screen.getName(), screen.isInstance(current()));
    }

    // waits until the frame that the event thread is running has ended
    static void settle() throws InterruptedException
    {
        final Object lock = new Object();
        synchronized(lock)
        {
            Display.getDisplay(MainMidlet.instance).callSerially(new Runnable()
            {
                public void run()
                {
                    synchronized(lock)
                    {
                        lock.notify();
                    }
                }
            });
            lock.wait();
        }
    }

    // slides the menu to an item and waits until it rests there
    static void select(MenuCanvas menu, int item) throws InterruptedException
    {
        for(int i = 0; i < item; i++) menu.keyPressed(menu.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
        while(menu.offset != menu.targetOffset) Thread.sleep(25);
    }
}
