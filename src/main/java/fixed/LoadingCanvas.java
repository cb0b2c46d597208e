/*
 * Shows a progress screen while it loads numbered PNG images, one per event-loop pass, then hands
 * the images and sounds to the rest of the game. showNotify fetches the Display and calls start,
 * which runs the first pass directly; while running is true, each pass queues the next one with
 * callSerially. The first missing image ends loading: four sounds are built, assignFrames splits
 * frames into animation and icon fields, and the midlet is told to build its screens and show the
 * menu. MenuCanvas later reads frames, buttonBackground and the sounds from here.
 */
package fixed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends FullCanvas implements Runnable {

    // SOUND RESOURCES
    Sound clickSound;
    Sound bounceSound;
    Sound popSound;
    Sound chimeSound;

    /**
     * Set in showNotify and used by run to queue the next pass, so run must not be reached before
     * showNotify.
     */
    Display display;

    // GAME STATES
    boolean running;
    /**
     * Becomes true only in the IOException handler, which is the normal end of loading; it selects
     * the hand-off branch in run.
     */
    boolean loaded;

    // REFERENCES TO PARENT
    MainMidlet midlet;
    Image[] bubbleAnim1 = new Image[3];
    Image[] bubbleAnim2 = new Image[3];
    Image[] bubbleAnim3 = new Image[3];
    Image[] bubbleAnim4 = new Image[3];
    Image[] bubbleAnim5 = new Image[3];
    Image[] bubbleAnim6 = new Image[3];
    Image[] bubbleAnim7 = new Image[3];
    Image[] bubbleAnim8 = new Image[3];
    Image[] bubbleAnim9 = new Image[3];
    Image[] bubbleAnim10 = new Image[3];
    Image[] bubbleAnim11 = new Image[3];
    Image[] bubbleAnim12 = new Image[3];
    Image iconLeft;
    Image iconRight;
    Image iconUp;
    Image iconDown;
    Image iconPause;
    Image iconPlay;
    Image spareImage;
    Image iconBack;
    Image iconHome;
    Image iconClose;
    Image iconSound;
    Image iconInfo;
    Image iconMenu;
    Image spareImage2;
    Image iconTry;
    Image buttonBackground;
    Image iconStar;
    Image iconHeart;
    Image iconTick;
    Image iconCross;
    Image iconRetry;
    Image headerImage;
    Image subHeaderImage;
    int loadedCount;
    int spareCount;
    int fileIndex;
    /**
     * Holds loaded images in file order; entry n comes from "/n.png" because loadedCount and
     * fileIndex both start at 0 and advance together.
     */
    Image[] frames = new Image[50];

    int shift = 20;
    int mult = 1 << shift;
    /**
     * Fixed-point scale with 20 fraction bits, so the bar grows by (width - 37) / 50 pixels per
     * image. With width 128: 1048576 * 91 / 50 = 1908408; after 25 images, (25 * 1908408) >> 20 =
     * 45, so the fill is 13 + 45 = 58 pixels wide.
     */
    int normalise = mult * (getWidth() - 37) / 50;

      Random rand = new Random(System.currentTimeMillis());


    public LoadingCanvas(MainMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * LOADING CODE SECTION
     */
    protected void showNotify() {
        display = Display.getDisplay(midlet);
        start();
    }

    /**
     * Dropping headerImage frees it while hidden; the null check in run reloads both header images
     * on the next pass.
     */
    protected void hideNotify() {
        stop();
        headerImage = null;
        System.gc();
    }

    /**
     * Runs the first pass on the caller's thread; after that, run keeps itself going through
     * callSerially.
     */
    synchronized void start() {
        running = true;
        run();
    }

    synchronized void stop() {
        running = false;
    }


    public void paint(Graphics g) {
        // The headers are loaded in the same step as image 0, and again when the screen shows after
        // being hidden, so they exist only once loadedCount > 0.
        if (loadedCount > 0) {
            g.drawImage(headerImage, getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(subHeaderImage, getWidth() / 2, 14, Graphics.HCENTER | Graphics.TOP);

        }
        g.drawRect(10, getHeight() - 30, getWidth() - 20, 20);
        // Fill width is 13 plus the scaled count, so the bar is already 13 pixels wide before any
        // image loads.
        g.fillRect(13, getHeight() - 30 + 3, 13 + (((loadedCount * normalise) >> shift)), 15);

        // While fewer than 35 images are in, one already loaded frame, picked by
        // randomInt(loadedCount) from 0 to loadedCount - 1, is drawn at a random spot in a
        // 30-pixel band that starts 70 pixels above the bottom.
        if (loadedCount > 0 && loadedCount < 35) g.drawImage(frames[randomInt(loadedCount)], 20 + randomInt(getWidth() - 40), getHeight() - 70 + randomInt(30), Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0x0);
        g.drawString("LOPTICE", getWidth()/2,30 ,Graphics.HCENTER|Graphics.TOP );
    }

    // random value in [0, range) from the unsigned 32-bit random
    int randomInt(int range) {
        // Each call consumes two values and uses the second. Multiplying the unsigned value by
        // range and shifting right 32 keeps the result below range: a draw of 0x80000000 with
        // range 35 gives (2147483648 * 35) >> 32 = 17.
        rand.nextInt();
        return (int) (((rand.nextInt() & 0x00000000FFFFFFFFL) * range) >> 32);
    }


    // loads one numbered image per call; the first missing one ends loading
    public void run() {
        try {
            if (headerImage == null) {
                headerImage = Image.createImage("/a.png");
                subHeaderImage = Image.createImage("/m.png");
            }
            // Throws IOException when the next numbered file is absent, which is how the end of
            // the image list is found.
            frames[loadedCount] = Image.createImage("/" + fileIndex + ".png");
            loadedCount++;
            fileIndex++;

            // Asks for a repaint so the bar advances once per image.
            repaint();

        } catch (IOException ex) {
            stop();
            loaded = true;

            // Sounds are built only after the images end. Their gain of 10 is the level MenuCanvas
            // restores when sound is switched back on.
            clickSound = new Sound( readResource( "/sound/i.ott" ),1);
            bounceSound = new Sound( readResource( "/sound/e.ott" ),1);
            popSound = new Sound( readResource( "/sound/d.ott" ),1);
            chimeSound = new Sound( readResource( "/sound/o.ott" ),1 );

            clickSound.setGain( 10 );
            bounceSound.setGain( 10 );
            popSound.setGain( 10 );
            chimeSound.setGain( 10 );
        }

        // Once loading has ended, the else branch runs in this same pass. A pass after hideNotify
        // mid-load does neither, and showNotify goes on from there.
        if (running) {
            display.callSerially(this);
        } else if (loaded) {
            // Fills buttonBackground and the icon fields before the midlet builds and shows its
            // screens.
            assignFrames();
            System.gc();


            midlet.createScreens();
            midlet.showMenu();
        }
    }


    // ASSIGN FRAMES
    void assignFrames() {
        // Splits frames by position: indices 0-35 form twelve three-frame animations and 36-46 go
        // to single icons, 47 frames in all.
        int count = 0;

        bubbleAnim1[0] = frames[count++];
        bubbleAnim1[1] = frames[count++];
        bubbleAnim1[2] = frames[count++];
        bubbleAnim2[0] = frames[count++];
        bubbleAnim2[1] = frames[count++];
        bubbleAnim2[2] = frames[count++];
        bubbleAnim3[0] = frames[count++];
        bubbleAnim3[1] = frames[count++];
        bubbleAnim3[2] = frames[count++];
        bubbleAnim4[0] = frames[count++];
        bubbleAnim4[1] = frames[count++];
        bubbleAnim4[2] = frames[count++];
        bubbleAnim5[0] = frames[count++];
        bubbleAnim5[1] = frames[count++];
        bubbleAnim5[2] = frames[count++];
        bubbleAnim6[0] = frames[count++];
        bubbleAnim6[1] = frames[count++];
        bubbleAnim6[2] = frames[count++];
        bubbleAnim7[0] = frames[count++];
        bubbleAnim7[1] = frames[count++];
        bubbleAnim7[2] = frames[count++];
        bubbleAnim8[0] = frames[count++];
        bubbleAnim8[1] = frames[count++];
        bubbleAnim8[2] = frames[count++];
        bubbleAnim9[0] = frames[count++];
        bubbleAnim9[1] = frames[count++];
        bubbleAnim9[2] = frames[count++];
        bubbleAnim10[0] = frames[count++];
        bubbleAnim10[1] = frames[count++];
        bubbleAnim10[2] = frames[count++];
        bubbleAnim11[0] = frames[count++];
        bubbleAnim11[1] = frames[count++];
        bubbleAnim11[2] = frames[count++];
        bubbleAnim12[0] = frames[count++];
        bubbleAnim12[1] = frames[count++];
        bubbleAnim12[2] = frames[count++];

        iconLeft = frames[count++];
        iconRight = frames[count++];
        iconUp = frames[count++];
        iconDown = frames[count++];
        iconPause = frames[count++];
        iconPlay = frames[count++];

        iconMenu = frames[count++];
        iconBack = frames[count++];
        iconHome = frames[count++];
        iconClose = frames[count++];
        iconSound = frames[count++];

        // Builds a 70 by 10 button: a black fill, then a rounded rectangle with 10-pixel corner
        // arcs. The clip of a fresh image's graphics covers the whole image, so getClipWidth and
        // getClipHeight give 70 and 10.
        buttonBackground = Image.createImage(70, 10);

        Graphics g2 = buttonBackground.getGraphics();

        g2.setColor(0x000000);
        g2.fillRect(0, 0, g2.getClipWidth(), g2.getClipHeight());
        g2.setColor(0x3300CC);
        g2.fillRoundRect(0, 0, g2.getClipWidth(), g2.getClipHeight(), 10, 10);
    }


    private byte[] readResource(String file) {
        byte[] data = null;
        InputStream is;
        // Bytes are gathered as chars masked to 0-255 and cast back to byte below, so each value
        // comes through unchanged.
        StringBuffer b = new StringBuffer();

        try {
            is = this.getClass().getResourceAsStream(file);

            byte[] one = new byte[1];
            // read file and store it as string
            while (is.read(one) != -1) {
                b.append((char) (one[0] & 0xFF));
            }

            is.close();

            data = new byte[b.length()];

            for (int q = 0; q < data.length; q++) {
                data[q] = (byte) b.charAt(q);
            }

        } catch (Exception ex) {
            // On any failure the stack trace is printed, and data stays null if the array was not
            // yet built.
            ex.printStackTrace();
        }

        return data;

    }
}
