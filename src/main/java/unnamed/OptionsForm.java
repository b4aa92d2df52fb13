/*
 * Presents a form with two single-choice lists whose entries map by index to the values in the
 * parallel distance and time arrays. On opening, it selects the entries nearest the stored
 * preferences' minDistance and minTime. OK writes the chosen values back, saves the preferences
 * and returns to the previous screen, while cancel returns without saving.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class OptionsForm extends Form implements CommandListener {
   private Displayable previous;

   private Command cancelCommand;

   private Command okCommand;

   private ChoiceGroup distanceChoice;

   private ChoiceGroup timeChoice;

   /**
    * Labels pair by index with DISTANCES, so both arrays must keep the same length and order,
    * because commandAction looks up DISTANCES by the selected label's position.
    */
   private static final String[] DISTANCE_LABELS = { "\u65e0\u6700\u5c0f\u95f4\u9694", "10\u7c73", "20\u7c73", "50\u7c73", "100\u7c73", "200\u7c73", "500\u7c73", "1\u516c\u91cc" };

   private static final int[] DISTANCES = { 0, 10, 20, 50, 100, 200, 500, 1000 };

   /**
    * Paired by index with TIMES in the same way.
    */
   private static final String[] TIME_LABELS = { "\u65e0\u6700\u5c0f\u95f4\u9694", "10\u79d2", "20\u79d2", "30\u79d2", "1\u5206", "2\u5206" };

   private static final int[] TIMES = { 0, 10, 20, 30, 60, 120 };

   public OptionsForm(final Displayable previous) {
      super("\u9009\u9879");
      this.previous = previous;
      final Preferences preferences = MaplyMidlet.getPreferences();
      this.distanceChoice = new ChoiceGroup("\u6700\u5c0f\u95f4\u9694\u8ddd\u79bb", ChoiceGroup.EXCLUSIVE, OptionsForm.DISTANCE_LABELS, null);
      // A stored value that is not in the table selects the closest entry, so 15 picks 10, the
      // first of the tied 10 and 20.
      this.distanceChoice.setSelectedIndex(closestIndex(OptionsForm.DISTANCES, preferences.minDistance), true);
      this.timeChoice = new ChoiceGroup("\u6700\u5c0f\u95f4\u9694\u65f6\u95f4", ChoiceGroup.EXCLUSIVE, OptionsForm.TIME_LABELS, null);
      this.timeChoice.setSelectedIndex(closestIndex(OptionsForm.TIMES, preferences.minTime), true);
      this.cancelCommand = new Command("\u53d6\u6d88", Command.EXIT, 1);
      this.okCommand = new Command("\u786e\u8ba4", Command.OK, 1);
      this.append(this.distanceChoice);
      this.append(this.timeChoice);
      this.addCommand(this.cancelCommand);
      this.addCommand(this.okCommand);
      this.setCommandListener(this);
   }

   public final void commandAction(final Command command, final Displayable displayable) {
      if (command == this.okCommand) {
         final Preferences preferences = MaplyMidlet.getPreferences();
         // Selected indexes map straight into the parallel arrays, so a stored value between table
         // entries is replaced by the nearest entry once OK is pressed.
         preferences.minDistance = OptionsForm.DISTANCES[this.distanceChoice.getSelectedIndex()];
         preferences.minTime = OptionsForm.TIMES[this.timeChoice.getSelectedIndex()];
         preferences.save();
         MaplyMidlet.display(this.previous);
         return;
      }
      if (command == this.cancelCommand) {
         MaplyMidlet.display(this.previous);
      }
   }

   /**
    * Returns the index of the value nearest the target and keeps the earliest on ties, since only
    * a strictly smaller difference replaces the best. bestDifference starts at -1, so the first
    * entry is always taken first, and an empty array returns -1.
    */
   private static int closestIndex(final int[] values, final int target) {
      int bestIndex = -1;
      int bestDifference = -1;
      for (int i = 0; i < values.length; ++i) {
         final int abs = Math.abs(values[i] - target);
         if (bestDifference > abs || bestDifference < 0) {
            bestIndex = i;
            bestDifference = abs;
         }
      }
      return bestIndex;
   }
}
