/*
 * Holds one column and answers clicks and key-cursor moves by turning a y into a card index. cardY
 * and cardAt convert between card index and y, using the Board's hidden and visible spacings. Only
 * face-up cards, from the clicked one to the top, can be selected, and removal always takes cards
 * off the top.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A column: face-down cards under face-up ones, fanned downwards, the last laid on top.
 */
public final class ColumnCardStack extends AbstractCardStack
{
   /**
    * Sized for a whole deck, so any legal run of cards fits.
    */
   private final byte[] cards = new byte[Card.NUM_CARDS];
   private int count;
   /**
    * cards[0..hidden) are face down.
    */
   private int hidden;

   public ColumnCardStack(Board board)
   {
      super(board);
   }

   public final int getStateSize(int version)
   {
      // count, hidden, then the cards.
      return 8 + count;
   }

   public final void saveState(DataOutputStream dos, int version) throws IOException
   {
      dos.writeInt(count);
      dos.writeInt(hidden);
      dos.write(cards, 0, count);
   }

   public final void loadState(DataInputStream dis, int version) throws IOException
   {
      count = dis.readInt();
      hidden = dis.readInt();
      dis.readFully(cards, 0, count);
   }

   public final int initialize(byte[] deck, int offset, int idx)
   {
      // Column idx gets idx+1 cards with idx face down; for example, idx 6 takes 7 cards and hides
      // 6. The count it returns lets the caller move its deck offset along.
      count = idx + 1;
      hidden = idx;
      System.arraycopy(deck, offset, cards, 0, count);
      return count;
   }

   public final void paintStack(Graphics gc, byte[] selected)
   {
      Card card = Card.getCard();
      if (count == 0)
         card.paintEmptyCardSlot(gc);
      // Selected cards are always the top ones.
      int firstSelected = selected == null ? count : count - selected.length;
      // Cards are painted from the bottom up, so each one overlaps the card below it.
      for (int i = 0; i < count; i++)
      {
         int y = cardY(i);
         gc.translate(0, y);
         if (i < hidden)
            card.paintHiddenCard(gc);
         else
            card.paintCard(gc, cards[i], i >= firstSelected);
         gc.translate(0, -y);
      }
   }

   public final byte[] doSelectClick(int x, int y)
   {
      int i = cardAt(y);
      // A click on a face-down card selects nothing.
      if (count == 0 || i < hidden)
         return null;
      // For example, with count 3 and hidden 1, a click in card 2's strip selects just the top
      // card, and a click in card 1's strip selects two.
      byte[] selected = new byte[count - i];
      System.arraycopy(cards, i, selected, 0, selected.length);
      return selected;
   }

   public final boolean doDropClick(int x, int y, byte[] dropped)
   {
      byte first = dropped[0];
      boolean droppable;
      if (count == 0)
         droppable = Card.getValue(first) == 12;
      else
      {
         byte top = cards[count - 1];
         // The run must start one value lower than the top card and be the other colour.
         droppable = Card.getValue(first) == Card.getValue(top) - 1 && Card.isRed(first) != Card.isRed(top);
      }
      if (droppable)
      {
         System.arraycopy(dropped, 0, cards, count, dropped.length);
         count += dropped.length;
      }
      return droppable;
   }

   public final void removeCardsFromStack(byte[] removed)
   {
      // Only the count drops, so the removed cards must be the top ones, as every selection here
      // is.
      count -= removed.length;
      // A face-down card left on top turns up.
      if (hidden > 0 && hidden == count)
         hidden--;
   }

   public final int getHeight()
   {
      // This is the last card's y plus one full card height.
      return count == 0 ? super.getHeight() : cardY(count - 1) + super.getHeight();
   }

   public final int getTopY()
   {
      return count == 0 ? 0 : cardY(count - 1);
   }

   public final int getBottomY()
   {
      // This is the y of the first face-up card.
      return count == 0 ? 0 : cardY(hidden);
   }

   public final int getPreviousY(int y)
   {
      int i = cardAt(y) - 1;
      // Half a visible spacing puts the y inside card i's strip, so cardAt maps it back to i.
      // Stepping onto a face-down card gives -1.
      return i < hidden ? -1 : cardY(i) + getBoard().getVisibleSpacing() / 2;
   }

   public final int getNextY(int y)
   {
      int i = cardAt(y) + 1;
      return i >= count ? -1 : cardY(i) + getBoard().getVisibleSpacing() / 2;
   }

   /**
    * The y of card i: face-down cards lie the hidden spacing apart, face-up ones the visible.
    */
   private int cardY(int i)
   {
      Board board = getBoard();
      int down = i < hidden ? i : hidden;
      // For example, with hidden 2, hidden spacing 1 and visible spacing 5, card 3 lies at 2*1 +
      // 1*5 = 7.
      return down * board.getHiddenSpacing() + (i - down) * board.getVisibleSpacing();
   }

   /**
    * The card whose strip holds y; the top card covers the rest of the column.
    */
   private int cardAt(int y)
   {
      int i = count - 1;
      // The scan stops at card 0, so any y above the second card's strip, negative ones included,
      // gives card 0.
      while (i > 0 && cardY(i) > y)
         i--;
      return i;
   }
}
