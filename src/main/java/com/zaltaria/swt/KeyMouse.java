/*
 * Draws an on-screen cursor steered with the game-action keys. Held arrow keys set bits in
 * directions. While the cursor runs, a Timer fires every 100 ms and posts a move through
 * Display.callSerially, so moves run on the UI thread. Speed grows the longer keys are held. FIRE
 * press and release become mouse press and release at the cursor's position, sent through the root
 * pane.
 */
package com.zaltaria.swt;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class KeyMouse extends Component
{
   // Use this to grow or shrink icon
   public static int scale = 2;
   
   private Timer timer;
   /**
    * Bit 1 is left, 2 right, 4 up and 8 down; several bits at once move diagonally.
    */
   private byte directions;
   /**
    * Counts timer ticks while any direction is held; it goes back to 0 once all are released.
    */
   private int repeat;

   public KeyMouse()
   {
      setWidth(8 * scale);
      setHeight(8 * scale);
   }

   /**
    * The first tick fires at once. The timer thread only posts work, so the move happens on the UI
    * thread alongside key handling.
    */
   public void start()
   {
      timer = new Timer();
      timer.schedule(new TimerTask()
      {
         public final void run()
         {
            Display.getDisplay(getRootPane().getCanvas().getMIDlet()).callSerially(new Runnable()
            {
               public final void run()
               {
                  if(directions != 0)
                  {
                     repeat++;
                     move(directions);
                  }
               }
            });
         }
      }, 0, 100);
   }

   /**
    * A cursor made while the canvas was shown has no timer until the next start().
    */
   public void stop()
   {
      if(timer != null)
         timer.cancel();
      timer = null;
   }

   public void keyPressed(int keyCode, int keyGameAction)
   {
      // Non-arrow keys map to 0, so they leave directions unchanged.
      directions |= directionBit(keyGameAction);

      if(keyGameAction == Canvas.FIRE)
         getRootPane().dispatchMouseEvent(MOUSE_PRESSED_EVENT, getX(), getY());
   }

   public void keyReleased(int keyCode, int keyGameAction)
   {
      directions &= ~directionBit(keyGameAction);

      if(keyGameAction == Canvas.FIRE)
         getRootPane().dispatchMouseEvent(MOUSE_RELEASED_EVENT, getX(), getY());

      if(directions == 0)
         repeat = 0;
   }

   public void paintComponent(Graphics gc)
   {
      gc.setColor(0xffff66);
      // Drawn in local coordinates; the canvas translates to the cursor position first.
      gc.fillRect (1, 1, 4*scale, 4*scale);
      gc.setColor(0);
      gc.drawLine(0, 0, 0, 5*scale);
      gc.drawLine(0, 0, 5*scale, 0);
      gc.drawLine(4*scale, 0, 4*scale, 2*scale);
      gc.drawLine(0, 4*scale, 2*scale, 4*scale);
      gc.drawLine(3*scale, 3*scale, 4*scale, 4*scale);
   }

   public void move(byte directions)
   {
      // Ticks 1 and 2 move 1 pixel, tick 3 moves 2 and later ticks 3. For example, holding right
      // from x = 10 gives 11, 12, 14, 17, 20.
      int factor = this.repeat > 2 ? (this.repeat > 3 ? 3 : 2) : 1;
      int x = getX(), y = getY();
      RootPane rootPane = getRootPane();
      int rootWidth = rootPane.getWidth(), rootHeight = rootPane.getHeight();

      if((directions & 1) != 0)
      {
         // Each axis is clamped to 0 through size - 1 so the cursor's tip stays on screen.
         // Opposite bits held together cancel out.
         if (x - factor >= 0)
            x -= factor;
         else
            x = 0;
      }

      if((directions & 2) != 0)
      {
         if(x + factor < rootWidth)
            x += factor;
         else
            x = rootWidth - 1;
      }
      
      if((directions & 4) != 0)
      {
         if(y - factor >= 0)
            y -= factor;
         else
            y = 0;
      }

      if((directions & 8) != 0)
      {
         if(y + factor < rootHeight)
            y += factor;
         else
            y = rootHeight - 1;
      }

      // The setters repaint only when a coordinate actually changed.
      setX(x);
      setY(y);
   }

   /**
    * Arrow game actions map to single bits; any other action returns 0.
    */
   public static byte directionBit(int keyGameAction)
   {
      byte directionBit = 0x00;
      switch (keyGameAction)
      {
         case Canvas.UP:
            directionBit = 4;
         break;

         case Canvas.DOWN:
            directionBit = 8;
         break;

         case Canvas.LEFT:
            directionBit = 1;
         break;

         case Canvas.RIGHT:
            directionBit = 2;
         break;
      }

      return directionBit;
   }
}
