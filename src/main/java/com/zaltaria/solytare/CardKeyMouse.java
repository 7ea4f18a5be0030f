/*
 * Key mouse for Board: it ignores its own direction moves while the board uses key input, where
 * Board places it stack to stack, and draws a small black box with a blue centre while cards are
 * selected.
 */
package com.zaltaria.solytare;

import com.zaltaria.swt.KeyMouse;

import javax.microedition.lcdui.Graphics;

public final class CardKeyMouse extends KeyMouse {
    private boolean selected;

    public final void setSelected(boolean selected) {
        // Repaints only when the flag actually changes.
        if (this.selected != selected) {
            this.selected = selected;
            repaint();
        }
    }

    public final void move(byte directions) {
        if (((Board) getRootPane().getCanvas()).getInputType() != Board.KEY_INPUT) {
            super.move(directions);
        }
    }

    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (selected) {
            g.setColor(0);
            g.fillRect(3 * KeyMouse.scale, 3 * KeyMouse.scale, 4, 6);
            g.setColor(0x0000ff);
            g.fillRect(4 * KeyMouse.scale, 4 * KeyMouse.scale, 2, 4);
        }
    }

}
