// Stand-in for the WiEngine 2D engine (no drawing): a particle system drawn as quads.
package com.wiyun.engine.particle;

public class QuadParticleSystem extends ParticleSystem {
	protected QuadParticleSystem(int maxCount) {
		super(maxCount);
	}
}
