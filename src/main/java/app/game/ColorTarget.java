/*
 * Holds one paint group's chosen option, label and rows, and registers itself with its screen on
 * construction. The screen's paintList therefore follows construction order. The paired fields
 * refer to the very same objects, so a write through colors is seen through selection.
 */
package app.game;

import java.util.ArrayList;

import app.scene.PaintScreen;

/**
 * One paint group of the paint screen: its option rows (children) are shown while it is the
 * screen's currentFragment. colors[0] holds the chosen option, stored in the preferences under
 * label. The group enters the screen's paintList when built.
 */
public class ColorTarget {
   public final int[] colors;
   public final String label;
   public final PaintScreen owner;
   public final ArrayList<ListItemNode> children = new ArrayList<>();
   /** colors, children and owner as DressUpScene names them. */
   public final int[] selection;
   public final ArrayList<ListItemNode> items = children;
   public final PaintScreen screen;
   /** Text of the locked-option toast; "10" in it stands for the missing score. */
   public String caption = "";
   /** Row width as a fraction of the screen. */
   public float scale;
   /** true: the rows share the full height; false: rows keep their size and scroll by weight. */
   public boolean active;
   /** Scroll offset of the rows, clamped in ListItemNode.onDrag. */
   public float weight;

   /**
    * colors is kept by reference and needs at least one element, since OptionClickHandler reads
    * colors[0].
    */
   public ColorTarget(int[] colors, String label, PaintScreen owner) {
      this.colors = colors;
      this.selection = colors;
      this.label = label;
      this.owner = owner;
      this.screen = owner;
      owner.paintList.add(this);
   }
}
