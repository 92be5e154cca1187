/*
 * Draws a transparent overlay with a translucent white veil, a ring of bars and a message. A Swing
 * timer advances a step counter every 100 ms and repaints. The bar shades are computed from that
 * counter, so the dark bars appear to circle. Making the panel visible starts the timer and takes
 * focus. Hiding it stops the timer.
 */
package at.jku.fim.welearn.config.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Glass pane that dims the window and shows a turning ring of bars with a message while a long
 * task runs. With <code>blockInput</code> it swallows mouse and key events while it is visible,
 * so the window can't be used until the task ends.
 */
public class InfiniteProgressPanel extends JComponent {

    /**
     * This is both the number of bars and the number of steps per turn, so at 100 ms per step a
     * full turn takes 1.2 s.
     */
    private static final int BARS = 12;

    private String text = "";
    private int step = 0;
    private Timer timer;

    public InfiniteProgressPanel(boolean blockInput) {
        // Because the panel is not opaque, the window beneath stays visible through the veil,
        // whose alpha is 160.
        setOpaque(false);
        if (blockInput) {
            // These empty listeners matter even though they do nothing. A component with mouse
            // listeners receives the mouse events itself, so the components under the pane get
            // none.
            addMouseListener(new MouseAdapter() {
            });
            addMouseMotionListener(new MouseAdapter() {
            });
            addKeyListener(new KeyAdapter() {
            });
            // Without this, Tab and Shift+Tab would move focus away instead of reaching the key
            // listener.
            setFocusTraversalKeysEnabled(false);
        }
        // The Swing timer fires on the event thread, so step is read and written only there.
        timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                step = (step + 1) % BARS;
                repaint();
            }
        });
    }

    public void setText(String text) {
        // A null message is stored as an empty string, because drawString throws on null.
        this.text = text == null ? "" : text;
        repaint();
    }

    public String getText() {
        return text;
    }

    /**
     * The ring turns only while the panel is shown.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Focus is requested so that key events go to this panel and are swallowed, rather
            // than reaching a field behind it.
            requestFocusInWindow();
            timer.start();
        } else {
            timer.stop();
        }
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(255, 255, 255, 160));
        g2.fillRect(0, 0, getWidth(), getHeight());

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        for (int i = 0; i < BARS; i++) {
            // shade is the bar's distance behind the step around the ring. With step 3, bar 3 has
            // shade 0 and alpha 40, while bar 2 has shade 11 and alpha 40 + 11*215/12 = 237, the
            // darkest.
            int shade = (i - step + BARS) % BARS;
            g2.setColor(new Color(60, 60, 60, 40 + shade * 215 / BARS));
            // Each bar gets its own copy, so the translate and rotate calls don't accumulate from
            // bar to bar.
            Graphics2D bar = (Graphics2D) g2.create();
            bar.translate(cx, cy);
            bar.rotate(2 * Math.PI * i / BARS);
            // Each bar spans from 12 to 32 px out from the centre and is 6 px thick.
            bar.fillRoundRect(12, -3, 20, 6, 6, 6);
            bar.dispose();
        }

        g2.setFont(new Font("SansSerif", Font.BOLD, 14));
        FontMetrics fm = g2.getFontMetrics();
        g2.setColor(Color.darkGray);
        // The text is centred horizontally, with its top 50 px below the centre, which clears the
        // ring's 32 px outer radius.
        g2.drawString(text, cx - fm.stringWidth(text) / 2, cy + 50 + fm.getAscent());
        g2.dispose();
    }
}
