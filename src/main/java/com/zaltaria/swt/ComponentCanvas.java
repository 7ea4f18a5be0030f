/*
 * Hosts a component tree on an LCDUI Canvas. It creates a RootPane sized to the canvas and, on
 * devices without pointer events, a KeyMouse cursor. paint fills the clip with the background,
 * paints the tree and then draws the cursor over it. Key events go to the cursor first and then
 * through the tree. Pointer events go to the tree only while no cursor exists. The cursor's timer
 * runs only while the canvas is shown.
 */
package com.zaltaria.swt;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class ComponentCanvas extends Canvas
{
   private MIDlet midlet;
   private RootPane rootPane;
   private KeyMouse keyMouse;
   private int background = 0xffffff;

   public ComponentCanvas(MIDlet midlet)
   {
      this.midlet = midlet;

      rootPane = createRootPane();
      rootPane.setCanvas(this);
      // The cursor is on by default only when the device has no pointer events.
      setUsingKeyMouse(!hasPointerEvents());
   }

   public MIDlet getMIDlet()
   {
      return midlet;
   }

   public void showNotify()
   {
      if(keyMouse != null)
         keyMouse.start();
   }

   public void hideNotify()
   {
      if(keyMouse != null)
         keyMouse.stop();
   }

   public RootPane getRootPane()
   {
      return rootPane;
   }

   public KeyMouse getKeyMouse()
   {
      return keyMouse;
   }

   public void setBackground(int background)
   {
      this.background = background;
   }

   public int getBackground()
   {
      return background;
   }

   /**
    * The cursor gets the root pane as parent but is not added as a child. It is therefore neither
    * hit-tested nor painted by the tree, and paint draws it separately. Turning it off is allowed
    * only with pointer events; without them, this throws IllegalArgumentException.
    */
   public void setUsingKeyMouse(boolean usingKeyMouse)
   {
      if(usingKeyMouse)
      {
         if(getKeyMouse() == null)
         {
            keyMouse = createKeyMouse();
            keyMouse.setParent(getRootPane());
            keyMouse.setX(getWidth() / 2);
            keyMouse.setY(getHeight() / 2);
         }
      }
      else
      {
         if(!hasPointerEvents())
            throw new IllegalArgumentException();

         if(keyMouse != null)
         {
            // Repaints while the cursor is still attached, so the area it covered is redrawn
            // without it.
            keyMouse.repaint();
            keyMouse.stop();
            keyMouse = null;
         }
      }
   }

   public boolean getUsingKeyMouse()
   {
      return keyMouse != null;
   }

   public RootPane createRootPane()
   {
      return new RootPane();
   }

   public KeyMouse createKeyMouse()
   {
      return new KeyMouse();
   }

   public final void paint(Graphics gc)
   {
      gc.setColor(background);
      // Only the clip is filled, so partial repaints clear just their own region.
      gc.fillRect(gc.getClipX(), gc.getClipY(), gc.getClipWidth(), gc.getClipHeight());

      getRootPane().paint(gc);

      if(keyMouse != null)
      {
         int keyMouseX = keyMouse.getX(), keyMouseY = keyMouse.getY();
         // Component.paint draws at the local origin, so the cursor's position is applied by
         // translation.
         gc.translate(keyMouseX, keyMouseY);
         keyMouse.paint(gc);
         gc.translate(-keyMouseX, -keyMouseY);
      }
   }

   public void keyPressed(int keyCode)
   {
      int keyGameAction = getGameAction(keyCode);
      if(keyMouse != null)
         keyMouse.keyPressed(keyCode, keyGameAction);
      // The tree gets key events whether or not the cursor also consumed them.
      getRootPane().dispatchKeyEvent(Component.KEY_PRESSED_EVENT, keyCode, keyGameAction);
   }

   public final void keyReleased(int keyCode)
   {
      int keyGameAction = getGameAction(keyCode);
      if(keyMouse != null)
         keyMouse.keyReleased(keyCode, keyGameAction);
      getRootPane().dispatchKeyEvent(Component.KEY_RELEASED_EVENT, keyCode, keyGameAction);
   }

   /**
    * Pointer input is ignored while the cursor is active.
    */
   public final void pointerPressed(int eventX, int eventY)
   {
      if(keyMouse == null)
         rootPane.dispatchMouseEvent(Component.MOUSE_PRESSED_EVENT, eventX, eventY);
   }

   public final void pointerReleased(int eventX, int eventY)
   {
      if(keyMouse == null)
         rootPane.dispatchMouseEvent(Component.MOUSE_RELEASED_EVENT, eventX, eventY);
   }
}
