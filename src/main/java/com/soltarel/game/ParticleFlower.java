package com.soltarel.game;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.particle.ParticleSystem;
import com.wiyun.engine.particle.QuadParticleSystem;

/**
 * Additive star burst with slow particles (speed 20 ± 5) pulled slightly inward (radial -6),
 * living 4 ± 1 s.
 */
public class ParticleFlower extends QuadParticleSystem {

	/** Creates a particle emitter with 250 particles and the specified duration (in seconds). */
	protected ParticleFlower(float duration) {
		this(250, duration);
	}

	/**
	 * The emission rate is max count / life, e.g. 250 / 4 = 62.5 per second, so particles are
	 * replaced about as fast as they expire.
	 */
	protected ParticleFlower(int particles, float duration) {
		super(particles);

		// duration
		setDuration(duration);

		// Angle
		setDirectionAngleVariance(90, 360);

		// Speed of particles
		setSpeedVariance(20, 5);

		// Gravity Mode: radial
		setRadialAccelerationVariance(-6, 0);

		// Gravity Mode: tangential
		setTangentialAccelerationVariance(15, 0);

		// Life of every particle
		setLifeVariance(4, 1);

		// Size
		setStartSizeVariance(3.0f, 1.0f);

		// Emission rate
		setEmissionRate(getMaxParticleCount() / getLife());

		// Color of every particle
		setStartColorVariance(0.5f, 0.5f, 0.5f, 1.0f, 0.5f, 0.5f, 0.5f, 0.5f);
		setEndColorVariance(0f, 0f, 0f, 1.0f, 0f, 0f, 0f, 0f);

		setTexture(Texture2D.make("textures/stars.png"));
		setBlendAdditive(true);
	}

	public static ParticleSystem make(float duration) {
		return new ParticleFlower(duration);
	}
}
