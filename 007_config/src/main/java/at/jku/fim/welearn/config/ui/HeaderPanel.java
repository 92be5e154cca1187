/*
 * Paints the banner in three layers: a white-to-background gradient across the full width, the
 * title centred vertically at the left inset, then the icon at the right edge through an alpha
 * composite. The preferred size uses the same font metrics and icon size, so the title and icon
 * fit side by side with insets around them.
 */
package at.jku.fim.welearn.config.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Banner at the top of the main window: the title on a horizontal gradient, with the logo on the
 * right drawn at the given opacity (0 is invisible, 1 fully opaque).
 */
public class HeaderPanel extends JComponent {

    private static final int INSET = 8;

    private String title;
    private ImageIcon icon;
    private float iconAlpha;

    public HeaderPanel(String title, ImageIcon icon, float iconAlpha) {
        this.title = title;
        this.icon = icon;
        // AlphaComposite.getInstance throws IllegalArgumentException for an alpha outside 0..1, so
        // the value is clamped here: 1.5 becomes 1 and -0.2 becomes 0.
        this.iconAlpha = Math.max(0f, Math.min(1f, iconAlpha));
        setFont(new Font("SansSerif", Font.BOLD, 18));
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        // The height is the taller of the text line and the icon, plus one inset above and one
        // below; for example, font height 22 and icon 32 give 48. The width allows an inset at
        // each edge plus two insets of gap between title and icon.
        int height = Math.max(fm.getHeight(), icon.getIconHeight()) + 2 * INSET;
        return new Dimension(fm.stringWidth(title) + icon.getIconWidth() + 4 * INSET, height);
    }

    protected void paintComponent(Graphics g) {
        // A copy is used so the hint and composite set below don't leak into the Graphics that
        // Swing goes on to use; it is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setPaint(new GradientPaint(0, 0, Color.white, getWidth(), 0, getBackground()));
        g2.fillRect(0, 0, getWidth(), getHeight());

        FontMetrics fm = g2.getFontMetrics(getFont());
        g2.setFont(getFont());
        g2.setColor(Color.darkGray);
        // The baseline is the top of the vertically centred text box plus the ascent; for example,
        // height 48, font height 22 and ascent 17 give 13 + 17 = 30.
        g2.drawString(title, INSET, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());

        // The composite is set only after the title is drawn, so only the icon is translucent.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, iconAlpha));
        icon.paintIcon(this, g2, getWidth() - icon.getIconWidth() - INSET,
                (getHeight() - icon.getIconHeight()) / 2);
        g2.dispose();
    }
}
