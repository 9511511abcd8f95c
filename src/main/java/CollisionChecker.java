/**
 * Resolves one round of contact between the player and the level's objects by testing axis-aligned
 * boxes from the GameCanvas static arrays and writing the results back as flags and hit data. Each
 * box is an int array read as x, y, width and height in slots 0 to 3. Slot 4 holds a depth value,
 * and two boxes must also be within a set tolerance of each other on it. The passes run in a fixed
 * order: player melee, enemy melee, projectiles both ways, the exit strip, traps, NPC proximity,
 * pickups and animals. Later passes can overwrite flags and hit data that earlier ones set, so
 * this order decides which hit wins.
 */
public final class CollisionChecker {
   /**
    * Any RuntimeException from an entity call ends the remaining passes for this call; it is
    * printed and not rethrown, so the caller never sees it.
    */
   static void checkCollisions(GameCanvas canvas) {
      try {
         int[] attackBox;
         int[] box;
         int[] bodyBox;
         // When the player's attack box is null this whole pass is skipped, so the enemies' struck
         // flags are not cleared here.
         if ((attackBox = GameCanvas.player.getAttackBox()) != null) {
            for(int i = 0; i < GameCanvas.enemies.length; ++i) {
               // Each enemy's struck flag is reset before it is tested, so it holds only this
               // pass's result.
               GameCanvas.enemies[i].setStruck(false);
               if (GameCanvas.enemies[i].isAlive() && GameCanvas.enemies[i].isTargetable()) {
                  bodyBox = GameCanvas.enemies[i].getBodyBox();
                  // Depth check example: an attack at depth 100 hits a body at depth 108 (a
                  // difference of 8), but not one at depth 111.
                  if (overlaps(attackBox, bodyBox) && Math.abs(attackBox[4] - bodyBox[4]) <= 10) {
                     GameCanvas.player.setLandedHit(true);
                     // Every enemy caught by one swing receives the same hit data from the player.
                     GameCanvas.enemies[i].setHitInfo(GameCanvas.player.getHitInfo());
                     GameCanvas.enemies[i].setStruck(true);
                  }
               }
            }
         }

         for(int i = 0; i < GameCanvas.enemies.length; ++i) {
            GameCanvas.enemies[i].setLandedHit(false);
            if (GameCanvas.enemies[i].isAlive() && GameCanvas.enemies[i].isAttackArmed() && GameCanvas.player.isTargetable() && (box = GameCanvas.enemies[i].getAttackBox()) != null) {
               bodyBox = GameCanvas.player.getBodyBox();
               if (overlaps(box, bodyBox) && Math.abs(box[4] - bodyBox[4]) <= 10) {
                  GameCanvas.enemies[i].setLandedHit(true);
                  // If several enemy attacks overlap the player in one call, the enemy latest in
                  // array order leaves its hit data on the player.
                  GameCanvas.player.setHitInfo(GameCanvas.enemies[i].getHitInfo());
                  GameCanvas.player.setStruck(true);
               }
            }
         }

         for(int i = 0; i < GameCanvas.projectiles.length; ++i) {
            // Target 0 projectiles are tested against enemies; only a non-null hit box is required
            // here, and isActive is not checked.
            if ((box = GameCanvas.projectiles[i].getHitBox()) != null && GameCanvas.projectiles[i].target == 0) {
               for(int j = 0; j < GameCanvas.enemies.length; ++j) {
                  // The flag is reset for every projectile that reaches this loop, so after the
                  // pass it shows only whether the last such projectile hit this enemy.
                  GameCanvas.enemies[j].setStruck(false);
                  if (GameCanvas.enemies[j].isAlive() && GameCanvas.enemies[j].isTargetable()) {
                     bodyBox = GameCanvas.enemies[j].getBodyBox();
                     if (overlaps(box, bodyBox) && Math.abs(box[4] - bodyBox[4]) <= 10) {
                        GameCanvas.projectiles[i].setTriggered(true);
                        GameCanvas.enemies[j].setHitInfo(GameCanvas.projectiles[i].getHitInfo());
                        GameCanvas.enemies[j].setStruck(true);
                     }
                  }
               }
            }
         }

         for(int i = 0; i < GameCanvas.projectiles.length; ++i) {
            // Target 1 projectiles are tested against the player and must also be active.
            if (GameCanvas.projectiles[i].isActive() && GameCanvas.player.isTargetable() && GameCanvas.projectiles[i].target == 1 && (box = GameCanvas.projectiles[i].getHitBox()) != null) {
               bodyBox = GameCanvas.player.getBodyBox();
               if (overlaps(box, bodyBox) && Math.abs(box[4] - bodyBox[4]) <= 10) {
                  GameCanvas.projectiles[i].setTriggered(true);
                  GameCanvas.player.setHitInfo(GameCanvas.projectiles[i].getHitInfo());
                  GameCanvas.player.setStruck(true);
               }
            }
         }

         if (GameCanvas.exitStrip.isActive()) {
            // The player is tested as a 1x1 point at posX, posY against the strip's rectangle,
            // with no depth check.
            if (overlaps(new int[]{GameCanvas.player.posX, GameCanvas.player.posY, 1, 1}, new int[]{GameCanvas.exitStrip.posX, GameCanvas.exitStrip.posY, GameCanvas.exitStrip.width, GameCanvas.exitStrip.height})) {
               System.out.println("collide sucessful!!!!!!!!!!!!!!!!!!!!!!!!");
               GameCanvas.exitStrip.setTriggered(true);
            } else {
               // The trigger is recomputed on every call while the strip is active, so stepping
               // off the strip clears it.
               GameCanvas.exitStrip.setTriggered(false);
            }
         }

         for(int i = 0; i < GameCanvas.traps.length; ++i) {
            // A slotState of -1 marks a removed trap. A trap whose current frame equals its type's
            // harmlessFrames entry does no harm this frame and is skipped.
            if (GameCanvas.traps[i].slotState != -1 && GameCanvas.traps[i].currentFrame() != Trap.harmlessFrames[GameCanvas.traps[i].type]) {
               box = GameCanvas.traps[i].getBounds();
               bodyBox = GameCanvas.player.getBodyBox();
               // The attack box may be null. overlaps returns false for null and is evaluated
               // first below, so attackBox[4] is not read in that case.
               attackBox = GameCanvas.player.getAttackBox();
               // Traps use a tighter depth tolerance of 5, so a difference of 8 misses here. Type
               // 3 traps never damage the player.
               if (overlaps(box, bodyBox) && Math.abs(box[4] - bodyBox[4]) <= 5 && GameCanvas.traps[i].type != 3) {
                  GameCanvas.player.setHitInfo(GameCanvas.traps[i].getHitInfo());
                  GameCanvas.player.setStruck(true);
               }

               // Type 3 traps are hit by the player's attack instead. A slotState other than 1 or
               // 2 leads to state 1, slotState 1 leads to state 2, and a hit at 2 removes the
               // trap.
               if (overlaps(attackBox, box) && Math.abs(attackBox[4] - box[4]) <= 5 && GameCanvas.traps[i].type == 3) {
                  if (GameCanvas.traps[i].slotState == 2) {
                     GameCanvas.traps[i].slotState = -1;
                     GameCanvas.traps[i].setState(-1);
                  } else if (GameCanvas.traps[i].slotState == 1) {
                     GameCanvas.traps[i].setState(2);
                  } else {
                     GameCanvas.traps[i].setState(1);
                  }
               }
            }
         }

         for(int i = 0; i < GameCanvas.traps.length; ++i) {
            if (GameCanvas.traps[i].slotState != -1) {
               for(int j = 0; j < GameCanvas.enemies.length; ++j) {
                  // The harmless-frame test does not depend on the enemy, so it gives the same
                  // result for every j.
                  if (GameCanvas.traps[i].currentFrame() != Trap.harmlessFrames[GameCanvas.traps[i].type]) {
                     box = GameCanvas.traps[i].getBounds();
                     bodyBox = GameCanvas.enemies[j].getBodyBox();
                     if (overlaps(box, bodyBox) && Math.abs(box[4] - bodyBox[4]) <= 5 && GameCanvas.traps[i].type != 3) {
                        GameCanvas.enemies[j].setHitInfo(GameCanvas.traps[i].getHitInfo());
                        GameCanvas.enemies[j].setStruck(true);
                     }
                  }
               }
            }
         }

         for(int i = 0; i < GameCanvas.npcs.length; ++i) {
            // Proximity is measured in the X-Z plane and must be strictly under 60 units; it
            // counts only while the player's posY is 0 or more.
            if (GameCanvas.npcs[i].isAlive() && GameCanvas.npcs[i].isNear(GameCanvas.player.posX, GameCanvas.player.posZ, 60) && GameCanvas.player.posY >= 0) {
               // A dialogue line is picked only when the NPC first becomes triggered, so the line
               // stays the same while the player remains near.
               if (!GameCanvas.npcs[i].isTriggered()) {
                  GameCanvas.npcs[i].setDialogIndex(GraphicsUtil.randomInt(Npc.dialogues[GameCanvas.npcs[i].type].length));
               }

               GameCanvas.npcs[i].setTriggered(true);
            } else {
               GameCanvas.npcs[i].setTriggered(false);
            }
         }

         for(int i = 0; i < GameCanvas.goods.length; ++i) {
            box = GameCanvas.goods[i].getBounds();
            // Goods with slotState -2 are excluded; a collected good is given state -2 below.
            if (GameCanvas.goods[i].isActive() && GameCanvas.goods[i].slotState != -2) {
               bodyBox = GameCanvas.player.getBodyBox();
               if (overlaps(box, bodyBox) && Math.abs(box[4] - bodyBox[4]) <= 10) {
                  // Types 0, 1 and 5 add their Goods.amounts entry to health, and TYPE_HAMMER adds
                  // its entry to gold. Any other type gives nothing but is still given state -2.
                  if (GameCanvas.goods[i].type == 1) {
                     GameCanvas.player.setHealth(GameCanvas.player.getHealth() + Goods.amounts[GameCanvas.goods[i].type]);
                  } else if (GameCanvas.goods[i].type == 0) {
                     GameCanvas.player.setHealth(GameCanvas.player.getHealth() + Goods.amounts[GameCanvas.goods[i].type]);
                  } else if (GameCanvas.goods[i].type == Goods.TYPE_HAMMER) {
                     GameCanvas.player.setGold(GameCanvas.player.getGold() + Goods.amounts[GameCanvas.goods[i].type]);
                  } else if (GameCanvas.goods[i].type == 5) {
                     GameCanvas.player.setHealth(GameCanvas.player.getHealth() + Goods.amounts[GameCanvas.goods[i].type]);
                  }

                  GameCanvas.goods[i].setState(-2);
               }
            }
         }

         for(int i = 0; i < GameCanvas.animals.length; ++i) {
            box = GameCanvas.animals[i].getBounds();
            bodyBox = GameCanvas.player.getBodyBox();
            // Touching a type 3 animal within depth 10 puts it into state 0; other animal types
            // are ignored.
            if (overlaps(box, bodyBox) && GameCanvas.animals[i].type == 3 && Math.abs(box[4] - bodyBox[4]) <= 10) {
               GameCanvas.animals[i].setState(0);
            }
         }

      } catch (RuntimeException e) {
         e.printStackTrace();
      }
   }

   /**
    * Boxes overlap only when both are non-null and both their x and y ranges intersect under
    * strict inequalities, so shared edges do not count. For example, {0,0,10,10} and {10,0,5,5}
    * give 0 + 10 > 10, which is false. Slot 4 is not read here.
    */
   private static boolean overlaps(int[] first, int[] second) {
      if (first != null && second != null) {
         return first[0] < second[0] + second[2] && first[0] + first[2] > second[0] && first[1] < second[1] + second[3] && first[1] + first[3] > second[1];
      } else {
         return false;
      }
   }
}
