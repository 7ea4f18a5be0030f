/*
 * Paints the stock slot and turns cards over when it is clicked, all through the linked flip pile,
 * which must be set before the first paint or click.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The stock's face-down slot. Its cards are kept by the flip pile, so it has no state of its own.
 */
public final class FlipCardHiddenStack extends AbstractCardStack
{
   public FlipCardStack _flipCardStack;

   public FlipCardHiddenStack(Board board)
   {
      super(board);
   }

   public final int getStateSize(int version)
   {
      return 0;
   }

   public final void saveState(DataOutputStream dos, int version)
   {
   }

   public final void loadState(DataInputStream dis, int version)
   {
   }

   public final void paintStack(Graphics gc, byte[] cards)
   {
      Card card = Card.getCard();
      // It shows a card back while the stock holds cards, an empty slot when a pass remains, and a
      // crossed slot on the last pass.
      if (!_flipCardStack.isStockEmpty())
         card.paintHiddenCard(gc);
      else if (!_flipCardStack.isLastPass())
         card.paintEmptyCardSlot(gc);
      else
         card.paintXedEmptyCardSlot(gc);
   }

   public final byte[] doSelectClick(int x, int y)
   {
      _flipCardStack.turnCards();
      // Clicks here only turn cards, so they never make a selection.
      return null;
   }

   public final boolean doDropClick(int x, int y, byte[] cards)
   {
      return false;
   }

   public final void removeCardsFromStack(byte[] cards)
   {
   }
}
