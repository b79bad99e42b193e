/*
 * Runs the per-frame play rules on the shared Board, setting ball types through the
 * SwingController and target angle, filter and sprite through the LaneRenderer. Pickup values come
 * from nine primary pattern tables indexed by lane: spawnEnemies writes them into slotsB with
 * positions in spares, and update moves a touched pickup into the slotsA queue, which enqueue and
 * compactQueue keep packed from index 1. setStage places up to three obstacles in spareB, and
 * update applies that mode's effect according to the ball type chosen in setLevel.
 */
package unnamed;

public class GameLogic{
	public Board state;
	public SwingController ball;
	public LaneRenderer screen;
	/**
	 * Direction of the sliding obstacle in mode 4; setStage(4) starts it moving right and update
	 * flips it at each edge.
	 */
	public boolean movingRight;
	/**
	 * Nine tables each, indexed by state.lane; null until initTables runs, so no method that reads
	 * them may run before it.
	 */
	public PatternTable[] primaryPatterns = null;
	public PatternTable[] secondaryPatterns = null;
	
	/**
	 * reset already calls into screen and ball, so the constructor needs all three references to
	 * be non-null.
	 */
	public GameLogic(Board state, SwingController ball, LaneRenderer screen){
		this.state = state;
		this.ball = ball;
		this.screen = screen;
		this.initTables();
		this.reset();
		this.resetQueue();
	}
	
	/**
	 * Reads each packed stream with one running cursor, pos: a length byte creates a table, that
	 * many step bytes fill it, and the matching ten-entry weightRows row becomes its weights,
	 * indexed later by state.frame. A wrong length byte would misalign every later table.
	 */
	public void initTables(){
		int table;
		int j;
		int pos = 0;
		// each table: its length followed by its steps
		byte[] data = new byte[]{ (byte)2, (byte)1, (byte)2, (byte)4, (byte)1, (byte)2
		, (byte)6, (byte)3, (byte)4, (byte)6, (byte)3, (byte)7
		, (byte)4, (byte)4, (byte)7, (byte)4, (byte)8, (byte)5, (byte)4, (byte)1, (byte)2, (byte)8, (byte)5, (byte)6
		, (byte)1, (byte)2, (byte)6, (byte)3, (byte)7, (byte)4
		, (byte)6, (byte)1, (byte)2
		, (byte)6, (byte)3, (byte)8, (byte)5
		, (byte)6, (byte)1, (byte)2, (byte)7, (byte)4, (byte)8
		, (byte)5, (byte)6, (byte)6, (byte)3, (byte)7, (byte)4
		, (byte)8, (byte)5 };
		// spawnEnemies tests a primary weight bitwise against count + 1, while nextPatternValue
		// only checks whether a secondary weight is above zero.
		byte[][] weightRows = new byte[][]{ new byte[]{ (byte)0, (byte)0, (byte)2, (byte)0, (byte)1, (byte)0, (byte)1, (byte)2, (byte)1, (byte)0 }, new byte[]{ (byte)2, (byte)2, (byte)1, (byte)2, (byte)2, (byte)2, (byte)0, (byte)1, (byte)2, (byte)0 }, new byte[]{ (byte)3, (byte)2, (byte)0, (byte)2, (byte)1, (byte)2, (byte)0, (byte)1, (byte)2, (byte)0 }, new byte[]{ (byte)3, (byte)0, (byte)1, (byte)1, (byte)0, (byte)1, (byte)2, (byte)1, (byte)2, (byte)0 }, new byte[]{ (byte)3, (byte)0, (byte)1, (byte)1, (byte)2, (byte)2, (byte)0, (byte)2, (byte)2, (byte)0 }, new byte[]{ (byte)3, (byte)2, (byte)0, (byte)1, (byte)2, (byte)1, (byte)2, (byte)1, (byte)0, (byte)1 }, new byte[]{ (byte)1, (byte)1, (byte)1, (byte)2, (byte)2, (byte)2, (byte)1, (byte)1, (byte)1, (byte)1 }, new byte[]{ (byte)3, (byte)0, (byte)1, (byte)0, (byte)3, (byte)0, (byte)1, (byte)2, (byte)2, (byte)0 }, new byte[]{ (byte)3, (byte)2, (byte)1, (byte)0, (byte)1, (byte)0, (byte)1, (byte)1, (byte)3, (byte)0 } };
		pos = 0;
		this.primaryPatterns = new PatternTable[9];
		table = 0;
		while (table < 9){
			this.primaryPatterns[table] = new PatternTable(this, (int)data[pos++]);
			j = 0;
			while (j < this.primaryPatterns[table].steps.length){
				this.primaryPatterns[table].steps[j] = data[pos++];
				j += 1;
			}
			j = 0;
			while (j < 10){
				this.primaryPatterns[table].weights[j] = weightRows[table][j];
				j += 1;
			}
			table += 1;
		}
		data = new byte[]{ (byte)2, (byte)1, (byte)6, (byte)4, (byte)1, (byte)6
		, (byte)5, (byte)3, (byte)4, (byte)5, (byte)3, (byte)7
		, (byte)2, (byte)4, (byte)7, (byte)2, (byte)4, (byte)8, (byte)4, (byte)1, (byte)6, (byte)4, (byte)8, (byte)6
		, (byte)1, (byte)6, (byte)7, (byte)2, (byte)9, (byte)10
		, (byte)6, (byte)1, (byte)6
		, (byte)5, (byte)3, (byte)4
		, (byte)8, (byte)8, (byte)5, (byte)3, (byte)7, (byte)2
		, (byte)4, (byte)8, (byte)9, (byte)10, (byte)8, (byte)1
		, (byte)6, (byte)7, (byte)2, (byte)4, (byte)8, (byte)9
		, (byte)10 };
		weightRows = new byte[][]{ new byte[]{ (byte)0, (byte)0, (byte)0, (byte)1, (byte)0, (byte)0, (byte)1, (byte)0, (byte)1, (byte)0 }, new byte[]{ (byte)0, (byte)1, (byte)0, (byte)1, (byte)1, (byte)0, (byte)1, (byte)0, (byte)0, (byte)0 }, new byte[]{ (byte)1, (byte)1, (byte)1, (byte)0, (byte)1, (byte)0, (byte)0, (byte)1, (byte)0, (byte)1 }, new byte[]{ (byte)0, (byte)1, (byte)0, (byte)1, (byte)1, (byte)1, (byte)1, (byte)0, (byte)1, (byte)0 }, new byte[]{ (byte)1, (byte)1, (byte)1, (byte)0, (byte)1, (byte)0, (byte)1, (byte)0, (byte)1, (byte)1 }, new byte[]{ (byte)0, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)0 }, new byte[]{ (byte)1, (byte)1, (byte)1, (byte)0, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1 }, new byte[]{ (byte)0, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1 }, new byte[]{ (byte)0, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1 } };
		pos = 0;
		this.secondaryPatterns = new PatternTable[9];
		table = 0;
		while (table < 9){
			this.secondaryPatterns[table] = new PatternTable(this, (int)data[pos++]);
			j = 0;
			while (j < this.secondaryPatterns[table].steps.length){
				this.secondaryPatterns[table].steps[j] = data[pos++];
				j += 1;
			}
			j = 0;
			while (j < 10){
				this.secondaryPatterns[table].weights[j] = weightRows[table][j];
				j += 1;
			}
			table += 1;
		}
	}
	
	/**
	 * Puts both tables of the current lane back at cursor 0 and passes each order array, with its
	 * step count, to state.shuffle; the cursors index order, so only its first steps.length
	 * entries are used. Other lanes are untouched.
	 */
	public void resetPatternCursors(){
		this.primaryPatterns[this.state.lane].cursor = 0;
		this.state.shuffle(this.primaryPatterns[this.state.lane].order,this.primaryPatterns[this.state.lane].steps.length);
		this.secondaryPatterns[this.state.lane].cursor = 0;
		this.state.shuffle(this.secondaryPatterns[this.state.lane].order,this.secondaryPatterns[this.state.lane].steps.length);
	}
	
	public void reset(){
		this.setStage(0);
		this.setLevel(0);
	}
	
	public void clearWeapons(){
		for(int index = 1; index >= 0; index += -1){
			this.state.slotsB[index] = 0;
		}
	}
	
	/**
	 * combo is the next write index and starts at 1 because enqueue never fills index 0, so the
	 * queue holds at most five items.
	 */
	public void resetQueue(){
		this.state.combo = 1;
		for(int index = 5; index >= 0; index += -1){
			this.state.slotsA[index] = 0;
		}
	}
	
	/**
	 * Zero items are ignored, and once combo reaches 6 further items are dropped.
	 */
	public void enqueue(int item){
		if(item != 0){
			if(this.state.combo < 6){
				this.state.slotsA[this.state.combo++] = item;
			}
		}
	}
	
	/**
	 * Removes the item at removeIndex and slides the remaining positive items down to sit
	 * contiguously from index 1, leaving combo one past the last. Example: slots 1 to 5 holding
	 * 3,4,5,7,0 with removeIndex 2 become 3,5,7,0,0 and combo 4.
	 */
	public void compactQueue(int removeIndex){
		this.state.slotsA[removeIndex] = 0;
		this.state.combo = 1;
		for(int index = 1; index < 6; index += 1){
			if(this.state.slotsA[index] > 0) {
				this.state.slotsA[this.state.combo++] = this.state.slotsA[index];
				// The old slot is zeroed only if the item moved; before any gap, index equals
				// combo - 1 and the item stays in place.
				if(index >= this.state.combo){
					this.state.slotsA[index] = 0;
				}
			}
		}
	}
	
	/**
	 * Returns the next secondary step only when count is 0 and the lane's weight for this frame is
	 * positive, otherwise 0. Subtracting the length once wraps the cursor, since it grows by one
	 * per call.
	 */
	public int nextPatternValue(){
		byte value = 0;
		if(this.state.count == 0 && this.secondaryPatterns[this.state.lane].weights[this.state.frame] > 0){
			if((int)this.secondaryPatterns[this.state.lane].cursor >= this.secondaryPatterns[this.state.lane].steps.length){
				this.secondaryPatterns[this.state.lane].cursor -= (short)this.secondaryPatterns[this.state.lane].steps.length;
			}
			value = this.secondaryPatterns[this.state.lane].steps[(int)this.secondaryPatterns[this.state.lane].order[this.secondaryPatterns[this.state.lane].cursor++]];
		}
		return value;
	}
	
	/**
	 * Spawns when the lane's weight for this frame shares a bit with count + 1: weight 2 spawns at
	 * count 1 (2 & 2) but not at count 0 (2 & 1).
	 */
	public void spawnEnemies(){
		// Capped at two and at the room left in the queue: combo 5 deals one slot, combo 6 none,
		// and an undealt slotsB[1] keeps its earlier value.
		short freeSlots = (short)Math.min(2,6 - this.state.combo);
		if(((int)primaryPatterns[this.state.lane].weights[this.state.frame] & this.state.count + 1) > 0){
			if(freeSlots > 0){
				for(int index = 0; index < freeSlots; index += 1){
					int offset;
					if((int)primaryPatterns[this.state.lane].cursor >= primaryPatterns[this.state.lane].steps.length){
						primaryPatterns[this.state.lane].cursor = (short)(primaryPatterns[this.state.lane].cursor - (short)primaryPatterns[this.state.lane].steps.length);
					}
					// Subtracting speed - 5 centres x on zero: at speed 25 the bound is 40 and x
					// runs from -20 to 19; the slots sit at z 350 and 800.
					offset = this.state.rng.nextInt((int)((this.state.speed - 5.0f) * 2.0f));
					this.state.slotsB[index] = primaryPatterns[this.state.lane].steps[(int)primaryPatterns[this.state.lane].order[primaryPatterns[this.state.lane].cursor++]];
					this.state.spares[index].set((float)(offset - (this.state.speed - 5.0f)),0.0f,(float)(index * 450+ 350));
				}
			}
		}
	}
	
	/**
	 * Every mode starts from filter 0, target angle 45 and three cleared obstacles. state.angle
	 * serves as the hit radius in modes 5 to 7 and as the z half-depth in modes 8 and 9.
	 */
	public void setStage(int mode){
		int index;
		int offset;
		this.screen.applyFilterY((short)0);
		this.screen.setTargetAngle(45.0f);
		this.state.mode = mode;
		this.state.angle = 0.0f;
		index = 2;
		while (index >= 0){
			this.state.flagsA[index] = false;
			this.state.spareB[index].set(0.0f,0.0f,0.0f);
			this.state.weights[index] = 0.0f;
			index += -1;
		}
		switch(this.state.mode){
		// Unknown modes fall back to stage 0; case 0 does nothing more, so the recursion stops
		// there.
		default:
			this.setStage(0);
			break;
		case 0:
		case 10:
			break;
		case 1:
			this.screen.setTargetAngle(20.0f);
			break;
		case 2:
			this.screen.frameSprite.destroy();
			this.screen.frameSprite = new AnimatedSprite();
			this.screen.frameSprite.load(3076,5127);
			this.screen.applyFilterY((short)1);
			break;
		case 3:
			// Random x within ±(speed - 20); update checks the ball against a band 20 either side
			// of it.
			offset = this.state.rng.nextInt((int)((this.state.speed - 20.0f) * 2.0f));
			this.state.spareB[0].set((float)(offset - (this.state.speed - 20.0f)),0.0f,0.0f);
			break;
		case 4:
			this.state.spareB[0].set(0.0f,0.0f,0.0f);
			this.movingRight = true;
			break;
		case 5:
		case 6:
		case 7:
			// The radius must be set first because the spread uses speed - angle: at speed 45, x
			// lies from -30 to 29, with the obstacles at z 150, 400 and 650.
			this.state.angle = 15.0f;
			index = 2;
			while (true){
				if(index < 0) {
					break;
				}
				offset = this.state.rng.nextInt((int)((this.state.speed - this.state.angle) * 2.0f));
				this.state.spareB[index].set((float)(offset - (this.state.speed - this.state.angle)),0.0f,(float)(index * 250 + 150));
				this.state.flagsA[index] = true;
				index += -1;
			}
			break;
		case 8:
		case 9:
			// With half-depth 150, update acts while the ball's z is between 350 and 650.
			this.state.spareB[0].set(0.0f,0.0f,500.0f);
			this.state.angle = 150.0f;
			break;
		}
	}

	/**
	 * The level is stored in state.lives; levels 2 to 8 map to ball types 1 to 7, level 0 to type
	 * 0, and level 1 only sets the target angle, 45 when timeLeft is exactly 20, else 60.
	 */
	public void setLevel(int level){
		this.state.lives = level;
		switch(level){
		default:
			break;
		case 0:
			this.ball.setBallType(0);
			break;
		case 1:
			if(this.state.timeLeft == 20.0f){
				this.screen.setTargetAngle(45.0f);
				break;
			}
			this.screen.setTargetAngle(60.0f);
			break;
		case 2:
			this.ball.setBallType(1);
			break;
		case 3:
			this.ball.setBallType(2);
			break;
		case 4:
			this.ball.setBallType(3);
			break;
		case 5:
			this.ball.setBallType(4);
			break;
		case 6:
			this.ball.setBallType(5);
			break;
		case 7:
			this.ball.setBallType(6);
			break;
		case 8:
			this.ball.setBallType(7);
			break;
		}
	}
	
	/**
	 * Handles the two pickups first, then the active obstacle mode. Modes 5 to 9 return inside
	 * their ball-type switch, so the closing band check runs only for modes 3 and 4.
	 */
	public void update(float delta){
		Vec3 vector;
		byte index = 1;
		while (true){
			if(index < 0) {
				break;
			}
			if(this.state.slotsB[index] > 0 && this.state.finished){
				// pull the pickup towards the player
				if(this.state.ballType == 3 && SweepCollision.sweepSphere(this.state.ballPosition,this.state.ballRadius,this.state.ballStep,this.state.spares[index],185.0f)){
					vector = Vec3.difference(this.state.ballPosition,this.state.spares[index]);
					// Capping the step at the remaining distance stops the pickup passing the
					// ball: at distance 30 and delta 0.1 the step is min(30, 50) = 30.
					float step = Math.min(vector.length(),500.0f * delta);
					vector.normalize();
					vector.scale(step);
					this.state.spares[index].add(vector);
					vector = null;
				}
				// Within 5 the pickup is collected: its value goes to the queue, or is dropped if
				// the queue is full, and the slot is freed.
				if(SweepCollision.sweepSphere(this.state.ballPosition,this.state.ballRadius,this.state.ballStep,this.state.spares[index],5.0f)){
					this.enqueue(this.state.slotsB[index]);
					this.state.slotsB[index] = 0;
					this.state.enabled = true;
				}
			}
			index  = (byte)(index - 1);
		}
		if(this.state.mode != 0){
			float margin = this.state.speed;
			switch(this.state.mode){
			// The obstacle moves 40 * delta per call between ±1.5 * speed; an overshoot is clamped
			// onto the edge and the direction flips, so at speed 20, x 31 becomes 30.
			case 4:
				margin *= 0.5f;
				if(this.movingRight){
					vector = this.state.spareB[0];
					vector.x += 40.0f * delta;
				}
				else{
					vector = this.state.spareB[0];
					vector.x -= 40.0f * delta;
				}
				if(this.state.spareB[0].x > this.state.speed + margin){
					this.movingRight = false;
					vector = this.state.spareB[0];
					vector.x -= this.state.spareB[0].x - (this.state.speed + margin);
				}
				else{
					if(this.state.spareB[0].x < -(this.state.speed + margin)){
						this.movingRight = true;
						vector = this.state.spareB[0];
						vector.x -= this.state.spareB[0].x + (this.state.speed + margin);
					}
				}
				break;
			case 3:
				break;
			case 5:
				switch(this.state.ballType){
				case 0:
				case 1:
				case 3:
					index = 2;
					while (true){
						if(index < 0) {
							break;
						}
						if(this.state.paused && this.state.flagsA[index] && SweepCollision.sweepSphere(this.state.ballPosition,this.state.ballRadius,this.state.ballStep,this.state.spareB[index],this.state.angle)){
							// The last step is undone and replaced by one whose x is 0.07 *
							// velocity z, made negative when the ball is left of the obstacle.
							float push = this.state.ballVelocity.z * 0.07f;
							this.state.ballPosition.subtract(this.state.ballStep);
							if(this.state.ballPosition.x < this.state.spareB[index].x){
								push = -push;
							}
							this.state.ballStep.set(push,0.0f,-push);
							this.state.ballPosition.add(this.state.ballStep);
						}
						index  = (byte)(index - 1);
					}
					return;
				case 2:
				case 5:
				case 6:
				case 7:
					index = 2;
					while (true){
						if(index < 0) {
							break;
						}
						// A hit spends the obstacle, copies its position to focus with locked set,
						// and clears paused for every type here but 2.
						if(this.state.paused && this.state.flagsA[index] && SweepCollision.sweepSphere(this.state.ballPosition,this.state.ballRadius,this.state.ballStep,this.state.spareB[index],this.state.angle)){
							if(this.state.ballType != 2){
								this.state.paused = false;
							}
							this.state.flagsA[index] = false;
							this.state.locked = true;
							this.state.selected = 0;
							this.state.focus.copyFrom(this.state.spareB[index]);
						}
						index  = (byte)(index - 1);
					}
					return;
				case 4:
					index = 2;
					while (true){
						if(index < 0) {
							break;
						}
						// Type 4 hands all three obstacle positions to spareC with flagsB set and
						// ends the stage, with no hit test.
						this.state.flagsB[index] = true;
						this.state.spareC[index].copyFrom(this.state.spareB[index]);
						index  = (byte)(index - 1);
					}
					this.setStage(0);
					return;
				default:
					return;
				}
			case 6:
				switch(this.state.ballType){
				case 0:
				case 2:
				case 3:
				case 5:
					index = 2;
					while (true){
						if(index < 0) {
							break;
						}
						// Uses a zero ball radius and ignores flagsA; on a hit the ball jumps to
						// the obstacle's position, also copied to hover.
						if(this.state.paused && SweepCollision.sweepSphere(this.state.ballPosition,0.0f,this.state.ballStep,this.state.spareB[index],this.state.angle)){
							this.state.paused = false;
							this.state.visible = true;
							this.state.ballPosition.copyFrom(this.state.spareB[index]);
							this.state.hover.copyFrom(this.state.spareB[index]);
						}
						index  = (byte)(index - 1);
					}
					return;
				case 4:
					index = 2;
					while (true){
						if(index < 0) {
							break;
						}
						this.state.flagsB[index] = true;
						this.state.spareC[index].copyFrom(this.state.spareB[index]);
						index  = (byte)(index - 1);
					}
					this.setStage(0);
					return;
				default:
					return;
				}
			case 7:
				switch(this.state.ballType){
				case 0:
				case 1:
				case 2:
				case 3:
				case 5:
					index = 2;
					while (true){
						if(index < 0) {
							break;
						}
						if(this.state.paused && SweepCollision.sweepSphere(this.state.ballPosition,0.0f,this.state.ballStep,this.state.spareB[index],this.state.angle)){
							// While overlapping, scaleY moves by 4 * velocity z * delta, up when
							// the ball is right of the obstacle, down otherwise.
							this.state.weights[index] = 1.0f;
							this.state.scaleX = 0.5f;
							if(this.state.ballPosition.x > this.state.spareB[index].x){
								this.state.scaleY += (4.0f * this.state.ballVelocity.z) * delta;
							}
							else{
								this.state.scaleY -= (4.0f * this.state.ballVelocity.z) * delta;
							}
						}
						index  = (byte)(index - 1);
					}
					return;
				case 4:
					index = 2;
					while (true){
						if(index < 0) {
							break;
						}
						this.state.flagsB[index] = true;
						this.state.spareC[index].copyFrom(this.state.spareB[index]);
						index  = (byte)(index - 1);
					}
					this.setStage(0);
					return;
				default:
					return;
				}
			case 8:
			case 9:
				this.state.weights[0] += 20.0f * delta;
				switch(this.state.ballType){
				case 0:
				case 1:
				case 5:
				case 6:
				case 7:
					// Inside the band the ball's velocity x shifts by 200 * delta: right in mode
					// 9, left in mode 8.
					if(this.state.paused && this.state.ballPosition.z > this.state.spareB[0].z - this.state.angle && this.state.ballPosition.z < this.state.spareB[0].z + this.state.angle){
						if(this.state.mode == 9){
							vector = this.state.ballVelocity;
							vector.x += 200.0f * (float)((double)delta);
						}
						else{
							vector = this.state.ballVelocity;
							vector.x -= 200.0f * (float)((double)delta);
						}
					}
					return;
				case 4:
					this.state.flagsB[0] = true;
					this.state.spareC[0].set(this.state.speed,0.0f,this.state.spareB[0].z);
					this.setStage(0);
					return;
				default:
					return;
				}
			default:
				return;
			}
			switch(this.state.ballType){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// For all ball types except 7: with z inside 450 to 750 and x more than 20 from
				// the obstacle, finished is cleared, which also halts pickup handling, and
				// velocity x becomes 80 toward the ball's side. Example: obstacle at x 10, ball at
				// x 35 gives 35 > 30, so +80.
				if(this.state.finished && this.state.ballPosition.z > 450.0f && this.state.ballPosition.z < 750.0f && (this.state.ballPosition.x < this.state.spareB[0].x - 20.0f || this.state.ballPosition.x > this.state.spareB[0].x + 20.0f)){
					this.state.finished = false;
					if(this.state.ballPosition.x > this.state.spareB[0].x + 20.0f){
						this.state.ballVelocity.x = 80.0f;
					}
					else{
						this.state.ballVelocity.x = -80.0f;
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
