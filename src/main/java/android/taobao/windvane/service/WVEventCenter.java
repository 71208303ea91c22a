/*
 * Keeps a process-wide registry of event listeners in three priority lists and dispatches numbered
 * events to them. The lists are static and guarded by one fair read-write lock. addListener and
 * removeListener take the write lock, while fireEvent holds the read lock only long enough to copy
 * the lists, then calls listeners outside it. Dispatch runs high, then normal, then low, and stops
 * at the first intercepting result.
 */
package android.taobao.windvane.service;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WVEventCenter {
   private String logTag = WVEventCenter.class.getSimpleName();
   /**
    * Priority values accepted by addListener; any other int is ignored there, so the listener is
    * not registered.
    */
   public static int PRIORITY_NORMAL = 1;
   public static int PRIORITY_HIGH = 0;
   public static int PRIORITY_LOW = -1;
   /**
    * Lists allow duplicates: adding the same listener twice makes it run twice for each event.
    */
   private static List<WVEventListener> highListeners = new ArrayList();
   private static List<WVEventListener> normalListeners = new ArrayList();
   private static List<WVEventListener> lowListeners = new ArrayList();
   private static WVEventCenter instance;
   /**
    * Fair mode grants the lock roughly in arrival order, so a stream of fireEvent readers cannot
    * starve writers.
    */
   private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

   /**
    * Lazily creates the single shared instance; synchronized so two threads cannot each create
    * one.
    */
   public static synchronized WVEventCenter getInstance() {
      if(instance == null) {
         instance = new WVEventCenter();
      }

      return instance;
   }

   public void addListener(WVEventListener listener, int priority) {
      this.lock.writeLock().lock();

      try {
         // A null listener is dropped without error; the finally block still releases the write
         // lock taken above.
         if(listener == null) {
            return;
         }

         if(priority == PRIORITY_NORMAL) {
            normalListeners.add(listener);
            return;
         }

         if(priority == PRIORITY_HIGH) {
            highListeners.add(listener);
            return;
         }

         // An unknown priority, such as 5, matches none of the checks and leaves all lists
         // unchanged.
         if(priority == PRIORITY_LOW) {
            lowListeners.add(listener);
         }
      } finally {
         this.lock.writeLock().unlock();
      }

   }

   /**
    * The one-argument form registers at PRIORITY_HIGH, not PRIORITY_NORMAL.
    */
   public void addListener(WVEventListener listener) {
      this.addListener(listener, PRIORITY_HIGH);
   }

   public void removeListener(WVEventListener listener) {
      this.lock.writeLock().lock();

      try {
         if(listener == null) {
            return;
         }

         // All three lists are checked, but remove drops only the first equal entry, so a listener
         // added twice to one list stays registered once.
         if(normalListeners.contains(listener)) {
            normalListeners.remove(listener);
         }

         if(highListeners.contains(listener)) {
            highListeners.remove(listener);
         }

         if(lowListeners.contains(listener)) {
            lowListeners.remove(listener);
         }
      } finally {
         this.lock.writeLock().unlock();
      }

   }

   // Lists are asked in order; the first listener whose result intercepts wins.
   // They are asked from copies taken under the read lock, so a listener may add or remove listeners in its onEvent.
   public WVEventResult fireEvent(int eventCode, WebView webView, String url, Object... params) {
      List<WVEventListener> high, normal, low;
      this.lock.readLock().lock();

      try {
         high = new ArrayList<WVEventListener>(highListeners);
         normal = new ArrayList<WVEventListener>(normalListeners);
         low = new ArrayList<WVEventListener>(lowListeners);
      } finally {
         this.lock.readLock().unlock();
      }

      // One args object is shared by every listener in this dispatch, so a change one listener
      // makes to it is seen by the later ones.
      WVEventArgs param = new WVEventArgs(webView, url);
      Iterator<WVEventListener> iterator = high.iterator();

      WVEventResult result;
      while(iterator.hasNext()) {
         WVEventListener listener = iterator.next();
         if(listener != null) {
            result = listener.onEvent(eventCode, param, params);
            // A null or non-intercepting result lets the next listener run; for example, a high
            // listener returning false followed by a normal one returning true yields the normal
            // one's result.
            if(null != result && result.intercepted) {
               return result;
            }
         }
      }

      iterator = normal.iterator();

      while(iterator.hasNext()) {
         WVEventListener listener = iterator.next();
         if(listener != null) {
            result = listener.onEvent(eventCode, param, params);
            if(null != result && result.intercepted) {
               return result;
            }
         }
      }

      iterator = low.iterator();

      while(iterator.hasNext()) {
         WVEventListener listener = iterator.next();
         if(listener != null) {
            result = listener.onEvent(eventCode, param, params);
            if(null != result && result.intercepted) {
               return result;
            }
         }
      }

      // Reached when no listener intercepts, including when no listeners are registered at all.
      return new WVEventResult(false);
   }

   /**
    * Fires without a WebView or URL, so listeners see null in args.webView and args.url.
    */
   public WVEventResult fireEvent(int eventCode, Object... params) {
      return this.fireEvent(eventCode, null, null, params);
   }
}
