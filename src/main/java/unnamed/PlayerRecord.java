/*
 * Stores one player's name, three slots each of scores, lanes, frames, stages and a ProgressTable,
 * a six-value queue and two counters. reset clears every value and resets each table in place,
 * keeping the arrays.
 */
package unnamed;

public class PlayerRecord {
    public String name;
    public int[] scores;
    public int[] lanes;
    public int[] frames;
    public int[] stages;
    public ProgressTable[] sheets;
    public int[] queue;
    public int achievements;
    public int challenge;

    public PlayerRecord() {
        this.name = new String("");
        this.scores = new int[3];
        this.lanes = new int[3];
        this.frames = new int[3];
        this.stages = new int[3];
        this.sheets = new ProgressTable[3];
        this.queue = new int[6];
        
        // The tables must exist before reset runs, since reset calls reset on each one.
        for (int i = 0; i < 3; ++i) {
            this.sheets[i] = new ProgressTable();
        }
        this.reset();
    }

    public void reset() {
        this.name = "";
        for (int i = 0; i < 3; ++i) {
            this.scores[i] = 0;
            this.lanes[i] = 0;
            this.frames[i] = 0;
            this.stages[i] = 0;
            this.sheets[i].reset();
        }
        for (int j = 0; j < 6; ++j) {
            this.queue[j] = 0;
        }
        this.achievements = 0;
        this.challenge = 0;
    }
}
