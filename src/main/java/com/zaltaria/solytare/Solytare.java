/*
 * Runs a solitaire game as a MIDlet whose main screen is a Board canvas. startApp builds the
 * board, attaches the menu commands and restores any saved state. Exit and destroyApp write the
 * state back to the record store. commandAction switches between the board and two settings forms;
 * each form's controls are kept in fields so the OK branch can read them back into the board.
 * Saved state is an int version followed by the board's own bytes, held in record 1 of the store
 * "Solytare".
 */
package com.zaltaria.solytare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Solytare extends MIDlet implements CommandListener
{
   /**
    * commandAction tells commands apart by identity, so the Options and Display forms each need
    * their own Ok and Cancel instances.
    */
   private static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
   private static final Command optionsCommand = new Command("Options", Command.SCREEN, 2);
   private static final Command displayCommand = new Command("Display", Command.SCREEN, 2);
   private static final Command dealCommand = new Command("Deal", Command.SCREEN, 2);
   private static final Command resetCommand = new Command("Reset", Command.SCREEN, 2);
   private static final Command aboutCommand = new Command("About", Command.HELP, 3);
   private static final Command optionsOkCommand = new Command("Ok", Command.OK, 1);
   private static final Command optionsCancelCommand = new Command("Cancel", Command.CANCEL, 1);
   private static final Command displayOkCommand = new Command("Ok", Command.OK, 1);
   private static final Command displayCancelCommand = new Command("Cancel", Command.CANCEL, 1);

   /**
    * The index of each entry is the scoring type value, because the current type is preselected by
    * index and the selected index is written back unchanged.
    */
   private static final String[] scoringNames =
   {
      "None",
      "Vegas"
   };

   private static final String[] drawNames =
   {
      "Draw 3",
      "Draw 1"
   };

   /**
    * The selected position in either list is passed straight to setInputType, so list order must
    * line up with the board's input type values.
    */
   private static final String[] inputTypes =
   {
      "Key",
      "Mouse",
      "Pointer"
   };

   private static final String[] keyMouseInputTypes =
   {
      inputTypes[Board.KEY_INPUT],
      inputTypes[Board.MOUSE_INPUT]
   };

   private Board board;
   /**
    * Set when their form is built and read only by that form's Ok branch.
    */
   private Gauge visibleSpacingGauge;
   private Gauge hiddenSpacingGauge;
   private Gauge cardHeightGauge;
   private ChoiceGroup scoringGroup;
   private ChoiceGroup drawGroup;
   private ChoiceGroup inputGroup;

   
   /**
    * Exactly one branch runs for each command, picked by comparing instances.
    */
   public final void commandAction(Command c, Displayable d)
   {
      Display display = Display.getDisplay(this);
      if (c == exitCommand)
      {
         // Save first, since notifyDestroyed ends the MIDlet without calling destroyApp.
         saveBoard(board, 0);
         notifyDestroyed();
      }
      else if (c == aboutCommand)
      {
         Alert alert = new Alert("About Solytare");
         alert.setTimeout(Alert.FOREVER);
         alert.setString("Solytare 2.5.8\nCopyright 2002 by Sam Carter\nModified for large screens by Lee Morgan\n\nBugs or feature requests can be submitted to feedback@solytare.example");
         display.setCurrent(alert);
      }
      else if (c == dealCommand)
      {
         // The board is made current before dealing, so the new hand shows on it.
         display.setCurrent(board);
         board.newHand(false);
      }
      else if (c == resetCommand)
      {
         display.setCurrent(board);
         board.resetScore();
      }
      else if (c == optionsCommand)
      {
         Form form = new Form("Options");
         scoringGroup = new ChoiceGroup("Scoring", Choice.EXCLUSIVE, scoringNames, null);
         // Each group starts on the board's current setting.
         scoringGroup.setSelectedIndex(board.getScoringType(), true);
         form.append(scoringGroup);
         drawGroup = new ChoiceGroup("Cards to draw", Choice.EXCLUSIVE, drawNames, null);
         drawGroup.setSelectedIndex(board.getDrawType(), true);
         form.append(drawGroup);
         // The Pointer choice is offered only when the canvas reports pointer events.
         inputGroup = new ChoiceGroup("Input type", Choice.EXCLUSIVE, board.hasPointerEvents() ? inputTypes : keyMouseInputTypes, null);
         inputGroup.setSelectedIndex(board.getInputType(), true);
         form.append(inputGroup);
         form.addCommand(optionsOkCommand);
         form.addCommand(optionsCancelCommand);
         form.setCommandListener(this);
         display.setCurrent(form);
      }
      else if (c == displayCommand)
      {
         // Gauges hold the offset from the smallest allowed value
         Form form = new Form("Display");
         // The ranges are visible spacing 1 to 31, hidden spacing 0 to 4 and bottom margin 9 to
         // 39. For example, a visible spacing of 5 gives gauge value 4, and Ok with 4 sets 1 + 4 =
         // 5.
         visibleSpacingGauge = new Gauge("Visible Card Spacing", true, 30, board.getVisibleSpacing() - 1);
         form.append(visibleSpacingGauge);
         hiddenSpacingGauge = new Gauge("Hidden Card Spacing", true, 4, board.getHiddenSpacing());
         form.append(hiddenSpacingGauge);
         cardHeightGauge = new Gauge("Card Height", true, 30, board.getBottomMargin() - 9);
         form.append(cardHeightGauge);
         form.addCommand(displayOkCommand);
         form.addCommand(displayCancelCommand);
         form.setCommandListener(this);
         display.setCurrent(form);
      }
      else if (c == optionsOkCommand || c == optionsCancelCommand)
      {
         if (c == optionsOkCommand)
         {
            // Scoring and draw setters run only when the value changed; the input type is always
            // set.
            int scoringType = scoringGroup.getSelectedIndex();
            if (scoringType != board.getScoringType())
               board.setScoringType(scoringType);
            int drawType = drawGroup.getSelectedIndex();
            if (drawType != board.getDrawType())
               board.setDrawType(drawType);
            board.setInputType(inputGroup.getSelectedIndex());
         }
         // Cancel reaches here without touching the board.
         drawGroup = null;
         inputGroup = null;
         display.setCurrent(board);
      }
      else if (c == displayOkCommand || c == displayCancelCommand)
      {
         if (c == displayOkCommand)
         {
            // Adds back the minimums taken off when the gauges were built.
            board.setVisibleSpacing(1 + visibleSpacingGauge.getValue());
            board.setHiddenSpacing(hiddenSpacingGauge.getValue());
            board.setBottomMargin(9 + cardHeightGauge.getValue());
         }
         visibleSpacingGauge = null;
         hiddenSpacingGauge = null;
         cardHeightGauge = null;
         display.setCurrent(board);
      }
   }

   /**
    * Repaints the board, draws red "YOU WIN!" text into a mutable image sized to the string, and
    * shows it in an alert that stays up until the user dismisses it.
    */
   public final void showHandWonScreen()
   {
      board.repaint();
      Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      Image textImage = Image.createImage(font.stringWidth("YOU WIN!"), font.getHeight());
      Graphics g = textImage.getGraphics();
      g.setFont(font);
      g.setColor(0xff0000);
      g.drawString("YOU WIN!", 0, 0, Graphics.TOP | Graphics.LEFT);
      // Alert needs an immutable image, so an immutable copy of the drawn text is made.
      Image img = Image.createImage(textImage);

      Alert alert = new Alert(null, null, img, AlertType.INFO);
      alert.setTimeout(Alert.FOREVER);
      alert.setTicker(new Ticker("Play again!"));
      Display.getDisplay(this).setCurrent(alert);
   }

   public final void startApp()
   {
      // Builds a fresh board each time startApp runs.
      board = new Board(this);
      board.setCommandListener(this);
      board.addCommand(exitCommand);
      board.addCommand(dealCommand);
      board.addCommand(resetCommand);
      board.addCommand(optionsCommand);
      board.addCommand(displayCommand);
      board.addCommand(aboutCommand);
      // The board is current before loading, so the loading alert returns to it when it times out.
      Display.getDisplay(this).setCurrent(board);
      loadBoard(board);
   }

   public final void pauseApp()
   {
   }

   public final void destroyApp(boolean unconditional)
   {
      // Saves with version 0, the same version Exit uses.
      saveBoard(board, 0);
   }

   /**
    * Writes the int version followed by the board state into record 1.
    */
   private static void saveBoard(Board board, int version)
   {
      try
      {
         RecordStore recordStore = RecordStore.openRecordStore("Solytare", true);
         // Record IDs start at 1. A next ID of 1 or less means no record was ever added, so an
         // empty record is added to hold ID 1 for setRecord.
         if (recordStore.getNextRecordID() <= 1)
            recordStore.addRecord(null, 0, 0);

         int stateSize = board.getStateSize(version);

         // Gives access to the internal buffer without copying it
         class BufferOutputStream extends ByteArrayOutputStream
         {
            BufferOutputStream(int size)
            {
               super(size);
            }

            public final byte[] getBuffer()
            {
               return buf;
            }
         }
         BufferOutputStream boas = new BufferOutputStream(4 + stateSize);
         DataOutputStream dos = new DataOutputStream(boas);
         dos.writeInt(version);
         board.saveState(dos, version);
         // The explicit length keeps any unused capacity out of the record. For example, a state
         // size of 100 stores 104 bytes.
         recordStore.setRecord(1, boas.getBuffer(), 0, 4 + stateSize);
         recordStore.closeRecordStore();
      }
      catch (Exception e)
      {
      }
   }

   private void loadBoard(Board board)
   {
      try
      {
         RecordStore recordStore = RecordStore.openRecordStore("Solytare", true);
         // Record 1 is read only if some record ID has been handed out.
         if (recordStore.getNextRecordID() > 1)
         {
            byte[] buf = recordStore.getRecord(1);
            if (buf != null)
            {
               Alert alert = new Alert(null, "Loading saved data...", null, AlertType.INFO);
               // The notice times out after 1000 ms.
               alert.setTimeout(1000);
               Display.getDisplay(this).setCurrent(alert);
               DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
               // The stored version is passed on so the board can read the rest in the matching
               // layout.
               int version = dis.readInt();
               board.loadState(dis, version);
            }
         }
         recordStore.closeRecordStore();
      }
      catch (Exception e)
      {
         // Any failure discards the partly loaded board and shows a new one with the same commands.
         this.board = new Board(this);
         this.board.setCommandListener(this);
         this.board.addCommand(exitCommand);
         this.board.addCommand(dealCommand);
         this.board.addCommand(resetCommand);
         this.board.addCommand(optionsCommand);
         this.board.addCommand(displayCommand);
         this.board.addCommand(aboutCommand);
         Display.getDisplay(this).setCurrent(this.board);
      }
   }
}
