/*
 * Draws a flickering lightning storm over the screen for a limited number of frames after trigger.
 * On each render while visible it may flash the screen gray and, on about half the calls, builds
 * and draws a fresh bolt: a random-walk main channel from top to bottom plus two branches that
 * leave it at random rows. The bolt is drawn only on the calls that build it, so it flickers.
 * flashTimer counts render calls down from 50 and hides the effect at zero; hide ends it at once.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Lightning {
    private int width;
    private int height;
    private static Random random = new Random();
    /**
     * Per screen row, the x of the main channel; the branch arrays use -1 for rows where the
     * branch is absent.
     */
    private int[] boltX;
    private int[] branchLeft;
    private int[] branchRight;
    private boolean visible;
    private int flashTimer;

    final void trigger() {
        this.visible = true;
        // The storm lasts 50 render calls, not a fixed time.
        this.flashTimer = 50;
    }

    final void render(Graphics g) {
        if (this.visible) {
            // width and height start at 0 and are set only when the first bolt is built.
            g.setClip(0, 0, this.width, this.height);
            int rand;
            // About 12 in 100 calls fill the clip with a gray whose level is 192 to 255.
            if ((rand = Math.abs(random.nextInt() % 100)) < 12) {
                rand = Math.abs(random.nextInt() % 64) + 192;
                g.setColor(rand, rand, rand);
                g.fillRect(0, 0, this.width, this.height);
            }
            if ((rand = Math.abs(random.nextInt() % 100)) < 50) {
                this.width = 240;
                this.height = 320;
                // Arrays are rebuilt each time so a bolt never reuses the previous walk.
                this.boltX = new int[this.height];
                this.branchLeft = new int[this.height];
                this.branchRight = new int[this.height];
                this.boltX[0] = Math.abs(random.nextInt() % this.width);
                this.branchLeft[0] = this.boltX[0];
                this.branchRight[0] = this.boltX[0];
                // Branch start rows fall in 2..height-1 so the y-2 lookup in the branch loops
                // stays in range.
                int leftStart = Math.abs(random.nextInt() % (this.height - 2)) + 2;
                int rightStart = Math.abs(random.nextInt() % (this.height - 2)) + 2;
                // A branch lasts 1 to about height/2 rows; with height 320 and start 100 it ends
                // between rows 101 and 260.
                int leftEnd = leftStart + (Math.abs(random.nextInt() % this.height) >> 1) + 1;
                int rightEnd = rightStart + (Math.abs(random.nextInt() % this.height) >> 1) + 1;

                for (int y = 1; y < this.height; y++) {
                    // abs(nextInt() % 10) lies in 0..9 and six of those values step left, so the
                    // channel drifts slightly left as it descends.
                    this.boltX[y] = this.boltX[y - 1] + (Math.abs(random.nextInt() % 10) <= 5 ? -1 : 1);
                    this.branchLeft[y] = -1;
                    this.branchRight[y] = -1;
                }

                this.branchLeft[leftStart] = this.boltX[leftStart];
                for (int y = leftStart + 1; y < this.height; y++) {
                    // A branch that did not move left over the last two rows steps right or stays;
                    // otherwise it steps left or stays. On the first step the row before the start
                    // holds -1, so the branch begins on the right-or-stay path.
                    if (this.branchLeft[y - 2] <= this.branchLeft[y - 1]) {
                        this.branchLeft[y] = this.branchLeft[y - 1] + (Math.abs(random.nextInt() % 10) <= 5 ? 1 : 0);
                    } else {
                        this.branchLeft[y] = this.branchLeft[y - 1] + (Math.abs(random.nextInt() % 10) <= 5 ? 0 : -1);
                    }
                }

                this.branchRight[rightStart] = this.boltX[rightStart];
                for (int y = rightStart + 1; y < this.height; y++) {
                    if (this.branchRight[y - 2] <= this.branchRight[y - 1]) {
                        this.branchRight[y] = this.branchRight[y - 1] + (Math.abs(random.nextInt() % 10) <= 5 ? 1 : 0);
                    } else {
                        this.branchRight[y] = this.branchRight[y - 1] + (Math.abs(random.nextInt() % 10) <= 5 ? 0 : -1);
                    }
                }

                for (int y = leftEnd; y < this.height; y++) {
                    this.branchLeft[y] = -1;
                }
                for (int y = rightEnd; y < this.height; y++) {
                    this.branchRight[y] = -1;
                }

                for (int y = 1; y < this.height; y++) {
                    // Columns within 2 pixels of an edge are skipped, which also hides the -1
                    // rows, and each drawn row gets a white core between two colored side pixels.
                    if (this.boltX[y] >= 2 && this.boltX[y] < this.width - 2) {
                        g.setColor(9498872);
                        g.drawLine(this.boltX[y] - 1, y, this.boltX[y] - 1, y);
                        g.drawLine(this.boltX[y] + 1, y, this.boltX[y] + 1, y);
                        g.setColor(-1);
                        g.drawLine(this.boltX[y], y, this.boltX[y], y);
                    }
                    if (this.branchLeft[y] >= 2 && this.branchLeft[y] < this.width - 2) {
                        g.setColor(9498872);
                        g.drawLine(this.branchLeft[y] - 1, y, this.branchLeft[y] - 1, y);
                        g.drawLine(this.branchLeft[y] + 1, y, this.branchLeft[y] + 1, y);
                        g.setColor(-1);
                        g.drawLine(this.branchLeft[y], y, this.branchLeft[y], y);
                    }
                    if (this.branchRight[y] >= 2 && this.branchRight[y] < this.width - 2) {
                        g.setColor(9498872);
                        g.drawLine(this.branchRight[y] - 1, y, this.branchRight[y] - 1, y);
                        g.drawLine(this.branchRight[y] + 1, y, this.branchRight[y] + 1, y);
                        g.setColor(-1);
                        g.drawLine(this.branchRight[y], y, this.branchRight[y], y);
                    }
                }
            }
            this.flashTimer--;
            // The timer is clamped at 0 so a later trigger starts cleanly from 50.
            if (this.flashTimer <= 0) {
                this.flashTimer = 0;
                this.visible = false;
            }
        }
    }

    final void hide() {
        // Leaves flashTimer unchanged; trigger resets it.
        this.visible = false;
    }
}
