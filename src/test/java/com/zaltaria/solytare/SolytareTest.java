/*
 * Starts Solytare once in a headless emulator and plays it through the MIDlet's own commands, key
 * and pointer events and record store. All tests share one board, so each one loads its own
 * position through BoardState first. Reads go through current, which waits for the display to
 * switch, and results are checked through the saved bytes or the Board's getters.
 */
package com.zaltaria.solytare;

import static com.zaltaria.solytare.BoardState.card;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;

import com.zaltaria.swt.Component;
import com.zaltaria.swt.KeyMouse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real MIDlet in MicroEmulator's headless host, as the phone does.
 */
public class SolytareTest {
    private static Solytare midlet;
    private static Board board;
    private static BoardState dealt;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The in-memory record store keeps runs apart. The system class loader puts the MIDlet in
        // this test's class space, so Card and Board statics are the same ones the game uses.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Solytare.class.getName()});
        midlet = (Solytare) MIDletBridge.getCurrentMIDlet();
        board = current(Board.class);
        // The first deal is captured before any test changes the board, so
        // startDealsAHandWithTheMenu checks it whatever order the tests run in.
        dealt = BoardState.of(board);
    }

    @Test
    public void startDealsAHandWithTheMenu() throws Exception {
        Set<Byte> cards = new HashSet<Byte>();
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, dealt.columns[i].length);
            assertEquals(i, dealt.hidden[i]);
            for (byte card : dealt.columns[i]) {
                cards.add(card);
            }
        }
        assertEquals(24, dealt.flipCards.length);
        assertEquals(0, dealt.turned);
        for (byte card : dealt.flipCards) {
            cards.add(card);
        }
        // 52 distinct bytes means no card is dealt twice.
        assertEquals(52, cards.size());
        assertEquals(-52, dealt.score);
        for (String label : new String[] {"Exit", "Deal", "Reset", "Options", "Display", "About"}) {
            assertNotNull(label, command(board, label));
        }
        midlet.commandAction(command(board, "About"), board);
        assertEquals("About Solytare", current(Alert.class).getTitle());
        // This returns the display to the board after the alert, so later tests find it.
        showBoard();
    }

    @Test
    public void movesCardsByTheRules() throws Exception {
        BoardState s = new BoardState();
        s.columns[0] = new byte[] {card(2, 2), card(1, 6)};
        s.hidden[0] = 1;
        s.columns[1] = new byte[] {card(0, 7)};
        s.columns[3] = new byte[] {card(0, 9), card(3, 12), card(0, 11)};
        s.hidden[3] = 1;
        s.columns[4] = new byte[] {card(2, 0)};
        s.columns[5] = new byte[] {card(2, 1)};
        s.columns[6] = new byte[] {card(1, 2)};
        s.loadInto(board);

        // Any y past the top card's y lands on the top card, here the face-up 6.
        clickColumn(0, 20);
        assertArrayEquals(new byte[] {card(1, 6)}, board.getSelectedCards());
        clickColumn(1, 0);
        BoardState now = BoardState.of(board);
        assertArrayEquals(new byte[] {card(0, 7), card(1, 6)}, now.columns[1]);
        assertArrayEquals(new byte[] {card(2, 2)}, now.columns[0]);
        assertEquals(0, now.hidden[0]);
        assertNull(board.getSelectedCards());

        // A King and the Queen on it go to the empty column.
        clickColumn(3, board.getHiddenSpacing());
        clickColumn(2, 0);
        now = BoardState.of(board);
        assertArrayEquals(new byte[] {card(3, 12), card(0, 11)}, now.columns[2]);
        assertEquals(0, now.hidden[3]);

        // A black 2 onto a black 3: refused, the selection is cleared.
        clickColumn(5, 0);
        clickColumn(0, 0);
        assertNull(board.getSelectedCards());
        assertEquals(1, BoardState.of(board).columns[0].length);

        clickColumn(4, 0);
        // This click at the board's middle clears the selection.
        board.pointerPressed(board.getWidth() / 2, board.getHeight() / 2);
        assertNull(board.getSelectedCards());

        // Each card is clicked twice, to select it and then to send it to its suit pile; the two
        // cards raise the score from 0 to 10.
        clickColumn(4, 0);
        clickColumn(4, 0);
        clickColumn(5, 0);
        clickColumn(5, 0);
        now = BoardState.of(board);
        assertEquals(0, now.columns[4].length + now.columns[5].length);
        assertArrayEquals(new int[] {2, 2}, now.suits[0]);
        assertEquals(10, now.score);

        // The 2 taken back from its suit pile onto the red 3 costs 5.
        clickTop(3);
        clickColumn(6, 0);
        now = BoardState.of(board);
        assertArrayEquals(new byte[] {card(1, 2), card(2, 1)}, now.columns[6]);
        assertEquals(1, now.suits[0][0]);
        assertEquals(5, now.score);
    }

    @Test
    public void stockTurnsCardsUntilThePassesEnd() throws Exception {
        BoardState s = new BoardState();
        s.flipCards = new byte[] {card(0, 1), card(0, 2), card(0, 3), card(0, 4), card(0, 5), card(0, 6), card(0, 7)};
        s.columns[0] = new byte[] {card(1, 4)};
        s.loadInto(board);
        // Seven cards with draw 3 turn 3, 6 and then 7, clamped; pass 2 restarts at 0, then turns
        // 3.
        int[] turns = {3, 6, 7, 0, 3};
        for (int turned : turns) {
            clickTop(0);
            assertEquals(turned, BoardState.of(board).turned);
        }
        // The top turned card plays; the one beneath shows again.
        clickTop(1);
        // Turned was 3, so card(0,3) plays, and the count drops to 6 with turned 2.
        clickColumn(0, 0);
        assertArrayEquals(new byte[] {card(1, 4), card(0, 3)}, BoardState.of(board).columns[0]);
        clickTop(1);
        assertArrayEquals(new byte[] {card(0, 2)}, board.getSelectedCards());
        board.deselectCards();
        // Six cards left: the second pass ends, the third runs out, and then the stock stays empty.
        for (int click = 0; click < 8; click++) {
            // Turned goes 5, 6, 0 on pass 3, 3, 6, and then stays at 6 for the last three clicks.
            clickTop(0);
        }
        BoardState now = BoardState.of(board);
        assertEquals(3, now.flip[2]);
        assertEquals(6, now.turned);

        // Without scoring the stock turns over without end.
        s.settings[3] = 0;
        s.flip[1] = -1;
        s.flip[2] = 9;
        s.turned = 7;
        s.columns[0] = new byte[0];
        s.loadInto(board);
        clickTop(0);
        assertEquals(0, BoardState.of(board).turned);
        assertEquals(10, BoardState.of(board).flip[2]);
    }

    @Test
    public void winningHandDealsAgainAndKeepsTheHighScore() throws Exception {
        BoardState s = new BoardState();
        for (int i = 0; i < 4; i++) {
            // The last card missing from the suit piles is the King in column 0.
            s.suits[i] = new int[] {i == 3 ? 12 : 13, i};
        }
        s.columns[0] = new byte[] {card(3, 12)};
        s.score = 100;
        s.loadInto(board);
        clickColumn(0, 0);
        clickColumn(0, 0);
        // The winning drop adds 5 to 100, and that becomes the high score.
        assertEquals(105, board.getHighScore());
        // The new deal costs 52, so 105 becomes 53; Deal then gives 53 - 52 = 1.
        assertEquals(53, board.getScore());
        assertEquals(7, BoardState.of(board).columns[6].length);
        assertEquals("Play again!", current(Alert.class).getTicker().getString());

        midlet.commandAction(command(board, "Deal"), board);
        assertEquals(1, board.getScore());
        midlet.commandAction(command(board, "Reset"), board);
        assertEquals(-52, board.getScore());
        assertEquals(105, board.getHighScore());
        showBoard();
    }

    @Test
    public void exitSavesTheBoardAndTheNextStartRestoresIt() throws Exception {
        BoardState s = BoardState.of(board);
        s.settings = new int[] {7, 2, Board.MOUSE_INPUT, 0, 12};
        s.flip[0] = 1;
        s.turned = s.flipCards.length / 2;
        s.highScore = 60;
        s.loadInto(board);
        // These bytes are taken before exit, to compare with what the next start restores.
        byte[] saved = BoardState.saved(board);
        midlet.destroyApp(true);

        Board before = board;
        midlet.startApp();
        assertEquals("Loading saved data...", current(Alert.class).getString());
        board = current(Board.class);
        assertTrue(board != before);
        assertArrayEquals(saved, BoardState.saved(board));
        assertEquals(12, board.getBottomMargin());

        // A record cut short fails to load: a new board comes up, with its menu.
        RecordStore.openRecordStore("Solytare", false).setRecord(1, new byte[8], 0, 8);
        before = board;
        midlet.startApp();
        CountDownLatch shown = new CountDownLatch(1);
        // Waiting for a queued call to run lets the display finish any pending switch before
        // current looks.
        Display.getDisplay(midlet).callSerially(shown::countDown);
        shown.await(5, TimeUnit.SECONDS);
        board = current(Board.class);
        assertTrue(board != before);
        assertNotNull(command(board, "Options"));
    }

    @Test
    public void optionsFormAppliesOnOkOnly() throws Exception {
        new BoardState().loadInto(board);
        // Cancel keeps the earlier scoring 1, draw 3 and pointer input.
        chooseOptions(0, Board.DRAW_1, Board.MOUSE_INPUT, "Cancel");
        assertEquals(1, board.getScoringType());
        assertEquals(Board.DRAW_3, board.getDrawType());
        assertEquals(Board.POINTER_INPUT, board.getInputType());

        chooseOptions(0, Board.DRAW_1, Board.MOUSE_INPUT, "Ok");
        assertEquals(0, board.getScoringType());
        assertEquals(Board.DRAW_1, board.getDrawType());
        // Turning scoring off sets the passes allowed to -1.
        assertEquals(-1, BoardState.of(board).flip[1]);

        // Mouse input: the cursor glides while an arrow is held.
        int x = board.getKeyMouse().getX();
        board.keyPressed(board.getKeyCode(Canvas.RIGHT));
        // The arrow is held for 600 ms before release.
        Thread.sleep(600);
        board.keyReleased(board.getKeyCode(Canvas.RIGHT));
        assertTrue(board.getKeyMouse().getX() > x + 5);

        // Turned off while shown, the cursor stops though its arrow is still held.
        board.keyPressed(board.getKeyCode(Canvas.LEFT));
        KeyMouse keyMouse = board.getKeyMouse();
        BoardState s = new BoardState();
        s.settings[3] = 0;
        s.columns[0] = new byte[] {card(1, 6)};
        s.loadInto(board);
        // The first wait lets the load stop the cursor, and the second checks that it stays still.
        Thread.sleep(200);
        x = keyMouse.getX();
        Thread.sleep(300);
        assertEquals(x, keyMouse.getX());

        // The hidden score line takes no click: one where it stands clears the selection.
        clickColumn(0, 0);
        assertNotNull(board.getSelectedCards());
        // The bottom row is where the score line stands.
        board.pointerPressed(board.getWidth() / 2, board.getHeight() - 1);
        assertNull(board.getSelectedCards());
    }

    @Test
    public void displayFormAppliesOnOkOnly() throws Exception {
        new BoardState().loadInto(board);
        int height = Card.getCard().getHeight();
        // Cancel leaves the defaults: visible spacing 5 and the card height unchanged.
        setDisplay("Cancel");
        assertEquals(5, board.getVisibleSpacing());
        assertEquals(height, Card.getCard().getHeight());
        setDisplay("Ok");
        // The gauge set to 6 gives a visible spacing of 7.
        assertEquals(7, board.getVisibleSpacing());
        assertEquals(1, board.getHiddenSpacing());
        assertEquals(height + 3, Card.getCard().getHeight());
    }

    @Test
    public void keyInputJumpsBetweenStacksAndCards() throws Exception {
        BoardState s = new BoardState();
        s.settings[2] = Board.KEY_INPUT;
        s.columns[0] = new byte[] {card(1, 6)};
        s.columns[1] = new byte[] {card(2, 5), card(3, 8), card(0, 7)};
        s.hidden[1] = 1;
        s.loadInto(board);
        assertEquals(0, cursorStack());
        // Six top stacks, 0 to 5, lie in one row, and RIGHT from the last wraps back to 0.
        for (int stack : new int[] {1, 2, 3, 4, 5, 0}) {
            press(Canvas.RIGHT);
            assertEquals(stack, cursorStack());
        }
        press(Canvas.DOWN);
        // DOWN from stack 0 goes to the first column, index 6.
        assertEquals(6, cursorStack());
        press(Canvas.FIRE);
        assertArrayEquals(new byte[] {card(1, 6)}, board.getSelectedCards());
        press(Canvas.RIGHT);
        // The 6 drops onto column 1's 8-valued top card, card(0,7).
        press(Canvas.FIRE);
        assertArrayEquals(new byte[] {card(2, 5), card(3, 8), card(0, 7), card(1, 6)}, BoardState.of(board).columns[1]);

        // One card up is the 9; one more runs off the face-up cards to the flip pile.
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertArrayEquals(new byte[] {card(3, 8), card(0, 7), card(1, 6)}, board.getSelectedCards());
        // A second FIRE on the source tries a suit pile, where a 9 fails, so the selection is
        // simply cleared.
        press(Canvas.FIRE);
        assertNull(board.getSelectedCards());
        press(Canvas.UP);
        assertEquals(1, cursorStack());
    }

    private static <T> T current(Class<T> type) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        // This polls for up to 100 × 50 ms for the display to show the wanted type.
        for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        return type.cast(display.getCurrent());
    }

    private static void showBoard() throws InterruptedException {
        Display.getDisplay(midlet).setCurrent(board);
        current(Board.class);
    }

    private static void chooseOptions(int scoring, int draw, int input, String button) throws Exception {
        midlet.commandAction(command(board, "Options"), board);
        Form form = current(Form.class);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(scoring, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(draw, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(input, true);
        midlet.commandAction(command(form, button), form);
        current(Board.class);
    }

    /** Visible spacing 7, hidden spacing 1, card height 3 more. */
    private static void setDisplay(String button) throws Exception {
        midlet.commandAction(command(board, "Display"), board);
        Form form = current(Form.class);
        ((Gauge) form.get(0)).setValue(6);
        ((Gauge) form.get(1)).setValue(1);
        ((Gauge) form.get(2)).setValue(3);
        midlet.commandAction(command(form, button), form);
        current(Board.class);
    }

    private static void press(int action) {
        board.keyPressed(board.getKeyCode(action));
        board.keyReleased(board.getKeyCode(action));
    }

    /** The stack under the key cursor, by Board.allStacks index: the root pane holds the score first, then the stacks. */
    private static int cursorStack() {
        int x = board.getKeyMouse().getX(), y = board.getKeyMouse().getY();
        Component[] children = board.getRootPane().getChildren();
        for (int i = 1; i <= Board.NUM_STACKS; i++) {
            Component c = children[i];
            if (x >= c.getX() && x < c.getX() + c.getWidth() && y >= c.getY() && y < c.getY() + c.getHeight()) {
                return i - 1;
            }
        }
        return -1;
    }

    private static Command command(Displayable displayable, String label) throws Exception {
        // Displayable has no public getter for its commands, so the list is read by reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object command : (Vector<?>) getCommands.invoke(displayable)) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        return null;
    }

    private static void clickTop(int slot) {
        // y 5 falls in the top row of slots.
        board.pointerPressed(slotX(slot), 5);
    }

    /** Clicks y pixels below the top of column i. */
    private static void clickColumn(int i, int y) {
        board.pointerPressed(slotX(i), 1 + Card.getCard().getHeight() + y + 1);
    }

    /** The middle of the i-th of the seven card slots across the board. */
    private static int slotX(int i) {
        int width = Card.getCard().getWidth();
        // The seven slots are centred: for example, a board 240 wide with cards 30 wide gives a
        // 15-pixel margin, so slot 2's middle is 15 + 60 + 15 = 90.
        return (board.getWidth() - 7 * width) / 2 + i * width + width / 2;
    }
}
