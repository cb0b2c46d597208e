/*
 * Full-screen canvas that drives one GameModel through a loop: run() repaints, advances the model
 * one step and, while running is true, queues itself again through the display's callSerially, so
 * showNotify and hideNotify start and stop the loop. A finished level or the right soft key hands
 * the score to the midlet and clears the model's score and started flag, while a key release
 * clears its held-key state.
 */
package fixed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends com.nokia.mid.ui.FullCanvas implements Runnable
{
    /**
     * The GameScreen constructor
     */
    public GameScreen(MainMidlet midlet)
    {
        this.midlet = midlet;
        game = new GameModel(this.midlet, getWidth(), getHeight());
    }

    protected void paint(Graphics g)
    {
        game.draw(g);
    }

    void newGame()
    {
        game = new GameModel(midlet, getWidth(), getHeight());
    }

    boolean running;

    public void run()
    {

        repaint();
        game.update();
        if (game.levelOver)
        {
            // finishLevel reads the score before it is zeroed below, and uses it to choose between
            // the name entry form and the menu.
            midlet.finishLevel(game.finalScore);
            game.finalScore = 0;
            game.score = 0;
            game.started = false;
            game.levelOver = false;
        }
        if (running) Display.getDisplay(midlet).callSerially(this);
    }

    protected void showNotify()
    {
        start();
    }

    protected void hideNotify()
    {
        stop();
    }

    synchronized void start()
    {
        running = true;
        run();
    }

    synchronized void stop()
    {
        running = false;
    }

    protected void keyPressed(int keyCode)
    {
        // right soft key ends the game
        if(keyCode == -7)
        {
            midlet.finishLevel(game.score);
            game.finalScore = 0;
            game.score = 0;
            game.started = false;
        }
        else
            game.handleAction(this.getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        game.heldAction = 0;
        game.keyHeld = false;
        game.moveStepX = 1;
        game.moveStepY = 1;
    }

    MainMidlet midlet;
    GameModel game;
}
