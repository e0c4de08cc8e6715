// Stand-in for the WiEngine 2D engine (no drawing): node life-cycle hooks called by the stand-in.
package com.wiyun.engine.nodes;

public interface INodeVirtualMethods {
	void jDraw();

	void jOnEnter();

	void jOnEnterTransitionDidFinish();

	void jOnExit();
}
