/*
 * Keeps the score and high score, saves both as two ints, and repaints after every change so the
 * line always shows the current values.
 */
package com.zaltaria.solytare;

import com.zaltaria.swt.Component;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line at the bottom of the board: the score on the left, the high score on the right.
 */
public class ScoreComponent extends Component implements Persistable {
    private int score;
    private int highScore;

    public ScoreComponent() {
        // Board reads the height to place the line, so it is one line of the font painted with.
        setHeight(Font.getDefaultFont().getHeight());
    }

    public int getStateSize(int version) {
        // Two ints at 4 bytes each.
        return 8;
    }

    public void saveState(DataOutputStream out, int version) throws IOException {
        out.writeInt(score);
        out.writeInt(highScore);
    }

    public void loadState(DataInputStream in, int version) throws IOException {
        score = in.readInt();
        highScore = in.readInt();
        // Loading sets the fields without going through the setters, so it repaints here.
        repaint();
    }

    public void setScore(int score) {
        this.score = score;
        repaint();
    }

    public int getScore() {
        return score;
    }

    public void incrementScore(int amount) {
        // This goes through setScore so the change repaints, and a negative amount lowers the
        // score.
        setScore(score + amount);
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
        repaint();
    }

    public int getHighScore() {
        return highScore;
    }

    public void updateHighScore() {
        // The high score only ever rises.
        if (score > highScore) {
            setHighScore(score);
        }
    }

    public void paintComponent(Graphics g) {
        g.drawString("Score: " + score, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The anchor is the right edge, so the high score ends at the component's width.
        g.drawString("High: " + highScore, getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
    }
}
