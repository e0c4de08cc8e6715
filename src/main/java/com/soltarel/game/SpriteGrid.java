/*
 * Stores one grid cell: a sprite s, a value v and its grid point pt. The exchange methods slide
 * the two cells' sprites toward each other's positions over 0.2 seconds and swap their points, so
 * each cell object follows its sprite while s and v stay with it. exchangeGrid uses board
 * coordinates and exchangeGridPreview uses preview coordinates.
 */
package com.soltarel.game;

import android.graphics.Point;

import com.soltarel.demo.CONFIG_DATA;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.nodes.Sprite;

public class SpriteGrid 
{
	public Sprite s = null;
	public int v = 0;
	
	Point pt = null;
	
	public static void clearGrid(SpriteGrid sg)
	{
		// Only clears the fields; it neither removes the sprite from its parent nor resets pt.
		sg.s = null;
		sg.v = 0;
	}

	static void exchangeGrid(SpriteGrid sg1,SpriteGrid sg2)
	{
		Sprite s1 = sg1.s, s2 = sg2.s;
		Point tmp1pt = sg1.pt,tmp2pt = sg2.pt ;

		float actTick = 0.2f;
		
		float pos1x = tmp1pt.x*CONFIG_DATA.BLOCK_LEN;
		// Row 0 is at the top: y is measured down from GAME_HEIGHT by rows of BLOCK_LEN plus the
		// top margin.
		float pos1y = CONFIG_DATA.GAME_HEIGHT - (tmp1pt.y*CONFIG_DATA.BLOCK_LEN + CONFIG_DATA.GAME_MARGIN_Y);
		
		float pos2x = tmp2pt.x*CONFIG_DATA.BLOCK_LEN;
		float pos2y = CONFIG_DATA.GAME_HEIGHT - (tmp2pt.y*CONFIG_DATA.BLOCK_LEN + CONFIG_DATA.GAME_MARGIN_Y);
		
		if(s1 != null)
		{
			// An empty cell (null sprite) is not animated, but the points are still swapped, so
			// both pt fields must be non-null.
			IntervalAction action = (IntervalAction) MoveTo.make(actTick, pos1x,pos1y,pos2x,pos2y).autoRelease();
			s1.runAction(action);
		}
		
		if(s2 != null)
		{
			IntervalAction action = (IntervalAction) MoveTo.make(actTick, pos2x,pos2y,pos1x,pos1y).autoRelease();
			s2.runAction(action);
		}
		
		// Only the points are swapped, so each cell object now records the other's grid position.
		sg1.pt = tmp2pt;
		sg2.pt = tmp1pt;
	}
	
	static void exchangeGridPreview(SpriteGrid sg1,SpriteGrid sg2)
	{
		Sprite s1 = sg1.s, s2 = sg2.s;
		Point tmp1pt = sg1.pt,tmp2pt = sg2.pt ;

		float actTick = 0.2f;
		
		float pos1x = tmp1pt.x*CONFIG_DATA.PREVIEW_BLOCK_LEN;
		// The preview has no margin; rows are measured down from the top of the preview area.
		float pos1y = CONFIG_DATA.PREVIEW_AREA_LEN - tmp1pt.y*CONFIG_DATA.PREVIEW_BLOCK_LEN;
		
		float pos2x = tmp2pt.x*CONFIG_DATA.PREVIEW_BLOCK_LEN;
		float pos2y = CONFIG_DATA.PREVIEW_AREA_LEN - tmp2pt.y*CONFIG_DATA.PREVIEW_BLOCK_LEN;
		
		if(s1 != null)
		{
			IntervalAction action = (IntervalAction) MoveTo.make(actTick, pos1x,pos1y,pos2x,pos2y).autoRelease();
			s1.runAction(action);
		}
		
		if(s2 != null)
		{
			IntervalAction action = (IntervalAction) MoveTo.make(actTick, pos2x,pos2y,pos1x,pos1y).autoRelease();
			s2.runAction(action);
		}
		
		sg1.pt = tmp2pt;
		sg2.pt = tmp1pt;
	}
}
