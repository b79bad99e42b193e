/*
 * Keeps a five-place score table sorted best first, so index 4 holds the score a newcomer must
 * beat, and an empty name marks an unused place. Mode 0 ranks higher scores first and breaks ties
 * by the larger tiebreak; mode 1 ranks lower scores first. addScore inserts a new name by shifting
 * weaker entries down, or improves an existing name's entry and then re-sorts.
 */
package unnamed;

public class HighScores {
    public int mode;
    public Entry[] entries;
    public class Entry {
        public String name;
        public int score;
        public int tiebreak;
        final HighScores owner;
        
        Entry() {
            super();
            owner = HighScores.this;
            name = new String("");
            score = 0;
        }
    }
    
    public HighScores() {
        entries = new Entry[5];
        
        for (int i = 4; i >= 0; --i) {
            entries[i] = new Entry();
        }
        reset();
    }

    public void reset() {
        this.mode = 0;
        
        for (int i = 4; i >= 0; --i) {
            this.entries[i].name = "";
            this.entries[i].score = 0;
            this.entries[i].tiebreak = 0;
        }
    }

    /**
     * Only entries[4] is compared, which relies on the table being sorted; in mode 0 a value of
     * zero or less never qualifies.
     */
    public boolean qualifies(int value, int param) {
        if (this.mode == 0 && value > 0) {
            if (value > entries[4].score) {
                return true;
            }
            if (value == entries[4].score && param > entries[4].tiebreak) {
                return true;
            }
        }
        if (this.mode == 1 && value >= 0 && value < entries[4].score) {
            return true;
        }
        return false;
    }

    public boolean hasName(String name) {
        if (name.compareTo("") == 0) {
            return false;
        }
        for (int i = 4; i >= 0; --i) {
            if (name.compareTo(entries[i].name) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -2 both for an empty name and for an absent one; with duplicate names the highest
     * index wins, since the scan runs from 4 down.
     */
    public int indexOfName(String name) {
        int result = -2;
        if (name.compareTo("") == 0) {
            return -2;
        }
        for (int i = 4; i >= 0; --i) {
            if (name.compareTo(entries[i].name) == 0) {
                return i;
            }
        }
        return result;
    }

    public void addScore(String name, int value, int tiebreak) {
        if (qualifies(value, tiebreak) && name.compareTo("") != 0) {
            int index;
            if ((index = indexOfName(name)) == -2) {
                int prevScore = 0;
                int prevTiebreak = 0;
                
                // Finds the first place the new score beats; e.g. mode 0 with scores
                // 90,70,50,30,10, adding 50 with tiebreak 3 against a stored tiebreak of 1 stops
                // at index 2. In mode 1 it stops at the first score not below the value or at the
                // first zero score.
                for (index = 0; index <= 4; ++index) {
                    if (mode == 0) {
                        if (value <= entries[index].score && (value != entries[index].score || tiebreak <= entries[index].tiebreak)) {
                            continue;
                        }
                    } else if (mode != 1 || (value > entries[index].score && entries[index].score != 0) || mode != 1) {
                        continue;
                    }
                    break;
                }
                
                // Runs from the bottom up so each entry is copied down before it is overwritten;
                // the old entries[4] is discarded.
                for (int i = 4; i >= index; --i) {
                    if (i < 4) {
                        entries[i + 1].score = entries[i].score;
                        entries[i + 1].name = entries[i].name;
                        entries[i + 1].tiebreak = entries[i].tiebreak;
                    }
                }
                entries[index].score = value;
                entries[index].name = name;
                entries[index].tiebreak = tiebreak;
            } else {
                // An existing name keeps its single place and changes only on a better result; its
                // rank may move, hence the re-sort below.
                if (mode == 0 ? value > entries[index].score : value < entries[index].score) {
                    entries[index].score = value;
                    entries[index].tiebreak = tiebreak;
                } else if (value == entries[index].score && tiebreak > entries[index].tiebreak) {
                    entries[index].tiebreak = tiebreak;
                }
                sortEntries();
            }
        }
    }

    /**
     * Bubble sort over the five places; the tiebreak rule also applies in mode 1, putting the
     * larger tiebreak first among equal scores.
     */
    public void sortEntries() {
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4 - i; ++j) {
                Object temp = entries[j];
                if (mode == 0 ? entries[j + 1].score > entries[j].score : entries[j + 1].score < entries[j].score) {
                    entries[j] = entries[j + 1];
                    entries[j + 1] = (Entry)temp;
                } else if (entries[j + 1].score == entries[j].score && entries[j + 1].tiebreak > entries[j].tiebreak) {
                    entries[j] = entries[j + 1];
                    entries[j + 1] = (Entry)temp;
                }
            }
        }
    }

    public int countEntries() {
        int count = 0;
        for (int i = 4; i >= 0; --i) {
            if (entries[i].name.compareTo("") != 0) {
                ++count;
            }
        }
        return count;
    }
}
