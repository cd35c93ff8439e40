/*
 * Supplies a GL texture whose bitmap is produced asynchronously. bitmapFactory returns a Future,
 * and createArray polls it each time texture data is requested, returning null until a finished,
 * non-null bitmap is available. refreshPending runs first on every poll and starts a new load only
 * when none exists, or when the last one finished with a null or recycled bitmap. While a load is
 * still running, it is left alone.
 */
package app.game;

import android.graphics.Bitmap;

import app.core.ResourceHelper;
import kotlin.jvm.functions.Function0;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class AsyncBitmapTexture extends GlTexture {
   /**
    * Stays null until the first refreshPending call, and is then replaced each time a load has to
    * restart.
    */
   public Future pendingBitmap;
   public final Function0<?> bitmapFactory;
   public final boolean reuseBitmap;

   public AsyncBitmapTexture(ResourceHelper loader, Function0<?> bitmapFactory, int minFilter, int magFilter, int wrapS, int wrapT) {
      super(loader, minFilter, magFilter, wrapS, wrapT);
      this.bitmapFactory = bitmapFactory;
      this.reuseBitmap = true;
   }

   @Override
   public final int[] createArray() {
      try {
         // Runs before the check so that a null or recycled result starts a fresh load, and the
         // new Future is examined in this same call.
         this.refreshPending();
         Future pending = this.pendingBitmap;
         if (pending != null && pending.isDone()) {
            pending = this.pendingBitmap;
            if (pending != null) {
               // get() does not block here, because isDone() was checked just above.
               Bitmap bitmap = (Bitmap) pending.get();
               if (bitmap != null) {
                  return this.loadBitmap(bitmap, this.reuseBitmap);
               }
            }
         }

         return null;
      } catch (Throwable thrown) {
         // InterruptedException and ExecutionException from the Future reach the caller unchanged,
         // not wrapped.
         throw sneakyThrow(thrown);
      }
   }

   // Starts a new load unless one is still running or has produced a usable bitmap.
   public final void refreshPending() throws InterruptedException, ExecutionException {
      Future pending = this.pendingBitmap;
      if (pending != null) {
         if (!pending.isDone()) {
            return;
         }

         Bitmap bitmap = (Bitmap) pending.get();
         if (bitmap != null && !bitmap.isRecycled()) {
            return;
         }
      }

      // Whatever the factory returns must be a Future, or this cast throws ClassCastException.
      this.pendingBitmap = (Future) this.bitmapFactory.invoke();
   }

   // Rethrows checked exceptions from Future.get() without wrapping them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
