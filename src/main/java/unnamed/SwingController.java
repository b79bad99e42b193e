package unnamed;

public class SwingController {

	private Board body;
	private float invWeight;



	public SwingController(Board p_state) {
		body = p_state;
		reset();
		setLevel(0);
	}

	public void reset() {
		body.paused = true;
		body.finished = true;
		body.gridA.set(0, 0, 0);
		body.gridB.set(0, 0, 0);
		body.gridC.set(0, 0, 200);
		body.offsetX = 0;
		body.offsetY = 0;
		body.scaleX = 0;
		body.scaleY = 0;
	}

	public void setLevel(int p_type) {
		body.phase = p_type;
		setWeight(1.0F);

		switch (body.phase) {
			case 0:
				body.progress = 10F;
			break;
			case 1:
				body.progress = 13F;
				setWeight(1.5F);
			break;
			case 2:
				body.progress = 18F;
			break;
			case 3:
				body.progress = 10F;
			break;
			case 4:
				body.progress = 10F;
			break;
			case 5:
				body.progress = 10F;
			break;
			case 6:
				body.progress = 20F;
				setWeight(0.8F);
			break;
			case 7:
				body.progress = 5F;
				setWeight(0.6F);
			break;
			default:
				setLevel(0);
			break;
		}
	}

	public void setWeight(float p_weight) {
		invWeight = 1.0F / p_weight;
	}

	public void nudge(float p_dx) {
		body.gridC.x += p_dx;

		if ((p_dx < 0.0F) && (body.gridC.x < -80F)) {
			body.gridC.x = -80F;
		} else if ((p_dx > 0.0F) && (body.gridC.x > 80F)) {
			body.gridC.x = 80F;
		}
	}

	public void update(float p_dt) {

		if (body.paused) {
			if ((!body.finished) && (body.phase != 7)) {
				if (body.gridC.x < 0.0F) {
					body.gridC.x -= 600F * p_dt;
				} else if (body.gridC.x > 0.0F) {
					body.gridC.x += 600F * p_dt;
				}
				body.gridC.y += 100F * p_dt;
			}

			body.gridB.copyFrom(body.gridC);
			body.gridB.scale(invWeight * p_dt);

			if (body.scaleX > 0.0F) {
				body.scaleX -= p_dt;
				body.gridB.x += body.scaleY * p_dt;
			} else {
				body.offsetX = (float) (body.offsetX + ((body.gridB.length() * 5F) / (6.2831853071795862D * body.progress)));
			}

			body.gridA.add(body.gridB);

			if (body.finished && ((body.gridA.z > 1300F) || (body.gridA.x < -body.speed) || (body.gridA.x > body.speed))) {
				body.finished = false;

				if (body.gridA.x > body.speed) {
					body.gridC.x = 80F;
				} else if (body.gridA.x < -body.speed) {
					body.gridC.x = -80F;
				}
			}

			if ((body.gridA.z > 2000F) || (body.gridA.x > 300F) || (body.gridA.x < -300F)) {
				body.paused = false;
			}
		}
	}

	public void updateScore(float p_dt) {

		switch (body.phase) {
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

			case 7:
				body.offsetY += 50F * p_dt;
				if (body.gridA.z < 150F) {
					body.offsetX = 0.0F;
				} else if (body.gridA.z < 200F) {
					body.offsetX = 1.0F;
				} else {
					body.offsetX = 2.0F;
				}
			break;
		}
	}
}
