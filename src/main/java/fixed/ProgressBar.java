/*
 * Builds a horizontal meter image once, then draws it each frame with a track whose right edge
 * sits at shownPos. animate() moves shownPos one pixel at a time toward value, and move() steps
 * value up or down by stepSize. A step far enough past the full bar increments the owner's
 * fullBars and empties the bar. The constructor also prebuilds the wall strips drawn below the
 * meter, all from tiles 10 pixels apart.
 */
package fixed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressBar
{
        int divisions = 6;
        int edgePad = 6;
        int stepSize;
        int width;
        int height;
        int tickWidth = 10;
        int range;

        Image leftCap, fillTile, fillMid,
              scoreIcon, topWallTile, sideWallTile, sideWallTop,
              leftCapCurrent;

        int reserve = 36;
        int value;
        int marginTop;
        int marginRight;
        GameModel owner;

        Image barImage, trackImage;


        public ProgressBar(int width, int height, GameModel owner)
        {
            this.owner = owner;
            // width keeps edgePad extra pixels, so width - edgePad, used throughout, is the width
            // passed in.
            this.width = width + edgePad;
            this.height = height;
            try
            {
                leftCap = Image.createImage("/skalaend.png");
                fillMid = Image.createImage("/skalamid.png");
                fillTile = Image.createImage("/sk.png");
                scoreIcon = Image.createImage("/score.png");
                topWallTile = Image.createImage("/oh.png");
                sideWallTile = Image.createImage("/ove.png");
                sideWallTop = Image.createImage("/ovs.png");
            }
            catch (Exception e) {}

            leftCapCurrent = leftCap;

            // The bar is 19 pixels tall, and drawBar places the wall strips at y = 19 just under
            // it; reserve keeps the rightmost 36 pixels for the score icon.
            barImage = Image.createImage(this.width - edgePad, 19);
            trackImage = Image.createImage(this.width - edgePad - reserve + tickWidth, 8);

            Graphics barGraphics = barImage.getGraphics();
            Graphics trackGraphics = trackImage.getGraphics();

            for(int i = 0; i < (this.width - edgePad - reserve) / tickWidth + 2; i++)
            {
                barGraphics.drawImage(fillMid, i*tickWidth, 0, Graphics.TOP | Graphics.LEFT);
                trackGraphics.drawImage(fillTile, i*tickWidth, 0, Graphics.TOP | Graphics.LEFT);
            }
            barGraphics.drawImage(scoreIcon, this.width - edgePad - reserve, 0, Graphics.TOP | Graphics.LEFT);

            range = this.width - edgePad - reserve;
            // With a passed width of 128, range is 128 - 36 = 92 and stepSize is 92 / 6 + 1 = 16.
            stepSize = range / divisions + 1;

            topWallStrip = Image.createImage(this.width, 3);
            Graphics topWallGraphics = topWallStrip.getGraphics();
            for(int i = 0; i < this.width / tickWidth + 1; i++)
            {
                topWallGraphics.drawImage(topWallTile, tickWidth*i, 0, Graphics.TOP | Graphics.LEFT);
            }

            sideWallStrip = Image.createImage(3, this.height + 3);
            Graphics sideWallGraphics = sideWallStrip.getGraphics();
            sideWallGraphics.drawImage(sideWallTop, 0, 0, Graphics.TOP | Graphics.LEFT);
            for(int i = 1; i < this.height / tickWidth + 1; i++)
            {
                sideWallGraphics.drawImage(sideWallTile, 0, tickWidth*i, Graphics.TOP | Graphics.LEFT);
            }
        }

        void drawBar(Graphics g)
        {
            g.drawImage(barImage, edgePad, 0, Graphics.TOP | Graphics.LEFT);
            // Anchored at its right edge, the track ends at x = edgePad + shownPos, so at shownPos
            // 0 it lies wholly left of x = 6.
            g.drawImage(trackImage, edgePad + shownPos, edgePad, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(leftCapCurrent, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(topWallStrip, 0, 19, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sideWallStrip, 0, 19, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sideWallStrip, width - 3, 19, Graphics.TOP | Graphics.LEFT);
        }

        int shownPos;
        Image topWallStrip;

        Image sideWallStrip;
        Image spareImage, spareImage2;
        long lastTick;

        // moves the shown position one pixel toward the target value
        void animate()
        {

            // Steps only when more than 2 ms have passed, at most one pixel per call, so the shown
            // position trails value.
            if(System.currentTimeMillis() - lastTick > 2)
            {
                if(value > shownPos)
                    shownPos+=1;

                if(value < shownPos)
                    shownPos-=1;
                lastTick = System.currentTimeMillis();
            }

        }


        void move(int direction)
        {
            // direction 0 adds stepSize and direction 1 subtracts it.
            value += (stepSize)*(1 - 2*direction);
            if(value < 0) value = 0;
            // With range 92 and stepSize 16, 80 + 16 = 96 is not above 100 and is clamped to 92;
            // the next step gives 108, which counts a full bar and resets value to 0.
            if(value > range + stepSize/2)
            {
                owner.fullBars++;
                value = 0;
            }
            if(value > range) value = range;
        }

        void setDivisions(int divisions)
        {
            this.divisions = divisions;
            // Same rounding as the constructor, since division binds before + 1; divisions must
            // not be zero.
            stepSize = range / divisions+1;
        }
}
