/*
 * Stand-in for the JGoodies UIF Lite titled panel, which no package registry serves. Written on
 * plain Swing from what the configuration tool (007_config) calls: a title bar with a gradient
 * above one content component (constructor with a title, setTitle, setContent, setToolTipText).
 */
package com.jgoodies.uif_lite.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel with a gradient title bar and a content area, framed by a thin line.
 */
public class SimpleInternalFrame extends JPanel {

    private final JLabel titleLabel = new JLabel();
    private final JPanel header;
    private Component content;

    public SimpleInternalFrame(String title) {
        super(new BorderLayout());
        header = new JPanel(new BorderLayout()) {
            protected void paintComponent(Graphics g) {
                Color start = UIManager.getColor("InternalFrame.activeTitleBackground");
                if (start == null) {
                    start = Color.GRAY;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.setPaint(new GradientPaint(0, 0, start, getWidth(), 0, getBackground()));
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
        titleLabel.setForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));
        header.add(titleLabel, BorderLayout.CENTER);
        add(header, BorderLayout.NORTH);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        setTitle(title);
    }

    public String getTitle() {
        return titleLabel.getText();
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public Component getContent() {
        return content;
    }

    /**
     * Replaces the component shown below the title bar.
     */
    public void setContent(Component newContent) {
        if (content != null) {
            remove(content);
        }
        content = newContent;
        if (newContent != null) {
            add(newContent, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    /**
     * The tip shows on the title bar as well as on the frame.
     */
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        titleLabel.setToolTipText(text);
    }
}
