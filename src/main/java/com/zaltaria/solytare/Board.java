/*
 * Runs a solitaire table on a MIDP canvas: it builds one hiddenStack, one flipStack, four suit
 * stacks and seven columns, keeps them in allStacks in that order, and sizes and lays them out to
 * fit the screen width. Every change to scoring or draw type goes through applySettings, which
 * always ends by dealing a new hand with a zero score. Save and load stream five settings ints,
 * then the score, then every stack in allStacks order. Selected cards are held here so stacks can
 * share a pick-up and a drop, and in key input mode arrow keys move the key mouse from stack to
 * stack.
 */
package com.zaltaria.solytare;

import com.zaltaria.swt.Component;
import com.zaltaria.swt.ComponentCanvas;
import com.zaltaria.swt.KeyMouse;
import com.zaltaria.swt.RootPane;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Board extends ComponentCanvas implements Persistable {
    public final static int NUM_SUIT_STACKS = 4;
    public final static int NUM_COLUMN_STACKS = 7;
    /**
     * 2 + 7 + 4 = 13 stacks: index 0 is hiddenStack, 1 is flipStack, 2–5 are the suit stacks and
     * 6–12 are the columns.
     */
    public final static int NUM_STACKS = 2 + NUM_COLUMN_STACKS + NUM_SUIT_STACKS;

    public final static int KEY_INPUT = 0;
    public final static int MOUSE_INPUT = 1;
    public final static int POINTER_INPUT = 2;

    public final static int DRAW_3 = 0;
    public final static int DRAW_1 = 1;

    // Hidden, flip and suit stacks form the top row
    private final static int NUM_TOP_STACKS = 2 + NUM_SUIT_STACKS;

    /**
     * Half of this value is the vertical offset of the key mouse below a card top, and both
     * spacings are saved as state.
     */
    private int visibleSpacing = 5;
    private int hiddenSpacing = 3;

    // Changable values
    private int inputType;
    private int scoringType;

    // Components
    private final ScoreComponent scoreComponent = new ScoreComponent();
    private final FlipCardStack flipStack = new FlipCardStack(this);
    private final FlipCardHiddenStack hiddenStack = new FlipCardHiddenStack(this);
    private final SuitCardStack[] suitStacks = new SuitCardStack[Card.NUM_SUITS];
    private final ColumnCardStack[] columnStacks = new ColumnCardStack[NUM_COLUMN_STACKS];

    /**
     * The index order set in the constructor is shared by currentStack, crossStacks,
     * nextStack/previousStack and the saved state layout.
     */
    private final AbstractCardStack[] allStacks = new AbstractCardStack[NUM_STACKS];
    /**
     * Set together with selectedStack in setSelectedCards and cleared together in deselectCards,
     * so both are null when nothing is selected.
     */
    private byte[] selectedCards;
    private AbstractCardStack selectedStack;

    // Keymouse movement variables
    private int currentStack;
    /**
     * For each stack index, the stack in the other row that UP or DOWN jumps to when the current
     * stack has no further card that way.
     */
    private int[] crossStacks = new int[NUM_STACKS];

    // PRE -----------------------------------------------------------------------------------------------------------

    public Board(MIDlet midlet) {
        super(midlet);

        int stackIdx = 0;
        allStacks[stackIdx++] = hiddenStack;
        allStacks[stackIdx++] = flipStack;
        for (int idx = 0; idx < Card.NUM_SUITS; idx++) {
            SuitCardStack suitStack = new SuitCardStack(this);
            suitStacks[idx] = suitStack;
            allStacks[stackIdx++] = suitStack;
        }
        for (int idx = 0; idx < NUM_COLUMN_STACKS; idx++) {
            ColumnCardStack columnStack = new ColumnCardStack(this);
            columnStacks[idx] = columnStack;
            allStacks[stackIdx++] = columnStack;
        }

        // Top stacks sit over columns 0, 1 and 3–6 because layoutStacks leaves a one-card gap
        // after the flip stack, so 0→6, 1→7 and 2→9. Column 8 sits under that gap and jumps to the
        // flip stack.
        crossStacks[0] = 6;
        crossStacks[1] = 7;
        crossStacks[2] = 9;
        crossStacks[3] = 10;
        crossStacks[4] = 11;
        crossStacks[5] = 12;
        crossStacks[6] = 0;
        crossStacks[7] = 1;
        crossStacks[8] = 1;
        crossStacks[9] = 2;
        crossStacks[10] = 3;
        crossStacks[11] = 4;
        crossStacks[12] = 5;

        // White on displays with two colours or fewer, green otherwise.
        this.setBackground(isBlackAndWhite() ? 0xffffff : 0x00ff00);

        // Cards are sized first because layoutStacks reads the chosen card width.
        sizeCards();
        layoutStacks();
        // Starts with scoring on and the flip stack's current draw count. During this call
        // inputType still holds its default 0 (KEY_INPUT), so newHand re-applies key input until
        // the next line sets the real type.
        applySettings(1, getDrawType());
        // Touch screens default to pointer input and the rest to key input.
        setInputType(this.hasPointerEvents() ? POINTER_INPUT : KEY_INPUT);
    }

    // CONTROL ------------------------------------------------------------------------------------------------------

    public int getStateSize(int version) {
        // Five ints: the settings and the bottom margin.
        int stateSize = 20;
        stateSize += scoreComponent.getStateSize(version);
        for (int idx = 0; idx < NUM_STACKS; idx++) {
            stateSize += allStacks[idx].getStateSize(version);
        }
        return stateSize;
    }

    public void saveState(DataOutputStream out, int version) throws IOException {
        // The write order here must match the read order in loadState exactly.
        out.writeInt(getVisibleSpacing());
        out.writeInt(getHiddenSpacing());
        out.writeInt(getInputType());
        out.writeInt(getScoringType());
        out.writeInt(getBottomMargin());
        scoreComponent.saveState(out, version);
        for (int idx = 0; idx < NUM_STACKS; idx++) {
            allStacks[idx].saveState(out, version);
        }
    }

    public void loadState(DataInputStream in, int version) throws IOException {
        setVisibleSpacing(in.readInt());
        setHiddenSpacing(in.readInt());
        // setScoringType runs applySettings, which deals a fresh hand and zeroes the score. The
        // score and stacks must therefore be read after it, overwriting that hand.
        setInputType(in.readInt());
        setScoringType(in.readInt());
        int bottomMargin = in.readInt();
        // Margins below 9 are raised to 9, which is also Card's default margin.
        if (bottomMargin < 9) {
            setBottomMargin(9);
        } else {
            setBottomMargin(bottomMargin);
        }
        scoreComponent.loadState(in, version);
        for (int idx = 0; idx < NUM_STACKS; idx++) {
            allStacks[idx].loadState(in, version);
        }
    }

    // INTERNAL -----------------------------------------------------------------------------------------------------

    public void incrementScore() {
        // Each call adds 5 and decrementScore takes 5 away, so a move and its reversal cancel out.
        scoreComponent.incrementScore(5);
    }

    public void decrementScore() {
        scoreComponent.incrementScore(-5);
    }

    public void checkHandWon() {
        boolean won = true;
        for (int idx = 0; idx < NUM_SUIT_STACKS; idx++) {
            // The hand counts as won only if every one of the four suit stacks reports full.
            won &= suitStacks[idx].isStackFull();
        }
        if (won) {
            scoreComponent.updateHighScore();
            // newHand(false) keeps the score, so it carries into the next hand after the usual 52
            // point charge.
            newHand(false);
            ((Solytare) getMIDlet()).showHandWonScreen();
        }
    }

    // PUBLIC -------------------------------------------------------------------------------------------------------

    public void setScoringType(int scoringType) {
        // Any scoring or draw change restarts the hand with score 0 through applySettings.
        applySettings(scoringType, getDrawType());
    }

    public int getScoringType() {
        return scoringType;
    }

    public void setDrawType(int drawType) {
        applySettings(getScoringType(), drawType);
    }

    public int getDrawType() {
        // Throws when the flip stack draws any count other than 1 or 3.
        switch (flipStack._cardsToDraw) {
            case 1:
                return DRAW_1;

            case 3:
                return DRAW_3;

            default:
                throw new IllegalStateException();
        }
    }

    public void newHand(boolean zeroScore) {
        if (zeroScore) {
            scoreComponent.setScore(0);
        }
        // The high score is updated before the charge so the finished hand's score counts.
        // Example: score 30 with zeroScore false is offered as a high score, then becomes −22.
        scoreComponent.updateHighScore();
        scoreComponent.incrementScore(-52);
        dealCards();
        // Re-applying the current input type puts the key mouse back on stack 0 in key mode.
        setInputType(getInputType());
    }

    public void resetScore() {
        newHand(true);
    }

    public void setScore(int score) {
        scoreComponent.setScore(score);
    }

    public int getScore() {
        return scoreComponent.getScore();
    }

    public void setHighScore(int highScore) {
        scoreComponent.setHighScore(highScore);
    }

    public int getHighScore() {
        return scoreComponent.getHighScore();
    }

    public void keyPressed(int keyCode) {
        if (getInputType() == KEY_INPUT) {
            // getGameAction turns the key into UP, DOWN, LEFT or RIGHT. Other actions leave the
            // key mouse where it is.
            positionKeyMouse(getGameAction(keyCode));
        }
        super.keyPressed(keyCode);
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;

        if (inputType == KEY_INPUT) {
            setUsingKeyMouse(true);
            // Key mode begins on stack 0, the hidden stack.
            currentStack = 0;
            moveMouseToTopOfCurrentCardStack();
        } else if (inputType == MOUSE_INPUT) {
            setUsingKeyMouse(true);
        } else if (inputType == POINTER_INPUT) {
            setUsingKeyMouse(false);
        } else {
            throw new IllegalStateException();
        }
    }

    public int getInputType() {
        return inputType;
    }

    public void setSelectedCards(byte[] cards, AbstractCardStack cardStack) {
        selectedCards = cards;
        selectedStack = cardStack;
        // cardStack must not be null because it is repainted at once.
        selectedStack.repaint();

        // The selection mark is set only when a key mouse exists. It is a CardKeyMouse because
        // createKeyMouse builds one.
        if (getKeyMouse() != null) {
            ((CardKeyMouse) getKeyMouse()).setSelected(true);
        }
    }

    public void deselectCards() {
        if (selectedStack != null) {
            // The old stack is repainted before the fields are cleared so its selected cards are
            // redrawn unselected.
            selectedStack.repaint();
        }
        selectedCards = null;
        selectedStack = null;
        if (getKeyMouse() != null) {
            ((CardKeyMouse) getKeyMouse()).setSelected(false);
        }
    }

    public byte[] getSelectedCards() {
        return selectedCards;
    }

    public AbstractCardStack getSelectedStack() {
        return selectedStack;
    }

    public boolean doAutoSuitDrop(byte[] cards) {
        for (int idx = 0; idx < NUM_SUIT_STACKS; idx++) {
            // Suit stacks are tried in index order with 0,0 as the drop point, and the first one
            // that accepts ends the search.
            if (suitStacks[idx].doDropClick(0, 0, cards)) {
                suitStacks[idx].repaint();
                return true;
            }
        }
        return false;
    }

    public boolean isBlackAndWhite() {
        return Display.getDisplay(getMIDlet()).numColors() <= 2;
    }

    public void setBottomMargin(int bottomMargin) {
        // The margin lives on the shared Card and changes every card's height, so the stacks are
        // laid out again.
        Card.getCard().setBottomMargin(bottomMargin);
        layoutStacks();
        moveMouseToTopOfCurrentCardStack();
    }

    public int getBottomMargin() {
        return Card.getCard().getBottomMargin();
    }

    public void setVisibleSpacing(int spacing) {
        visibleSpacing = spacing;
        this.repaint();
        // The key mouse offsets depend on the spacing, so it is placed on the current stack again.
        moveMouseToTopOfCurrentCardStack();
    }

    public int getVisibleSpacing() {
        return visibleSpacing;
    }

    public void setHiddenSpacing(int spacing) {
        hiddenSpacing = spacing;
        this.repaint();
        moveMouseToTopOfCurrentCardStack();
    }

    public int getHiddenSpacing() {
        return hiddenSpacing;
    }

    public void moveMouseToTopOfCurrentCardStack() {
        if (getInputType() == KEY_INPUT) {
            // Step back one stack so that moving right lands on the top of the current stack
            currentStack = Board.previousStack(currentStack);
            positionKeyMouse(Canvas.RIGHT);
        }
    }

    public final KeyMouse createKeyMouse() {
        return new CardKeyMouse();
    }

    public final RootPane createRootPane() {
        return new RootPane() {
            // A press delivered to the root pane itself clears any selection.
            public final void mousePressed(int x, int y) {
                deselectCards();
            }
        };
    }

    // PRIVATE ------------------------------------------------------------------------------------------------------

    private void sizeCards() {
        Card card = Card.getCard();
        final int screenWidth = getWidth();

        // Tries sizes from largest to smallest and keeps the first whose seven columns fit.
        // Example: screen 176, size with width 25 gives 175 ≤ 176 and stops. If none fits, size 0
        // is left set.
        for (int idx = Card.NUM_CARD_SIZES - 1; idx >= 0; idx--) {
            card.setCardSize(idx);
            if (screenWidth >= card.getWidth() * NUM_COLUMN_STACKS) {
                break;
            }
        }
        repaint();
    }

    private void dealCards() {
        // offset counts the deck cards used so far; each initialize returns how many cards it
        // took.
        byte[] deck = Board.shuffledDeck();
        int offset = 0;
        offset += flipStack.initialize(deck, offset);
        // The hidden stack is linked to the flip stack after the flip stack is filled.
        hiddenStack._flipCardStack = flipStack;

        for (int idx = 0; idx < NUM_SUIT_STACKS; idx++) {
            suitStacks[idx].initialize();
        }
        for (int idx = 0; idx < NUM_COLUMN_STACKS; idx++) {
            offset += columnStacks[idx].initialize(deck, offset, idx);
        }

        repaint();
    }

    // ASSUMES INITIALIZED
    private void layoutStacks() {
        int x, y, pad, halfPad;
        Component rootPane = getRootPane();

        // Layout all of the stacks
        Card card = Card.getCard();
        // Leftover width is split to centre the row. Example: 176 − 7×25 = 1, halfPad 0.
        pad = this.getWidth() - (card.getWidth() * NUM_COLUMN_STACKS);
        halfPad = pad / 2;
        x = halfPad;

        // SET BOUNDS OF SCORE COMPONENT
        scoreComponent.setWidth(this.getWidth() - pad);
        scoreComponent.setX(x);
        // The score component runs along the bottom edge, as wide as the seven columns.
        scoreComponent.setY(this.getHeight() - scoreComponent.getHeight());
        rootPane.addChild(scoreComponent);

        hiddenStack.setX(x);
        hiddenStack.setY(1);
        rootPane.addChild(hiddenStack);
        x += hiddenStack.getWidth();

        flipStack.setX(x);
        flipStack.setY(1);
        rootPane.addChild(flipStack);
        // Adding a second card width leaves a one-card gap, so the four suit stacks line up over
        // columns 3–6.
        x += flipStack.getWidth() * 2;
        for (int idx = 0; idx < NUM_SUIT_STACKS; idx++) {
            SuitCardStack suitStack = suitStacks[idx];
            suitStack.setX(x);
            suitStack.setY(1);
            x += suitStack.getWidth();
            rootPane.addChild(suitStack);
        }
        // Columns start directly below the top row.
        y = flipStack.getY() + flipStack.getHeight();
        x = halfPad;
        for (int idx = 0; idx < NUM_COLUMN_STACKS; idx++) {
            ColumnCardStack columnStack = columnStacks[idx];
            columnStack.setX(x);
            columnStack.setY(y);
            x += columnStack.getWidth();
            rootPane.addChild(columnStack);
        }
        repaint();
    }

    /**
     * \brief Generate Card Array in random Order
     */
    private static byte[] shuffledDeck() {
        int idx;
        int idx2;
        // The deck starts in suit-major order, 13 values per suit, before it is shuffled.
        byte[] deck = new byte[Card.NUM_CARDS];
        idx = 0;
        for (int suitIdx = 0; suitIdx < Card.NUM_SUITS; suitIdx++) {
            for (int rankIdx = 0; rankIdx < Card.NUM_VALUES; rankIdx++) {
                deck[idx++] = Card.getCard(suitIdx, rankIdx);
            }
        }
        // Seeded from the clock, so each deal differs.
        Random rand = new Random(new Date().getTime());
        for (idx = 0; idx < 8; idx++) {
            for (idx2 = 0; idx2 < Card.NUM_CARDS; idx2++) {
                // % keeps the sign of nextInt, giving −51..51, and abs maps that to 0..51.
                int other = Math.abs(rand.nextInt() % Card.NUM_CARDS);
                byte temp = deck[idx2];
                deck[idx2] = deck[other];
                deck[other] = temp;
            }
        }
        return deck;
    }

    private void positionKeyMouse(int gameAction) {
        int stackY;
        int newX;
        int newY;
        int offset;
        AbstractCardStack stack;

        //
        // The KeyMouse x,y position is its upper left corner. The KeyMouse is placed near the right
        // edge of a stack: the offset from that edge is a quarter of the KeyMouse width, plus a fudge
        // factor of 2, plus the card spacing. Vertically it sits half the visible spacing below a card top.
        //
        KeyMouse keyMouse = getKeyMouse();
        int fudgefactor = 2;
        // Example: key mouse width 12 and card spacing 1 give offset 3 + 2 + 1 = 6 pixels from the
        // stack's right edge.
        offset = keyMouse.getWidth() / 4 + fudgefactor + Card.getCard().getSpacing();
        int stackSpacing = getVisibleSpacing() / 2;

        newX = keyMouse.getX();
        newY = keyMouse.getY();
        switch (gameAction) {
            case Canvas.DOWN:
            case Canvas.UP:
                stack = allStacks[currentStack];
                stackY = stack.getY();
                int testY = newY - stackY;
                // The stack returns a y relative to its own top, or a negative value when there is
                // no card further that way.
                testY = gameAction == Canvas.UP ? stack.getPreviousY(testY) : stack.getNextY(testY);
                if (testY >= 0) {
                    newY = stackY + testY;
                } else {
                    // Past the end of a stack the cursor jumps to the other row: to the top card
                    // going UP and to the bottom card going DOWN.
                    currentStack = crossStack(currentStack);
                    stack = allStacks[currentStack];
                    newX = stack.getX() + stack.getWidth() - offset;
                    if (gameAction == Canvas.UP) {
                        newY = stack.getY() + stack.getTopY() + stackSpacing;
                    } else {
                        newY = stack.getY() + stack.getBottomY() + stackSpacing;
                    }
                }
                break;

            case Canvas.RIGHT:
            case Canvas.LEFT:
                // Left and right wrap within the current row only: previousStack(6) is 12 and
                // nextStack(5) is 0.
                currentStack = gameAction == Canvas.LEFT ? Board.previousStack(currentStack) : Board.nextStack(currentStack);
                stack = allStacks[currentStack];
                newX = stack.getX() + stack.getWidth() - offset;
                newY = stack.getY() + stack.getTopY() + stackSpacing;
                break;
        }
        // Actions other than the four arrows write back the unchanged position.
        keyMouse.setX(newX);
        keyMouse.setY(newY);
    }

    private int crossStack(int sourceStackIdx) {
        return crossStacks[sourceStackIdx];
    }

    private static int previousStack(int currentStack) {
        if (currentStack < NUM_TOP_STACKS) {
            // The top row is 0–5 and wraps at both ends. Example: previousStack(0) is 5 and
            // previousStack(3) is 2.
            return currentStack == 0 ? NUM_TOP_STACKS - 1 : currentStack - 1;
        }
        // The column row is 6–12 and wraps at both ends. Example: previousStack(6) is 12.
        return currentStack == NUM_TOP_STACKS ? NUM_STACKS - 1 : currentStack - 1;
    }

    private static int nextStack(int currentStack) {
        if (currentStack < NUM_TOP_STACKS) {
            return currentStack == NUM_TOP_STACKS - 1 ? 0 : currentStack + 1;
        }
        return currentStack == NUM_STACKS - 1 ? NUM_TOP_STACKS : currentStack + 1;
    }

    private void applySettings(int scoringType, int drawType) {
        this.scoringType = scoringType;

        // 1 or 3 cards on flip stack turned each iteration
        int cardsToTurn;
        switch (drawType) {
            case DRAW_1:
                cardsToTurn = 1;
                break;

            case DRAW_3:
                cardsToTurn = 3;
                break;

            default:
                throw new IllegalArgumentException();
        }
        // This is the same field that getDrawType reads back.
        flipStack._cardsToDraw = cardsToTurn;

        // Enable/Disable scoring on components, and set the number of times
        // the deck may be recycled
        switch (scoringType) {
            case 1:
                scoreComponent.setVisible(true);
                // With scoring on, the flip stack gets 1 iteration when drawing one card and 3
                // when drawing three.
                flipStack._iterations = cardsToTurn;
                break;

            case 0:
                scoreComponent.setVisible(false);
                // Scoring off hides the score and sets iterations to −1.
                flipStack._iterations = -1;
                break;

            default:
                throw new IllegalArgumentException();
        }
        // Every settings change deals a new hand with the score zeroed.
        newHand(true);
    }
}
