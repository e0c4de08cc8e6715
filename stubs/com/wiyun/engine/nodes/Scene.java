// Stand-in for the WiEngine 2D engine (no drawing): the root of a running tree.
package com.wiyun.engine.nodes;

public class Scene extends Layer {
	public Scene() {
	}
}
