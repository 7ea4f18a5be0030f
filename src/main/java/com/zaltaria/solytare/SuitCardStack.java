/*
 * Models a foundation pile for one suit, built upward from value 0. The cards are always one suit
 * in order, so the pile keeps only a count and a suit and works out its top card from them. Its
 * state is these two ints. Every successful drop adds one to the board score, and every removal
 * takes one away.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SuitCardStack extends AbstractCardStack
{
   /**
    * count runs from 0 to Card.NUM_VALUES; suit is -1 while the pile is empty.
    */
   private int count;
   private int suit;

   public SuitCardStack(Board board)
   {
      super(board);
   }

   /**
    * Two ints of 4 bytes each, the same fields saveState writes.
    */
   public final int getStateSize(int version)
   {
      return 8;
   }

   public final void saveState(DataOutputStream dos, int version) throws IOException
   {
      dos.writeInt(count);
      dos.writeInt(suit);
   }

   public final void loadState(DataInputStream dis, int version) throws IOException
   {
      count = dis.readInt();
      suit = dis.readInt();
   }

   public final void initialize()
   {
      count = 0;
      suit = -1;
   }

   /**
    * The third paintCard argument is true whenever cards is non-null.
    */
   public final void paintStack(Graphics gc, byte[] cards)
   {
      Card card = Card.getCard();
      if (count == 0)
         card.paintEmptyCardSlot(gc);
      else
         card.paintCard(gc, topCard(), cards != null);
   }

   /**
    * Only the top card can be picked up; an empty pile returns null.
    */
   public final byte[] doSelectClick(int x, int y)
   {
      if (count == 0)
         return null;
      return new byte[] { topCard() };
   }

   /**
    * Accepts exactly one card. An empty pile takes only a value 0 card, which fixes the suit;
    * otherwise the card must be the next value in the same suit. For example, a top card of value
    * 3 in suit 2 (count 4) accepts value 4 in suit 2, raising count to 5.
    */
   public final boolean doDropClick(int x, int y, byte[] cards)
   {
      boolean droppable = false;
      if (cards.length == 1)
      {
         byte cardToDrop = cards[0];
         if (count == 0)
         {
            if (Card.getValue(cardToDrop) == 0)
            {
               suit = Card.getSuit(cardToDrop);
               count++;
               droppable = true;
            }
         }
         else
         {
            byte topCard = topCard();
            if (Card.getValue(cardToDrop) == Card.getValue(topCard) + 1 && Card.getSuit(cardToDrop) == Card.getSuit(topCard))
            {
               count++;
               droppable = true;
            }
         }
      }
      if (droppable)
         this.getBoard().incrementScore();
      return droppable;
   }

   /**
    * Removes one card whatever the array holds, and clears the suit when the last card leaves.
    * Expects count above 0.
    */
   public final void removeCardsFromStack(byte[] cards)
   {
      if (count == 1)
         suit = -1;
      count--;
      this.getBoard().decrementScore();
   }

   public final boolean isStackFull()
   {
      // Full once every value from 0 to NUM_VALUES - 1 is on the pile.
      return count == Card.NUM_VALUES;
   }

   private byte topCard()
   {
      // Needs count above 0; the top card is value count - 1 of the pile's suit.
      return Card.getCard(suit, count - 1);
   }
}
