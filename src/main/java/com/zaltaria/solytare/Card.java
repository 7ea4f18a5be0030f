/*
 * Holds the card encoding and one shared drawing object for all cards. A card is a byte with the
 * suit in the high nibble and the value 0–12 in the low nibble. Static setup measures the small
 * system font, builds eleven CardLayout sizes from that measure and draws the four suit pictures
 * once. The single instance carries the chosen size index and the bottom margin, which every
 * layout's height reads. Board changes both through it, and the paint methods draw a face at the
 * current size with its top-left at 0,0.
 */
package com.zaltaria.solytare;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Card {
    public final static byte NULL_CARD = (byte) 0xff;
    public final static byte NUM_SUITS = 4;
    public final static byte NUM_VALUES = 13;
    public final static byte NUM_CARDS = NUM_SUITS * NUM_VALUES;

    /**
     * Must match the number of entries createLayouts fills, indices 0–10.
     */
    public final static int NUM_CARD_SIZES = 11;

    private final static Card instance = new Card();

    private final static CardLayout[] layouts = new CardLayout[NUM_CARD_SIZES];
    private final static Image[] suitImages = new Image[NUM_SUITS];

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * The width of "10", the widest two-character rank text.
     */
    private final static int textWidth = font.charWidth('1') + font.charWidth('0');
    private final static int fontHeight = font.getHeight();
    /**
     * textWidth rounded down to a multiple of 5 (at least 5). It sets the suit picture width and
     * the suit column of every layout.
     */
    private final static int cardWidthUnit = Card.roundToFive(textWidth);

    /**
     * Index into layouts, so it must stay within 0–10.
     */
    public int _cardSize = 0;
    /**
     * Added to every layout's base height by CardLayout.getHeight.
     */
    public int _bottomMargin = 9;

    // PRE ------------------------------------------------------------------------------------------------------------

    static {
        // Static code runs in text order, so the font measures above are set before this.
        // CardLayout's constructor needs them through getRowHeight.
        Card.createLayouts();

        // Suit pictures are cardWidthUnit wide and 6/5 of that tall, the same ratio used for row
        // height.
        Card.createSuitImages(Card.cardWidthUnit, (6 * Card.cardWidthUnit) / 5);
    }

    // CONTROL --------------------------------------------------------------------------------------------------------

    public static Card getCard() {
        return instance;
    }

    // INTERNAL -------------------------------------------------------------------------------------------------------

    public static int getSuit(byte card) {
        // Arithmetic shift of the byte, so the suit comes back as 0–3 for cards built by getCard.
        return card >> 4;
    }

    public static int getValue(byte card) {
        return card & 0x0f;
    }

    public static boolean isRed(byte card) {
        // 0x10 is the low bit of the suit, so suits 1 and 3 count as red.
        return (card & 0x10) > 0;
    }

    public static byte getCard(int suit, int value) {
        // Example: getCard(2, 11) is 0x2B. A value of 16 or more would spill into the suit bits.
        return (byte) ((suit << 4) | value);
    }

    // VISUAL ---------------------------------------------------------------------------------------------------------

    public static int getRowHeight() {
        return computeRowHeight();
    }

    // PRIVATE --------------------------------------------------------------------------------------------------------

    private static int roundToFive(int width) {
        // Steps down to a multiple of 5. Example: 13 becomes 10, and 4 becomes 0, then is raised
        // to 5.
        while (width % 5 != 0) {
            width--;
        }
        if (width < 5) {
            width = 5;
        }
        return width;
    }

    private static int computeRowHeight() {
        // The larger of the font height and 6/5 of the rank text width.
        return fontHeight > (6 * textWidth) / 5 ? fontHeight : (6 * textWidth) / 5;
    }

    private static void createLayouts() {
        // Widths grow strictly with index, from textWidth + cardWidthUnit at size 0 up to 57 more
        // at size 10, which sizeCards' descending search relies on.
        layouts[0] = new CardLayout(0, textWidth - 1, 0, cardWidthUnit, 0, -1);
        layouts[1] = new CardLayout(0, textWidth - 1, 0, cardWidthUnit, 0, 0);
        layouts[2] = new CardLayout(0, textWidth, 0, cardWidthUnit, 0, 0);
        layouts[3] = new CardLayout(0, textWidth, 1, cardWidthUnit, 0, 1);
        layouts[4] = new CardLayout(1, textWidth, 1, cardWidthUnit, 0, 1);
        layouts[5] = new CardLayout(1, textWidth, 1, cardWidthUnit, 1, 1);
        layouts[6] = new CardLayout(3, textWidth, 3, cardWidthUnit, 3, 1);
        layouts[7] = new CardLayout(5, textWidth, 5, cardWidthUnit, 5, 2);
        layouts[8] = new CardLayout(10, textWidth, 5, cardWidthUnit, 10, 5);
        layouts[9] = new CardLayout(10, textWidth, 10, cardWidthUnit, 10, 10);
        layouts[10] = new CardLayout(10, textWidth + 5, 15, cardWidthUnit + 5, 10, 10);
    }

    private static void drawPipSegment(Graphics graphics, int startX, int startY, int tipY, int endX, int endY, int scale) {
        // Inputs are in units and are scaled here. Example: (5,2,4,9,2) with scale 2 gives centre
        // 14,4 and tipDistance −4, then rows 8, 6, 4 and 2 pixels wide at y 4 to 7.
        int centerX = ((endX + startX) * scale) / 2;
        int centerY = ((endY + startY) * scale) / 2;
        int tipDistance = centerY - (tipY * scale);
        int baseDistance = tipDistance;
        int baseWidth = ((endX - startX) * scale);
        int rowWidth;
        int halfRowWidth;

        // The loop stops once tipDistance reaches 0, so baseDistance is never zero in the division.
        // Rows narrow from the full base width at the base row to a point at the tip.
        while (Math.abs(tipDistance) > 0) {
            rowWidth = (baseWidth * tipDistance) / baseDistance;
            int y = (tipY * scale) + tipDistance;
            halfRowWidth = rowWidth / 2;
            graphics.drawLine(centerX, y, centerX + (halfRowWidth - 1), y);
            graphics.drawLine(centerX, y, centerX - halfRowWidth, y);
            if (tipDistance < 0) {
                tipDistance++;
            } else {
                tipDistance--;
            }
        }

    }

    private static void createSuitImages(int scale, int height) {
        // scale is a multiple of 5, so the unit divides it exactly.
        int unit = scale / 5;
        int x = unit / 2;

        // Draw all suit symbols side by side, then cut them into one image per suit
        Image strip = Image.createImage(scale * NUM_SUITS, height);
        Graphics g = strip.getGraphics();
        // The red shapes fall in cells 1 and 3, matching isRed.
        g.setColor(0xff0000);
        g.fillArc(7 * unit, 0, 2 * unit, 2 * unit, 0, 180);
        g.fillArc(5 * unit, 0, 2 * unit, 2 * unit, 0, 180);
        g.fillRect(5 * unit, unit, 4 * unit, unit);
        drawPipSegment(g, 5, 2, 4, 9, 2, unit);
        drawPipSegment(g, 15, 2, 0, 19, 2, unit);
        drawPipSegment(g, 15, 2, 4, 19, 2, unit);
        // The black shapes fall in cells 0 and 2.
        g.setColor(0);
        g.fillArc(11 * unit, 0, 2 * unit, 2 * unit, -45, 360);
        g.fillArc(10 * unit, 2 * unit, 2 * unit, 2 * unit, 45, 360);
        g.fillArc(12 * unit, 2 * unit, 2 * unit, 2 * unit, 225, 360);
        drawPipSegment(g, 11, 1, 4, 13, 1, unit);
        drawPipSegment(g, 11, 5, 4, 13, 5, unit);
        drawPipSegment(g, 1, 5, 4, 3, 5, unit);
        drawPipSegment(g, 0, 3, 0, 4, 3, unit);
        drawPipSegment(g, 1, 3, 4, 3, 3, unit);
        g.fillArc(0 * unit, 2 * unit, 2 * unit, 2 * unit, 180, 180);
        g.fillArc(2 * unit, 2 * unit, 2 * unit, 2 * unit, 180, 180);

        for (int idx = 0; idx < NUM_SUITS; idx++) {
            Image suitImage = Image.createImage(scale, height);
            g = suitImage.getGraphics();
            // Drawing the strip at unit/2 − idx×scale brings cell idx into view, shifted right by
            // half a unit. Pixels outside the image are clipped.
            g.drawImage(strip, x, 0, Graphics.TOP | Graphics.LEFT);
            x -= scale;
            suitImages[idx] = suitImage;
        }
    }

    private Card() {
    }

    public final void paintXedEmptyCardSlot(Graphics graphics) {
        paintEmptyCardSlot(graphics);
        CardLayout layout = layouts[_cardSize];

        graphics.setColor(0xff0000);
        int x1 = layout.getFaceWidth() - 4;
        int y1 = layout.getFaceHeight() - 4;
        // Two diagonals from 3,3 to four pixels short of the face's far corner.
        graphics.drawLine(3, 3, x1, y1);
        graphics.drawLine(3, y1, x1, 3);
    }

    public final void paintEmptyCardSlot(Graphics graphics) {
        CardLayout layout = layouts[_cardSize];
        int width = layout.getFaceWidth();
        int height = layout.getFaceHeight();

        graphics.setColor(0);
        // Outline inset one pixel on each side of the face.
        graphics.drawRoundRect(1, 1, width - 3, height - 3, 2, 2);
    }

    public final void paintHiddenCard(Graphics graphics) {
        CardLayout layout = layouts[_cardSize];
        int width = layout.getFaceWidth();
        int height = layout.getFaceHeight();

        // Draw Card Outline
        graphics.setColor(0);
        // Three layers: a black outline, a white line inside it, then a blue back.
        graphics.fillRect(0, 0, width, height);

        // Fill Card with White
        graphics.setColor(0xffffff);
        graphics.fillRect(1, 1, width - 2, height - 2);

        // Fill Inside of Card
        graphics.setColor(0x0000ff);
        graphics.fillRect(2, 2, width - 4, height - 4);
    }

    public final void paintCard(Graphics graphics, byte card, boolean isDotted) {
        CardLayout layout = layouts[_cardSize];
        int width = layout.getFaceWidth();
        int height = layout.getFaceHeight();

        // Clear card to white
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, width, height);

        // Selected cards are drawn with a dotted border.
        graphics.setStrokeStyle(isDotted ? Graphics.DOTTED : Graphics.SOLID);
        // Draw card border
        graphics.setColor(0);
        graphics.drawRect(0, 0, width - 1, height - 1);

        // Draw card rank
        graphics.setFont(font);
        String rankText = " A 2 3 4 5 6 7 8 910 J Q K";
        // Two characters per value. Example: value 9 starts at offset 18 and gives "10", and value
        // 0 gives " A".
        graphics.drawSubstring(rankText, getValue(card) * (rankText.length() / NUM_VALUES), 2, layout.getRankX(), layout.getRankY(), Graphics.TOP | Graphics.LEFT);

        int suitIndex = Card.getSuit(card);
        graphics.drawImage(Card.suitImages[suitIndex], layout.getSuitX(), layout.getSuitY(), Graphics.TOP | Graphics.LEFT);
    }

    public final void setCardSize(int index) {
        _cardSize = index;
    }

    public final int getCardSize() {
        return _cardSize;
    }

    public final void setBottomMargin(int bottomMargin) {
        _bottomMargin = bottomMargin;
    }

    public final int getBottomMargin() {
        return _bottomMargin;
    }

    public final int getWidth() {
        // This width includes the trailing spacing, while the faces are drawn at getFaceWidth.
        return layouts[_cardSize].width;
    }

    public final int getHeight() {
        // Includes the current bottom margin.
        return layouts[_cardSize].getHeight();
    }

    public final int getSpacing() {
        return layouts[_cardSize].spacing;
    }

}
