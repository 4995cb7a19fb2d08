package ixrira.v2.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A vertical logo that can be placed along the edges
 * of a panel that contains vertically aligned components.
 */
public class VerticalLogoPanel extends JPanel{

	private static final long serialVersionUID = 8293667817750277788L;
	private String myLabel = "";
	/** Inset for the two horizontal lines on top and bottom end of the path*/
	private static final int LINE_INSET = 3;
	
	/**
	 * Construct a LogoPanel that draws rotated String <i>label</i> 
	 * inbetween two horizontal lines that are connected by 
	 * a vertical line down the middle.
	 * @param label the rotated text
	 */
	public VerticalLogoPanel(String label){
		myLabel = label;
		// Width 18 fixes the strip width; height 0 leaves the height to the layout.
		setPreferredSize(new Dimension(18,0));
	}

	@Override
	protected void paintComponent(Graphics graph) {
		super.paintComponent(graph);
		Graphics2D g = (Graphics2D) graph;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
						   RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(new Font("SansSerif", Font.BOLD, 12));
		FontMetrics fm = g.getFontMetrics();
		int h = fm.getMaxAscent();
		int w = fm.stringWidth(myLabel);
		int x = getWidth()/2;
				
		g.drawLine(x, 
				   LINE_INSET, 
				   x, 
				   getHeight()-6);
		g.drawLine(x, 
				   LINE_INSET, 
				   x+6, 
				   LINE_INSET);
		g.drawLine(x, 
				   getHeight()-6, 
				   x+6, 
				   getHeight()-6);

		//Write rotated string
		g.translate(0, getHeight()/2);
		g.rotate(-Math.PI / 2.0);
		// The background box hides the vertical line behind the text.
		g.setColor(getBackground());
		g.fillRect(-w/2, 1, w, h);
		g.setColor(Color.BLACK);
		g.drawString(myLabel, -w/2, h);
		// Undone in reverse order so the transform is back to its state on entry.
		g.rotate(Math.PI / 2.0);
		g.translate(0, -getHeight()/2);
	}
}
