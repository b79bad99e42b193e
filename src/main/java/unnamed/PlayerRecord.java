package unnamed;

public class PlayerRecord {
    public String name;
    public int[] counts;
    public int[] scores;
    public int[] times;
    public int[] bonuses;
    public ProgressTable[] slots;
    public int[] values;
    public int index;
    public int total;

    public PlayerRecord() {
        this.name = new String("");
        this.counts = new int[3];
        this.scores = new int[3];
        this.times = new int[3];
        this.bonuses = new int[3];
        this.slots = new ProgressTable[3];
        this.values = new int[6];
        
        for (int i = 0; i < 3; ++i) {
            this.slots[i] = new ProgressTable();
        }
        this.reset();
    }

    public void reset() {
        this.name = "";
        for (int i = 0; i < 3; ++i) {
            this.counts[i] = 0;
            this.scores[i] = 0;
            this.times[i] = 0;
            this.bonuses[i] = 0;
            this.slots[i].reset();
        }
        for (int j = 0; j < 6; ++j) {
            this.values[j] = 0;
        }
        this.index = 0;
        this.total = 0;
    }
}
