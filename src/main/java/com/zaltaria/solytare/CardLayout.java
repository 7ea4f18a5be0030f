/*
 * Fixed pixel layout for one card size. The constructor sums borders, insets, rank text, suit
 * picture and trailing spacing into the width, and one text row plus borders and insets into the
 * base height. getHeight adds the bottom margin read from the shared Card on each call, so the
 * margin can change without rebuilding layouts. The face drops the spacing and bottom inset, and
 * the rank and suit sit one pixel inside the border.
 */
package com.zaltaria.solytare;

public final class CardLayout {
    private final int leftInset;
    private final int rankWidth;
    private final int rankGap;
    private final int suitWidth;
    private final int suitGap;
    public final int spacing;
    public final int width;
    private final int topInset;
    private final int rowHeight;
    private final int bottomInset;
    private final int baseHeight;

    public CardLayout(int leftInset, int rankTextWidth, int rankGap, int suitImageWidth, int suitGap, int spacing) {
        this.leftInset = leftInset;
        this.rankWidth = rankTextWidth;
        this.rankGap = rankGap;
        this.suitWidth = suitImageWidth;
        this.suitGap = suitGap;
        this.spacing = spacing;
        final int rightBorderWidth = 1;
        // Example: rank 13 and suit 10 with no insets, gaps or spacing give 1 + 13 + 10 + 1 = 25.
        this.width = 1 + this.leftInset + this.rankWidth + this.rankGap + this.suitWidth + this.suitGap + rightBorderWidth + this.spacing;
        this.topInset = 1;
        this.rowHeight = Card.getRowHeight();
        this.bottomInset = 1;
        // Works out to the row height plus 4.
        this.baseHeight = 1 + this.topInset + this.rowHeight + 1 + this.bottomInset;
    }

    public final int getHeight() {
        return this.baseHeight + Card.getCard().getBottomMargin();
    }

    public final int getFaceWidth() {
        return this.width - this.spacing;
    }

    public final int getFaceHeight() {
        // The bottom inset is left below the face.
        return getHeight() - this.bottomInset;
    }

    public final int getRankX() {
        return 1 + leftInset;
    }

    public final int getRankY() {
        return 1 + this.topInset;
    }

    public final int getSuitX() {
        // The suit picture starts just after the rank text and its gap.
        return 1 + leftInset + this.rankWidth + this.rankGap;
    }

    public final int getSuitY() {
        return 1 + this.topInset;
    }
}
