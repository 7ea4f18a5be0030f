/*
 * Turns a Board's saved bytes into plain fields and back, so tests can read a position or set any
 * position they need. of reads what Board.saveState writes, and loadInto writes the same layout
 * and hands it to Board.loadState. Both must keep the field order exactly: settings, score, flip
 * pile, four suit piles, then seven columns.
 */
package com.zaltaria.solytare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A board's saved state, read and written in Board.saveState's order: settings, score, stacks.
 */
final class BoardState {
    /**
     * Default settings; the tests use index 2 as the input type, 3 as the scoring type and 4 as
     * the bottom margin.
     */
    int[] settings = {5, 3, Board.POINTER_INPUT, 1, 9};
    int score, highScore;
    int[] flip = {3, 3, 1}; // cards to draw, passes allowed, pass
    byte[] flipCards = {};
    int turned; // flipCards[0..turned) lie face up
    int[][] suits = new int[4][]; // count, suit
    byte[][] columns = new byte[7][];
    int[] hidden = new int[7];

    BoardState() {
        // Seven passes reach every column; the suit piles are simply set more than once, each to
        // count 0 and suit -1.
        for (int i = 0; i < 7; i++) {
            suits[i % 4] = new int[] {0, -1};
            columns[i] = new byte[0];
        }
    }

    static byte[] saved(Board board) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        board.saveState(new DataOutputStream(bytes), 0);
        return bytes.toByteArray();
    }

    static BoardState of(Board board) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved(board)));
        BoardState s = new BoardState();
        for (int i = 0; i < 5; i++) {
            s.settings[i] = in.readInt();
        }
        s.score = in.readInt();
        s.highScore = in.readInt();
        for (int i = 0; i < 3; i++) {
            s.flip[i] = in.readInt();
        }
        // The flip pile writes its count before turned, so the array's length is read first and
        // its bytes come last.
        s.flipCards = new byte[in.readInt()];
        s.turned = in.readInt();
        in.readFully(s.flipCards);
        for (int i = 0; i < 4; i++) {
            s.suits[i] = new int[] {in.readInt(), in.readInt()};
        }
        for (int i = 0; i < 7; i++) {
            s.columns[i] = new byte[in.readInt()];
            s.hidden[i] = in.readInt();
            in.readFully(s.columns[i]);
        }
        return s;
    }

    /**
     * The written bytes mirror of exactly, so BoardState.of on the loaded board gives these fields
     * back.
     */
    void loadInto(Board board) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++) {
            out.writeInt(settings[i]);
        }
        out.writeInt(score);
        out.writeInt(highScore);
        for (int i = 0; i < 3; i++) {
            out.writeInt(flip[i]);
        }
        out.writeInt(flipCards.length);
        out.writeInt(turned);
        out.write(flipCards);
        for (int i = 0; i < 4; i++) {
            out.writeInt(suits[i][0]);
            out.writeInt(suits[i][1]);
        }
        for (int i = 0; i < 7; i++) {
            out.writeInt(columns[i].length);
            out.writeInt(hidden[i]);
            out.write(columns[i]);
        }
        board.loadState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 0);
    }

    static byte card(int suit, int value) {
        return Card.getCard(suit, value);
    }
}
