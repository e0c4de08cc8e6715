package com.soltarel.game;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.particle.ParticleSystem;
import com.wiyun.engine.particle.QuadParticleSystem;

/**
 * Additive star burst with fast particles (speed 80 ± 10) pushed outward (radial 150) and large
 * sizes (35 ± 35).
 */
public class ParticleOver extends QuadParticleSystem {

	/** Creates a particle emitter with 250 particles and the specified duration (in seconds). */
	protected ParticleOver(float duration) {
		this(250, duration);
	}

	/**
	 * The emission rate is max count / life: 250 / 1 = 250 per second, so the whole pool is
	 * emitted in about one second.
	 */
	protected ParticleOver(int particles, float duration) {
		super(particles);

		// duration
		setDuration(duration);

		// Angle
		setDirectionAngleVariance(90, 360);

		// Speed of particles
		setSpeedVariance(80, 10);

		// Gravity Mode: radial
		setRadialAccelerationVariance(150, 0);

		// Gravity Mode: tangential
		setTangentialAccelerationVariance(15, 0);

		// Life of every particle
		setLifeVariance(1, 8);

		// Size
		setStartSizeVariance(35.0f, 35.0f);

		// Emission rate
		setEmissionRate(getMaxParticleCount() / getLife());

		// Color of every particle
		setStartColorVariance(0.5f, 0.5f, 0.5f, 1.0f, 0.5f, 0.5f, 0.5f, 0.5f);
		setEndColorVariance(0f, 0f, 0f, 1.0f, 0f, 0f, 0f, 0f);

		setTexture(Texture2D.make("textures/stars.png"));
		setBlendAdditive(true);
	}

	public static ParticleSystem make(float duration) {
		return new ParticleOver(duration);
	}
}
