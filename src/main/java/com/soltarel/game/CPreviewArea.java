/*
 * Builds a standalone picture of a game board. Each make call creates a fresh CPreviewCanvas,
 * which either resets a new GameState to a level or adopts a given one. It then adds one sprite
 * per block cell to a background sprite and returns that background. The latest canvas is kept in
 * a static field so getGameState can return the state it drew.
 */
package com.soltarel.game;

import android.graphics.Point;

import com.soltarel.demo.CONFIG_DATA;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;

public class CPreviewArea
{
	private static int S_WIDTH  = CONFIG_DATA.PREVIEW_AREA_LEN;
	private static int S_HEIGHT = CONFIG_DATA.PREVIEW_AREA_LEN;
	
	/**
	 * Replaced on every make call; getGameState returns null only before the first call.
	 */
	private static CPreviewCanvas mInstance = null;
	
	static public Sprite make(int level)
	{
		mInstance = new CPreviewCanvas();
		mInstance.createCanvas(level);
		return mInstance.getCanvas();
	}
	
	static public Sprite make(GameState gs)
	{
		mInstance = new CPreviewCanvas();
		mInstance.createCanvas(gs);
		return mInstance.getCanvas();
	}
	
	static public GameState getGameState()
	{
		return mInstance == null ? null : mInstance.mGame;
	}

	static private class CPreviewCanvas
	{
		private Sprite    mCanvas;
		
		/**
		 * Replaced by the argument in createCanvas(GameState), so that caller's state is what
		 * getGameState later returns.
		 */
		GameState  mGame = new GameState();
		
		public CPreviewCanvas()
		{
			mCanvas = null;
		}
		
		public Sprite getCanvas()
		{
			return mCanvas;
		}
		
		private void createCanvas(int level)
		{
			mCanvas = Sprite.make(Texture2D.make("textures/bg.png"));
			mCanvas.setContentSize(S_WIDTH, S_HEIGHT);
			mCanvas.setPosition(-320.0F, -480.0F);
			mCanvas.setAutoFit(true);
			
			// Levels above V_TOTAL_LEVEL yield only the empty background sprite.
			if(level <= CONFIG_DATA.V_TOTAL_LEVEL)
			{
				clearSprites();
				mGame.resetLevel(level);
				loadBodyBlocks();
			}
		}
		
		private void createCanvas(GameState gs)
		{
			mCanvas = Sprite.make(Texture2D.make("textures/bg.png"));
			mCanvas.setContentSize(S_WIDTH, S_HEIGHT);
			mCanvas.setAutoFit(true);
			
			if(gs != null)
			{
				clearSprites();
				// clearSprites ran on the default state, not on gs, so the given grid is drawn
				// exactly as it stands.
				mGame = gs;
				loadBodyBlocks();
			}
		}
		
		private void clearSprites()
		{
			for (int j = 0; j < mGame.mSprites.length; j++)
			{
				for (int i = 0; i < mGame.mSprites[j].length; i++)
				{
					mGame.mSprites[i][j] = new SpriteGrid();
					mGame.mSprites[i][j].pt = new Point(i, j);
				}
			}
		}
		
		/**
		 * 从地图数组中加载所有方块到场景中
		 */
		private void loadBodyBlocks()
		{
			// The canvas side is split into nine block widths, and each block sprite gets that
			// size.
			float blockLen = S_WIDTH / 9;
			
			for(int j = 0; j < mGame.mSprites.length; j++)
			{	
				for(int i = 0; i < mGame.mSprites[j].length; i++)
				{
					if (mGame.mSprites[i][j] == null)
						continue;
		
					int val = mGame.mSprites[i][j].v;

					Sprite s = null;
					// Cell values are 1-based indexes into mBlocks, and 0 means empty, so value v
					// draws mBlocks[v-1].
					if (val > 0 && val <= mGame.mBlocks.length)
					{
						// 加入应有的图片	
						s = Sprite.make(Texture2D.make(mGame.mBlocks[val-1]));
						
						s.setContentSize(blockLen, blockLen);
						s.setAutoFit(true);
						
						float posx = blockLen * i;
						// Rows count down from the top edge: row 0 sits at S_HEIGHT and row 1 one
						// block lower.
						float posy = S_HEIGHT - j * blockLen;
						s.setPosition(posx, posy);
						
						mCanvas.addChild(s);
					}
					
					// Overwrites the cell's sprite with the preview sprite, or with null for empty
					// cells and out-of-range values, so a GameState passed to make(gs) ends up
					// pointing at preview sprites.
					mGame.mSprites[i][j].s = s;
				}
			}
		}
	}
}
