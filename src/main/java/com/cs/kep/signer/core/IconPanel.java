/*
 * A transparent panel that asks its layout for the width and height given at construction, then
 * paints the image stretched over whatever bounds it actually gets, and paints nothing of its own
 * when the image is null.
 */
package com.cs.kep.signer.core;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/** Draws an image at the given size. */
public class IconPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private final Image image;

    public IconPanel(Image image, int width, int height) {
        this.image = image;
        setPreferredSize(new Dimension(width, height));
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
