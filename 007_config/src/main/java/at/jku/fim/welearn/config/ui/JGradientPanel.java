package at.jku.fim.welearn.config.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel with a vertical gradient background, from white at the top to the panel colour at the
 * bottom. The gradient is painted even when the panel is not opaque, so components that are made
 * transparent show it through.
 */
public class JGradientPanel extends JPanel {

    public JGradientPanel() {
        super();
    }

    protected void paintComponent(Graphics g) {
        Color bottom = UIManager.getColor("Panel.background");
        if (bottom == null) {
            bottom = getBackground();
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(new GradientPaint(0, 0, Color.white, 0, getHeight(), bottom));
        g2.fillRect(0, 0, getWidth(), getHeight());
    }
}
