package fixed;

import com.nokia.mid.sound.Sound;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: balls hang from the ceiling in the rows of a hexagonal grid, every odd row shifted by
 * half a ball. A cell holds 0 or a kind from 3 to 7. The Walker is the ball in play; the playfield
 * starts at (3, 22), inside the bar and the side walls, and the ceiling comes down a row for each
 * full bar.
 */
public class GameModel
{
    /**
     * The GameModel constructor deals a board before it creates the Walker, whose loops that pick
     * a kind never end on an empty board.
     */
    public GameModel(MainMidlet midlet, int width, int height)
    {
        assets = midlet.splashScreen;
        looks = new Image[][] {assets.bubbleAnim1, assets.bubbleAnim3, assets.bubbleAnim5, assets.bubbleAnim7, assets.bubbleAnim9};
        this.width = width;
        this.height = height;
        cell = assets.bubbleAnim1[0].getWidth();
        rowHeight = cell * 887 >> 10;
        fieldWidth = width - 6;
        // the launcher's line lies a ball above the bottom, so the ball in play shows whole
        fieldHeight = height - 22 - cell;
        cols = fieldWidth / cell;
        board = new int[fieldHeight / rowHeight][cols];
        aimX = fieldWidth / 2;
        aimY = fieldHeight / 2;
        bar = new ProgressBar(width - 6, height - 22, this);
        deal();
        walker = new Walker(this, 3, 22, fieldWidth, fieldHeight, assets);
    }

    // per mode: Lako, Srednje, Teško, Putovanje
    int[] rowCounts = {2, 3, 4, 2};
    int[] colourCounts = {3, 4, 5, 4};
    int[] speedScales = {32, 44, 56, 44};
    int[] divisionCounts = {8, 6, 4, 6};

    static Random rand = new Random(System.currentTimeMillis());

    // random value in [0, range) from the unsigned 32-bit random
    static int random(int range)
    {
        return (int) ((rand.nextInt() & 0x00000000FFFFFFFFL) * range >> 32);
    }

    // a frame queued before the game screen hid may have dealt already: each start deals anew
    void setMode(int mode)
    {
        this.mode = mode;
        started = false;
    }

    // a new board for the mode and level, with the bar empty and the ceiling at the top
    void deal()
    {
        speedScale = speedScales[mode];
        imageSet = (mode + level) % 3;
        bar.setDivisions(divisionCounts[mode]);
        bar.value = 0;
        fullBars = 0;
        for(int k = 0; k < kindCounts.length; k++) kindCounts[k] = 0;
        for(int r = 0; r < board.length; r++)
        {
            for(int c = 0; c < cols; c++)
            {
                board[r][c] = 0;
                if(r < rowCounts[mode] + level && c < rowLength(r)) put(r, c, 3 + random(colourCounts[mode]));
            }
        }
    }

    void update()
    {
        if(!started)
        {
            level = 0;
            score = 0;
            deal();
            // a new Walker takes the mode's speedScale
            walker = new Walker(this, 3, 22, fieldWidth, fieldHeight, assets);
            hidden = false;
            started = true;
        }
        bar.animate();
        if(System.currentTimeMillis() - lastRepeat > 30)
        {
            // a held key repeats its move, each time a step further
            if(keyHeld)
            {
                moveAim();
                if(moveStepX < 4) moveStepX++;
                if(moveStepY < 4) moveStepY++;
            }
            lastRepeat = System.currentTimeMillis();
        }
        walker.update();
        if(walker.moving) fly();
    }

    void handleAction(int gameAction)
    {
        if(gameAction == Canvas.FIRE)
        {
            // only while the ball rests at the launcher
            if(!walker.moving && walker.posX == 512)
            {
                int dx = (aimX << 10) / fieldWidth - 512;
                int dy = (aimY << 10) / fieldHeight - 1024;
                int length = sqrt(dx*dx + dy*dy);
                walker.setVelocity((dx << 10) / length, (dy << 10) / length);
            }
        }
        else
        {
            heldAction = gameAction;
            keyHeld = true;
            moveAim();
        }
    }

    void moveAim()
    {
        switch(heldAction)
        {
            case Canvas.LEFT: aimX -= moveStepX; break;
            case Canvas.RIGHT: aimX += moveStepX; break;
            case Canvas.UP: aimY -= moveStepY; break;
            case Canvas.DOWN: aimY += moveStepY; break;
        }
        // the aim stays in the playfield, above the launcher
        if(aimX < 0) aimX = 0;
        if(aimX > fieldWidth) aimX = fieldWidth;
        if(aimY < 0) aimY = 0;
        if(aimY > fieldHeight - cell) aimY = fieldHeight - cell;
    }

    // integer square root by Newton's method
    static int sqrt(int n)
    {
        int x = n, y = (x + 1) / 2;
        while(y < x)
        {
            x = y;
            y = (x + n / x) / 2;
        }
        return x;
    }

    void fly()
    {
        int x = walker.mul(walker.posX, fieldWidth);
        if((x < cell / 2 && walker.velX < 0) || (x > fieldWidth - cell / 2 && walker.velX > 0))
        {
            walker.velX = -walker.velX;
            play(assets.bounceSound);
        }
        if(!touches()) return;

        // back to the point of contact: a quarter step, then halves of it
        walker.brake();
        for(int f = 2; f < 6; f++)
        {
            if(touches()) walker.decelerate(f);
            else walker.accelerate(f);
        }
        walker.moving = false;
        x = walker.mul(walker.posX, fieldWidth);
        int y = walker.mul(walker.posY, fieldHeight);

        // the nearest free cell takes the ball
        int row = 0, col = 0, best = Integer.MAX_VALUE;
        for(int r = 0; r < board.length; r++)
        {
            for(int c = 0; c < rowLength(r); c++)
            {
                if(board[r][c] != 0) continue;
                int d = distance(x, y, r, c);
                if(d < best)
                {
                    best = d;
                    row = r;
                    col = c;
                }
            }
        }
        place(row, col, walker.imageKind);
    }

    // the ball takes a cell: pops, falls, the bar, then the next ball or the end of the level
    void place(int row, int col, int kind)
    {
        put(row, col, kind);

        boolean[][] group = new boolean[board.length][cols];
        if(collect(row, col, kind, group) >= 3)
        {
            remove(group, 1);
            play(assets.popSound);
            bar.move(1);
        }
        else bar.move(0);

        // a ball below the top row that touches no other falls
        boolean[][] falling = new boolean[board.length][cols];
        boolean fell = false;
        for(int r = 1; r < board.length; r++)
        {
            for(int c = 0; c < cols; c++)
            {
                if(board[r][c] == 0) continue;
                falling[r][c] = true;
                for(int n = 0; n < 6; n++)
                {
                    if(kindAt(r + nextRow[n], nextCol(r, c, n)) != 0) falling[r][c] = false;
                }
                fell |= falling[r][c];
            }
        }
        if(fell)
        {
            remove(falling, 2);
            play(assets.chimeSound);
        }

        if(balls() == 0 && mode == 3)
        {
            level++;
            deal();
            walker.respawn();
        }
        else if(balls() == 0 || lowest() > fieldHeight - cell) endLevel();
        else walker.reset();
    }

    // true when the ball in play touches the ceiling or a ball of the board
    boolean touches()
    {
        int x = walker.mul(walker.posX, fieldWidth);
        int y = walker.mul(walker.posY, fieldHeight);
        if(y - cell / 2 <= fullBars * rowHeight) return true;
        for(int r = 0; r < board.length; r++)
        {
            for(int c = 0; c < cols; c++)
            {
                if(board[r][c] != 0 && distance(x, y, r, c) < (cell - 2) * (cell - 2)) return true;
            }
        }
        return false;
    }

    // the balls of one kind joined to (r, c), marked in group; returns how many
    int collect(int r, int c, int kind, boolean[][] group)
    {
        if(kindAt(r, c) != kind || group[r][c]) return 0;
        group[r][c] = true;
        int count = 1;
        for(int n = 0; n < 6; n++)
        {
            count += collect(r + nextRow[n], nextCol(r, c, n), kind, group);
        }
        return count;
    }

    // the six neighbours of a cell
    int[] nextRow = {0, 0, -1, -1, 1, 1};
    int[] nextColumn = {-1, 1, -1, 0, -1, 0};

    // the column of neighbour n; an odd row sits half a ball right, so its neighbours above and
    // below stand a column further
    int nextCol(int r, int c, int n)
    {
        return c + nextColumn[n] + (nextRow[n] != 0 ? r & 1 : 0);
    }

    int kindAt(int r, int c)
    {
        if(r < 0 || r >= board.length || c < 0 || c >= rowLength(r)) return 0;
        return board[r][c];
    }

    void put(int r, int c, int kind)
    {
        board[r][c] = kind;
        kindCounts[kind]++;
    }

    void remove(boolean[][] marked, int points)
    {
        for(int r = 0; r < board.length; r++)
        {
            for(int c = 0; c < cols; c++)
            {
                if(!marked[r][c]) continue;
                kindCounts[board[r][c]]--;
                board[r][c] = 0;
                score += points;
            }
        }
    }

    int rowLength(int r)
    {
        return cols - (r & 1);
    }

    int cellX(int r, int c)
    {
        return c * cell + cell / 2 + (r & 1) * cell / 2;
    }

    int cellY(int r)
    {
        return (fullBars + r) * rowHeight + cell / 2;
    }

    // squared distance from (x, y) to the centre of a cell
    int distance(int x, int y, int r, int c)
    {
        int dx = x - cellX(r, c), dy = y - cellY(r);
        return dx * dx + dy * dy;
    }

    // the balls on the board
    int balls()
    {
        int count = 0;
        for(int k = 3; k < kindCounts.length; k++) count += kindCounts[k];
        return count;
    }

    // the centre of the lowest ball on the board
    int lowest()
    {
        int y = 0;
        for(int r = 0; r < board.length; r++)
        {
            for(int c = 0; c < cols; c++)
            {
                if(board[r][c] != 0) y = cellY(r);
            }
        }
        return y;
    }

    void endLevel()
    {
        finalScore = score;
        levelOver = true;
        hidden = true;
    }

    void play(Sound sound)
    {
        try
        {
            sound.play(1);
        }
        catch (Exception ex) {}
    }

    void draw(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        // the ceiling, lowered a row for each full bar
        g.setColor(0x3300CC);
        g.fillRect(3, 22, fieldWidth, fullBars * rowHeight);
        for(int r = 0; r < board.length; r++)
        {
            for(int c = 0; c < cols; c++)
            {
                if(board[r][c] != 0) g.drawImage(looks[board[r][c] - 3][imageSet], cellX(r, c) + 3, cellY(r) + 22, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        bar.drawBar(g);
        g.setColor(0x000000);
        g.drawString(String.valueOf(score), width - 2, 2, Graphics.TOP | Graphics.RIGHT);
        if(!hidden)
        {
            g.setColor(0xFFFFFF);
            g.drawLine(fieldWidth / 2 + 3, fieldHeight + 22, aimX + 3, aimY + 22);
            g.drawArc(aimX, aimY + 19, 6, 6, 0, 360);
        }
        walker.draw(g);
    }

    LoadingCanvas assets;
    Image[][] looks;
    ProgressBar bar;
    Walker walker;

    int width, height, fieldWidth, fieldHeight;
    int cell, rowHeight, cols;
    int[][] board;
    // balls on the board per kind; Walker deals only kinds 3 to 7 that are still in play
    int[] kindCounts = new int[9];

    int mode, level, imageSet, speedScale;
    int score, finalScore, fullBars;
    boolean started, levelOver, hidden = true;

    int aimX, aimY;
    int heldAction;
    boolean keyHeld;
    int moveStepX = 1, moveStepY = 1;
    long lastRepeat;
}
