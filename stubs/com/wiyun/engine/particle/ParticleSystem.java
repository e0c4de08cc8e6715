// Stand-in for the WiEngine 2D engine (no drawing): a particle emitter node that keeps its settings.
package com.wiyun.engine.particle;

import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.opengl.Texture2D;
import java.util.HashMap;

public class ParticleSystem extends Node {
	final HashMap<String, float[]> mSettings = new HashMap<>();
	final int mMaxCount;

	protected ParticleSystem(int maxCount) {
		mMaxCount = maxCount;
	}

	private void set(String name, float... v) {
		mSettings.put(name, v);
	}

	public void setDuration(float d) {
		set("duration", d);
	}

	public void setDirectionAngleVariance(float angle, float var) {
		set("angle", angle, var);
	}

	public void setSpeedVariance(float speed, float var) {
		set("speed", speed, var);
	}

	public void setRadialAccelerationVariance(float accel, float var) {
		set("radialAccel", accel, var);
	}

	public void setTangentialAccelerationVariance(float accel, float var) {
		set("tangentialAccel", accel, var);
	}

	public void setLifeVariance(float life, float var) {
		set("life", life, var);
	}

	public void setStartSizeVariance(float size, float var) {
		set("startSize", size, var);
	}

	public void setEmissionRate(float rate) {
		set("emissionRate", rate);
	}

	public void setStartColorVariance(float r, float g, float b, float a, float vr, float vg, float vb, float va) {
		set("startColor", r, g, b, a, vr, vg, vb, va);
	}

	public void setEndColorVariance(float r, float g, float b, float a, float vr, float vg, float vb, float va) {
		set("endColor", r, g, b, a, vr, vg, vb, va);
	}

	public int getMaxParticleCount() {
		return mMaxCount;
	}

	public float getLife() {
		return mSettings.getOrDefault("life", new float[1])[0];
	}

	/**
	 * Ignored here; the engine draws each particle with this texture.
	 */
	public void setTexture(Texture2D t) {
	}

	/**
	 * Ignored here; the engine blends particles additively when this is true.
	 */
	public void setBlendAdditive(boolean b) {
	}
}
