/*
 * Gives each card stack on the board its painting, its size and its two-click moves, and leaves
 * the card rules to subclasses. The first click, with nothing selected, asks doSelectClick for
 * cards and records them on the Board with this stack as their source. The next click either
 * offers them to a suit pile or asks the clicked stack to take them, and the source gives them up
 * only if that works.
 */
package com.zaltaria.solytare;

import com.zaltaria.swt.Component;

import javax.microedition.lcdui.Graphics;

/**
 * A stack of cards on the board. It is one card in size unless a subclass says otherwise, and a
 * click selects its cards or drops the board's selection onto it.
 */
public abstract class AbstractCardStack extends Component implements Persistable
{
   private final Board board;

   public AbstractCardStack(Board board)
   {
      this.board = board;
   }

   public final Board getBoard()
   {
      return board;
   }

   /**
    * cards are this stack's selected cards, or null when the selection is elsewhere.
    */
   public abstract void paintStack(Graphics gc, byte[] cards);

   public abstract byte[] doSelectClick(int x, int y);

   public abstract boolean doDropClick(int x, int y, byte[] cards);

   public abstract void removeCardsFromStack(byte[] cards);

   public void paintComponent(Graphics gc)
   {
      // Only the stack that owns the selection gets the cards, so every other stack paints them
      // unselected.
      paintStack(gc, board.getSelectedStack() == this ? board.getSelectedCards() : null);
   }

   public void mousePressed(int x, int y)
   {
      byte[] cards = board.getSelectedCards();
      if (cards == null)
      {
         cards = doSelectClick(x, y);
         if (cards != null)
            board.setSelectedCards(cards, this);
         return;
      }
      AbstractCardStack selectedStack = board.getSelectedStack();
      // A second click on the source stack sends its selection to a suit pile if the Board accepts
      // it.
      if (selectedStack == this)
      {
         if (board.doAutoSuitDrop(cards))
            removeCardsFromStack(cards);
      }
      else if (doDropClick(x, y, cards))
         selectedStack.removeCardsFromStack(cards);
      // This runs whether or not the move worked, so a refused drop still clears the selection.
      board.deselectCards();
      repaint();
      board.checkHandWon();
   }

   public int getWidth()
   {
      // All stacks share one Card's size, so a change to the card size resizes every stack.
      return Card.getCard().getWidth();
   }

   public int getHeight()
   {
      return Card.getCard().getHeight();
   }

   /**
    * The key cursor's y in this stack: the top card, the first face-up card, and one card up or
    * down, or -1 past the face-up cards. A one-card stack has only y 0.
    */
   public int getTopY()
   {
      return 0;
   }

   public int getBottomY()
   {
      return 0;
   }

   public int getPreviousY(int y)
   {
      return -1;
   }

   public int getNextY(int y)
   {
      return -1;
   }
}
