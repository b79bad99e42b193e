/*
 * Animates ten pool entries, one per pin position in the lane renderer, after the ball hits them.
 * Call reset or restoreFlags first to arm the entries. Each frame, update advances the entries
 * that are already firing. It also sweeps the ball against each armed pin and passes the contact
 * point to aimAt. aimAt turns the contact into a 0–360 degree angle, pickSegment maps that angle
 * to a mesh index, and launch starts the animation over that mesh's triangles. fireExpired and
 * fireRemaining draw the armed entries in two passes, split by pin depth against the elapsed
 * value.
 */
package unnamed;

public class AimController {

   private Board game;
   private LaneRenderer lane;

   public AimController(Board g, LaneRenderer lane) {
      game = g;
      this.lane = lane;
      reset();
   }

   /**
    * Arms every entry and zeroes its animation state, so each pin can be launched exactly once
    * until the next reset.
    */
   public void reset() {
      for (int n = 9; n >= 0; n--) {
         game.pool[n].armed = true;
         game.pool[n].firing = false;
         game.pool[n].segment = 0;
         game.pool[n].progress = 0.0f;
         game.pool[n].duration = 0;
      }
   }

   /**
    * flags needs at least ten elements; only the armed state comes from it, and all animation
    * state is cleared as in reset.
    */
   public void restoreFlags(boolean[] flags) {
      for (int n = 9; n >= 0; n--) {
         game.pool[n].armed = flags[n];
         game.pool[n].firing = false;
         game.pool[n].segment = 0;
         game.pool[n].progress = 0.0f;
         game.pool[n].duration = 0;
      }
   }

   public void update(float dt) {
      // Animation speed rises with the ball's forward velocity: z 300 gives 10, and z 500 gives 10
      // + 200 × 0.015 = 13 units per second of dt.
      float spd = 10.0f
            + (game.ballVelocity.z - 300.0f) * 0.001f * 15.0f;

      for (int n = 9; n >= 0; n--) {
         if (!game.pool[n].armed) { continue; }
         if (game.pool[n].firing) {
            // A finished entry is disarmed one update after it reaches its duration, so the draw
            // passes still render its last tile once.
            if (game.pool[n].progress >= game.pool[n].duration) {
               game.pool[n].armed = false;
               continue;
            }
            game.pool[n].progress += spd * dt;
            // Clamping keeps the rounded tile index passed to drawBallTile within 0..duration.
            if (game.pool[n].progress > game.pool[n].duration) {
               game.pool[n].progress = game.pool[n].duration;
            }
            continue;
         }

         // Collision is only tested once the ball's z is within its radius plus the 5-unit pin
         // radius of the first pin. sweepSphere leaves the contact fraction in the static hitTime
         // that the next lines read.
         if (game.ballPosition.z > lane.pinPositions[0].z - (game.ballRadius + 5.0f)
               && SweepCollision.sweepSphere(game.ballPosition, game.ballRadius,
                     game.ballStep, lane.pinPositions[n], 5.0f)) {

            // The contact point is position − step + step × hitTime, the point at that fraction
            // along the last movement step.
            Vec3 hitPt = Vec3.scaled(game.ballStep, SweepCollision.hitTime);
            hitPt.add(game.ballPosition);
            hitPt.subtract(game.ballStep);

            // Ball types 5–7 take over the view and aim all ten pins at the same contact point.
            // launch's guard skips pins that are disarmed or already firing.
            switch (game.ballType) {
               case 5:
               case 6:
               case 7:
                  game.paused = false;
                  game.locked = true;
                  game.selected = 1;
                  game.focus.set(
                       game.ballPosition.x,
                        0.0f,
                        lane.pinPositions[5].z);
                  for (int bn = 9; bn >= 0; bn--) {
                     aimAt(bn, hitPt);
                  }
                  hitPt = null;
                  break;
               default:
                  aimAt(n, hitPt);
                  hitPt = null;
                  break;
            }
         }
      }
   }

   public void fireExpired(float elapsed) {
      for (int n = 9; n >= 0; n--) {
         if (game.pool[n].armed && lane.pinPositions[n].z <= elapsed) {
            lane.drawBallTile((short) n,
                   (short) game.pool[n].segment,
                   (short) (game.pool[n].progress + 0.5f));
         }
      }
   }

   public void fireRemaining(float elapsed) {
      for (int n = 9; n >= 0; n--) {
         if (game.pool[n].armed && lane.pinPositions[n].z > elapsed) {
            lane.drawBallTile((short) n,
                   (short) game.pool[n].segment,
                   (short) (game.pool[n].progress + 0.5f));
         }
      }
   }

   /**
    * Each band of angles returns a segment number. For 0–120 the band returns 1–13 with a random
    * −1/0/+1 jitter, so 45 gives base 5 and a result of 4, 5 or 6. Angles 120–180 give 13, 180–240
    * give 14, 240–350 give 14–25 with jitter, and anything above 350 gives 1.
    */
   public int pickSegment(float angle) {
      int variant = game.rng.nextInt(3);
      int seg;

      if (angle >= 0.0f && angle <= 120.0f) {
         int base = (int)(angle * 0.1f) + 1;
         seg = base + variant - 1;
         // When the jitter leaves the band, the unjittered base is used, so angle 0 never yields 0
         // and angle 120 never yields 14.
         if (seg < 1 || seg > 13) { seg = base; }
      } else if (angle > 120.0f && angle <= 180.0f) {
         seg = 13;
      } else if (angle > 180.0f && angle <= 240.0f) {
         seg = 14;
      } else if (angle <= 350.0f) {
         // The negative offset truncates toward zero: angle 241 gives 26 + (int)(−11.9) = 15, and
         // 300 gives 20.
         int base = 26 + (int)((angle - 360.0f) * 0.1f);
         seg = base + variant - 1;
         if (seg < 14 || seg > 25) { seg = base; }
      } else {
         seg = 1;
      }

      return seg;
   }

   public void aimAt(int n, Vec3 target) {
      Vec3 delta = Vec3.difference(lane.pinPositions[n], target);
      float angle;
      // When x is zero this float division yields infinity or NaN without throwing, and the branch
      // below then discards the ratio.
      float ratio = delta.z / delta.x;

      if (delta.x != 0.0f) {
         angle = 90.0f - (float) Math.toDegrees(
               (float) MathUtil.atan(MathUtil.toRatio(ratio)));
      } else {
         angle = 0.0f;
      }

      // The base angle from the arctangent is folded into the quadrant given by the signs of x and
      // z, giving a full 0–360 range for pickSegment.
      if (delta.x >= 0.0f && delta.z < 0.0f) {
         angle = 180.0f - angle;
      } else if (delta.x < 0.0f && delta.z < 0.0f) {
         angle += 180.0f;
      } else if (delta.x < 0.0f && delta.z >= 0.0f) {
         angle = 360.0f - angle;
      }

      delta = null;
      launch(n, angle);
   }

   /**
    * Only in-range, armed, idle entries start. duration is the last triangle index of the chosen
    * mesh, so progress runs from 0 to that index.
    */
   public void launch(int idx, float angle) {
      if (idx < 0 || idx >= 10) { return;}
      if (!game.pool[idx].armed || game.pool[idx].firing) {return;}

      int seg = pickSegment(angle);

      game.pool[idx].firing = true;
      game.pool[idx].segment = seg;
      game.pool[idx].duration = lane.pinLanes[idx].meshes[seg].triangles.length - 1;

      // The condition reduces to mode != 2 || ballType == 1: in mode 2, only ball type 1 makes
      // this second call.
      if (game.mode != 2
            || (game.ballType == 1 && game.mode == 2)) {
         launch(lane.pinLanes[idx].meshes[seg].offsetX,
                lane.pinLanes[idx].meshes[seg].offsetY);
      }
   }
}
