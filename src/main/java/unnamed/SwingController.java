/*
 * Moves the ball of a Board state each frame: update integrates velocity into position while
 * body.paused is true, and ends the roll by setting paused to false once the ball is past z 2000
 * or beyond 300 to either side. setBallType fixes radius and weight, and the inverse weight scales
 * every step. updateScore separately advances offsetY at a rate that depends on the ball type.
 */
package unnamed;

public class SwingController {

	private Board body;
	private float invWeight;



	public SwingController(Board p_state) {
		body = p_state;
		reset();
		setBallType(0);
	}

	/**
	 * Leaves paused and finished true, the state in which update moves the ball, starting along z
	 * at 200 units per second.
	 */
	public void reset() {
		body.paused = true;
		body.finished = true;
		body.ballPosition.set(0, 0, 0);
		body.ballStep.set(0, 0, 0);
		body.ballVelocity.set(0, 0, 200);
		body.offsetX = 0;
		body.offsetY = 0;
		body.scaleX = 0;
		body.scaleY = 0;
	}

	/**
	 * Weight is reset to 1 first so types that set none don't keep the previous one; unknown types
	 * fall back to type 0.
	 */
	public void setBallType(int p_type) {
		body.ballType = p_type;
		setWeight(1.0F);

		switch (body.ballType) {
			case 0:
				body.ballRadius = 10F;
			break;
			case 1:
				body.ballRadius = 13F;
				setWeight(1.5F);
			break;
			case 2:
				body.ballRadius = 18F;
			break;
			case 3:
				body.ballRadius = 10F;
			break;
			case 4:
				body.ballRadius = 10F;
			break;
			case 5:
				body.ballRadius = 10F;
			break;
			case 6:
				body.ballRadius = 20F;
				setWeight(0.8F);
			break;
			case 7:
				body.ballRadius = 5F;
				setWeight(0.6F);
			break;
			default:
				setBallType(0);
			break;
		}
	}

	public void setWeight(float p_weight) {
		invWeight = 1.0F / p_weight;
	}

	/**
	 * Clamps to ±80 only in the push's direction, so a push can bring an over-limit speed back but
	 * never past the limit.
	 */
	public void nudge(float p_dx) {
		body.ballVelocity.x += p_dx;

		if ((p_dx < 0.0F) && (body.ballVelocity.x < -80F)) {
			body.ballVelocity.x = -80F;
		} else if ((p_dx > 0.0F) && (body.ballVelocity.x > 80F)) {
			body.ballVelocity.x = 80F;
		}
	}

	public void update(float p_dt) {

		// finished stays true until the ball passes z 1300 or its x exceeds body.speed either way;
		// after that, except for type 7, sideways speed grows away from centre by 600 per second
		// and y speed by 100.
		if (body.paused) {
			if ((!body.finished) && (body.ballType != 7)) {
				if (body.ballVelocity.x < 0.0F) {
					body.ballVelocity.x -= 600F * p_dt;
				} else if (body.ballVelocity.x > 0.0F) {
					body.ballVelocity.x += 600F * p_dt;
				}
				body.ballVelocity.y += 100F * p_dt;
			}

			body.ballStep.copyFrom(body.ballVelocity);
			// The step is velocity times dt divided by weight: z speed 200, dt 0.05 and type 1's
			// weight 1.5 give 200 × 0.05 / 1.5 ≈ 6.67.
			body.ballStep.scale(invWeight * p_dt);

			// While the scaleX timer runs down, scaleY adds sideways drift; otherwise offsetX
			// advances by step length times 5 over the circumference, e.g. step 10 and radius 10
			// give 50 / 62.83 ≈ 0.8.
			if (body.scaleX > 0.0F) {
				body.scaleX -= p_dt;
				body.ballStep.x += body.scaleY * p_dt;
			} else {
				body.offsetX = (float) (body.offsetX + ((body.ballStep.length() * 5F) / (6.2831853071795862D * body.ballRadius)));
			}

			body.ballPosition.add(body.ballStep);

			if (body.finished && ((body.ballPosition.z > 1300F) || (body.ballPosition.x < -body.speed) || (body.ballPosition.x > body.speed))) {
				body.finished = false;

				// Leaving the band sideways snaps sideways velocity to 80 in that direction.
				if (body.ballPosition.x > body.speed) {
					body.ballVelocity.x = 80F;
				} else if (body.ballPosition.x < -body.speed) {
					body.ballVelocity.x = -80F;
				}
			}

			if ((body.ballPosition.z > 2000F) || (body.ballPosition.x > 300F) || (body.ballPosition.x < -300F)) {
				body.paused = false;
			}
		}
	}

	public void updateScore(float p_dt) {

		switch (body.ballType) {
			case 0:
			case 1:
			default:
			break;

			case 2:
				body.offsetY += 10F * p_dt;
			break;

			case 3:
				body.offsetY += 10F * p_dt;
			break;

			case 4:
				body.offsetY += 6F * p_dt;
			break;

			case 6:
				body.offsetY += 33F * p_dt;
			break;

			// Type 7 also sets offsetX to 0, 1 or 2 for z below 150, below 200, and beyond.
			case 7:
				body.offsetY += 50F * p_dt;
				if (body.ballPosition.z < 150F) {
					body.offsetX = 0.0F;
				} else if (body.ballPosition.z < 200F) {
					body.offsetX = 1.0F;
				} else {
					body.offsetX = 2.0F;
				}
			break;
		}
	}
}
