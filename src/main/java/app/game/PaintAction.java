/*
 * Click action for a list item; its behaviour depends on which constructor built it. The
 * one-argument form runs primaryAction when unlockCheck returns true and secondaryAction
 * otherwise. The two-argument form picks the item as its group's colour: it stores the item's
 * position among the group's children in colors[0] and saves it to preferences under the group's
 * label.
 */
package app.game;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PaintAction implements Function0<Object> {
   public final int mode;
   public final ListItemNode item;

   public PaintAction(ListItemNode item) {
      this.mode = 1;
      this.item = item;
   }

   @Override
   public final Object invoke() {
      switch(this.mode) {
      case 0: {
         ListItemNode item = this.item;
         ColorTarget group = item.group;
         int[] colors = group.colors;
         ArrayList children = group.children;
         // indexOf gives -1 when the item is not among the children, and that value is stored and
         // saved as is.
         colors[0] = children.indexOf(item);
         GameRenderer renderer = item.getMyRenderer();
         String label = group.label;
         renderer.app.getPreferences().putValue(colors[0], label);
         Logger.debug("Paint", label + "  " + children.indexOf(item));
         return Unit.INSTANCE;
      }
      default: {
         ListItemNode item = this.item;
         // The result is unboxed from Boolean, so a null from unlockCheck throws
         // NullPointerException.
         if ((Boolean) item.unlockCheck.invoke()) {
            item.primaryAction.invoke();
         } else {
            item.secondaryAction.invoke();
         }

         return Unit.INSTANCE;
      }
      }
   }

   public PaintAction(ListItemNode item, int variant) {
      this.mode = 0;
      this.item = item;
   }
}
