/*
 * Plays the game inside the emulator. Each test starts a fresh MIDlet, gets a game in play, lays
 * out a board by hand, and then fires or places balls to check pops, falls, the ceiling, level
 * ends and the score. The helpers handle the timing. ready waits until the first frame has dealt
 * and the ball rests at the launcher. shoot sets the ball's kind before firing. land waits out the
 * flight and then the frame that ran place. The last group of tests builds its own GameModel,
 * which no screen updates, and calls place directly.
 */
package fixed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
    MainMidlet midlet;

    @Before
    public void start() throws Exception
    {
        midlet = Emulator.start();
    }

    // a board that holds only the given balls, {row, column, kind} each
    static void board(GameModel game, int[][] balls)
    {
        // Both the cells and kindCounts are cleared, because balls() sums kindCounts and stale
        // counts would keep a cleared board from reading as empty. put then counts each ball
        // given.
        for(int r = 0; r < game.board.length; r++) for(int c = 0; c < game.cols; c++) game.board[r][c] = 0;
        for(int k = 0; k < game.kindCounts.length; k++) game.kindCounts[k] = 0;
        for(int i = 0; i < balls.length; i++) game.put(balls[i][0], balls[i][1], balls[i][2]);
    }

    // waits for the ball to rest at the launcher
    static void ready(GameModel game) throws InterruptedException
    {
        while(!game.started || game.walker.moving || game.walker.posX != 512) Thread.sleep(5);
    }

    // fires the ball as the given kind and waits until it has landed
    static void shoot(GameModel game, int kind) throws InterruptedException
    {
        ready(game);
        // Setting imageKind just before FIRE decides the colour of the shot, whatever ball the
        // Walker had dealt.
        game.walker.imageKind = kind;
        game.handleAction(Canvas.FIRE);
        land(game);
    }

    // waits until the ball in flight has landed and its frame has ended
    static void land(GameModel game) throws InterruptedException
    {
        while(game.walker.moving) Thread.sleep(5);
        // fly sets walker.moving to false before it calls place in the same frame, so settle waits
        // for that frame to end before anything reads the board.
        Emulator.settle();
    }

    GameModel playEasy() throws InterruptedException
    {
        midlet.startEasy();
        GameModel game = midlet.gameScreen.game;
        // ready also waits for started, because the first update deals anew and would overwrite a
        // board laid out earlier.
        ready(game);
        return game;
    }

    @Test(timeout = 60000)
    public void eachModeDealsItsBoardAndTheBallAimsFliesBouncesOffAWallAndSticks() throws Exception
    {
        MenuCanvas menu = midlet.menuScreen;
        GameScreen screen = midlet.gameScreen;
        GameModel game = screen.game;
        for(int mode = 0; mode < 4; mode++)
        {
            Emulator.select(menu, mode);
            menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
            Emulator.waitFor(GameScreen.class);
            ready(game);
            int rows = 0, colours = 0;
            // Every dealt row has a ball in column 0, so counting column 0 gives rowCounts[mode] +
            // level, and level is 0 after a start.
            for(int r = 0; r < game.board.length; r++) if(game.board[r][0] != 0) rows++;
            // The random deal may skip a kind, so the number of colours seen is only bounded.
            for(int k = 3; k < 8; k++) if(game.kindCounts[k] > 0) colours++;
            assertEquals(game.rowCounts[mode], rows);
            assertTrue(colours <= game.colourCounts[mode]);
            assertEquals(game.speedScales[mode], game.walker.speedScale);

            // LEFT held moves the aim in growing steps
            game.aimX = game.fieldWidth / 2;
            // A held key makes update repeat moveAim about every 30 ms, with moveStepX growing to
            // 4, until moveAim clamps aimX at 0.
            screen.keyPressed(screen.getKeyCode(Canvas.LEFT));
            while(game.aimX > 0) Thread.sleep(5);
            assertTrue(game.moveStepX > 1);
            screen.keyReleased(screen.getKeyCode(Canvas.LEFT));
            int before = game.balls();
            // With aimX at 0, dx is 0 - 512 = -512, so the shot leaves leftwards.
            game.handleAction(Canvas.FIRE);
            assertTrue(game.walker.velX < 0);
            while(game.walker.velX < 0) Thread.sleep(5);
            land(game);
            // The landed ball either adds one to the board or pops and scores.
            assertTrue(game.balls() == before + 1 || game.score > 0);

            midlet.showMenu();
            Emulator.waitFor(MenuCanvas.class);
            while(menu.offset != 0) menu.keyPressed(menu.getKeyCode(Canvas.LEFT));
        }
    }

    @Test(timeout = 10000)
    public void threeOfAColourPopAndABallLeftTouchingNoneFallsForMore() throws Exception
    {
        GameModel game = playEasy();
        // straight up, the ball lands at (1, 6) under (0, 6) and (0, 7), and the three pop; then
        // (1, 5), that hung from (0, 6) alone, falls, and (1, 7) still hangs from (0, 8)
        board(game, new int[][] {{0, 6, 3}, {0, 7, 3}, {0, 8, 5}, {1, 5, 4}, {1, 7, 4}});
        shoot(game, 3);
        assertEquals(0, game.board[1][5]);
        assertEquals(4, game.board[1][7]);
        assertEquals(2, game.balls());
        // remove scores 1 point per popped ball and 2 per fallen ball: 3 × 1 + 1 × 2 = 5.
        assertEquals(3 * 1 + 2, game.score);
    }

    @Test(timeout = 10000)
    public void aClearedBoardEndsTheLevelAndTheScoreGoesToTheNameForm() throws Exception
    {
        GameModel game = playEasy();
        board(game, new int[][] {{0, 6, 3}, {0, 7, 3}});
        game.score = 20;
        // The pop leaves balls() at 0 in mode 0, so place calls endLevel, and 20 + 3 = 23 reaches
        // the name form.
        shoot(game, 3);
        Emulator.waitFor(NameEntryForm.class);
        assertEquals(23, midlet.resultScreen.score);
    }

    @Test
    public void theRightSoftKeyEndsTheGameWithTheScoreSoFar() throws Exception
    {
        GameModel game = playEasy();
        game.score = 12;
        midlet.gameScreen.keyPressed(-7);
        Emulator.waitFor(NameEntryForm.class);
        assertEquals(12, midlet.resultScreen.score);
    }

    // the rules, on a board that no screen plays

    @Test
    public void theCeilingComesDownWhenTheBarOverflowsAndAPopTakesTheBarBack()
    {
        GameModel game = new GameModel(midlet, 176, 220);
        board(game, new int[][] {{0, 13, 5}});
        // The ball at (0, 13) keeps balls() above 0. Kinds 3 and 4 alternating along row 0 never
        // join three of a kind, so each of the nine placements is a miss sent to bar.move(0).
        for(int c = 0; c < 9; c++) game.place(0, c, 3 + c % 2);
        assertEquals(1, game.fullBars);
        assertEquals(game.rowHeight + game.cell / 2, game.cellY(0));
        // Row 1 is odd, so (1, 0) touches (0, 0) and (0, 1): only two balls of kind 3 join. (1, 1)
        // then joins (1, 0), (0, 0) and (0, 2), four balls, so the pop calls bar.move(1).
        game.place(1, 0, 3);
        int value = game.bar.value;
        game.place(1, 1, 3);
        assertTrue(game.bar.value < value);
    }

    @Test
    public void putovanjeDealsTheNextLevelWithOneRowMoreAndKeepsTheScore()
    {
        GameModel game = new GameModel(midlet, 176, 220);
        game.setMode(3);
        board(game, new int[][] {{0, 0, 3}, {0, 1, 3}});
        game.score = 7;
        // The third ball of kind 3 pops all three, and with no balls left in mode 3 place deals
        // the next level instead of ending.
        game.place(0, 2, 3);
        assertFalse(game.levelOver);
        assertEquals(1, game.level);
        // deal sets imageSet to (3 + 1) % 3 = 1 and fills rowCounts[3] + 1 rows, so the row with
        // index rowCounts[3] is the last one filled.
        assertEquals(1, game.imageSet);
        assertEquals(10, game.score);
        assertTrue(game.board[game.rowCounts[3]][0] != 0);
        assertEquals(0, game.board[game.rowCounts[3] + 1][0]);
    }

    @Test
    public void aBallBelowTheLaunchersLineEndsTheGame()
    {
        GameModel game = new GameModel(midlet, 176, 220);
        int last = game.board.length - 1;
        board(game, new int[][] {{0, 0, 3}, {last - 1, 0, 4}});
        game.score = 6;
        // The new ball and (last - 1, 0) are neighbours, so neither falls. No pop scores, and
        // endLevel keeps 6 as finalScore.
        game.place(last, 0, 5);
        assertTrue(game.levelOver);
        assertEquals(6, game.finalScore);
    }

    @Test
    public void theSideWallsReachTheBottomOfTheScreen()
    {
        ProgressBar bar = midlet.gameScreen.game.bar;
        int[] pixel = new int[1];
        bar.sideWallStrip.getRGB(pixel, 0, 1, 1, bar.height - 2, 1, 1);
        // The mask drops the alpha byte, which getRGB returns with the colour.
        assertEquals(0x787878, pixel[0] & 0xFFFFFF);
    }
}
