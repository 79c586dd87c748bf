package de.pelrozo.xcannon.game;

public final class AnimatedSprite extends Particle {

	public int frameCount = 1;
	public int frame = 0;
	public int frameDuration = 3;
	public boolean looping = false;
	public int frameTick = 0 ;
	
	@Override
	public final boolean update(final float timeStepInSeconds, final float airResistance) {
		super.update(timeStepInSeconds, airResistance);

		frameTick++;
		// A frameDuration of 0 or 1 advances a frame every tick.
		if ( frameTick >= frameDuration ) {
			frame++;
			frameTick = 0;
		}
		// A looping sprite wraps to its first frame; any other sprite holds its last frame and asks
		// for removal.
		if ( frame >= frameCount ) {
			frame = looping ? 0 : frameCount - 1;
			if ( !looping ) {
				return true;
			}
		}
		return false;
	}
}
