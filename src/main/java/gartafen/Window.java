/*
 * Swing panel that shows a single label carrying a background image loaded from the classpath,
 * placed with GridBagLayout.
 */
package gartafen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Window extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JLabel jLabel = null;

	/**
	 * This is the default constructor
	 */
	public Window() {
		// initialize must run after the JPanel constructor so that the layout and label are set on
		// a constructed panel.
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	void initialize() {
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.weighty = 1.0;
		gridBagConstraints6.weightx = 1.0;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		// The label is the only component, so these grid coordinates simply give it a cell of its
		// own.
		gridBagConstraints2.gridx = 200;
		gridBagConstraints2.gridy = 200;
		jLabel = new JLabel();
		jLabel.setText("");
		jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		jLabel.setIcon(new ImageIcon(getClass().getResource("/images/background1.png")));
		// The preferred size sets how much space the layout tries to give the image label.
		jLabel.setPreferredSize(new Dimension(1141, 1902));
		jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
		this.setSize(578, 600);
		this.setLayout(new GridBagLayout());
		// A zero-width border draws no visible line.
		this.setBorder(BorderFactory.createLineBorder(Color.gray, 0));
		this.add(jLabel, gridBagConstraints2);
	}
}
