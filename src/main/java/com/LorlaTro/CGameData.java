/*
 * Generates match-three boards and resolves matches on them, all on the grid aaaData, whose three
 * layers per cell hold a board level, a gem code and an ice level. GetData retries _GetData at a
 * shrinking size and move count until a board passes its shape checks, has no ready-made run and
 * has a swap that CheckMove accepts. CheckGemNormal groups runs and marks them as wave 0, then
 * _DisGem and _DisGem2 spread special-gem effects wave by wave through _BoomGem; large groups
 * become new specials, and finally gems drop and refill. Gem codes keep the colour in the units
 * digit and the special kind in the tens digit (1 column, 2 row, 3 square), with -1 for empty and
 * -2 for a hole.
 */
package com.LorlaTro;

public class CGameData {
	/**
	 * Indexed [y][x][layer]: layer 0 is the board level, layer 1 the gem code and layer 2 the ice
	 * level, where -1 means no ice.
	 */
	int[][][]		aaaData;
	int				cntMoveFinal;
	int				cntColorFinal;
	/**
	 * Number of attempts the last GetData needed.
	 */
	int				cntTry;
	int				m_lvBoard;					//board
	int				m_lvIce;					//ice
	int				wFinal,hFinal;
	/**
	 * Number of non-hole orthogonal neighbours of each cell, from 0 to 4; it is only used while a
	 * board is generated.
	 */
	int[][]			aaCheck;					//[MY][MX]
	/**
	 * Per cell, whether it was hit in a given wave of the chain reaction.
	 */
	boolean[][][]	aaaIsBoom;					//[MY][MX][100]
	/**
	 * Layer 1 is the cell's group id, layer 0 the special placed there and layer 2 how many rows
	 * the gem fell.
	 */
	int[][][]		aaaDisGem;					//[MY][MX][4] 0 : newbox 1 : link 
	/**
	 * Per group: slot 0 holds the member count, or 1000 once a swapped cell claimed the group, and
	 * the following slots hold members packed as y*100+x.
	 */
	int[][]			aaLinkDis;					//[100][MY*MX]
	/**
	 * Slot 0 points to the group that superseded this one, or to itself when the group is a root;
	 * slot 1 is the match value, 7777 for a group that makes no special.
	 */
	int[][]			aaDisSet;					//[MY*MX][2] 0 : gemfrom   1 : value
	int				cntDisLink;
	/**
	 * Slot 0 is the effect code, slot 1 the code of the effect that reached the cell or -1, slot 2
	 * the wave and slot 3 the special created there.
	 */
	int[][][]		aaaDisEffSet;				//[MY][MX][4]
	/**
	 * Index of the current wave while _DisGem runs.
	 */
	int				numDisEffSet;
	
	int				MX,MY,MBOX;
        /**
         * Sizes all work arrays for the largest board, 8 wide by 11 high; MBOX, at 99, is the move
         * cap that GetData applies.
         */
        public CGameData(){
            MX=8;
            MY=11;
            MBOX=99;
            aaaData=new int[MY][MX][3];
            cntMoveFinal=0;
            cntColorFinal=0;
            cntTry=0;
            m_lvBoard=0;
            m_lvIce=0;
            aaCheck=new int[MY][MX];
            aaaIsBoom=new boolean[MY][MX][100];
            aaaDisGem=new int[MY][MX][4];
            aaLinkDis=new int[100][MY*MX];
            aaDisSet=new int[MY*MX][2];
            cntDisLink=0;
            aaaDisEffSet=new int[MY][MX][4];
            numDisEffSet=0;
            }
        public void SetRandSeed(int _SEED)
        {
                CGV.SetRandSeed(_SEED);
        }
        public void _SetRandSeed(int _SEED, boolean _isNewSeed)
        {
                CGV._SetRandSeed(_SEED, _isNewSeed);
        }
        /**
         * Every draw in this class passes through here; callers use the result as an index below
         * _n, e.g. Rand(wh) split into m/w and m%w.
         */
        public int Rand(int _n)
        {
                return CGV.Rand(_n);
        }

	/**
	 * Fills a w by h area with random colours and no board or ice layers, with the move count
	 * fixed at 10; _GetLogoData never fails, so the loop runs once.
	 */
	public void GetLogoData (int w, int h, int cntColor)
	{
		wFinal      = w;
		hFinal      = h;
		cntColorFinal  = cntColor;
		cntMoveFinal   = 10;

		while(!_GetLogoData(w,h) ) ;
	}

	public boolean _GetLogoData(int w, int h)
	{
		// Board Initial
		for(int y=0;y<h;y++) {
		for(int x=0;x<w;x++) {
			aaaData[y][x][0] = -1;									
			aaaData[y][x][1] = Rand(cntColorFinal);
			aaaData[y][x][2] = -1;									
		}
		}

		return true;
	}
	
	/**
	 * Clamps the request to the array sizes, board levels to at most 4 and ice levels to at most
	 * 2, then lowers the size and move count as attempts fail.
	 */
	public void GetData(int w, int h,int cntMove, int cntColor,int lvBoard,int lvIce)
	{
		int wMax = (w<MX) ? w:MX;
		int hMax = (h<MY) ? h:MY;
		int cntMoveMax = (cntMove<MBOX) ? cntMove:MBOX;
		int wTry,hTry,cntMoveTry;
		cntColorFinal = cntColor;
		m_lvBoard=(lvBoard>=4)?4:lvBoard;
		m_lvIce=(lvIce>=2)?2:lvIce;
		
		cntTry=0;
		// Every 10 tries is one step ST; width loses 1 per 3 steps, moves lose 1 per 3 steps from
		// step 2, height loses 1 per 50 tries. Example: wMax=8, cntTry=100 gives ST=10 and width
		// 8-3=5.
		do {
			cntTry++;
			int ST=cntTry/10;
			wTry = (ST<0)  ? wMax : wMax - ST/3;
			cntMoveTry = (ST<2) ? cntMoveMax : cntMoveMax - (ST-2)/3;
			hTry	  = hMax - cntTry/50;
			// Floors keep each value above half its maximum: for wMax 8 the width never drops
			// below 5, for hMax 11 the height never drops below 6.
			wTry   = (wTry       < wMax/2+1) ? wMax/2+1       : wTry;
			hTry   = (hTry       < hMax/2+1) ? hMax/2+1       : hTry;
			cntMoveTry = (cntMoveTry < cntMoveMax/2+1) ? cntMoveMax/2+1 : cntMoveTry;
			// These are set before each try because _GetData reads wFinal and hFinal in its bounds
			// checks and spends specials against cntMoveFinal.
			wFinal = wTry;
			hFinal = hTry;
			cntMoveFinal = cntMoveTry;
		} while( !_GetData(wTry,hTry,cntMoveTry) );
	}
	
	public boolean	_GetData(int w, int h,int cntMove)
	{
		// Board Initial
		int wh = w * h;
		int x,y,xy,n,m,bd;
		for(y=0;y<h;y++) {
			for(x=0;x<w;x++) {
				bd=Rand(m_lvBoard);
				aaaData[y][x][0] = bd;
				// Ice is Rand(1+m_lvIce)-1, so with m_lvIce 2 it is -1, 0 or 1.
				aaaData[y][x][2] = Rand(1+m_lvIce)-1;							//ICE
				
				aaCheck[y][x] = 0;									

			}
		}
		// One try in four cuts a full column or row, kept off the outer edges by the +1, then adds
		// h/3 random holes; otherwise h random holes. -1 marks a hole here and becomes -2 later.
		if(Rand(4)==0) 
		{
			//BOLOCK
			if(Rand(2)==0) 
			{
				x=Rand(wFinal-2)+1;
				for(y=0;y<hFinal;y++) 
				{
					aaaData[y][x][0] = -1;									
				}
			}
			else 
			{
				y=Rand(hFinal-2)+1;
				for(x=0;x<wFinal;x++) 
				{
					aaaData[y][x][0] = -1;									
				}
			}
			for(n=0;n<h/3;n++) 
			{
				m  = Rand(wh);
				aaaData[m/w][m%w][0] = -1;									
			}
		} 
		else 
		{
			for(n=0;n<h;n++) 
			{
				m  = Rand(wh);
				aaaData[m/w][m%w][0] = -1;									
			}
		}
		// Three rounds of random symmetry, where a draw of 0 leaves the board unchanged. Cases 1
		// to 3 copy the right half onto the left and/or the bottom half onto the top; cases 4 and
		// 5 copy from the cell rotated by 180 degrees.
		for(n=0;n<3;n++) {
		switch(Rand(6)) {
			case 1:		for(y = 0 ; y < h ; y++) {
							for(x = 0 ; x < w/2 ; x++) {
								aaaData[y][x][0] = aaaData[y][w-x-1][0];
									aaaData[y][x][2] = aaaData[y][w-x-1][2];
								}
							}
						break;

			case 2:		for(y = 0 ; y < h/2 ; y++) {
							for(x = 0 ; x < w ; x++) {
								aaaData[y][x][0] = aaaData[h-y-1][x][0];
									aaaData[y][x][2] = aaaData[h-y-1][x][2];
								}
							}
						break;

			case 3:		for(y = 0 ; y < h ; y++) {
							for(x = 0 ; x < w/2 ; x++) {
								aaaData[y][x][0] = aaaData[y][w-x-1][0];
									aaaData[y][x][2] = aaaData[y][w-x-1][2];
								}
							}
						for(y = 0 ; y < h/2 ; y++) {
							for(x = 0 ; x < w ; x++) {
									aaaData[y][x][0] = aaaData[h-y-1][x][0];
									aaaData[y][x][2] = aaaData[h-y-1][x][2];
								}
							}
						break;

			case 4:		x = 0;
						y = 0;
						// Walks anti-diagonals from the top-left corner: (0,0), (1,0), (0,1),
						// (2,0) and so on. Off-board positions undo the count with xy--, so
						// exactly wh/2 on-board cells are copied.
						for( xy=0 ; xy<wh/2 ; xy++ ) {
							if( x >= w || y >= h ) {
								xy--;
								
							} else {
								aaaData[y][x][0] = aaaData[h-y-1][w-x-1][0];
									aaaData[y][x][2] = aaaData[h-y-1][w-x-1][2];
							}
							if( x == 0 ) { x = y+1; y = 0; } else { x--; y++; }
						}
						break;

			case 5:		x = 0;
						y = 0;
						for( xy=0 ; xy<wh/2 ; xy++ ) {
							if( x >= w || y >= h ) {
								xy--;
							} else {
								// Same diagonal walk, but writing into the mirrored column, so the
								// copied half starts at the top-right corner.
								aaaData[y][w-x-1][0] = aaaData[h-y-1][x][0];
									aaaData[y][w-x-1][2] = aaaData[h-y-1][x][2];
							}
							if( x == 0 ) { x = y+1; y = 0; } else { x--; y++; }
						}
						break;
		}
		}
		// Confirm Open Block
		for(y = 0 ; y < h ; y++) {
			for(x = 0 ; x < w ; x++) {
				if( aaaData[y][x][0] >= 0 ) {
					if( y-1 >= 0 ) aaCheck[y-1][x]++;
					if( y+1 < hFinal ) aaCheck[y+1][x]++;
					if( x-1 >= 0 ) aaCheck[y][x-1]++;
					if( x+1 < wFinal ) aaCheck[y][x+1]++;
				}
			}
		}
		int noBlock = 0;
		int allBlock = 0;
		
		for(y = 0 ; y < h ; y++) {
		for(x = 0 ; x < w ; x++) {
			if( aaaData[y][x][0] >= 0 &&
				aaCheck[y][x] == 0 ) noBlock++;
			if( aaaData[y][x][0] >= 0 &&
				aaCheck[y][x] == 4 ) allBlock++;
		}
		}

		// Rejects more than two cells with no open neighbour, and too few fully surrounded cells;
		// for w=8 and h=11, at least 7*10/3=23 cells need all four neighbours.
		if( noBlock > 2 ) {
			return false;											// Not Make
		}

		if( allBlock < (w-1)*(h-1)/3 ) {
			return false;											// Not Make
		}

		// m is a difficulty score: 10 per isolated cell plus, for each cell, board level+1 and
		// twice (ice+1). Holes become -2 in every layer so later code can tell them apart from
		// emptied cells (-1).
		m = noBlock*10;
		for(y = 0 ; y < h ; y++) {
		for(x = 0 ; x < w ; x++) {
			if( aaaData[y][x][0] >= 0 ) {
				aaaData[y][x][1] = Rand(cntColorFinal);				
				m += aaaData[y][x][0] + 1
					 +(aaaData[y][x][2]+1)*2;
			} else {
				aaaData[y][x][1] = -2;								
				aaaData[y][x][0] = -2;								
				aaaData[y][x][2] = -2;								
			}
		}
		}

		// Set Special Gem
		y = m;
		// Scales the score by colour count: m=200 with 5 colours gives 200*4/5=160, and the move
		// count becomes 160/4+3=43 however many specials are placed.
		y = y*4/(10-cntColorFinal);
		int moveBase = y;
		// Each line or 3x3 gem placed costs 20 and a colour bomb costs 25. Only plain colours
		// (below the colour bomb, 6) are converted.
		while( y > cntMoveFinal ) {
			x = Rand(wh);
			// A gem that has been converted is 10 or more and is never picked again; specials are
			// added until the budget falls to the move count of this try.
			if( aaaData[x/w][x%w][1] >= 0 && aaaData[x/w][x%w][1] < 6 ) {
				switch( Rand(4) ) {
					case 0:
						aaaData[x/w][x%w][1] += 10;
						y -= 10;
						break;
					case 1:
						aaaData[x/w][x%w][1] += 20;
						y -= 10;
						break;
					case 2:
						aaaData[x/w][x%w][1] += 30;
						y -= 10;
						break;
					default:
						aaaData[x/w][x%w][1] = 6;
						y -= 15;
						break;
				}
				y -= 10;
			}
		}
		cntMoveFinal = moveBase/4+3;
		
		// Recolours the first cell that starts a run of three until none remains, so a new board
		// never opens with a match.
		for(;;) {														
			n = CheckGemSimple();									
			if( n < 0 ) break;
			aaaData[n/100][n%100][1] = Rand(cntColorFinal);			
		}

		// A board with no productive swap is rejected, and GetData tries again.
		n = CheckMove();
		if( n < 0 ) return false;
		return true;
	}

	// Returns a packed swap (y*100+x + dx*10000 + dy*1000000), or -1 if none exists
	public int CheckMove()
	{
		int bMove, mode, x,y,i, dx,dy;

		mode = Rand(4);
		bMove = 0;
		x = Rand(wFinal);
		y = Rand(hFinal);
		for(int r=wFinal*hFinal;r>0;) {				
			if( aaaData[y][x][1] >= 0 &&
				aaaData[y][x][2] < 0 ) {
				// bMove counts the directions tried at this cell; 100 flags success, and reaching
				// 2 moves the scan on and lowers r.
				switch( (bMove+mode) % 2 ) {
					case 0:// Right
						dx = x+1; dy = y;
						break;
					default:// Down
						dx = x; dy = y+1;
						break;
				}
				if( dx >= 0 && dx < wFinal &&
					dy >= 0 && dy < hFinal  &&
					aaaData[dy][dx][1] >= 0 &&
					aaaData[dy][dx][2] < 0 ) {
					if( aaaData[y][x][1] == 6 || aaaData[dy][dx][1] == 6 ) return (y*100+x)+(dx*10000)+(dy*1000000);
					if( aaaData[y][x][1] >= 10 && aaaData[dy][dx][1] >= 10 ) return (y*100+x)+(dx*10000)+(dy*1000000);
					i = aaaData[dy][dx][1];
					aaaData[dy][dx][1] = aaaData[y][x][1];
					aaaData[y][x][1] = i;
					if( CheckGemSimple() >= 0 ) {
						bMove = 100;
					}
					i = aaaData[dy][dx][1];
					aaaData[dy][dx][1] = aaaData[y][x][1];
					aaaData[y][x][1] = i;

					if( bMove == 100 ) return (y*100+x)+(dx*10000)+(dy*1000000);							
				}
				bMove++;
			} else {
				// A blocked or empty cell skips both directions.
				bMove = 2;
			}
			if( bMove == 2 ) {
				bMove = 0;
				r--;
				if( ++x >= wFinal ) {
					x = 0;
					if( ++y >= hFinal ) {
						y = 0;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * True once no cell keeps a board level of 0 or more, since _BoomGem lowers that level below
	 * zero as cells are hit.
	 */
	public boolean IsFinish()
	{
		for(int y=0; y<hFinal; y++) 
		for(int x=0; x<wFinal; x++) 
		{
			if( aaaData[y][x][0] >= 0 ) return false;
		}
		return true;
	}

	/**
	 * Clears the hit flags, then runs waves: numDisEffSet goes from 0 to 1 before the first
	 * _DisGem2, which fires the cells CheckGemNormal marked as wave 0. The loop stops after the
	 * first wave that marks nothing new.
	 */
	public void _DisGem()
	{
		for(int y=0; y<hFinal; y++) 	
		for(int x=0; x<wFinal; x++) 
		for(int i=0; i<100; i++) 
			aaaIsBoom[y][x][i] = false;
		do {
			numDisEffSet++;
		} while( _DisGem2() );
	}


	/**
	 * A hit removes one ice level if there is ice, otherwise one board level; the gem is cleared
	 * to -1, but a hole (-2) stays a hole.
	 */
	public void _BoomGem( int x, int y, int num)									
	{
		
		if(aaaData[y][x][2]>=0) aaaData[y][x][2]--;
		else if(aaaData[y][x][0]>=0) aaaData[y][x][0]--;
		aaaIsBoom[y][x][num]=true;
		if(aaaData[y][x][1] >= 0)	aaaData[y][x][1] = -1;					
	}

	/**
	 * Fires each cell marked in the previous wave and marks the cells its effect reaches for the
	 * current wave, storing their gem, the source code and the wave. In the area effects, cells
	 * that are already marked or empty, the source itself included, are hit at once. The return
	 * value tells _DisGem whether to run another wave.
	 */
	public boolean _DisGem2()
	{
		boolean bResult = false;
		int x,y,n,k,i,j;

		for(y=0; y<hFinal; y++) 											
			for(x=0; x<wFinal; x++)
			{
				if( aaaDisEffSet[y][x][0] < 0 ) continue;							
				if( aaaDisEffSet[y][x][2] != numDisEffSet-1 ) continue;				
				_BoomGem( x, y, numDisEffSet-1 );											
				if( aaaDisEffSet[y][x][0] < 0 ) continue;				
				k = aaaDisEffSet[y][x][0];
				n = aaaDisEffSet[y][x][0];				

				// Codes ending in 6 act on colours across the whole board.
				if(n%10==6)
				{ 
					// A plain bomb set off by another effect uses the colour digit of that source
					// and marks every gem of that colour; a source of 66 matches nothing here.
					if(n==6 && aaaDisEffSet[y][x][1] != -1)
					{ 
						for(j=0; j<hFinal; j++) 
						{
							for(i=0; i<wFinal; i++) 
							{
								if( aaaData[j][i][1] < 0 ) continue;
								if(aaaDisEffSet[y][x][1] == 66 || aaaDisEffSet[y][x][1]%10 != aaaData[j][i][1]%10) continue;
								if(j==y&&i==x) continue;

								aaaDisEffSet[j][i][0] = aaaData[j][i][1];
								aaaDisEffSet[j][i][1] = k;			
								aaaDisEffSet[j][i][2] = numDisEffSet;
								bResult = true;									
							}
						}
						continue;														
					}
					else if(n==66)
					{
						for(j=0; j<hFinal; j++) 
						{
							for(i=0; i<wFinal; i++) 
							{
								if( aaaData[j][i][1] < 0 ) continue;
								if(j==y&&i==x) continue;
								aaaDisEffSet[j][i][0] = aaaData[j][i][1];
								aaaDisEffSet[j][i][1] = 66;			
								aaaDisEffSet[j][i][2] = numDisEffSet;
								bResult = true;									
							}
						}
					}
					else
					{
						// Other codes ending in 6 target the colour in their tens digit and also
						// rewrite each target: n=126 picks colour 2 and turns a plain 2 into 12, a
						// column special that fires in the next wave. A target that is already
						// special keeps its code.
						for(j=0; j<hFinal; j++) 
						{
							for(i=0; i<wFinal; i++) 
							{
								if( aaaData[j][i][1] < 0 ) continue;
								if(n/10%10!=aaaData[j][i][1]%10) continue;
								if(j==y&&i==x) continue;
								aaaDisEffSet[j][i][0] = (aaaData[j][i][1]/10>0)?aaaData[j][i][1]:n/10;
								aaaDisEffSet[j][i][1] = -1;			
								aaaDisEffSet[j][i][2] = numDisEffSet;
								aaaData[j][i][1]=aaaDisEffSet[j][i][0];
								bResult = true;									
							}
						}
					}
				}
				else if( n > 100 ) 													
				{
					if(k/1000<=2 && k/10%10<=2)
					{
						for(i=0; i<hFinal; i++) 
						{
							if( aaaData[i][x][1] >= 0 && aaaDisEffSet[i][x][0] < 0 ) 
							{
								aaaDisEffSet[i][x][0] = aaaData[i][x][1];
								aaaDisEffSet[i][x][1] = k;			
								aaaDisEffSet[i][x][2] = numDisEffSet;
								bResult = true;									
							}
							else
							{
								_BoomGem( x, i, numDisEffSet );													
							}
						}
						for(i=0; i<wFinal; i++) 
						{
							if( aaaData[y][i][1] >= 0 && aaaDisEffSet[y][i][0] < 0 ) 
							{
								aaaDisEffSet[y][i][0] = aaaData[y][i][1];
								aaaDisEffSet[y][i][1] = k;			
								aaaDisEffSet[y][i][2] = numDisEffSet;
								bResult = true;									
							}
							else
							{
								_BoomGem( i, y, numDisEffSet );													
							}
						}
					}
					else if(k/1000==3 && k/10%10==3)
					{
						for(j=y-2; j<=y+2; j++) 
						if(j>=0 && hFinal-1>=j)
						for(i=x-2; i<=x+2; i++) 
						if(i>=0 && wFinal-1>=i)
						{
							if( aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0 ) 
							{
								aaaDisEffSet[j][i][0] = aaaData[j][i][1];
								aaaDisEffSet[j][i][1] = k;			
								aaaDisEffSet[j][i][2] = numDisEffSet;
								bResult = true;									
							}
							else
							{
								_BoomGem( i, j, numDisEffSet );													
							}
						}
					}
					else if(k/1000==1 || k/10%10==1)
					{
						for(j=x-1; j<=x+1; j++) 
						if(j>=0 && wFinal-1>=j)
						for(i=0; i<hFinal; i++) 
						{
							if( aaaData[i][j][1] >= 0 && aaaDisEffSet[i][j][0] < 0 ) 
							{
								aaaDisEffSet[i][j][0] = aaaData[i][j][1];
								aaaDisEffSet[i][j][1] = k;			
								aaaDisEffSet[i][j][2] = numDisEffSet;
								bResult = true;									
							}
							else
							{
								_BoomGem( j, i, numDisEffSet );													
							}
						}
					}
					else if(k/1000==2 || k/10%10==2)
					{
						for(j=y-1; j<=y+1; j++) 
						if(j>=0 && hFinal-1>=j)
						for(i=0; i<wFinal; i++) 
						{
							if( aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0 ) 
							{
								aaaDisEffSet[j][i][0] = aaaData[j][i][1];
								aaaDisEffSet[j][i][1] = k;			
								aaaDisEffSet[j][i][2] = numDisEffSet;
								bResult = true;									
							}
							else
							{
								_BoomGem( i, j, numDisEffSet );													
							}
						}
					}
				} else {																
					// Single specials: tens digit 1 clears the column, 2 the row, 3 the 3x3 block
					// around the cell; plain gems (below 10) do nothing more.
					switch( n/10 ) {
						case 1:																				
							for(i=0; i<hFinal; i++) 
							{
								if( aaaData[i][x][1] >= 0 && aaaDisEffSet[i][x][0] < 0 ) 
								{
									aaaDisEffSet[i][x][0] = aaaData[i][x][1];
									aaaDisEffSet[i][x][1] = k;			
									aaaDisEffSet[i][x][2] = numDisEffSet;
									bResult = true;
								}
								else
								{
									_BoomGem( x, i, numDisEffSet );													
								}
							}
							break;

						case 2:																				
							for(i=0; i<wFinal; i++) 
							{
								if( aaaData[y][i][1] >= 0 && aaaDisEffSet[y][i][0] < 0 ) 
								{
									aaaDisEffSet[y][i][0] = aaaData[y][i][1];
									aaaDisEffSet[y][i][1] = k;			
									aaaDisEffSet[y][i][2] = numDisEffSet;
									bResult = true;
								}
								else
								{
									_BoomGem( i, y, numDisEffSet );													
								}
							}
							break;

						case 3:																				
							for(j=y-1; j<=y+1; j++) 
							if(j>=0 && hFinal-1>=j)
							for(i=x-1; i<=x+1; i++) 
							if(i>=0 && wFinal-1>=i)
							{
								if( aaaData[j][i][1] >= 0 && aaaDisEffSet[j][i][0] < 0 ) 
								{
									aaaDisEffSet[j][i][0] = aaaData[j][i][1];
									aaaDisEffSet[j][i][1] = k;			
									aaaDisEffSet[j][i][2] = numDisEffSet;
									bResult = true;									
								}
								else
								{
									_BoomGem( i, j, numDisEffSet );													
								}
							}
							break;
					}
				}
			}

		return bResult;
	}

	/**
	 * Returns y*100+x of the first cell in row-major order whose colour digit is below 6 and that
	 * starts a run of three or more to the right or downward, or -1. Runs compare colour digits
	 * only, so a special of the same colour extends a run. Example: a run starting at x=4, y=3
	 * returns 304.
	 */
	public int CheckGemSimple()
	{
		int x,y,i,cntLink0,cntLink1;

		for(y=0; y<hFinal; y++) 
		for(x=0; x<wFinal; x++) 
		{
			if( aaaData[y][x][1] < 0 ) continue;
			if( aaaData[y][x][1]%10 >= 6 ) continue;								// Special Gem TYPE

			cntLink0 = cntLink1 = 1;
			if( x < wFinal-2 ) {
				for(i = x+1; i<wFinal; i++) {
					if(aaaData[y][i][1]%10 != aaaData[y][x][1]%10)  { break; }
					cntLink1++;
				}
			}
			if( y < hFinal-2 ) {
				for(i = y+1; i<hFinal; i++) {
					if(aaaData[i][x][1]%10 != aaaData[y][x][1]%10) { break; }
					cntLink0++;
				}
			}

			if( cntLink0 >= 3 || cntLink1 >= 3 ) {
				return (y*100+x);								// BoarderGem
			}
		}
		return -1;
	}

	/**
	 * Resolves matches with no swapped cell, so each new special lands on a random member of its
	 * group.
	 */
	public int CheckGemNormal()
	{
		return CheckGemNormal(-1,-1,-1,-1);	
	}

	/**
	 * Does one settle step: groups runs, fires their effects, places new specials, then drops and
	 * refills. The two coordinates are the swapped cells, which receive any special their group
	 * makes. Returns the number of group ids handed out, superseded ones included; gems coded 66
	 * or more get one each even without a match.
	 */
	public int CheckGemNormal(int xA, int yA, int xB, int yB)
	{
		int x,y,n,k,m,i,cntLink0,cntLink1;

		cntDisLink = 0;
	
		for(y=0; y<hFinal; y++) 
		for(x=0; x<wFinal; x++) 
		{
			aaaDisEffSet[y][x][0] = -1;								
			aaaDisEffSet[y][x][1] = -1;								
			aaaDisEffSet[y][x][2] = -1;								
			aaaDisEffSet[y][x][3] = -1;								
			aaaDisGem[y][x][0] = -1;				
			aaaDisGem[y][x][1] = -1;									
			aaaDisGem[y][x][2] = -1;									
		}

		for(y=0; y<hFinal; y++) 
		for(x=0; x<wFinal; x++) 
		{
			// Gems coded 66 or more get a group of their own without needing a run; the value 7777
			// stops them from making a new special later.
			if( aaaData[y][x][1] >= 40000000 ) {
			 // Wormhole
				aaaDisGem[y][x][1] = cntDisLink;
				aaDisSet[cntDisLink][0] = cntDisLink;					
				aaDisSet[cntDisLink][1] = 7777;							

				aaLinkDis[cntDisLink][0] = 0;							
				cntDisLink++;
			} else if( aaaData[y][x][1] >= 66 ) {
			 // CONFIRMED Special Gem EFFECT
				aaaDisGem[y][x][1] = cntDisLink;
				aaDisSet[cntDisLink][0] = cntDisLink;					
				// When both the tens and thousands digits are 3, the code plus 30000000 is kept,
				// so the last two digits come back afterwards: 3033 becomes 30003033 and then 33.
				if(aaaData[y][x][1]/10%10==3 && aaaData[y][x][1]/1000%10==3) {
					aaDisSet[cntDisLink][1] = aaaData[y][x][1]+30000000;							
				} else {
					aaDisSet[cntDisLink][1] = 7777;							
				}
				aaLinkDis[cntDisLink][0] = 1;							
				aaLinkDis[cntDisLink][1] = (y*100+x);					
				cntDisLink++;
			}
			else if( aaaData[y][x][1] >= 0 && aaaData[y][x][1]%10 < 6 ) {
				// cntLink1 counts the horizontal run through this cell and cntLink0 the vertical
				// one. Each count stops at an empty cell or hole, another colour or a code of 100
				// or more. k collects the highest value among groups the run cells already belong
				// to, following one redirect.
				cntLink0 = cntLink1 = 1;
				n = aaaData[y][x][1]%10;
				k = -1;
				if( x < wFinal ) {
					for(i = x+1; i<wFinal; i++) {
						if( aaaData[y][i][1] < 0 ) break;
						if( aaaData[y][i][1]%10 != n ) break;
						if( aaaData[y][i][1] >= 100 ) break;
						cntLink1++;
						if( aaaDisGem[y][i][1] >= 0 && k < aaDisSet[aaDisSet[aaaDisGem[y][i][1]][0]][1] ) {
							k = aaDisSet[aaDisSet[aaaDisGem[y][i][1]][0]][1];		
						}
					}
					for(i = x-1; i>=0; i--) {
						if( aaaData[y][i][1] < 0 ) break;
						if( aaaData[y][i][1]%10 != n ) break;
						if( aaaData[y][i][1] >= 100 ) break;
						cntLink1++;
						if( aaaDisGem[y][i][1] >= 0 && k < aaDisSet[aaDisSet[aaaDisGem[y][i][1]][0]][1] ) {
							k = aaDisSet[aaDisSet[aaaDisGem[y][i][1]][0]][1];		
						}
					}
				}

				if( y < hFinal ) {
					for(i = y+1; i<hFinal; i++) {
						if( aaaData[i][x][1] < 0 ) break;
						if( aaaData[i][x][1]%10 != n ) break;
						if( aaaData[i][x][1] >= 100 ) break;
						cntLink0++;
						if( aaaDisGem[i][x][1] >= 0 && k < aaDisSet[aaDisSet[aaaDisGem[i][x][1]][0]][1] ) {
							k = aaDisSet[aaDisSet[aaaDisGem[i][x][1]][0]][1];		
						}
					}
					for(i = y-1; i>=0; i--) {
						if( aaaData[i][x][1] < 0 ) break;
						if( aaaData[i][x][1]%10 != n ) break;
						if( aaaData[i][x][1] >= 100 ) break;
						cntLink0++;
						if( aaaDisGem[i][x][1] >= 0 && k < aaDisSet[aaDisSet[aaaDisGem[i][x][1]][0]][1] ) {
							k = aaDisSet[aaDisSet[aaaDisGem[i][x][1]][0]][1];		
						}
					}
				}
																
				// Values: 5 for a run of five, 4 for crossing threes, 2 for a vertical four, 3 for
				// a horizontal four, 0 and 1 for plain vertical and horizontal threes. A match
				// also takes a higher value from its neighbours' groups.
				n = -1;
				if( cntLink0 >= 5 || cntLink1 >= 5 ) {
					n = 5;
				} else {
					if( cntLink0 >= 3 && cntLink1 >= 3 ) {
						n = 4;
					} else if( cntLink0 >= 4 ) {
						n = 2;
					} else if( cntLink1 >= 4 ) {
						n = 3;
					} else if( cntLink0 >= 3 ) {
						n = 0;
					} else if( cntLink1 >= 3 ) {
						n = 1;
					}
				}
				if( n >= 0 && n < k ) n = k;

				// A better match opens a new group, and every group the cells held is redirected
				// to it through slot 0, so older groups merge into the newest.
				if( (aaaDisGem[y][x][1] < 0 && n >= 0) || 
					(aaaDisGem[y][x][1] >= 0 && aaDisSet[aaaDisGem[y][x][1]][1] < n) ) {
					if( aaaDisGem[y][x][1] >= 0 ) {
						aaDisSet[aaaDisGem[y][x][1]][0] = cntDisLink;							
					}
					aaaDisGem[y][x][1] = cntDisLink;
					if( cntLink1 >= 3 ) {
						for(i = x+1; i<wFinal; i++) {
							if(aaaData[y][i][1] < 0 || aaaData[y][i][1]%10 != aaaData[y][x][1]%10 || aaaData[y][i][1] >= 100)  { break; }
							if( aaaDisGem[y][i][1] >= 0 ) {
								aaDisSet[aaaDisGem[y][i][1]][0] = cntDisLink;							
							}
							aaaDisGem[y][i][1] = cntDisLink;
						}
						for(i = x-1; i>=0; i--) {
							if(aaaData[y][i][1] < 0 || aaaData[y][i][1]%10 != aaaData[y][x][1]%10 || aaaData[y][i][1] >= 100)  { break; }
							if( aaaDisGem[y][i][1] >= 0 ) {
								aaDisSet[aaaDisGem[y][i][1]][0] = cntDisLink;							
							}
							aaaDisGem[y][i][1] = cntDisLink;
						}
					}
					if( cntLink0 >= 3 ) {
						for(i = y+1; i<hFinal; i++) {
							if(aaaData[i][x][1] < 0 || aaaData[i][x][1]%10 != aaaData[y][x][1]%10 || aaaData[i][x][1] >= 100) { break; }
							if( aaaDisGem[i][x][1] >= 0 ) {
								aaDisSet[aaaDisGem[i][x][1]][0] = cntDisLink;							
							}
							aaaDisGem[i][x][1] = cntDisLink;
						}
						for(i = y-1; i>=0; i--) {
							if(aaaData[i][x][1] < 0 || aaaData[i][x][1]%10 != aaaData[y][x][1]%10 || aaaData[i][x][1] >= 100) { break; }
							if( aaaDisGem[i][x][1] >= 0 ) {
								aaDisSet[aaaDisGem[i][x][1]][0] = cntDisLink;							
							}
							aaaDisGem[i][x][1] = cntDisLink;
						}
					}
					aaDisSet[cntDisLink][0] = cntDisLink;					
					aaDisSet[cntDisLink][1] = n;							

					aaLinkDis[cntDisLink][0] = 0;						
					cntDisLink++;
				} else if( n > 0 ) {
					k = aaaDisGem[y][x][1];				
					if( cntLink1 >= 3 ) {
						for(i = x+1; i<wFinal; i++) {
							if(aaaData[y][i][1] < 0 || aaaData[y][i][1]%10 != aaaData[y][x][1]%10 || aaaData[y][i][1] >= 100) { break; }
							aaaDisGem[y][i][1] = k;
						}
						for(i = x-1; i>=0; i--) {
							if(aaaData[y][i][1] < 0 || aaaData[y][i][1]%10 != aaaData[y][x][1]%10 || aaaData[y][i][1] >= 100) { break; }
							aaaDisGem[y][i][1] = k;
						}
					}
					if( cntLink0 >= 3 ) {
						for(i = y+1; i<hFinal; i++) {
							if(aaaData[i][x][1] < 0 || aaaData[i][x][1]%10 != aaaData[y][x][1]%10 || aaaData[i][x][1] >= 100) { break; }
							aaaDisGem[i][x][1] = k;
						}
						for(i = y-1; i>=0; i--) {
							if(aaaData[i][x][1] < 0 || aaaData[i][x][1]%10 != aaaData[y][x][1]%10 || aaaData[i][x][1] >= 100) { break; }
							aaaDisGem[i][x][1] = k;
						}
					}
				}
			}
		}

		// Replaces each cell's group id with the id its group was redirected to; only one step is
		// followed.
		for(y=0; y<hFinal; y++) 
		for(x=0; x<wFinal; x++) 
		{
			if( aaaDisGem[y][x][1] < 0 ) continue;
			if( aaDisSet[aaaDisGem[y][x][1]][0] != aaaDisGem[y][x][1] ) {
				aaaDisGem[y][x][1] = aaDisSet[aaaDisGem[y][x][1]][0]; 
			}
		}


		//		Special Gem Effect Apply
		numDisEffSet = 0;
		// Builds member lists and marks each grouped cell as wave 0. A swapped cell sets the count
		// to 1000 and takes slot 1, and later cells are no longer appended to that group.
		for(y=0; y<hFinal; y++) 
		for(x=0; x<wFinal; x++) 
		{
			if( aaaDisGem[y][x][1] >= 0 ) {
				if(x==xA&&y==yA){										//Swap좌표 1 

					aaLinkDis[aaaDisGem[y][x][1]][0] = 1000;							
					aaLinkDis[aaaDisGem[y][x][1]][1] = (y*100+x);			

				}								
				else if(x==xB&&y==yB){										//Swap좌표 2

					aaLinkDis[aaaDisGem[y][x][1]][0] = 1000;							
					aaLinkDis[aaaDisGem[y][x][1]][1] = (y*100+x);			

				}				
				else if(aaLinkDis[aaaDisGem[y][x][1]][0] != 1000){							
				aaLinkDis[aaaDisGem[y][x][1]][0]++;							
				aaLinkDis[aaaDisGem[y][x][1]][aaLinkDis[aaaDisGem[y][x][1]][0]] = (y*100+x);			
				}
				if( aaaData[y][x][1] >= 40000000 ) {
					aaaDisEffSet[y][x][0] = (aaaData[y][x][1]-40000000);			// Gem
				} else {
					// For codes ending in 6 and above 1000, only the last three digits act: 4126
					// fires as 126.
					aaaDisEffSet[y][x][0] = (aaaData[y][x][1]%10 == 6 && aaaData[y][x][1]>1000) ? aaaData[y][x][1]%1000 : aaaData[y][x][1] ;			// Gem
				}
				aaaDisEffSet[y][x][1] = -1;									
				aaaDisEffSet[y][x][2] = numDisEffSet;								
			}
		}

		// Runs the chain reaction; afterwards every fired gem is -1 in aaaData.
		_DisGem();														

		// Only root groups with a value of 2 or more, other than 7777, and with at least one
		// member place a special: on the swapped cell if one was recorded, otherwise on a random
		// member.
		for(i=0; i<cntDisLink; i++) {
			if( aaDisSet[i][0] != i ) continue;							
			if( aaDisSet[i][1] < 2 || aaDisSet[i][1] == 7777 ) continue;	
			if( aaLinkDis[i][0] <= 0 ) continue;				

			n = (aaLinkDis[i][0] == 1000) ? 1 : (Rand(aaLinkDis[i][0])+1);	
			y = (aaLinkDis[i][n] / 100);
			x = (aaLinkDis[i][n] % 100);
			switch( aaDisSet[i][1] ) {
				case 2:							//Horizontal line
					// The colour comes from the code the chosen cell held before it fired: colour
					// 4 in a group of value 2 gives 24, a row special.
					aaaDisGem[y][x][0] = (aaaDisEffSet[y][x][0]%10+10*2);  
					break;
				case 3:							//Vertical line
					aaaDisGem[y][x][0] = (aaaDisEffSet[y][x][0]%10+10);  
					break;
				case 4:							//3*3
					aaaDisGem[y][x][0] = (aaaDisEffSet[y][x][0]%10+10*3);  
					break;
				case 5:							//Color Boom
					aaaDisGem[y][x][0] = (6);  
					break;
			}
			if(aaDisSet[i][1]>=30000000)
			{	
				aaaDisGem[y][x][0] = aaDisSet[i][1]%100;
			}
			aaaDisEffSet[y][x][3] = aaaDisGem[y][x][0];					
			aaaData[y][x][1] = aaaDisGem[y][x][0];										
		}

		// One draw per call shapes the refill. When m%10 is 0, up to five new gems across all
		// columns take colour m/10, so m=30 gives colour 3. When m%10 is 5, a new gem copies the
		// plain colour below it one time in three.
		m = Rand(10*cntColorFinal);
		k = 0;
		for(x=0; x<wFinal; x++) {									
			n=-1;
			// Bottom-up gravity: each empty cell (-1) takes the nearest gem above it, passing over
			// holes, and the fall distance is stored in aaaDisGem layer 2.
			for(y=hFinal-1; y>=0; y--) 
			{
				if( aaaData[y][x][1] != -1 ) continue;
				for(i = y-1; i>= 0; i--) 
				{
					if( aaaData[i][x][1] >= 0 ) 
					{
						aaaData[y][x][1] = aaaData[i][x][1];
						aaaData[i][x][1] = -1;
						aaaDisGem[y][x][2] = y-i;
						break;
					}
				}
				// Nothing is left above, so a new gem is made. n starts at -1 and drops by one per
				// new gem, so refilled rows 2, 1 and 0 of a column all get distance 3 and fall as
				// one block.
				if( i < 0 ) 
				{
					if( (m%10) == 0 && k < 5 ) 
					{
						aaaData[y][x][1] = (m/10);
						k++;
					}
					else if( (m%10) == 5 && y < hFinal-1 &&  aaaData[y+1][x][1] < 6 && aaaData[y+1][x][1] >= 0 && Rand(3)==0 ) 
					{
						aaaData[y][x][1] = aaaData[y+1][x][1];
					} 
					else {aaaData[y][x][1] = Rand(cntColorFinal);}
					aaaDisGem[y][x][2] = y-n;
					n--;							
				}
			}
		}
		return (cntDisLink);
	}
}
