/*
 * Builds the Window without a display and checks that its first component is a label with a
 * 16-pixel-wide icon.
 */
package gartafen;

import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;

import org.junit.Test;

public class WindowTest {

	@Test
	public void thePanelShowsTheBackgroundImage() {
		System.setProperty("java.awt.headless", "true");
		JLabel label = (JLabel) new Window().getComponent(0);
		assertEquals(16, label.getIcon().getIconWidth());
	}
}
