/*
 * Runs the main menu: a horizontal strip of six items, menuItemSize apart, slides toward the
 * chosen one while random bubble frames from the loading screen decorate the bottom. Left and
 * right change targetOffset, and update moves offset 10 pixels per tick until the two match; most
 * keys act only once they match. Items 0-3 start a game after a blinking START delay, item 4
 * toggles the four loader sounds, and item 5 pages through help text. While UP is held on items
 * 0-3, a score table drawn from the midlet's stores is shown. run repaints, updates and queues
 * itself through callSerially until hideNotify.
 */
package fixed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas implements java.lang.Runnable{
    /** COORDINATES (dynamic) **/
    int spareValue;
    int r = 35;
    int gap = 120;
    /**
     * Current strip position, from 0 for the first item down to -5 * menuItemSize for the last;
     * the item at the centre is -offset / menuItemSize.
     */
    int offset;
    /**
     * Where offset is heading. Both stay multiples of 10 because menuItemSize is 100 and each step
     * is 10, so offset lands exactly on targetOffset; the equality checks in keyPressed and paint
     * rely on that.
     */
    int targetOffset;
    int menuItemSize = 100 ;
    /**
     * Screen size taken once at construction for item placement; other parts of paint call
     * getWidth and getHeight directly.
     */
    int width = getWidth();
    int height = getHeight();

    int frame;
    int blinkTicks;
    /**
     * Game action of the last key pressed, reset to 0 on release; paint shows the score table
     * while it is UP.
     */
    int heldAction;
    /**
     * Item index captured when DOWN or FIRE is pressed; update uses it to pick the game when the
     * blink ends, even if the strip has moved since.
     */
    int highlight;
    /**
     * Five rows of {frame index, x, y} for the background bubbles.
     */
    int[][] bubbles = new int[5][3];

    /**
     * Time of the last animation tick; update advances only when more than 30 ms have passed since
     * it.
     */
    long startTime;
    long lastShuffle;

    // GAME STATES
    boolean redrawTable=true;
    /**
     * Starts true to match the gain of 10 the loader gives its sounds.
     */
    boolean sound=true;
    boolean initFinished;
    boolean visible;
    boolean starting;
    boolean blink;

    // REFERENCES
    MainMidlet midlet;

    /**
     * Off-screen 110 by 60 image that the score rows are drawn into once, then copied to the
     * screen on each paint.
     */
    Image scoreTable;
    Graphics tableGraphics;
    LoadingCanvas assets;

    Random rand=new Random( System.currentTimeMillis() );

    /**
     * assets must already be the loaded splash screen, since paint and the sound keys read its
     * frames, button image and sounds.
     */
    public MenuCanvas(MainMidlet midlet){
        scoreTable=Image.createImage( 110, 60 );
        tableGraphics=scoreTable.getGraphics();
        assets=midlet.splashScreen;
        this.midlet=midlet;
        shuffleBubbles();
    }


    protected void paint(Graphics g){
        g.setColor( 0x0000000 );
        g.fillRect( 0,0,getWidth(),getHeight() );

        // Bubble frames come from the loading canvas, so its frames must be loaded before this
        // canvas paints.
        for( int i=0;i<5;i++ ){
            g.drawImage( midlet.splashScreen.frames[bubbles[i][0]], bubbles[i][1], bubbles[i][2], Graphics.HCENTER|Graphics.VCENTER );
        }

        // DRAW MENU

        if( offset>-menuItemSize ){
            g.setColor( 0xFF33 );
            g.drawImage( assets.buttonBackground, width/2+offset, height/3, Graphics.HCENTER|Graphics.VCENTER );
            g.drawString( "Lako",width/2+offset, height/3-6, Graphics.HCENTER|Graphics.TOP );
        }

        if( offset>-2*menuItemSize && offset <0 ){
            g.setColor( 0xFF33FF );
            g.drawImage( assets.buttonBackground, width/2+menuItemSize+offset, height/3, Graphics.HCENTER|Graphics.VCENTER );
            g.drawString( "Srednje",width/2+menuItemSize+offset, height/3-6, Graphics.HCENTER|Graphics.TOP );
        }

        if( offset>-3*menuItemSize && offset<-1*menuItemSize ){
            g.setColor( 0xFF6633 );
            g.drawImage( assets.buttonBackground, width/2+2*menuItemSize+offset, height/3, Graphics.HCENTER|Graphics.VCENTER );
            g.drawString( "Teško",width/2+2*menuItemSize+offset, height/3-6, Graphics.HCENTER|Graphics.TOP );
        }

        if( offset>-4*menuItemSize && offset<-2*menuItemSize ){
            g.drawImage( assets.buttonBackground, width/2+3*menuItemSize+offset, height/3, Graphics.HCENTER|Graphics.VCENTER );
            g.setColor( 0x33FFFF );
            g.drawString( "Putovanje",width/2+3*menuItemSize+offset, height/3-6, Graphics.HCENTER|Graphics.TOP );
        }

        if( offset>-5*menuItemSize && offset<-3*menuItemSize ){
            g.setColor( 0xFFFFFF );
            g.drawImage( assets.buttonBackground, width/2+4*menuItemSize+offset, height/3, Graphics.HCENTER|Graphics.VCENTER );
            g.drawString( "Zvuk",width/2+4*menuItemSize+offset, height/3-6, Graphics.HCENTER|Graphics.TOP );
        }

        if( offset>-6*menuItemSize && offset<-4*menuItemSize ){
            g.setColor( 0xFFFF33 );
            g.drawImage( assets.buttonBackground,  width/2+5*menuItemSize+offset, height/3,Graphics.HCENTER|Graphics.VCENTER );
            g.drawString( "Uputstvo",width/2+5*menuItemSize+offset, height/3-6, Graphics.HCENTER|Graphics.TOP );
            /** HELP PAGES **/

            if( offset==targetOffset ){

                g.setFont( Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
                switch( helpPage ){
                    case 0:
                        g.drawString("Cilj igre je uništiti",getWidth()/2 , getHeight()/2 ,Graphics.HCENTER|Graphics.TOP);
                        g.drawString("sve loptice na ekranu.",getWidth()/2 , 10+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                        g.drawString("To možeš uraditi na",getWidth()/2 , 20+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                        g.drawString("dva načina...",getWidth()/2 , 30+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                        g.drawString("dalje >>",getWidth()/2 , 40+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                    break;

                    case 1:
                         g.drawString("Spoj tri loptice iste",getWidth()/2 , getHeight()/2 ,Graphics.HCENTER|Graphics.TOP);
                         g.drawString("boje i ona će nestati.",getWidth()/2 , 10+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                         g.drawString("Loptica koja ne ",getWidth()/2 , 20+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                         g.drawString("dodiruje nijednu",getWidth()/2 , 30+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                         g.drawString("dalje >>",getWidth()/2 , 40+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                    break;

                    case 2:
                         g.drawString("susednu lopticu",getWidth()/2 , getHeight()/2 ,Graphics.HCENTER|Graphics.TOP);
                         g.drawString("će pasti dole.",getWidth()/2 , 10+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                         g.drawString("To donosi najviše",getWidth()/2 , 20+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                         g.drawString("poena.",getWidth()/2 , 30+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                         g.drawString("dalje >>",getWidth()/2 , 40+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                    break;

                    case 3:
                        g.drawString("Code",getWidth()/2 , getHeight()/2 ,Graphics.HCENTER|Graphics.TOP);
                        g.drawString("Northwind Crew",getWidth()/2 , 10+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                        g.drawLine( getWidth()/2-30, 23+ getHeight()/2, getWidth()/2 +30, 23+ getHeight()/2 );
                        g.drawString("Graphics",getWidth()/2 , 30+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                        g.drawString("MAPLEBYTE",getWidth()/2 , 40+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
                    break;
                }
            }
        }

        // DRAW SCORE TABLE WHILE UP IS HELD
        if( heldAction==Canvas.UP && offset > -4*menuItemSize ){
            g.drawImage(scoreTable, width/2,getHeight()/2, Graphics.HCENTER|Graphics.VCENTER );
        }

        // DRAW BLINKING START BUTTON
        if( starting && blink ) {
            g.drawString("START",width/2+1, getHeight()-20, Graphics.HCENTER|Graphics.TOP );
        }


        g.setFont( Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
        // Sound status appears only when offset equals item 4's position.
        if( offset==-4*menuItemSize ){
            if( sound ){
                g.setColor( 0x0000ff00 );
                g.drawString("je uključen",getWidth()/2 , 20+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
            }else{
                g.setColor( 0x00ff0000 );
                g.drawString("je isključen",getWidth()/2 , 20+ getHeight()/2  ,Graphics.HCENTER|Graphics.TOP);
            }
        }
    }

    /**
     * CORE GAME LOGIC AND INTERACTION SECTION
     */
    protected void keyReleased(int keyCode){
        // Clearing heldAction hides the score table as soon as the key is released.
        heldAction = 0;
    }

    /**
     * The game action is stored before the switch so paint and keyReleased can see it; the soft
     * key check below runs for every key.
     */
    protected void keyPressed( int keyCode ){
        heldAction=getGameAction( keyCode );
        switch( heldAction ){
            case Canvas.UP:
                if( targetOffset==offset ) {
                    // A local item, so the highlight captured for a pending start is kept.
                    int item=-offset/menuItemSize;

                    if( item<4 ){
                        // The table is rendered once per selection. Selection changes and
                        // showNotify reset redrawTable so the scores are read again.
                        if( redrawTable ){
                            tableGraphics.setColor( 0xCCCCCC );
                            tableGraphics.fillRect( 0,0,tableGraphics.getClipWidth(),tableGraphics.getClipHeight() );
                            tableGraphics.setColor( 0 );

                            // Placeholder kept only if item matches no case. The stores return
                            // eight strings, with the name at 2t and the score at 2t + 1, highest
                            // score first.
                            String[] entries={""};

                            switch( item ){
                                case 0:
                                    entries=midlet.easyStore.getEntries();
                                    break;
                                case 1:
                                    entries=midlet.mediumStore.getEntries();
                                    break;
                                case 2:
                                    entries=midlet.hardStore.getEntries();
                                    break;
                                case 3:
                                    entries=midlet.journeyStore.getEntries();
                                    break;
                            }
                            redrawTable=false;

                            // Four rows 15 pixels apart: the name left-aligned and the score
                            // right-aligned, each 2 pixels from its edge.
                            for( int t=0;t<4;t++ ){
                                tableGraphics.drawString( entries[2*t],2,t*15,Graphics.LEFT|Graphics.TOP );
                                tableGraphics.drawString( entries[2*t+1],tableGraphics.getClipWidth()-2,t*15,Graphics.RIGHT|Graphics.TOP );
                            }
                        }
                    }
                }
            break;
            case Canvas.LEFT:
                selectPrevious();
            break;
            case Canvas.RIGHT:
                selectNext();
            break;
            case Canvas.DOWN:
                if( targetOffset==offset ) {
                    // Captured here and kept for update, which starts the game after the blink
                    // delay.
                    highlight=-offset/menuItemSize;
                    if( highlight>3 ){
                        switch( highlight ){
                            case 4:
                                // Gain 0 mutes all four loader sounds and 10 restores the loader's
                                // level; sound records which of the two is in effect.
                                if( sound ){
                                    assets.clickSound.setGain( 0 );
                                    assets.bounceSound.setGain( 0 );
                                    assets.popSound.setGain( 0 );
                                    assets.chimeSound.setGain( 0 );
                                }else{
                                    assets.clickSound.setGain( 10 );
                                    assets.bounceSound.setGain( 10 );
                                    assets.popSound.setGain( 10 );
                                    assets.chimeSound.setGain( 10 );
                                }
                                sound=!sound;
                                break;
                            case 5:
                                // Cycles the help pages 0, 1, 2, 3, then back to 0.
                                helpPage++;
                                if( helpPage==4 ){
                                    helpPage=0;
                                }
                                break;
                        }
                    }else{
                        starting=true;
                    }
                }
            break;
            case Canvas.FIRE:
                if( targetOffset==offset ) {
                    highlight=-offset/menuItemSize;

                    if( highlight>3 ){
                        switch( highlight ){
                            case 4:
                                if( sound ){
                                    assets.clickSound.setGain( 0 );
                                    assets.bounceSound.setGain( 0 );
                                    assets.popSound.setGain( 0 );
                                    assets.chimeSound.setGain( 0 );
                                }else{
                                    assets.clickSound.setGain( 10 );
                                    assets.bounceSound.setGain( 10 );
                                    assets.popSound.setGain( 10 );
                                    assets.chimeSound.setGain( 10 );
                                }

                                sound=!sound;

                                break;
                            case 5:
                                // FIRE does not page the help; only DOWN does.
                                break;
                        }
                    }else{
                        starting=true;
                    }
                }
            break;
        }

        // right soft key
        if( keyCode==-7 ){
            midlet.exit();
        }
    }

    protected void showNotify() {
        visible = true;
        redrawTable=true;
        start();
    }

    protected void hideNotify() {
        stop();
    }

    /**
     * Sets initFinished before the first pass so run queues itself again; stop clears it, and the
     * next pass then ends the loop.
     */
    synchronized void start() {
        initFinished = true;
        run();
    }

    synchronized void stop() {
        initFinished = false;
        visible = false;
    }


    int helpPage;

    public void run() {
        repaint();
        update();
        // Queues the next pass on the UI thread only while shown, so each pass is one repaint and
        // one update step.
        if (initFinished) Display.getDisplay(midlet).callSerially(this);
    }


    /** ANIMATION SECTION **/
    void update(){

        // Limits animation to ticks more than 30 ms apart. startTime starts at 0, so the first
        // call always ticks. Sliding one item takes 10 ticks, at least about 310 ms.
        if( System.currentTimeMillis()-startTime>30 ){
            frame++;
            // frame counts 0 to 30 and wraps.
            if( frame>30 )frame=0;
            if( targetOffset>offset )offset+=10;
            if( targetOffset<offset )offset-=10;
            /** BLINKING EFFECT **/
            if( starting ){
                blinkTicks++;
                // True when blinkTicks is a multiple of 3, so the START text toggles every third
                // tick.
                if( blinkTicks%3==0 ){
                    blink=!blink;
                }
                // The launch comes after 51 ticks, at least about 1.5 seconds. On that tick 51 % 3
                // == 0, so blink flips once more before it is cleared.
                if( blinkTicks>50 ){
                    blinkTicks=0;
                    starting=false;
                    blink=false;
                    // Only 0-3 appear here because starting is set only for those items.
                    switch( highlight ){
                        case 0: midlet.startEasy();
                            break;
                        case 1: midlet.startMedium();
                            break;
                        case 2: midlet.startHard();
                            break;
                        case 3: midlet.startJourney();
                            break;
                    }

                }
            }

            startTime=System.currentTimeMillis();
        }

        // Background bubbles move every 5 seconds; selection changes also reshuffle them and reset
        // the timer.
        if( System.currentTimeMillis()-lastShuffle>5000 ){
            shuffleBubbles();
        }
    }

    // SHUFFLE BUBBLES
    void shuffleBubbles(){
        for(int i=0;i<5;i++){
            // Frame indices 0-34 fall inside the twelve bubble animations that LoadingCanvas takes
            // from frames 0-35. x ranges from 20 to width - 21 and y from height - 50 to height -
            // 21.
            bubbles[i][0]=randomInt( 35 );
            bubbles[i][1]=20+randomInt( getWidth()-40 );
            bubbles[i][2]=( getHeight()-50+randomInt( 30 ) );
        }
        lastShuffle=System.currentTimeMillis();
    }

    // random value in [0, range) from the unsigned 32-bit random
    int randomInt(int range){
        // Draws two values and scales the second the same way as LoadingCanvas.randomInt.
        rand.nextInt();
        return (int) (((rand.nextInt()&  0x00000000FFFFFFFFL ) * range) >> 32);
    }




    void selectNext(){
        // Stops at the last item, targetOffset -5 * menuItemSize. A move resets the score table
        // and help page and reshuffles the bubbles.
        if( targetOffset> -5*menuItemSize ) {
            targetOffset-=menuItemSize;
            redrawTable=true;
            helpPage=0;
            shuffleBubbles();
            // Any exception from play is ignored, so a sound failure never blocks navigation.
            try {
                assets.clickSound.play( 1 );
            } catch (Exception ex) {}
        }
    }

    void selectPrevious(){
        // Stops at the first item, targetOffset 0.
        if( targetOffset<0 ) {
            redrawTable=true;
            targetOffset+=menuItemSize;
            helpPage=0;
            shuffleBubbles();
            try {
                assets.clickSound.play( 1 );
            } catch (Exception ex) {}
        }
    }
}
