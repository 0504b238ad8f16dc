/*
 * Runs a screen wipe of nine 16-pixel strips: initOpen or initClose sets a staggered start, step
 * advances it once per call and render draws it. Strip timers start below zero, so strips begin
 * one step apart, left to right when opening and right to left when closing. An active strip's
 * alpha moves 28 per step and width follows as 16*alpha/255, e.g. one opening step gives alpha 227
 * and width 14.
 */
import javax.microedition.lcdui.Graphics;

public final class Transition {
	
	private static int[] width = new int[9];
	private static int[] timer = new int[9];
	private static int[] alpha = new int[9];
	private static boolean opening = true;

	public static final void initOpen() {
	    opening = true;
	    for(int i = 0; i < 9; i++) {
	        alpha[i] = 255;
	        timer[i] = -i;
	        width[i] = 16;
	    }
	}

	public static final void initClose() {
		opening=false;
		for(int i=0;i<9;i++) {
			alpha[i]=0;
			timer[i]=-(9-i);
			width[i]=0;
		}
	}

	public static final void step() {
		if(opening) {
			for(int i=0;i<9;i++) {
				timer[i]++;
				if(timer[i] > 0) {
					alpha[i] = 255 - timer[i] * 28;
					if(alpha[i] < 0) alpha[i] = 0;
					width[i] = 16 * alpha[i] / 255;
				}
			}
		}
		else {
			for(int i=0;i<9;i++) {
				timer[i]++;
				if(timer[i]>0) {
					alpha[i]=timer[i]*28;
					if(alpha[i]>255)
						alpha[i]=255;
					width[i]=16*alpha[i]/255;
				}
			}
		}
	}

	// Covers the screen with 9 vertical black strips, each as wide as its current width
	public static final void render(Graphics g) {
		g.setClip(0,0,128,128);
		g.translate(-g.getTranslateX(),-g.getTranslateY());
		for(int i = 0; i < 8; i++) {
	        for(int j = 0; j < 9; j++) {
	            if(alpha[j] == 0) {
	                g.translate(16, 0);
	            } else {
	                // Only the right width pixels of the 16-pixel rectangle fall inside this clip.
	                g.setClip(16 - width[j], 0, 16, 128);
	                g.setColor(0x000000);
	                g.fillRect(0, 0, 16, 128);
	                g.translate(16, 0);
	            }
	        }
	        g.translate(-g.getTranslateX(), 0);
	    }
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}
	
}
