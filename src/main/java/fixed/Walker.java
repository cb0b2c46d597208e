/*
 * Moving sprite whose position is fixed-point, with 1024 standing for the whole game width or
 * height, and whose screenX and screenY are those fractions scaled to pixels. Its kind is drawn at
 * random among the owner's kinds with a positive count and selects a two-frame animation from the
 * loading canvas. reset() parks it near the right edge and queues the next kind, and setVelocity()
 * launches it. update() moves it when more than 30 ms have passed and flips frames at random
 * intervals; while idle it drifts back to the middle.
 */
package fixed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Walker {
		
		public Walker(GameModel owner, int x, int y, int gw, int gh, LoadingCanvas loadingCanvas)
		{
			// speedScale is an int copied once here, so a later change on the owner does not reach
			// this walker.
			speedScale = owner.speedScale;
			this.loadingCanvas = loadingCanvas;
			flipInterval = 300 + GameModel.random(1000);
			this.owner = owner;
			this.gameWidth = gw;
			this.gameHeight = gh;
			
			screenX = mul(posX, gw);
			screenY = mul(posY, gh);
			
			// pick a kind that is still available
			int i = 3;
			i += GameModel.random(6);
			// At least one index this can draw must have a positive count, or the loop never ends;
			// reset() and respawn() keep the same rule.
			while(owner.kindCounts[i] <= 0)
			{
				i = 3; 
				i += GameModel.random(6);
			}
			
			this.nextKind = i;
			reset();
			shadowX = gw - 8;
		}
		
		final int unit = 1024;
		
		int toPixels(int x)
		{
			return x >> 10;
		}

		int zoom;
		
		// fixed-point multiply, 10 fractional bits
		int mul(int x, int y)
		{
			// The product is formed in int before the shift, so it must stay below 2^31; for
			// example mul(972, 128) = 124,416 >> 10 = 121 pixels.
			return (x*y)>> 10;			
		}
		
		int mul2(int x, int y)
		{
			// Shifts out 20 bits, turning a product of two fixed-point values into whole units:
			// mul2(2048, 3072) = 6,291,456 >> 20 = 6.
			return (x*y)>> 20;			
		}
		
		Image frameA, frameB;
		
		LoadingCanvas loadingCanvas;
		
		void draw(Graphics g)
		{
			if(!owner.hidden)
			{
			g.drawImage(shadowSprite, shadowX, shadowY + 22, Graphics.VCENTER | Graphics.HCENTER);
			
			g.drawImage(current, screenX + 3,  screenY + 22, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		
		final int speedStep = 10;
		int counter = 0;

		boolean flip;
		long lastFlip;
		long flipInterval;
		
		int speedScale;
		void update()
		{
			if(System.currentTimeMillis() - lastMove > 30)
			{
				// zoom falls by 25 per tick to a floor of 1024, so from reset's 1433 it reaches
				// 1024 in 17 ticks, and shadowY follows it.
				zoom -= zoomStep;
				
				if(zoom < unit) zoom = unit;
				
				shadowY = mul(zoom, gameHeight);
				if(moving)
				{
					posX += velX;
					posY += velY;
					screenX = mul(posX, gameWidth);
					screenY = mul(posY, gameHeight);
				}
				else
				{
					// drift back toward the left while idle
					posX -= 51;
					// 51 is about 5% of 1024; from reset's 972 the walker reaches the 512 middle
					// in 10 idle ticks.
					if(posX  < 512)
						posX = 512;

					screenX = mul(posX, gameWidth);
					screenY = mul(posY, gameHeight);
				}
				lastMove = System.currentTimeMillis();
			}
			
			// swap between the two animation frames at random intervals
			if(System.currentTimeMillis() - lastFlip > flipInterval)
			{
				if(flip)
					current = frameA;
				else
					current = frameB;
				flip = !flip;
				// The first interval, set in the constructor, is 300 plus random(1000); later ones
				// are 2200 plus random(12000) milliseconds.
				flipInterval = 2200 + GameModel.random(12000);
				lastFlip = System.currentTimeMillis();
			}
		}
		
		
		int posX = 0x3A3;
		int posY = unit;
				
		int screenX, screenY, restX;
		
		int spareI;
		int spareF, spareG, spareV, spareU;
		
		void brake()
		{
			posX -= 3*velX/4;
			posY -= 3*velY/4;
		}
		
		int spareM;
		int spareE, spareL = 90, spareH;
			
		void decelerate(int factor)
		{
			// factor indexes speeds, so it must be 0 to 5; velX 100 with factor 2 moves posX back
			// by 100 / 8 = 12.
			posX -= velX/speeds[factor];
			posY -= velY/speeds[factor];
		}
		void accelerate(int factor)
		{ 
			posX += velX/speeds[factor];
			posY += velY/speeds[factor];
		}
		
		int[] speeds = { 2, 4, 8, 16, 32, 64};
		
		void setVelocity(int dx, int dy)
		{
			resetFlag = false;
			dirX = dx;
			dirY = dy;
			
			// speedScale is the GameModel's as captured at construction. A launch always starts from
			// (512, 1024), mid-width at full height.
			velX = mul(dirX, speedScale);
			// For example, dx 2048 with speedScale 10 gives velX = 20 units per move tick.
			velY = mul(dirY, speedScale);
			posX = 512;
			posY = unit;
			
			moving = true;
		}
					

		int velX, velY, dirX, dirY;
		int spareD;
		int spareC;				
		
		boolean moving;		
		boolean alive = true;
		boolean spareY = true;
		
		void reset()
		{
			posX = 0x3cc;
			posY = unit;
			
			screenX = mul(posX, gameWidth);
			screenY = mul(posY, gameHeight);
			
			moving = false;
			// The current kind's frames load before nextKind is replaced, so the shadow loaded
			// below belongs to the next kind.
			imageKind = nextKind;
			loadImage(nextKind);
			
			// choose the next kind that is still available
			int i = 3;
			i += GameModel.random(5);
			while(owner.kindCounts[i] <= 0)
			{
				i = 3; 
				i += GameModel.random(5);
			}
			nextKind = i;
			restX = 0x3cc;
			// 1433 is about 1.4 in fixed point, so the shadow starts below gameHeight and rises
			// toward it as update() shrinks zoom.
			zoom = 1433;
			loadShadow(nextKind);
		}
		
		GameModel owner;
		int nextKind;
		Image current; 
		Image shadowImage, shadow, shadowSprite;
		int shadowX, shadowY;
		
		boolean resetFlag = false;
		int spareShift = 256;
		int imageKind;
		int getPosX()
		{
			return posX;
		}
		
		int getPosY()
		{
			return posY;
		}
		
		void loadImage(int i)
		{
			try
			{
				switch(i)
				{
					case 3:
						frameA = loadingCanvas.bubbleAnim1[owner.imageSet];
						frameB = loadingCanvas.bubbleAnim2[owner.imageSet];
						break;
					case 4:
						frameA = loadingCanvas.bubbleAnim3[owner.imageSet];
						frameB = loadingCanvas.bubbleAnim4[owner.imageSet];
						break;
					case 5:
						frameA = loadingCanvas.bubbleAnim5[owner.imageSet];
						frameB = loadingCanvas.bubbleAnim6[owner.imageSet];
						break;
					case 6:
						frameA = loadingCanvas.bubbleAnim7[owner.imageSet];
						frameB = loadingCanvas.bubbleAnim8[owner.imageSet];
						break;
					case 7:
						frameA = loadingCanvas.bubbleAnim9[owner.imageSet];
						frameB = loadingCanvas.bubbleAnim10[owner.imageSet];
						break;
					// Kinds other than 3 to 7 leave frameA and frameB as they were, and current
					// becomes that earlier frameA.
					default:
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			current = frameA;
		}
		
		void loadShadow(int i)
		{
			try
			{
				switch(i)
				{
					case 3:
						shadowImage = loadingCanvas.bubbleAnim1[owner.imageSet];
						break;
					case 4:
						shadowImage = loadingCanvas.bubbleAnim3[owner.imageSet];
						break;
					case 5:
						shadowImage = loadingCanvas.bubbleAnim5[owner.imageSet];
						break;
					case 6:
						shadowImage = loadingCanvas.bubbleAnim7[owner.imageSet];
						break;
					case 7:
						shadowImage = loadingCanvas.bubbleAnim9[owner.imageSet];
						break;
					default:
				}
			}
			catch(Exception e)
			{
			}
			shadowSprite = shadowImage;
		}
		
		void respawn()
		{
			int i = 3;
			i += GameModel.random(6);
			while(owner.kindCounts[i] <= 0)
			{
				i = 3; 
				i += GameModel.random(6);
			}
			
			// The kind set here is loaded at once by reset(), replacing whichever kind was queued
			// before.
			this.nextKind = i;
			reset();
		}
		
		int zoomStep = 25;
		
		int gameWidth, gameHeight;
		
		long lastMove;
}
