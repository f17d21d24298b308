/*
 * Runs one board of a match-three puzzle on a grid of at most 8 by 11 cells, where each cell holds
 * a board level, a gem value and an ice level. SetData builds a level with CGameData, copies it
 * into m_aaaData for display, and draws each cell as stacked effect objects inside m_uibAllGem.
 * Each frame OnPaint calls Timer and then UpdateFlag. Timer chooses the next state once the
 * current state's time has run out, and UpdateFlag enters that state once, starting its animations
 * and setting its duration. OnMessage turns touches into a swap, a special swap or a bounce-back,
 * and snapshots back an undo button. With modeLogo 1 the board plays itself, without HUD, undo or
 * saving.
 */
package com.LorlaTro;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Extends CUiBase, so everything attached with Add is handled by the base class, and OnPaint draws
 * the dragged gems itself after super.OnPaint.
 */
public class CGameMain extends CUiBase {
	
	/////////////////////////////////
	// Game Data	
	int		m_lvNow			= 0;
	/**
	 * Highest level reached in the current mode; a win raises it and writes it to
	 * CGV.sysData.an[an[9]+1], and SetEnable reads it back from there.
	 */
	int		m_lvGet			= 0;
	
	//main data
	int		MX				= 8;
	/**
	 * MX by MY is the largest grid, and every per-cell array is sized from it; a level uses only
	 * its top-left wFinal by hFinal corner, so loops over the level must use those bounds.
	 */
	int		MY				= 11;
	/**
	 * Pixel pitch of one cell: a cell at column x and row y sits at x*90, y*90 inside m_uibAllGem,
	 * and all drag and effect coordinates are multiples of it.
	 */
	int		m_spaceGem		= 90;
	/**
	 * Generator and rule-side copy of the board; rule checks such as CheckMove, CheckGemNormal and
	 * IsFinish read m_cData.aaaData, so every edit to m_aaaData that must count for play is also
	 * written here by hand.
	 */
	CGameData	m_cData			= new CGameData();
	/**
	 * Container for every per-cell layer; SetData moves it to ptHoleLT, so its children are placed
	 * in grid-relative pixels.
	 */
	CUiBase		m_uibAllGem		= new CUiBase();
	/**
	 * Hole picture per cell, shown only where the level's gem layer is 0 or more, which marks a
	 * playable cell.
	 */
	CUiPic[][]		m_aaPicHole		= new CUiPic[MY][MX];
	CUiEffect[][][]	m_aaaEffGem		= new CUiEffect[MY][MX][3];	//0.BG,1.front,2.Mask
	/**
	 * Only slot 1 of this array is created, and it carries overlays drawn above a cell's gem:
	 * effect marks, blast strips and colour-clear glows.
	 */
	CUiEffect[][][]	m_aaaEffGem2	= new CUiEffect[MY][MX][3];
	/**
	 * One line effect per cell, used for the colour-clear rays and for the red flashes on game
	 * over.
	 */
	CUiEffect[][]	m_aaEffGemDisAll	= new CUiEffect[MY][MX];
	/**
	 * Per-cell extra gem layer: the placeholder that steps in above the top row during a drop, the
	 * fade of a replacement gem, and the white flashes on a win.
	 */
	CUiEffect[][]	m_aaEffGemNew	= new CUiEffect[MY][MX];
	/**
	 * Ten effects not tied to any cell, shared by the swap, clear and no-move animations; each of
	 * those phases hides all ten before using them.
	 */
	CUiEffect[]		m_aEffGemGrow	= new CUiEffect[10];
	/**
	 * End banner, with bmpEnd0 for a win and bmpEnd1 for game over.
	 */
	CUiEffect		m_effEnd		= new CUiEffect();
	CUiPic[]		m_aPicArrow		= new CUiPic[MX];
	int[]			m_aIdxBoxToAnswer	= new int[MX];
	int[]			m_aIdxAnswerToBox	= new int[MX];
	
	//flag
	int		m_flagMain		= 0;
	/**
	 * Requested state. UpdateFlag copies it into m_flagMain and runs the entry actions only when
	 * the two differ, so setting m_flagMain to -1 forces a state to be entered again.
	 */
	int		m_flagNext		= -1;
	/**
	 * State codes, compared only for equality; 10001 and 20001 are waiting states that follow a
	 * win and a game over.
	 */
	static final int m_ms_flagStart		= 1;
	static final int m_ms_flagGameRun	= 100;
	static final int m_ms_flagGemMove	= 150;
	static final int m_ms_flagGemSwap	= 170;
	static final int m_ms_flagCheckGem	= 200;
	static final int m_ms_flagNoMove	= 130;
	static final int m_ms_flagDisappear	= 300;
	/**
	 * Never requested; Timer writes it into m_flagMain so that it differs from m_ms_flagDisappear
	 * and the disappear entry runs again for the next wave.
	 */
	static final int m_ms_flagDis		= 299;
	static final int m_ms_flagGemDown	= 400;
	static final int m_ms_flag2Menu		= 9001;
	static final int m_ms_flagGameWin	= 10000;
	static final int m_ms_flagGameOver	= 20000;
	//////////////////////////////////

	//////////////////////////////////
	//	color	
	int[] aCrLine = new int[7];
	//////////////////////////////////

	
	/////////////////////////////////
	// UI's DATA
	CUiEmpty	empBack			= new CUiEmpty(CGV.wGame, CGV.hGame);
	/**
	 * Title picture resource per value of CGV.sysData.an[9], the same value that picks the level
	 * parameters in SetData.
	 */
	int[]		m_anTitle	= new int[6];
	CUiPic		m_picTitle		= new CUiPic(R.drawable.title_back);
	CUiPic		m_picTitleArea	= new CUiPic(R.drawable.pic_area2);
	CUiText		m_txtTitle		= new CUiText(75, -1, 1);
	CUiPic		m_picMoveBack	= new CUiPic(R.drawable.game_txt);
	CUiText		m_txtMove		= new CUiText(65, -1, 1);
	/**
	 * Only the first four slots are created; they hold black copies of the move count, each offset
	 * by a couple of pixels, around m_txtMove.
	 */
	CUiText[]	m_aTxtMoveFrame	= new CUiText[8];
	/**
	 * Undo button; SaveData and LoadData set its flag to 2 at move 0 and to 0 otherwise.
	 */
	CUiButton	btnPre			= new CUiButton(R.drawable.game_pre_0, R.drawable.game_pre_1, R.drawable.game_pre_2, false, false);
	Bitmap		bmpEnd0			= ImageHW.GetBmp(R.drawable.txt_end0);
	Bitmap		bmpEnd1			= ImageHW.GetBmp(R.drawable.txt_end1);
	/////////////////////////////////
	
	
	/////////////////////////////////
	// game flag
	int		m_nowMove		= 0;
	/**
	 * Display copy of the board, [row][column][layer] with layer 0 board, 1 gem and 2 ice; a
	 * negative value means the layer is absent.
	 */
	int[][][]  m_aaaData		= new int[MY][MX][3];
	/**
	 * Undo snapshots indexed by move count: slot k holds the settled board after k moves, and
	 * SaveData stops writing from slot 99.
	 */
	int[][][][] m_aaaaSaveData	= new int[100][MY][MX][3];
	/**
	 * Top-left pixel of the grid in this UI, chosen in SetData to centre the level; touch hit
	 * tests subtract it.
	 */
	Point	ptHoleLT 		= new Point(); 
	Point	m_ptHole		= new Point();
	/**
	 * Rows 0 and 1 are a five-frame blast plus a frame 5 that gets stretched along a whole column
	 * or row; row 2 has only frame 0, used for the 3 by 3 blast.
	 */
	Bitmap[][]	aaBmpBoom	= new Bitmap[3][6];
	/**
	 * Encoded swap type handed from the input code or the logo timer to the GemSwap state; the
	 * encoding is traced at OnMessage.
	 */
	int		m_flagParam		= 0;
	Bitmap	bmpGemR			= ImageHW.GetBmp(R.drawable.gem_red);
	Bitmap	bmpGemW			= ImageHW.GetBmp(R.drawable.gem_white);
	/**
	 * Only slot 0 is filled, with the white gem bitmap.
	 */
	Bitmap[] aBmpGemW			= new Bitmap[10];
	Bitmap	bmpNoMove		= ImageHW.GetBmp(R.drawable.no_move);
	/**
	 * Hint bitmaps: slot 0 when the suggested pair shares a column, slot 1 otherwise.
	 */
	Bitmap[] aBmpChange		= new Bitmap[2];
	CUiEffect m_effChange	= new CUiEffect();
	/**
	 * 1 makes this a self-playing logo board: no HUD, no input, no snapshots and no finish checks.
	 */
	int		modeLogo			= 0;
	/////////////////////////////////
	

	/////////////////////////////////
	// all bmp load
	int	m_spaceBtnBox	= 0;
	/**
	 * Wave counter for the disappear phase: set to 0 when a clear starts, incremented on each
	 * disappear entry, compared with aaaDisEffSet[..][2] and used as the last index of aaaIsBoom.
	 */
	int m_flagDisGem		= 0;	//for check dis flag
	/**
	 * Number of consecutive no-move reshuffles; from the third one the marker animation is skipped
	 * and the state lasts only 100 ms.
	 */
	int flagNoMove		= 0;
	/**
	 * Slots 0 to 6 hold the plain gems (6 is the special gem), and slots 10+t*10+c hold colour c
	 * with effect overlay t drawn on; slot 36 is the highest index, hence 37 slots.
	 */
	Bitmap[]	aBmpGem		= new Bitmap[37];
	Bitmap[]	aBmpGemS	= new Bitmap[7];
	Bitmap[]	aBmpBoard	= new Bitmap[4];
	Bitmap[]	aBmpIce		= new Bitmap[2];
	/**
	 * One row per colour 0 to 6: frame 0 is the whole gem and frames 1 to 6 are its break-up,
	 * played in seven frames when a gem dissolves.
	 */
	Bitmap[][]	aaBmpGemBoom	= new Bitmap[7][7];
	/**
	 * One row per board level: frame 0 is the level, 1 to 4 are its break, and 5 is the next lower
	 * level (null for level 0), so the animation ends showing what remains.
	 */
	Bitmap[][]	aaBmpBoardBoom	= new Bitmap[4][6];
	Bitmap[][]	aaBmpIceBoom	= new Bitmap[2][6];
	Bitmap[]	aBmpEff			= new Bitmap[3];
	/**
	 * Maps colour to base bitmap slot; SetData resets it to identity, so colour c uses aBmpGem[c].
	 */
	int[] m_aIdxBmpGem			= new int[6];
	int m_timePlayPre			= -1;
	int[] m_anPutLast 			= new int[3];
	int m_timeEffectEnd			= 0;
	/////////////////////////////////
	/////////////////////////////////
	// this UI's data
	CTimeHW m_ctimeFlag	= new CTimeHW(0,999999999);
	/**
	 * Duration in ms of the current state; each entry in UpdateFlag sets it and restarts
	 * m_ctimeFlag, and Timer acts when the timer reads exactly this value.
	 */
	int		m_timeFlag	= 1000;	//for a flag time
	Point	ptShow	= new Point();
	/**
	 * Cell of the gem picked by touch, or the first cell of a logo swap; it is also passed to
	 * CheckGemNormal as the swap source.
	 */
	Point	m_ptGemMove	= new Point();		//-1:stop
	Point	m_ptGemMoveDst= new Point();    //-1:stop
	Point m_ptTouchSpace	= new Point();		//for move
	/**
	 * Touch position at the moment a gem is picked; m_ptMessageSave holds the latest position, and
	 * their difference is the drag offset in pixels.
	 */
	Point m_ptMessageSrc	= new Point();
	Point m_ptMessageSave	= new Point();
	/////////////////////////////////
	
	
	public CGameMain(int mode) {
		// modeLogo must be set before _CGameMain runs, because almost every setup step branches on
		// it.
		modeLogo	= mode;
		_CGameMain();
	}
	
	/**
	 * Normal game board; the level is generated later, when SetEnable runs with
	 * CGV.flagGameReStart set.
	 */
	public CGameMain() {
		_CGameMain();
	}
	
	/**
	 * Loads every bitmap, builds the per-cell effect layers and, outside logo mode, the HUD. Only
	 * logo mode generates its board here; the normal board waits for SetEnable.
	 */
	public void _CGameMain() {
		//level
		if( modeLogo == 1){
			// The logo instance starts with m_isActive false.
			m_isActive = false;
		}
		
		//color
		aCrLine[0]	= 0xffff00ff;
		// Line colour per gem colour 0 to 6, picked by value%10 for the rays of a colour clear.
		aCrLine[1]	= 0xffff0000;
		aCrLine[2]	= 0xffff7f00;
		aCrLine[3]	= 0xff00fff0;
		aCrLine[4]	= 0xff01ff00;
		aCrLine[5]	= 0xff4a57ff;
		aCrLine[6] = 0xffffffff;
				
		//w gem
		aBmpGemW[0]	= bmpGemW;
		// Only the white gem itself goes in slot 0; the other slots stay null.
		for( int i=1;i<10;i++){
			aBmpGemW[i]	= null;
		}
		
		//set 10000 flag
		if( modeLogo != 1 ) CGV.SetFlagGameData(10000, this, true);
		
		// Base gem resources in colour order 0 to 5 (colour 0 uses gem_6), the same order as
		// aBmpGem, so the overlay copies below line up with the plain ones.
		int[]aBmpReal	= new int[]{R.drawable.gem_6,
				R.drawable.gem_1,R.drawable.gem_2,R.drawable.gem_3,
				R.drawable.gem_4,R.drawable.gem_5};
		
		//bmp creator
		aBmpGemS[0]	= ImageHW.GetBmp(R.drawable.gem_s_6);
		aBmpGemS[1]	= ImageHW.GetBmp(R.drawable.gem_s_1);
		aBmpGemS[2]	= ImageHW.GetBmp(R.drawable.gem_s_2);
		aBmpGemS[3]	= ImageHW.GetBmp(R.drawable.gem_s_3);
		aBmpGemS[4]	= ImageHW.GetBmp(R.drawable.gem_s_4);
		aBmpGemS[5]	= ImageHW.GetBmp(R.drawable.gem_s_5);
		aBmpGemS[6]	= ImageHW.GetBmp(R.drawable.gem_s_7);
		
		// Break sequences for board levels 0 to 3; frame 5 of level n is the level n-1 board.
		aaBmpBoardBoom[0][0]	= ImageHW.GetBmp(R.drawable.board_0);	
		aaBmpBoardBoom[0][1]	= ImageHW.GetBmp(R.drawable.board_0_boom_0);	
		aaBmpBoardBoom[0][2]	= ImageHW.GetBmp(R.drawable.board_0_boom_1);	
		aaBmpBoardBoom[0][3]	= ImageHW.GetBmp(R.drawable.board_0_boom_2);	
		aaBmpBoardBoom[0][4]	= ImageHW.GetBmp(R.drawable.board_0_boom_3);
		// Level 0 has no lower level, so its last frame is null.
		aaBmpBoardBoom[0][5]	= null;
		aaBmpBoardBoom[1][0]	= ImageHW.GetBmp(R.drawable.board_1);	
		aaBmpBoardBoom[1][1]	= ImageHW.GetBmp(R.drawable.board_1_boom_0);	
		aaBmpBoardBoom[1][2]	= ImageHW.GetBmp(R.drawable.board_1_boom_1);	
		aaBmpBoardBoom[1][3]	= ImageHW.GetBmp(R.drawable.board_1_boom_2);	
		aaBmpBoardBoom[1][4]	= ImageHW.GetBmp(R.drawable.board_1_boom_3);
		aaBmpBoardBoom[1][5]	= ImageHW.GetBmp(R.drawable.board_0);	
		aaBmpBoardBoom[2][0]	= ImageHW.GetBmp(R.drawable.board_2);	
		aaBmpBoardBoom[2][1]	= ImageHW.GetBmp(R.drawable.board_2_boom_0);	
		aaBmpBoardBoom[2][2]	= ImageHW.GetBmp(R.drawable.board_2_boom_1);	
		aaBmpBoardBoom[2][3]	= ImageHW.GetBmp(R.drawable.board_2_boom_2);	
		aaBmpBoardBoom[2][4]	= ImageHW.GetBmp(R.drawable.board_2_boom_3);
		aaBmpBoardBoom[2][5]	= ImageHW.GetBmp(R.drawable.board_1);	
		aaBmpBoardBoom[3][0]	= ImageHW.GetBmp(R.drawable.board_3);	
		aaBmpBoardBoom[3][1]	= ImageHW.GetBmp(R.drawable.board_3_boom_0);	
		aaBmpBoardBoom[3][2]	= ImageHW.GetBmp(R.drawable.board_3_boom_1);	
		aaBmpBoardBoom[3][3]	= ImageHW.GetBmp(R.drawable.board_3_boom_2);	
		aaBmpBoardBoom[3][4]	= ImageHW.GetBmp(R.drawable.board_3_boom_3);
		aaBmpBoardBoom[3][5]	= ImageHW.GetBmp(R.drawable.board_2);
		
		// Ice follows the same layout as the board: two levels, and frame 5 of level 1 is the
		// level 0 ice.
		aaBmpIceBoom[0][0]	= ImageHW.GetBmp(R.drawable.ice_0);	
		aaBmpIceBoom[0][1]	= ImageHW.GetBmp(R.drawable.ice_0_boom_0);	
		aaBmpIceBoom[0][2]	= ImageHW.GetBmp(R.drawable.ice_0_boom_1);	
		aaBmpIceBoom[0][3]	= ImageHW.GetBmp(R.drawable.ice_0_boom_2);	
		aaBmpIceBoom[0][4]	= ImageHW.GetBmp(R.drawable.ice_0_boom_3);
		aaBmpIceBoom[0][5]	= null;
		aaBmpIceBoom[1][0]	= ImageHW.GetBmp(R.drawable.ice_1);	
		aaBmpIceBoom[1][1]	= ImageHW.GetBmp(R.drawable.ice_1_boom_0);	
		aaBmpIceBoom[1][2]	= ImageHW.GetBmp(R.drawable.ice_1_boom_1);	
		aaBmpIceBoom[1][3]	= ImageHW.GetBmp(R.drawable.ice_1_boom_2);	
		aaBmpIceBoom[1][4]	= ImageHW.GetBmp(R.drawable.ice_1_boom_3);
		aaBmpIceBoom[1][5]	= ImageHW.GetBmp(R.drawable.ice_0);
		
		// Rows follow the colour index: 0 to 5 are the plain colours and row 6 is the special gem.
		aaBmpGemBoom[0][0]	= ImageHW.GetBmp(R.drawable.gem_6);
		aaBmpGemBoom[0][1]	= ImageHW.GetBmp(R.drawable.gem_boom_6_1);
		aaBmpGemBoom[0][2]	= ImageHW.GetBmp(R.drawable.gem_boom_6_2);
		aaBmpGemBoom[0][3]	= ImageHW.GetBmp(R.drawable.gem_boom_6_3);
		aaBmpGemBoom[0][4]	= ImageHW.GetBmp(R.drawable.gem_boom_6_4);
		aaBmpGemBoom[0][5]	= ImageHW.GetBmp(R.drawable.gem_boom_6_5);
		aaBmpGemBoom[0][6]	= ImageHW.GetBmp(R.drawable.gem_boom_6_6);
		aaBmpGemBoom[1][0]	= ImageHW.GetBmp(R.drawable.gem_1);
		aaBmpGemBoom[1][1]	= ImageHW.GetBmp(R.drawable.gem_boom_1_1);
		aaBmpGemBoom[1][2]	= ImageHW.GetBmp(R.drawable.gem_boom_1_2);
		aaBmpGemBoom[1][3]	= ImageHW.GetBmp(R.drawable.gem_boom_1_3);
		aaBmpGemBoom[1][4]	= ImageHW.GetBmp(R.drawable.gem_boom_1_4);
		aaBmpGemBoom[1][5]	= ImageHW.GetBmp(R.drawable.gem_boom_1_5);
		aaBmpGemBoom[1][6]	= ImageHW.GetBmp(R.drawable.gem_boom_1_6);
		aaBmpGemBoom[2][0]	= ImageHW.GetBmp(R.drawable.gem_2);
		aaBmpGemBoom[2][1]	= ImageHW.GetBmp(R.drawable.gem_boom_2_1);
		aaBmpGemBoom[2][2]	= ImageHW.GetBmp(R.drawable.gem_boom_2_2);
		aaBmpGemBoom[2][3]	= ImageHW.GetBmp(R.drawable.gem_boom_2_3);
		aaBmpGemBoom[2][4]	= ImageHW.GetBmp(R.drawable.gem_boom_2_4);
		aaBmpGemBoom[2][5]	= ImageHW.GetBmp(R.drawable.gem_boom_2_5);
		aaBmpGemBoom[2][6]	= ImageHW.GetBmp(R.drawable.gem_boom_2_6);
		aaBmpGemBoom[3][0]	= ImageHW.GetBmp(R.drawable.gem_3);
		aaBmpGemBoom[3][1]	= ImageHW.GetBmp(R.drawable.gem_boom_3_1);
		aaBmpGemBoom[3][2]	= ImageHW.GetBmp(R.drawable.gem_boom_3_2);
		aaBmpGemBoom[3][3]	= ImageHW.GetBmp(R.drawable.gem_boom_3_3);
		aaBmpGemBoom[3][4]	= ImageHW.GetBmp(R.drawable.gem_boom_3_4);
		aaBmpGemBoom[3][5]	= ImageHW.GetBmp(R.drawable.gem_boom_3_5);
		aaBmpGemBoom[3][6]	= ImageHW.GetBmp(R.drawable.gem_boom_3_6);
		aaBmpGemBoom[4][0]	= ImageHW.GetBmp(R.drawable.gem_4);
		aaBmpGemBoom[4][1]	= ImageHW.GetBmp(R.drawable.gem_boom_4_1);
		aaBmpGemBoom[4][2]	= ImageHW.GetBmp(R.drawable.gem_boom_4_2);
		aaBmpGemBoom[4][3]	= ImageHW.GetBmp(R.drawable.gem_boom_4_3);
		aaBmpGemBoom[4][4]	= ImageHW.GetBmp(R.drawable.gem_boom_4_4);
		aaBmpGemBoom[4][5]	= ImageHW.GetBmp(R.drawable.gem_boom_4_5);
		aaBmpGemBoom[4][6]	= ImageHW.GetBmp(R.drawable.gem_boom_4_6);
		aaBmpGemBoom[5][0]	= ImageHW.GetBmp(R.drawable.gem_5);
		aaBmpGemBoom[5][1]	= ImageHW.GetBmp(R.drawable.gem_boom_5_1);
		aaBmpGemBoom[5][2]	= ImageHW.GetBmp(R.drawable.gem_boom_5_2);
		aaBmpGemBoom[5][3]	= ImageHW.GetBmp(R.drawable.gem_boom_5_3);
		aaBmpGemBoom[5][4]	= ImageHW.GetBmp(R.drawable.gem_boom_5_4);
		aaBmpGemBoom[5][5]	= ImageHW.GetBmp(R.drawable.gem_boom_5_5);
		aaBmpGemBoom[5][6]	= ImageHW.GetBmp(R.drawable.gem_boom_5_6);
		aaBmpGemBoom[6][0]	= ImageHW.GetBmp(R.drawable.gem_7);
		aaBmpGemBoom[6][1]	= ImageHW.GetBmp(R.drawable.gem_boom_7_1);
		aaBmpGemBoom[6][2]	= ImageHW.GetBmp(R.drawable.gem_boom_7_2);
		aaBmpGemBoom[6][3]	= ImageHW.GetBmp(R.drawable.gem_boom_7_3);
		aaBmpGemBoom[6][4]	= ImageHW.GetBmp(R.drawable.gem_boom_7_4);
		aaBmpGemBoom[6][5]	= ImageHW.GetBmp(R.drawable.gem_boom_7_5);
		aaBmpGemBoom[6][6]	= ImageHW.GetBmp(R.drawable.gem_boom_7_6);
		
		// Same colour order as aBmpReal, plus slot 6 for the special gem that GetGemBmp returns
		// for any value ending in 6 or more.
		aBmpGem[0]	= ImageHW.GetBmp(R.drawable.gem_6);
		aBmpGem[1]	= ImageHW.GetBmp(R.drawable.gem_1);
		aBmpGem[2]	= ImageHW.GetBmp(R.drawable.gem_2);
		aBmpGem[3]	= ImageHW.GetBmp(R.drawable.gem_3);
		aBmpGem[4]	= ImageHW.GetBmp(R.drawable.gem_4);
		aBmpGem[5]	= ImageHW.GetBmp(R.drawable.gem_5);
		aBmpGem[6]	= ImageHW.GetBmp(R.drawable.gem_7);
		
		// Frame 0 of rows 0 and 1 is the bright line image, followed by the burst frames.
		aaBmpBoom[0][0]		= ImageHW.GetBmp(R.drawable.e_l_00);
		aaBmpBoom[0][1]		= ImageHW.GetBmp(R.drawable.boom_0_0);
		aaBmpBoom[0][2]		= ImageHW.GetBmp(R.drawable.boom_0_1);
		aaBmpBoom[0][3]		= ImageHW.GetBmp(R.drawable.boom_0_2);
		aaBmpBoom[0][4]		= ImageHW.GetBmp(R.drawable.boom_0_3);
		aaBmpBoom[0][5]		= ImageHW.GetBmp(R.drawable.boom_0_4);
		aaBmpBoom[1][0]		= ImageHW.GetBmp(R.drawable.e_l_01);
		aaBmpBoom[1][1]		= ImageHW.GetBmp(R.drawable.boom_1_0);
		aaBmpBoom[1][2]		= ImageHW.GetBmp(R.drawable.boom_1_1);
		aaBmpBoom[1][3]		= ImageHW.GetBmp(R.drawable.boom_1_2);
		aaBmpBoom[1][4]		= ImageHW.GetBmp(R.drawable.boom_1_3);
		aaBmpBoom[1][5]		= ImageHW.GetBmp(R.drawable.boom_1_4);
		aaBmpBoom[2][0]		= ImageHW.GetBmp(R.drawable.boom_2_0);
		
		// The three effect overlays; overlay t also marks tier t+1 gems in the clear animations,
		// which index it as value/10-1.
		aBmpEff[0]	= ImageHW.GetBmp(R.drawable.e_00);
		aBmpEff[1]	= ImageHW.GetBmp(R.drawable.e_01);
		aBmpEff[2]	= ImageHW.GetBmp(R.drawable.e_02);
		//gems with effect overlay drawn on top
		for( int iEff=0;iEff<3;iEff++){
			for( int i=0;i<6;i++){
				// Overlay t on colour i lands in slot t*10+10+i; for example overlay 1 on colour 3
				// is slot 23, the slot GetGemBmp(23) computes. The overlay is drawn onto the
				// bitmap just loaded.
				aBmpGem[iEff*10+10+i]	= ImageHW.GetBmp(aBmpReal[i],true);
				ImageHW.DrawBmp(aBmpEff[iEff], aBmpGem[iEff*10+10+i], 0, 0);
			}
		}
		
		aBmpBoard[0]	= ImageHW.GetBmp( R.drawable.board_0);
		aBmpBoard[1]	= ImageHW.GetBmp( R.drawable.board_1);
		aBmpBoard[2]= ImageHW.GetBmp( R.drawable.board_2);
		aBmpBoard[3]	= ImageHW.GetBmp( R.drawable.board_3);
		
		aBmpIce[0]	= ImageHW.GetBmp(R.drawable.ice_0);
		aBmpIce[1]	= ImageHW.GetBmp(R.drawable.ice_1);
		if( modeLogo != 1){
			//move text frame
			for( int i=0;i<4;i++){
				// Four black, fake-bold copies of the move count, used as an outline.
				m_aTxtMoveFrame[i]	= new CUiText( 65, 0xff000000, 1);
				m_aTxtMoveFrame[i].m_pntShow.setFakeBoldText(true);
			}
			// The copies sit two pixels left and right and two pixels above and below the main
			// text at 84, 74, and m_txtMove is added after them.
			m_picMoveBack.Add(m_aTxtMoveFrame[0], 85-3,95-23);
			m_picMoveBack.Add(m_aTxtMoveFrame[1], 85-3,95-19);
			m_picMoveBack.Add(m_aTxtMoveFrame[2], 85+1,95-23);
			m_picMoveBack.Add(m_aTxtMoveFrame[3], 85+1,95-19);
			m_picMoveBack.Add(m_txtMove,84,95-21);
			m_txtMove.m_pntShow.setFakeBoldText(true);
		}
		
		
		///////////////////////////////////////////////
		///////////////////////////////////////////////
		Add(empBack,0,0);
		//////////////////////////
		//load data
		int iEff = 0;
		// The gem container is added right after the background and before the HUD pictures.
		Add(m_uibAllGem,0,0);
		// Layers are added one group at a time across the whole grid, not cell by cell: hole and
		// board first, then the drop placeholders, gems, clear lines, gem overlays and finally
		// ice, each group added after the one below it.
		for( int i=0;i<MY;i++){
			for( int i2=0;i2<MX;i2++){
				m_aaPicHole[i][i2] = new CUiPic(R.drawable.hole);
				m_uibAllGem.Add(m_aaPicHole[i][i2], i2*m_spaceGem,i*m_spaceGem);
				m_aaaEffGem[i][i2][iEff]	= new CUiEffect();
				m_uibAllGem.Add(m_aaaEffGem[i][i2][iEff], i2*m_spaceGem,i*m_spaceGem);
			}
		}
		for( int i=0;i<MY;i++){
			for( int i2=0;i2<MX;i2++){
				m_aaEffGemNew[i][i2]	= new CUiEffect();	// for falling fake gem!
				m_uibAllGem.Add(m_aaEffGemNew[i][i2], i2*m_spaceGem,i*m_spaceGem);
			}
		}
		iEff = 1;
		for( int i=0;i<MY;i++){
			for( int i2=0;i2<MX;i2++){
				m_aaaEffGem[i][i2][iEff]	= new CUiEffect();
				m_uibAllGem.Add(m_aaaEffGem[i][i2][iEff], i2*m_spaceGem,i*m_spaceGem);
			}
		}
		for( int i=0;i<MY;i++){
			for( int i2=0;i2<MX;i2++){
				m_aaEffGemDisAll[i][i2]	= new CUiEffect();
				m_uibAllGem.Add(m_aaEffGemDisAll[i][i2], i2*m_spaceGem,i*m_spaceGem);
			}
		}
		for( int i=0;i<MY;i++){
			for( int i2=0;i2<MX;i2++){
				m_aaaEffGem2[i][i2][iEff]	= new CUiEffect();
				m_uibAllGem.Add(m_aaaEffGem2[i][i2][iEff], i2*m_spaceGem,i*m_spaceGem);
			}
		}
		iEff = 2;
		for( int i=0;i<MY;i++){
			for( int i2=0;i2<MX;i2++){
				m_aaaEffGem[i][i2][iEff]	= new CUiEffect();
				m_uibAllGem.Add(m_aaaEffGem[i][i2][iEff], i2*m_spaceGem,i*m_spaceGem);
			}
		}
		
		//others
		for( int i=0;i<10;i++){
			// Shared effects sit at the grid origin, so every call that uses them passes cell
			// positions as x*90, y*90.
			m_aEffGemGrow[i]	= new CUiEffect();
			m_uibAllGem.Add(m_aEffGemGrow[i], 0,0);
		}
		
		// HUD, hint and title only exist in a normal game.
		if( modeLogo != 1 ){
			//change hint bmp
			aBmpChange[0]	= ImageHW.GetBmp(R.drawable.change0);	
			aBmpChange[1]	= ImageHW.GetBmp(R.drawable.change1);
			m_uibAllGem.Add(m_effChange, 0,0);
		
			//data
			m_anTitle[0]	= R.drawable.pic_area1s;
			// Title pictures for the six values of CGV.sysData.an[9].
			m_anTitle[1]	= R.drawable.pic_area2s;
			m_anTitle[2]	= R.drawable.pic_area3s;
			m_anTitle[3]	= R.drawable.pic_area4s;
			m_anTitle[4]	= R.drawable.pic_area5s;
			m_anTitle[5]	= R.drawable.pic_area6s;
			
			m_picTitle.Add(m_picTitleArea, 75-87,64-77);
	    	m_picTitle.Add(m_txtTitle, 227-2, 70-1);
			Add(m_picTitle, 480-308,70-65);
			Add(m_picMoveBack,20-17,83-78);
			Add(btnPre,550,5);
			Add(m_effEnd,0,0);
			/////////////////////////////////
		}
		
		// A logo board is generated as soon as it is built.
		if( modeLogo == 1){
			SetData();
		}
	}

	
	/**
	 * Generates the level for m_lvNow, or a random logo board, centres the grid, copies the board
	 * into m_aaaData, queues the opening drop, stores snapshot 0 and refreshes the move counter.
	 * m_flagNext is left at Start, so the next UpdateFlag begins play.
	 */
	public void SetData(){
		// m_flagMain 0 makes OnMessage ignore input until the Start state has been entered.
		m_flagMain		= 0;
		m_flagNext		= m_ms_flagStart;
		m_uibAllGem.m_isShow = true;
		m_effEnd.m_isShow	= false;
		
		int addMove = 0;
		//isInit
		if(modeLogo != 1){
			int cntTrySet = 0;
			boolean isNeedReSetData = true;
			int w = MX;
			int h = MY;
			int cntColor = 6;
			int lvBoard = 0;
			int lvIce = 0;
			int nSpecialChange = 0;
			while(isNeedReSetData ){
				isNeedReSetData = false;
				// The seed depends only on level, mode and attempt: level 7 in mode 2 on the first
				// attempt gives 7+20000 = 20007, so m_cData.Rand draws the same board sizes every
				// time that level is played.
				m_cData.SetRandSeed(m_lvNow+10000*CGV.sysData.an[9]+100000*cntTrySet);
				// Each value of an[9] sets the board size, number of special cells, board and ice
				// levels, colour count and move adjustment; any value above 4 uses the last set.
				switch (CGV.sysData.an[9]) {
				case 0:
					// Mode 0 uses fixed small boards: levels 0 to 4 are 4 by 4, 5 to 9 are 4 by 5,
					// 10 to 29 are 5 by 5, and from 30 on 5 by 6.
					if( m_lvNow < 10){
						w = 4;
						if( m_lvNow < 5){
							h = 4;
						}else{
							h = 5;
						}
					}else{
						w = 5;
						if( m_lvNow < 30){
							h = 5;
						}else{
							h = 6;
						}
					}
					// Integer division: a 4 by 4 board gets 16/9 = 1 special cell and a 5 by 6
					// board gets 30/9 = 3.
					nSpecialChange	= w*h/9;
					lvBoard	= 1;
					lvIce	= 0;
					cntColor	= 4;
					addMove = 2;
					break;
				case 1:
					// Size is MX-3 plus a seeded random term, so a level's board size repeats
					// across plays.
					w =  MX -3 +m_cData.Rand(2);
					h =  MY -4 +m_cData.Rand(3);
					nSpecialChange	= w*h/9+m_cData.Rand(2);
					lvBoard	= 0 +1+ CGV.Rand(1);
					lvIce	= 0 + CGV.Rand(2);
					cntColor	= 5;
					addMove = 1;
					break;
				case 2:
					w =  MX -3 +m_cData.Rand(3);
					h =  MY -3 +m_cData.Rand(3);
					nSpecialChange	= w*h/9+m_cData.Rand(2);
					lvBoard	= 0 +1+ CGV.Rand(2);
					lvIce	= 0 + CGV.Rand(2);
					cntColor	= 5;
					addMove = 0;
					break;
				case 3:
					w =  MX -3 +m_cData.Rand(3);
					h =  MY -3 +m_cData.Rand(3);
					nSpecialChange	= w*h/9;
					lvBoard	= 0 +2+ CGV.Rand(2);
					lvIce	= 0 +1 + CGV.Rand(2);
					cntColor	= 6;
					addMove = -1;
					break;
				case 4:
					w =  MX -3 +m_cData.Rand(4);
					h =  MY -5 +m_cData.Rand(6);
					nSpecialChange	= w*h/9;
					lvBoard	= 0 +2+ CGV.Rand(3);
					lvIce	= 0 +2+ CGV.Rand(1);
					cntColor	= 6;
					addMove = -2;
					break;
				case 5:
				default:
					w =  MX -3 +m_cData.Rand(4);
					h =  MY -5 +m_cData.Rand(6);
					nSpecialChange	= w*h/9;
					lvBoard	= 0 +1+ CGV.Rand(4);
					lvIce	= 0 +1+ CGV.Rand(2);
					cntColor	= 4+ m_cData.Rand( 3);
					addMove = -2;
					break;
				}
				// GetData fills wFinal, hFinal, aaaData, cntMoveFinal and cntColorFinal, which the
				// rest of SetData reads.
				m_cData.GetData(w, h,nSpecialChange,cntColor,lvBoard,lvIce);
				cntTrySet++;
			}
		}else{
			m_cData.SetRandSeed(CGV.Rand_sys(9999));
			m_cData.GetLogoData(MX-1, MY-6, 6);
		}
		//check move
		if( addMove >= 0){
			// A non-negative adjustment adds moves; logo boards keep 0, so their budget is
			// unchanged.
			m_cData.cntMoveFinal	+= addMove;
		}else{
			// Negative adjustments first cut a tenth plus one: 25 moves becomes 25-(2+1) = 22, and
			// only when cntColorFinal is 20 or more is addMove also applied, giving 20 for addMove
			// -2.
			m_cData.cntMoveFinal	-= m_cData.cntMoveFinal/10 +1;
			if( m_cData.cntColorFinal >= 20 )
				m_cData.cntMoveFinal	+= addMove;
		}
		
		//gem bmp index
		for( int i=0;i<m_aIdxBmpGem.length;i++){
			// Identity colour map, reset for every level.
			m_aIdxBmpGem[i]	= i;
		}
		// Centring: a 5 wide, 6 high board gives x0 = (8-5)*90/2 = 135 and y0 = (11-6)*90/2+120 =
		// 345, which leaves 120 pixels above the grid for the HUD.
		int x0	= (MX - m_cData.wFinal)*m_spaceGem/2;
		int y0	= (MY-m_cData.hFinal)*m_spaceGem/2+120;
		ptHoleLT.set(x0,y0);
		// The logo board keeps its horizontal centring but sits at the top of its view.
		if( modeLogo == 1 ){
			SetChildPos(m_uibAllGem,ptHoleLT.x, 0);
		}else{
			SetChildPos(m_uibAllGem,ptHoleLT.x,ptHoleLT.y);
		}
		
		// Only the level area is copied; cells outside it keep whatever the arrays held before and
		// are hidden below.
		for( int y=0;y<m_cData.hFinal;y++){
			for( int x=0;x<m_cData.wFinal;x++){
				m_aaaData[y][x][0]	= m_cData.aaaData[y][x][0];
				m_aaaData[y][x][1]	= m_cData.aaaData[y][x][1];
				m_aaaData[y][x][2]	= m_cData.aaaData[y][x][2];
			}
		}
		
		CGV.UpdateTime();
		
		//reset effect
		for( int i=0;i<10;i++){
			m_aEffGemGrow[i].m_isShow	= false;
		}
		
		// The Start state lasts hFinal*150 ms, because UpdateFlag keeps this m_timeFlag when it
		// enters Start; for 6 rows that is 900 ms.
		int timeDown	= 150;
		m_timeFlag	= m_cData.hFinal*timeDown;
		for( int y=0;y<MY;y++){
			for( int x=0;x<MX;x++){
				m_aaEffGemNew[y][x].m_isShow	= false;
				m_aaEffGemDisAll[y][x].m_isShow	= false;
				m_aaaEffGem2[y][x][1].m_isShow	= false;
				// Cells outside the level or with a negative gem layer get no hole, which makes
				// them look absent.
				if( x<m_cData.wFinal && y<m_cData.hFinal && m_aaaData[y][x][1] >= 0){
					m_aaPicHole[y][x].m_isShow	= true;
				}else{
					m_aaPicHole[y][x].m_isShow	= false;
				}
				
				// Board layer animated over the whole Start time.
				if( x<m_cData.wFinal && y<m_cData.hFinal && m_aaaData[y][x][0] >= 0){
					m_aaaEffGem[y][x][0].SetMove2( 2, 0, m_timeFlag, 
							aBmpBoard[m_aaaData[y][x][0]], 0, 0, 0, 0,
							0, 255, 0, 0, 
							1, 1, 1, 1); 
				}else{
					m_aaaEffGem[y][x][0].m_isShow	= false;
				}
				
				// Opening drop: the row y gem steps from the slot above the grid into the top row
				// on the placeholder layer, then the real gem falls y rows. With 6 rows and y = 2,
				// the step runs 600–750 ms and the fall 750–1050 ms; every row lands at
				// 150*(hFinal+1) ms, and lower rows start earlier.
				if( x<m_cData.wFinal && y<m_cData.hFinal && m_aaaData[y][x][1] >= 0){
					if( y>0){
						m_aaEffGemNew[y][x].SetMove2( 0, timeDown*(m_cData.hFinal+1-y-1), timeDown, 
								GetGemBmp(x, y), 0, (-y-1)*m_spaceGem, 0, -y*m_spaceGem,
								0, 255, 0, 0, 
								1, 1, 1, 1); 
						m_aaaEffGem[y][x][1].SetMove1(2, timeDown*(m_cData.hFinal+1-y), timeDown*(y), 
								GetGemBmp(x, y), 0, -y*m_spaceGem,
								0, 0); 
					}else{
						// Row 0 has nothing to fall through, so its own gem layer does the one-row
						// step in place of the placeholder.
						m_aaaEffGem[y][x][1].SetMove2( 2, timeDown*(m_cData.hFinal+1-y-1), timeDown, 
								GetGemBmp(x, y), 0, (-y-1)*m_spaceGem, 0, -y*m_spaceGem,
								0, 255, 0, 0, 
								1, 1, 1, 1); 
					}
				}else{
					m_aaaEffGem[y][x][1].m_isShow	= false;
				}
				
				// Ice layer shown over the whole Start time, above the gem.
				if( x<m_cData.wFinal && y<m_cData.hFinal && m_aaaData[y][x][2] >= 0){
					m_aaaEffGem[y][x][2].SetMove2( 2, 0, m_timeFlag, 
							aBmpIce[m_aaaData[y][x][2]], 0, 0, 0, 0,
							0, 255, 0, 0, 
							1, 1, 1, 1); 
				}else{
					m_aaaEffGem[y][x][2].m_isShow	= false;
				}
			}
		}
		
		m_nowMove		= 0;
		// Snapshot 0 is the opening board that LoadData(0) restores after a game over.
		SaveData();
		m_ptGemMove.set( -1, -1);
		m_ptGemMoveDst.set( -1, -1);

		UpdateMoves();

		m_timeEffectEnd	= 0;
	}
	/**
	 * Decodes a gem value: last digit is colour (6 means special) and tens give the overlay tier.
	 * 23 gives slot m_aIdxBmpGem[3]+20 = 23 (overlay 1 on colour 3), and any value ending in 6 to
	 * 9 gives the special gem; a negative value returns null.
	 */
	public Bitmap GetGemBmp( int gem ){
		if( gem < 0)
			return null;
		if( gem % 10 >= 6 ){
			return aBmpGem[6];
		}
		return aBmpGem[m_aIdxBmpGem[gem%10]+gem/10*10];
	}
	/**
	 * Bitmap for the gem currently shown at column x, row y.
	 */
	public Bitmap GetGemBmp( int x, int y){
		return GetGemBmp(m_aaaData[y][x][1]);
	}
	/**
	 * Stores m_aaaData into snapshot m_nowMove. It runs for the opening board and each settled
	 * board, so slot k is the board after k moves; snapshots stop at move 99.
	 */
	public void SaveData(){
		if( modeLogo == 1 ) return;
		if( m_nowMove >= 99  ) return;
		for(int y=0;y<m_cData.hFinal;y++){
			for(int x=0;x<m_cData.wFinal;x++){
				m_aaaaSaveData[m_nowMove][y][x][0]	= m_aaaData[y][x][0];
				m_aaaaSaveData[m_nowMove][y][x][1]	= m_aaaData[y][x][1];
				m_aaaaSaveData[m_nowMove][y][x][2]	= m_aaaData[y][x][2];
			}
		}
		// Undo is greyed out (flag 2) at move 0.
		btnPre.SetFlag( (m_nowMove<=0?2:0));
	}
	/**
	 * Rebuilds all three layers of every cell from m_aaaData with a plain 100 ms draw and hides
	 * every transient overlay; used after an undo replaces the board without animation.
	 */
	public void UpdateGem(){
		//reset effect
		for( int i=0;i<10;i++){
			m_aEffGemGrow[i].m_isShow	= false;
		}
		for( int y=0;y<MY;y++){
			for( int x=0;x<MX;x++){
				m_aaEffGemNew[y][x].m_isShow	= false;
				m_aaEffGemDisAll[y][x].m_isShow	= false;
				m_aaaEffGem2[y][x][1].m_isShow	= false;
				if( x<m_cData.wFinal && y<m_cData.hFinal && m_aaaData[y][x][0] >= 0){
					m_aaaEffGem[y][x][0].SetMove1( 1, 0, 100, 
							aBmpBoard[m_aaaData[y][x][0]], 0, 0, 0, 0 ); 
				}else{
					m_aaaEffGem[y][x][0].m_isShow	= false;
				}
				
				if( x<m_cData.wFinal && y<m_cData.hFinal && m_aaaData[y][x][1] >= 0){
					m_aaaEffGem[y][x][1].SetMove1( 1, 0, 100, 
							GetGemBmp(x, y), 0, 0, 0, 0 ); 
				}else{
					m_aaaEffGem[y][x][1].m_isShow	= false;
				}
				
				if( x<m_cData.wFinal && y<m_cData.hFinal && m_aaaData[y][x][2] >= 0){
					m_aaaEffGem[y][x][2].SetMove1( 1, 0, 100, 
							aBmpIce[m_aaaData[y][x][2]], 0, 0, 0, 0 ); 
				}else{
					m_aaaEffGem[y][x][2].m_isShow	= false;
				}
			}
		}
	}
	/**
	 * Restores snapshot idx into both board copies and sets the move count to idx. From move 3,
	 * undo loads snapshot 2, the board before the third move, and gives that move back.
	 */
	public void LoadData( int idx){
		if( modeLogo == 1 ) return;

		// Snapshots only exist up to the current move, so idx must not exceed the last saved move.
		m_nowMove	= idx;
		for(int y=0;y<m_cData.hFinal;y++){
			for(int x=0;x<m_cData.wFinal;x++){
				m_aaaData[y][x][0]	= m_aaaaSaveData[idx][y][x][0];
				m_aaaData[y][x][1]	= m_aaaaSaveData[idx][y][x][1];
				m_aaaData[y][x][2]	= m_aaaaSaveData[idx][y][x][2];
				// The rule copy is restored too, otherwise CheckMove and the finish test would
				// still see the undone board.
				m_cData.aaaData[y][x][0]	= m_aaaaSaveData[idx][y][x][0];
				m_cData.aaaData[y][x][1]	= m_aaaaSaveData[idx][y][x][1];
				m_cData.aaaData[y][x][2]	= m_aaaaSaveData[idx][y][x][2];
				m_aaEffGemDisAll[y][x].m_isShow	= false;
				m_aaEffGemNew[y][x].m_isShow	= false;
			}
		}
		UpdateGem();
		
		m_effEnd.m_isShow	= false;
		btnPre.SetFlag( (m_nowMove<=0?2:0));
		// Forces GameRun to be entered again, which re-runs the finish check and the hint search
		// on the restored board.
		m_flagMain	= -1;
		m_flagNext	= m_ms_flagGameRun;
		UpdateMoves();
	}
	/**
	 * Runs a state's entry actions once, when m_flagNext differs from m_flagMain. Every branch
	 * sets m_timeFlag, which then restarts the flag timer so Timer can end the state.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			//action with new flag
			m_effChange.m_isShow	= false;
			switch (m_flagMain) {
			case m_ms_flagStart :
				break;
			case m_ms_flagGameRun:
				// CheckFinish may switch m_flagNext to win or game over, and the move search runs
				// only if it left GameRun in place.
				m_timeFlag	= 100;
				CheckFinish();
				if( m_flagNext == m_ms_flagGameRun){
					// CheckMove returns a negative value when no swap is possible; otherwise it
					// packs two cells as x0 + 100*y0 + 10000*x1 + 1000000*y1.
					int n = m_cData.CheckMove();
					if( n < 0){
						m_flagNext	= m_ms_flagNoMove;
						flagNoMove++;
					}else{
						flagNoMove	= 0;
						// Example: 3020402 unpacks to x0 = 2, y0 = 4, x1 = 2, y1 = 3, a vertical
						// pair, so hint bitmap 0 is used.
						int x0	= n%100;
						int y0	= n/100%100;
						int x1	= n/10000%100;
						int y1	= n/1000000%100;
						if( modeLogo != 1){
							//hint for a possible move
							if( x0	== x1){
								// The hint is anchored on the first cell of the pair and does not
								// move.
								m_effChange.SetFlash(1, 4000, 900000000, aBmpChange[0], 900000.0f, x0*m_spaceGem, y0*m_spaceGem
										, m_spaceGem*x0, m_spaceGem*y0, 
										0, 255, 0, 0, 
										1, 1, 1, 1);
							}else{
								m_effChange.SetFlash(1, 4000, 900000000, aBmpChange[1], 900000.0f, x0*m_spaceGem, y0*m_spaceGem
										, m_spaceGem*x0, m_spaceGem*y0, 
										0, 255, 0, 0, 
										1, 1, 1, 1);
							}
						}else{
							//auto play
							m_timeFlag	= 500;
							//swap
							m_ptGemMoveDst.x	= x1;
							m_ptGemMoveDst.y	= y1;
							m_ptGemMove.x		= x0;
							m_ptGemMove.y		= y0;
							// Logo play animates the suggested swap here, and Timer applies it
							// when these 500 ms end. A special gem or a gem with an overlay tier
							// stays put while only its partner slides onto it.
							if( m_aaaData[y0][x0][1] == 6 ||  m_aaaData[y0][x0][1]  >= 10){
								m_aaaEffGem[y0][x0][1].SetMove1(1, 0, m_timeFlag, 
										GetGemBmp(m_aaaData[y0][x0][1]), 0, 0, 0, 0 ); 
							}else{
								m_aaaEffGem[y0][x0][1].SetMove1(1, 0, m_timeFlag, 
										GetGemBmp(m_aaaData[y0][x0][1]), 0, 0, (x1-x0)*m_spaceGem, (y1-y0)*m_spaceGem ); 
							}
							m_aaaEffGem[y1][x1][1].SetMove1(1, 0, m_timeFlag, 
									GetGemBmp(m_aaaData[y1][x1][1]), 0, 0, (x0-x1)*m_spaceGem, (y0-y1)*m_spaceGem ); 
						}
					}
				}
				break;
			case m_ms_flagGemMove:
				// Bounce-back for a drag that did not make a swap: both gems start at each other's
				// cell and return to their own over 300 ms. Clearing the pointers stops OnPaint
				// from drawing them as dragged.
				m_timeFlag	= 300;
				m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(1, 0, m_timeFlag, 
						GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), (m_ptGemMoveDst.x-m_ptGemMove.x)*m_spaceGem, (m_ptGemMoveDst.y-m_ptGemMove.y)*m_spaceGem, 
						0, 0 ); 
				m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].SetMove1(1, 0, m_timeFlag, 
						GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), (m_ptGemMove.x-m_ptGemMoveDst.x)*m_spaceGem, (m_ptGemMove.y-m_ptGemMoveDst.y)*m_spaceGem, 
						0, 0 ); 
				m_ptGemMove.set( -1, -1);
				m_ptGemMoveDst.set( -1, -1);
				break;
			case m_ms_flagNoMove:
			{
				//no move left: mark a random cell with board
				int x	= CGV.Rand(m_cData.wFinal);
				int y	= CGV.Rand(m_cData.hFinal);
				m_timeFlag	= 1000;
				// The random cell is advanced row by row, wrapping to the top, until a cell with a
				// board is found, so the level must still have at least one board cell.
				if( modeLogo != 1){
					//change pos						
					while( m_aaaData[y][x][0] < 0){
						if( x+1>=m_cData.wFinal){
							x=0;
							if( y+1 >=m_cData.hFinal){
								y=0;
							}else{
								y++;
							}
						}else{
							x++;
						}
					}
					// Both copies get the same offset added to the gem value, so the next
					// CheckGemNormal sees the change.
					m_cData.aaaData[y][x][1]	+= 40000000;
					m_aaaData[y][x][1]	+= 40000000;
					// Centre of the marker: for a 5 wide grid cx = 4*90/2-180 = 0.
					int cx = (m_cData.wFinal-1)*m_spaceGem/2-m_spaceGem*2;
					int cy = (m_cData.hFinal-1)*m_spaceGem/2-m_spaceGem*2;
					// With m_timeFlag 1000 the four steps run at 0–111, 111–333, 333–666 and
					// 666–999 ms. The third step moves the marker from the centre to the chosen
					// cell, and the fourth holds it there.
					if( flagNoMove <= 2){
						m_aEffGemGrow[0].SetFlash(0, 0, 1*m_timeFlag/3/3, 
								bmpNoMove, 0.5f, 
								cx, cy, cx, cy, 0, 255, 0, 0, 5, 5, 5, 5);
						m_aEffGemGrow[1].SetFlash(0, 1*m_timeFlag/3/3, 1*m_timeFlag/3*2/3, bmpNoMove, 1f, cx, cy, cx, cy, 255, 128, 0, 0, 5, 5, 5, 5);
						m_aEffGemGrow[2].SetMove2( 0, 1*m_timeFlag/3, 1*m_timeFlag/3, bmpNoMove, 
								cx,cy,x*m_spaceGem, y*m_spaceGem,
								255, 255, 0, 0, 5, 5, 1f, 1f);
						m_aEffGemGrow[3].SetMove2( 0, 2*m_timeFlag/3, 1*m_timeFlag/3, bmpNoMove, 
								x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem,
								255, 0, 0, 0, 1f, 1f, 1f, 1f);
					}else{
						m_timeFlag	= 100;
					}
				}else{ ///logo
					m_cData.aaaData[y][x][1]	+= 40000000;
					m_aaaData[y][x][1]	+= 40000000;
					int cx = (m_cData.wFinal-1)*m_spaceGem/2-m_spaceGem*2;
					int cy = (m_cData.hFinal-1)*m_spaceGem/2-m_spaceGem*2;
					if( flagNoMove <= 2){
						m_aEffGemGrow[0].SetFlash(0, 0, 1*m_timeFlag/3/3, 
								bmpNoMove, 0.5f, 
								cx, cy, cx, cy, 0, 255, 0, 0, 5, 5, 5, 5);
						m_aEffGemGrow[1].SetFlash(0, 1*m_timeFlag/3/3, 1*m_timeFlag/3*2/3, bmpNoMove, 1f, cx, cy, cx, cy, 255, 128, 0, 0, 5, 5, 5, 5);
						m_aEffGemGrow[2].SetMove2( 0, 1*m_timeFlag/3, 1*m_timeFlag/3, bmpNoMove, 
								cx,cy,x*m_spaceGem, y*m_spaceGem,
								255, 255, 0, 0, 5, 5, 1f, 1f);
						m_aEffGemGrow[3].SetMove2( 0, 2*m_timeFlag/3, 1*m_timeFlag/3, bmpNoMove, 
								x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem,
								255, 0, 0, 0, 1f, 1f, 1f, 1f);
					}else{
						m_timeFlag	= 100;
					}
				} ////end logo
				break;
			}
			case m_ms_flagGemSwap:
			{
				//special gem swap
				m_timeFlag	= 500;
				// The destination cell carries all the swap animations; the source only gets its
				// new gem drawn after m_timeFlag.
				int y1		= m_ptGemMoveDst.y;
				int x1		= m_ptGemMoveDst.x;
				 
				// Generic start: the destination gem stays in place while the source's colour
				// slides from the destination to the source.
				m_aEffGemGrow[0].SetMove2( 1, 0, m_timeFlag, 
						GetGemBmp(m_aaaData[y1][x1][1]), x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem, 
						255, 255, 0, 0, 
						1, 1, 1, 1);
				m_aEffGemGrow[1].SetMove2( 0, 0, m_timeFlag, 
						GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10), x1*m_spaceGem, y1*m_spaceGem, m_ptGemMove.x*m_spaceGem, m_ptGemMove.y*m_spaceGem, 
						255, 255, 0, 0, 
						1, 1, 1, 1);
				// The destination's old value is kept to tell which side held the special gem.
				int ids	= m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1];
				m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
				m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
				// The destination takes the encoded type, and the source keeps only its colour
				// digit; the branches below overwrite both for special swaps.
				m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10;		
				m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
				//update show
				m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(2, m_timeFlag, 100, 
						GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10), 0, 0, 0, 0);
				m_aaaEffGem2[m_ptGemMove.y][m_ptGemMove.x][1].m_isShow	= false;
				m_aaaEffGem[y1][x1][1].m_isShow	= false;
				m_aaaEffGem2[y1][x1][1].m_isShow	= false;
				// Two special gems: the destination keeps 1066 and the source becomes a plain
				// special gem, 6.
				if( m_flagParam == 1066){
					m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
					m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
					m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = 6;		
					m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = 6;
					m_aEffGemGrow[2].SetMove2( 1, 0, m_timeFlag, 
							aBmpGemS[6], x1*m_spaceGem-m_spaceGem/2, y1*m_spaceGem-m_spaceGem/2, x1*m_spaceGem, y1*m_spaceGem, 
							255, 255, 0, 0, 
							2, 2, 1, 1);
				}else if( m_flagParam%10 == 6 ){
					// One special gem: type 1000+6+10*v, so swapping a special with 23 gives 1236.
					// The destination keeps 1236, and the source gets 1236/10%10 = 3, plain colour
					// 3.
					m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
					m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
					m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = (m_flagParam/10)%10;		
					m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = (m_flagParam/10)%10;
					m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(2, m_timeFlag, 100, 
							GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10), 0, 0, 0, 0);
					// If the destination held the special gem, it stays there and the coloured gem
					// slides to the source; otherwise the two roles are animated the other way
					// round.
					if( ids%10 == 6 ){
						m_aEffGemGrow[0].SetMove1(1, 0, m_timeFlag, GetGemBmp(6), 
								x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem);
						m_aEffGemGrow[1].SetMove1(1, 0, m_timeFlag, GetGemBmp(m_flagParam/10%10), 
								x1*m_spaceGem, y1*m_spaceGem, m_ptGemMove.x*m_spaceGem, m_ptGemMove.y*m_spaceGem);
						//to src
						m_aEffGemGrow[2].SetMove2( 1, 0, m_timeFlag, 
								aBmpGemS[(m_flagParam/10)%10], x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem, 
								0, 255, 0, 0, 
								1, 1, 1, 1);
						// 1236%1000 = 236, above 100, so the gem had an overlay and
						// aBmpEff[236/100-1] = aBmpEff[1] is shown; a plain partner such as 1036
						// gives 36 and no overlay.
						if( m_flagParam%1000 > 100)
							m_aEffGemGrow[3].SetMove1(1, 0, m_timeFlag, aBmpEff[m_flagParam%1000/100-1], 
									x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem);
					}else{
						m_aEffGemGrow[1].SetMove1(1, 0, m_timeFlag, GetGemBmp(6), 
								x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem);
						m_aEffGemGrow[0].SetMove1(1, 0, m_timeFlag, GetGemBmp(m_flagParam/10%10), 
								x1*m_spaceGem, y1*m_spaceGem, m_ptGemMove.x*m_spaceGem, m_ptGemMove.y*m_spaceGem);
						//to src
						m_aEffGemGrow[2].SetMove2( 1, 0, m_timeFlag, 
								aBmpGemS[(m_flagParam/10)%10], x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem, 
								0, 255, 0, 0, 
								1, 1, 1, 1);
						if( m_flagParam%1000 > 100)
							m_aEffGemGrow[3].SetMove2(1, 0, m_timeFlag, aBmpEff[m_flagParam%1000/100-1], 
									x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem, 
									0, 255, 0, 0, 
									1, 1, 1, 1);
					}
				}else{
					// Two overlay gems a and b give type a*100+b. For 12 and 21 this is 1221, so
					// 1221/1000 = 1 is the tier of a and 1221/10%10 = 2 is the tier of b.
					if( m_flagParam > 100){
						m_aaaEffGem[y1][x1][1].SetMove1(1, 0, m_timeFlag, GetGemBmp(m_aaaData[y1][x1][1]%10), 
								0, 0, 0, 0);
						// Both tiers at most 2 shows a cross from both line overlays; %100/10 is
						// again b's tier, and it picks which of the two grows out from the cell.
						if( m_flagParam/1000 <= 2 && m_flagParam/10%10 <= 2){
							if( m_flagParam%100/10 == 1 ){
								m_aEffGemGrow[2].SetMove2(2, 0, m_timeFlag, 
										aBmpEff[0], x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem, 
										255, 255, 0, 0, 
										1f, 1f, 1f, 1f);
								m_aEffGemGrow[3].SetMove2( 2, 0, m_timeFlag, 
										aBmpEff[1], x1*m_spaceGem-m_spaceGem/2, y1*m_spaceGem-m_spaceGem/2, x1*m_spaceGem, y1*m_spaceGem, 
										0, 255, 0, 0, 
										2f, 2f, 1f, 1f);
							}else{
								m_aEffGemGrow[2].SetMove2(2, 0, m_timeFlag, 
										aBmpEff[0], x1*m_spaceGem-m_spaceGem/2, y1*m_spaceGem-m_spaceGem/2, x1*m_spaceGem, y1*m_spaceGem, 
										0, 255, 0, 0, 
										2f, 2f, 1f, 1f);
								m_aEffGemGrow[3].SetMove2(2, 0, m_timeFlag, 
										aBmpEff[1], x1*m_spaceGem, y1*m_spaceGem, x1*m_spaceGem, y1*m_spaceGem, 
										255, 255, 0, 0, 
										1f, 1f, 1f, 1f);
							}
						}else if( m_flagParam/1000 == 3 && m_flagParam/10%10 == 3){
							// Two tier 3 gems grow the tier 3 overlay from one cell to a 3 by 3
							// area centred on it.
							m_aEffGemGrow[2].SetMove2( 2, 0, m_timeFlag, 
									aBmpEff[2], x1*m_spaceGem, y1*m_spaceGem, (x1-1)*m_spaceGem, (y1-1)*m_spaceGem, 
									255, 255, 0, 0, 
									1f, 1f, 3f, 3f);
						}else if( m_flagParam/1000 == 1 || m_flagParam/10%10 == 1){
							if( m_flagParam/1000 == 1 ){
								m_aEffGemGrow[2].SetMove2( 2, 0, m_timeFlag, 
										aBmpEff[0], x1*m_spaceGem+m_spaceGem/2, y1*m_spaceGem+m_spaceGem/2, 
										(x1-1)*m_spaceGem, (y1-1)*m_spaceGem, 
										0, 255, 0, 0, 
										0f, 0f, 3f, 3f);
							}else{
								m_aEffGemGrow[2].SetMove2( 2, 0, m_timeFlag, 
										aBmpEff[0], x1*m_spaceGem+m_spaceGem/2, y1*m_spaceGem+m_spaceGem/2, 
										(x1-1)*m_spaceGem, (y1-1)*m_spaceGem, 
										0, 255, 0, 0, 
										0f, 0f, 3f, 3f);
							}
						}else if( m_flagParam/1000 == 2 || m_flagParam/10%10 == 2){
							if( m_flagParam/1000 == 2 ){
								m_aEffGemGrow[2].SetMove2( 2, 0, m_timeFlag, 
										aBmpEff[1], x1*m_spaceGem+m_spaceGem/2, y1*m_spaceGem+m_spaceGem/2, 
										(x1-1)*m_spaceGem, (y1-1)*m_spaceGem, 
										0, 255, 0, 0, 
										0f, 0f, 3f, 3f);
							}else{
								m_aEffGemGrow[2].SetMove2( 2, 0, m_timeFlag, 
										aBmpEff[1], x1*m_spaceGem+m_spaceGem/2, y1*m_spaceGem+m_spaceGem/2, 
										(x1-1)*m_spaceGem, (y1-1)*m_spaceGem, 
										0, 255, 0, 0, 
										0f, 0f, 3f, 3f);
							}
						}
					}
				}

				m_ptGemMove.set( -1, -1);
				m_ptGemMoveDst.set( -1, -1);
				break;
			}
			case m_ms_flagCheckGem:
				m_timeFlag	= 100;

				break;
			case m_ms_flagDisappear:
			{
				// One clear wave per entry, numbered by m_flagDisGem. The first pass shows the
				// blasts of effect and special gems removed in the previous wave, and the second
				// pass breaks ice and board and dissolves this wave's gems.
				m_timeFlag	= 100;
				//disappear
				int flagMove	= 500;
				// All shared effects are freed first, because each blast below reuses slots 0 to
				// 3.
				for(int i=0;i<10;i++){
					m_aEffGemGrow[i].m_isShow	= false;
				}
				boolean isBoomEff	= false;
				for( int y=0;y<m_cData.hFinal;y++){
					for( int x=0;x<m_cData.wFinal;x++){					//with eff
						// An effect entry fires one wave after its own gem dissolves ([2]+1 ==
						// wave), and only if it carries a tier, is a plain special gem, or is a
						// combo above 1000.
						if( m_cData.aaaDisEffSet[y][x][0] >= 0 && m_cData.aaaDisEffSet[y][x][2] >= 0
								&& m_cData.aaaDisEffSet[y][x][2]+1 == m_flagDisGem
								&& ( m_cData.aaaDisEffSet[y][x][0]/10 > 0 || m_cData.aaaDisEffSet[y][x][0] == 6)){
							//gem dismiss
							m_aaaEffGem[y][x][1].m_isShow	= false;
							m_aaaEffGem2[y][x][1].m_isShow	= false;
							isBoomEff	= true;
							// Any blast makes this wave last at least 500 ms.
							if(m_timeFlag < flagMove){
								m_timeFlag	= flagMove;
							}
							// A special gem with no partner colour in [1] clears by colour, and
							// the colour is the value divided by 10.
							if( m_cData.aaaDisEffSet[y][x][0] % 10 == 6 && m_cData.aaaDisEffSet[y][x][1] == -1){
								int nColor = m_cData.aaaDisEffSet[y][x][0]/10;
								// 66, two special gems, sweeps the whole board: for 5 by 6, n =
								// 12, the picture grows from the cell to 12 cells wide at (-315,
								// -270), fades over a second second, and the wave lasts at least
								// 2000 ms.
								if( m_cData.aaaDisEffSet[y][x][0] == 66){
									int n = 0;
									if( m_cData.wFinal > m_cData.hFinal){
										n	= m_cData.wFinal;
									}else{
										n	= m_cData.hFinal;
									}
									n	= n*2;
									int x0	= (m_cData.wFinal - n)*m_spaceGem/2;
									int y0	= (m_cData.hFinal - n)*m_spaceGem/2;
									m_aEffGemGrow[0].SetMove2( 0, 0, 1000, 
											aBmpGemS[6], x*m_spaceGem, y*m_spaceGem, x0, y0, 
											255, 255, 0, 0, 
											1, 1, n, n);
									m_aEffGemGrow[1].SetMove2( 0, 1000, 1000, 
											aBmpGemS[6], x0, y0, x0, y0, 
											255, 0, 0, 0, 
											n, n,n,n);
									if(m_timeFlag < 2000){
										m_timeFlag	= 2000;
									}
								}else{
									m_aEffGemGrow[0].SetMove2(0, 0, flagMove, aBmpGem[nColor%10], 
											x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem,
											255, 0, 0, 0, 
											1, 1, 1, 1);
									// With an overlay colour such as 23, every plain gem of colour
									// 3 takes the overlay and the value 23, so those gems also
									// blast when their own wave comes.
									if( nColor >= 10 ){
										m_aEffGemGrow[1].SetMove2(0, 0, flagMove, aBmpEff[nColor/10-1],
												x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 
												255, 0, 0, 0, 
												1, 1, 1, 1);
									}
									for( int y2=0;y2<m_cData.hFinal;y2++){			//with eff
										for( int x2=0;x2<m_cData.wFinal;x2++){
											// Every gem of the cleared colour gets a ray from its
											// cell centre to the special gem's centre, in that
											// colour's line colour.
											if( m_aaaData[y2][x2][1] >= 0 && nColor % 10 == m_aaaData[y2][x2][1] % 10){
												m_aaEffGemDisAll[y2][x2].SetLine1(0, 0, flagMove, aCrLine[m_aaaData[y2][x2][1]%10], 10, (x-x2)*m_spaceGem+m_spaceGem/2, (y-y2)*m_spaceGem+m_spaceGem/2, m_spaceGem/2, m_spaceGem/2, 
														255, 0);
												if( nColor >= 10 && m_aaaData[y2][x2][1]<10){
													m_aaaEffGem2[y2][x2][1].SetMove2(1, 0, flagMove, aBmpEff[nColor/10-1],0,0,0,0,0, 
															255, 0, 0, 1, 1, 1, 1);
													m_aaaData[y2][x2][1]	= nColor;
												}
											}
										}
									}
								}
							}else if( m_cData.aaaDisEffSet[y][x][0] > 1000 ){
								//move check
								if(m_cData.aaaDisEffSet[y][x][0]/1000 <= 2 && m_cData.aaaDisEffSet[y][x][0]/10%10 <= 2){
									// Combo blasts: both tiers at most 2 give a full column plus a
									// full row through the cell, both tier 3 give a blast growing
									// from 3 by 3 to 9 by 9, one tier 1 gives three columns and
									// one tier 2 gives three rows.
									m_aEffGemGrow[0].SetMovie1(0, 0, 250, aaBmpBoom[0], 5, 
											1f, x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
									m_aEffGemGrow[1].SetMove2( 0, 250, 250, aaBmpBoom[0][5], 
											x*m_spaceGem, 0, x*m_spaceGem, 0, 
											255, 0, 0, 0, 
											1, m_cData.hFinal, 1, m_cData.hFinal);
									m_aEffGemGrow[2].SetMovie1(0, 0, 250, aaBmpBoom[1], 5, 
											1f, x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem);
									m_aEffGemGrow[3].SetMove2( 0, 250, 250, aaBmpBoom[1][5], 
											0, y*m_spaceGem, 0, y*m_spaceGem, //src - dst
											255, 0, 0, 0, 
											m_cData.wFinal, 1, m_cData.wFinal, 1);		
								}else if(m_cData.aaaDisEffSet[y][x][0]/1000 == 3 && m_cData.aaaDisEffSet[y][x][0]/10%10 == 3){
									m_aEffGemGrow[0].SetMove2(
											0, 0, 250, aaBmpBoom[2][0], 
											(x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 
											255, 255, 0, 360, 
											3, 3, 3, 3);	
									m_aEffGemGrow[1].SetMove2(
											0, 250, 250, aaBmpBoom[2][0], 
											(x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-4)*m_spaceGem, (y-4)*m_spaceGem, 
											255, 0, 0, 0, 
											3, 3, 9, 9);		
								}else if( m_cData.aaaDisEffSet[y][x][0]/1000 == 1 || m_cData.aaaDisEffSet[y][x][0]/10%10 == 1){
									m_aEffGemGrow[0].SetMovie3( 0, 0, 250, aaBmpBoom[0], 5, 1f, 
											(x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem,
											255, 255, 0, 0, 
											3, 3, 3, 3);	
									m_aEffGemGrow[1].SetMove2( 0, 250, 250, aaBmpBoom[0][5], 
											(x-1)*m_spaceGem, 0, (x-1)*m_spaceGem, 0, 
											255, 0, 0, 0, 
											1, m_cData.hFinal, 1, m_cData.hFinal);	
									m_aEffGemGrow[2].SetMove2( 0, 250, 250, aaBmpBoom[0][5], 
											x*m_spaceGem, 0, x*m_spaceGem, 0, 
											255, 0, 0, 0, 
											1, m_cData.hFinal, 1, m_cData.hFinal);
									m_aEffGemGrow[3].SetMove2( 0, 250, 250, aaBmpBoom[0][5], 
											(x+1)*m_spaceGem, 0, (x+1)*m_spaceGem, 0, 
											255, 0, 0, 0, 
											1, m_cData.hFinal, 1, m_cData.hFinal);
								}else if( m_cData.aaaDisEffSet[y][x][0]/1000 == 2 || m_cData.aaaDisEffSet[y][x][0]/10%10 == 2){
									m_aEffGemGrow[0].SetMovie3( 0, 0, 250, aaBmpBoom[1], 5, 1f, 
											(x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem,
											255, 255, 0, 0, 
											3, 3, 3, 3);	
									m_aEffGemGrow[1].SetMove2( 0, 250, 250, aaBmpBoom[1][5], 
											0, (y-1)*m_spaceGem, 0, (y-1)*m_spaceGem, 
											255, 0, 0, 0, 
											m_cData.wFinal, 1, m_cData.wFinal, 1);	
									m_aEffGemGrow[2].SetMove2( 0, 250, 250, aaBmpBoom[1][5], 
											0, y*m_spaceGem, 0, y*m_spaceGem, 
											255, 0, 0, 0, 
											m_cData.wFinal, 1, m_cData.wFinal, 1);
									m_aEffGemGrow[3].SetMove2( 0, 250, 250, aaBmpBoom[1][5], 
											0, (y+1)*m_spaceGem, 0, (y+1)*m_spaceGem, 
											255, 0, 0, 0, 
											m_cData.wFinal, 1, m_cData.wFinal, 1);
								}
							}else{
								// A special gem matched by a plain swap clears the colour stored
								// in [1]: its picture fades, and rays run to every gem of that
								// colour.
								if( m_cData.aaaDisEffSet[y][x][0] == 6 ){
									m_aaaEffGem2[y][x][1].SetMove2(0,0,flagMove,aBmpGemS[m_cData.aaaDisEffSet[y][x][1]%10],0,0,0,0, 
											255, 0, 0, 0, 
											1, 1, 1, 1);
									for( int y2=0;y2<m_cData.hFinal;y2++){			//with eff
										for( int x2=0;x2<m_cData.wFinal;x2++){
											if( m_aaaData[y2][x2][1] >= 0 && m_cData.aaaDisEffSet[y][x][1]%10 == m_aaaData[y2][x2][1] % 10){
												m_aaEffGemDisAll[y2][x2].SetLine1(0, 0, flagMove, aCrLine[m_aaaData[y2][x2][1]%10], 10, (x-x2)*m_spaceGem+m_spaceGem/2, (y-y2)*m_spaceGem+m_spaceGem/2, m_spaceGem/2, m_spaceGem/2, 
														255, 0);
											}
										}
									}
								}else{ //line clear
									// Blast stretched over the full level height or width and
									// shifted back to row or column 0 from the gem's own cell.
									switch (m_cData.aaaDisEffSet[y][x][0]/10) {
									case 1:	//col
										m_aaaEffGem[y][x][1].SetMovie1(0, 0, 250, aaBmpBoom[0], 5, 
												1f, 0, 0, 0, 0 ); 
										m_aaaEffGem2[y][x][1].SetMove2(0, 250, 250, aaBmpBoom[0][5], 
												0, -m_spaceGem*y, 
												0, -m_spaceGem*y,
												255, 0, 0, 0, 
												1, m_cData.hFinal, 1, m_cData.hFinal);
										break;
									case 2:	//row
										m_aaaEffGem[y][x][1].SetMovie1(0, 0, 250, aaBmpBoom[1], 5, 
												1f, 0, 0, 0, 0 ); 
										m_aaaEffGem2[y][x][1].SetMove2(0, 250, 250, aaBmpBoom[1][5], 
												-m_spaceGem*x, 0, -m_spaceGem*x, 0,
												255, 0, 0, 0, 
												m_cData.wFinal, 1, m_cData.wFinal, 1);
										break;
									case 3:	//3*3 
										m_aaaEffGem[y][x][1].SetMove2(0, 0, 250, 
												aaBmpBoom[2][0], 
												0, 0, 0, 0, 
												255, 255, 0, 360, 
												1, 1, 1, 1); 
										m_aaaEffGem2[y][x][1].SetMove2(0, 250, 250, 
												aaBmpBoom[2][0], 
												0, 0, 
												m_spaceGem*-3, m_spaceGem*-3, 
												255, 0, 0, 0, 
												1, 1, 7, 7);
										break;
									}
								}
							}

						}
					}
				}
				// The dissolves of this wave wait until blasts are done: 500 ms after a blast, or
				// 1500 ms after a whole-board sweep that set the wave to 2000 ms.
				int cntWait	= 0;
				if( isBoomEff){
					cntWait	= flagMove;
				}
				if( cntWait == flagMove && m_timeFlag == 2000 ){
					cntWait	= m_timeFlag-flagMove;
				}
				
				/////////////////////////////////////////////////
				//ice, board and gem break
				for( int y=0;y<m_cData.hFinal;y++){
					for( int x=0;x<m_cData.wFinal;x++){
						// A hit cell loses one ice level first and touches the board only when
						// there is no ice; level 0 drops to -1, which removes the layer and later
						// counts for IsFinish.
						if( m_cData.aaaIsBoom[y][x][m_flagDisGem] ){
							if( m_aaaData[y][x][2] >= 0){
								if( m_timeFlag < flagMove+cntWait){
									m_timeFlag	= flagMove+cntWait;
								}
								m_aaaEffGem[y][x][2].SetMovie1(1, cntWait, flagMove, aaBmpIceBoom[m_aaaData[y][x][2]], 6, 
										1f, 0, 0, 0, 0 ); 
								m_aaaData[y][x][2]--;
							}else if ( m_aaaData[y][x][0] >= 0){
								if( m_timeFlag < flagMove+cntWait){
									m_timeFlag	= flagMove+cntWait;
								}
								m_aaaEffGem[y][x][0].SetMovie1(1, cntWait, flagMove, aaBmpBoardBoom[m_aaaData[y][x][0]], 6, 
										1f, 0, 0, 0, 0 ); 
								m_aaaData[y][x][0]--;
							}
						}
						// Gems whose entry belongs to this wave dissolve now, after the wait.
						if( m_cData.aaaDisEffSet[y][x][0] >= 0 && m_cData.aaaDisEffSet[y][x][2] == m_flagDisGem){
							if( m_timeFlag < flagMove+cntWait){
								m_timeFlag	= flagMove+cntWait;
							}
							//gem dismiss
							if( m_cData.aaaDisGem[y][x][0] >= 0){
								// When m_cData has a replacement gem for this cell, it fades in on
								// the placeholder layer while the old gem breaks.
								m_aaEffGemNew[y][x].SetMove2(1, cntWait, flagMove, 
										GetGemBmp(m_cData.aaaDisGem[y][x][0]), 0, 0, 0, 0, 
										0, 128, 0, 0, 1f, 1f, 1f, 1f); 
							}
							// Break-up sequence of the gem's colour, taken from the last digit of
							// the entry.
							m_aaaEffGem[y][x][1].SetMovie1(3, cntWait, flagMove, aaBmpGemBoom[m_cData.aaaDisEffSet[y][x][0]%10], 7, 
										1f, 0, 0, 0, 0); 
							if( m_cData.aaaDisEffSet[y][x][0]%10 == 6 && m_cData.aaaDisEffSet[y][x][1] == -1){									//with eff
								if( m_cData.aaaDisEffSet[y][x][0] == 66){
									m_aEffGemGrow[0].SetMove2( 1, cntWait, flagMove, 
											aBmpGemS[6], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 
											255, 255, 0, 360, 
											1, 1, 1, 1);
								}else{
									m_aEffGemGrow[0].SetMove2(1, cntWait, flagMove, aBmpGemS[m_cData.aaaDisEffSet[y][x][0]/10%10], 
											x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem,
											255, 255, 0, 360, 
											1, 1, 1, 1);
									if( m_cData.aaaDisEffSet[y][x][0] > 100 )
									m_aEffGemGrow[1].SetMove2( 1, cntWait, flagMove,
										aBmpEff[m_cData.aaaDisEffSet[y][x][0]/100-1], x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 
										255, 255, 0, 0, 
										1, 1, 1, 1);
								}
								
							}else if( m_cData.aaaDisEffSet[y][x][0] > 1000 ){
								//move check
								if(m_cData.aaaDisEffSet[y][x][0]/1000 <= 2 && m_cData.aaaDisEffSet[y][x][0]/10%10 <= 2){
									m_aEffGemGrow[0].SetMove2( 1, cntWait, flagMove, aBmpEff[0], 
											x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 
											255, 255, 0, 360, 
											1, 1, 1, 1);
									m_aEffGemGrow[1].SetMove2( 1, cntWait, flagMove, aBmpEff[1], 
											x*m_spaceGem, y*m_spaceGem, x*m_spaceGem, y*m_spaceGem, 
											255, 255, 0, 360, 
											1, 1, 1, 1);
								}else if(m_cData.aaaDisEffSet[y][x][0]/1000 == 3 && m_cData.aaaDisEffSet[y][x][0]/10%10 == 3){
									m_aEffGemGrow[0].SetMove2( 1, cntWait, flagMove, aBmpEff[2], 
											(x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 
											255, 255, 0, 360, 
											3, 3, 3, 3);
								}else if( m_cData.aaaDisEffSet[y][x][0]/1000 <= 2 ){						//high eff or low eff
									m_aEffGemGrow[0].SetMove2( 1, cntWait, flagMove, 
											aBmpEff[m_cData.aaaDisEffSet[y][x][0]/1000-1], (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 
											255, 255, 0, 0, 
											3, 3, 3, 3);
								}else if( m_cData.aaaDisEffSet[y][x][0]/10%10 <= 2 ){						//high eff or low eff
									m_aEffGemGrow[0].SetMove2( 1, cntWait, flagMove, 
											aBmpEff[m_cData.aaaDisEffSet[y][x][0]/10%10-1], (x-1)*m_spaceGem, (y-1)*m_spaceGem, (x-1)*m_spaceGem, (y-1)*m_spaceGem, 
											255, 255, 0, 0, 
											3, 3, 3, 3);
								}
							}else if( m_cData.aaaDisEffSet[y][x][0]/10 > 0 ){
								//effect
								m_aaaEffGem2[y][x][1].SetMove1(1,cntWait, flagMove, aBmpEff[m_cData.aaaDisEffSet[y][x][0]/10-1], 0, 0, 0, 0); 
							}else if( m_cData.aaaDisEffSet[y][x][0] == 6 ){
								//check col
								m_aaaEffGem2[y][x][1].SetMove2(1,cntWait, flagMove, aBmpGemS[m_cData.aaaDisEffSet[y][x][1]%10],0,0,0,0, 
										0, 255, 0, 360, 
										1, 1, 1, 1);
							}
							// The display cell is emptied; m_cData already holds the board after
							// the fall, and GemDown copies it back.
							m_aaaData[y][x][1]	= -1;
						}
					}
				}
				
				// Timer re-enters this state while the counter is at most numDisEffSet. With
				// numDisEffSet 2 the waves 0, 1 and 2 run, and the third Timer check moves on to
				// GemDown.
				m_flagDisGem++;
				break;
			}
			case m_ms_flagGemDown:
			{
				// Syncs the two copies in both directions: board and ice damage go to m_cData, and
				// the fallen gem layer comes back from it. Then each moved gem falls by
				// aaaDisGem[..][2] rows at 150 ms a row.
				int timeDown	= 150;
				m_timeFlag	= timeDown;
				//clear eff
				for(int i=0;i<10;i++){
					m_aEffGemGrow[i].m_isShow	= false;
				}
				for( int y=0;y<m_cData.hFinal;y++){
					for( int x=0;x<m_cData.wFinal;x++){					//with eff
						m_cData.aaaData[y][x][0]	= m_aaaData[y][x][0];
						m_aaaData[y][x][1]	= m_cData.aaaData[y][x][1];
						m_cData.aaaData[y][x][2]	= m_aaaData[y][x][2];
						m_aaEffGemDisAll[y][x].m_isShow	= false;
						if( m_cData.aaaDisEffSet[y][x][0] >= 0)
							m_aaaEffGem2[y][x][1].m_isShow	= false;
						if( m_cData.aaaDisGem[y][x][0] >= 0)
							m_aaEffGemNew[y][x].m_isShow	= false;
						// Cells with a fall distance of 0 keep their gem where it is.
						if( m_cData.aaaDisGem[y][x][2] > 0){ //only un hole gem
							// A gem that started inside the grid just slides down from d rows
							// above its cell.
							if( y-m_cData.aaaDisGem[y][x][2] >= 0){
								m_aaaEffGem[y][x][1].SetMove1(2, 0, timeDown*(m_cData.aaaDisGem[y][x][2]), 
										GetGemBmp(x, y), 0, -m_cData.aaaDisGem[y][x][2]*m_spaceGem,
										0, 0 ); 
							}else{
								// A new gem comes in from above, in the same way as the opening
								// drop. For d = 3 at row 1, the step runs 150–300 ms and the fall
								// 300–450 ms, ending at d*150 ms.
								if( y>0){
									m_aaEffGemNew[y][x].SetMove2( 0, timeDown*(m_cData.aaaDisGem[y][x][2]-y-1), timeDown, 
											GetGemBmp(x, y), 0, (-y-1)*m_spaceGem, 0, -y*m_spaceGem,
											0, 255, 0, 0, 
											1, 1, 1, 1); 
									m_aaaEffGem[y][x][1].SetMove1(2, timeDown*(m_cData.aaaDisGem[y][x][2]-y), timeDown*(y), 
											GetGemBmp(x, y), 0, -y*m_spaceGem,
											0, 0); 
								}else{
									m_aaaEffGem[y][x][1].SetMove2( 2, timeDown*(m_cData.aaaDisGem[y][x][2]-y-1), timeDown, 
											GetGemBmp(x, y), 0, (-y-1)*m_spaceGem, 0, -y*m_spaceGem,
											0, 255, 0, 0, 
											1, 1, 1, 1); 
								}
							}
							// The state lasts as long as the longest fall.
							if(m_timeFlag < m_cData.aaaDisGem[y][x][2]*timeDown){
								m_timeFlag	= m_cData.aaaDisGem[y][x][2]*timeDown;
							}
						}else{
							// Gems that did not move but carry a tier or are special are redrawn,
							// because their value may have changed during the clear.
							if( m_aaaData[y][x][1]/10 > 0 || m_aaaData[y][x][1] == 6 ){
								m_aaaEffGem[y][x][1].SetMove1( 1, 0, 100, 
										GetGemBmp(x, y), 0, 0, 0, 0 ); 
							}	
						}
					}
				}
				break;
			}
			case m_ms_flag2Menu:
				m_timeFlag	= 100;
				break;
			// Win: every cell whose board is gone flashes white, staggered by 100 ms per diagonal
			// step, while the banner drops to mid screen.
			case m_ms_flagGameWin://///////////////////////////////
				//show end anim
				for(int y=0;y<m_cData.hFinal;y++){
					for(int x=0;x<m_cData.wFinal;x++){
						if( m_aaaData[y][x][0] == -1 ){
							m_aaEffGemNew[y][x].SetFlash(0, (x+y)*100, 90000000,bmpGemW, 45000.0f, 
									0,0,
							0,0,
							0, 128, 0, 0, 
							1, 1, 1, 1);
						}
					}
				}
				m_effEnd.SetMove1(1, 0, 1000, bmpEnd0, 0, -100, 0, CGV.hGame/2);
				m_timeFlag	= 500;
				// In mode 0 the best level only rises and is capped at the mode's maximum. With
				// level index 9 and a maximum of 50, m_lvGet becomes at least 10; other modes just
				// store the next level.
				if( CGV.modeGame == 0 ){
					if( m_lvGet < m_lvNow+1){
						m_lvGet	= m_lvNow+1;
					}
					if( m_lvGet > (CGV.anLevelMax[CGV.sysData.an[9]])){
						m_lvGet	= (CGV.anLevelMax[CGV.sysData.an[9]]);
					}
				}else {
					m_lvGet	= m_lvNow+1;
				}
				// The current level and the best level go to sysData and are saved at once.
				CGV.sysData.an[0]	= m_lvNow;
				CGV.sysData.an[CGV.sysData.an[9]+1]	= m_lvGet;
				CGV.isNeedSaveData	= true;
				CGV.SaveSys();
				break;
			case m_ms_flagGameOver://///////////////////////////////
				m_timeFlag	= 500;
				//show end anim
				m_effEnd.SetMove2(1, 0, 1000, bmpEnd1, 0, CGV.hGame/2, 0, CGV.hGame/2, 
						0, 255, 0, 0, 
						1, 1, 1, 1);
				for(int y=0;y<m_cData.hFinal;y++){
					for(int x=0;x<m_cData.wFinal;x++){
						// Game over: every cell that still has a board flashes red.
						if( m_aaaData[y][x][0] >= 0 ){
							m_aaEffGemDisAll[y][x].SetFlash(0, 0, 90000000, bmpGemR, 90000.0f, 
									0, 0, 0, 0, 
									0, 255, 0, 0, 
									1, 1, 1, 1);
						}
					}
				}
				break;
			}
			// Restarts the flag timer from 0 for the new state's duration.
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	/**
	 * Ends the current state once its time has run out and requests the next one; UpdateFlag
	 * enters it in the same OnPaint.
	 */
	public void Timer(){
		int timeNow	= m_ctimeFlag.Get();
		// Acts only when the timer reads exactly m_timeFlag.
		if( timeNow == m_timeFlag){
			//release flag
			switch (m_flagMain) {
			case m_ms_flagStart :
				m_flagNext	= m_ms_flagCheckGem;
				break;
			case m_ms_flagGameRun:
				//check TIME
				if( m_timeEffectEnd > 0 ){
					if( CGV._timeNow >= m_timeEffectEnd){
						m_timeEffectEnd	= 0;
					}
				}
				// Logo play: after the 500 ms swap animation the pair is classified as in
				// OnMessage, but without the line test; plain pairs of different colours are
				// swapped in both copies straight away.
				if( modeLogo == 1 ){
					//check data
					int x	= m_ptGemMoveDst.x;
					int y	= m_ptGemMoveDst.y;
					
					// Same-colour plain pairs keep type -1, so nothing is applied.
					int type	= -1;
					if( m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] == 6 && m_aaaData[y][x][1] == 6){
						type	= 1066;
					}else if(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] == 6	){
						type	= 1000 + 6 + m_aaaData[y][x][1]*10;
					}else if( m_aaaData[y][x][1] == 6){
						type	= 1000 + 6 + m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]*10;
					}else if( m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]/10 > 0 && m_aaaData[y][x][1]/10 >0){
						type	= m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]*100 + m_aaaData[y][x][1];
					}else if( m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10 == m_aaaData[y][x][1]%10){ // same color
					}else{
						type	= 100;
					}
					if( type == 100 ){
						int id2	= m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
						m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[y][x][1];
						m_cData.aaaData[y][x][1] = id2;
						m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
						m_aaaData[y][x][1] = m_cData.aaaData[y][x][1];
						//update show
						m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(1, 0, 100, 
								GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 0, 0, 0, 0);
						m_aaaEffGem[y][x][1].SetMove1(1, 0, 100, 
								GetGemBmp(x, y), 0, 0, 0, 0);
						m_flagNext	= m_ms_flagCheckGem;
						m_nowMove++;
					}else if(type > 0){
						m_flagParam	= type;
						m_flagNext	= m_ms_flagGemSwap;
						m_nowMove++;
					}
				}
				break;
			case m_ms_flagGemMove:
				m_flagNext = m_ms_flagGameRun;
				break;
			case m_ms_flagNoMove:
				m_flagNext = m_ms_flagCheckGem;
				break;
			case m_ms_flagGemSwap: ///////////////////////////////////////////
				m_flagNext = m_ms_flagCheckGem;
				break;
			// The settle check, run after the start, every swap and every drop. A positive result
			// starts the disappear cascade. Otherwise the board is stable, a snapshot is stored for
			// undo and play resumes.
			case m_ms_flagCheckGem://check move (set flagNext is dis)
				// The swap pointers are -1 after start, a drop or a special swap, and hold the
				// swapped pair after a plain swap; they are cleared right after the check.
				int n	= m_cData.CheckGemNormal(m_ptGemMove.x, m_ptGemMove.y, m_ptGemMoveDst.x, m_ptGemMoveDst.y);
				m_ptGemMove.set( -1, -1);
				m_ptGemMoveDst.set( -1, -1);
				if( n<= 0 ){
					SaveData();
					m_flagNext = m_ms_flagGameRun;
				}else{
					// A clear always starts at wave 0.
					m_flagDisGem	= 0;
					m_flagNext = m_ms_flagDisappear;
				}
				break;
			case m_ms_flagDisappear:///////////////////////////////////////////
				//next disappear step, then gem down
				if( m_flagDisGem < m_cData.numDisEffSet+1){
					// Sets m_flagMain to 299, which differs from m_flagNext, so the disappear
					// entry runs again for the next wave.
					m_flagMain	= m_ms_flagDis;
					m_flagNext = m_ms_flagDisappear;
				}else{
					m_flagNext = m_ms_flagGemDown;
				}
				break;
			case m_ms_flagGemDown:///////////////////////////////////////////
				// Logo boards never finish; they keep settling and playing.
				if( modeLogo == 1){
					m_flagNext = m_ms_flagCheckGem;
					break;
				}
				if( m_cData.IsFinish() ){
					m_flagNext	= m_ms_flagGameWin;
					break;
				}else{
					m_flagNext = m_ms_flagCheckGem;
				}
				break;
			case m_ms_flagGameWin:///////////////////////////////////////////
				// Waiting states with no entry actions; OnMessage reacts to a release in them.
				m_flagNext	= 10001;
				break;
			case m_ms_flagGameOver:///////////////////////////////////////////
				m_flagNext	= 20001;
				break;
			}
		}
	}
	/**
	 * Shows remaining moves, cntMoveFinal minus m_nowMove: red below 5, yellow below 10, green
	 * below 20, cyan otherwise. For example, 7 left is yellow.
	 */
	public void UpdateMoves(){
		// Logo boards reset the count, so they never run out of moves.
		if( modeLogo == 1){
			m_nowMove	= 0;
		}else{
			// The text is drawn five times, once for the main text and once for each outline copy.
			int cnt		= (m_cData.cntMoveFinal-m_nowMove);
			if( cnt < 5){
				m_txtMove.SetColor(0xffff0000);
			}else if( cnt < 10){
				m_txtMove.SetColor(0xffffff00);
			}else if( cnt < 20){
				m_txtMove.SetColor(0xff00ff00);
			}else{
				m_txtMove.SetColor(0xff00ffff);
			}
			m_txtMove.SetText(String.format("%d",(m_cData.cntMoveFinal-m_nowMove)));
			m_aTxtMoveFrame[0].SetText(String.format("%d",(m_cData.cntMoveFinal-m_nowMove)));
			m_aTxtMoveFrame[1].SetText(String.format("%d",(m_cData.cntMoveFinal-m_nowMove)));
			m_aTxtMoveFrame[2].SetText(String.format("%d",(m_cData.cntMoveFinal-m_nowMove)));
			m_aTxtMoveFrame[3].SetText(String.format("%d",(m_cData.cntMoveFinal-m_nowMove)));
		}
	}
	/**
	 * A win is checked before a loss, so a board cleared on the last move still wins.
	 */
	public void CheckFinish(){
		if( modeLogo == 1 ) return;
		//check data final empty

		if( m_cData.IsFinish() ){
			// Only m_flagNext changes; the caller in GameRun checks it before searching for a
			// move.
			m_flagNext	= m_ms_flagGameWin;
		}else{
			//check lose
			if( m_nowMove >= m_cData.cntMoveFinal ){
					m_flagNext	= m_ms_flagGameOver;
			}
		}
	}

	/**
	 * Timer runs before UpdateFlag, so a state that ends this frame is entered before the children
	 * are drawn; the dragged gems are drawn after super.OnPaint, above the grid.
	 */
	@Override
	public void OnPaint(Point ptWindow) {
		//timer check
		Timer();
		UpdateFlag();
		super.OnPaint(ptWindow);
		if( modeLogo != 1){
			// The picked cell's own gem layer is hidden, so it is drawn here at its screen
			// position: window offset plus this UI's position plus grid origin plus cell offset.
			if(m_ptGemMove.x >= 0 && m_flagMain == m_ms_flagGameRun ){
				//draw the dragged gem and its target
				ptShow.set(ptWindow.x+m_ptPos.x+ptHoleLT.x+m_ptGemMove.x*m_spaceGem, ptWindow.y+m_ptPos.y+ptHoleLT.y+m_ptGemMove.y*m_spaceGem);
				if( m_ptGemMoveDst.x >= 0 &&  ( m_ptGemMove.x != m_ptGemMoveDst.x || m_ptGemMove.y != m_ptGemMoveDst.y)){
					// If at least one of the pair is a plain colour and the picked gem is not
					// special, the target slides against the finger. Dragging right 40 px draws
					// the picked gem at +40 and the target at +90-40 = +50. Otherwise the target
					// stays on its cell.
					if(( m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] < 10 && m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] != 6
							|| m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] < 10 && m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] != 6)
							&& m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] != 6 
							){
						if( m_ptGemMove.x != m_ptGemMoveDst.x){													//check right
							if(m_ptGemMove.x < m_ptGemMoveDst.x){
								CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), 
										ptShow.x+m_spaceGem-(m_ptMessageSave.x-m_ptMessageSrc.x), ptShow.y, null);
							}else{
								CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), 
										ptShow.x-m_spaceGem-(m_ptMessageSave.x-m_ptMessageSrc.x), ptShow.y, null);
							}
							CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 
									ptShow.x+m_ptMessageSave.x-m_ptMessageSrc.x, ptShow.y, null);
						}else{
							if(m_ptGemMove.y < m_ptGemMoveDst.y){
								CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), 
										ptShow.x, ptShow.y+m_spaceGem-(m_ptMessageSave.y-m_ptMessageSrc.y), null);
							}else{
								CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), 
										ptShow.x, ptShow.y-m_spaceGem-(m_ptMessageSave.y-m_ptMessageSrc.y), null);
							}
							CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 
									ptShow.x, ptShow.y+m_ptMessageSave.y-m_ptMessageSrc.y, null);
						}
					}else{
						// Special or both-overlay pairs: the target is drawn fixed on its own cell
						// and only the picked gem follows the finger.
						if( m_ptGemMove.x != m_ptGemMoveDst.x){													//check right
							if(m_ptGemMove.x < m_ptGemMoveDst.x){
								CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), 
										ptShow.x+m_spaceGem, ptShow.y, null);
							}else{
								CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), 
										ptShow.x-m_spaceGem, ptShow.y, null);
							}
							CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 
									ptShow.x+m_ptMessageSave.x-m_ptMessageSrc.x, ptShow.y, null);
						}else{
							if(m_ptGemMove.y < m_ptGemMoveDst.y){
								CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), 
										ptShow.x, ptShow.y+m_spaceGem, null);
							}else{
								CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), 
										ptShow.x, ptShow.y-m_spaceGem, null);
							}
							CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 
									ptShow.x, ptShow.y+m_ptMessageSave.y-m_ptMessageSrc.y, null);
						}
					}
				}else{
					// No target chosen yet: the picked gem stays on its own cell.
					CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 
							ptShow.x, ptShow.y, null);
				}
			}
		}
	}


	/**
	 * Message 2 picks a gem, 1 drags it and -1 ends the touch; the win and game-over waiting
	 * states use -1 to move on.
	 */
	@Override
	public void OnMessage(Point ptWindow, int message, int nPointer, int nTime) {
		if( modeLogo == 1) return;
		// No input before Start has been entered, and none while a state is being forced (-1).
		if( m_flagMain <=0 ) return;

		super.OnMessage(ptWindow, message, nPointer, nTime);
		// Only non-negative positions update the latest touch point.
		if( ptWindow.x >= 0){
			m_ptMessageSave.set( ptWindow.x, ptWindow.y);
		}
		
		// Undo goes back one move; at move 0 it reloads snapshot 0.
		if( CGV.IsMouseUp(btnPre)){
			LoadData((m_nowMove>0?m_nowMove-1:0));
			return;
		}
		
		// A release shows the hidden cells again and cancels the drag; forcing GameRun again
		// re-checks finish and restarts the hint.
		if( message == -1 ){
			if( m_ptGemMoveDst.x >= 0 && m_flagMain == m_ms_flagGameRun ){
				m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].m_isShow	= true;
				m_ptGemMoveDst.set( -1, -1);
			}
			if( m_ptGemMove.x >= 0 && m_flagMain == m_ms_flagGameRun ){
				m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].m_isShow	= true;
				m_ptGemMove.set( -1, -1);
				m_flagMain	= -1;
				m_flagNext	= m_ms_flagGameRun;
			}
			// A release on the game-over screen restarts the level from snapshot 0.
			if( m_flagMain == 20001){
				LoadData(0);
				return;
			}
		}
		// A release on the win screen either leaves for UI 200, when mode 0's last level is done
		// (level index 49 with a maximum of 50), or advances m_lvNow and rebuilds the board
		// through SetEnable.
		if( m_flagMain == 10001 && message == -1){
			if( CGV.modeGame == 0 && (m_lvNow+1) >= CGV.anLevelMax[CGV.sysData.an[9]]){
				CGV._isBlendRight	= false;
				CGV.SetFlagUiNext(200);
			}else{
				m_lvNow++;
				CGV.sysData.an[0]	= m_lvNow;
				CGV.flagGameReStart	= true;
				SetEnable(true);
			}
		}
		// Dragging only happens in GameRun with moves left.
		if( m_flagMain != m_ms_flagGameRun) return;
		if( m_nowMove >= m_cData.cntMoveFinal ) return;
		//pick gem on touch down
		if( message == 2){
			// Exact hit first, then a second pass with a box twice the cell size, starting half a
			// cell up and left; empty and iced cells can never be picked.
			for( int y=0;y<m_cData.hFinal;y++){
				for( int x=0;x<m_cData.wFinal;x++){
					if( m_aaaData[y][x][1] >= 0 && m_aaaData[y][x][2] < 0
							&& CGV.IsInRect2(ptWindow.x, ptWindow.y, 
								ptHoleLT.x+m_spaceGem*x, ptHoleLT.y+m_spaceGem*y,m_spaceGem, m_spaceGem)
							){
						m_ptGemMove.set(x, y);
						m_ptGemMoveDst.set( -1, -1);
						m_ptTouchSpace.set(ptWindow.x-ptHoleLT.x+m_spaceGem*x, ptHoleLT.y+m_spaceGem*y);
						m_ptMessageSrc.set(m_ptMessageSave.x, m_ptMessageSave.y);
						m_aaaEffGem[y][x][1].m_isShow	= false;

						break;
					}
				}
				if(m_ptGemMove.x >= 0) break;
			}
			// The wider pass scans in the same row order, so where two wide boxes overlap the cell
			// found first wins.
			if( m_ptGemMove.x < 0){
				//wider touch area
				for( int y=0;y<m_cData.hFinal;y++){
					for( int x=0;x<m_cData.wFinal;x++){
						if( m_aaaData[y][x][1] >= 0 && m_aaaData[y][x][2] < 0
								&& CGV.IsInRect2(ptWindow.x, ptWindow.y, 
									ptHoleLT.x+m_spaceGem*x-m_spaceGem/2, ptHoleLT.y+m_spaceGem*y-m_spaceGem/2
									, m_spaceGem*2, m_spaceGem*2)
								){
							m_ptGemMove.set(x, y);
							m_ptGemMoveDst.set( -1, -1);
							m_ptTouchSpace.set(ptWindow.x-ptHoleLT.x+m_spaceGem*x, ptHoleLT.y+m_spaceGem*y);
							m_ptMessageSrc.set(m_ptMessageSave.x, m_ptMessageSave.y);
							m_aaaEffGem[y][x][1].m_isShow	= false;
							break;
						}
					}
					if(m_ptGemMove.x >= 0) break;
				}
			}
			return;
		}
		// Only drag messages with a picked gem reach the target logic below.
		if( message != 1  || m_ptGemMove.x < 0) return;
		// Drag offset in pixels since the pick.
		int dx2	= m_ptMessageSave.x-m_ptMessageSrc.x;
		int dy2	= m_ptMessageSave.y-m_ptMessageSrc.y;
		// A drag toward an empty or iced neighbour is cancelled on that axis.
		if( dx2 < 0 && m_ptGemMove.x > 0 && (m_aaaData[m_ptGemMove.y][m_ptGemMove.x-1][1] < 0 || m_aaaData[m_ptGemMove.y][m_ptGemMove.x-1][2] >= 0)){
			dx2	= 0;
		}else if( dx2 > 0 && m_ptGemMove.x + 1 < m_cData.wFinal && (m_aaaData[m_ptGemMove.y][m_ptGemMove.x+1][1] < 0 || m_aaaData[m_ptGemMove.y][m_ptGemMove.x+1][2] >= 0)){
			dx2	= 0;
		}
		if( dy2 < 0 && m_ptGemMove.y > 0 && (m_aaaData[m_ptGemMove.y-1][m_ptGemMove.x][1] < 0 || m_aaaData[m_ptGemMove.y-1][m_ptGemMove.x][2] >= 0)){
			dy2	= 0;
		}else if( dy2 > 0 && m_ptGemMove.y + 1 < m_cData.hFinal && (m_aaaData[m_ptGemMove.y+1][m_ptGemMove.x][1] < 0 || m_aaaData[m_ptGemMove.y+1][m_ptGemMove.x][2] >= 0)){
			dy2	= 0;
		}
		// The dominant axis sets the direction and ties go vertical: dx 30 and dy -30 aims at the
		// cell above.
		if( dx2 == 0 && dy2 == 0){
			dx2	= m_ptGemMove.x;
			dy2	= m_ptGemMove.y;
			//NOW BOX IS TARGET
		}else if( Math.abs(dx2) > Math.abs(dy2) ){
			///set Right or Left
			if( dx2 < 0){
				if(m_ptGemMove.x-1 >= 0)	dx2	= m_ptGemMove.x-1;
				else	dx2	= 0;
				dy2	= m_ptGemMove.y;
			}else{
				if(m_ptGemMove.x+1 < m_cData.wFinal)	dx2	= m_ptGemMove.x+1;
				else	dx2	= m_cData.wFinal;
				dy2	= m_ptGemMove.y;
			}
		}else{
			///set Up or Down
			dx2	= m_ptGemMove.x;
			if( dy2 < 0){
				if(m_ptGemMove.y-1 >= 0)	dy2	= m_ptGemMove.y-1;
				else	dy2	= 0;
			}else{
				if(m_ptGemMove.y+1 < m_cData.hFinal)	dy2	= m_ptGemMove.y+1;
				else	dy2	= m_cData.hFinal;
			}
		}
		// Clamps to the level, so a drag past an edge aims at the gem itself.
		dx2	= CGV.SetRange(dx2, 0, m_cData.wFinal-1);
		dy2	= CGV.SetRange(dy2, 0, m_cData.hFinal-1);
		// An empty or iced target also falls back to the gem itself, which counts as no swap.
		if( m_aaaData[dy2][dx2][1] < 0 || m_aaaData[dy2][dx2][2] >= 0  ){  //if null or hold pos -> Reset
				dx2	= m_ptGemMove.x;
				dy2	= m_ptGemMove.y;
		}
		// The old target's layer is shown again and the new one hidden, because OnPaint draws the
		// target while dragging.
		if( m_ptGemMoveDst.x < 0){
			m_ptGemMoveDst.set( dx2, dy2);
			m_aaaEffGem[dy2][dx2][1].m_isShow	= false;
		}else{
			if( m_ptGemMove.y != m_ptGemMoveDst.y || m_ptGemMove.x != m_ptGemMoveDst.x){
				m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].m_isShow	= true;
			}
			m_ptGemMoveDst.set( dx2, dy2);
			m_aaaEffGem[dy2][dx2][1].m_isShow	= false;
		}
		// A swap is decided only once the finger has moved 4/5 of a cell, 72 px, along the chosen
		// axis.
		if ( (dx2 != m_ptGemMove.x && Math.abs(m_ptMessageSave.x-m_ptMessageSrc.x) >= m_spaceGem*4/5) ||
				(dy2 != m_ptGemMove.y && Math.abs(m_ptMessageSave.y-m_ptMessageSrc.y) >= m_spaceGem*4/5)){
			// Types: 1066 for two special gems, 1000+6+10*v when one gem is special, a*100+b when
			// both have a tier, -1 for the same colour, and 100 for a plain swap that makes a
			// line.
			int type	= -1;
			if( m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] == 6 && m_aaaData[dy2][dx2][1] == 6){
				type	= 1066;
			}else if( m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] == 6){
				type	= 1000 + 6 + m_aaaData[dy2][dx2][1]*10;
			}else if( m_aaaData[dy2][dx2][1] == 6){
				type	= 1000 + 6 + m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]*10;
			}else if( m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]/10 > 0 && m_aaaData[dy2][dx2][1]/10 >0){
				type	= m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]*100 + m_aaaData[dy2][dx2][1];
			}else if( m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1]%10 == m_aaaData[dy2][dx2][1]%10){
				//same
				type	= -1;
			}else{
				//try swap and check for a line
				int id2	= m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
				m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[dy2][dx2][1];
				m_cData.aaaData[dy2][dx2][1] = id2;
				// The trial swap is made in m_cData only, so CheckGemSimple can look for a line,
				// and it is undone on both outcomes.
				if( m_cData.CheckGemSimple()	>= 0){// has line
					type	= 100;
				}
				id2	= m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
				m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[dy2][dx2][1];
				m_cData.aaaData[dy2][dx2][1] = id2;
			}
			// A line-making swap is applied to both copies straight away and spends a move; the
			// settle check then starts the clear.
			if( type == 100 ){
				int id2	= m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
				m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[dy2][dx2][1];
				m_cData.aaaData[dy2][dx2][1] = id2;
				m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
				m_aaaData[dy2][dx2][1] = m_cData.aaaData[dy2][dx2][1];
				//update show
				m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(1, 0, 100, 
						GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 0, 0, 0, 0);
				m_aaaEffGem[dy2][dx2][1].SetMove1(1, 0, 100, 
						GetGemBmp(dx2, dy2), 0, 0, 0, 0);
				m_flagNext	= m_ms_flagCheckGem;
				m_nowMove++;
				UpdateMoves();
			}else if(type > 0){
				m_flagParam	= type;
				m_flagNext	= m_ms_flagGemSwap;
				m_nowMove++;
				UpdateMoves();
			}else{
				// No valid swap: the gems bounce back and no move is spent.
				m_flagNext	= m_ms_flagGemMove;
			}
		}
	}


	/**
	 * Back is ignored on logo boards; otherwise it leaves for UI 200 in mode 0 and for UI 1 in any
	 * other mode.
	 */
	@Override
	public void OnBack() {
		if(modeLogo != 1){
		super.OnBack();
		if( CGV.modeGame == 0 ){
			CGV.SetFlagUiNext(200);
		}else{
			CGV.SetFlagUiNext(1);
		}
		}
	}


	/**
	 * Rebuilds the level only when CGV.flagGameReStart is set. The flag is cleared even when the
	 * call disables, so a later enable does not rebuild.
	 */
	@Override
	public void SetEnable(boolean isEnable) {
		if( modeLogo == 1){
			return;
		}
		// Level and best level are read from sysData, so the win path writes them there first.
		if( CGV.flagGameReStart){
			CGV.flagGameReStart	= false;
			if(isEnable){
				CGV.m_isFirstPlayOver	= true;
				m_lvNow	= CGV.sysData.an[0];
				m_lvGet	= CGV.sysData.an[CGV.sysData.an[9]+1];
				m_picTitleArea.SetBmp(m_anTitle[CGV.sysData.an[9]]);
				if (CGV.modeGame == 0 ){
					// Mode 0 shows level and maximum, for example "005/050" for level index 4 of
					// 50; other modes show six digits such as "000005".
					m_txtTitle.SetText(String.format("%03d/%03d", m_lvNow+1,(CGV.anLevelMax[CGV.sysData.an[9]])));
				}else{
					m_txtTitle.SetText(String.format("%06d", m_lvNow+1));
				}
				SetData();
			}
		}
		super.SetEnable(isEnable);
	}

}
