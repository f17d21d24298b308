/*
 * Shared static state and helpers behind the game's screens. It keeps a registry of screens keyed
 * by integer flags and moves between them: SetFlagUiNext picks the target, SetBlendUiEffect starts
 * a 500-step horizontal slide that OnPaint animates each frame, and _EndBlendOn or _ToNextUi
 * commits the switch. OnMessage stores each input event in static fields before dispatching it, so
 * the IsMouseDown/IsMouseUp/IsDownMove tests read that event while child screens handle it. It
 * also holds a pausable clock, a slot queue for delayed sounds, save-file load and store, a seeded
 * 256-entry shuffle generator, and small number and rectangle helpers.
 */
package com.LorlaTro;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class CGV extends CUiBase {
	static Resources res= null;
	static int actTouch= -1;
	static Point pt0= new Point(0, 0);
	static Canvas cv= null;
	static int wDesk= 0, hDesk= 0;//桌面宽高
	static int wGame= 720, hGame= 1150;//动画宽高
	/**
	 * Height of the top band; screens are laid out below it at y = hCM.
	 */
	static int hCM= 130;//通用UI高
	static boolean isShowFps= true;//显示帧率
	static Point msgPt= new Point(0, 0);
	/**
	 * Last event stored by OnMessage: -1 cancels, 1 moves, 2 presses, and 6 is the synthetic end
	 * of a press flash sent from OnPaint.
	 */
	static int msgMsg= 0, msgP1= 0, msgP2= 0;
	static long _timeNow= 0, _timeSys= 0;
	static boolean isShowFirst= false;//显示启动封面
	//界面成员
	static int flagUiNow= -1,flagUiNext= -1;//-1为初始界面
	static int _cntFlagUi= 0;
	/**
	 * Parallel to _aUiBase; the first _cntFlagUi entries map a screen flag to its screen object.
	 */
	static int[] _aFlagUi= new int[100];//按数组属性进入界面
	static CUiBase[] _aUiBase= new CUiBase[100];
	//逻辑功能
	static SoundHW soundHw= new SoundHW(100);
	static Context _con= null;
	static Activity _ac= null;
	static SysData sysData= new SysData();
	static boolean isPauseTime= false;
	static long timePause= 0;
	static boolean flagGameReStart= false;//游戏重新开始
	static int modeTouch= 0;//触屏方式
	static float fxs= 1.0f, fys= 1.0f;//当前分辨率的缩放尺度
	static Matrix mtxScaled= new Matrix();//屏幕的缩放矩阵
	//游戏规则
	static int modeGame= 0;
	static int levelPlayer= 0;
	static boolean isCreateOK= false;//游戏开始或异常启动
	static boolean isNeedSaveData= false;//数据发生变化，保存
	static String strMsgShow= "";//通用短消息显示，需在相关界面支持
	//广告机
	static AdView adView= null;
	static boolean m_isFirstPlayOver= false; //首次玩完
	/**
	 * The initializer block fills this static array on each CGV construction, giving every group a
	 * 900-level ceiling.
	 */
	static int[] anLevelMax= new int[6];//每个组的最大关卡
	{anLevelMax[0]= 900; anLevelMax[1]= 900; anLevelMax[2]= 900; anLevelMax[3]= 900; anLevelMax[4]= 900; anLevelMax[5]= 900;}
	//ui成员
	CUiPic picBack= null;
	
	//功能函数
	static public void SetFlagGameData(int flag, CUiBase ui, boolean isBlendUi){
		// Replaces the screen for an existing flag, or else appends a new pair at index
		// _cntFlagUi.
		int i;
		for (i= 0; i < _cntFlagUi; i++){
			if (_aFlagUi[i] == flag){
				_aUiBase[i]= ui; break;
			}
		}
		if (i >= _cntFlagUi){
			_aFlagUi[i]= flag;
			_aUiBase[i]= ui;
			_cntFlagUi++;
		}
	}
	static public CUiBase GetUi(int flag){
		for (int i= 0; i < _cntFlagUi; i++){
			if (_aFlagUi[i] == flag) return _aUiBase[i];
		}
		return null;
	}
	static CTimeHW _ctimeBlendUi= new CTimeHW();
	static boolean isNeedBlendUi= true;
	static public void SetBlendUiEffect(){
		// Only one slide runs at a time, and nothing starts when the target is already current.
		if (!_isBlendOn && flagUiNow != flagUiNext){
			_isBlendOn= true;
			// Both screens stay inactive during the slide, so neither takes input until
			// _EndBlendOn activates the target.
			if (flagUiNow >= 0) GetUi(flagUiNow).m_isActive= false;
			GetUi(flagUiNext).SetEnable(true);
			GetUi(flagUiNext).m_isActive= false;
			ClearSound();
			// Refreshes _timeNow before the slide timer is set, so the slide starts from the
			// current time.
			UpdateTime();
			_ctimeBlendUi.Set(0, 500);
		}
	}
	static public void SetFlagUiNext(int flagUi){
		if (!_isBlendOn){
			if (flagUiNext != flagUi){
				flagUiNext= flagUi;
			}
			// The first screen ever chosen is shown at once, with no slide.
			if (flagUiNow == -1){
				flagUiNow= flagUiNext;
				GetUi(flagUiNow).SetEnable(true);
			}
		}
	}
	static public boolean IsPtInRect(Point pt, Rect rt){
		return rt.left <= pt.x && pt.x < rt.right && rt.top <= pt.y && pt.y < rt.bottom;
	}
	/**
	 * A release counts only as a -1 event on the button its parent last focused, and not while the
	 * button's flag is 2.
	 */
	static public boolean IsMouseUp(CUiButton ui){
		return ui != null && ui.IsActive() && ui._m_uiParent != null && 
			ui.m_flag != 2 &&
			ui._m_uiParent.uiFocusPre == ui && msgMsg == -1;
	}
	static public boolean IsMouseDown(CUiButton ui){
		if (ui == null || !ui.IsActive() || ui._m_uiParent == null
			|| ui.m_flag != 1 || CUiButton.g_btnFocus == null)
			return false;
		if (CUiButton.g_btnFocus.m_isCheckDownMove)
			return CUiButton.g_btnFocus == ui;
		//有下压闪动时，只在闪动结束时响应
		return ui._m_uiParent.m_uiFocus == ui && (msgMsg == 2 || msgMsg == 6) && (!ui.m_isDownFlash || msgMsg == 6);
	}
	static public int IsDownMove(CUiButton ui){
		if (ui == null || !ui.IsActive() || ui._m_uiParent == null)
			return 0;
		if (CUiButton.g_btnFocus == null || CUiButton.g_btnFocus != ui || !ui.m_isCheckDownMove)
			return 0;
		// Returns 1 right, 2 down, 3 left, 4 up, or 0. Example: dx 15, dy -4 gives 1; dx 12, dy 12
		// gives 0, because equal distances match neither branch.
		int iReturn= 0;
		int xDis= msgPt.x - CUiButton.g_ptBtnDown.x;
		int yDis= msgPt.y - CUiButton.g_ptBtnDown.y;
		if (Math.abs(xDis) >= 10 || Math.abs(yDis) >= 10){ //有移动距离即可
			if (Math.abs(xDis) > Math.abs(yDis)){
				if (xDis > 0) iReturn= 1;
				else if (xDis < 0) iReturn= 3;
			}
			else if (Math.abs(xDis) < Math.abs(yDis)){
				if (yDis > 0) iReturn= 2;
				else if (yDis < 0) iReturn= 4;
			}
		}
		if (iReturn > 0){
			// Once a direction is found, the press is cancelled and focus cleared, so the swipe
			// does not also count as a click.
			CUiButton.g_btnFocus.OnMessage(pt0, -1, 0, 0);
			CUiButton.g_btnFocus= null;
		}
		return iReturn;
	}
	static public boolean IsMouseMove(CUiBase ui){
		return msgMsg == 1;
	}
	static Point _ptShowReturn= new Point(0, 0);
	static public Point GetShowPoint(CUiBase ui){
		// Adds positions up the parent chain to get the on-screen point. The returned Point is
		// shared and is overwritten by the next call.
		_ptShowReturn.set(ui.m_ptPos.x, ui.m_ptPos.y);
		CUiBase _uiParent= ui._m_uiParent;
		while (_uiParent != null){
			_ptShowReturn.x+= _uiParent.m_ptPos.x;
			_ptShowReturn.y+= _uiParent.m_ptPos.y;
			_uiParent= _uiParent._m_uiParent;
		}
		return _ptShowReturn;
	}
	
	//核心功能1 - 声音播放
	static public void SetSound(int timeDelay, int idSound){
		SoundHW.CheckPool(idSound); //检查声音池
		// Uses the first slot marked as played; if all 100 are pending, the sound is dropped.
		for (int i= 0; i < 100; i++){
			if (_m_aIsPlayed[i]){
				_m_aIsPlayed[i]= false;
				_m_aTimeDelaySound[i]= timeDelay + _timeNow;
				_m_aIdSound[i]= idSound;
				break;
			}
		}
	}
	static int[] _m_aIdSound= new int[100];
	static long[] _m_aTimeDelaySound= new long[100];
	static boolean[] _m_aIsPlayed= new boolean[100];
	static public void ClearSound(){
		// Marks every slot free. Until this first runs, the arrays default to false, so SetSound
		// finds no slot; the constructor calls it through ReSet.
		for (int i= 0; i < 100; i++) _m_aIsPlayed[i]= true;
	}
	//构造/析构函数
	public CGV(int w, int h){
		// Must run before Add(picBack), because this is where picBack is created.
		_CheckInit();
		CUiButton._m_ctimeFlash.m_isNoPause= true;
		Add(picBack, 0, 0);
		wDesk= w; hDesk= h;
		// Scale from the 720-wide layout to the device, e.g. 1080 wide gives fxs 1.5. Height is
		// compared with hGame + hCM = 1280.
		if (wDesk != wGame) fxs= (float)wDesk / wGame; //针对其他分辨率，做个保护
		if (hDesk != hGame + hCM) fys= (float)hDesk / (hGame + hCM); //针对模拟器常用，做个保护
		mtxScaled.reset();
		mtxScaled.postScale(fxs, fys);
		ReSet();
		SetRandSeed(0);
	}
	public void _CheckInit(){
		actTouch= -1; cv= null;
		msgMsg= 0; msgP1= 0; msgP2= 0;
		isShowFirst= false;
		flagUiNow= -1; flagUiNext= -1;
		_cntFlagUi= 0;
		isPauseTime= false;
		picBack= new CUiPic(R.drawable.back);
	}
	public void ReSet(){
		isNeedBlendUi= true;
		ClearSound();
	}
	//Ui消息响应
	@Override
	public void OnMessage(Point pt, int message, int param1, int param2){
		msgPt= pt; msgMsg= message;
		msgP1= param1; msgP2= param2;
		// While a focused button is playing its press flash, all input is dropped.
		if ((CUiButton.g_btnFocus == null || !CUiButton._m_isDownFlashOn) && IsActive()){ //主UI消息优先级最高，若为空或屏蔽消息不响应
			super.OnMessage(pt, message, param1, param2);
			if (msgMsg < 0){
				// A cancel also resets any focused button or scroller, even when the pointer has
				// left them.
				if (CUiButton.g_btnFocus != null) CUiButton.g_btnFocus.OnMessage(pt0, -1, 0, 0); //pt传子按钮相对坐标，会导致移动点击过远的区域，会失效
				if (CUiScroll.g_scrollFocus != null) CUiScroll.g_scrollFocus.OnMessage(pt0, -1, 0, 0);
			}
			else if (msgMsg != 2 && CUiScroll.g_scrollFocus != null) CUiScroll.g_scrollFocus.OnMessage(pt0, 1, 0, 0);
		}
	}
	
	static public boolean CheckUiRect(CUiBase uiDst, CUiBase uiSrc){
		// An empty target area takes the source's area offset by the source's position; an empty
		// source leaves the target unchanged and returns false.
		if (uiDst._m_rtArea.bottom <= uiDst._m_rtArea.top || uiDst._m_rtArea.right <= uiDst._m_rtArea.left){
			uiDst._m_rtArea.set(uiSrc._m_rtArea.left + uiSrc.m_ptPos.x, uiSrc._m_rtArea.top + uiSrc.m_ptPos.y,
				uiSrc._m_rtArea.right + uiSrc.m_ptPos.x, uiSrc._m_rtArea.bottom + uiSrc.m_ptPos.y);
			return true;
		}
		if (uiSrc._m_rtArea.bottom <= uiSrc._m_rtArea.top || uiSrc._m_rtArea.right <= uiSrc._m_rtArea.left)
			return false;
		// Otherwise each edge grows outward to enclose the offset source area.
		if (uiDst._m_rtArea.left > uiSrc._m_rtArea.left + uiSrc.m_ptPos.x)
			uiDst._m_rtArea.left= uiSrc._m_rtArea.left + uiSrc.m_ptPos.x;
		if (uiDst._m_rtArea.top > uiSrc._m_rtArea.top + uiSrc.m_ptPos.y)
			uiDst._m_rtArea.top= uiSrc._m_rtArea.top + uiSrc.m_ptPos.y;
		if (uiDst._m_rtArea.right < uiSrc._m_rtArea.right + uiSrc.m_ptPos.x)
			uiDst._m_rtArea.right= uiSrc._m_rtArea.right + uiSrc.m_ptPos.x;
		if (uiDst._m_rtArea.bottom < uiSrc._m_rtArea.bottom + uiSrc.m_ptPos.y)
			uiDst._m_rtArea.bottom= uiSrc._m_rtArea.bottom + uiSrc.m_ptPos.y;
		return true;
	}
	//界面效果
	static boolean _isBlendOn= false, _isBlendRight= true;
	public void _EndBlendOn(){
		// Commits the slide: both screens are put back at (0, hCM), the old one is hidden and made
		// inactive, and only the new one is active.
		if (flagUiNow == flagUiNext) return;
		if (flagUiNow >= 0){
			SetChildPos(GetUi(flagUiNow), 0, hCM);
			GetUi(flagUiNow).m_isActive= false;
			GetUi(flagUiNow).m_isShow= false;
		}
		SetChildPos(GetUi(flagUiNext), 0, hCM);
		GetUi(flagUiNext).m_isActive= true;
		_isBlendOn= false;
		flagUiNow= flagUiNext;
		_isBlendRight= true;
	}
	public void _ToNextUi(){
		// Switches at once, with no slide, and clears pending sounds through ReSet.
		if (flagUiNow == flagUiNext) return;
		ReSet();
		if (flagUiNow >= 0){
			GetUi(flagUiNow).m_isActive= false;
			GetUi(flagUiNow).m_isShow= false;
		}
		GetUi(flagUiNext).SetEnable(true);
		_isBlendRight= true;
		flagUiNow= flagUiNext;
	}
	//更新逻辑
	static public void UpdateTime(){
		long timeSys= System.currentTimeMillis();
		// While paused, the elapsed system time is added to timePause, so _timeNow stays still;
		// e.g. a 2000 ms pause adds 2000 to timePause.
		if (isPauseTime) timePause+= timeSys - _timeSys;
		_timeSys= timeSys;
		_timeNow= _timeSys - timePause;
	}
	static boolean _isOnPaint= false;
	@Override
	public void OnPaint (Point pt){
		// A nested call returns at once while a paint is in progress.
		if (_isOnPaint) return;
		_isOnPaint= true;
		UpdateTime();
		//更新界面切换
		if (_isBlendOn){
			// The slide ends on the first frame where the timer equals its set time.
			if (_ctimeBlendUi.Get() == _ctimeBlendUi.GetSetTime()){ _EndBlendOn(); }
			else {
				if (_isBlendRight){
					// Example with a set time of 500 at 250: the old screen is at x = -360 and the
					// new one at x = 360, so together they cover 720. Screen 0 slides at y 0 and
					// the others at hCM.
					if (flagUiNow == 0) SetChildPos(GetUi(0), -wGame * _ctimeBlendUi.Get() / _ctimeBlendUi.GetSetTime(), 0);
					else if (flagUiNow > 0) SetChildPos(GetUi(flagUiNow), -wGame * _ctimeBlendUi.Get() / _ctimeBlendUi.GetSetTime(), hCM);
					SetChildPos(GetUi(flagUiNext), wGame * (_ctimeBlendUi.GetSetTime() - _ctimeBlendUi.Get()) / _ctimeBlendUi.GetSetTime(), hCM);
				}
				else{
					// Reverse direction: the old screen goes right and the new one comes in from
					// the left.
					if (flagUiNow >= 0) SetChildPos(GetUi(flagUiNow), wGame * _ctimeBlendUi.Get() / _ctimeBlendUi.GetSetTime(), hCM);
					SetChildPos(GetUi(flagUiNext), -wGame * (_ctimeBlendUi.GetSetTime() - _ctimeBlendUi.Get()) / _ctimeBlendUi.GetSetTime(), hCM);
				}
			}
		}
		//界面绘制
		super.OnPaint(pt);
		//下压闪动
		if (CUiButton.g_btnFocus != null && CUiButton._m_isDownFlashOn && CUiButton._m_ctimeFlash.Get() == CUiButton._m_ctimeFlash.GetSetTime()){
			// When the flash timer ends, event 6 at the press point lets IsMouseDown fire. The
			// button then settles to flag 2 if m_isAutoChange is set, else 0.
			CUiButton._m_isDownFlashOn= false;
			OnMessage(CUiButton.g_ptBtnDown, 6, 0, 0);
			if (CUiButton.g_btnFocus != null){
				CUiButton.g_btnFocus.SetFlag(CUiButton.g_btnFocus.m_isAutoChange ? 2 : 0);
			}
			CUiButton.g_btnFocus= null;
		}
		_isOnPaint= false;
	}
	
	static public void LoadSys(){
		//3.创建流对象，出错时也关闭
		try (FileInputStream is= _ac.openFileInput("data.txt")) {
		if (is != null){
			int length= is.available();
			//当存档正常
			if (length >= 20){
				byte[] buffer= new byte[length + 1];
				//4.读取代码
				is.read(buffer);
				// The extra zero byte becomes part of the decoded string.
				buffer[length]= 0;
				String ss= EncodingUtils.getString(buffer, "UTF-8");
				sysData.SetData(ss);
			}
		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	static public void SaveSys(){
		if (isNeedSaveData){
			//3.创建流对象，出错时也关闭
			try (FileOutputStream os= _ac.openFileOutput("data.txt", Context.MODE_PRIVATE)) {
			if (os != null){
				//4.将代码写入到文件中
				os.write(sysData.GetData().getBytes());
			}
			// Cleared only once the data is written, so a failed save is tried again at the next
			// SaveSys.
			isNeedSaveData= false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	static public int atoi(String str){
		String strSign= "";
		long iReturn= 0;
		// Null or empty gives 0; a sign is accepted only at index 0, and any other non-digit
		// returns 0 ("12a" gives 0).
		if (str == null || str.equals("")) return (int)iReturn;
		for (int idx= 0; idx < str.length(); idx++){
			if (idx == 0 && (str.charAt(0) == '-' || str.charAt(0) == '+')){
				if (str.charAt(0) == '-') strSign= "-";
			}
			else {
				if ('0' <= str.charAt(idx) && str.charAt(idx) <= '9'){
					iReturn= iReturn * 10 + (str.charAt(idx) - '0');
					// Clamps the magnitude to 2147483647 before applying the sign, so a very long
					// "-999…" gives -2147483647.
					if (iReturn > 0x7FFFFFFF){ iReturn= 0x7FFFFFFF; break; } //MAX 
				}
				else return 0; //含非数字字符时返回0
			}
		}
		iReturn= Long.parseLong(strSign + iReturn);
		return (int)iReturn;
	}
	static public int CheckNumberDigit(int num){
		int r= 1;
		// Counts decimal digits: 0 gives 1 and 345 gives 3. Any negative number gives 1, because
		// num / 10 is never >= 1.
		while(num / 10 >= 1){ r++; num/= 10; }
		return r;
	}
	//获取一个随机数
	static public int Rand_sys(int num){ return (int)(Math.random() * num); }
	public static void RandArray(int[] a){ //数组初始化后，进行重随
		int len= a.length;
		for (int i= 0; i < len; i++){
			// Draws from the seeded generator, so the same seed gives the same order.
			int n= Rand(len);
			if (i!= n){ int temp= a[i]; a[i]= a[n]; a[n]= temp; }
		}
	}
	//随机算法
	static public void SetRandSeed(int n){ _SetRandSeed(n, true); }
    static int m_nSeed= 0, idx256= -1;
    static int[] ar256= new int[256];
    static public void _SetRandSeed(int n, boolean isNewSeed){
        int N= 256, i, r= 0, x= 0, y= 0;
        // A new seed n fills the table with 0..255 rotated by n; for example, n = 3 starts it at
        // 3, 4, …, 255, 0, 1, 2.
        if (isNewSeed) for (i= 0; i < N; i++) ar256[i]= (i + n) % N;
        // A new seed gives n / 65536 + 1, and an automatic reshuffle adds 1 to the previous value;
        // both are kept below 65536.
        m_nSeed= (isNewSeed ? n / 65536 + 1 : m_nSeed + 1) % 65536;
        for (i= 0; i < N; i++){
            x= r + (r % 73) + (r % 13);
            r= ((r % 2 == 0 ? ar256[i] + m_nSeed + 1 : (ar256[i] + 1) * m_nSeed) + x) % N;
            // The table is changed only by swaps, so it always stays a permutation of 0..255.
            y= ar256[i]; ar256[i]= ar256[r]; ar256[r]= y;
        }
        // The next _Rand reads index 0.
        idx256= -1;
    }
    static public int Rand(int n){
        // For n of 256 or more, three draws give a*b + c, which lies in 0..65280, taken mod n.
        return n < 256 ? _Rand(n) : (_Rand(256) * _Rand(256) + _Rand(256)) % n;
    }
    static public int _Rand(int n){
    	// After all 256 entries are used, the table is reshuffled, with its last value as the seed
    	// step.
    	if (idx256 == 256 - 1) { _SetRandSeed(ar256[idx256], false); }
    	return ar256[++idx256] % n;
    }
	//矩形判断及处理
	static public boolean IsInRect(int x, int y, int left, int top, int right, int bottom){
		// Left and right edges are inclusive, while top and bottom are exclusive.
		return left <= x && x <= right && top < y && y < bottom;
	}
	static public boolean IsInRect2(int x, int y, int left, int top, int w, int h){
		return IsInRect(x, y, left, top, left + w, top + h);
	}
	static public boolean IsInRange(int x, int A, int B){ return A <= x && x < B; }
	/**
	 * Clamps x into A..B; if A > B, the result is B.
	 */
	static public int SetRange(int x, int A, int B){
		x= x < A ? A: x;
		x= x > B ? B: x;
		return x;
	}
}
