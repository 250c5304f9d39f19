/*
 * Draws one label from a list centered in a box and animates switching to the next or previous
 * label like a carousel. The constructor copies the labels, measures their widths with the current
 * font of the given Graphics, and fixes the box center and text baseline. scrollForward and
 * scrollBackward are accepted only while idle; they precompute start offsets and step sizes. Each
 * later draw call paints both labels and moves them one step, returning to idle with the new index
 * once neither label moves. Labels are drawn in white on a grey box padded by two pixels.
 */
package GalveZo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TextScroller {

	 final int IDLE = 0, FORWARD = 1, BACKWARD = 2;
	    final private CourierBobCanvas  game;

	    protected Graphics g = null;

	    protected String[] labels = null;
	    protected int[] widths = null;
	 
	    protected int left, top, right, bottom;
	    protected int centerX;

	    protected int fontHeight;
	    protected int textRed = 255, textGreen = 255, textBlue = 255;
	    protected int backgroundRed = 130, backgroundGreen = 130, backgroundBlue = 130;

	    /**
	     * index is the label shown; nextIndex is the target of the scroll in progress.
	     */
	    protected int state = IDLE, index = 0, nextIndex = 0;
	    protected int currentX;

	    protected int previousX;
	    protected int baselineY;
	    /**
	     * In a forward scroll, previousX and previousStep move the outgoing label and nextX and
	     * nextStep the incoming one; a backward scroll swaps those roles.
	     */
	    protected int nextX, previousStep, nextStep;


	    protected final int centeredX(final int index) {
	        // Gives the left edge that centers a label: with centerX 88 and width 40 this is 68.
	        return centerX - (widths[index] >> 1);
	    }

	    public TextScroller(CourierBobCanvas game, Graphics g, String[] labels, int left, int top, int right, int bottom) {
	    	this.game = game;
	        this.g = g;
	        Font f = g.getFont();

	        /* make copies of the data (the copies will be used for updates) */
	        this.labels = new String[labels.length];
	        this.widths = new int[labels.length];
	        for (int i = 0; i < labels.length; i++) {
	            this.labels[i] = new String(labels[i]);
	            // Widths are measured with the font the Graphics holds at construction.
	            widths[i] = f.charsWidth(labels[i].toCharArray(), 0, labels[i].length());
	        }

	        this.left = left;
	        this.top = top;
	        this.right = right;
	        this.bottom = bottom;

	        centerX = (left + right) >> 1;
	        fontHeight = f.getHeight();

	        // The baseline is the vertical middle plus half a font height, so a BOTTOM-anchored
	        // label sits vertically centered: top 100, bottom 140 and font height 12 give 126.
	        baselineY = ((top + bottom) >> 1) + (fontHeight >> 1);

	        // Must come after widths and centerX are set, because reset calls centeredX. It needs
	        // at least one label, since it reads widths[0].
	        reset();
	    }

	    public final boolean isIdle() {
	        return state == IDLE;
	    }

	    public final void reset() {
	    	state = IDLE;
	        index = 0;
	        currentX = centeredX(index);
	    }

	    public final void scrollForward() {
	        if (state == IDLE) {
	            previousX = currentX;
	            previousStep = 0;

	            // Wraps to 0 after the last label.
	            nextIndex = (index + 1) % labels.length;
	            nextX = centeredX(nextIndex);
	            // currentX already holds the incoming label's final resting place, used once the
	            // scroll ends.
	            currentX = nextX;

	            nextStep = 0;
	            // Walks outward with growing steps 1, 2, 3 and so on until past right, so
	            // replaying the steps in reverse lands exactly on center. With center 68 and right
	            // 100, eight steps reach 104, so nextStep becomes -8 and the label slides in by 8,
	            // 7 and so on down to 1 pixel.
	            while (nextX <= right) {
	                nextStep++;
	                nextX = nextX +nextStep;
	            }
	            nextStep = -nextStep;

	            state = FORWARD;
	        }
	    }

	    public final void scrollBackward() {
	        if (state == IDLE) {
	            nextX = currentX;
	            nextStep = 0;

	            nextIndex = index - 1;
	            // Wraps to the last label before index 0.
	            if (nextIndex < 0) {
	                nextIndex = labels.length - 1;
	            }
	            previousX = centeredX(nextIndex);
	            currentX = previousX;

	            previousStep = 0;
	            // Same walk to the left until the label's right end clears left; flipping the sign
	            // gives shrinking rightward steps that land on center.
	            while (previousX + widths[nextIndex] >= left) {
	                previousStep--;
	                previousX = previousX + previousStep;
	            }
	            previousStep = -previousStep;

	            state = BACKWARD;
	        }
	    }

	    public final void draw() {
	        if (state == IDLE) {
	        	g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
	        	g.fillRect(
	                currentX-2,baselineY-fontHeight-2,
	                widths[index]+4,fontHeight+5);
	        	g.setColor(textRed, textGreen, textBlue);
	        	g.drawString(labels[index], currentX, baselineY, Graphics.LEFT | Graphics.BOTTOM);
	        	

	        
	        } else{
	        	// done drops once for each label that moved this frame, so it stays 2 only when
	        	// both have stopped.
	        	int done = 2;
	            if (state == FORWARD) {
	                // The outgoing label accelerates left by 1, 2, 3 and so on pixels, and is no
	                // longer drawn once fully past left.
	                if (previousX + widths[index] >= left) {
	                	g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
	                	g.fillRect(
	                        previousX - 2,baselineY-fontHeight-2,
	                        widths[index] + 4,fontHeight+5);
	                	g.setColor(textRed, textGreen, textBlue);
	                	g.drawString(labels[index], previousX, baselineY, Graphics.LEFT | Graphics.BOTTOM);
	                    previousStep--;
	                    previousX = previousX + previousStep;
	                    done--;
	                }
	                g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
	                g.fillRect(
	                    nextX -2,baselineY-fontHeight -2,
	                    widths[nextIndex]+4,fontHeight+5);
	                g.setColor(textRed, textGreen, textBlue);
	                g.drawString(labels[nextIndex], nextX, baselineY, Graphics.LEFT | Graphics.BOTTOM);
	                // nextStep rises toward zero, so the incoming label slows and stops at its
	                // centered position.
	                if (nextStep != 0) {
	                    nextX = nextX + nextStep;
	                    nextStep++;
	                    done--;
	                }
	            } else if (state == BACKWARD) {
	                // In this direction nextX carries the outgoing label, which accelerates right
	                // until it passes right.
	                if (nextX <= right) {
	                	g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
	                	g.fillRect(
	                        nextX-2,baselineY-fontHeight -2,
	                        widths[index]+4,fontHeight+5);
	                	g.setColor(textRed, textGreen, textBlue);
	                	g.drawString(labels[index], nextX, baselineY, Graphics.LEFT | Graphics.BOTTOM);
	                    nextStep++;
	                    nextX = nextX + nextStep;
	                    done--;
	                }
	                g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
	                g.fillRect(
	                    previousX - 2,baselineY-fontHeight -2,
	                    widths[nextIndex]+4,fontHeight+5);
	                g.setColor(textRed, textGreen, textBlue);
	                g.drawString(labels[nextIndex], previousX, baselineY, Graphics.LEFT | Graphics.BOTTOM);
	                // previousStep falls toward zero, so the incoming label slows to a stop at
	                // center.
	                if (previousStep != 0) {
	                    previousX = previousX + previousStep;
	                    previousStep--;
	                    done--;
	                }
	            }
	            
	            // both labels have stopped moving
	            if (done == 2) {
	                // This frame has already drawn the new label at its resting place, so idle
	                // drawing continues seamlessly from here.
	                state = IDLE;
	                index = nextIndex;
	            }
	        }
	    }
	}
