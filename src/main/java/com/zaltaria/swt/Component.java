/*
 * Builds a small tree of drawable components. Each has a position relative to its parent, a size,
 * a visibility flag and ordered children. paint draws a component, then its children in array
 * order, each clipped to its bounds and moved to its own origin. Mouse events go down to the
 * topmost visible child under the point, while key events reach every component. Size, position
 * and visibility setters request repaints up the parent chain to a RootPane.
 */
package com.zaltaria.swt;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Component
{
   public final static int MOUSE_PRESSED_EVENT = 0;
   public final static int MOUSE_RELEASED_EVENT = 1;
   public final static int KEY_PRESSED_EVENT = 2;
   public final static int KEY_RELEASED_EVENT = 3;

   private Component parent;
   /**
    * Array order is paint order, and the reverse of mouse hit-test order. Each addChild replaces
    * the array with one a slot longer.
    */
   private Component[] children = new Component[0];

   private int x, y, width, height;
   private boolean visible = true;

   /**
    * The component handles the event itself, then passes it depth-first to every child, hidden or
    * not. An unknown type throws before any child sees it.
    */
   public void dispatchKeyEvent(int eventType, int keyCode, int keyGameAction)
   {
      switch(eventType)
      {
         case KEY_PRESSED_EVENT:
            keyPressed(keyCode, keyGameAction);
         break;

         case KEY_RELEASED_EVENT:
            keyReleased(keyCode, keyGameAction);
         break;

         default:
            throw new IllegalStateException();
      }

      for(int i = 0; i < children.length; i++)
         children[i].dispatchKeyEvent(eventType, keyCode, keyGameAction);
   }

   public void dispatchMouseEvent(int eventType, int eventX, int eventY)
   {
      // The loop runs backwards so the child drawn last, which is on top, gets the event. Hidden
      // children are skipped. Coordinates become child-local, and the first hit ends the search.
      for(int i = children.length - 1; i >= 0; i--)
      {
         Component child = children[i];
         int childX = child.getX(), childY = child.getY();

         if( child.getVisible() &&
             eventX >= childX && eventX < childX + child.getWidth() &&
             eventY >= childY && eventY < childY + child.getHeight() )
         {
            child.dispatchMouseEvent(eventType, eventX - childX, eventY - childY);
            return;
         }
      }

      // Reached only when no visible child contains the point. Any other event type throws.
      switch(eventType)
      {
         case MOUSE_PRESSED_EVENT:
            mousePressed(eventX, eventY);
         break;

         case MOUSE_RELEASED_EVENT:
            mouseReleased(eventX, eventY);
         break;

         default:
            throw new IllegalStateException();
      }
   }

   public void mousePressed(int mouseX, int mouseY)
   {

   }

   public void mouseReleased(int mouseX, int mouseY)
   {

   }

   public void keyPressed(int keyCode, int keyGameAction)
   {

   }

   public void keyReleased(int keyCode, int keyGameAction)
   {

   }

   public void setParent(Component parent)
   {
      this.parent = parent;
   }

   public Component getParent()
   {
      return parent;
   }

   /**
    * Does not check for duplicates; the same child added twice is painted and dispatched twice.
    */
   public void addChild(Component child)
   {
      child.setParent(this);

      Component[] newChildren = new Component[children.length + 1];
      System.arraycopy(children, 0, newChildren, 0, children.length);
      newChildren[newChildren.length - 1] = child;

      children = newChildren;

      repaint();
   }

   public Component[] getChildren()
   {
      return children;
   }

   public void setX(int x)
   {
      if(this.x != x)
      {
         // Repaints before and after the change, so both the old and new areas are refreshed.
         repaint();
         this.x = x;
         repaint();
      }
   }

   public int getX()
   {
      return x;
   }

   public void setY(int y)
   {
      if(this.y != y)
      {
         repaint();
         this.y = y;
         repaint();
      }
   }

   public int getY()
   {
      return y;
   }

   public void setWidth(int width)
   {
      if(this.width != width)
      {
         repaint();
         this.width = width;
         repaint();
      }
   }

   public int getWidth()
   {
      return width;
   }

   public void setHeight(int height)
   {
      if(this.height != height)
      {
         repaint();
         this.height = height;
         repaint();
      }
   }

   public int getHeight()
   {
      return height;
   }

   public void setVisible(boolean visible)
   {
      if(this.visible != visible)
      {
         this.visible = visible;
         repaint();
      }
   }

   public boolean getVisible()
   {
      return visible;
   }

   /**
    * Resets stroke, colour and font so each component starts from the same defaults; children are
    * drawn after it, on top.
    */
   public void paint(Graphics gc)
   {
      gc.setStrokeStyle(Graphics.SOLID);
      gc.setColor(0);
      gc.setFont(Font.getDefaultFont());

      paintComponent(gc);
      paintChildren(gc);
   }

   public void repaint()
   {
      repaint(0, 0, getWidth(), getHeight());
   }

   /**
    * The region is ignored here and the whole parent is repainted, recursing up to the RootPane
    * override. A component with no parent repaints nothing.
    */
   public void repaint(int regionX, int regionY, int regionWidth, int regionHeight)
   {
      Component parent = getParent();
      if(parent != null)
         parent.repaint();
   }

   public RootPane getRootPane()
   {
      // Walks up the parents, so the component must be attached under a RootPane.
      return parent.getRootPane();
   }

   public void paintComponent(Graphics gc)
   {
      
   }

   /**
    * For example, with clip (0,0,100,100) and a child at (80,90) of size 40x20, the intersection
    * is 20x10 at (80,90). After translating, the child sees a clip at its local (0,0).
    */
   public final void paintChildren(Graphics gc)
   {
      if(children.length > 0)
      {
         // Save the clip for later
         int clipX = gc.getClipX(), clipY = gc.getClipY(), clipWidth = gc.getClipWidth(), clipHeight = gc.getClipHeight();

         for(int i = 0, length = children.length; i < length; i++)
         {
            Component child = children[i];
            if(child.getVisible())
            {
               int childX = child.getX(), childY = child.getY(), childXLimit = childX + child.getWidth(), childYLimit = childY + child.getHeight();
               int intersectionX = clipX, intersectionY = clipY, intersectionXLimit = intersectionX + clipWidth, intersectionYLimit = intersectionY + clipHeight;

               // Intersect the child with clip
               if(intersectionX < childX)
                  intersectionX = childX;
               if(intersectionY < childY)
                  intersectionY = childY;
               if(intersectionXLimit > childXLimit)
                  intersectionXLimit = childXLimit;
               if(intersectionYLimit > childYLimit)
                  intersectionYLimit = childYLimit;

               // Check for zero-dimension clips
               int intersectionWidth = intersectionXLimit - intersectionX, intersectionHeight = intersectionYLimit - intersectionY;
               // A child with no overlap is skipped, along with all of its children.
               if(intersectionWidth > 0 && intersectionHeight > 0)
               {
                  gc.setClip(intersectionX, intersectionY, intersectionWidth, intersectionHeight);
                  gc.translate(childX, childY);

                  child.paint(gc);

                  // Undoes the translation and clip so the next sibling starts from the parent's
                  // state.
                  gc.translate(-childX, -childY);
                  gc.setClip(clipX, clipY, clipWidth, clipHeight);
               }
            }
         }
      }
   }
}
