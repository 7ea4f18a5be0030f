/*
 * Holds the stock and its turned-up pile in one array, split at turned, and counts passes through
 * the stock. turnCards moves the split forward by the draw count, or resets it once the stock is
 * empty and passes remain. Only the top turned card can be selected, and removing it closes the
 * gap in the array.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The flip pile and the stock behind it. cards[0..turned) lie turned up, the last on top; the
 * stock is cards[turned..count), the next to turn first.
 */
public final class FlipCardStack extends AbstractCardStack
{
   // Draw 3 is the first choice, and Board asks for it before anything is set.
   public int _cardsToDraw = 3;
   // Passes through the stock a hand allows; -1 for no limit.
   public int _iterations;

   private final byte[] cards = new byte[Card.NUM_CARDS];
   private int count;
   private int turned;
   /**
    * The pass in progress, counted from 1.
    */
   private int iteration;

   public FlipCardStack(Board board)
   {
      super(board);
   }

   public final int getStateSize(int version)
   {
      // Five ints, then the cards.
      return 20 + count;
   }

   public final void saveState(DataOutputStream dos, int version) throws IOException
   {
      dos.writeInt(_cardsToDraw);
      dos.writeInt(_iterations);
      dos.writeInt(iteration);
      dos.writeInt(count);
      dos.writeInt(turned);
      dos.write(cards, 0, count);
   }

   public final void loadState(DataInputStream dis, int version) throws IOException
   {
      _cardsToDraw = dis.readInt();
      _iterations = dis.readInt();
      iteration = dis.readInt();
      count = dis.readInt();
      turned = dis.readInt();
      dis.readFully(cards, 0, count);
   }

   public final int initialize(byte[] deck, int offset)
   {
      // The 28 cards dealt to the columns, 1 to 7 each, are left out, so a 52-card deck leaves 24
      // here.
      count = Card.NUM_CARDS - 28;
      turned = 0;
      iteration = 1;
      System.arraycopy(deck, offset, cards, 0, count);
      return count;
   }

   public final void paintStack(Graphics gc, byte[] selected)
   {
      Card card = Card.getCard();
      if (turned == 0)
         card.paintEmptyCardSlot(gc);
      else
         card.paintCard(gc, cards[turned - 1], selected != null);
   }

   public final byte[] doSelectClick(int x, int y)
   {
      if (turned == 0)
         return null;
      return new byte[] { cards[turned - 1] };
   }

   public final boolean doDropClick(int x, int y, byte[] dropped)
   {
      return false;
   }

   public final void removeCardsFromStack(byte[] removed)
   {
      // This always removes the top turned card, which is the only card selection can give. For
      // example, with count 7 and turned 6, it leaves turned 5 and count 6 and copies cards[6] to
      // cards[5].
      turned--;
      count--;
      System.arraycopy(cards, turned + 1, cards, turned, count - turned);
   }

   final boolean isStockEmpty()
   {
      return turned == count;
   }

   final boolean isLastPass()
   {
      // With -1, no pass is ever the last.
      return _iterations != -1 && iteration >= _iterations;
   }

   /**
    * Turns the next cards onto the pile, or turns the pile over while passes remain.
    */
   final void turnCards()
   {
      if (!isStockEmpty())
         turned = Math.min(turned + _cardsToDraw, count);
      else if (!isLastPass())
      {
         turned = 0;
         iteration++;
      }
      repaint();
   }
}
