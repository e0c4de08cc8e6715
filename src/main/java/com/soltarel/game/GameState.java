/*
 * Holds the board of a pair-matching tile game and the rules for playing it. resetLevel or
 * resetChaLevel builds a level: it reads timing settings, lays out the block image table with
 * special blocks first, records which values are stones, refresh or tips blocks, empties the 10 by
 * 10 grid, then fills the level's map cells with pairs of values and shuffles them. link decides
 * whether two equal cells join through empty cells with at most two turns, and it stores the
 * corners in mPath. die uses link to detect a board with no move left, and win checks for a board
 * holding only stones.
 */
package com.soltarel.game;

import android.graphics.Point;

import com.soltarel.demo.CONFIG_DATA;
import com.obmerel.facade.CMainApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class GameState
{
	public static final int  xCount = 10;
	public static final int  yCount = 10;

	private static final String[] BLOCK_RES = new String[] {
		"textures/fruit_01.png",
		"textures/fruit_02.png",
		"textures/fruit_03.png",
		"textures/fruit_04.png",
		"textures/fruit_05.png",
		"textures/fruit_06.png",
		"textures/fruit_07.png",
		"textures/fruit_08.png",
		"textures/fruit_09.png",
		"textures/fruit_10.png",
		"textures/fruit_11.png",
		"textures/fruit_12.png",
		"textures/fruit_13.png",
		"textures/fruit_14.png",
		"textures/fruit_15.png",
		"textures/fruit_16.png",
		"textures/fruit_17.png",
		"textures/fruit_18.png",
		"textures/fruit_19.png",
	};
	
	/**
	 * Static, so every GameState shares it; each resetLevel or resetChaLevel overwrites it from
	 * the stats store.
	 */
	public static int MS_MAX    = 0;
	
	private static int MAX_CHANGE_TIMES = 10;
	/**
	 * Static count of reshuffles in the current change call; change resets it to 0, and changeEx
	 * stops once it reaches MAX_CHANGE_TIMES.
	 */
	private static int changeTimes = 0;
	
	public int mGameLevel = 0;

	public long mGameLevelScore = 0;
	public long mGameLevelTime  = 0;
	
	// 当前得分
	public int   mScore = 0;
	
	/**
	 * Counts of special blocks in this level; each one adds an entry ahead of the fruit images in
	 * mBlocks.
	 */
	private int  mStoneCnt = 0;
	private int  mRefreshCnt = 0;
	private int  mTipsCnt = 0;
	
	private int MS_MIN      = 0;
	private int MS_BONUS    = 0;
	
	// 泥壳地图
	CMapManager mMapManager = new CMapManager();
	
	/**
	 * Read and written under this object's lock; changeEx sets it to 1 when it runs out of
	 * reshuffles.
	 */
	int         mResult = 0;
	
	// Mapping block value to block resource.
	public String[] mBlocks = null;
	/**
	 * Number of special entries at the front of mBlocks; initMap wraps block values back to
	 * mBlocksOffset + 1, so only fruit values repeat.
	 */
	public int      mBlocksOffset = 0;
	public HashSet<Integer> mStoneSet   = new HashSet<Integer>();
	public HashSet<Integer> mRefreshSet = new HashSet<Integer>();
	public HashSet<Integer> mTipSet     = new HashSet<Integer>();
		
	/**
	 * Indexed as [x][y]. initMap and change only fill and swap cells listed in mShapePoint, so
	 * every other cell keeps value 0 and counts as empty for paths.
	 */
	public SpriteGrid[][] mSprites = new SpriteGrid[xCount][yCount];
	public ArrayList<Point> mShapePoint = new ArrayList<Point>();
	
	/**
	 * Corner points of the last path found by link, from the first cell to the second; cleared at
	 * the start of every link call.
	 */
	public List<Point> mPath = new ArrayList<Point>();
	
    /**
     * Scratch lists reused by expandX and expandY for the two endpoints' reachable empty cells.
     */
    List<Point> p1E = new ArrayList<Point>(); 
    List<Point> p2E = new ArrayList<Point>(); 
	
	/**
	 * 根据级别重设所有已知参数
	 * @param nLevel
	 */
	public void resetLevel(int nLevel)
	{
		// Levels below 1 are treated as level 1, so getLevelTime never receives a negative index.
		if (nLevel < 1)
		{
			nLevel = 1;
		}
		mGameLevel = nLevel;

		// 从新的配置文件中提取相关数据
		MS_MAX    = CMainApp.mStats.getValueInt("ms_max_level_tick", 110000);
		MS_MIN    = CMainApp.mStats.getValueInt("ms_min_level_tick", 10000);
		MS_BONUS  = CMainApp.mStats.getValueInt("ms_bonus", 1000);
		
		mGameLevelScore = getLevelScore(nLevel-1);
		mGameLevelTime  = getLevelTime(nLevel-1);
		
		// 石块个数
		mStoneCnt = (nLevel / 100);	
		mRefreshCnt = 0;
		mTipsCnt    = 0;
		
		Random random = new Random();
		// nextInt(20) returns 0 to 19, so this hits with a one-in-twenty chance; the tips check
		// below is one in forty.
		if (random.nextInt(20) == 19)
		{
			// 从20个关卡中随机出一个加刷新功能
			mRefreshCnt = 1;
		}
		if(random.nextInt(40) == 39)
		{
			// 从40个关卡中随机出一个加提示功能
			mTipsCnt = 1;
		}
		
		// 初始化方块图片
		initBlockRes(mStoneCnt, mRefreshCnt, mTipsCnt);
		
		// 重置特殊块
		initStoneSet(); 
		initRefreshSet();
		initTipSet();  
		
		// 清空所有方块
		clearSprites();
		
		// 加载游戏
		initMap();
	}
	
	public void resetChaLevel(int nLevel)
	{
		mGameLevel = (nLevel < 1) ? 1 : nLevel;
		// Challenge levels are numbered after the regular ones, so initMapShapePoints looks up a
		// level id above V_TOTAL_LEVEL.
		mGameLevel += CONFIG_DATA.V_TOTAL_LEVEL;

		// 从新的配置文件中提取相关数据
		MS_MAX    = CMainApp.mStats.getValueInt("ms_max_level_tick", 110000);
		
		// Unlike resetLevel, the time does not shrink by level, MS_MIN and MS_BONUS are not
		// reread, no refresh or tips blocks are drawn, and mGameLevelScore keeps its earlier
		// value.
		mGameLevelTime  = MS_MAX;
		
		mRefreshCnt = 0;
		mTipsCnt    = 0;
		
		mStoneCnt   = 2;
		
		// 初始化方块图片
		initBlockRes(mStoneCnt, mRefreshCnt, mTipsCnt);
		
		// 重置特殊块
		initStoneSet(); 
		initRefreshSet();
		initTipSet();  
		
		// 清空所有方块
		clearSprites();
		
		// 加载游戏
		initMap();
	}
	
	public long getTimeBonus()
	{
		return MS_BONUS;
	}
	
	public int getLevelClearCnt()
	{
		// Each value sits on two cells, and stone pairs never need clearing. Example: 40 shape
		// cells make 20 pairs; with 2 stones, 18 pairs must be cleared.
		return ((mShapePoint.size()/2) - mStoneCnt);
	}
	
	/**
	 * 计算得分
	 * @param nLevel
	 * @return
	 */
	private long getLevelScore(final int nLevel)
	{
		return 0;
	}
	
	/**
	 * 配置游戏时间
	 * @param nLevel
	 * @return
	 */
	private long getLevelTime(final int nLevel)
	{
	    // The time falls linearly from MS_MAX toward MS_MIN. With the defaults 110000 and 10000,
	    // and if V_TOTAL_LEVEL were 100, the step is 1000: index 0 gets 110000 and index 10 gets
	    // 100000. The result is never below MS_MIN.
	    float fStep = (MS_MAX - MS_MIN) / CONFIG_DATA.V_TOTAL_LEVEL;
	    long nLevelTime  = (long) (MS_MAX - (nLevel)*fStep);
	    
	    if(nLevelTime < MS_MIN)
	    	nLevelTime = MS_MIN;
	    
		return nLevelTime;
	}
	
	public GameState()
    {
		super();
    }

	public synchronized int  getResult()
	{
		return mResult;
	}
	
	public synchronized void setResult(int ret)
	{
		mResult = ret;
	}
	
	public int getStoneCnt()
	{
		return mStoneCnt;
	}
	
	public int getRefreshCnt()
	{
		return mRefreshCnt;
	}
	
	public int getTipsCnt()
	{
		return mTipsCnt;
	}
	/**
	 * 初始化资源。每次创建一个地图关卡时调整
	 */
	private void initBlockRes(int nStone, int nRefresh, int nTip)
	{
		// Layout is stones, then refresh, then tips, then the fruit images. Example: 1 stone, 1
		// refresh and 0 tips give 21 entries; value 1 is the stone, 2 the refresh block, 3 to 21
		// the fruit, and mBlocksOffset is 2.
		mBlocks = new String[BLOCK_RES.length + nStone + nRefresh + nTip];
		
		int idx = 0;
		for(int i = 0; i < nStone; i++)
		{
			mBlocks[idx++] = "textures/stone.png";        
		}
		for(int i = 0; i < nRefresh; i++)
		{
			mBlocks[idx++] = "textures/btn_refresh_n.png";        
		}
		for(int i = 0; i < nTip; i++)
		{
			mBlocks[idx++] = "textures/btn_tips_n.png";        
		}
		for(int i = 0; i < BLOCK_RES.length; i++)
		{
			mBlocks[idx++] = BLOCK_RES[i];
		}
		
		mBlocksOffset = nStone + nRefresh + nTip;
	}
	
	/**
	 * 初始化石块信息
	 */
	private void initStoneSet()
	{
		mStoneSet.clear();
		for(int i = 0; i < mBlocks.length; ++i)
		{
			if(mBlocks[i].equalsIgnoreCase("textures/stone.png"))
			{
				// Stores the 1-based block value that cells hold, not the array index.
				mStoneSet.add(i+1);
			}
		}
	}

	/**
	 * 初始化刷新块信息
	 */
	private void initRefreshSet()
	{
		mRefreshSet.clear();
		for(int i = 0; i < mBlocks.length; ++i)
		{
			if(mBlocks[i].equalsIgnoreCase("textures/btn_refresh_n.png"))
			{
				mRefreshSet.add(i+1);
			}
		}
	}

	/**
	 * 初始化提示块信息
	 */
	private void initTipSet()
	{
		mTipSet.clear();
		for(int i = 0; i < mBlocks.length; ++i)
		{
			if(mBlocks[i].equalsIgnoreCase("textures/btn_tips_n.png"))
			{
				mTipSet.add(i+1);
			}
		}
	}
	
	/**
	 * 清空所有块
	 */
	private void clearSprites()
	{
		for (int j = 0; j < mSprites.length; j++)
		{
			for (int i = 0; i < mSprites[j].length; i++)
			{
				mSprites[i][j] = new SpriteGrid();
				mSprites[i][j].pt = new Point(i, j);
			}
		}
	}	
	
	/**
	 * 从地图数组中加载地图
	 */
	public void initMap()
	{
		// 从地图数组中分析应该有那些格值为1, 即那些格需要画图片
		
		// 分析所有地图格点信息。
		initMapShapePoints();
		
		// 从分析得到的格点信息中生成保存于mSprites表中的方块 
		int  val = 1;
		// itemCount toggles so each value goes on two consecutive shape points. In the 21-entry
		// example, pairs get values 1 to 21, then 3 again because 22 exceeds the table, so each
		// special value covers one pair only. An odd number of shape points leaves the last value
		// on a single cell.
		int  itemCount = 0;
		for(int i = 0; i < mShapePoint.size(); i++)
		{	
			Point pt = mShapePoint.get(i);
			mSprites[pt.x][pt.y].v = val;
			mSprites[pt.x][pt.y].s = null;

			if(itemCount == 1)
			{
				val++;
				itemCount = 0;
				if (val > mBlocks.length)
				{
					val = mBlocksOffset + 1;
				}
			}
			else
			{
				itemCount = 1;
			}
		}
		
		// 打散方块。
		change(false);
	}
	
	public void change(boolean isPreview)
	{
		// Reset here, so each outside call to change gets a fresh budget of reshuffles.
		changeTimes = 0;
		
		Random random = new Random();
		
		for (int i = 0; i < mShapePoint.size(); i++)
		{	
			Point ptA = mShapePoint.get(i);
			// The partner is any shape cell, possibly ptA itself; only cells inside the shape are
			// ever moved.
			Point ptB = mShapePoint.get(random.nextInt(mShapePoint.size()));
			
			if (isPreview){
				SpriteGrid.exchangeGridPreview(mSprites[ptA.x][ptA.y], mSprites[ptB.x][ptB.y]);
			}
			else  
			{
				SpriteGrid.exchangeGrid(mSprites[ptA.x][ptA.y],
					mSprites[ptB.x][ptB.y]);
			}
			
			// Besides the exchange call, the two SpriteGrid references also trade slots in
			// mSprites.
			SpriteGrid tmpSg = mSprites[ptA.x][ptA.y];
			mSprites[ptA.x][ptA.y] = mSprites[ptB.x][ptB.y];
			mSprites[ptB.x][ptB.y] = tmpSg;
		}

		// 死局重排
		if(die())
		{
			// When no pair can be linked, changeEx keeps reshuffling.
			changeEx(isPreview);
		}
		
		return;
	}
	
	private void changeEx(boolean isPreview)
	{
		++changeTimes;
		// Trace: change sets changeTimes to 0, and each changeEx raises it by one and reshuffles
		// while it is below 10. So at most 9 more shuffles run, and the call that reaches 10 sets
		// the result to 1 and leaves the last dead layout in place.
		if(changeTimes < MAX_CHANGE_TIMES)
		{
			Random random = new Random();
			
			for (int i = 0; i < mShapePoint.size(); i++)
			{	
				Point ptA = mShapePoint.get(i);
				Point ptB = mShapePoint.get(random.nextInt(mShapePoint.size()));
				
				if (isPreview){
					SpriteGrid.exchangeGridPreview(mSprites[ptA.x][ptA.y], mSprites[ptB.x][ptB.y]);
				}
				else  
				{
					SpriteGrid.exchangeGrid(mSprites[ptA.x][ptA.y],
						mSprites[ptB.x][ptB.y]);
				}
				
				SpriteGrid tmpSg = mSprites[ptA.x][ptA.y];
				mSprites[ptA.x][ptA.y] = mSprites[ptB.x][ptB.y];
				mSprites[ptB.x][ptB.y] = tmpSg;
			}

			// 死局重排
			if(die())
			{
				changeEx(isPreview);
			}
		}
		else
		{
			setResult(1);
		}
	}
	
	//-----------------------------以下为算法部分---------------------
	public boolean win()
    {
        // Returns true when every cell is 0 or holds a stone value, so a board with only stones
        // left counts as won.
        for (int x = 0; x < xCount; x++)
        {
            for (int y = 0; y < yCount; y++)
            {
            	// 石块也视为空白格
                if (mSprites[x][y].v != 0 && !mStoneSet.contains(mSprites[x][y].v))
                {
                    return false;
                }
            }
        }
        
        return true;
    }
	
	public boolean die()
	{
		boolean result = false;
		
		// Only cells with x from 1 to xCount-2 and y from 1 to yCount-2 are scanned, as first cell
		// and as partner, so the outer ring is never tested.
		for(int y = 1; y < yCount-1; y++)
		{
			for(int x = 1; x < xCount-1; x++)
			{
				if(mSprites[x][y].v != 0)
				{
					// Partners come after (x, y) in row order: further right in the same row, then
					// any scanned column in later rows, so each pair is tried once.
					for(int j = y; j < yCount-1; ++j)
					{
						if(j == y)
						{
							for(int i = x+1; i < xCount-1; ++i)
							{
								if(mSprites[i][j].v == mSprites[x][y].v)
								{
									 if(link(new Point(x,y), new Point(i, j)))
									 {
										 result = false;
										 // One linkable pair shows the board is still playable;
										 // this call also leaves that pair's path in mPath.
										 return result;
									 }
								}
							}
						}
						else
						{
							for(int i = 1; i < xCount-1; i++)
							{
								if(mSprites[i][j].v == mSprites[x][y].v)
								{
									if(link(new Point(x,y), new Point(i, j)))
									{
										result = false;
										 return result;
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Also reached when the scanned area holds no blocks at all.
		result = true;
		return result;
	}
	
	public boolean link(Point p1, Point p2)
	{
		boolean linked = false;

		// Identical points and stone cells can never be matched.
		if ((p1.equals(p2))
				|| mStoneSet.contains(mSprites[p1.x][p1.y].v)
				|| mStoneSet.contains(mSprites[p2.x][p2.y].v)) 
			return linked;
		
		Point p = null;

		mPath.clear();
		if (mSprites[p1.x][p1.y].v == mSprites[p2.x][p2.y].v)
		{
			//直连
			if (linkD(p1, p2))     
			{
				mPath.add(p1);
				mPath.add(p2);
				linked = true;
			} 
			else
			{
				//L连接
				p = new Point(p1.x, p2.y);
				// The first corner shares p1's column and p2's row; it must be empty, and then
				// both legs are checked by linkD.
				if (mSprites[p.x][p.y].v == 0 && linkD(p1, p) && linkD(p, p2))
				{
					mPath.add(p1);
					mPath.add(p);
					mPath.add(p2);
					linked = true;
				}
				else
				{
					// The second corner shares p2's column and p1's row.
					p = new Point(p2.x, p1.y);
					if (mSprites[p.x][p.y].v == 0 && linkD(p1, p) && linkD(p, p2))
					{
						mPath.add(p1);
						mPath.add(p);
						mPath.add(p2);
						linked = true;
					} 
					else
					{
						//中间竖向链连接
						expandX(p1,p1E); //获取p1X向可连接点
						// Three-segment case: p1E and p2E hold the empty cells reachable along
						// each endpoint's row. A shared column whose vertical stretch between them
						// is clear gives the path p1, pt1, pt2, p2.
						expandX(p2,p2E); //获取p2X向可连接点
						for (Point pt1 : p1E)
						{
							for (Point pt2 : p2E)
							{
								if(pt1.x == pt2.x && linkD(pt1, pt2))
								{ //有相同可连接点，且能连接起来
									mPath.add(p1);
									mPath.add(pt1);
									mPath.add(pt2);
									mPath.add(p2);
									return true;
								}
							}
						}
						// 如果X向无解，再尝试Y向
						expandY(p1,p1E); //获取p1Y向可连接点
						// The same idea along columns, joining on a shared row with a clear
						// horizontal stretch.
						expandY(p2,p2E); //获取p2Y向可连接点
						for (Point pt1 : p1E)
						{
							for (Point pt2 : p2E)
							{
								if(pt1.y == pt2.y && linkD(pt1, pt2))
								{
									mPath.add(p1);
									mPath.add(pt1);
									mPath.add(pt2);
									mPath.add(p2);
									return true;
								}
							}
						}
					}
				}
			}
		}

		// False for unequal values, or when no path with up to two turns exists; paths never leave
		// the 10 by 10 array.
		return linked;
	}
	
	/**
	 * p1, p2之间可以直连时返回true
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	private boolean linkD(Point p1, Point p2)
	{
		// 竖向处理
		if (p1.x == p2.x)
		{
			// Only the cells strictly between the ends are checked, so adjacent or identical
			// points link at once whatever they hold.
			boolean flag = true;
			int start = Math.min(p1.y, p2.y); 
			int end   = Math.max(p1.y, p2.y);
		
			for (int loopY = start+1; loopY < end; loopY++)
			{
				if (mSprites[p1.x][loopY].v != 0)
				{
					flag = false;
					break;
				}
			}
			if (flag) 
				return true;
		}
		
		// Reached when the points share a row, or share a column whose stretch was blocked; points
		// in neither line never link directly.
		if (p1.y == p2.y)
		{
			// 横向处理
			boolean flag = true;
			int start = Math.min(p1.x, p2.x);
			int end = Math.max(p1.x, p2.x);
			for (int loopX = start+1; loopX < end; loopX++)
			{
				if (mSprites[loopX][p1.y].v != 0)
				{
					flag = false;
					break;
				}
			}
			if (flag) 
				return true;
		}
		
		return false;
	}
	
	/**
	 * X轴方向可连接到达的点
	 * @param p
	 * @param all
	 */
	private void expandX(Point p,List<Point> all )
	{  
		// Walks right from p, then left, stopping each way at the first non-empty cell or the
		// edge; p itself is not added. Example: with p at x=3 in row values 0,0,7,p,0,3, the walk
		// right adds x=4 and stops at x=5, and the walk left stops at x=2, so the list is {4}.
		int x = 0;
		all.clear(); 
		for (x = p.x + 1; x < xCount; ) 	    		
		{
			if(mSprites[x][p.y].v == 0) 
				all.add(new Point(x, p.y));
			else 
				break;
			x++;
		}
		for (x = p.x - 1; x >= 0;) 	    		
		{
			if(mSprites[x][p.y].v == 0) 
				all.add(new Point(x, p.y));
			else 
				break;
			x--;
		}
	}
	
	/**
	 * Y轴方向可连接到达的点
	 * @param p
	 * @param all
	 */
	private void expandY(Point p,List<Point> all ) 
	{           
		// The same walk along p's column, increasing y first and then decreasing y.
		int y = 0;                  
		all.clear(); 
		for (y = p.y+1; y < yCount;) 	              
		{
			if (mSprites[p.x][y].v == 0)
			    all.add(new Point(p.x,y)); 
			else 
				break;
			y++;
		}
		for (y = p.y-1; y >= 0;) 	    		
		{
			if (mSprites[p.x][y].v == 0)
				all.add(new Point(p.x,y)); 
			else 
				break;
			y--;
		}
	}	
	
	/**
	 * 根据关卡ID获取显示图样格点数据
	 */
	private void initMapShapePoints()
	{
		// 获取到地图数据数组
		int [][] mapShape = mMapManager.getMapShape(mGameLevel);
		
		// Points are appended row by row and mapShape is read as [x][y], so initMap pairs
		// neighbouring cells along each row before change shuffles them.
		mShapePoint.clear();

		// 分析地图信息，并找出需要显示图片的那些格点数据
		for (int j = 0; j < mapShape.length; j++)
		{
			for (int i = 0; i < mapShape[j].length; i++)
			{
				if (mapShape[i][j] > 0)
				{
					mShapePoint.add(new Point(i, j));
				}
			}
		}
	}
}
