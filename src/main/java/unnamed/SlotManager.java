/*
 * Owns a fixed array of screens, one active index and one pending switch. Setter calls only record
 * the target, and update performs the switch: it hides and possibly destroys the old screen, then
 * activates and shows the new one. Otherwise update fires the active screen's repeat timer. Key
 * events go to the active screen and are mirrored in its keyMask. init must run first; until then
 * every method does nothing.
 */
package unnamed;

public class SlotManager {

   private Screen[] slots = null;

   private int activeIndex = -1;

   private int pendingIndex = -1;
   private boolean pendingFlag = false;

   private long timerDeadline;

   /**
    * Only the first call has any effect; later calls ignore count and state.
    */
   public void init(int count, Object state) {
      if (slots == null) {
         Screen.navigator = this;
         Screen.currentState = state;
         slots = new Screen[count];
      }
   }

   public void setSlot(int idx, Screen s, GameOptions opts) {
      if (slots == null || s == null) {
         return;
      }
      if (idx < 0 || idx >= slots.length) {
         return;
      }
      // Re-setting the same screen is ignored. Replacing a different occupant destroys it first.
      if (s.equals(slots[idx])) {
         return;
      }
      s.slotIndex = idx;
      if (slots[idx] != null) {
         slots[idx].destroy();
         slots[idx] = null;
      }
      slots[idx] = s;
      if (opts != null) {
         s.settings.copyFrom(opts);
      }
   }

   /**
    * Takes effect on the next update. Until then, key events and resume are ignored.
    */
   public void setPending(int idx, boolean includeFirstFrame) {
      pendingIndex = idx;
      pendingFlag = includeFirstFrame;
   }

   public int getActiveIndex() {
      if (slots == null || activeIndex < 0) {
         return -1;
      }
      return activeIndex;
   }

   /** Schedules a slot switch that will be honoured on the next
      {@link #update()}. */
   public void setPendingTimed(int idx, boolean includeFirstFrame) {
      pendingIndex = idx;
      pendingFlag = includeFirstFrame;
   }

   public void keyPressed(int key) {
      if (slots == null || pendingIndex >= 0 || activeIndex < 0) {
         return;
      }
      if (slots[activeIndex] == null) {
         return;
      }
      // Key codes 48–79 map to bits 0–31 (key 50 sets bit 2). Java masks the shift count to 5
      // bits, so other codes wrap: key 40 gives −8, which shifts by 24.
      slots[activeIndex].keyMask |= 1 << key - 48;
      slots[activeIndex].keyPressed(key);
   }

   public void keyReleased(int key) {
      if (slots == null || pendingIndex >= 0 || activeIndex < 0) {
         return;
      }
      if (slots[activeIndex] == null) {
         return;
      }
      slots[activeIndex].keyMask &= ~(1 << key - 48);
      slots[activeIndex].keyReleased(key);
   }

   public void resume() {
      if (slots == null || pendingIndex >= 0 || activeIndex < 0) {
         return;
      }
      if (slots[activeIndex] == null) {
         return;
      }
      // onShow(true) tells the screen it is being resumed rather than newly shown.
      slots[activeIndex].onShow(true);
      if (slots[activeIndex].settings.resetOnShow) {
         /* Clear the key mask and mark the screen visible. */
         slots[activeIndex].keyMask = 0;
         slots[activeIndex].visible = true;
      }
      if (slots[activeIndex].settings.renderOnResume) {
         slots[activeIndex].render();
         armTimer();
      }
   }

   public void update() {
      if (slots == null) {
         return;
      }
      // The timer is cancelled first so the old screen gets no late tick. Then the old screen is
      // hidden and destroyed per its settings before the new one is activated. The pending request
      // is cleared even if the target slot is empty or out of range, in which case activeIndex is
      // left unchanged.
      if (pendingIndex >= 0) {
         cancelTimer();
         if (activeIndex >= 0 && slots[activeIndex] != null) {
            if (slots[activeIndex].settings.notifySwitch) {
               slots[activeIndex].onHide(false);
            }
            if (slots[activeIndex].settings.destroyOnLeave) {
               slots[activeIndex].destroy();
               slots[activeIndex] = null;
            }
         }
         if (pendingIndex < slots.length && slots[pendingIndex] != null) {
            slots[pendingIndex].previousSlot = activeIndex;
            activeIndex = pendingIndex;
            if (slots[pendingIndex].settings.resetOnShow) {
               slots[pendingIndex].keyMask = 0;
               slots[pendingIndex].visible = true;
            }
            if (slots[pendingIndex].settings.notifySwitch) {
               slots[pendingIndex].onShow(false);
            }
            // Without the first-frame flag the new screen is neither rendered nor timed until
            // resume or another switch arms the timer.
            if (pendingFlag) {
               slots[pendingIndex].render();
               armTimer();
            }
         }
         pendingIndex = -1;
         return;
      }
      if (activeIndex < 0) {
         return;
      }
      // −1 from cancelTimer means no timer is running.
      if (timerDeadline < 0L) {
         return;
      }
      long now = System.currentTimeMillis();
      // When the deadline passes, onEnter runs. A repeating screen then renders and rearms, for
      // example every 30 ms. Ticks happen only as often as update is called.
      if (timerDeadline - now < 0L) {
         slots[activeIndex].onEnter();
         if (slots[activeIndex].settings.repeat) {
            slots[activeIndex].render();
            armTimer();
         } else {
            cancelTimer();
         }
         if (slots[activeIndex].visible) {
            slots[activeIndex].onStart();
         }
      }
   }

   private void armTimer() {
      timerDeadline = System.currentTimeMillis()
            + slots[activeIndex].settings.repeatDelay;
   }

   private void cancelTimer() {
      timerDeadline = -1;
   }
}
