/*
 * Simulates and draws short-lived particles whose behaviour is picked by state: 19, 10, 11, 12 and
 * 13 move in update, and 9, 10, 11, 12, 13 and 19 draw in draw. update first applies a shared
 * horizontal step from targetAngle and speed. Each state then adds its own vertical motion, speed
 * change and expiry, and counts lifeTime down by the elapsed time until it goes negative, which
 * isVisible reports as gone. draw maps positions through scale (10000 meaning 1:1) and
 * offsetX/offsetY for the square and triangle states, and uses raw or toPixels coordinates for the
 * others. The static helpers convert whole units, milliseconds and km/h into 12-bit fixed point
 * and scale RGB colours by a percentage.
 */
import javax.microedition.lcdui.Graphics;

public final class Particle {

	/**
	 * Converts whole units to fixed point with 12 fractional bits, so 1 becomes 4096 and 3 becomes
	 * 12288.
	 */
	public static int toFixed(int n) {
		return n << 12;
	}

	/**
	 * Yields seconds in the same 12-bit format: 500 gives 2048000 / 1000 = 2048, half of 4096. The
	 * shift comes before the division so the fraction is kept, and inputs above 524287 overflow
	 * the shift.
	 */
	public static int fixedFromMillis(int millis)
	{
	    return (millis << 12) / 1000; // Convert milliseconds to fixed-point representation
	}

	/**
	 * Divides by 3.6 as 10 / 36, turning km/h into per-second units in 12-bit fixed point: 36
	 * gives 147456 * 10 / 36 = 40960, which is 10.0.
	 */
	static int fixedFromKmh(int k)
	{
	    return toFixed(k) * 10 / 36;
	}

	static int[] palette;
	public int frameCount;
	public int tag;
	int posX = -1;
	int posY = -1;
	/**
	 * Horizontal position that state 12 pins the particle to until it starts moving.
	 */
	int baseX;
	/**
	 * Selects the behaviour in both update and draw. A state with no case in update still gets the
	 * shared horizontal step, and a state with no case in draw is not drawn.
	 */
	public byte state = 0;
	/**
	 * Remaining life. Once it is negative (several states force -1), isVisible reports the
	 * particle as gone.
	 */
	int lifeTime = -1;
	int speed = 0;
	/**
	 * Speed that state 19 fades out linearly over its first 1500 ms of drift.
	 */
	int startSpeed;
	/**
	 * Heading passed through GameEngine.toAngle in states 10 and 19; its sign also sets the
	 * direction of the horizontal step.
	 */
	int targetAngle = 0;
	/**
	 * In state 19, the length of one tilt; in state 12, the amount added to or taken from
	 * targetAngle each moving frame.
	 */
	int angleRange = 0;
	int color = 0;
	byte size = 0;
	/**
	 * Drawing scale where 10000 means 1:1; states 9, 10 and 11 use it together with offsetX and
	 * offsetY.
	 */
	public int scale;
	/**
	 * In state 19, the parity of lifeTime / angleRange, which picks an upright or lying ellipse.
	 * In state 12, 0 means no turn and 1 turns one way, any other value the other way.
	 */
	byte phase = 0;
	/**
	 * Read only in states 10, 11 and 19, where it is compared with or divides lifeTime; states 12
	 * and 13 count it up by deltaTime.
	 */
	int elapsedTime;
	int driftTime;
	/**
	 * Downward pull per second, used by state 19 only.
	 */
	int gravity;
	public int offsetX;
	public int offsetY;
	/**
	 * Speed taken after the turn in state 10; horizontal drift in state 13.
	 */
	int targetSpeed;

	Particle() {
	}

	/**
	 * Returns lifeTime >= 0 for every state, the state 19 bounds test included, so a particle
	 * stays live until its life runs out whatever its position.
	 */
	public final boolean isVisible()
	{
	    if (state == 19
	            && lifeTime >= 0
	            && posX >= -10
	            && posX <= 250
	            && posY <= 320)
	        return true;

	    return lifeTime >= 0;
    }


	public final void update(int deltaTime)
	{
	    // The angle is wrapped and scaled by screen width before the trig lookups; draw recomputes
	    // the same pair for states 10 and 11.
	    int normalizedAngle = GameEngine.wrapAngle(targetAngle);
	    int direction = GameEngine.scaleByAngle(GameEngine.screenWidth, normalizedAngle);

	    // Shared horizontal step for every state: the cosine term converted with toPixels, scaled
	    // by deltaTime / 163 and signed by targetAngle, so negative angles move the other way.
	    // State 12 overrides it by resetting posX while held, and state 13 subtracts it again.
	    int dx = (targetAngle < 0 ? -1 : 1)
	            * GameEngine.toPixels(GameEngine.cosFixed(direction) * speed) * deltaTime / 163;

	    posX += dx;

	    switch (state) {

	        case 19: // Swaying drift that slows down, then alternates its tilt
	            // A positive sine term lowers posY, moving the particle up the screen. Gravity
	            // then adds deltaTime / 1000 of its per-second value downward.
	            posY -= GameEngine.toPixels(GameEngine.sinFixed(direction) * speed) * deltaTime / 163;
	            posY += gravity * deltaTime / 1000;
	            lifeTime -= deltaTime;
	            driftTime += deltaTime;

	            // After 1500 ms of drift the speed is 2, dropping to 1 in the first and last
	            // quarter of each angleRange period, and the tilt flips between +85 and -85 every
	            // angleRange of lifeTime. With angleRange 800, lifeTime % 800 below 200 or above
	            // 600 gives speed 1.
	            if (driftTime > 1500) {
	                speed = 2;
	                if (lifeTime % angleRange < angleRange >> 2
	                        || lifeTime % angleRange > angleRange - (angleRange >> 2))
	                    speed = 1;

	                targetAngle = GameEngine.toAngle((lifeTime / angleRange) % 2 == 0 ? 85 : -85);
	            } else {
	                // Before that, speed falls linearly from startSpeed: at driftTime 750 it is
	                // startSpeed / 2, and at 1500 it reaches 0.
	                speed = startSpeed * (1500 - driftTime) / 1500;
	            }

	            // phase flips with the same period as the tilt. size cycles through (lifeTime %
	            // elapsedTime) * 12 / elapsedTime - 6 before wrapAngle, so 600 of 1200 gives 0.
	            // Both lines need angleRange and elapsedTime non-zero.
	            phase = (byte) ((lifeTime / angleRange) % 2);
	            size = (byte) GameEngine.wrapAngle(((lifeTime % elapsedTime) * 12 / elapsedTime) - 6);
	            break;

	        case 10: // Changes to a random direction once 2000 ms have passed
	            posY -= GameEngine.toPixels(GameEngine.sinFixed(direction) * speed) * deltaTime / 163;

	            // The turn happens on exactly one frame, the one whose deltaTime carries the time
	            // lived (elapsedTime - lifeTime) across 2000. With elapsedTime 5000, lifeTime 3050
	            // and deltaTime 60, 1950 < 2000 and 2010 >= 2000, so it turns now.
	            if ((elapsedTime - lifeTime < 2000) && (elapsedTime - lifeTime + deltaTime >= 2000)) {
	                targetAngle = GameEngine.toAngle(GameEngine.randomRange(0, 360));
	                speed = targetSpeed;
	            }

	            lifeTime -= deltaTime;
	            break;

	        case 11: // Slows down and shrinks in the second half of its life
	            {
	                posY -= GameEngine.toPixels(GameEngine.sinFixed(direction) * speed) * deltaTime / 163;

	                // The second half starts once lifeTime is at most half of elapsedTime.
	                if (lifeTime <= elapsedTime / 2) {

	                    // targetAngle resets to 0 on the frame when speed goes from 1 or 2 to zero
	                    // or below. Speed keeps falling by 2 until it is -3 or less, so from 5 it
	                    // runs 3, 1, -1, -3.
	                    if (speed - 2 <= 0 && speed > 0)
	                        targetAngle = 0;

	                    if (speed > -3)
	                        speed -= 2;

	                    // Once speed is negative, size drops by one per frame, and at 0 lifeTime
	                    // is set to -1, ending the particle.
	                    if (speed < 0) {
	                        if (size > 0)
	                            --size;
	                        else
	                            lifeTime = -1;
	                    }
	                }

	                lifeTime -= deltaTime;
	            }
	            break;

	        case 12: // Held at its base position, then moves, shrinks and turns
	            {
	                lifeTime -= deltaTime;
	                elapsedTime += deltaTime;

	                // Moves only once half the remaining life is below the time already counted.
	                // With lifeTime 900 and elapsedTime 400, 450 < 400 fails and posX stays at
	                // baseX; with 600 and 700, 300 < 700 and it moves.
	                if (lifeTime / 2 < elapsedTime) {

	                    posY -= GameEngine.toPixels(GameEngine.sinFixed(direction) * speed) * deltaTime / 163;

	                    // Shrinks one step per moving frame and dies when size reaches 1.
	                    if (size > 1)
	                        --size;
	                    else
	                    	lifeTime = -1;

	                    // break leaves the switch, so phase 0 keeps its heading.
	                    if (phase == 0)
	                        break;

	                    if (phase == 1)
	                        targetAngle += angleRange;
	                    else
	                        targetAngle -= angleRange;

	                } else {
	                    posX = baseX;
	                }
	            }
	            break;

	        case 13: // Falling debris with accelerating fall and damped drift
	            {
	                lifeTime -= deltaTime;

	                elapsedTime += deltaTime;

	                // State 13 works in the finer unit that draw reduces with toPixels. Fall speed
	                // grows by 200 per frame, up to 8192.
	                int dyFall = speed * deltaTime / 163;
	                posY += dyFall;

	                // replace the common horizontal move by the own drift
	                int dx2 = targetSpeed * deltaTime / 163;
	                // The shared step is removed and replaced by the drift from targetSpeed. That
	                // drift moves 20 toward zero each frame, with zero counted as non-positive.
	                posX -= dx;
	                posX += dx2;

	                speed += 200;
	                targetSpeed += targetSpeed > 0 ? -20 : 20;

	                if (speed > 8192)
	                    speed = 8192;

	                // Any negative life is normalised to -1.
	                if (lifeTime < 0)
	                    lifeTime = -1;
	            }
	            break;

	        default:
	            break;
	    }
	}

	public final void draw(Graphics graphics)
	{
	    switch (state) {

	        case 9: // White square
	            // States 9 to 11 halve posX, then map by scale / 10000 plus the offsets. posX 200
	            // and size 3 give 97, which scale 5000 turns into 48 plus offsetX.
	            if (size >= 0) {
	                int drawX = posX / 2 - size;
	                int drawY = posY;
	                drawX = drawX * scale / 10000 + offsetX;
	                drawY = drawY * scale / 10000 + offsetY;
	                GameEngine.setColor(0xFFFFFF);
	                GameEngine.fillRect(drawX, drawY, 10, 10);
	            }
	            break;

	        case 10: // Triangle pointing along the direction of motion
	            if (lifeTime >= 0) {
	                int normalizedAngle = GameEngine.wrapAngle(targetAngle);
	                int direction = GameEngine.scaleByAngle(GameEngine.screenWidth, normalizedAngle);

	                // The base runs 2 * size wide at posY, centred on posX / 2.
	                int leftX = posX / 2 - size;
	                int leftY = posY;

	                int rightX = posX / 2 + size;
	                int rightY = posY;

	                // The tip lies opposite to update's step: x minus the signed cosine term and y
	                // plus the sine term, both at twice the speed. The x part is halved to match
	                // posX / 2.
	                int tipX = posX / 2 - (targetAngle < 0 ? -1 : 1)
	                        * GameEngine.toPixels(GameEngine.cosFixed(direction) * speed << 1) / 2;

	                int tipY = GameEngine.toPixels(GameEngine.sinFixed(direction) * speed << 1);

	                // After the turn at 2000 ms the vertical reach is cut to two thirds, so 30
	                // becomes 20.
	                if (elapsedTime - lifeTime >= 2000)
	                    tipY = (tipY << 1) / 3;

	                tipY += posY;

	                leftX = leftX * scale / 10000 + offsetX;
	                rightX = rightX * scale / 10000 + offsetX;
	                tipX = tipX * scale / 10000 + offsetX;

	                leftY = leftY * scale / 10000 + offsetY;
	                rightY = rightY * scale / 10000 + offsetY;
	                tipY = tipY * scale / 10000 + offsetY;

	                GameEngine.applyColor(graphics, color);

	                // When both base corners land on the same x, as with size 0 or a small scale,
	                // widening by one pixel keeps the triangle from being a vertical line.
	                if (leftX == rightX)
	                    rightX++;

	                GameEngine.fillTriangle(leftX, leftY, rightX, rightY, tipX, tipY);
	            }
	            break;

	        case 11: // Triangle pointing along the direction of motion
	            // Draws the same triangle while size is non-negative, without the two-thirds cut,
	            // and sets its colour through GameEngine.setColor instead of the graphics
	            // argument.
	            if (size >= 0) {

	                int normalizedAngle = GameEngine.wrapAngle(targetAngle);
	                int direction = GameEngine.scaleByAngle(GameEngine.screenWidth, normalizedAngle);

	                int leftX = posX / 2 - size;
	                int leftY = posY;

	                int rightX = posX / 2 + size;
	                int rightY = posY;

	                int tipX = posX / 2 - (targetAngle < 0 ? -1 : 1)
	                        * GameEngine.toPixels(GameEngine.cosFixed(direction) * speed << 1) / 2;

	                int tipY = posY + GameEngine.toPixels(GameEngine.sinFixed(direction) * speed << 1);

	                leftX = leftX * scale / 10000 + offsetX;
	                rightX = rightX * scale / 10000 + offsetX;
	                tipX = tipX * scale / 10000 + offsetX;

	                leftY = leftY * scale / 10000 + offsetY;
	                rightY = rightY * scale / 10000 + offsetY;
	                tipY = tipY * scale / 10000 + offsetY;

	                GameEngine.setColor(color);

	                if (leftX == rightX)
	                    rightX++;

	                GameEngine.fillTriangle(leftX, leftY, rightX, rightY, tipX, tipY);
	            }
	            break;

	        case 12: // Circle with a brighter rim
	            // An outer oval at 120 percent brightness, clamped per channel, is drawn first.
	            // The normal colour goes one pixel inside and two smaller, leaving a bright rim.
	            // Coordinates are used raw, without scale or offset.
	            GameEngine.applyColor(graphics, scaleColor(color, 120, 120));
	            GameEngine.fillOval(graphics, posX, posY, size, size);

	            GameEngine.applyColor(graphics, color);
	            GameEngine.fillOval(graphics, posX + 1, posY + 1, size - 2, size - 2);
	            break;

	        case 13: // Flickering debris of random shape and shade
	            {
	                // A new shape and shade is picked from four every frame, which makes the
	                // debris flicker; width is 6 and height 6 or 3.
	                int randomIndex = GameEngine.randomRange(0, 4);

	                int width = 0;
	                int height = 0;
	                int debrisColor = 0;

	                switch (randomIndex) {
	                    case 0:
	                        width = 6;
	                        height = 6;
	                        debrisColor = 0xFFD600;
	                        break;

	                    case 1:
	                        width = 6;
	                        height = 3;
	                        debrisColor = 0xFF4308;
	                        break;

	                    case 2:
	                        width = 6;
	                        height = 6;
	                        debrisColor = 0xFF9900;
	                        break;

	                    case 3:
	                        width = 6;
	                        height = 3;
	                        debrisColor = 0xFF6F00;
	                        break;
	                }

	                GameEngine.applyColor(graphics, debrisColor);

	                // posX and posY are reduced with toPixels here, and the oval is centred on
	                // that point.
	                int drawX = GameEngine.toPixels(posX);
	                int drawY = GameEngine.toPixels(posY);

	                GameEngine.fillOval(graphics,
	                        drawX - width / 2,
	                        drawY - height / 2,
	                        width,
	                        height);
	            }
	            break;
	        case 19: // Ellipse, upright or lying depending on the phase

	            // Brightness is 80 + size * 12 percent, so size 5 gives 140, clamped at 255 per
	            // channel. Phase 0 draws 6 wide and size tall; the other phase draws size wide and
	            // 6 tall.
	            if (phase == 0)
	            {
	                GameEngine.applyColor(graphics,
	                        scaleColor(color, 80 + size * 12, 80 + size * 12));
	                GameEngine.fillArc(graphics, posX - 3, posY - (size >> 1), 6, size, 0, 360);

	            } else {

	                GameEngine.applyColor(graphics,
	                        scaleColor(color, 80 + size * 12, 80 + size * 12));
	                GameEngine.fillArc(graphics, posX - (size >> 1), posY - 3, size, 6, 0, 360);
	            }
	            break;

	        default:
	            break;
	    }
	}

	static int scaleColor(int color, int minPercent, int maxPercent)
	{
	    int r = (color >> 16) & 0xFF;
	    int g = (color >> 8) & 0xFF;
	    int b = color & 0xFF;

	    // Equal bounds give that exact percent; otherwise GameEngine.randomRange picks one between
	    // them.
	    int percent = (minPercent == maxPercent)
	            ? minPercent
	            : GameEngine.randomRange(minPercent, maxPercent);

	    // Each channel is scaled separately and capped at 255: 0x808080 at 120 gives 128 * 120 /
	    // 100 = 153 per channel, which is 0x999999.
	    r = (r * percent) / 100;
	    g = (g * percent) / 100;
	    b = (b * percent) / 100;

	    if (r > 255) r = 255;
	    if (g > 255) g = 255;
	    if (b > 255) b = 255;

	    return (r << 16) | (g << 8) | b;
	}

}
