/*
 * Acts as the top of the component tree. It takes its size from the canvas in setCanvas, ends the
 * getRootPane walk, and passes repaint regions on to the canvas.
 */
package com.zaltaria.swt;

public class RootPane extends Component
{
   private ComponentCanvas canvas;

   public void setCanvas(ComponentCanvas canvas)
   {
      // Assigned before the size setters, because they repaint through the canvas.
      this.canvas = canvas;
      setWidth(canvas.getWidth());
      setHeight(canvas.getHeight());
   }

   public RootPane getRootPane()
   {
      return this;
   }

   public ComponentCanvas getCanvas()
   {
      return canvas;
   }

   public void repaint(int x, int y, int width, int height)
   {
      // Trims a region that runs past the bottom edge. For example, with height 320, y 310 and
      // height 16, the height becomes 10.
      if(y + height > getHeight()) // For keyMouse
         height = getHeight() - y;

      canvas.repaint(x, y, width, height);
   }
}
