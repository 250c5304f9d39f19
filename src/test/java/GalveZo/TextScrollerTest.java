/*
 * Checks TextScroller with three labels on a 128 × 128 image. A scroll runs across repeated draw
 * calls until isIdle. It then rests on the next or previous label, wrapping at both ends, with
 * currentX at 64 minus half that label's width. A scroll asked for while another runs is dropped.
 */
package GalveZo;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class TextScrollerTest {
	TextScroller menu;

	@Before
	public void menu() throws Exception {
		Phone phone = new Phone();
		menu = new TextScroller(phone.game, Image.createImage(128, 128).getGraphics(),
				new String[] {"One", "Two", "Three"}, 0, 8, 128, 128);
	}

	/** Draws until the scroll ends, then checks the label shown and that it is centred. */
	void endsOn(int index) {
		for (int i = 0; i < 100 && !menu.isIdle(); i++)
			menu.draw();
		assertEquals(index, menu.index);
		assertEquals(64 - menu.widths[index] / 2, menu.currentX);
	}

	@Test
	public void scrollsEndCentredOnTheNextLabelAndWrap() {
		menu.scrollForward();
		endsOn(1);
		menu.scrollForward();
		endsOn(2);
		menu.scrollForward();
		endsOn(0);
		menu.scrollBackward();
		endsOn(2);
		menu.scrollBackward();
		endsOn(1);
	}

	@Test
	public void aScrollAskedForWhileOneRunsIsIgnored() {
		menu.scrollForward();
		// One draw starts the scroll, so the forward and backward asks that follow come while it
		// runs.
		menu.draw();
		menu.scrollForward();
		menu.scrollBackward();
		endsOn(1);
	}
}
