/*
 * A button that tells its listener which button was clicked by passing a per-instance id, so one
 * listener can serve several buttons by comparing that id with getClickId. Screens build their
 * buttons through makeText or makeBack, which assemble the normal and selected sprites and hand
 * them to make.
 */
package com.soltarel.game;

import com.soltarel.demo.CONFIG_DATA;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.NinePatchSprite;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYRect;

/**
 * Button that reports clicks to a listener with its own unique click id.
 */
public class ButtonEx extends Button {
	public interface IOnClickListener {
		void onClick(long clickId);
	}

	/**
	 * Counter shared by every ButtonEx. It is pre-incremented, so the first button gets id 1 and 0
	 * is never issued.
	 */
	private static long mNextClickId = 0;

	/**
	 * Taken once from the counter at construction, so a listener must compare against getClickId
	 * rather than a fixed number.
	 */
	private final long mClickId = ++mNextClickId;
	private final IOnClickListener mListener;

	protected ButtonEx(Node normal, Node selected, Node disabled, Node focused, IOnClickListener listener) {
		super(normal, selected, disabled, focused, null);
		mListener = listener;
	}

	public static ButtonEx make(Node normal, Node selected, Node disabled, Node focused, IOnClickListener listener) {
		return new ButtonEx(normal, selected, disabled, focused, listener);
	}

	public long getClickId() {
		return mClickId;
	}

	@Override
	protected void onClick() {
		// With a null listener the click does nothing.
		if (mListener != null)
			mListener.onClick(mClickId);
	}

	/**
	 * A w x h dz_btn nine-patch button with a centred caption.
	 */
	static ButtonEx makeText(String text, float w, float h, IOnClickListener listener) {
		Texture2D t2d = Texture2D.make("textures/dz_btn_n.png");
		// The stretch area is a 1x1 rect at the texture's centre, so only that middle pixel
		// stretches when the sprite is sized to w x h and the edges keep their size.
		NinePatchSprite sn = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		t2d = Texture2D.make("textures/dz_btn_s.png");
		NinePatchSprite ss = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		sn.setContentSize(w, h);
		ss.setContentSize(w, h);
		ButtonEx btn = make(sn, ss, null, null, listener);
		Label label = Label.make(text, 20f, "dz_font.ttf", false);
		label.setColor(new WYColor3B(96, 56, 19));
		// The label is centred on the button's own size, which comes from the sprites sized above.
		label.setPosition(btn.getWidth() / 2, btn.getHeight() / 2);
		btn.addChild(label);
		return btn;
	}

	/**
	 * The 50x50 back button at (50, 50), as SceneSubLevel places it.
	 */
	static ButtonEx makeBack(IOnClickListener listener) {
		Sprite sn = Sprite.make(Texture2D.make("textures/nback_n-hd.png"));
		sn.setContentSize(CONFIG_DATA.V_BACK_KEY_W, CONFIG_DATA.V_BACK_KEY_H);
		sn.setAutoFit(true);
		Sprite ss = Sprite.make(Texture2D.make("textures/nback_s-hd.png"));
		ss.setContentSize(CONFIG_DATA.V_BACK_KEY_W, CONFIG_DATA.V_BACK_KEY_H);
		ss.setAutoFit(true);
		ButtonEx btn = make(sn, ss, null, null, listener);
		btn.setPosition(CONFIG_DATA.V_BACK_KEY_X, CONFIG_DATA.V_BACK_KEY_Y);
		return btn;
	}
}
